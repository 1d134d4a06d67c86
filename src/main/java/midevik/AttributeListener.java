/*
 * Callback contract that receives an AttributeSet through its single method.
 */
package midevik;

import android.util.AttributeSet;

public interface AttributeListener {
    void onAttributeSet(AttributeSet attrs);
}
