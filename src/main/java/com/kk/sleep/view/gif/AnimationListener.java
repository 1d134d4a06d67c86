/*
 * Callbacks for a GIF animation's start, end, each completed loop with its count, and load
 * failure.
 */
package com.kk.sleep.view.gif;

public interface AnimationListener {
    //此方法在gif动画开始播放时被调用
    void onGifAnimationStart();
    //此方法在gif动画播放结束时被调用
    void onGifAnimationEnd();
    //此方法在gif动画播放一次之后被调用,参数为播放了几次
    void onGifAnimationRepert(int time);
    //此方法在gif动画播放失败
	void onGifAnimationLoadFailed();
}
