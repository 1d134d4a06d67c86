/*
 * Gson adapter that writes null as 0 and reads any JSON token into an Integer, keeping 0 whenever
 * the token is not a usable whole number. Read always consumes the current token, even a bad one,
 * so Gson can go on to the next field.
 */
package com.dalvotix.client.util.gson_adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zaltatro.framework.component.debug.KGLog;

import java.io.IOException;

/**
 * Like LongTypeAdapter for int: null, booleans, non-integer strings and read errors give 0 after
 * logging; no exception leaves read.
 */
public class IntegerTypeAdapter extends TypeAdapter {
	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		try {
			if (null == value) {
				value = 0;
			}
			out.value((Integer) value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Integer read(JsonReader in) {
		// Default result, returned unchanged on the null, boolean, rejected-string and exception
		// paths.
		Integer value = 0;
		String tag = "TypeAdapter";

		try {
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				KGLog.e(tag, "null is not a number");
			} else if (in.peek() == JsonToken.BOOLEAN) {
				KGLog.e(tag, in.nextBoolean() + " is not a number");
			} else if (in.peek() == JsonToken.STRING) {
				String result = in.nextString();
				// Quoted values are parsed only after the NumberUtils.isInt check passes; a parse
				// failure still lands in the outer catch.
				if (NumberUtils.isInt(result)) {
					value = Integer.parseInt(result);
				} else {
					KGLog.e(tag, result + " is not a int number");
				}
			} else {
				try {
					// A token nextInt cannot take, such as 1.5 or an object, throws; skipValue
					// first moves past it so the reader stays aligned, then the rethrow is logged
					// below.
					value = in.nextInt();
				} catch (RuntimeException e) {
					in.skipValue();
					throw e;
				}
			}
		} catch (Exception e) {
			KGLog.e(tag, "Not a number :" + e.getMessage());
		}
		return value;
	}
}
