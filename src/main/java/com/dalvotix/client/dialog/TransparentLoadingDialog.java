/*
 * A loading dialog with a fully transparent background and an empty message, so only the progress
 * bar shows. A touch outside does not close it, and the key listener swallows the back key.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvotix.client.R;

public class TransparentLoadingDialog extends Dialog{

 
	
	private LinearLayout background;
	private ProgressBar progressBar;
	private TextView messageView;
	
	public TransparentLoadingDialog(Context context) {
		 super(context, R.style.load_dialog);
		 initView();
	}

	private void initView() {
		setContentView(R.layout.client_loading_main);
		background = (LinearLayout)findViewById(R.id.bg);
		// Alpha 0 of 255 makes the background drawable invisible.
		background.getBackground().setAlpha(0);
		progressBar = (ProgressBar)findViewById(R.id.footer_progressBar);
		messageView = (TextView)findViewById(R.id.footer_Message);
		setCanceledOnTouchOutside(false);
		setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				 
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		 // Clears any message the layout provides.
		 messageView.setText("");
	}

	/**
	 * Passes straight through to Dialog, so a caller's listener replaces the back-key listener set
	 * in initView.
	 */
	@Override
	public void setOnKeyListener(OnKeyListener onKeyListener) {
		super.setOnKeyListener(onKeyListener);
	}

	
}
