/*
 * Shows app-wide prompts for three situations. The first is a real-name certification gate that
 * runs a callback, shows a toast or offers a confirm dialog, depending on the cached user's AU
 * value. The second is a confirm dialog shared through the static tipsDialog field. The third is
 * two variants of a balance-too-low dialog that open BePayActivity with the current wallet amount.
 * tipsDialog is rebuilt when it is not showing or belongs to another activity, and it is cleared
 * when either button is pressed or desteoryDialog runs. The balance dialogs are built from the
 * dialog_logout layout only when the caller passes null, and are then shown if not already
 * showing.
 */
package com.dalvotix.client.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvotix.client.R;
import com.dalvotix.client.database.UserCacheDb;
import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.live.wallet.LiveWallet;
import com.dalvotix.client.live.analytics.LiveStatistics;
import com.dalvotix.client.live_audio.stats.LiveEventStats;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.ui.BePayActivity;
import com.dalvotix.client.widget.ConfirmDialog;

//全局Dialog提示框控制类

public class TipUtils {

	/**
	 * One dialog is shared by every showTipsDialog call. While it is still showing for the same
	 * activity, a later call reuses it with new text and listeners.
	 */
	static ConfirmDialog tipsDialog;

	public static final int CERTIFI_MODIFY_MSG = 1;//实名认证 提示消息 设置

	/**
	 * 根据实名认证弹窗提示
	 * @param dialog
	 * @param mActivity
	 * @param msg
     * @param take 成功后的操作
     */
	public static void showCertificationTips(final Dialog dialog, final Activity mActivity, int msg, final CallBack take){
		// The user comes from the "client_user_cache8" cache, keyed by the current user id. A
		// missing user counts as AU 0, so it gets the toast rather than the dialog.
		final User user = new UserCacheDb(mActivity, "client_user_cache8").getUser(String.valueOf(UserApi.getUserId()));
		int au = user==null?0:user.getAU();
		// AU 1 runs take at once, so take must be non-null then. AU 0 shows a toast. Any other
		// value, such as 2 or -1, shows the choice dialog.
		if (au == 1){
			take.callBack();//已通过
		}else if(au==0){//验证中
			Toast.makeText(mActivity, getCertificationTipMsg(msg), Toast.LENGTH_SHORT).show();
		}else{
			final ConfirmDialog choiceDialog = new ConfirmDialog(mActivity);
			choiceDialog.setLeftText("取消").setRightText("实名认证").setMessage(getCertificationTipMsg(msg))
					.setLeftClickListener(new ConfirmDialog.LeftClickListener() {
						@Override
						public void leftClick() {
							// Both buttons close the choice dialog and also the caller's dialog
							// when one was passed in.
							choiceDialog.cancel();
							if(dialog!=null)
								dialog.dismiss();
						}
					})
					.setRightClickListener(new ConfirmDialog.RightClickListener() {
						@Override
						public void rightClick() {
							ActivityUtils.toCertification(mActivity);
							choiceDialog.cancel();
							if(dialog!=null)
								dialog.dismiss();
						}
					}).show();
		}
	}
	private static String getCertificationTipMsg(int msg){
		// Only CERTIFI_MODIFY_MSG has text, so any other code yields an empty message in the toast
		// or dialog.
		String res = "";
		switch (msg){
			case CERTIFI_MODIFY_MSG:
				res = "实名认证通过后才可以修改个人简介喔";
				break;
		}
		return res;
	}

	/**
	 * If the shared dialog is still showing for the same activity, only its message, button texts
	 * and listeners are replaced. Otherwise a new dialog is built for this activity.
	 */
	public static void showTipsDialog(Activity activity, String tipContent, final ConfirmDialog.RightClickListener onRightClick,
			String leftBtnStr) {

		// A finishing activity gets no dialog.
		if (activity.isFinishing()) {
			return;
		}

		// Example: a second call from activity A while A's dialog is showing reuses it. A call
		// from activity B builds a new dialog, and the field then points only at B's dialog.
		if (tipsDialog == null || !tipsDialog.isShowing() || tipsDialog.getOwnerActivity() != activity) {
			tipsDialog = new ConfirmDialog(activity);
			tipsDialog.setOwnerActivity(activity);
		}

		tipsDialog.setMessage(tipContent);// 内容

		// The caller's button text goes on the right button, and the left button is always "取消".
		tipsDialog.setRightText(leftBtnStr);

		tipsDialog.setLeftText("取消");

		tipsDialog.setRightClickListener(new ConfirmDialog.RightClickListener() {
			@Override
			public void rightClick() {
				// onRightClick must be non-null, and it runs before the dialog is dismissed.
				onRightClick.rightClick();
				tipsDialog.dismiss();
				// Clearing the field makes the next call build a fresh dialog.
				tipsDialog = null;
			}
		});

		tipsDialog.setLeftClickListener(new ConfirmDialog.LeftClickListener() {
			@Override
			public void leftClick() {
				tipsDialog.dismiss();
				tipsDialog = null;
			}
		});

		// A reused dialog that is already visible only has its contents updated in place.
		if (!tipsDialog.isShowing()) {
			tipsDialog.show();
		}

	}

