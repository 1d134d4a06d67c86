/*
 * Full-screen guide dialog for the creation centre's benefits tip, closed only through its close
 * button. The window fills the parent with zero dim, and touching outside does not dismiss it, so
 * the layout's own background is what covers the page.
 */
package com.dalvotix.client.leaders.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalvotix.client.R;
import com.dalvotix.client.dialog.ContextDialog;
import com.dalvotix.client.listener.DebouncedClickListener;

/**
 * 创作中心的福利引导提示
 */
public class MusicianCenterFuliDialog extends ContextDialog{

	private Context context;
	private ImageView closeButton;
	private Window window;

	public MusicianCenterFuliDialog(Context context) {
		super(context, R.style.leadDialogStyle);
		this.context = context;

		initViews();
	}

	/**
	 * The content is set before the close button lookup and window changes; initListeners runs
	 * last because it attaches a listener to that button.
	 */
	private void initViews(){
		setContentView(R.layout.dialog_tips_musician_center_fuli);
		closeButton =  (ImageView) findViewById(R.id.i_konw);
		window=getWindow();
		WindowManager.LayoutParams lp=window.getAttributes();
		lp.width= ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
		lp.dimAmount=0f;
		window.setAttributes(lp);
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

}
