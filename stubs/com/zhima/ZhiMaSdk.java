// Stand-in for the Zhima (Sesame) certification SDK (not served; identity service): only the members this project calls.
package com.zhima;

import android.app.Activity;

/**
 * The certification service cannot be reached: startCertify certifies nobody and reports a
 * network failure to the listener.
 */
public class ZhiMaSdk {
    private static final ZhiMaSdk INSTANCE = new ZhiMaSdk();

    private ZhiMaListener listener;

    public static ZhiMaSdk getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        return "stand-in";
    }

    public void setListener(ZhiMaListener listener) {
        this.listener = listener;
    }

    public void startCertify(Activity activity, String bizNo, String merchantId, Object extParams) {
        ZhiMaListener current = listener;
        if (current != null) {
            current.onFinish(false, true, 0);
        }
    }
}
