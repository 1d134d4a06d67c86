package com.zaltatro.framework.component.base;

/** Base of the app's checked exceptions; carries an error code (0 when none). */
public class BaseException extends Exception {

  private int code;

  public BaseException(String message) {
    super(message);
  }

  public BaseException(String message, int code) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
