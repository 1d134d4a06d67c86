/*
 * Gson adapter that accepts a boolean, a number or a string as a Boolean and writes values back as
 * JSON booleans or null. read dispatches on the next token, and toBoolean holds the string rules.
 */
package com.dalvotix.client.util;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {
    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if (value == null) out.nullValue();
        else out.value(value.booleanValue());
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken jsonToken = in.peek();
        switch (jsonToken) {
            case BOOLEAN:
                return in.nextBoolean();
            case NUMBER:
                // Any integer other than zero is true, so 2 reads as true and 0 as false; a
                // non-integer such as 1.5 makes nextInt throw.
                return in.nextInt() != 0;
            case STRING:
                return toBoolean(in.nextString());
            // The null must be consumed, or the reader would stay on this token.
            case NULL:
                in.nextNull();
                return null;
            default:
                // Arrays and objects end up here and fail the parse.
                throw new JsonParseException("Expected BOOLEAN or NUMBER but was " + jsonToken);
        }
    }

    public static boolean toBoolean(String value) {
        // Empty, "0" and "false" in any case are false; "true" and every other non-empty string
        // are true, so "no" and "yes" both read as true.
        return !TextUtils.isEmpty(value) && (value.equalsIgnoreCase("true") || !(value.equals("0") || value.equalsIgnoreCase("false")));
    }
}
