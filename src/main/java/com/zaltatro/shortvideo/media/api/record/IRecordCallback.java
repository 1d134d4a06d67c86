/*
 * Declares the setters through which a recorder takes its listeners for surface changes, record
 * start, preparation, errors, info, seek completion and completion, each a listener type nested in
 * MVController.
 */
package com.zaltatro.shortvideo.media.api.record;

import com.zaltatro.shortvideo.media.record.MVController;

public interface IRecordCallback {
    void setSurfaceChangedListener(MVController.OnSurfaceChangedListener listener);
    void setOnStartRecordListener(MVController.OnStartRecordListener listener);
    void setOnPreparedListener(MVController.OnPreparedListener listener);
    void setOnErrorListener(MVController.OnErrorListener listener);
    void setOnInfoListener(MVController.OnInfoListener listener);
    void setOnSeekCompletion(MVController.OnSeekCompletionListener listener);
    void setOnCompletionListener(MVController.OnCompletionListener listener);
}
