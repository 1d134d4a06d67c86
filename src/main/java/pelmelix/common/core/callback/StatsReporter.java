/*
 * Reporting contract: single reports take six numeric values, batch reports take an integer list,
 * and results arrive through ListResultCallback.
 */
package pelmelix.common.core.callback;

import java.util.List;

import sdk.SdkMark;
import pelmelix.common.core.callback.result.ListResultCallback;

@SdkMark(code = 58)
public interface StatsReporter {
    void setListener(ListResultCallback listener);
    void report(long first, long second, int a, int b, int c, int d);
    void reportBatch(List<Integer> list, ListResultCallback callback, boolean useDefault);
}
