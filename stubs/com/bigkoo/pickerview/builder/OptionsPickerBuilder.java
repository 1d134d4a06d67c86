// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by Maven Central): only the members this project calls; built on the com.picker.wheel stand-in.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.picker.wheel.builder.PickerBuilder;

/** Collects the picker's texts and colours; build() makes the OptionsPickerView. */
public class OptionsPickerBuilder extends PickerBuilder<OptionsPickerView> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private int layoutRes;
    private CustomListener customListener;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        super(context, null);
        this.context = context;
        this.listener = listener;
    }

    /** Title text. */
    public OptionsPickerBuilder a(String titleText) {
        setTitleText(titleText);
        return this;
    }

    /** Background colour of the title bar. */
    public OptionsPickerBuilder a(int color) {
        setTitleBgColor(color);
        return this;
    }

    /** Title colour. */
    public OptionsPickerBuilder b(int color) {
        setTitleColor(color);
        return this;
    }

    /** Confirm button colour. */
    public OptionsPickerBuilder c(int color) {
        setSubmitColor(color);
        return this;
    }

    /** Cancel button colour. */
    public OptionsPickerBuilder d(int color) {
        setCancelColor(color);
        return this;
    }

    /** Colour of all the wheel's items, unless h or i sets the centre or outer colour. */
    public OptionsPickerBuilder e(int color) {
        setItemTextColor(color);
        return this;
    }

    /** Size of the wheel's text, in sp. */
    public OptionsPickerBuilder f(int size) {
        setContentTextSize(size);
        return this;
    }

    /** Divider colour. */
    public OptionsPickerBuilder g(int color) {
        setDividerColor(color);
        return this;
    }

    /** Colour of the chosen (middle) item. */
    public OptionsPickerBuilder h(int color) {
        setCenterTextColor(color);
        return this;
    }

    /** Colour of the other items. */
    public OptionsPickerBuilder i(int color) {
        setOuterTextColor(color);
        return this;
    }

    /** True: a centred dialog; false: a panel along the bottom. */
    public OptionsPickerBuilder a(boolean showAsDialog) {
        setShowAsDialog(showAsDialog);
        return this;
    }

    /** A layout of the caller's own in place of the title bar; customListener wires its views. */
    public OptionsPickerBuilder setLayoutRes(int layoutRes, CustomListener customListener) {
        this.layoutRes = layoutRes;
        this.customListener = customListener;
        return this;
    }

    @Override
    public OptionsPickerView build() {
        OptionsPickerView view = new OptionsPickerView(context,
                new com.picker.wheel.listener.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        if (listener != null) {
                            listener.onOptionsSelect(options1, options2, options3, v);
                        }
                    }
                });
        apply(view);
        if (layoutRes != 0) {
            View custom = view.setCustomLayout(layoutRes);
            if (customListener != null) {
                customListener.customLayout(custom);
            }
        }
        return view;
    }
}
