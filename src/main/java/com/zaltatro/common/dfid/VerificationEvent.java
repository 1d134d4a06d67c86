package com.zaltatro.common.dfid;

/**
 * Posted on the EventBus when the server asks the user to pass a verification (captcha) before a
 * request may go on; the main screen shows the verification for it.
 */
public class VerificationEvent {

    /** The kind of verification ("local" for a login code request, else the server's event id). */
    public final String verifyType;
    /** The device id the verification is for. */
    public final String mid;
    public final String appId;

    public VerificationEvent(String verifyType, String mid, String appId) {
        this.verifyType = verifyType;
        this.mid = mid;
        this.appId = appId;
    }
}
