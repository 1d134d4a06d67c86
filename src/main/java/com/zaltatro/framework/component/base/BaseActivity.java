/*
 * Gives activities that extend it short-toast helpers for text or a string resource, and a flag
 * that subclasses set once they are set up.
 */
package com.zaltatro.framework.component.base;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * 页面基类：提供简单提示
 */
public class BaseActivity extends FragmentActivity {

    /** 子类完成界面初始化后置为 true */
    protected boolean initialized;

    public void showToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
