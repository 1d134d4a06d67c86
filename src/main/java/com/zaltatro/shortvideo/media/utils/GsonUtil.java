/*
 * Both methods parse through one shared Gson instance. jsonToObj takes a Class, and parse takes a
 * reflective Type so that generic targets can be read. Any exception is printed, and null is
 * returned in its place.
 */
package com.zaltatro.shortvideo.media.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** JSON with Gson; unreadable JSON gives null. */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T jsonToObj(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object parse(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
