/*
 * Binds a picker to a host Activity or support Fragment and passes the host, with the chosen media
 * types, to a new MaterialPickerBuilder that the caller configures further. Instances come only
 * from the two from factories, and each choose call makes a fresh builder for the same host.
 */
package com.zaltatro.api.materialselection;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.zaltatro.materialselection.MaterialPickerBuilder;
import com.zaltatro.materialselection.MediaType;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * <p>Entry of the material picker in Activity/Fragment</p>
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class KGMaterialPicker {
	private Activity mActivity;
	private Fragment mFragment;

	private KGMaterialPicker(Activity activity) {
		mActivity = activity;
	}

	private KGMaterialPicker(Fragment fragment) {
		mFragment = fragment;
		// The activity is read once, here, so a fragment that is not attached yet leaves a null
		// activity stored as it is.
		mActivity = fragment.getActivity();
	}

	public static KGMaterialPicker from(Activity activity) {
		return new KGMaterialPicker(activity);
	}

	public static KGMaterialPicker from(Fragment fragment) {
		return new KGMaterialPicker(fragment);
	}

	public MaterialPickerBuilder choose(Collection<MediaType> mediaTypes) {
		return new MaterialPickerBuilder(mActivity, mFragment, mediaTypes);
	}

	public MaterialPickerBuilder choose(MediaType... mediaTypes) {
		// Arrays.asList gives a fixed-size list backed by the varargs array.
		List<MediaType> types = Arrays.asList(mediaTypes);
		return new MaterialPickerBuilder(mActivity, mFragment, types);
	}
}
