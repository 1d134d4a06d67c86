/*
 * Builds the province, city and area lists for a three-level picker and caches them in static
 * fields so later loads can reuse them. loadCityData first calls init, which fires a one-time
 * server request whose "data" array is saved to a file in the app's external "datas" directory. If
 * any cached level is empty, a background thread parses the data under the class lock and then
 * calls the listener; otherwise the listener is called at once. The data comes from the saved
 * server file when it holds a non-empty JSON array, and from the bundled province.json asset
 * otherwise. The request is asynchronous, so a load only sees new server data once the file has
 * been written, and onDestroy empties the lists so the next load parses again.
 */
package com.dalvotix.client.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.google.gson.Gson;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.farm.data.FarmApi;
import com.dalvotix.client.setting.entity.ChooseCityBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityUtils {
    private static final String tag="CityUtils";
    /**
     * Index i is province i in parsed order: options2Items.get(i) holds its city names, and
     * options3Items.get(i).get(c) holds the area names of city c.
     */
    private static ArrayList<ChooseCityBean> options1Items = new ArrayList<>();
    private static ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private static ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    public static void onDestroy() {
        options1Items.clear();
        options2Items.clear();
        options3Items.clear();
    }

    /**
     * 优化方法1，把数据放在List中，下次直接取List
     *
     * @param cityCallBackListener
     */
    public static void loadCityData(final CityCallBackListener cityCallBackListener) {
        // init does not wait for its response, so this load still reads whatever file or asset is
        // present now.
        init();
        if (options1Items == null || options2Items == null || options3Items == null || options1Items.size() == 0 || options2Items.size() == 0 || options3Items.size() == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The emptiness check is repeated under the class lock so that of two
                    // concurrent loads only one parses and the other reuses the filled lists.
                    synchronized (CityUtils.class) {
                        if (options1Items.size() == 0 || options2Items.size() == 0 || options3Items.size() == 0) {
                            initJsonData(MyApplication.getContext());
                        }
                    }
                    // In this branch the listener runs on the worker thread, not on the caller's
                    // thread.
                    if (cityCallBackListener != null) {
                        cityCallBackListener.onSuccess(options1Items, options2Items, options3Items);
                    }
                }
            }).start();
        } else {
            // The cached lists are handed over synchronously on the caller's thread.
            if (cityCallBackListener != null) {
                cityCallBackListener.onSuccess(options1Items, options2Items, options3Items);
            }
        }
    }

    /**
     * 解析Json数据
     *
     * @param thisContext
     */
    private static void initJsonData(Context thisContext) {

        String JsonData = readProvince();

        if (TextUtils.isEmpty(JsonData)) {
            String path = "province.json";//从asset目录下读取
            JsonData = getJson(thisContext, path);
        }

        // parseData returns an empty list for unparseable text, and the loop then adds nothing, so
        // the lists stay empty and the next load tries again.
        ArrayList<ChooseCityBean> jsonBean = parseData(JsonData);
        options1Items = jsonBean;
        for (int i = 0; i < jsonBean.size(); i++) {
            ArrayList<String> cityList = new ArrayList<>();
            ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();
            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {
                String cityName = jsonBean.get(i).getCityList().get(c).getName();
                cityList.add(cityName);
                ArrayList<String> city_AreaList = new ArrayList<>();
                // For a city whose area list is null or empty, the area column gets a single ""
                // entry, so every city has at least one third-level row and the indices stay
                // aligned.
                if (jsonBean.get(i).getCityList().get(c).getArea() == null || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    city_AreaList.add("");
                } else {
                    city_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }
                province_AreaList.add(city_AreaList);
            }
            options2Items.add(cityList);
            options3Items.add(province_AreaList);
        }
    }

    public interface CityCallBackListener {
        void onSuccess(ArrayList<ChooseCityBean> options1Items,
                       ArrayList<ArrayList<String>> options2Items,
                       ArrayList<ArrayList<ArrayList<String>>> options3Items);
    }

    /**
     * Converts each array element to a bean with Gson; if an exception occurs, the elements parsed
     * up to that point are returned.
     */
    private static ArrayList<ChooseCityBean> parseData(String result) {//Gson 解析
        ArrayList<ChooseCityBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                ChooseCityBean entity = gson.fromJson(data.optJSONObject(i).toString(), ChooseCityBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * Joins the asset's lines without newlines; on an IOException it returns what was read so far,
     * possibly an empty string.
     */
    private static String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bf = null;
        try {
            AssetManager assetManager = context.getAssets();
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Set only after a successful response with a non-empty array, so a failed or empty response
     * lets the next init request again.
     */
    private static boolean isUpdate = false;

    public static void init() {
        if (isUpdate) return;
        FarmApi.getInstance().copySongListWithId43(new JsonResponseListener2() {
            @Override
            public void onErrorResponse(VolleyError error, int requestId) {
            }

            @Override
            public void onResponseJson(JSONObject json, int requestId) {
                LogicResult result = ResponseParser.getInstance()
                        .parseStandard(json);
                // Only a standard success with a non-empty "data" array overwrites the saved file.
                if (result.isSuccess()) {
                    JSONArray array = json.optJSONArray("data");
                    if (array != null && array.length() > 0) {
                        saveProvince(array);
                        isUpdate=true;
                    }
                }
            }

        }, 1, tag);
    }

    /**
     * Writes the array text to a fixed file name in the external "datas" directory, the same path
     * that readProvince reads.
     */
    private static void saveProvince(JSONArray array) {
        String path = MyApplication.getContext().getExternalFilesDir("datas")
                .getAbsolutePath();
        String name = "-987485392";
        path = path + File.separator + name;
        ToolUtils.saveFileExt(path, array.toString());
    }

    private static String readProvince() {
        String path = MyApplication.getContext().getExternalFilesDir("datas")
                .getAbsolutePath();
        String name = "-987485392";
        path = path + File.separator + name;

        // A null result from here makes initJsonData fall back to the asset: a missing file, text
        // that is not a JSON array, or an empty array all lead to it.
        String str = ToolUtils.readFileExt(path);
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray array = new JSONArray(str);
                parseData(array.toString());
                if (array.length() > 0) { //服务端没有初始化数据，假如没有去旧数据走assets/province.json方案
                    return array.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
