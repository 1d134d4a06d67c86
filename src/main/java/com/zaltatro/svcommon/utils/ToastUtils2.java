package com.zaltatro.svcommon.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

/** 
*  ClassName:ToastUtils2 
*  Description:  修复Android 7.1【message已经回收】捕获不到的异常
    发生在Android 7.1.1 
*/  
public class ToastUtils2 {
	/**
	 * Shows messages through one shared Toast built from the application context, so each call
	 * replaces the text and duration of the last one. On API 25 only, the static block reaches the
	 * Toast's mTN field and its mHandler by reflection. getToast then wraps that handler in a
	 * ToastHandler, so exceptions thrown during dispatch are printed instead of propagating.
	 */
	private static Toast sToast = null;
	private static Field sHandlerField, sTnField;

	static {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
			try {
				sTnField = Toast.class.getDeclaredField("mTN");
				sTnField.setAccessible(true);
				sHandlerField = sTnField.getType().getDeclaredField("mHandler");
				sHandlerField.setAccessible(true);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static Toast getToast(Context context) {
		if (sToast == null) {
			// 传入Application的Context，不要传递Activity的Context
			sToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
				replaceHandler(sToast);
			}
		}
		return sToast;
	}

	public static void showShortToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String msg, int length) {
		Toast toast = getToast(context);
		toast.setDuration(length);
		toast.setText(msg);
		sToast.show();
	}

	private static class ToastHandler extends Handler {
		private Handler delegate;

		ToastHandler(Handler handler) {
			delegate = handler;
		}

		/**
		 * super.dispatchMessage routes ordinary messages to handleMessage, which forwards them to
		 * the original handler; anything that throws is caught here.
		 */
		@Override
		public void dispatchMessage(Message message) {
			try {
				super.dispatchMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void handleMessage(Message message) {
			delegate.handleMessage(message);
		}
	}

	/**
	 * If the reflection in the static block failed, the null fields make this throw; the catch
	 * then leaves the Toast with its own handler.
	 */
	private static void replaceHandler(Toast toast) {
		try {
			Object obj = sTnField.get(toast);
			Handler originalHandler = (Handler) sHandlerField.get(obj);
			sHandlerField.set(obj, new ToastHandler(originalHandler));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
