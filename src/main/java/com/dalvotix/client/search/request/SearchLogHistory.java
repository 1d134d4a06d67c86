/*
 * Keeps up to five recent search terms in SharedPreferences, one string per slot key, with the
 * newest in slot 0 and an in-memory mirror in logs. Every change writes the slots first and then
 * calls reloadLogs, which rebuilds logs from slots 0 to 4 and skips empty ones, keeping the list
 * and the stored slots aligned. An empty string marks a free slot, which is why empty terms are
 * never stored.
 */
package com.dalvotix.client.search.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;

import java.util.ArrayList;

public class SearchLogHistory {
    private static SearchLogHistory instance;
    private ArrayList<String> logs;//保存要显示的搜索log
    private int maxLogs = 5;//最大个数
    private SharedPreferences preferences;
    private Context context;

    private SearchLogHistory() {
        context = MyApplication.getContext();
        preferences = context.getSharedPreferences("mSearchLog", Context.MODE_PRIVATE);
        logs = new ArrayList<>(maxLogs);//创建一个最大值的集合
        KGLog.d("SearchLogUtil", String.valueOf(logs.size()));
        reloadLogs();
    }

    private synchronized void reloadLogs(){
        logs.clear();
        String log;
        for(int i=0;i<maxLogs;i++){
            log = readLog(i);
            if(!"".equals(log)) logs.add(log);
        }
    }

    public static SearchLogHistory getInstance(){
        if(instance==null)
            instance=new SearchLogHistory();
        return instance;
    }

    private String logKey(int i){
        return "mSearch_Log"+i;
    }

    public boolean isFull() {
        return logs.size() == maxLogs;
    }

    public synchronized ArrayList<String> addLog(String log) {
        KGLog.d("log", "addLog:" + log);
        if (log.isEmpty()) return logs;
        // A term already present moves to the front: deleteLog removes its slot, then the
        // recursive call takes the not-present path and writes it to slot 0. For example, adding b
        // to [a,b,c] deletes it to get [a,c], then shifts to give [b,a,c].
        if (logs.contains(log)) {
            int i = -1;
            for (int j = 0; j < logs.size(); j++) {
                if (logs.get(j).equals(log)) {
                    i = j;
                    break;
                }
            }
            deleteLog(i);
            addLog(log);
        } else {
            // When full, each slot from the back takes its predecessor's value, so the term in the
            // last slot is overwritten and dropped before the new term goes into slot 0.
            if (isFull()) {
                //满了,添加到第一个并删除最后一个
                for (int i = logs.size() - 1; i > 0; i--) {
                    saveLog(i, readLog(i - 1));
                }
                saveLog(0, log);
            } else {
                // When not full, the loop walks down from slot 3 and copies each filled slot up by
                // one. Running from the back means no value is overwritten before it has moved.
                for (int i = maxLogs - 2; i > -1; i--) {
                    KGLog.d("log", i + "" + !isSlotEmpty(i));
                    if (!isSlotEmpty(i)) {
                        KGLog.d("log", i + "有记录");
                        saveLog(i + 1, readLog(i));
                    }
                }
                saveLog(0, log);
            }
            reloadLogs();
            KGLog.d("log", "addLog" + log + "结束:" + logs.toString());
        }
        return logs;
    }

    public synchronized ArrayList<String> deleteLog(int index) {
        KGLog.d("log", "deleteLog:" + index);
        // If a later slot holds data, the following terms shift down one slot and the last used
        // slot is cleared; otherwise the deleted slot is simply emptied. For example, deleting 0
        // from [a,b,c] writes b and c into slots 0 and 1 and clears slot 2.
        if (index + 1 < logs.size() && !isSlotEmpty(index + 1)) {
            //把后面的数据迁移到当前位置
            for (int i = index + 1; i < logs.size(); i++) {
                saveLog(i - 1, readLog(i));
            }
            saveLog(logs.size() - 1, "");//清除最后一个记录
        } else {
            //删除的记录为最后一个,把当前位置删除
            saveLog(index, "");
        }
        reloadLogs();
        KGLog.d("log", "deleteLog" + index + "结束:" + logs.toString());
        return logs;
    }

    private boolean isSlotEmpty(int i){
        String src=preferences.getString(logKey(i),"");
        return src.equals("");
    }

    private synchronized void saveLog(int index,String log){
        KGLog.d("log", "setLog:" + log);
        SharedPreferences.Editor ed=preferences.edit();
        ed.putString(logKey(index), log);
        ed.commit();
    }

    private String readLog(int index){
        return preferences.getString(logKey(index), "");
    }

    public ArrayList<String> getLogs() {
        return logs;
    }
}
