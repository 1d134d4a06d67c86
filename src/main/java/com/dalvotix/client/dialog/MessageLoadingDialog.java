/*
 * A loading dialog like LoadingDialog, but a touch outside does not close it. The back key is also
 * consumed by the key listener, so only code closes it even though it is marked cancelable.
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

public class MessageLoadingDialog extends Dialog {

	private LinearLayout background;
	private ProgressBar progressBar;
	private TextView messageView;

	public MessageLoadingDialog(Context context) {
		super(context, R.style.load_dialog);
		initView();

	}

	private void initView() {
		setContentView(R.layout.client_loading_main);
		background = (LinearLayout) findViewById(R.id.bg);
		background.getBackground().setAlpha(200);
		progressBar = (ProgressBar) findViewById(R.id.footer_progressBar);
		messageView = (TextView) findViewById(R.id.footer_Message);
		setCanceledOnTouchOutside(false);
		// Marked cancelable, but the key listener below swallows the back key, so cancelable has
		// no effect for back presses.
		setCancelable(true);
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
	}

	public void showMessage(String message) {
		// The text is set after show(); the views already exist because initView ran in the
		// constructor.
		super.show();
		messageView.setText(message);
	}
}
