package dualsim.internal;

import sdk.SdkMark;
import pelmelix.common.core.callback.ResponseHandler;
import pelmelix.common.core.callback.result.DataCallback;

/**
 * Sends byte payloads through the {@link TransportService} and passes the raw
 * response on to the caller's {@link DataCallback}.
 */
@SdkMark(code = 58)
public final class ByteSender implements ResponseHandler {

    static {
        sdk.PlainHelloAlt.printHello();
    }

    private String key = null;
    private String value = null;

    @Override
    public final void onResponse(int i, byte[] bArr, DataCallback dataCallback) {
        // The response is forwarded unchanged. With a null callback it is discarded.
        ServiceLocator.get(TransportService.class).sendBytes(i, bArr, 0, new RawCallback() {

            @Override
            public final void onResult(int i, int i2, int i3, int i4, byte[] bArr) {
                if (dataCallback != null) {
                    dataCallback.onData(i, i2, i3, i4, bArr);
                }
            }
        });
    }
}
