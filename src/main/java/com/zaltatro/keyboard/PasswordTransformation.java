package com.zaltatro.keyboard;

import android.text.method.PasswordTransformationMethod;

/**
 * Masks the text of password fields that the secure keyboard fills.
 */
public class PasswordTransformation extends PasswordTransformationMethod {

    private static PasswordTransformation instance;

    public static PasswordTransformation getInstance() {
        if (instance == null) {
            instance = new PasswordTransformation();
        }
        return instance;
    }

    public static PasswordTransformation create() {
        return new PasswordTransformation();
    }
}
