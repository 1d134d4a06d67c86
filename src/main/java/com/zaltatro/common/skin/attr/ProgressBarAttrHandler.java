/*
 * Collects the skinnable indeterminate-drawable attribute of a ProgressBar into a map keyed by
 * attribute name. collectAttrs finds the framework's internal ProgressBar styleable array and the
 * attribute's index through reflection and caches both in static fields. It then resolves the
 * attribute's resource id and passes it to SkinAttrFactory.
 */
package com.zaltatro.common.skin.attr;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.zaltatro.common.skin.compat.ReflectUtils;
import com.zaltatro.common.skin.handler.SkinAttrHandler;
import com.zaltatro.common.skin.attr.SkinAttr;
import com.zaltatro.common.skin.prefs.SkinPrefs;

import java.util.Map;

public class ProgressBarAttrHandler implements SkinAttrHandler {

	@Override
	public void collectAttrs(View view, AttributeSet attrs,
			Map<String, SkinAttr> attrList, String[] ignoreAttrNames) {
		Class<?> viewClass = view.getClass();
		// isAssignableFrom also accepts subclasses, so any widget extending ProgressBar is
		// handled.
		if (!ProgressBar.class.isAssignableFrom(viewClass)) {
			return;
		}

		TypedArray typedArray = null;
		Context context = view.getContext();

		int[] styleables = getStyleableIds();
		int indeterminateDraDrawableAttrIndex = getIndeterminateDrawableAttr();

		if (styleables == null || styleables.length == 0) {
			return;
		}

		typedArray = context.obtainStyledAttributes(attrs, styleables, 0, 0);
		if (typedArray != null) {
			int indexCount = typedArray.getIndexCount();
			for (int i = 0; i < indexCount; i++) {
				int index = typedArray.getIndex(i);
				int attrResId = -1;
				if (index == indeterminateDraDrawableAttrIndex) {
					// With a non-empty ignoreAttrNames, this attribute is collected only when some
					// trimmed entry equals "indeterminateDrawable".
					if (SkinPrefs.isAllowed("indeterminateDrawable",
							ignoreAttrNames)) {
						// A value that is not a resource reference yields -1, and that -1 is
						// passed on unchanged.
						attrResId = typedArray.getResourceId(index, -1);
						SkinAttr skinAttr = SkinAttrFactory.create(context,
								"indeterminateDrawable", attrResId);
						if (skinAttr != null) {
							// Entries are keyed by name, so an existing entry with the same name
							// in the shared map is replaced.
							attrList.put(skinAttr.attrName, skinAttr);
						}
					}
				}
			}
			typedArray.recycle();
		}
	}

	private static int[] styleableIds;

	// Read from the framework's internal styleable class via reflection
	private static int[] getStyleableIds() {
		// An empty cached array counts as missing, so the lookup is repeated on the next call.
		if (styleableIds == null || styleableIds.length == 0) {
			styleableIds = (int[]) ReflectUtils.getStaticFieldValue(
					"com.android.internal.R$styleable", "ProgressBar");
		}
		return styleableIds;
	}

	private static int indeterminateDrawableId;

	private static int getIndeterminateDrawableAttr() {
		// Zero means "not yet loaded", so a failed lookup keeps returning 0 and is retried on
		// every call.
		if (indeterminateDrawableId == 0) {
			Object obj = ReflectUtils.getStaticFieldValue(
					"com.android.internal.R$styleable",
					"ProgressBar_indeterminateDrawable");
			if (obj != null) {
				indeterminateDrawableId = (Integer) obj;
			}
		}
		return indeterminateDrawableId;
	}

}
