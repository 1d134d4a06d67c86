package com.zaltatro.framework.component.widget;

/**
 * Told when a pull-refresh list refreshes or loads more. The other steps have empty defaults, so
 * a listener overrides only what it uses.
 */
public interface XListViewListener {
  void onRefresh();

  void onLoadMore();

  /** The header was pulled far enough that a release will refresh. */
  default void onRefreshReady() {
  }

  /** A pull ended without a refresh. */
  default void onRefreshCanceled() {
  }
}
