/*
 * Shows a bottom-anchored comment input dialog built on CommomSendHelper over the send_msg layout.
 * The helper reports each send back to this dialog, which cancels itself and forwards the message
 * and sendable to the listener given at construction. Dismissal clears the helper's current
 * sendable and restores the default encouragement hint before calling any external dismiss
 * listener, so each opening starts from that state unless showWithHint sets another hint.
 */
package com.dalvotix.client.videorecord.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.widget.present.htmlimage.DisplayValues;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.util.CommomSendHelper;

public class CommentSendDialog extends Dialog implements CommomSendHelper.OnSendListener {

    private CommomSendHelper sendHelper;
    private View rootView;
    private OnDismissListener dismissListener;
    private CommomSendHelper.OnSendListener sendListener;


    public CommentSendDialog(@NonNull Activity context, CommomSendHelper.OnSendListener onSendListener) {
        super(context, R.style.shareV2Dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//平移窗口来跟弹出的键盘适配
        this.sendListener = onSendListener;
        // The owner must be set before the helper is built, because the helper receives
        // getOwnerActivity().
        setOwnerActivity(context);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.send_msg, null);
        setContentView(rootView);
        sendHelper = new CommomSendHelper(rootView, getOwnerActivity());
        sendHelper.setOnSendListener(this);
        // Calls the superclass setter directly because the override below only stores the
        // listener; this internal listener stays installed and chains to the stored one.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sendHelper.setCurrentSendable(null);
                sendHelper.setinHintText("创作不易，期待听到你的鼓励…");
                if (null != dismissListener) dismissListener.onDismiss(dialog);
            }
        });
        // Sets the initial hint here as well, since the dismiss listener only restores it after
        // the first dismissal.
        sendHelper.setinHintText("创作不易，期待听到你的鼓励…");
        applyWindowLayout();

    }

    /**
     * Stores the listener instead of replacing the internal one, so callers cannot remove the
     * reset logic; passing null removes only the external listener.
     */
    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Full screen width at the bottom with height wrapping content; the attributes are written
     * back last so the width and height take effect.
     */
    private void applyWindowLayout() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = DisplayValues.screenWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setWindowAnimations(R.style.AnimationDialog);
        window.setAttributes(layoutParams);
    }

    /**
     * After showing, the helper's own panel is shown and its view pager hidden; 200 ms later the
     * soft keyboard is opened only if the helper's isShow returns false.
     */
    @Override
    public void show() {
        super.show();
        if (getSendHelper() != null) {
            getSendHelper().show();
            getSendHelper().hideViewPager();
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!getSendHelper().isShow()) {
                        getSendHelper().showSoftInput();
                    }
                }
            }, 200);
        }
    }

    /**
     * Sets the hint and hides the pager but skips the helper's show and the delayed keyboard; the
     * hint lasts until the next dismissal resets it.
     */
    public void showWithHint(String hint) {
        if (getSendHelper() != null) {
            getSendHelper().setinHintText(hint);
            getSendHelper().hideViewPager();
        }
        super.show();
    }

    public CommomSendHelper getSendHelper() {
        return sendHelper;
    }

    /**
     * Called by the helper on send: the root view is relaid out, the dialog is cancelled, then the
     * call is forwarded. The listener passed to the constructor must be non-null.
     */
    @Override
    public void sendMessage(String message, Sendable sendable) {
        if (rootView != null) {
            rootView.requestLayout();
            rootView.postInvalidate();
        }
        cancel();
        sendListener.sendMessage(message, sendable);

    }
}
