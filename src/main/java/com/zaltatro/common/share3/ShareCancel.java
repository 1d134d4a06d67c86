/*
 * A distinct completion-info type, passed to ShareListener.onCancel when a share is cancelled.
 */
package com.zaltatro.common.share3;

public class ShareCancel extends ShareCompleteInfo {

    public ShareCancel() {
        super();
    }

    public ShareCancel(int code, String msg) {
        super(code, msg);
    }
}
