/*
 * A RadioButton subclass whose three constructors each hand their arguments to the platform
 * RadioButton and then call init; init has an empty body, so the widget behaves as a plain
 * RadioButton.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadioButtons extends RadioButton{
    public RadioButtons(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RadioButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadioButtons(Context context) {
        super(context);
        init();
    }

    private void init(){
    }
}
