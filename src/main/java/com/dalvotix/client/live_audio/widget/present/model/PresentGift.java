/*
 * Mutable animation state for one gift: its image sources, count, path of rectangles and current
 * frame, which the render thread advances. reset clears the fields and appends the object to a
 * static pool. The private constructor limits creation to code inside this class.
 */
package com.dalvotix.client.live_audio.widget.present.model;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * 单个礼物的动画描述
 */
public class PresentGift {
	private static ArrayList<PresentGift> pool = new ArrayList<PresentGift>();
	/** 礼物地面图片 */
	public String url;
	/**是否正在使用 对象仓库用 */
	public boolean inUse;
	/** 礼物的ID */
	public int id;
	/** 当前播放的帧 */
	public int frame;
	/** 礼物的数量 */
	public int count;
	/** 帧动画 */
	public String[] images;
	/**运行步数*/
	public int stepSize = 160;
	public int pauseFrames = 3;
	/**
	 * Both pauseFrames and fadeFrames count from the end of the path, so the fade phase lasts
	 * fadeFrames - pauseFrames frames, which is 22 with the defaults.
	 */
	public int fadeFrames = 25;

	/** 礼物动画路径 */
	public ArrayList<RectF> path = new ArrayList<RectF>();

	private PresentGift() {}

	public void reset() {
		inUse = false;
		url = null;
		id = 0;
		frame = 0;
		count = 0;
		path.clear();
		images = null;
		pool.add(this);
	}



}
