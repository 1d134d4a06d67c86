/*
 * Opens the picker for every media type with one fixed setup: size and duration filters, a
 * selection of one to forty items, overflow reported through a SelectionToaster, and the result
 * delivered under the given request code.
 */
package com.zaltatro.api.materialselection;

import android.app.Activity;

import com.zaltatro.materialselection.MediaType;
import com.zaltatro.materialselection.b.ImageSizeFilter;
import com.zaltatro.materialselection.b.VideoDurationFilter;
import com.zaltatro.materialselection.a.SelectionToaster;

public class SvMaterialPicker {
	public static final int REQUEST_CODE_MEDIA_MAIN = 1;
	public static final int REQUEST_CODE_FROM_EDIT = 2;

	public static void startMediaPicker(Activity activity, Class<?> toActivity) {
		// Falls back to REQUEST_CODE_MEDIA_MAIN, which is 1.
		startMediaPicker(activity, REQUEST_CODE_MEDIA_MAIN, toActivity);
	}

	public static void startMediaPicker(Activity activity, int requestCode, Class<?> toActivity) {
		// The second and third duration arguments each compute to 600000, and toActivity is passed
		// on as the target class.
		KGMaterialPicker.from(activity)
				.choose(MediaType.getAll())
				.addFilter(new ImageSizeFilter(50, 50, 15728640))
				.addFilter(new VideoDurationFilter(1500L,
						10 * 60 * 1000L,
						10 * 60 * 1000L))
				.setMaxCount(40)
				.setMinCount(1)
				.setOverLimitCallback(new SelectionToaster())
				.setTitle("\u89c6\u9891/\u7167\u7247")
				.setTargetClass(toActivity)
				.start(requestCode);
	}
}
