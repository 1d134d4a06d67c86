package com.zaltatro.common.skin.attr;

import android.content.Context;
import android.content.res.Resources;

/**
 * Builds the SkinAttr for an attribute whose value refers to a resource; a literal value (-1) or
 * an unknown id gives null, so the attribute is not skinned.
 */
public final class SkinAttrFactory {

    private SkinAttrFactory() {
    }

    public static SkinAttr create(Context context, String attrName, int resId) {
        if (resId == -1 || resId == 0) {
            return null;
        }
        try {
            Resources res = context.getResources();
            return new SkinAttr(attrName, resId, res.getResourceEntryName(resId), res.getResourceTypeName(resId));
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
