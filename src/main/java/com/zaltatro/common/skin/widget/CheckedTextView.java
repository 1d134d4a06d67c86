/*
 * A radio button whose text color and top compound drawable switch between a checked set and an
 * unchecked set. Each color comes from a layout attribute or, when that is absent, from the
 * current skin. The constructors read the attributes, tint both drawables, then install an
 * internal checked listener. That listener repaints on every state change before passing the event
 * to any listener the caller registered. On a skin update, the default colors are reloaded unless
 * a checked color was set in code, the tints are applied again and the current state is repainted.
 */
package com.zaltatro.common.skin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.SkinRes;
import com.zaltatro.common.skin.listener.SkinUpdateListener;

/**
 * 自定义单选按钮
 * 选中和未选中状态，使用不同的颜色和图片
 */
public class CheckedTextView extends RadioButton implements SkinUpdateListener {

    /**
     * 未选中颜色，选中颜色
     */
    private int normalTextColor = -1;
    private int checkTextColor = -1;

    /**
     * 图片颜色滤镜
     */
    private int checkDrawableFilterColor = -1;
    private int normalDrawableFilterColor = -1;

    /**
     * checked和normal图片
     */
    private Drawable checkDrawable;
    private Drawable normalDrawable;

    /**
     * 手动设置了选中文字颜色，换肤时不再重置
     */
    private boolean checkColorSet;

    public CheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public CheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    /**
     * 加载属性
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, SkinRes.Styleable.CheckedTextView);
        // Each color falls back to a color of the current skin when its attribute is absent, so
        // the -1 field initializers are always overwritten here.
        normalTextColor = typedArray.getColor(SkinRes.Styleable.CheckedTextView_normalTextColor, //
                SkinManager.getInstance().getInteger(SkinRes.ColorAttr.skinColorTextAccent));

        checkTextColor = typedArray.getColor(SkinRes.Styleable.CheckedTextView_checkTextColor, //
                SkinManager.getInstance().getInteger(SkinRes.ColorAttr.skinColorPrimary));

        checkDrawableFilterColor = typedArray.getColor(SkinRes.Styleable.CheckedTextView_checkDrawableColorFilter, //
                SkinManager.getInstance().getInteger(SkinRes.ColorAttr.skinColorPrimary));

        normalDrawableFilterColor = typedArray.getColor(SkinRes.Styleable.CheckedTextView_normalDrawableColorFilter, //
                SkinManager.getInstance().getInteger(SkinRes.ColorAttr.skinColorTextSecondary));

        checkDrawable = typedArray.getDrawable(SkinRes.Styleable.CheckedTextView_checkDrawable);
        normalDrawable = typedArray.getDrawable(SkinRes.Styleable.CheckedTextView_normalDrawable);
        applyDrawableFilters();

        typedArray.recycle();

        // This must run last. internalCheckedListener is a field initializer and is already set by
        // now, and refreshCheckedState needs the colors and drawables loaded above.
        attachCheckedListener();
    }

    /**
     * The new color shows only on the next refreshCheckedState. Unlike setCheckColor, this sets no
     * flag, so a skin update resets it to the skin default unless setCheckColor has been called.
     */
    public void setNormalColor(int color) {
        this.normalTextColor = color;
    }

    /**
     * Setting checkColorSet makes onUpdateSkin skip resetDefaultColors entirely. From then on, the
     * normal text color and both filter colors also keep their current values.
     */
    public void setCheckColor(int color) {
        this.checkTextColor = color;
        this.checkColorSet = true;
    }

    private CompoundButton.OnCheckedChangeListener userCheckedListener;

    /**
     * 先刷新选中状态，再调用外部设置的onCheckedChangeListener
     */
    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // The internal listener is registered again and the caller's listener is only stored, so
        // repainting happens before the caller's callback. Passing null removes only the caller's
        // callback.
        super.setOnCheckedChangeListener(internalCheckedListener);
        this.userCheckedListener = listener;
    }

    private CompoundButton.OnCheckedChangeListener internalCheckedListener
            = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            refreshCheckedState();

            if (userCheckedListener != null) {
                userCheckedListener.onCheckedChanged(button, isChecked);
            }
        }
    };

    private void attachCheckedListener() {
        super.setOnCheckedChangeListener(internalCheckedListener);

        refreshCheckedState();
    }

    /**
     * 重置为默认颜色
     */
    private void resetDefaultColors() {
        // These are the same skin colors that loadAttributes uses as defaults, so a reset drops
        // any colors given in the layout XML.
        normalTextColor = SkinManager.getInstance().getInteger(SkinRes.ColorAttr.skinColorTextAccent);
        checkTextColor = SkinManager.getInstance().getInteger(SkinRes.ColorAttr.skinColorPrimary);

        normalDrawableFilterColor = SkinManager.getInstance().getInteger(SkinRes.ColorAttr.skinColorTextSecondary);
        checkDrawableFilterColor = SkinManager.getInstance().getInteger(SkinRes.ColorAttr.skinColorPrimary);
    }

    /**
     * 文字颜色跟随选中状态，背景图片也跟随选中状态
     * 提供外界可以手工调用
     */
    public void refreshCheckedState() {
        // 设置选中和非选中状态下的颜色值（check、nomal）
        if (isChecked()) {
            // Only the top compound drawable is set. If the drawable for the new state is null,
            // the previously set drawable stays in place.
            setTextColor(checkTextColor);
            if (checkDrawable != null) {
                setCompoundDrawables(null, checkDrawable, null, null);
            }
        } else {
            setTextColor(normalTextColor);
            if (normalDrawable != null) {
                setCompoundDrawables(null, normalDrawable, null, null);
            }
        }
    }

    /**
     * 设置滤镜颜色
     */
    private void applyDrawableFilters() {
        // 设置选中状态下和未选中状态下的图标
        if (checkDrawable != null) {
            // setCompoundDrawables draws a drawable at its existing bounds, so the bounds are set
            // to its intrinsic size here. Without this, the icon would have empty bounds.
            checkDrawable.setBounds(0, 0, checkDrawable.getIntrinsicWidth(), checkDrawable.getIntrinsicHeight());
        }
        if (checkDrawable != null && checkDrawableFilterColor != -1) {
            // A filter color of -1 (opaque white as an ARGB int) counts as unset and leaves the
            // drawable without tint.
            // SRC_ATOP paints the color only where the drawable has pixels and keeps their alpha,
            // so the icon shape stays.
            checkDrawable.setColorFilter(checkDrawableFilterColor, PorterDuff.Mode.SRC_ATOP);
        }

        if (normalDrawable != null) {
            normalDrawable.setBounds(0, 0, normalDrawable.getIntrinsicWidth(), normalDrawable.getIntrinsicHeight());
        }
        if (normalDrawable != null && normalDrawableFilterColor != -1) {
            normalDrawable.setColorFilter(normalDrawableFilterColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * applyDrawableFilters works on the same Drawable objects. When checkColorSet keeps the old
     * colors, the same tint is simply applied again.
     */
    @Override
    public void onUpdateSkin() {
        // 重置为默认颜色
        if (!checkColorSet) {
            resetDefaultColors();
        }

        // 设置图标滤镜颜色
        applyDrawableFilters();

        // 重新设置选中状态
        refreshCheckedState();
    }
}
