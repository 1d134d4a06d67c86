/*
 * Lazily builds one shared Gson with lenient number and string adapters and two hierarchy
 * deserializers. Any List value that is not an array, or that has an element which fails to parse,
 * becomes an empty list. Any IGsonObject type becomes null unless the JSON is an object. Every
 * caller gets the same instance through getInstall.
 */
package com.dalvotix.client.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dalvotix.client.community.entity.IGsonObject;
import com.dalvotix.client.util.gson_adapter.DoubleTypeAdapter;
import com.dalvotix.client.util.gson_adapter.FloatTypeAdapter;
import com.dalvotix.client.util.gson_adapter.IntegerTypeAdapter;
import com.dalvotix.client.util.gson_adapter.LongTypeAdapter;
import com.dalvotix.client.util.gson_adapter.StringTypeAdapter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GsonUtil {
    private static Gson gson = null;

    private GsonUtil() {

    }

    public static Gson getInstall() {
        // The whole check-and-create runs under the class lock, so two threads cannot build two
        // instances; each later call still takes the lock.
        synchronized (GsonUtil.class) {
            if (gson == null) {
                /**
                 * gson是线程安全的
                 */
                gson = new GsonBuilder()
                        .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                        .registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter())
                        .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                        .registerTypeAdapter(Double.TYPE, new DoubleTypeAdapter())
                        .registerTypeAdapter(Long.class, new LongTypeAdapter())
                        .registerTypeAdapter(Long.TYPE, new LongTypeAdapter())
                        .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                        .registerTypeAdapter(Float.TYPE, new FloatTypeAdapter())
                        .registerTypeAdapter(String.class, new StringTypeAdapter())
                        .registerTypeHierarchyAdapter(List.class, new JsonDeserializer<List<?>>() {
                            @Override
                            public List<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                                List result;
                                // A value that is not an array where a list was expected yields an
                                // empty mutable list instead of an exception, e.g. "items": ""
                                // becomes [].
                                if (!json.isJsonArray()) {
                                    return new ArrayList();
                                } else {
                                    try {
                                        JsonArray array = (JsonArray) json.getAsJsonArray();
                                        // The cast needs a parameterized List type; a raw List
                                        // target makes it throw, and the catch returns an empty
                                        // list. One element that fails also discards the whole
                                        // list, not just that element.
                                        Type type = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];

                                        result = new ArrayList();
                                        for (int i = 0; i < array.size(); i++) {
                                            Object element = context.deserialize(array.get(i), type);
                                            result.add(element);
                                        }
                                        return result;
                                    } catch (Exception e) {
                                        return new ArrayList();
                                    }
                                }
                            }
                        })
                        .registerTypeHierarchyAdapter(IGsonObject.class, new JsonDeserializer<IGsonObject>() {
                            @Override
                            public IGsonObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                if (json.isJsonObject()) {
                                    // new Gson() has none of the adapters registered above, so
                                    // fields inside an IGsonObject use Gson's default parsing. It
                                    // also avoids context.deserialize, which would call this same
                                    // deserializer again and recurse.
                                    return new Gson().fromJson(json, typeOfT);
                                } else {
                                    return null;
                                }
                            }
                        }).create();
            }
        }

        return gson;
    }
}
