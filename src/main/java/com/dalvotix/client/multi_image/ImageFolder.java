/*
 * Holds one album entry for the folder grid: the path of its cover image, the folder's name and
 * the number of images in it, all filled in through the setters.
 */
package com.dalvotix.client.multi_image;

public class ImageFolder {
	private String coverPath;
	private String folderName;
	private int imageCount;

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}
}
