/*
 * Turns the data array of a response object into a list by passing each element, as a string, to
 * the subclass's parseItem. A missing or non-array data field throws ServerException, and an empty
 * array yields an empty list.
 */
package com.jalratia.wsing.http;

import java.util.ArrayList;

import com.dalvotix.client.net.ServerException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 返回json中data字段是list的数据格式时，实现该接口返回一个bean列表即可
 */
public abstract class JsonListParser<T> {
    public ArrayList<T> parseList(JSONObject jsonObject) throws ServerException {
        ArrayList<T>  result = new ArrayList<T>();
        JSONArray data = jsonObject.optJSONArray("data");
        if(data == null){
            throw new ServerException("返回中无data字段,或者data数据格式错误!!");
        }
        int len = data.length();
        if (len == 0) {
            return result;
        }
        for (int i = 0; i < len; i++) {
            // optString gives each element's string form, with nested objects as JSON text. Every
            // parseItem result, including null, is added.
            String o = data.optString(i);
            if (o != null) {
                T item = parseItem(o);
                result.add(item);
            }
        }
        return result;
    }

    protected abstract T parseItem(String jsonItem);
}
