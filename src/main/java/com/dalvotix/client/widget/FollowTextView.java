/*
 * Follow button that switches its text, colors, background and leading icon between a following
 * look and a not-following look. Every constructor reads both color and background pairs from
 * SkinManager, and the setters can replace them. applyFollowState applies the pair that matches
 * the state and records the state. setFollow supplies a fixed label for each state, and
 * onUpdateSkin reapplies the recorded state with the current text when auto update is on.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.listener.SkinUpdateListener;
import com.dalvotix.client.R;

/**
 * 关注和取消关注Item控件
 */

public class FollowTextView extends AppCompatTextView implements SkinUpdateListener{
    /**
     * The last state given to applyFollowState; onUpdateSkin reuses it.
     */
    private boolean following;
    /**
     * When false, onUpdateSkin leaves the button as it is.
     */
    private boolean autoUpdate = true;
    private int checkTextColor;
    private Drawable checkBackground;
    private int uncheckTextColor;
    private Drawable uncheckBackground;
    /**
     * Each of the four constructors loads the same two colors and two backgrounds from SkinManager
     * and turns fake bold off.
     */
    public FollowTextView(Context context) {
        super(context);
        checkTextColor = SkinManager.getInstance().getInteger(R.color.b_color_t3);
        checkBackground = SkinManager.getInstance().getDrawable(R.drawable.item_dynamic_follow_un_bg);

        uncheckTextColor = SkinManager.getInstance().getInteger(R.color.b_color_c8);
        uncheckBackground = SkinManager.getInstance().getDrawable(R.drawable.item_dynamic_follow_bg);

        disableFakeBold();
    }

    public FollowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        checkTextColor = SkinManager.getInstance().getInteger(R.color.b_color_t3);
        checkBackground = SkinManager.getInstance().getDrawable(R.drawable.item_dynamic_follow_un_bg);

        uncheckTextColor = SkinManager.getInstance().getInteger(R.color.b_color_c8);
        uncheckBackground = SkinManager.getInstance().getDrawable(R.drawable.item_dynamic_follow_bg);

        disableFakeBold();
    }

    public FollowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        checkTextColor = SkinManager.getInstance().getInteger(R.color.b_color_t3);
        checkBackground = SkinManager.getInstance().getDrawable(R.drawable.item_dynamic_follow_un_bg);

        uncheckTextColor = SkinManager.getInstance().getInteger(R.color.b_color_c8);
        uncheckBackground = SkinManager.getInstance().getDrawable(R.drawable.item_dynamic_follow_bg);

        disableFakeBold();
    }

    public FollowTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);

        checkTextColor = SkinManager.getInstance().getInteger(R.color.b_color_t3);
        checkBackground = SkinManager.getInstance().getDrawable(R.drawable.item_dynamic_follow_un_bg);

        uncheckTextColor = SkinManager.getInstance().getInteger(R.color.b_color_c8);
        uncheckBackground = SkinManager.getInstance().getDrawable(R.drawable.item_dynamic_follow_bg);

        disableFakeBold();
    }

    /**
     * Clears the paint's fake-bold flag so the text is drawn without synthetic emboldening.
     */
    protected void disableFakeBold () {
        TextPaint paint = getPaint ();

        paint.setFakeBoldText (false);
    }

    /**
     * These setters only store the value. It shows at the next applyFollowState, setFollow or
     * enabled skin update.
     */
    public void setCheckBackgroundDrawable (Drawable checkBackground) {
        this.checkBackground = checkBackground;
    }

    public void setCheckTextColor(int checkTextColor) {
        this.checkTextColor = checkTextColor;
    }

    public void setUncheckBackgroundDrawable (Drawable uncheckBackground) {
        this.uncheckBackground = uncheckBackground;
    }

    public void setUncheckTextColor(int uncheckTextColor) {
        this.uncheckTextColor = uncheckTextColor;
    }

    /**
     * Following uses the check color and background and removes every compound drawable. Not
     * following uses the uncheck pair and puts a tinted icon on the left. The icon is fetched from
     * SkinManager on every call, while colors and backgrounds come from the stored fields.
     */
    public void applyFollowState(boolean following , String name){
        this.following = following;
        setText (name);
        if (following){
            setTextColor (checkTextColor);
            setBackground (checkBackground);
            setCompoundDrawables (null , null , null , null);
        } else {
            setTextColor (uncheckTextColor);
            setBackground (uncheckBackground);
            Drawable ico = SkinManager.getInstance().getDrawable(R.drawable.add_follow_6930);
            // Mutating gives this view its own drawable state, so the color filter does not tint
            // other users of the same resource.
            ico = ico.mutate ();
            // setCompoundDrawables draws using the drawable's bounds, so they are set to its
            // minimum size; without them the icon would have no size.
            ico.setBounds (0, 0, ico.getMinimumWidth (), ico.getMinimumHeight ());
            // SRC_ATOP paints the uncheck text color over the icon's opaque pixels, so the icon
            // matches the label.
            ico.setColorFilter (uncheckTextColor, PorterDuff.Mode.SRC_ATOP);

            setCompoundDrawables (ico,
                    null, null, null);
        }
    }

    /**
     *
     * @param following 是否已关注  true 已关注，false 未关注
     */
    public void setFollow (boolean following) {

        // 已关注 is the label for following and 关注 for not following.
        if (following) {
            applyFollowState (following,"已关注");
        } else {
            applyFollowState (following,"关注");
        }
    }

    /**
     * Passing false stops skin changes from reapplying the follow state.
     */
    public void setUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onUpdateSkin() {
        if (autoUpdate){
            applyFollowState (following, getText ().toString ());
        }
    }
}
