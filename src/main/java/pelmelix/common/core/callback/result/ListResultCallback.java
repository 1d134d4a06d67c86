/*
 * Callback receiving a sequence, a cookie, error info, an index and a list of strings.
 */
package pelmelix.common.core.callback.result;

import java.util.List;

import sdk.SdkMark;

@SdkMark(code = 58)
public interface ListResultCallback {
    void onResult(long seq, long cookie, int errorInfo, int index, List<String> list);
}
