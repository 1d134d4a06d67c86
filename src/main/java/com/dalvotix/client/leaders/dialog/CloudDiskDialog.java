/*
 * Full-screen guide dialog for the cloud disk page that the user closes with its close button. The
 * window is stretched to match the parent and its dim is set to zero, so only the layout's own
 * content appears over the page. Touches outside do not dismiss it.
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

public class CloudDiskDialog extends ContextDialog{

	private Context context;
	private ImageView closeButton;
	private Window window;

	public CloudDiskDialog(Context context) {
		super(context, R.style.leadDialogStyle);
		this.context = context;

		initViews();
	}

	/**
	 * The window attributes are applied after setContentView, and the close button is looked up
	 * before initListeners, which needs it to be non-null.
	 */
	private void initViews(){
		setContentView(R.layout.dialog_tips_cloud_disk);
		closeButton =  (ImageView) findViewById(R.id.i_konw);
		window=getWindow();
		WindowManager.LayoutParams lp=window.getAttributes();
		lp.width=ViewGroup.LayoutParams.MATCH_PARENT;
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
