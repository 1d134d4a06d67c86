/*
 * Shows one confirmation dialog asking whether to upload over a mobile network and reports the
 * choice through NetworkAlertImpl callbacks. A static instance blocks a second dialog while one is
 * open and is cleared on dismissal. Choosing to continue also stores a preference flag.
 */
package com.zaltatro.framework.upload.provider;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreferences;
import com.dalvotix.client.dialog.ViewDialog;

/**
 * 网络提醒提示框
 */
public class NetworkAlert implements View.OnClickListener {

	/**
	 * Non-null exactly while a dialog built by show is open; the dismiss listener sets it back to
	 * null.
	 */
	static private NetworkAlert mInstance;

	public ViewDialog mConfirmDialog;
	private NetworkAlertImpl mNetworkAlertImpl;

	private NetworkAlert(Context context, NetworkAlertImpl networkAlertImpl) {
		// build shows the dialog before the callback is assigned, but the listeners read
		// mNetworkAlertImpl only later, on a click or on dismissal.
		build(context);
		mNetworkAlertImpl = networkAlertImpl;
	}

	public interface NetworkAlertImpl {
		void onCancel();

		void onContinue();

		void onDismiss();
	}

	/**
	 * 显示提示框
	 * 
	 * @param activity
	 */
	public static void show(Activity activity,
			NetworkAlertImpl networkAlertImpl) {
		// A call made while a dialog is already open is ignored, and so is its callback.
		if (mInstance == null) {
			mInstance = new NetworkAlert(activity, networkAlertImpl);
		}
	}

	private ViewDialog build(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_logout, null);
		TextView dialog_logout_title = (TextView) view
				.findViewById(R.id.tv_logoutdialog_title);
		TextView dailog_logout_exit = (TextView) view
				.findViewById(R.id.bt_logout_dailog_exit);
		TextView dailog_logout_cancle = (TextView) view
				.findViewById(R.id.bt_logout_dailog_cancle);
		dialog_logout_title.setText("是否允许在2G/3G/4G网络下上传歌曲？");
		dailog_logout_exit.setText("尝试");
		dailog_logout_cancle.setText("取消");
		dailog_logout_exit.setOnClickListener(this);
		dailog_logout_cancle.setOnClickListener(this);
		mConfirmDialog = ViewDialog.create(context, view);
		mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				if (mNetworkAlertImpl != null) {
					mNetworkAlertImpl.onDismiss();
				}
				// Clearing the instance here lets the next show call build a fresh dialog.
				mInstance = null;
			}
		});
		mConfirmDialog.setCanceledOnTouchOutside(false);
		mConfirmDialog.show();
		return mConfirmDialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_logout_dailog_exit:
			if (mNetworkAlertImpl != null) {
				mNetworkAlertImpl.onContinue();
			}
			// Stores true under network_upload_alert when the user chooses to try; nothing here
			// sets it back to false.
			AppPreferences.getInstance().setBoolean("network_upload_alert",
					true);
			break;
		case R.id.bt_logout_dailog_cancle:
			if (mNetworkAlertImpl != null) {
				mNetworkAlertImpl.onCancel();
			}
			break;
		default:
			break;
		}
		// Every click dismisses the dialog, so onDismiss always follows onContinue or onCancel.
		mConfirmDialog.dismiss();
	}

}
