/*
 * Gson adapter that reads any JSON value as a non-null String. Null, booleans, objects, arrays and
 * the text "null" in any letter case become the empty string, while other strings and numbers pass
 * through as text. Writing emits "" in place of a null String, and any read failure is logged and
 * yields "".
 */
package com.dalvotix.client.util.gson_adapter;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zaltatro.framework.component.debug.KGLog;

import java.io.IOException;

public class StringTypeAdapter extends TypeAdapter<String> {
    @Override
    public void write(JsonWriter jsonWriter, String s) throws IOException {
        try {
            jsonWriter.value(s == null ? "" : s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String read(JsonReader jsonReader) {
        try {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                KGLog.e("TypeAdapter", "null is not a string");
                return "";
            }
            if (jsonReader.peek() == JsonToken.BOOLEAN) {
                // The boolean is consumed by nextBoolean inside the log call, which keeps the
                // reader aligned.
                KGLog.e("TypeAdapter", jsonReader.nextBoolean() + " is not a string");
                return "";
            }
            if (jsonReader.peek() == JsonToken.STRING) {
                String nextString = jsonReader.nextString();
                // The comparison is done in lower case, so "NULL" or "Null" are also treated as
                // missing.
                if (TextUtils.isEmpty(nextString) || TextUtils.equals("null", nextString.toLowerCase()))
                    return "";
                return nextString;
            }
            if (jsonReader.peek() == JsonToken.BEGIN_OBJECT || jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
                jsonReader.skipValue();
                KGLog.e("TypeAdapter", "object or array is not a string");
                return "";
            }
            // Reached for NUMBER tokens, whose literal text is returned, e.g. 12.50 comes back as
            // "12.50"; tokens that nextString cannot read throw and end in the catch.
            String result = jsonReader.nextString();
            return result != null ? result : "";
        } catch (Exception e) {
            KGLog.e("TypeAdapter", "Not a string  :" + e.getMessage());
        }
        return "";
    }
}
