/*
 * Turns the JSON response into LiveRoom rows ordered by the numeric keys of its "data" object. The
 * object is split as text rather than walked by key. Each "},"-separated piece yields a key and a
 * one-level value object, whose fields are copied into a LiveRoom and stored in a map by key. The
 * map entries are then sorted by key, ascending, and their values returned. A null input, or a
 * null or missing "data", gives an empty list rather than null, while malformed JSON throws
 * JSONException.
 */
package com.dalvotix.client.live;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.live.model.LiveRoom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DankuRankParser {
    public static ArrayList<LiveRoom> parseRankList(String result) throws JSONException {
        ArrayList<LiveRoom> danmus = new ArrayList<LiveRoom>();
        Map<Integer, LiveRoom> map = new HashMap<Integer, LiveRoom>();
        if(result!=null){
            JSONObject jsonObject = new JSONObject(result);
            if (!jsonObject.isNull("data")) {
                JSONObject list = jsonObject.optJSONObject("data");
                if(list!=null && list.length()>0) {
                    // data 的键是排名序号，值是弹幕对象；按 "}," 拆分后分别取出序号和对象
                    String p=list.toString();
                    // Trace for data {"2":{"a":1},"1":{"b":2}}: dropping the first character and
                    // the last two leaves "2":{"a":1},"1":{"b":2. Splitting on }, then gives
                    // "2":{"a":1 and "1":{"b":2, and each piece gets its } back. This relies on no
                    // value holding nested braces or the text }, inside a string.
                    String t=p.substring(1, p.length()-2);
                    String[] result1=t.split("\\}\\,");
                    if(result1.length>0) {
                        for (int i = 0; i < result1.length; i++) {
                            result1[i] = new String(result1[i] + "}");
                            String[] result2 = result1[i].split("\\{");
                            // Drops the opening quote and the trailing quote and colon, so the key
                            // part "2": gives 2.
                            int po=Integer.valueOf(result2[0].trim().substring(1, result2[0].length() - 2));
                            LiveRoom item = new LiveRoom();
                            result2[1] = new String("{" + result2[1]);
                            JSONObject room = new JSONObject(result2[1].trim());
                            if (!room.isNull("wsingId")) {
                                item.setName(room.optString("wsingId"));
                            }
                            if (!room.isNull("roomId")) {
                                item.setPosition(room.optInt("roomId"));
                            }
                            if (!room.isNull("nickName")) {
                                item.setCover(room.optString("nickName"));
                            }
                            if (!room.isNull("word")) {
                                item.setUrl(room.optString("word"));
                            }
                            if (!room.isNull("hits")) {
                                item.setTime(room.optLong("hits"));
                            }
                            if (!room.isNull("userId")) {
                                // userId is read as an int and stored as decimal text in title.
                                // The adapter and fragment match rows on this title plus word,
                                // which is stored as url.
                                item.setTitle(String.valueOf(room.optInt("userId")));
                            }
                            if(!room.isNull("time")){
                                item.setEndTime(room.optLong("time"));
                            }
                            // A repeated key overwrites the earlier row.
                            map.put(po,item);
                        }
                    }
                }
                // Sorting is needed because neither JSONObject.toString nor HashMap iteration
                // guarantees key order. The comparator puts ranks in ascending order, 1 before 2.
                List<Map.Entry<Integer, LiveRoom>> infoIds =
                        new ArrayList<Map.Entry<Integer, LiveRoom>>(map.entrySet());
                Collections.sort(infoIds, new Comparator<Map.Entry<Integer,LiveRoom>>() {
                    @Override
                    public int compare(Map.Entry<Integer,LiveRoom> o1, Map.Entry<Integer,LiveRoom> o2) {
                        return compareEntriesByKey(o1, o2);
                    }

                    public int compareEntriesByKey(Map.Entry<Integer,LiveRoom> o1,
                                                   Map.Entry<Integer,LiveRoom> o2) {
                        return (o1.getKey()).compareTo(o2.getKey());
                    }

                });
                for(int i=0;i<infoIds.size();i++) {
                    KGLog.d("sort", infoIds.get(i).toString());
                    danmus.add(infoIds.get(i).getValue());
                }
            }
        }
        return  danmus;
    }
}
