package com.zaltatro.common.skin.base;

import android.view.View;

import com.zaltatro.common.skin.attr.SkinAttr;

/**
 * Applies one skinnable attribute to a view, taking the value from the skin resources.
 */
public interface SkinViewUpdater {

    void apply(View view, SkinAttr attr, SkinResourceProvider resources);
}
