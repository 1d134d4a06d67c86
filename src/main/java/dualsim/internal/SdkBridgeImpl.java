/*
 * Implements RemoteService on top of KcSdkManager's proxy client. init sets the app context and
 * creates the proxy client. Each other method wraps the caller's callback in the network layer's
 * callback type and skips delivery when that callback is null. They use getProxyClient, which
 * returns null until init has run.
 */
package dualsim.internal;

import dualsim.common.Triple;
import sdk.PlainHelloAlt;
import sdk.SdkMark;

@SdkMark(code= 58)
public final class SdkBridgeImpl implements RemoteService {

    static {
        PlainHelloAlt.printHello();
    }

    @Override
    public final void init() {
        // Must precede initClient, which reads NetClientImpl.appContext.
        NetClientImpl.setAppContext(SdkEnv.getAppContext());
        boolean forMain = false;
        KcSdkManager.initClient(CallbackFactory.createExceptionCallback(), forMain);
        ServiceLocator.get(ConfigListenerService.class);
    }

    @Override
    public final void sendRequest(final int cmd, final JceStruct req, final JceStruct resp, final int costTime, final RequestCallback callback) {
        NetClient proxy = KcSdkManager.getProxyClient();
        proxy.sendRequest(cmd, req, resp, costTime, new NetCallback() {
            @Override
            public void onFinish(int seq, int type, int remoteCode, JceStruct resp) {
                if (callback == null) return;
                callback.onFinish(seq, type, remoteCode, resp);
            }
        });
    }

    @Override
    public final void registerPush(final JceStruct req, final PushListener callback) {
        KcSdkManager.getProxyClient().registerPushHandler(req, new PushHandler() {
            @Override
            public Tuple3<Long, Integer, JceStruct> handlePush(long uin, int cmd, JceStruct resp) {
                if (callback == null) return null;
                // Converts the listener's Triple into the network layer's Tuple3; a null from the
                // listener is passed on as null.
                Triple<Long, Integer, JceStruct> p = callback.onPush(uin, cmd, resp);
                if (p == null) return null;
                Tuple3 ret = new Tuple3<Long, Integer, JceStruct>(p.first, p.second, p.third);
                return ret;
            }
        });
    }

    @Override
    public final void setEventCallback(final SdkEventCallback callback) {
        KcSdkManager.getProxyClient().setEventListener(new SdkEventListener() {
            @Override
            public void onEvent(int launcher, String type) {
                if (callback == null) return;
                callback.onEvent(type);
            }
        });
    }

    @Override
    public final void sendRawRequest(int cmd, byte[] data, int launcher, final RawRequestCallback callback) {
        NetClient proxy = KcSdkManager.getProxyClient();
        proxy.sendRawRequest(cmd, data, launcher, new RawNetCallback() {
            @Override
            public void onRawFinish(int requestType, int retCode, int seq, int type, byte[] data) {
                if (callback == null) return;
                callback.onFinish(requestType, retCode, seq, type, data);
            }

            // Structured completions are ignored for raw requests; only onRawFinish is forwarded.
            @Override
            public void onFinish(int requestType, int costTime, int remoteCode, JceStruct data) {
            }
        });
    }
}
