/*
 * A dialog that explains how to turn on the floating-window permission, choosing two lines of
 * instruction text by the device's ROM name. onCreate inflates the layout, binds the four text
 * views, gets the ROM name from RomUtils when none is set, fills both message views from the
 * matching string pair and then wires the buttons. The exit button starts an overlay permission
 * request and then closes the dialog; the cancel button only closes it. Touching outside the
 * dialog does not dismiss it.
 */
package com.zaltatro.common.player.minidesk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.R;

/**
 * 悬浮窗权限提示对话框，按机型显示不同的开启说明
 * */

public class PermissionDialog extends Dialog {
	
	/**
	 * These are bound in initViews, so they stay null until onCreate has run setContentView; the
	 * last two serve as the dialog's buttons.
	 */
	private TextView  tv_title_msg,tv_title_msg2,logout_cancle,logout_esc;
	
	
	private void initViews() {
		tv_title_msg=(TextView) findViewById(R.id.tv_title_msg);
		tv_title_msg2=(TextView) findViewById(R.id.tv_title_msg2);
		logout_cancle=(TextView) findViewById(R.id.bt_logout_dailog_cancle);
		logout_esc=(TextView) findViewById(R.id.bt_logout_dailog_exit);
	}
	
	/**
	 * This class sets the ROM name only in onCreate, where RomUtils fills it when it is empty.
	 */
	private String romName;//机型名

	public PermissionDialog(Context context) {
		super(context, R.style.dialogStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.window_permission_dialog);
		// initViews must follow setContentView, because findViewById searches the layout that was
		// just inflated.
		initViews();
		if (TextUtils.isEmpty(romName)) {
			romName = RomUtils.getRomName();
		}
		String firstsps = null;
		String secondsps = null;
		// Any name not listed below falls to the default pair of strings.
		switch (romName) {
			case "MIUI":
				firstsps = getContext().getResources().getString(R.string.dialog_lyric_tips_for_miui_v8_secondary_txt1);
				secondsps = getContext().getResources().getString(R.string.dialog_lyric_tips_for_miui_v8_secondary_txt2);
				break;
			case "FLYME":
				firstsps = getContext().getResources().getString(R.string.dialog_lyric_tips_for_flyme_secondary_txt1);
				secondsps = getContext().getResources().getString(R.string.dialog_lyric_tips_for_flyme_secondary_txt2);
				break;
			case "OPPO":
				// OPPO 与 Flyme 使用相同的提示文案
				firstsps=getContext().getResources().getString(R.string.dialog_lyric_tips_for_flyme_secondary_txt1);
				secondsps=getContext().getResources().getString(R.string.dialog_lyric_tips_for_flyme_secondary_txt2);
				break;
			case "EMUI":
				firstsps=getContext().getResources().getString(R.string.dialog_lyric_tips_for_emui_3X_secondary_txt1);
				secondsps=getContext().getResources().getString(R.string.dialog_lyric_tips_for_emui_secondary_txt2);
				break;
			case "COOLPAD":
				firstsps=getContext().getResources().getString(R.string.dialog_lyric_tips_for_oppo_2x_secondary_txt2);
				secondsps=getContext().getResources().getString(R.string.dialog_lyric_tips_for_oppo_2x_secondary_txt2);
				break;
			default:
				firstsps=getContext().getResources().getString(R.string.dialog_lyric_tips_for_miui_secondary_txt1);
				secondsps=getContext().getResources().getString(R.string.dialog_lyric_tips_for_miui_secondary_txt2);
				break;
		}
		tv_title_msg.setText(firstsps);
		tv_title_msg2.setText(secondsps);
		// The listeners are set last because the button views are only bound in initViews above.
		setClickListeners();
	}

	protected void setClickListeners() {
		logout_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		logout_esc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logout();
				cancel();
			}
		});
	}

	/**
	 * Despite its name, this builds an overlay permission request on a ContextSource that wraps
	 * the dialog's context, then calls request with 0.
	 */
	public void logout() {
		new com.zaltatro.common.permission.setting.overlay.OverlayPermissionRequest(new com.zaltatro.common.permission.source.ContextSource(getContext())).request(0);
	}
}
