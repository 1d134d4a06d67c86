/*
 * Gson-mapped filter description; each field is exposed under its JSON key and tagged as available
 * since version 1.0.
 */
package com.zaltatro.coolshot.maven.mv.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class FilterInfo {
	/**
	 * Starts as an empty string, so it is non-null when the object is built through its default
	 * constructor.
	 */
	@Expose
	@SerializedName(value = "code")
	@Since(1.0)
	public String mCode = "";

	@Expose
	@SerializedName(value = "name")
	@Since(1.0)
	public String mName;


	@Expose
	@SerializedName(value = "type")
	@Since(1.0)
	public int mType;

	@Expose
	@SerializedName(value = "asset")
	@Since(1.0)
	public String mAssetPath;

	@Expose
	@SerializedName(value = "adjust")
	@Since(1.0)
	public float[] mAdjust;

}
