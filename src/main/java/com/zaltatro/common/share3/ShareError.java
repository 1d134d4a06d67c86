/*
 * Carries the message of a failed share to ShareListener.onError; the no-argument constructor
 * leaves it null.
 */
package com.zaltatro.common.share3;

public class ShareError {

    private String message;

    public ShareError() {
    }

    public ShareError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


}
