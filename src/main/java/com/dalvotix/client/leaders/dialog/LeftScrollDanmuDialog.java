/*
 * Full-screen guide dialog showing a swipe hint and a sliding danmu image, both driven by a scroll
 * fraction passed to scrollTips. The screen width is read once at construction and used as the
 * danmu image's starting X.
 */
package com.dalvotix.client.leaders.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.ContextDialog;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;

public class LeftScrollDanmuDialog extends ContextDialog{

	private Context context;
	private TextView closeButton;
	private ImageView tipsImage, danmuImage;
	private int screenWidth;

	public LeftScrollDanmuDialog(Context context) {
		super(context, R.style.dialogStyle);
		this.context = context;
		initViews();
	}

	/**
	 * The window is forced to match the parent so the danmu image can be placed relative to the
	 * full screen width.
	 */
	private void initViews(){
		setContentView(R.layout.dialog_tips_left_scroll_danmu);
		closeButton =  (TextView) findViewById(R.id.i_konw);
		tipsImage = (ImageView) findViewById(R.id.tips2);
		danmuImage = (ImageView) findViewById(R.id.tips4);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window
                .getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wl);
		screenWidth = ToolUtils.getWidth(getContext());
		setCanceledOnTouchOutside(false);
		initListeners();
	}
	
	private void initListeners(){
		closeButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				cancel();
			}
		});
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Ignored unless showing. The hint rotates about a pivot centred horizontally and 1.5 image
	 * heights down, so it swings along an arc: degrees = (0.5 - p) * 52 + 5, giving 31 at p = 0, 5
	 * at p = 0.5 and -21 at p = 1. The danmu image's left edge slides from the right screen edge
	 * at p = 0 to 100 dp inside it at p = 1.
	 */
	public void scrollTips(float scrollPercent) {
		if (!isShowing()) {
			return;
		}
		tipsImage.setPivotX(tipsImage.getWidth()/2.f);
		tipsImage.setPivotY(tipsImage.getHeight()*1.5f);
		float degrees = (0.5f - scrollPercent) * 26f * 2f + 5f;
		KGLog.d("ssesefae","setRotation="+degrees);
		tipsImage.setRotation(degrees);
		KGLog.d("ssesefae","tips4.getX="+danmuImage.getX());
		danmuImage.setX(screenWidth-DisplayUtil.dip2px(getContext(),100)*scrollPercent);
	}

}
