package com.zaltatro.coolshot.maven.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/** Reads the bundled JSON lists (e.g. filter_list.json) from the assets. */
public class DatabaseHelper {

    /** The items of the JSON array in the asset file name, or an empty list when it cannot be read. */
    public static <T> List<T> parseJsonAsset(Context context, String name, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        Reader reader = null;
        try {
            reader = new InputStreamReader(context.getAssets().open(name), "UTF-8");
            JsonArray array = new JsonParser().parse(reader).getAsJsonArray();
            Gson gson = new Gson();
            for (JsonElement element : array) {
                list.add(gson.fromJson(element, clazz));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return list;
    }
}
