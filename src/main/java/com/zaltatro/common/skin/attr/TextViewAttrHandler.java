/*
 * Collects the skinnable textColor attribute from the XML attributes of any TextView or subclass
 * into a map keyed by attribute name. The framework's internal TextView styleable array and the
 * textColor index are read by reflection once they succeed, then cached in static fields. Only
 * textColor is looked for, and only when SkinPrefs.isAllowed accepts it.
 */
package com.zaltatro.common.skin.attr;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.skin.compat.ReflectUtils;
import com.zaltatro.common.skin.handler.SkinAttrHandler;
import com.zaltatro.common.skin.attr.SkinAttr;
import com.zaltatro.common.skin.prefs.SkinPrefs;

import java.util.Map;

public class TextViewAttrHandler implements SkinAttrHandler {

	@Override
	public void collectAttrs(View view, AttributeSet attrs,
			Map<String, SkinAttr> attrList, String[] ignoreAttrNames) {
		Class<?> viewClass = view.getClass();
		if (!TextView.class.isAssignableFrom(viewClass)) {
			return;
		}

		TypedArray typedArray = null;
		Context context = view.getContext();

		int[] styleables = getStyleableIds();
		int textColorAttrIndex = getTextColorAttr();

		// Without the styleable array nothing can be read, so the view is skipped rather than
		// failing.
		if (styleables == null || styleables.length == 0) {
			return;
		}

		typedArray = context.obtainStyledAttributes(attrs, styleables, 0, 0);
		if (typedArray != null) {
			int indexCount = typedArray.getIndexCount();
			// getIndexCount covers only attributes that actually have a value, so an unset
			// textColor is never visited.
			for (int i = 0; i < indexCount; i++) {
				int index = typedArray.getIndex(i);
				int attrResId = -1;
				if (index == textColorAttrIndex) {
					if (SkinPrefs.isAllowed("textColor", ignoreAttrNames)) {
						// An inline color literal is not a resource, so this returns -1 for it.
						attrResId = typedArray.getResourceId(index, -1);
						SkinAttr skinAttr = SkinAttrFactory.create(context,
								"textColor", attrResId);
						if (skinAttr != null) {
							attrList.put(skinAttr.attrName, skinAttr);
						}
					}
				}
			}
			// The TypedArray is recycled once the loop ends, after all indices have been read.
			typedArray.recycle();
		}
	}

	private static int[] styleableIds;

	// Read from the framework's internal styleable class via reflection
	private static int[] getStyleableIds() {
		if (styleableIds == null || styleableIds.length == 0) {
			styleableIds = (int[]) ReflectUtils.getStaticFieldValue(
					"com.android.internal.R$styleable", "TextView");
		}
		return styleableIds;
	}

	private static int textColorId;

	private static int getTextColorAttr() {
		// If reflection returns null, textColorId stays 0 and the next call tries again.
		if (textColorId == 0) {
			Object obj = ReflectUtils.getStaticFieldValue(
					"com.android.internal.R$styleable", "TextView_textColor");
			if (obj != null) {
				textColorId = (Integer) obj;
			}
		}
		return textColorId;
	}

}
