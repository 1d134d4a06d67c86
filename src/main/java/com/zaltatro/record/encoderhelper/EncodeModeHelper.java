/*
 * Keeps one process-wide encode mode, read from shared preferences under "SvRecordEncodeMode" or
 * fetched through EncodeModeRequest when nothing is cached. isMode2Enabled reports true only when
 * the flag is set and the mode is 2.
 */
package com.zaltatro.record.encoderhelper;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.svcommon.utils.SharedPreferencesUtil;

public class EncodeModeHelper {

    public static String TAG = "SvEncodeModeHelper";

    private static volatile EncodeModeHelper instance;

    /**
     * -1 means no mode is loaded yet, and isMode2Enabled stays false until a mode arrives.
     */
    int encodeMode = -1;

    private boolean enabled = true;

    /**
     * Double-checked locking on the volatile instance creates the helper once.
     */
    public static EncodeModeHelper getInstance() {
        if (instance == null) {
            synchronized (EncodeModeHelper.class) {
                if (instance == null) {
                    instance = new EncodeModeHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 读取本地缓存的编码模式，没有缓存时向服务端请求
     * 此方法可以多次调用
     */
    public void loadEncodeMode() {
        this.encodeMode = (Integer) SharedPreferencesUtil.getValue(SvEnvInnerManager.getInstance().getContext(), "SvRecordEncodeMode", -1);
        // A cached value skips the network, so the server is asked again only while nothing is
        // stored.
        if(this.encodeMode==-1){ //只要没加载到，就去加载一遍
            new EncodeModeRequest().requestEncodeMode(new EncodeModeRequest.EncodeModeCallback(){

                @Override
                public void onEncodeMode(int encodeMode) {
                    // Runs on the main thread after the value has already been saved to
                    // preferences.
                    EncodeModeHelper.this.encodeMode = encodeMode;
                }
            });
        }
    }


    /**
     * 是否使用编码模式 2
     */
    public boolean isMode2Enabled() {
        return enabled && encodeMode == 2;
    }

}
