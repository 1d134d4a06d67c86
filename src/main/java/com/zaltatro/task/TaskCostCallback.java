/*
 * Receives a scheduler run's total time and its per-task cost map when the run finishes.
 */
package com.zaltatro.task;

import java.util.Map;

public interface TaskCostCallback {

    void onCosts(Map<String, Long> costs);

    void onCostTime(long cost);
}
