package com.zaltatro.common.skin.listener;

/**
 * 监听换肤变化的监听器
 */
public interface SkinUpdateListener {
	/**
	 * 皮肤更新时回调
	 */
	public void onUpdateSkin();
}
