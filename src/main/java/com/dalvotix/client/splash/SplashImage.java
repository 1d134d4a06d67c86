/*
 * Holds one splash-screen entry as parsed from the server JSON by SplashImageManager and later
 * written to preferences by its saveImage.
 */
package com.dalvotix.client.splash;

/**
 * 闪屏页对象
 */
public class SplashImage {

	private String pic;

	/**
	 * begin and end are long timestamps; SplashImageManager turns them into date strings with
	 * DateUtil.getStrTime before storing or comparing them.
	 */
	private long begin;

	private long end;

	private int days;

	/**
	 * Display duration; SplashImageManager sets it to 3 when the JSON has no expire field.
	 */
	private int seconds;

	private String urlType;

	private String url;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	/**
	 * 获取开始时间
	 */
	public long getBegin() {
		return begin;
	}

	/**
	 * 设置开始时间
	 */
	public void setBegin(long begin) {
		this.begin = begin;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public String getUrlType() {
		return urlType;
	}

	public void setUrlType(String urlType) {
		this.urlType = urlType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	@Override
	public String toString() {
		// Prints pic under the label path, and leaves out urlType, url and seconds.
		return "SplashImage [path=" + pic + ", fileName=, begin=" + begin + ", end=" + end + ", days=" + days + "]";
	}

}
