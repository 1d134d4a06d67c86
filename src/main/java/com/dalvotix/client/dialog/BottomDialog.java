/*
 * Builds a dialog that sits along the bottom of the screen at full width, with its height
 * following its content and its enter and exit animations taken from a style resource. The static
 * factory does all window setup after the content view is attached. onCreate then tries to add a
 * window flag that it looks up by name.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalvotix.client.R;

import java.lang.reflect.Field;

public class BottomDialog extends Dialog {

    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static BottomDialog create(Context context, View contentView) {
        BottomDialog dialog = new BottomDialog(context, R.style.dialogStyle);
        dialog.setContentView(contentView);
        //设置dialog显示位置和动画
        Window dialogWindow = dialog.getWindow();
        // Width and height are edited on this attributes object and only applied through the
        // setAttributes call below, so that call must stay after the assignments.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM |Gravity.LEFT);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置弹窗out动画和in动画
        dialogWindow.setWindowAnimations(R.style.mystyle);
        dialogWindow.setAttributes(lp);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Field flag = null;
            // The flag is read by reflection. If the field is absent or unreadable, the exception
            // is caught and printed, and the dialog still shows, just without the flag.
            flag = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
            int needsMenuKey = flag.getInt(null);
            getWindow().addFlags(needsMenuKey);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
