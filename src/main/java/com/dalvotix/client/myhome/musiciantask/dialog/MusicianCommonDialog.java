/*
 * Builds a two-button dialog whose middle area is a FrameLayout that callers fill with their own
 * views. Most setters return the dialog, so callers chain configuration calls before showing it.
 * Both buttons use DebouncedClickListener; each click first runs the matching left or right
 * listener, if set, and then cancels the dialog unless setDismissOnClick(false) was called. The
 * right button can be hidden or restyled with a skin colour, and the content area's padding is
 * given in dp.
 */
package com.dalvotix.client.myhome.musiciantask.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.DisplayUtil;

public class MusicianCommonDialog extends Dialog {

    /**
     * Defaults to true, so either button closes the dialog after its listener runs.
     */
    private boolean dismissOnClick = true;
    private LeftClickListener leftClickListener;
    private RightClickListener rightClickListener;
    private final FrameLayout contentLayout;
    private TextView leftButton;
    private TextView rightButton;
    private View customView;

    public MusicianCommonDialog(Context context) {
        // The window width is forced to match the parent; height keeps whatever the theme and
        // layout give it.
        super(context, R.style.TranslucentTheme);
        setContentView(R.layout.musician_common_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        contentLayout = findViewById(R.id.content);
        leftButton = findViewById(R.id.left);
        rightButton = findViewById(R.id.right);

        initListeners();
    }

    /**
     * Arguments are dp values converted to pixels for the current screen by DisplayUtil.dip2px, so
     * passing 16 for every side gives equal padding that grows with screen density.
     */
    public MusicianCommonDialog setContentPadding(int left, int top, int right, int bottom) {
        contentLayout.setPadding(
                DisplayUtil.dip2px(getContext(), left),
                DisplayUtil.dip2px(getContext(), top),
                DisplayUtil.dip2px(getContext(), right),
                DisplayUtil.dip2px(getContext(), bottom));
        return this;
    }


    private void initListeners() {
        // The listener runs before cancel, so the click is handled while the dialog is still
        // showing.
        leftButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onClick();
                }
                if (dismissOnClick) {
                    cancel();
                }
            }
        });

        rightButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (rightClickListener != null) {
                    rightClickListener.onClick();
                }
                if (dismissOnClick) {
                    cancel();
                }
            }
        });
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit inside a call chain.
     */
    public void setDismissOnClick(boolean enable) {
        this.dismissOnClick = enable;
    }

    public MusicianCommonDialog setLeftClickListener(LeftClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
        return this;
    }

    public MusicianCommonDialog setRightClickListener(RightClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    /**
     * Each call adds another child to the frame; calling it twice shows both views while the field
     * keeps only the latest one.
     */
    public MusicianCommonDialog setCustomView(View customView) {
        this.customView = customView;
        if (contentLayout != null) {
            contentLayout.addView(customView);
        }
        return this;
    }

    public MusicianCommonDialog hideRightButton() {
        rightButton.setVisibility(View.GONE);
        return this;
    }

    /**
     * Clears the button's background and takes its text colours from the colour state list that
     * SkinManager returns for b_color_c40.
     */
    public MusicianCommonDialog styleRightButton() {
        rightButton.setBackground(null);
        rightButton.setTextColor(SkinManager.getInstance().getColorStateList(R.color.b_color_c40));
        return this;
    }

    public MusicianCommonDialog setLeftText(String content) {
        this.leftButton.setText(content);
        return this;
    }

    public MusicianCommonDialog setRightText(String content) {
        this.rightButton.setText(content);
        return this;
    }

    /**
     * Gives direct access to the content frame for callers that need more than setCustomView and
     * setContentPadding.
     */
    public ViewGroup getContentLayout() {
        return contentLayout;
    }

    public interface LeftClickListener {
        void onClick();
    }

    public interface RightClickListener {
        void onClick();
    }


}
