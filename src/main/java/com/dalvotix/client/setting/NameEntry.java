/*
 * Holds a name and subtitle for one entry; setName replaces every occurrence of one two-character
 * spelling with another before storing.
 */
package com.dalvotix.client.setting;

import android.text.TextUtils;

public class NameEntry {

	private String name;
	private String subtitle;
	

	public String getName() {
		return name;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setName(String name) {
		if(!TextUtils.isEmpty(name)&&name.indexOf("荷泽")>=0){
			name = name.replace("荷泽","菏泽");
		}
		this.name = name;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
}
