package com.jalratia.wsing.base;

/**
 * The result a presenter hands to its {@link BasePresenter.Callback}: the same content as a
 * {@link LogicResult}.
 */
public class ResultMessage<T> extends LogicResult<T> {

  public ResultMessage() {
  }

  public ResultMessage(boolean success, String message) {
    super(success, message);
  }
}
