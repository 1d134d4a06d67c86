/*
 * Records the indeterminateDrawable attribute of a ProgressBar, or of any subclass, into the
 * caller's map as a SkinAttr. collectAttrs resolves the view's AttributeSet against the
 * framework's internal ProgressBar styleable array and scans the indices that carry values. The
 * matching resource id goes to SkinAttrFactory. The array and the attribute's index are read by
 * reflection on first use and cached in static fields shared by all instances.
 */
package com.zaltatro.common.skin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.zaltatro.common.skin.attr.SkinAttr;
import com.zaltatro.common.skin.attr.SkinPrefs;
import com.zaltatro.common.skin.handler.SkinAttrHandler;
import com.zaltatro.common.skin.compat.ReflectUtils;

import java.util.Map;

public class ProgressBarSkinHandler implements SkinAttrHandler {
	private static int[] styleableIds;
	private static int indeterminateDrawableIndex;

	public ProgressBarSkinHandler() {
	}

	@Override
	public void collectAttrs(View view, AttributeSet attrs, Map<String, SkinAttr> attrsMap, String[] whiteAndBlackList) {
		Class<?> mClass = view.getClass();

		// isAssignableFrom also accepts subclasses of ProgressBar; any other view leaves the map
		// untouched.
		if (ProgressBar.class.isAssignableFrom(mClass)) {
			Context context = view.getContext();
			int[] ids = getStyleableIds();
			int indeterminateDrawableIndex = getIndeterminateDrawableIndex();
			TypedArray array = context.obtainStyledAttributes(attrs, ids, 0, 0);
			if (array != null) {
				int count = array.getIndexCount();
				// getIndexCount and getIndex visit only the attributes that hold a value, so a
				// ProgressBar that never sets indeterminateDrawable adds nothing.
				for (int i = 0; i < count; i++) {
					int attrIndex = array.getIndex(i);

					if (attrIndex == indeterminateDrawableIndex) {
						if (SkinPrefs.containsName("indeterminateDrawable", whiteAndBlackList)) {
							// getResourceId yields -1 when the value is not a resource reference.
							// A null result from the factory is dropped. Keying by attrName means
							// a later entry with the same name replaces an earlier one.
							SkinAttr attr = com.zaltatro.common.skin.attr.SkinAttrFactory.create(context, "indeterminateDrawable", array.getResourceId(attrIndex, -1));
							if (attr != null) {
								attrsMap.put(attr.attrName, attr);
							}
						}
					}
				}
				// The TypedArray is recycled once scanning is done and must not be read after
				// this.
				array.recycle();
			}
		}
	}

	// 通过反射读取系统内部的styleable数组
	private static int[] getStyleableIds() {
		if (styleableIds == null || styleableIds.length == 0) {
			styleableIds = (int[]) (int[]) ReflectUtils.getStaticFieldValue("com.android.internal.R$styleable", "ProgressBar");
		}
		return styleableIds;
	}

	private static int getIndeterminateDrawableIndex() {
		// 0 doubles as "not loaded yet", so a null lookup result or a real index of 0 repeats the
		// reflection on every call.
		if (indeterminateDrawableIndex == 0) {
			Object index = ReflectUtils.getStaticFieldValue("com.android.internal.R$styleable", "ProgressBar_indeterminateDrawable");
			if (index != null) {
				indeterminateDrawableIndex = ((Integer) index).intValue();
			}
		}
		return indeterminateDrawableIndex;
	}
}
