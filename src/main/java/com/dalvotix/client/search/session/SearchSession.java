/*
 * Collects the tracking items of one search visit and builds the report map from them. addItem
 * stores each item in order, logs it, and lets the item update this session's SearchState or
 * SearchCounters itself. As a result the state holds the latest values while the list keeps the
 * history. After finish() new items are dropped. buildReportMap merges the first value for each
 * valid item key with device fields, state and counters, and the valid flag set by ValidSearchItem
 * decides whether song details are included.
 */
package com.dalvotix.client.search.session;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.ums.util.DeviceIdProvider;
import com.zaltatro.common.filemanager.downloadengine.util.NetworkUtils;
import com.dalvotix.client.util.ToolUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能:记录统计项目并构建上报的统计数据
 * 只统计从 "到达搜索结果页面" 至 "离开搜索结果页" 的过程中的事情
 * 由三方面组成
 * 1.项目列表
 * 2.会话状态信息
 * 3.会话统计结果
 */
public class SearchSession {
    /**
     * Set by finish(). addItem ignores new items while it is set.
     */
    private boolean ended = false;    //如果true,就不受理新请求了直到会话重新开始
    private boolean valid = false;    //当前Session对应的统计结果是否有效
    //状态信息
    private SearchState state;
    //统计量值
    private SearchCounters counters;

    ArrayList<SearchTrackItem> items = new ArrayList<>(); //状态变更细节

    public SearchSession() {
        state = new SearchState();
        counters = new SearchCounters();
    }

    /**
     * Nothing here checks for duplicates: adding the same item twice stores it twice and applies
     * it twice. For example, one PageTurnItem added twice raises pageCount by two.
     */
    public void addItem(SearchTrackItem t) {
        if (ended)
            return;
        items.add(t);
        KGLog.d("searchLog", t.getDescription());
        t.applyTo(this);
    }


    public SearchState getState() {
        return state;
    }

    /**
     * One-way: nothing here clears ended, so a finished session stays closed and
     * SearchSessionManager creates a new one instead.
     */
    public void finish() {
        ended = true;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public SearchCounters getCounters() {
        return counters;
    }

    /**
     * 状态信息
     */
    public static class SearchState {
        String inputString;
        String tab;
        String type;
        int netResult; //操作结果
        String ivar1;
        int pageCount;

        public String getInputString() {
            return inputString;
        }

        public void setInputString(String inputString) {
            this.inputString = inputString;
        }

        public String getTab() {
            return tab;
        }

        public void setTab(String tab) {
            this.tab = tab;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getNetResult() {
            return netResult;
        }

        public void setNetResult(int netResult) {
            this.netResult = netResult;
        }

        public String getIvar1() {
            return ivar1;
        }

        public void setIvar1(String ivar1) {
            this.ivar1 = ivar1;
        }

        public int getPageCount() {
            return pageCount;
        }

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }

        int resultCount; //结果条数

        public void setResultCount(int resultCount) {
            this.resultCount = resultCount;
        }
    }

    /**
     * ValidSearchItem reason codes 1 to 5 raise the five count fields, and the three detail fields
     * are copied from the first ValidSearchItem applied to the session.
     */
    public static class SearchCounters {
        public int listenCount;
        public int addCount;
        public int downCount;
        public int collectCount;
        public int shareCount;

        public int filenameIndex;
        public String singerName;
        public String songName;
    }

    /**
     * Item entries go in first: for each valid item whose key is not yet in the map, its value is
     * put. So SearchTypeItems of type "3" then "1" give inputtype "3". The fixed entries below are
     * put afterwards and replace any item entry with the same key.
     */
    public HashMap<String, String> buildReportMap() {
        HashMap<String, String> result = new HashMap<>();
        for (int i = 0; i < items.size(); i++) {
            SearchTrackItem item = items.get(i);
            if (item.isValid() && !result.containsKey(item.getKey()))
                result.put(item.getKey(), item.getValue());
        }


        result.put("kgdt", "cl_srh_valid_ard_5sing");     //该统计的上传类型，固定
        long now = System.currentTimeMillis();
        result.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));    //详细时间
        // Whole seconds from the same clock reading as time, by integer division; for example,
        // 12345 ms gives "12".
        result.put("timestamp", String.valueOf(now / 1000));
        result.put("imei", DeviceIdProvider.getImei(MyApplication.getContext()));    //设备号
        result.put("version", String.valueOf(610960));    //客户端版本
        result.put("channel", ToolUtils.getChannelName());      //渠道号;
        int networktype = NetworkUtils.getNetworkType(MyApplication.getContext());
        // Maps the NetworkUtils type to the reported code: 1 gives "2", 4 gives "1", 3 gives "3",
        // 2 gives "4", and any other value gives "0".
        result.put("networktype", networktype == 1 ? "2" : networktype == 4 ? "1" : networktype == 3 ? "3" : networktype == 2 ? "4" : "0");
        result.put("inputstring", state.getInputString());   //输入的关键字
        result.put("is_valid", valid ? "1" : "0");                    //是否为有效搜索结果
        result.put("pagecount", String.valueOf(state.getPageCount()));
        result.put("listencount", String.valueOf(counters.listenCount));
        result.put("addcount", String.valueOf(counters.addCount));
        result.put("downcount", String.valueOf(counters.downCount));
        result.put("collectcount", String.valueOf(counters.collectCount));
        result.put("sharecount", String.valueOf(counters.shareCount));
        result.put("netresult", String.valueOf(state.getNetResult()));
        result.put("ivar1", String.valueOf(state.getIvar1()));     //搜索方式
        // Song details are reported only once a ValidSearchItem has marked the session valid;
        // String.valueOf turns a null singer or song name into the text "null".
        if (valid) {
            result.put("filenameindex", String.valueOf(counters.filenameIndex));
            result.put("singername", String.valueOf(counters.singerName));
            result.put("songname", String.valueOf(counters.songName));

        }

        return result;
    }
}
