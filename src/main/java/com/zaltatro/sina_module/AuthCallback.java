/*
 * Data-free listener through which KGSinaWBShareActivity reports share completion, cancellation or
 * error.
 */
package com.zaltatro.sina_module;

public interface AuthCallback {
    void onComplete();
    void onCancel();
    void onError();
}
