/*
 * Turns a JSON response whose "data" object maps integer keys to flat message objects into
 * ChatMessage entries ordered by those keys. The parser does not walk "data" through the JSON API.
 * It prints it back to text, splits that text into "key":{...} pieces, reads the integer from each
 * key and parses each value as its own JSONObject. The messages are gathered in a map keyed by
 * that integer, then sorted by key into the returned list.
 */
package com.dalvotix.client.live;

import com.zaltatro.framework.component.debug.KGLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.dalvotix.client.live.entity.ChatMessage;

	public class RankListParser {

		/**
		 * 解析弹幕排行榜，按 data 中的序号升序返回
		 */
		public static ArrayList<ChatMessage> parseRankList(String jsonStr)
				throws JSONException {

			ArrayList<ChatMessage> rankList = new ArrayList<ChatMessage>();
			HashMap<Integer, ChatMessage> listMap = new HashMap<Integer, ChatMessage>();
			// A null input, a missing or null "data", or an empty "data" object all give back an
			// empty list.
			if (jsonStr != null) {
				JSONObject json = new JSONObject(jsonStr);
				if (!json.isNull("data")) {
					JSONObject dataJson = json.optJSONObject("data");
					if (dataJson != null && dataJson.length() > 0) {
						String dataStr = dataJson.toString();
						// For {"1":{"word":"a"},"2":{"word":"b"}} this drops the leading "{" and
						// the final "}}", leaving "1":{"word":"a"},"2":{"word":"b". Splitting on
						// "}," then gives one piece per entry.
						String buff = dataStr.substring(1, dataStr.length() -2);
						String[] list = buff.split("\\}\\,");
						if (list.length > 0) {
							for (int i = 0; i < list.length; i++) {
								// The "}" that the split removed is put back, so "1":{"word":"a"
								// becomes "1":{"word":"a"}, and splitting on "{" gives "1": and
								// "word":"a"}.
								list[i] = new String(list[i] + "}");
								String[] dataList = list[i].split("\\{");
								String key1 = dataList[0].trim();
								// From "1": this takes index 1 up to length minus 2, which strips
								// the quotes and the colon and leaves 1.
								String key = key1.substring(1,
										dataList[0].length() - 2);
								// The key must be integer text, or Integer.valueOf throws
								// NumberFormatException.
								int sortID = Integer.valueOf(key);
								ChatMessage message = new ChatMessage();
								dataList[1] = new String("{" + dataList[1]);
								JSONObject dataObj = new JSONObject(dataList[1].trim());
								// Each field is set only when it is present and not JSON null;
								// otherwise the ChatMessage keeps its default value.
								if (!dataObj.isNull("wsingId")) {
									message.setWsingId(dataObj
											.optString("wsingId"));
								}
								if (!dataObj.isNull("roomId")) {
									message.setRoomId(dataObj.optInt("roomId"));
								}
								if (!dataObj.isNull("nickName")) {
									message.setNickName(dataObj
											.optString("nickName"));
								}
								if (!dataObj.isNull("word")) {
									message.setWord(dataObj.optString("word"));
								}
								if (!dataObj.isNull("hits")) {
									message.setHits(dataObj.optLong("hits"));
								}
								if (!dataObj.isNull("userId")) {
									// userId is read as an int and stored as its decimal text.
									message.setUserId(String.valueOf(dataObj
											.optInt("userId")));
								}
								if (!dataObj.isNull("time")) {
									message.setTime(dataObj.optLong("time"));
								}

								// If a sort number repeats, the later message replaces the earlier
								// one.
								listMap.put(sortID, message);
							}
						}
					}
					List<Map.Entry<Integer, ChatMessage>> infoIds = new ArrayList<Map.Entry<Integer, ChatMessage>>(
							listMap.entrySet());
					// HashMap iteration order is unspecified, so the entries are sorted by
					// ascending integer key to give the ranking order.
					Collections.sort(infoIds,
							new Comparator<Map.Entry<Integer, ChatMessage>>() {
								public int compare(Map.Entry<Integer, ChatMessage> o1,
										Map.Entry<Integer, ChatMessage> o2) {
									return (o1.getKey()).compareTo(o2.getKey());
								}
							});
					for (int i = 0; i < infoIds.size(); i++) {
						KGLog.d("sort", infoIds.get(i).toString());
						rankList.add(infoIds.get(i).getValue());
					}
				}

			}
			return rankList;
		}
}
