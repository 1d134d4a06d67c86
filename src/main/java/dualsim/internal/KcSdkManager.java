/*
 * Builds and caches two process-wide NetClient instances, main and proxy, each created at most
 * once under the class lock. initClient reads NetClientImpl.appContext, so the context must be set
 * first. It then posts the engine's first init message and, for the main client, resets the engine
 * and posts network watching to the HandlerService. getClient returns the cached client and
 * creates it on first use.
 */
package dualsim.internal;

import android.content.Context;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

@SdkMark(code= 58)
public final class KcSdkManager {

    private static NetClient proxyClient;

    private static NetClient mainClient;

    static {
        PlainHelloAlt.printHello();
    }

    /**
     * Never initializes; returns null until initClient has created the proxy client.
     */
    public static synchronized NetClient getProxyClient() {
        return peekProxyClient();
    }

    // 获取客户端，未初始化时先初始化
    public static synchronized NetClient getClient(final ExceptionCallback expCall, boolean forMain) {
        NetClient c = (forMain ? peekMainClient() : peekProxyClient());
        if (c != null) return c;
        initClient(expCall, forMain);
        return (forMain ? peekMainClient() : peekProxyClient());
    }

    private static synchronized NetClient peekProxyClient() {
        return proxyClient;
    }

    private static boolean mainInited = false;

    private static boolean proxyInited = false;

    public static synchronized void initClient(final ExceptionCallback expCall, final boolean forMain) {
        // The per-kind init flags make repeat calls no-ops.
        if ((forMain && mainInited) || (!forMain && proxyInited)) return;
        final Context context = NetClientImpl.appContext;
        // Main and proxy differ only in alias and three flags: main resets on start and watches
        // the network, while proxy enables qua. Both share the appKey of package name plus
        // "_KcSdk".
        boolean enableQua = !forMain;
        String appKey = NetClientImpl.appContext.getPackageName() + "_KcSdk";
        String longAlias = (forMain ? "Main" : "Proxy");
        final WangkaServerConfig defaultNetTransLayer = new WangkaServerConfig();
        ImsiProvider imsiProvider = new ImsiProvider(appKey, defaultNetTransLayer);
        SimInfoProvider simInfoProvider = new SimInfoProvider();
        AuthInfoProvider authInfoProvider = new AuthInfoProvider();
        NetClientFactory.Builder builder = NetClientFactory.newBuilder(context);
        builder.debug = Logger.isDebug();
        builder.env = 0;
        builder.appKey = appKey;
        builder.alias = longAlias;
        builder.imsiProvider = imsiProvider;
        builder.simInfoProvider = simInfoProvider;
        builder.resetOnStart = forMain;
        builder.watchNetwork = forMain;
        builder.enableQua = enableQua;
        builder.exceptionCallback = expCall;
        builder.authInfoProvider = authInfoProvider;
        builder.autoConnect = false;
        final NetClientImpl client = builder.build();

        // 开始初始化
        final ClientCore jvm = client.core;
        jvm.engine.handler.sendEmptyMessage(1); // 执行第一步init

        // forMain is checked along with the config flag, so the proxy client is never reset here.
        if (forMain && jvm.config.resetOnStart)
        {
            jvm.engine.reset();
        }

        if (forMain)
        {
            mainClient = client;
            mainInited = true;

            try
            {
                // If posting fails, the error is logged and the main client still counts as
                // initialized.
                ServiceLocator.get(HandlerService.class).post(new Runnable() {
                    @Override
                    public void run() {
                        ClientCore jvm = client.core;
                        if (jvm.config.watchNetwork)
                        {
                            jvm.engine.startWatching();
                        }
                    }
                });
            } catch (Throwable t)
            {
                Logger.logError();
            }
        }
        else
        {
            proxyClient = client;
            proxyInited = true;
        }
    }

    private static synchronized NetClient peekMainClient() {
        return mainClient;
    }
}
