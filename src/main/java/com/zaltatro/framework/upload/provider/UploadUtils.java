/*
 * Static helpers that pass upload actions to the application's upload manager, formatting of byte
 * sizes, and two dialogs. Starting and restarting an upload first check the network and show a
 * toast instead when it is unavailable. Cancel and delete go straight to the manager and return
 * its result.
 */
package com.zaltatro.framework.upload.provider;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

import java.text.DecimalFormat;

public class UploadUtils{
	
	/**
	 * When offline, shows a toast and returns; otherwise enqueues the values and stores the
	 * manager's id, narrowed to int, in info._id.
	 */
	public static void startUpload(UploadInfo info) {
		if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
			ToastUtils.show(MyApplication.getContext(), R.string.http_net_unavailable);
			return;
		}
		ContentValues values = info.getContentValues();
		
		info._id = (int)MyApplication.getMyApplication().getUploadManager().enqueue(values);
	}
	
	
	/**
	 * Returns false without touching the queue when offline; otherwise starts the service before
	 * re-enqueueing and returns the manager's result.
	 */
	public static boolean restartUpload(int id) {
		if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
			ToastUtils.show(MyApplication.getContext(), R.string.http_net_unavailable);
			return false;
		}
		UploadServiceUtils.start();// 再次尝试启动服务
		return MyApplication.getInstance().getUploadManager().reEnqueue(id);
	}
	
	public static boolean cancelUpload(int id){
		return MyApplication.getMyApplication().getUploadManager().CancelUpload(id);
	}

	public static boolean deleteUpload(int id){
		return MyApplication.getMyApplication().getUploadManager().DeleteUpload(id);
	}


	
	
	/**
	 * Returns only the number with no unit suffix; the branch just picks the divisor. For example
	 * 500 gives "500.00", 1536 gives 1536 / 1024.0 = 1.5, shown as "1.50", and 0 gives ".00"
	 * because "#.00" drops a leading zero.
	 */
	public static String  getSize(long size){
		String sizeByte="0.00";
		DecimalFormat df = new DecimalFormat("#.00");
		if(size<1024){
			//B
			sizeByte=df.format((double)size)+"";
		}else if(size<1024*1024){
			//K
			sizeByte=df.format(size/1024.0)+"";
		}else if(size<1024*1024*1024){
			//M
			sizeByte=df.format(size/(1024.0*1024.0))+"";
		}else{
			//G
			sizeByte=df.format(size/(1024.0*1024.0*1024.0))+"";
		}
		return sizeByte;
	}
	
	/**
	 * The confirm button deletes the upload with _id; the cancel button only dismisses the dialog.
	 */
	public static void showDialog(Context context,final int _id){
		final LogoutDialog choiceDialog = new LogoutDialog(context);
		// 提示消息
		choiceDialog.setCancelText("")
				.setExitText("")
				.setTitle("确定终止上传歌曲?")
				.setCancelListener(new LogoutDialog.CancelListener() {
					@Override
					public void leftClick() {
						choiceDialog.cancel();
					}
				})
				.setConfirmListener(new LogoutDialog.ConfirmListener() {
					@Override
					public void rightClick() {
						deleteUpload(_id);
					}
				}).show();
	}
	
	
	/**
	 * Returns the current activity, or null when it has no parent and is finishing, or when any of
	 * these calls throws.
	 */
	public static Activity NetworkAlertCheck() {
		Activity con = null;
		try {
			if (MyApplication.getMyApplication().getCurrentActivity()
					.getParent() != null)
				MyApplication.getMyApplication().getCurrentActivity();
			else {
				MyApplication.getMyApplication().getCurrentActivity();
				if (MyApplication.getMyApplication().getCurrentActivity()
						.isFinishing())
					return con;
			}
			con = MyApplication.getMyApplication().getCurrentActivity();
		} catch (Exception e) {
		}
		return con;
	}
	
	
	
	
	/**
	 * Raises the network warning through the content provider's update with empty values, and
	 * returns the count that update reports.
	 */
	public static int showNetWorkDialog(Context context){
		Uri mUri = Uri.parse("content://com.dalvotix.client.provider.commonprovider/showNetworkWarnDialog1");
		ContentResolver cr = context.getContentResolver();
		int id = cr.update(mUri, new ContentValues(), null, null);
		return id;
	}

}
