/*
 * Holds the code and message reported when a share ends. setStatus, getMessage and setMessage
 * reach the same two fields as setCode, getMsg and setMsg.
 */
package com.zaltatro.common.share3;

public class ShareCompleteInfo {

    private int code;
    private String msg;

    public ShareCompleteInfo() {
    }

    public ShareCompleteInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /** The code and message under the names the share dialogs use. */
    public void setStatus(int status) { this.code = status; }
    public String getMessage() { return msg; }
    public void setMessage(String message) { this.msg = message; }

    /**
     * Code 0 with msg "ok" prints as CompleteMsg{code=0, msg='ok'}. This is the only place the
     * code is read.
     */
    @Override
    public String toString() {
        return "CompleteMsg{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
