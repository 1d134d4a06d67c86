/*
 * Gson adapter that turns any JSON value into a Double without failing. Null, booleans,
 * non-numeric strings, objects and arrays are logged, consumed and become 0.0; numeric strings are
 * parsed and numbers are read directly. Writing emits 0.0 in place of a null Double.
 */
package com.dalvotix.client.util.gson_adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zaltatro.framework.component.debug.KGLog;

import java.io.IOException;

public class DoubleTypeAdapter extends TypeAdapter<Double> {
    @Override
    public void write(JsonWriter jsonWriter, Double aDouble) throws IOException {
        try {
            // A null field is written as 0.0 rather than JSON null, so output never holds null for
            // this type.
            jsonWriter.value(aDouble == null ? Double.valueOf(0.0) : aDouble);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Double read(JsonReader jsonReader) {
        try {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                KGLog.e("TypeAdapter", "null is not a number");
                return 0.00;
            }
            if (jsonReader.peek() == JsonToken.BOOLEAN) {
                // The nextBoolean call inside the log message is what consumes the token, so the
                // reader moves past it.
                KGLog.e("TypeAdapter", jsonReader.nextBoolean() + " is not a number");
                return 0.00;
            }
            if (jsonReader.peek() == JsonToken.STRING) {
                String nextString = jsonReader.nextString();
                // Example: "3.5" gives 3.5, while "" or "abc" fail the check and fall through to
                // 0.0.
                if (NumberUtils.isDouble(nextString)) {
                    return Double.parseDouble(nextString);
                }
                KGLog.e("TypeAdapter", nextString + " is not a number");


                return 0.00;
            }
            if (jsonReader.peek() == JsonToken.BEGIN_OBJECT || jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
                // Skipping the whole nested value keeps the reader on the next field instead of
                // leaving it inside the object or array.
                jsonReader.skipValue();
                KGLog.e("TypeAdapter", "object or array is not a number");
                return 0.00;
            }
            // Only a NUMBER token is expected here; any other token makes nextDouble throw, and
            // the catch below turns that into 0.0.
            return jsonReader.nextDouble();
        } catch (Exception e) {
            KGLog.e("TypeAdapter", e.getMessage());
        }
        return 0.00;
    }
}
