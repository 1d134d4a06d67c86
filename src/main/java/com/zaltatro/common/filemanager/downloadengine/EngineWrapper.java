/*
 * Wraps a native download Engine, creating it lazily and configuring it once with the cache
 * directory, the download listener and the engine callback. Every public operation first calls
 * ensureEngine. When the native library failed to load, it does nothing, or returns false or 0.
 * The current connection type, carrier proxy and DNS servers are pushed to the engine before each
 * download and on refreshNetwork.
 */
package com.zaltatro.common.filemanager.downloadengine;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;

import com.zaltatro.common.filemanager.downloadengine.entity.DownloadEntity;
import com.zaltatro.common.filemanager.downloadengine.entity.ProxyConfig;
import com.zaltatro.common.filemanager.downloadengine.util.NetworkUtils;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;

import java.io.File;
import java.util.List;

/**
 * 引擎Engine的封装
 */
public class EngineWrapper {

    /**
     * Created at most once by ensureEngine, and stays null for good once initFailed is set.
     */
    private Engine engine;

    private Engine.DownloadCallback listener;
    private Engine.EngineCallback callback;

    private Context context;
    /**
     * Set when the native library was not loaded, so later calls skip further creation attempts.
     */
    private boolean initFailed;

    public EngineWrapper(Engine.DownloadCallback listener, Engine.EngineCallback callback, Context context) {
        this.listener = listener;
        this.callback = callback;
        this.context = context;
        ensureEngine();
    }

    /**
     * Synchronized so concurrent callers cannot construct and configure two engines; returns null
     * when the library is unavailable.
     */
    private synchronized Engine ensureEngine() {
        if (engine == null && !initFailed) {
            if (Engine.isLoaded()) {
                engine = new Engine();
                configureEngine(engine);
            } else {
                KGLog.e("load libjengine.so failed");
                initFailed = true;
            }
        }
        return engine;
    }

    /**
     * Prefers external cache storage and falls back to internal cache when getExternalCacheDir
     * returns null.
     */
    public static File getCacheDirectory(Context context) {
        File cachedir = context.getExternalCacheDir();
        if (cachedir == null) {
            cachedir = context.getCacheDir();
        }

        return cachedir;
    }

    /**
     * Runs once per engine, right after construction: init, cache preparation, then listener and
     * callback so events reach the handlers given to the constructor.
     */
    private void configureEngine(Engine engine) {
        if (engine == null) {
            return;
        }

        engine.init(7700, "", 0L, "");

        File cachedir = getCacheDirectory(context);
        if (cachedir != null) {
            cachedir.mkdirs();
        }
        engine.pruneCacheDir(cachedir.getAbsolutePath(), 0);

        engine.setListener(listener);
        engine.setCallback(callback);
    }

    /**
     * A null listener is ignored, and when no engine exists the new listener is not stored either.
     */
    public void setListener(Engine.DownloadCallback listener) {
        Engine engine = ensureEngine();
        if (listener != null && engine != null) {
            this.listener = listener;
            engine.setListener(listener);
        }
    }

    /**
     * Returns false when no engine is available. Otherwise it refreshes network state first, so
     * the engine starts with current connectivity, and returns the engine's own result.
     */
    public boolean startDownload(DownloadEntity entity, boolean monthlyPay, DownloadOption extra) {
        KGLog.d("johnli", "startDownload:" + entity.getFileHash());
        Engine engine = ensureEngine();
        boolean result = false;
        if (engine != null) {
            updateNetworkState(engine);
            // The entity path has the same parent as the .kge path: for /music/a.mp3 the engine
            // writes /music/a.mp3.kge, and /music is created here.
            ensureParentDir(entity.getFilePath());
            result = engine.startDownload(toFileInfo(entity, monthlyPay), extra);
        }
        return result;
    }

    public void stopDownload(String hash, int reason) {
        Engine engine = ensureEngine();
        KGLog.d("johnli", "stopDownload:");
        if (engine != null) {
            // String.valueOf turns a null hash into the text "null" rather than passing null to
            // the engine.
            engine.stopDownload(String.valueOf(hash), reason);
        }
    }

    public void deleteDownload(String hash) {
        Engine engine = ensureEngine();
        KGLog.d("johnli", "deleteDownload:");
        if (engine != null) {
            engine.deleteDownload(String.valueOf(hash));
        }
    }

    public void cleanCacheDir(String ignoreFile) {
        Engine engine = ensureEngine();
        if (engine != null) {
            engine.cleanCacheDir(ignoreFile, 0L);
        }
    }

    public void setHttpProxy(String proxyurl, int port) {
        KGLog.d("johnli", "setHttpProxy:");
        Engine engine = ensureEngine();
        if (engine != null) {
            engine.setHttpProxy(proxyurl, port);
        }
    }

