package com.zaltatro.common.skin.handler;

import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.skin.attr.SkinAttr;

import java.util.Map;

/**
 * Reads the skinnable attributes of one kind of view from its layout attributes into the map
 * (attribute name to SkinAttr). The string array lists the attribute names to allow or skip.
 */
public interface SkinAttrHandler {

    void collectAttrs(View view, AttributeSet attrs, Map<String, SkinAttr> attrs2, String[] allowList);
}
