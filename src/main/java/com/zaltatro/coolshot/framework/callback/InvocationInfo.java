/*
 * Holds the Method called on a callback proxy and its argument array; the bus builds its event key
 * from the Method and passes the arguments unchanged to the subscriber's method.
 */
package com.zaltatro.coolshot.framework.callback;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * method 方法相关的信息 ，供外部查询使用
 */
class InvocationInfo {

  private Object[] args;
  private Method method;

  public static InvocationInfo create(Method method,Object[] args){
    return new InvocationInfo(method,args);
  }

  private InvocationInfo(Method method,Object[] args){
    this.args = args;
    this.method = method;
  }

  public Method getMethod() {
    return method;
  }

  public Object[] getArgs() {
    return args;
  }

  @Override
  public String toString() {
    return "DeclaredCallbackInfo{" +
        "mMethod=" + method +
        ", mArgs=" + Arrays.toString(args) +
        '}';
  }
}
