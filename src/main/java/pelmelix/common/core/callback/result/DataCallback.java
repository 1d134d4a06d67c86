/*
 * Callback receiving a sequence number, error code, total, version and data bytes.
 */
package pelmelix.common.core.callback.result;

import sdk.SdkMark;

@SdkMark(code = 58)
public interface DataCallback {
    void onData(int seq, int errCode, int total, int version, byte[] data);
}
