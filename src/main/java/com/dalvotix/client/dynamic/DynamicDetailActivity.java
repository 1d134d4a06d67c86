/*
 * Shows a DynamicSongsFragment full-screen and passes it whichever of the "Dynamic", "Song" and
 * "msg.action" intent extras are present, as fragment arguments. The back key finishes the
 * activity, and each resume registers it with the MyApplication instance.
 */
package com.dalvotix.client.dynamic;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseFragmentActivity;
import com.dalvotix.client.model.Dynamic;
import com.dalvotix.client.model.Song;

/**
 * 动态详情页
 */
public class DynamicDetailActivity extends SingBaseFragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// The no-title feature must be requested before setContentView adds content, or the
		// framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dynamic_label_songs_activity);
		// Only extras that are present are copied, so the fragment finds a missing key absent
		// rather than mapped to null.
		Bundle args = new Bundle(); 
		if (getIntent().hasExtra("Dynamic"))
			args.putSerializable("Dynamic", (Dynamic)getIntent().getSerializableExtra("Dynamic"));
		if (getIntent().hasExtra("Song"))
			args.putSerializable("Song", (Song)getIntent().getSerializableExtra("Song"));
		if (getIntent().hasExtra("msg.action"))
			args.putSerializable("msg.action", (Dynamic)getIntent().getSerializableExtra("msg.action"));
		DynamicSongsFragment _fragment=DynamicSongsFragment.newInstance(11);
		_fragment.setArguments(args);
		 // The tag lets the fragment be found later by its simple class name.
		 getSupportFragmentManager().beginTransaction()
			.replace(R.id.mainLayout, _fragment, DynamicSongsFragment.class.getSimpleName()).addToBackStack((String) null).commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the whole activity instead of popping the fragment back stack, and super
		// still receives the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.getInstance().addActivity((Activity) this);
	}
}
