/*
 * Shows a DynamicHotTagFragment for the tag string passed in the "dynamic_hot_tag" intent extra.
 * The back key finishes the activity, and each resume registers it with the MyApplication
 * instance.
 */
package com.dalvotix.client.dynamic;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseFragmentActivity;

/**
 * 按热门标签显示歌曲
 */
public class DynamicLabelSongsActivity extends SingBaseFragmentActivity{
	
	private String hotTag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This is null when the extra is absent, and it is passed to the fragment unchanged.
		hotTag = getIntent().getStringExtra("dynamic_hot_tag");
		setContentView(R.layout.dynamic_label_songs_activity);
		DynamicHotTagFragment _fragment=DynamicHotTagFragment.newInstance(10, hotTag);
		 getSupportFragmentManager().beginTransaction()
			.replace(R.id.mainLayout, _fragment, DynamicHotTagFragment.class.getSimpleName()).addToBackStack((String) null).commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity rather than popping the fragment back stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		MyApplication.getInstance().addActivity((Activity) this);
	}
}
