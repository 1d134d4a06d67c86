// Stands in for the native audio engine's converter (MediaConvert over libkgplayer): without the engine a conversion cannot run, so it reports an error.
package com.zaltatro.common.player.kugouplayer;

public class MediaConvert {

    public interface OnConvertErrorListener {
        void onError(MediaConvert convert, int what, int extra);
    }

    public interface OnConvertCompletionListener {
        void onCompletion(MediaConvert convert);
    }

    private OnConvertErrorListener errorListener;

    public void setOnConvertErrorListener(OnConvertErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnConvertCompletionListener(OnConvertCompletionListener listener) {
    }

    public void startConvert(String sourcePath, String targetPath) {
        if (errorListener != null) {
            errorListener.onError(this, -1, 0);
        }
    }

    public void release() {
    }
}
