/*
 * Shows a long, screen-centred toast whose content is the play_error_toast layout, with the
 * message set into its msg TextView; as with any Toast, it must be called on a thread that has a
 * Looper.
 */
package com.dalvotix.client.videorecord.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvotix.client.R;

public class ErrorToast {
    public static void show(Activity activity,String message){
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.play_error_toast, null);
        TextView tv = (TextView) inflate.findViewById(R.id.msg);
        tv.setText(message);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(inflate);
        toast.show();
    }
}