    public void setUserAgent(String useragent) {
        KGLog.d("johnli", "setHttpProxy:");
        Engine engine = ensureEngine();
        if (engine != null) {
            engine.setUserAgent(useragent);
        }
    }

    /**
     * Returns 0 as the stream value when no engine exists.
     */
    public long makeStream(String hash) {
        KGLog.d("johnli", "makeStream:");
        Engine engine = ensureEngine();
        return engine != null ? engine.makeStream(hash) : 0;
    }

    public long makeLocalStream(String path) {
        KGLog.d("johnli", "makeLocalStream:");
        Engine engine = ensureEngine();
        return engine != null ? engine.makeLocalStream(path) : 0;
    }

    public void releaseStream(long stream) {
        KGLog.d("johnli", "releaseStream:");
        Engine engine = ensureEngine();
        if (engine != null) {
            engine.releaseStream(stream);
        }
    }

    /**
     * Uses the six-argument constructor, so the info always carries HASH_AUDIO, no p2p hash and
     * default flags.
     */
    private DownloadFileInfo toFileInfo(DownloadEntity entity, boolean monthlyPay) {
        return new DownloadFileInfo(entity.getKey(),
                entity.getFilePath() + ".kge",
                entity.getUrls(),
                entity.getFileHash(),
                entity.getExtName(),
                entity.getFileSize());
    }

    public void refreshNetwork() {
        Engine engine = ensureEngine();
        if (engine != null) {
            updateNetworkState(engine);
        }
    }

    /**
     * Does nothing without an application context. Types 1, 3 and 4 give connect 2 with carrier
     * and proxy lookup, type 2 gives connect 1, and any other type leaves connect 0 with empty
     * local info; for example, type 3 on carrier X gives "net:3g,X".
     */
    private void updateNetworkState(Engine engine) {
        if (engine != null) {
            Context context = BaseApplication.getBaseContext();
            if (context == null) {
                return;
            }
            int network = NetworkUtils.getNetworkType(context);
            int connect = 0;
            ProxyConfig pc = null;
            String localInfo = "";
            switch (network) {
                // 移动网络：1为4g，3为3g，4为2g
                case 1:
                case 3:
                case 4:
                    connect = 2;
                    String carrier = NetworkUtils.getCarrierName(context);
                    pc = resolveProxy(carrier);
                    localInfo = "net:" + networkTypeName(network) + "," + carrier;
                    break;
                case 2:
                    connect = 1;
                    break;
            }
            // Non-empty DNS servers are joined with a trailing comma: [a, "", b] becomes "a,b,".
            StringBuilder builder = new StringBuilder();
            List<String> servers = NetworkUtils.getDnsServers();
            if (servers != null) {
                for (String server : servers) {
                    if (!TextUtils.isEmpty(server)) {
                        builder.append(server + ",");
                    }
                }
            }
            engine.onNetworkChanged(connect, localInfo, builder.toString());

            // The proxy is set after the network change is reported, and only for a non-direct
            // config; a null config leaves the engine's proxy unchanged.
            if (pc != null && !pc.isDirect()) {
                engine.setHttpProxy(pc.getHost(), pc.getPort());
            }
        }
    }

    /**
     * Matches carrier names case-insensitively to fixed WAP proxies on port 80. Other carriers
     * fall back to the system default proxy when its host is non-empty and its port is positive,
     * and get null otherwise.
     */
    private ProxyConfig resolveProxy(String carrierName) {
        ProxyConfig defaultConfig = null;
        if ("ctwap".equalsIgnoreCase(carrierName)) {
            defaultConfig = new ProxyConfig("10.0.0.200", 80);
        } else if ("cmwap".equalsIgnoreCase(carrierName)) {
            defaultConfig = new ProxyConfig("10.0.0.172", 80);
        } else if ("3gwap".equalsIgnoreCase(carrierName) || "uniwap".equalsIgnoreCase(carrierName)) {
            defaultConfig = new ProxyConfig("10.0.0.172", 80);
        } else {
            String host = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            if (!TextUtils.isEmpty(host) && port > 0) {
                defaultConfig = new ProxyConfig(host, port);
            }
        }

        return defaultConfig;
    }

    /**
     * Returns an empty string for any type other than 1, 3 and 4.
     */
    private static String networkTypeName(int type) {
        switch (type) {
            case 1:
                return "4g";
            case 3:
                return "3g";
            case 4:
                return "2g";
        }
        return "";
    }

    /**
     * Any exception is swallowed; for example, a path without a parent gives a null parent. A
     * failed mkdirs is also ignored.
     */
    private void ensureParentDir(String filePath) {
        try {
            File file = new File(filePath);
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
        } catch (Exception e) {
        }
    }
}
