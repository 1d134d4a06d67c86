package com.zaltatro.framework.component.base;

/** A failure reported by a service while it answers; unchecked, callers catch it where they care. */
public class ServiceException extends RuntimeException {

  public ServiceException(String message) {
    super(message);
  }
}
