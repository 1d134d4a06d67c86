/*
 * Describes one local file or folder entry for a list grouped by the first pinyin letter of its
 * name. size is a byte count for files and an item count for folders, and equality depends only on
 * name and path.
 */
package com.zaltatro.framework.upload.provider;

import com.dalvotix.client.uploads.ui.view.PinyinUtils;
import com.dalvotix.client.uploads.ui.view.SortItem;

import java.io.Serializable;

public class LocalMusicInfo implements SortItem, Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String path;
	private int res;
	private long size;
	private boolean isFile;
	private String sortLetters; // 显示数据拼音的首字母

	public boolean isFile() {
		return isFile;
	}

	public void setIsFile(boolean isFile) {
		this.isFile = isFile;
	}

	/**
	 * Cached display text, built on the first getSize call and never reset, so a later setSize or
	 * setIsFile does not change what getSize returns.
	 */
	String size_str;

	public String getSize() {
		if (size_str == null) {
			if (isFile) {
				size_str = UploadUtils.getSize(size);
			} else {
				// Folders show the count followed by the item suffix; for example, 12 becomes
				// "12项".
				size_str = String.valueOf(size) + "项";
			}
		}
		return size_str;
	}

	public long getLength() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		String pinyin = PinyinUtils.toPinyin(name);

		// Only the first pinyin character decides the group: a pinyin of "zhang" gives "Z", and a
		// leading digit or symbol gives "#".
		String sortString = pinyin.substring(0, 1).toUpperCase();

		// 正则表达式，判断首字母是否是英文字母
		if (sortString.matches("[A-Z]")) {
			sortLetters = sortString.toUpperCase();
		} else {
			sortLetters = "#";
		}
	}

	public int getRes() {
		return res;
	}

	public void setRes(int res) {
		this.res = res;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public String getSortLetters() {
		return sortLetters;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		LocalMusicInfo that = (LocalMusicInfo) o;

		if (name != null ? !name.equals(that.name) : that.name != null)
			return false;
		return path != null ? path.equals(that.path) : that.path == null;

	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal entries hash alike.
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (path != null ? path.hashCode() : 0);
		return result;
	}
}
