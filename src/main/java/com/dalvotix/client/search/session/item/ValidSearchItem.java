/*
 * Records a user action on a search result. applyTo raises one counter chosen by the reason code.
 * For the first such item in a session it also copies the detail's singer, song and filename index
 * into the counters and marks the session valid. Callers must fill detail before adding the item,
 * because the copy happens inside addItem.
 */
package com.dalvotix.client.search.session.item;

import com.dalvotix.client.search.session.SearchSession;
import com.dalvotix.client.search.session.SearchTrackItem;

/**
 * 有效操作项目
 */
public class ValidSearchItem implements SearchTrackItem {
    private String reasonCode;

    public ValidSearchItem(int reasonCode) {
        this.reasonCode = String.valueOf(reasonCode);
    }

    public ValidSearchDetail getDetail() {
        return detail;
    }

    //有效原因的细节
    public ValidSearchDetail detail = new ValidSearchDetail();

    public class ValidSearchDetail {
        public String singerName;
        public String songName;
        public int filenameIndex;
    }


    @Override
    public String getKey() {
        return "reason";
    }

    @Override
    public String getValue() {
        return reasonCode;
    }

    @Override
    public String getDescription() {
        return "进行了有效搜索操作:" + reasonCode;
    }

    @Override
    public void applyTo(SearchSession session) {
        // Codes 1 to 5 raise the listen, down, collect, share and add counts; for example, 3
        // raises collectCount, while 0 or 9 raise nothing but still reach the detail step below.
        int code = Integer.parseInt(reasonCode);
        switch (code) {
            case 1:
                session.getCounters().listenCount++;
                break;
            case 2:
                session.getCounters().downCount++;
                break;
            case 3:
                session.getCounters().collectCount++;
                break;
            case 4:
                session.getCounters().shareCount++;
                break;
            case 5:
                session.getCounters().addCount++;
                break;
            default:
                break;
        }

        //设置细节值部分
        if (session.isValid()) return; //已经有细节了
        session.getCounters().singerName = detail.singerName;
        session.getCounters().songName = detail.songName;
        session.getCounters().filenameIndex = detail.filenameIndex;
        session.setValid(true);
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
