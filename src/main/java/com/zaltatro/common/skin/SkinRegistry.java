/*
 * getUpdater maps an attribute name to one of two shared, stateless updaters. A null attribute or
 * any other name yields null. Each updater does nothing unless the view has the right type, and
 * otherwise reads the value from the skin resources by the attribute's resource id.
 */
package com.zaltatro.common.skin;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.common.skin.attr.SkinAttr;
import com.zaltatro.common.skin.base.SkinResourceProvider;
import com.zaltatro.common.skin.base.SkinViewUpdater;

/**
 * The updater for each skinnable attribute that the attribute handlers collect: textColor and
 * indeterminateDrawable.
 */
final class SkinRegistry {

    private static final SkinViewUpdater TEXT_COLOR = new SkinViewUpdater() {
        @Override
        public void apply(View view, SkinAttr attr, SkinResourceProvider resources) {
            // A color state list is used, so colors that differ by state (pressed, disabled) are
            // kept.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(resources.getColorStateList(attr.attrValueRefId));
            }
        }
    };

    private static final SkinViewUpdater INDETERMINATE_DRAWABLE = new SkinViewUpdater() {
        @Override
        public void apply(View view, SkinAttr attr, SkinResourceProvider resources) {
            if (view instanceof ProgressBar) {
                ((ProgressBar) view).setIndeterminateDrawable(resources.getDrawable(attr.attrValueRefId));
            }
        }
    };

    private SkinRegistry() {
    }

    static SkinViewUpdater getUpdater(SkinAttr attr) {
        if (attr == null) {
            return null;
        }
        // Names are compared exactly and case-sensitively against the attribute's name.
        if ("textColor".equals(attr.attrName)) {
            return TEXT_COLOR;
        }
        if ("indeterminateDrawable".equals(attr.attrName)) {
            return INDETERMINATE_DRAWABLE;
        }
        return null;
    }
}
