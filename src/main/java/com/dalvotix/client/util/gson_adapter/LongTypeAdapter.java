/*
 * Gson adapter that writes longs and reads them leniently: a null, boolean, unaccepted string or
 * unreadable token is logged through KGLog and read as 0 instead of failing.
 */
package com.dalvotix.client.util.gson_adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zaltatro.framework.component.debug.KGLog;

import java.io.IOException;

public class LongTypeAdapter extends TypeAdapter {
	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		try {
			if (null == value) {
				// A null value is written as 0, so the output never holds JSON null.
				value = (long) 0;
			}
			out.value((Long) value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Long read(JsonReader in) {
		Long value = (long) 0;
		String tag = "TypeAdapter";

		try {

			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				KGLog.e(tag, "null is not a number");
			} else if (in.peek() == JsonToken.BOOLEAN) {
				KGLog.e(tag, in.nextBoolean() + " is not a number");
			} else if (in.peek() == JsonToken.STRING) {
				String result = in.nextString();
				// A quoted number such as "42" becomes 42 only when NumberUtils.isInt accepts it;
				// otherwise 0 is kept.
				if (NumberUtils.isInt(result)) {
					value = Long.parseLong(result);
				} else {
					KGLog.e(tag, result + " is not a int number");
				}
			} else {
				try {
					value = in.nextLong();
				} catch (RuntimeException e) {
					// Skipping consumes the bad token so the reader stays aligned for the next
					// value; the rethrown exception is caught below, leaving 0.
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
