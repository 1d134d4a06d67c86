/*
 * Shows a long toast, centered on screen, whose view is the play_error_toast layout with the
 * message set in its msg TextView.
 */
package com.dalvotix.client.videorecord.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvotix.client.R;

public class PlayErrorToast {
    public static void showErrorToast(Activity context, String msg){
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        // 加载自定义布局并设置提示文字
        View layout = inflater.inflate(R.layout.play_error_toast, null);
        TextView msgTv= (TextView) layout.findViewById(R.id.msg);
        msgTv.setText(msg);
        // 设置Toast要显示的View
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
