/*
 * Unchecked error the bus raises for duplicate registration, leftover posting state or a failed
 * handler message.
 */
package com.zaltatro.coolshot.framework.callback;

public class EventBusException extends RuntimeException {
  public EventBusException(String detailMessage) {
    super(detailMessage);
  }

  public EventBusException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
}
