package com.jalratia.wsing.base;

/**
 * The outcome of a request as a logic class hands it to its callback: whether the server said
 * success, its message and return code, the parsed object, and two int arguments and a count that
 * callers use to carry positions and totals along with the result.
 */
public class LogicResult<T> implements Cloneable {
  private boolean success;
  private String message = "";
  private int returnCode;
  private Object returnObject;
  private int arg1;
  private int arg2;
  private int count;
  private String str1;

  public LogicResult() {
  }

  public LogicResult(boolean success, String message) {
    this.success = success;
    this.message = message;
  }

  public LogicResult(boolean success, String message, int returnCode) {
    this.success = success;
    this.message = message;
    this.returnCode = returnCode;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public int getReturnCode() {
    return returnCode;
  }

  public void setReturnCode(int returnCode) {
    this.returnCode = returnCode;
  }

  public Object getReturnObject() {
    return returnObject;
  }

  public void setReturnObject(Object returnObject) {
    this.returnObject = returnObject;
  }

  public int getArg1() {
    return arg1;
  }

  public void setArg1(int arg1) {
    this.arg1 = arg1;
  }

  public int getArg2() {
    return arg2;
  }

  public void setArg2(int arg2) {
    this.arg2 = arg2;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public String getStr1() {
    return str1;
  }

  public void setStr1(String str1) {
    this.str1 = str1;
  }

  @Override
  public LogicResult<T> clone() {
    try {
      return (LogicResult<T>) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  public String toString() {
    return "LogicResult{success=" + success + ", message='" + message + "', returnCode="
        + returnCode + ", arg1=" + arg1 + ", arg2=" + arg2 + ", count=" + count + "}";
  }
}
