package com.zaltatro.common.permission;

/** What a permission request does with its outcome, e.g. the permissions granted or denied. */
public interface Action<T> {
  void onAction(T data);
}
