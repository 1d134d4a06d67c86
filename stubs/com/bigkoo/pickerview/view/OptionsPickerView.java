// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by Maven Central): only the members this project calls; built on the com.picker.wheel stand-in.
package com.bigkoo.pickerview.view;

import android.content.Context;

import com.picker.wheel.view.PickerView;

/** A one-wheel options picker in a window; d() shows it. T is the kind of the options. */
public class OptionsPickerView<T> extends PickerView {
    public OptionsPickerView(Context context, com.picker.wheel.listener.OnOptionsSelectListener listener) {
        super(context, listener);
    }
}
