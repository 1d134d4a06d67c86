package com.zaltatro.upload.uploadImpl.entity;

import android.os.Bundle;

/**
 * Progress of one step of a video upload: the step number, its progress (0-100), the step's
 * result and extras (a failed step sets the boolean "Failed").
 */
public class UploadProgressEntity {

    public int step;
    public int progress;
    public Object data;
    public Bundle extras;

    public UploadProgressEntity(int step, int progress) {
        this(step, progress, null, null);
    }

    public UploadProgressEntity(int step, int progress, Object data) {
        this(step, progress, data, null);
    }

    public UploadProgressEntity(int step, int progress, Object data, Bundle extras) {
        this.step = step;
        this.progress = progress;
        this.data = data;
        this.extras = extras;
    }
}
