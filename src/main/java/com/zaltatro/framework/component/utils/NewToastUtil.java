/*
 * Reuses one static Toast created by init, so each show call replaces the text of the same toast;
 * init must run before any show call.
 */
package com.zaltatro.framework.component.utils;

import android.content.Context;
import android.widget.Toast;

public class NewToastUtil {
	private static Toast mToast;
	public static void init(Context context) {
		mToast = Toast.makeText(context,"", Toast.LENGTH_SHORT);
	}
	
	public static void show(int id) {
		mToast.setText(id);
		mToast.show();
	}
	
	public static void show(CharSequence text) {
		mToast.setText(text);
		mToast.show();
	}
}
