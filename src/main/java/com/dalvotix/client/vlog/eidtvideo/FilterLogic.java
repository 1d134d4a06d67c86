/*
 * Loads the list of video filters from a bundled JSON asset and reports it through the logic
 * callback. readAsset reads the asset into one string, and loadFilters turns each array element
 * into a VideoFilter with Gson. It then calls back with request id 1 and the list, or with id 2
 * and an error message if the JSON cannot be parsed.
 */
package com.dalvotix.client.vlog.eidtvideo;

import android.content.res.AssetManager;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.GsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FilterLogic extends BaseLogic {
    public FilterLogic(String TAG, LogicCallback callback) {
        super(TAG, callback);
    }

    public void loadFilters() {//加载滤镜
        String zip = readAsset("KGMSFilter.json");
        try {
            JSONArray array = new JSONArray(zip);
            ArrayList<VideoFilter> filter = new ArrayList<>();
            VideoFilter temp;
            for (int i = 0; i < array.length(); i++) {
                // optString gives each element's JSON text, which Gson then maps onto VideoFilter.
                String data = array.optString(i);
                temp = GsonUtil.getInstall().fromJson(data, VideoFilter.class);
                filter.add(temp);
            }
            LogicResult result = new LogicResult();
            result.setReturnObject(filter);
            logicCallback(result, 1);
        } catch (JSONException e) {
            e.printStackTrace();
            logicCallback("本地滤镜文件出错", 2);
        }
    }

    private static String readAsset(String filename) {
        StringBuilder zip = new StringBuilder();
        BufferedReader reader = null;
        try {
            AssetManager assetManager = MyApplication.getContext().getAssets();
            reader = new BufferedReader(new InputStreamReader(assetManager.open(filename)));

            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped when lines are joined; JSON whitespace between tokens
                // does not need them.
                zip.append(line);
            }
        } catch (IOException e) {
            // If the asset cannot be opened or read, the text read so far (possibly empty) is
            // returned; an empty string makes the JSONArray constructor in loadFilters throw,
            // ending in the id 2 callback.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return zip.toString();
    }
}
