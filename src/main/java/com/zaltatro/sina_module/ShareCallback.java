/*
 * Listener through which KGSinaAuthActivity delivers authorization results, with user info on
 * success.
 */
package com.zaltatro.sina_module;

public interface ShareCallback {
    void onComplete(SinaUserInfo info);
    void onCancel();
    void onError(String reason, String errorCode);
}
