// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by Maven Central): only the members this project calls; built on the com.picker.wheel stand-in.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Given the caller's own layout (OptionsPickerBuilder.setLayoutRes) once it is inflated. */
public interface CustomListener {
    void customLayout(View v);
}
