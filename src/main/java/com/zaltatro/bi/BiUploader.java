/*
 * Uploads stored analytics events on a background thread, but only when uploadEnabled is set and a
 * network is available. For each part key in partCounts it loads that part's events from the
 * store, marks them with state 2 and joins their text, then sends all parts in one map through
 * ServerUploader. Only the exact reply "ok" leads to clearSent; any other reply, or any exception,
 * reloads all events and marks them with state 1. Outcomes are reported as Umeng MobclickAgent
 * events.
 */
package com.zaltatro.bi;

import android.content.Context;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class BiUploader {
    private static EventStore store;
    private static ServerUploader serverUploader;

    /**
     * Keyed by part name; its key set decides which parts upload asks the store for, so a part
     * missing here is never loaded.
     */
    private static HashMap<String, HashMap<String,Integer>> partCounts = new HashMap<String, HashMap<String,Integer>>();

    private static String tag;
    private static HashMap<String, String[]> partValues = new HashMap<String, String[]>();
    private static HashMap<String, String> partStrings = new HashMap<String, String>();
    private static HashMap<String, Integer> partIds = new HashMap<String, Integer>();
    private static HashMap<Object,Object> extras = new HashMap<Object,Object>();

    private static int retryCount = 0;

    private static int intervalSeconds = 600;

    private static boolean reportEnabled = true;
    /**
     * Starts false, so upload returns at once until this flag is changed.
     */
    private static boolean uploadEnabled = false;

    private static boolean flushing = false;

    private static HashMap<String, HashMap<String,Integer>> getCache() {
        return partCounts;
    }

    public static  void upload(final Context context) {
        if(!uploadEnabled)
            return;
        if(!DeviceUtil.isNetworkAvailable(context))
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Set<String> parts=getCache().keySet();
                    HashMap<String, String> events = new HashMap<String, String>();
                    for(String part : parts)
                    {
                        StringBuilder eventString = new StringBuilder();
                        ArrayList<Event> list=store.loadEvents(part);
                        // Parts with no stored events add no map entry, so a store that is empty
                        // for every part reaches the no-data branch.
                        if(list.size()<1)
                            continue;
                        // Events are marked 2 before the send; both failure branches below mark
                        // everything from loadAllEvents with state 1 again.
                        store.markEvents(list, 2);
                        for(int i=0;i<list.size();i++)
                        {
                            // Example: events with texts "a" and "b" give "a\nb\n", trailing
                            // newline included.
                            eventString.append(list.get(i).getEventString());
                            eventString.append("\n");
                        }
                        KGLog.d("biCon",eventString.toString());
                        events.put(part, eventString.toString());
                    }
                    if(events.size()>0){
                        KGLog.d("biCon","发送数据到服务器");
                        String respinse=serverUploader.sendEvents(events);
                        KGLog.d("biCon","服务器返回长度:"+respinse.length());
                        KGLog.d("biCon","服务器返回:"+respinse+":"+"ok".equals(respinse));
                        // Only an exact, case-sensitive "ok" counts as success; "OK" or "ok\n"
                        // goes to the failure branch.
                        if("ok".equals(respinse))
                        {
                            KGLog.d("biCon", "删除本地已发送数据");
                            MobclickAgent.onEvent(MyApplication.getContext(),"biuploadsuccess");
                            // A false result is only logged and reported here; nothing retries the
                            // clear.
                            boolean r=store.clearSent();
                            if(r)
                                KGLog.d("biCon", "删除本地数据成功");
                            else{
                                KGLog.d("biCon", "删除本地数据失败");
                                MobclickAgent.onEvent(MyApplication.getContext(),"deletefailinbi");
                            }
                        }
                        else
                        {
                            MobclickAgent.onEvent(MyApplication.getContext(),"biuploadfail",respinse);
                            ArrayList<Event> list=store.loadAllEvents();
                            store.markEvents(list, 1);
                        }
                    }
                    else {
                        KGLog.d("biCon", "数据库没有数据");
                    }
                }catch(Exception e){
                    // Reached on any exception, including a null reply hitting respinse.length();
                    // the events are then reset to state 1.
                    e.printStackTrace();
                    KGLog.d("biCon", "请求出错");
                    MobclickAgent.onEvent(MyApplication.getContext(),"biuploaderr",e.getMessage());
                    ArrayList<Event> list=store.loadAllEvents();
                    store.markEvents(list, 1);
                }
            }
        }).start();
    }
}
