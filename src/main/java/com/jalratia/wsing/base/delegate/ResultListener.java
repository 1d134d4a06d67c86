/*
 * Receives a logic result together with the request code it answers.
 */
package com.jalratia.wsing.base.delegate;

import com.jalratia.wsing.base.LogicResult;

public interface ResultListener {
    void onResult(LogicResult order, int originRequest);
}
