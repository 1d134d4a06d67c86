/*
 * Describes one plugin archive: its file path, its Resources and its PackageInfo. Equality and
 * hashCode depend only on filePath, so two packages for the same path are equal however their
 * resources differ.
 */
package com.zaltatro.common.skin.plugin;

import android.content.pm.PackageInfo;
import android.content.res.Resources;

public class PluginPackage {

	private String filePath;

	/**
	 * Marked transient, so Java serialization skips it and only filePath survives.
	 */
	private transient Resources resources;

	private transient PackageInfo packageInfo;

	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	public String getPackageName() {
		return packageInfo == null ? null : packageInfo.packageName;
	}

	public Resources getResources() {
		return resources;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With a null filePath the hash is 31, i.e. 31 * 1 + 0.
		result = prime * result
				+ ((filePath == null) ? 0 : filePath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PluginPackage other = (PluginPackage) obj;
		if (filePath == null) {
			if (other.filePath != null)
				return false;
		} else if (!filePath.equals(other.filePath))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// The package name prints as null when packageInfo has not been set.
		return super.toString() + "[ filePath=" + filePath + ", pkg="
				+ getPackageName() + " ]";
	}
}
