/*
 * Guide dialog for the interaction page whose tip image follows the page's scroll. Callers record
 * the image's laid-out Y with recordInitialY, then pass a scroll fraction to scrollTips, which
 * raises the image by that fraction of 45 dp. The close button is the only in-dialog way to
 * dismiss it.
 */
package com.dalvotix.client.leaders.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.ContextDialog;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.DisplayUtil;

public class InteractionScrollDialog extends ContextDialog{

	private Context context;
	private TextView closeButton;
	private ImageView tipsImage;
	private int tipsOffsetPx;
	private float initialY;

	public InteractionScrollDialog(Context context) {
		super(context, R.style.dialogStyle);
		this.context = context;
		initViews();
	}

	private void initViews(){
		setContentView(R.layout.dialog_tips_interaction_scroll);
		closeButton =  (TextView) findViewById(R.id.i_konw);
		tipsImage = (ImageView) findViewById(R.id.tips2);
		tipsOffsetPx = DisplayUtil.dip2px(getContext(),45);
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
	 * Must run after the image has been laid out, or getY returns 0 and later moves start from the
	 * top.
	 */
	public void recordInitialY(){
		initialY = tipsImage.getY();
	}

	/**
	 * Does nothing unless the dialog is showing. At a density of 3, 45 dp is 135 px, so a scroll
	 * fraction of 1 raises the image 135 px above its recorded position.
	 */
	public void scrollTips(float scrollPercent) {
		if (!isShowing()) {
			return;
		}
		float offset = tipsOffsetPx * scrollPercent;
		KGLog.d("kosb", "scrollY:" + offset);
		tipsImage.setY(initialY - offset);
	}

}
