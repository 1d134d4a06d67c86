/*
 * Holds only the listener type; each default method is empty, so an implementer that skips one
 * simply ignores that state.
 */
package com.zaltatro.framework.component.playstate;

/**
 * 播放状态回调的约定。页面实现 PlayStateListener，只覆盖关心的状态。
 */
public class PlayStateManager {

    public interface PlayStateListener {
        /** 页面恢复时按当前播放状态初始化界面 */
        default void OnPlayStateInit() {
        }

        default void OnPlayStatePrepared() {
        }

        default void OnPlayStateStart() {
        }

        default void onPlayStateStop() {
        }
    }
}
