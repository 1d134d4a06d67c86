package com.zaltatro.statistics;

/**
 * One statistics event of the short-video module, handed to the host app's statistics channel
 * (ISvStatistics.trace). The module names no fields of it.
 */
public class SvStatisticEntity {
}
