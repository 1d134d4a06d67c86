package com.zaltatro.common.share.callback;

/**
 * Told how a share goes, channel by channel (the int is the channel). Every step has an empty
 * default, so a listener overrides only the steps it cares about.
 */
public interface ShareCallback {

  default void onShareStart(int channel) {
  }

  /** A channel was picked. */
  default void onShareClick(int channel) {
  }

  default void onShareItemClick(int channel) {
  }

  /** The channel reported back. */
  default void onShareCallback(int channel, ShareChannelCallback callback) {
  }

  default void onShareChannel(int channel, ShareChannelCallback callback) {
  }

  default void onShareSuccess(int channel, ShareChannelCallback callback) {
  }

  default void onShareResult(int channel, ShareChannelCallback callback) {
  }

  default void onShareResult(int channel, ShareChannelResult result) {
  }

  default void onShareResult(int channel, ShareCancelInfo info) {
  }

  default void onShareError(int channel, ShareChannelResult result) {
  }

  default void onShareCancel(int channel, ShareCancelInfo info) {
  }

  default void onShareComplete(int channel) {
  }

  default void onShareEvent(int channel) {
  }
}
