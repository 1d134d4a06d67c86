package com.zaltatro.coolshot.framework.callback;

/**
 * Selects the thread a callback runs on, as applied in EventBus2.dispatchByThreadMode.
 */
public enum ThreadMode {

  /**
   * 在事件分发的线程进行回调
   */
  POSTING,

  /**
   * UI 线程回调
   */
  MAIN,

  /**
   * 子线程回调
   */
  BACKGROUND,

  /**
   * 异步线程回调
   */
  ASYNC
}
