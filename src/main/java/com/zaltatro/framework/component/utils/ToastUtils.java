/*
 * Builds and shows toasts in two styles. getToast keeps the system layout, recolors the text
 * white, sets a background drawable and centers the toast. getKGToast instead inflates a custom
 * layout whose TextView gets a rounded translucent background. The show and showKGToast overloads
 * resolve resource ids, skip empty text or a null context, and delegate to these builders. Every
 * built toast passes through hookToast, which on API 25 wraps the toast's internal handler so that
 * BadTokenException is caught instead of propagating.
 */
package com.zaltatro.framework.component.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.framework.R;

import java.lang.reflect.Field;

/**
 * Toast相关操作
 */
public class ToastUtils
{

    /**
     * 显示消息
     * 
     * @param context
     * @param resId
     */
    public static void show(Context context, int resId)
    {
        // An unknown resource id makes getText throw Resources.NotFoundException; a resource that
        // resolves to empty text shows nothing.
        CharSequence text = context.getResources().getText(resId);
        if (TextUtils.isEmpty(text)) return;

        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * 显示消息
     * 
     * @param context
     * @param resId
     * @param len
     */
    public static void show(Context context, int resId, int len)
    {
        CharSequence text = context.getResources().getText(resId);
        if (TextUtils.isEmpty(text)) return;
        show(context, text, len);
    }

    /**
     * 显示消息
     * 
     * @param context
     * @param text
     */
    public static void show(Context context, CharSequence text)
    {
        if (TextUtils.isEmpty(text)) return;
        show(context, text, Toast.LENGTH_SHORT);
    }
    
    public static void showKGToast(Context context, CharSequence text)
    {
        if (TextUtils.isEmpty(text)) return;
        showKGToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * 显示消息
     * 
     * @param context
     * @param text
     * @param len
     */
    public static void show(Context context, CharSequence text, int len)
    {
        // A null context is silently ignored; text is not checked here, so direct callers can show
        // an empty toast.
        if (context == null) return;

        getToast(context, text, len).show();
    }
    
    public static void showKGToast(Context context, CharSequence text, int len)
    {
        if (context == null) return;

        getKGToast(context, text, len).show();
    }
    
    /**
     * 显示消息
     * 
     * @param context
     * @param text
     * @param len
     * @param gravity
     */
    public static void show(Context context, CharSequence text, int len, int gravity)
    {
        if (context == null) return;

        Toast toast = getToast(context, text, len);
        // Replaces the CENTER gravity set by getToast, with zero offsets.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static Toast getToast(Context context, CharSequence text, int len)
    {
        Toast toast = Toast.makeText(context, text, len);

        // Styling applies only when the toast exposes a default view containing
        // android.R.id.message; otherwise the platform appearance is kept.
        if (toast.getView() != null)
        {
            TextView view = (TextView) toast.getView().findViewById(android.R.id.message);
            if (view != null)
            {
                view.setTextColor(0xffffffff);
                toast.getView().setBackgroundResource(R.drawable.toast_frame_bg);
            }
        }

        toast.setGravity(Gravity.CENTER, 0, 0);

        // Hooked before returning, so whichever caller shows the toast goes through the proxy
        // handler.
        hookToast(toast);
        return toast;
    }
    
    public static Toast getKGToast(Context context, CharSequence text, int len) {
        Toast toast = Toast.makeText(context, text, len);
        // Inflated without a parent; setView replaces the default toast view, and the text is set
        // on the custom TextView below.
        View root = View.inflate(context, R.layout.common_toast_layout, null);
        if(root == null){
            return null;
        }
        toast.setView(root);
        TextView tv = (TextView) root.findViewById(R.id.message);
        if(tv != null){
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            GradientDrawable bgShape = new GradientDrawable();
            // Black with alpha 0xCC, about 80 percent opaque.
            bgShape.setColor(Color.parseColor("#CC000000"));
            bgShape.setCornerRadius((float) 8);
            tv.setBackgroundDrawable(bgShape);
            // 18dp horizontal and 8dp vertical padding, converted to pixels for the current screen
            // density.
            tv.setPadding(dip2px(context, (float)18), dip2px(context, (float)8), dip2px(context, (float)18), dip2px(context, (float)8));
            tv.setCompoundDrawablePadding(dip2px(context,7));
            tv.setText(text);
        }
        // 17 is the value of Gravity.CENTER.
        toast.setGravity(17, 0, 0);
        hookToast(toast);
        return toast;
    }
    
    public static int dip2px(Context context, float dipValue) {
        float reSize = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 18dp at density 2.75 is
        // 49.5 + 0.5, giving 50.
        return (int) (dipValue * reSize + 0.5f);
    }

    /**
     * Forwards each message to the wrapped handler and only catches BadTokenException; it is built
     * with the no-argument Handler constructor, so it binds to the looper of the thread calling
     * hookToast.
     */
    private static class HandlerProxy extends Handler {
        private Handler mHandler;
        public HandlerProxy(Handler mHandler) {
            this.mHandler = mHandler;
        }
        @Override
        public void handleMessage(Message msg) {
            try {
                mHandler.handleMessage(msg);
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 反射修复7.1 (API 25) toast BadTokenException 系统bug
     * @param toast
     */
    public static void hookToast(Toast toast) {
        // Only exactly API level 25 is patched; all other versions leave the toast untouched.
        if (Build.VERSION.SDK_INT == 25) {
            Field mTN;
            try {
                // Reads Toast's private mTN field and then that object's mHandler by reflection;
                // if either field is absent, the exception is printed and the toast stays
                // unchanged.
                mTN = Toast.class.getDeclaredField("mTN");
                mTN.setAccessible(true);
                Object obj = mTN.get(toast);

                Field tnField = obj.getClass().getDeclaredField("mHandler");
                tnField.setAccessible(true);
                // Swaps the internal handler for a proxy that wraps the original, so messages
                // still reach the original handler.
                tnField.set(obj, new HandlerProxy((Handler) tnField.get(obj)));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
