package com.zaltatro.framework.component.base;

/**
 * A failure of a request: wraps the exception that caused it, with the HTTP status as code when
 * there was one (0 otherwise).
 */
public class AppException extends BaseException {

  public AppException(String message) {
    super(message);
  }

  /** A failure with an HTTP status (or other code) other than success. */
  public AppException(String message, int code) {
    super(message, code);
  }

  private AppException(String message, int code, Exception cause) {
    super(message, code);
    initCause(cause);
  }

  /** An I/O or protocol failure of an HTTP request. */
  public static AppException http(Exception e) {
    return new AppException(String.valueOf(e), 0, e);
  }

  /** The exception that caused this one, or null. */
  public Exception getException() {
    Throwable cause = getCause();
    return cause instanceof Exception ? (Exception) cause : null;
  }
}
