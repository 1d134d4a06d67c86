/*
 * Callbacks for one compression: onStart, then onSuccess with a file, or onError.
 */
package com.zaltatro.framework.luban;

import java.io.File;

/**
 * Luban 图片压缩的回调
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
