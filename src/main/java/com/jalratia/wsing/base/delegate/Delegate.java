/*
 * Contract for a delegate that takes results, holds a result listener and follows host lifecycle.
 */
package com.jalratia.wsing.base.delegate;

import com.jalratia.wsing.base.LogicResult;

public interface Delegate {
    void onResult(LogicResult order, int originRequest);
    void setListener(ResultListener listener);

    void onResume();

    void onPause();

    void onDestroy();
}
