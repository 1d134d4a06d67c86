package com.zaltatro.common.skin.base;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Resources as the current skin gives them: the skin package's value when it has one of the same
 * name, otherwise the app's own.
 */
public interface SkinResourceProvider {

    /** A color (for a color resource) or an integer value. */
    int getInteger(int resId) throws Resources.NotFoundException;

    ColorStateList getColorStateList(int resId) throws Resources.NotFoundException;

    Drawable getDrawable(int resId) throws Resources.NotFoundException;
}
