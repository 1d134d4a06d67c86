/*
 * Records the textColor attribute of a TextView, or of any subclass, into the caller's map as a
 * SkinAttr. collectAttrs resolves the view's AttributeSet against the framework's internal
 * TextView styleable array and walks the indices that carry values. When the textColor index
 * appears and passes the name list, its resource id goes to SkinAttrFactory. The styleable array
 * and index are fetched by reflection once and cached in static fields shared by all instances.
 */
package com.zaltatro.common.skin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.skin.attr.SkinAttr;
import com.zaltatro.common.skin.attr.SkinPrefs;
import com.zaltatro.common.skin.handler.SkinAttrHandler;
import com.zaltatro.common.skin.compat.ReflectUtils;

import java.util.Map;

public class TextViewSkinHandler implements SkinAttrHandler {
	private static int[] styleableIds;
	private static int textColorIndex;

	public TextViewSkinHandler() {
	}

	@Override
	public void collectAttrs(View view, AttributeSet attrs, Map<String, SkinAttr> attrsMap, String[] whiteAndBlackList) {
		Class<?> mClass = view.getClass();

		// Subclasses of TextView, such as Button or EditText, pass this check too; other views add
		// nothing.
		if (TextView.class.isAssignableFrom(mClass)) {
			Context context = view.getContext();
			int[] ids = getStyleableIds();
			int textColorIndex = getTextColorIndex();
			TypedArray array = context.obtainStyledAttributes(attrs, ids, 0, 0);
			if (array != null) {
				int count = array.getIndexCount();
				// Only attributes that are actually set are visited, so textColor inherited from
				// nowhere in XML or style is never recorded.
				for (int i = 0; i < count; i++) {
					int attrIndex = array.getIndex(i);
					if (attrIndex == textColorIndex) {
						if (SkinPrefs.containsName("textColor", whiteAndBlackList)) {
							// A literal color with no resource reference gives -1 from
							// getResourceId. Null factory results are skipped, and a second
							// textColor entry overwrites the first in the map.
							SkinAttr attr = com.zaltatro.common.skin.attr.SkinAttrFactory.create(context, "textColor", array.getResourceId(attrIndex, -1));
							if (attr != null) {
								attrsMap.put(attr.attrName, attr);
							}
						}
					}
				}
				// The TypedArray is recycled after the scan and must not be used afterwards.
				array.recycle();
			}
		}
	}

	// 通过反射读取系统内部的styleable数组
	private static int[] getStyleableIds() {
		if (styleableIds == null || styleableIds.length == 0) {
			styleableIds = (int[]) (int[]) ReflectUtils.getStaticFieldValue("com.android.internal.R$styleable", "TextView");
		}
		return styleableIds;
	}

	private static int getTextColorIndex() {
		// Because 0 means "not cached", an actual index of 0 or a null lookup result triggers the
		// reflective read again on each call.
		if (textColorIndex == 0) {
			Object index = ReflectUtils.getStaticFieldValue("com.android.internal.R$styleable", "TextView_textColor");
			if (index != null) {
				textColorIndex = ((Integer) index).intValue();
			}
		}
		return textColorIndex;
	}
}
