/*
 * Bottom-anchored dialog that offers an album delete action and reports it to a DeleteListener as
 * action code 1008. In mode 0, tapping the delete row first opens a ConfirmDialog and reports only
 * when its right button is pressed; any other mode reports at once. onClick reads mode and
 * listener at tap time, so setMode and setListener take effect whenever they are called before the
 * tap.
 */
package com.dalvotix.client.myhome.paylog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;

public class DeleteAlbumDialog extends Dialog implements View.OnClickListener {

	private int mode;
	private LinearLayout moreView ;
	private Context context;
	protected DeleteListener listener;
	

	public DeleteAlbumDialog(Context context) {
		super(context, R.style.dialog_play_feature);
		this.context = context;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_buy_album_delete);
		Window w = getWindow();
		WindowManager.LayoutParams params = w.getAttributes();
		w.setGravity(Gravity.BOTTOM);
		// Gives the window the width from ToolUtils.getWidth and a height that wraps its content,
		// so it sits across the bottom edge.
		params.width = ToolUtils.getWidth(getContext());
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(params);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeleteAlbumDialog.this.dismiss();
			}
		});
		moreView = (LinearLayout)findViewById(R.id.more_song_view7);
		moreView.setOnClickListener(this);
	}
	
	public void setListener(DeleteListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_song_view7:
			if (mode == 0) {
				confirmDelete();
			} else {
				if (listener != null) {
					listener.onAction(1008);
				}
			}
			break;
		default:
			break;
		}
		// Runs after both branches, so in mode 0 this dialog closes while the ConfirmDialog it
		// just opened stays on screen.
		cancel();
	}

	protected void confirmDelete() {
		ConfirmDialog dialog = new ConfirmDialog(context).setMessage("确定删除所选专辑?").setRightText("删除专辑");
		dialog.setSingleButton(true);
		dialog.setRightClickListener(new ConfirmDialog.RightClickListener() {
			@Override
			public void rightClick() {
				// The listener field is read when the right button is pressed, not when the
				// confirm dialog is built, so a listener set or cleared in between is the one
				// used.
				if (listener != null) {
					listener.onAction(1008);
				}
			}
		});
		dialog.show();
	}
	

	public interface DeleteListener {
		void onAction(int action);
	}

}
