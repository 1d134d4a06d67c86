/*
 * Abstracts where permission-related intents start from, pairing the context used for permission
 * checks with the call that launches an intent.
 */
package com.zaltatro.common.permission.launch;

import android.content.Context;
import android.content.Intent;

public abstract class Starter {

  /**
   * 拿我的们当前应用的上下文对象
   */
  public abstract Context getContext();

  /**
   * 执行意图
   */
  public abstract void startIntent(Intent intent, int requestCode);
}
