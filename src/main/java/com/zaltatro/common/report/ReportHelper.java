package com.zaltatro.common.report;

public class ReportHelper {
}
