/*
 * Turns objects into JSON and back with one shared Gson instance; both fromJson forms catch any
 * parse or type error, print it and return null.
 */
package com.zaltatro.coolshot.file;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** JSON with Gson; unreadable JSON gives null. */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            // A null result can mean bad JSON or a null input, so callers must check for null.
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
