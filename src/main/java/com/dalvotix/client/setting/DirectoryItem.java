/*
 * Holds a directory entry's title and detail strings; setTitle swaps every occurrence of one fixed
 * two-character string in a non-empty title for another before storing it.
 */
package com.dalvotix.client.setting;

import android.text.TextUtils;

public class DirectoryItem {
    private String title;
    private String detail;

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public void setTitle(String title) {
        if(!TextUtils.isEmpty(title)&&title.indexOf("荷泽")>=0){
            title=title.replace("荷泽","菏泽");
        }
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
