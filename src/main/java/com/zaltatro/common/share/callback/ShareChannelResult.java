package com.zaltatro.common.share.callback;

/** What a share channel reported when the share ended: its code and message. */
public class ShareChannelResult {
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
