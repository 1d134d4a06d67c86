package com.zaltatro.svedit.backgroundmusic.cutmusic.listener;

/**
 * 裁剪音乐的范围监听
 *
 */
public interface CutRangeListener {
    /**
     * 变化的回调
     *
     * @param leftStartOffsetTime  左边的开始时间
     * @param rightOffsetTime   右边的结束时间偏移量
     * @param modifiedStartOffsetTime  正在被修改的时间偏移量
     * @param isLeft 正在修改的是左边还是右边
     */
    public void onCutRangeChanged(long leftStartOffsetTime,long rightOffsetTime,long modifiedStartOffsetTime,int isLeft);
}
