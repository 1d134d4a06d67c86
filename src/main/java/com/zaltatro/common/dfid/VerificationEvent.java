package com.zaltatro.common.dfid;

/**
 * Posted on the EventBus when the server asks the user to pass a verification (captcha) before a
 * request may go on; the main screen shows the verification for it. The posters build it as
 * (kind or event id, device id, app id); MainActivity hands appId, verifyType, mid in that order to
 * VerificationDialog(activity, verifyType, mid, appId), so the fields are named for that order.
 */
public class VerificationEvent {

    /** Goes to the dialog as its kind: "local" for a login code request, else the server's event id. */
    public final String appId;
    /** Goes to the dialog as the device id the verification is for. */
    public final String verifyType;
    /** Goes to the dialog as the app id. */
    public final String mid;

    public VerificationEvent(String kind, String deviceId, String app) {
        this.appId = kind;
        this.verifyType = deviceId;
        this.mid = app;
    }
}
