package com.zaltatro.api.env;

import com.zaltatro.statistics.SvStatisticEntity;

/**
 * The host app's statistics channel for the short-video module.
 */
public interface ISvStatistics {

    void trace(SvStatisticEntity entity);
}
