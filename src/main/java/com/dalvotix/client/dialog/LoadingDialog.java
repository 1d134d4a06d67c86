/*
 * A modal loading dialog with a progress bar and a message, built in the constructor so
 * show(String) works at once. Its background is partly transparent, a touch outside closes it, and
 * the back key is swallowed.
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

public class LoadingDialog extends Dialog {

	private LinearLayout background;
	private ProgressBar progressBar;
	private TextView messageView;

	public LoadingDialog(Context context) {
		super(context, R.style.load_dialog);
		initView();
	}

	private void initView() {
		setContentView(R.layout.client_loading_main);
		background = (LinearLayout) findViewById(R.id.bg);
		// Drawable alpha runs from 0 to 255, so 200 leaves the background mostly opaque.
		background.getBackground().setAlpha(200);
		progressBar = (ProgressBar) findViewById(R.id.footer_progressBar);
		messageView = (TextView) findViewById(R.id.footer_Message);
		setCanceledOnTouchOutside(true);
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes back-key events before the dialog's default handling, so
				// back does not close it; only touches outside or code can.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
	}

	/** Shows the dialog with this message under the progress bar. */
	public void show(String message) {
		messageView.setText(message);
		show();
	}
}
