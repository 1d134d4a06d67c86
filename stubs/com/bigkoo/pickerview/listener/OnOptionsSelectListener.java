// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by Maven Central): only the members this project calls; built on the com.picker.wheel stand-in.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Told the chosen option when the picker's confirm button is tapped. */
public interface OnOptionsSelectListener {
    /** options1: index of the chosen option; options2 and options3 are 0 (one wheel only). */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
