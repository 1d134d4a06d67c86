package com.zaltatro.common.share.callback;

/** Why a share was cancelled: the channel's code and message. */
public class ShareCancelInfo {
  private int code;
  private String message;

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
