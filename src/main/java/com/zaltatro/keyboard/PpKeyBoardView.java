package com.zaltatro.keyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The secure keyboard's view. Its right key type says what the done key does (KeyboardUtil):
 * 4 reports and hides the keyboard, 5 reports and keeps it open. The layout sets it with the
 * rightType attribute; without it the type is 4.
 */
public class PpKeyBoardView extends KeyboardView {

    private static final String NS_AUTO = "http://schemas.android.com/apk/res-auto";

    private int rightType = 4;

    public PpKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readRightType(attrs);
    }

    public PpKeyBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readRightType(attrs);
    }

    private void readRightType(AttributeSet attrs) {
        if (attrs != null) {
            rightType = attrs.getAttributeIntValue(NS_AUTO, "rightType", rightType);
        }
    }

    public int getRightType() {
        return rightType;
    }
}