	/**
	 * Only the reference is dropped, which forces the next showTipsDialog call to build a new
	 * dialog.
	 */
	public static void desteoryDialog() {
		if (tipsDialog != null) {
			tipsDialog = null;
		}
	}

	public static void showAmmountNotEnoughDialog(ViewDialog dialog1, final Activity activity, final int activityResultStatus, String ...umengType){
		if(activity.isFinishing()){
			return;
		}
		ViewDialog dialog = dialog1;
		// A passed-in dialog is shown as it is. A dialog built here is not handed back, so every
		// call with null builds another one.
		if (dialog == null){
			dialog = createConfirmDialog(activity, activityResultStatus, umengType);
		}
		if (!dialog.isShowing()){
			dialog.show();
		}
	}

	public static void showAmmountNotEnoughDialog(ViewDialog dialog1, final Activity mActivity, final AmountNotEnoughCallBack callBack){
		if(mActivity.isFinishing()){
			return;
		}
		ViewDialog dialog = dialog1;
		if (dialog == null){
			dialog = createConfimDialogForCallBack(mActivity, callBack);
		}
		if (!dialog.isShowing()){
			dialog.show();
		}
	}

	private static ViewDialog createConfimDialogForCallBack(final Activity mActivity, final AmountNotEnoughCallBack callBack) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_logout, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_logoutdialog_title);
		TextView exit = (TextView) view.findViewById(R.id.bt_logout_dailog_exit);
		TextView cancle = (TextView) view.findViewById(R.id.bt_logout_dailog_cancle);
		cancle.setText("取消");
		final ViewDialog confirmDialog = ViewDialog.create(mActivity, view);
		// Neither the back key nor an outside touch closes the dialog, so the two buttons are the
		// only way out.
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.setCancelable(false);
		tvTitle.setText("金豆余额不足，赶紧去充值吧");
		exit.setText("确定");
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LiveStatistics.trackGiftRecharge(mActivity);
				Intent intent = new Intent(mActivity, BePayActivity.class);
				// With no known balance, GD is put as the int -1; otherwise the amount is put as a
				// float.
				if (LiveWallet.getBalance() == null) {
					intent.putExtra("GD", -1);
				} else {
					intent.putExtra("GD", (float) LiveWallet.getBalance().getAmount());
				}
				intent.putExtra("buy_type", 0);
				mActivity.startActivity(intent);
				// The callback is optional. rechargeBack runs after the payment screen is started.
				if (callBack != null){
					callBack.rechargeBack();
				}
				confirmDialog.dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null){
					callBack.rechargeCancelBack();
				}
				confirmDialog.dismiss();
			}
		});

		return confirmDialog;
	}

	private static ViewDialog createConfirmDialog(final Activity mActivity, final int activityResultStatus, final String ...umengType) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_logout, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_logoutdialog_title);
		TextView exit = (TextView) view.findViewById(R.id.bt_logout_dailog_exit);
		TextView cancle = (TextView) view.findViewById(R.id.bt_logout_dailog_cancle);
		cancle.setText("取消");
		final ViewDialog confirmDialog = ViewDialog.create(mActivity, view);
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.setCancelable(false);
		tvTitle.setText("金豆余额不足，赶紧去充值吧");
		exit.setText("确定");
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 音频直播间
				if (umengType != null && umengType.length > 0 && "AudioType".equals(umengType[0])) {
					// A first umengType of "AudioType" sends the audio room recharge event. No
					// types, or any other value, falls back to LiveStatistics.
					LiveEventStats.sendRoomGiftRechargeEvent();
				} else {
					LiveStatistics.trackGiftRecharge(mActivity);
				}
				Intent intent = new Intent(mActivity, BePayActivity.class);
				if (LiveWallet.getBalance() == null) {
					intent.putExtra("GD", -1);
				} else {
					intent.putExtra("GD", (float) LiveWallet.getBalance().getAmount());
				}
				intent.putExtra("buy_type", 0);
				// activityResultStatus is the request code, so the caller's onActivityResult can
				// recognise the return from payment.
				mActivity.startActivityForResult(intent, activityResultStatus);
				confirmDialog.dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});

		return confirmDialog;
	}

	public interface AmountNotEnoughCallBack{
		void rechargeBack();//去充值
		void rechargeCancelBack();//取消
	}
	public interface CallBack{
		void callBack();
	}

}
