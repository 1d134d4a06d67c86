// Stand-in for the options picker (com.picker.wheel, not served by Maven Central): only the members this project calls.
package com.picker.wheel.builder;

import android.content.Context;
import android.graphics.Typeface;

import com.picker.wheel.listener.OnOptionsSelectListener;
import com.picker.wheel.view.PickerView;

/** Collects the picker's texts and colours; build() makes the PickerView (V for a subclass's view). */
public class PickerBuilder<V extends PickerView> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private String titleText;
    private Integer titleBgColor;
    private Integer titleColor;
    private Integer cancelColor;
    private Integer submitColor;
    private Integer contentTextSize;
    private boolean showAsDialog;
    private Integer itemTextColor;
    private Integer centerTextColor;
    private Integer outerTextColor;
    private Integer dividerColor;
    private boolean outSideCancelable = true;
    private Integer bgColor;
    private Integer selectOption;
    private Typeface typeface;
    private Float lineSpacingMultiplier;

    public PickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public PickerBuilder<V> setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public PickerBuilder<V> setTitleBgColor(int color) {
        this.titleBgColor = color;
        return this;
    }

    public PickerBuilder<V> setTitleColor(int color) {
        this.titleColor = color;
        return this;
    }

    public PickerBuilder<V> setCancelColor(int color) {
        this.cancelColor = color;
        return this;
    }

    public PickerBuilder<V> setSubmitColor(int color) {
        this.submitColor = color;
        return this;
    }

    /** Size of the wheel's text, in sp. */
    public PickerBuilder<V> setContentTextSize(int size) {
        this.contentTextSize = size;
        return this;
    }

    /** True: a centred dialog; false: a panel along the bottom. */
    public PickerBuilder<V> setShowAsDialog(boolean showAsDialog) {
        this.showAsDialog = showAsDialog;
        return this;
    }

    /** Colour of all the wheel's items, unless the centre or outer colour is set too. */
    public PickerBuilder<V> setItemTextColor(int color) {
        this.itemTextColor = color;
        return this;
    }

    /** Colour of the chosen (middle) item. */
    public PickerBuilder<V> setCenterTextColor(int color) {
        this.centerTextColor = color;
        return this;
    }

    /** Colour of the other items. */
    public PickerBuilder<V> setOuterTextColor(int color) {
        this.outerTextColor = color;
        return this;
    }

    public PickerBuilder<V> setDividerColor(int color) {
        this.dividerColor = color;
        return this;
    }

    /** Background colour of the wheels. */
    public PickerBuilder<V> setBgColor(int color) {
        this.bgColor = color;
        return this;
    }

    /** Android-PickerView's name for setCenterTextColor. */
    public PickerBuilder<V> setTextColorCenter(int color) {
        return setCenterTextColor(color);
    }

    /** Android-PickerView's name for setOuterTextColor. */
    public PickerBuilder<V> setTextColorOut(int color) {
        return setOuterTextColor(color);
    }

    /** The option chosen when the picker opens. */
    public PickerBuilder<V> setSelectOptions(int option1) {
        this.selectOption = option1;
        return this;
    }

    public PickerBuilder<V> setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /** Row spacing; 1.6 is the default height. */
    public PickerBuilder<V> setLineSpacingMultiplier(float multiplier) {
        this.lineSpacingMultiplier = multiplier;
        return this;
    }

    /** Whether a touch outside the picker closes it (the default). */
    public PickerBuilder<V> setOutSideCancelable(boolean cancelable) {
        this.outSideCancelable = cancelable;
        return this;
    }

    @SuppressWarnings("unchecked")
    public V build() {
        PickerView view = new PickerView(context, listener);
        apply(view);
        return (V) view;
    }

    /** Puts the collected settings on view. */
    protected void apply(PickerView view) {
        if (titleText != null) view.setTitleText(titleText);
        if (titleBgColor != null) view.setTitleBgColor(titleBgColor);
        if (titleColor != null) view.setTitleColor(titleColor);
        if (cancelColor != null) view.setCancelColor(cancelColor);
        if (submitColor != null) view.setSubmitColor(submitColor);
        if (contentTextSize != null) view.setContentTextSize(contentTextSize);
        view.setShowAsDialog(showAsDialog);
        if (itemTextColor != null) {
            view.setCenterTextColor(itemTextColor);
            view.setOuterTextColor(itemTextColor);
        }
        if (centerTextColor != null) view.setCenterTextColor(centerTextColor);
        if (outerTextColor != null) view.setOuterTextColor(outerTextColor);
        if (dividerColor != null) view.setDividerColor(dividerColor);
        view.setOutSideCancelable(outSideCancelable);
        if (bgColor != null) view.setBgColor(bgColor);
        if (selectOption != null) view.setSelectOptions(selectOption);
        if (typeface != null) view.setTypeface(typeface);
        if (lineSpacingMultiplier != null) view.setLineSpacingMultiplier(lineSpacingMultiplier);
    }
}
