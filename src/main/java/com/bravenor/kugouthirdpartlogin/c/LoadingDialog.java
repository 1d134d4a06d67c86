/*
 * Modal progress dialog built from the client_loading layout that the user cannot dismiss; callers
 * show it with a message and must close it from code.
 */
package com.bravenor.kugouthirdpartlogin.c;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravenor.kugouthirdpartlogin.R;

public class LoadingDialog extends Dialog {

	private ProgressBar progressBar;
	
	private TextView messageView;
  private LinearLayout rootLayout;
	
	
	public LoadingDialog(Context context) {
		super(context, R.style.load_dialog);
		initView();
	}

	private void initView() {
		setContentView(R.layout.client_loading);
		rootLayout = (LinearLayout) this.findViewById(R.id.bg);
		// An alpha of 200 out of 255 leaves the background slightly translucent.
		rootLayout.getBackground().setAlpha(200);
		progressBar = (ProgressBar) this.findViewById(R.id.footer_progressBar);
		messageView = (TextView) this.findViewById(R.id.footer_Message);
		this.setCanceledOnTouchOutside(false);
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes every back-key event, both down and up, so back never cancels; with
				// setCanceledOnTouchOutside(false) only code can close the dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}
	
	public void showLoading(String message) {
		// The dialog is shown first and the text set afterwards, so calling this again on a
		// visible dialog just swaps the message.
		super.show();
		messageView.setText(message);
		
	}


}
