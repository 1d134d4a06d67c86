package com.zaltatro.svapm.core.statistics.cscc;

/**
 * Receives the log text of a statistics entry.
 */
public interface CsccLogger {
    void log(String logInfo);
}
