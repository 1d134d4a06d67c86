/*
 * Bottom sheet with a slider for a stored text size. Sizes are kept on a 0–86 scale in the
 * "LoginPref" preferences under textSizeKey, default 43, while the slider runs 0–40. onCreate maps
 * the stored size onto the slider. Each slider move reports a rescaled size to the listener, and
 * releasing the slider writes the size back as an int.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.PlayTextLayout;

public class TextSizeDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

	public PlayTextLayout textLayout;
	TextSizeListener listener;
	public static String textSizeKey = "key_text_size";
	public static String lyricTextSizeKey = "key_lyric_text_size";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(View.inflate(getContext(),R.layout.pop_text_setting, null));  
		textLayout = (PlayTextLayout) findViewById(R.id.textLayout);
		textLayout.setMax(40);
		// Stored size to slider position: the default 43 × (40 / 86.0) gives 20.0, the middle of
		// the slider.
		textLayout.setProgress(ToolUtils.getPrefValue("LoginPref", getContext(), textSizeKey, 43) * (textLayout.getMax() / 86.0F));
		textLayout.setOnSeekBarChangeListener(this);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		WindowManager.LayoutParams params = window.getAttributes();
		// The width is taken from ToolUtils.getWidth instead of MATCH_PARENT; the gravity above
		// keeps the sheet at the bottom.
		params.width = ToolUtils.getWidth(getContext());
		window.setAttributes(params);
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	public interface TextSizeListener  {
		public void onSizeChanged(float size);
	}
	

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

		// Position 0 is raised to 1 and then scaled by 86/max. Position 20 gives 20 × 2.15 = 43.0,
		// and position 0 gives 2.15, so the smallest reported size is above zero.
		float size = seekBar.getProgress() > 1 ? seekBar.getProgress() :  1;
		size = size * (86.0F / seekBar.getMax());
		if(listener != null){
			listener.onSizeChanged(size);
		}
		KGLog.e("LyricDownloadManager", "playsize:"+size);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	protected TextSizeDialog(Context context) {
		super(context);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		float size = seekBar.getProgress() > 1 ? seekBar.getProgress() : 1;
		size = size * (86.0F / seekBar.getMax());
		// Uses the same scaling as onProgressChanged, then truncates: position 7 gives 15.05,
		// stored as 15.
		ToolUtils.writePrefValue("LoginPref", getContext(), textSizeKey,(int) size);
		int result = (int) size;
		KGLog.e("LyricDownloadManager", "playsize:"+result);
	}
}
