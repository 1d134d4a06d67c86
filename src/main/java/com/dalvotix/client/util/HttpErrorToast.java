/*
 * Shows a long toast on the activity's UI thread, chosen by an exception class name: AppException
 * gives the network-failure text, TaggedException or JSONException gives the server-error text,
 * and any other name shows nothing.
 */
package com.dalvotix.client.util;

import android.app.Activity;
import android.widget.Toast;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.R;
import com.dalvotix.client.exception.TaggedException;

import org.json.JSONException;

public class HttpErrorToast {

	public static void showToast(final Activity context,final  String name){

			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Matching is by exact fully qualified class name, so subclasses do not match.
					if (name.equals(AppException.class.getName())) {
						Toast.makeText(context, context.getString(R.string.http_fail_net), Toast.LENGTH_LONG).show();

					} else if (name.equals(TaggedException.class.getName())
							|| name.equals(JSONException.class.getName())) {

						Toast.makeText(context, context.getString(R.string.server_err), Toast.LENGTH_LONG).show();

					}

				}
			});

	}
}
