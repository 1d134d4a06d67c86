package com.dalvotix.client.util.gson_adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zaltatro.framework.component.debug.KGLog;

import java.io.IOException;

/**
 * Lenient Float adapter. It follows the same rules as the Double one: null, booleans and
 * unparsable values read as 0.0f.
 */
public class FloatTypeAdapter extends TypeAdapter<Float> {
    @Override
    public void write(JsonWriter jsonWriter, Float aFloat) throws IOException {
        try {
            jsonWriter.value(aFloat == null ? Float.valueOf(0.0f) : aFloat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Float read(JsonReader jsonReader) {
        try {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                KGLog.e("TypeAdapter", "null is not a number");
                return 0.00f;
            }
            if (jsonReader.peek() == JsonToken.BOOLEAN) {
                KGLog.e("TypeAdapter", jsonReader.nextBoolean() + " is not a number");
                return 0.00f;
            }
            if (jsonReader.peek() == JsonToken.STRING) {
                String nextString = jsonReader.nextString();
                // Quoted numbers are accepted. For example, "2.5" reads as 2.5f and "x" reads as
                // 0.0f.
                if (NumberUtils.isFloat(nextString)) {
                    return Float.parseFloat(nextString);
                }
                KGLog.e("TypeAdapter", nextString + " is not a number");
                return 0.00f;
            }
            if (jsonReader.peek() == JsonToken.BEGIN_OBJECT || jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
                jsonReader.skipValue();
                KGLog.e("TypeAdapter", "object or array is not a number");
                return 0.00f;
            }
            // A NUMBER token is read as text and then parsed, e.g. 3 becomes "3" and then 3.0f.
            return Float.valueOf(jsonReader.nextString());
        } catch (Exception e) {
            KGLog.e("TypeAdapter", "Not a number :" + e.getMessage());
        }
        return 0.00f;
    }
}
