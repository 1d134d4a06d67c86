package com.zaltatro.shortvideo.media.base.ffmpeg;

/** Told how a media process (import, mix, extract) goes: its progress in percent and its end. */
public interface IProcessCallback {
    void onProgress(int percent);

    void onSuccess();

    void onFail();

    void onCancel();
}
