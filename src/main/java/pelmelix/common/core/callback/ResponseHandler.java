/*
 * Receives a sequence-numbered raw byte response and a DataCallback to pass results to.
 */
package pelmelix.common.core.callback;

import sdk.SdkMark;
import pelmelix.common.core.callback.result.DataCallback;

@SdkMark(code = 58)
public interface ResponseHandler {
    void onResponse(int seq, byte[] response, DataCallback callback);
}
