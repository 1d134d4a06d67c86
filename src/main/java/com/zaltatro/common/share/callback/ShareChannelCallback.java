package com.zaltatro.common.share.callback;

/** What a share channel reported when the share went through: its code and message. */
public class ShareChannelCallback {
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
