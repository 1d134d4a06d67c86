/*
 * Turns the "data" array of a JSON object into a list, passing each element to the subclass's
 * parseItem in its string form and keeping the array order.
 */
package com.jalratia.wsing.json;

import java.util.ArrayList;

import com.dalvotix.client.exception.TaggedException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json转list
 */
public abstract class JsonListParser<T> {

	public ArrayList<T> parseList(JSONObject json) throws TaggedException {
		ArrayList<T> result = new ArrayList<T>();

		/**
		 * 取出"data"列表
		 */
		JSONArray array = json.optJSONArray("data");
		if (array == null) {
			// A missing or non-array data field fails with TaggedException, while an empty array
			// yields an empty list.
			throw new TaggedException("返回中无data字段,或者data数据格式错误!!");
		}
		int itemCnt = array.length();
		if (itemCnt == 0) {
			return result;
		}

		/**
		 * 取出列表子项内容
		 */
		for (int i = 0; i < itemCnt; i++) {

			String jsonItem = array.optString(i);
			if (jsonItem == null) {
				continue;
			}

			T item = parseItem(jsonItem);
			result.add(item);
		}
		return result;
	}

	protected abstract T parseItem(String jsonItem);

}
