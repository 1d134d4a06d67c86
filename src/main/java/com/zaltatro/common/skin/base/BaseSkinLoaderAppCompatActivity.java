/*
 * Base activity that can opt into skinning and tints the status bar at creation. isSkinEnabled is
 * read once in onCreate and decides whether the skin inflater factory is installed. The same flag
 * decides whether the activity listens to SkinManager from onResume until onDestroy. Subclasses
 * change behaviour by overriding isSkinEnabled, shouldTintStatusBar and onUpdateSkin.
 */
package com.zaltatro.common.skin.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zaltatro.common.skin.SkinInflaterFactory;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.SkinRes;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.zaltatro.common.skin.listener.SkinUpdateListener;

public class BaseSkinLoaderAppCompatActivity extends AppCompatActivity
		implements SkinUpdateListener {

	private boolean skinEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The result is cached, so overriding isSkinEnabled affects only activities created
		// afterwards.
		skinEnabled = isSkinEnabled();
		if (skinEnabled) {
			// Installed before super.onCreate, so the factory is present before any inflation done
			// during the superclass's creation.
			SkinInflaterFactory.install(this);
		}
		if (this.shouldTintStatusBar()) {
			// The color is read from SkinManager even when skinning is disabled for this activity.
			int color = SkinManager.getInstance().getInteger(SkinRes.ColorAttr.b_color_c4);
			StatusBarUtils.setStatusBarColor(this, color);
		}
		super.onCreate(savedInstanceState);
	}

	protected boolean shouldTintStatusBar() {
		return true;
	}

	protected boolean isSkinEnabled() {
		return false;
	}

	/**
	 * 应用正在使用的皮肤切换,刷新界面
	 */
	@Override
	public void onUpdateSkin() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (skinEnabled) {
			// Registration lasts until onDestroy, so skin updates still arrive while the activity
			// is paused or stopped.
			SkinManager.getInstance().addListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (skinEnabled) {
			SkinManager.getInstance().removeListener(this);
		}
	}
}
