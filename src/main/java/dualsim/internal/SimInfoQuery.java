/*
 * Reads one column of the SIM row for a given slot from a content provider and returns it as a
 * string. queryColumn supplies a default table when none is configured. queryColumnValue runs the
 * query through ResolverWrapper, converts the first row's value by cursor type and closes the
 * cursor. DbKeys builds, per key, the preference key names for such a table, its columns,
 * selection and cursor type.
 */
package dualsim.internal;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

/**
 * 双卡信息查询
 */
@SdkMark(code = 58)
public final class SimInfoQuery {
	public static String queryColumn(Context context, int simId, String tableUri,
			String columnId, String columnSlot, String selection, int cursorType) {
		if (TextUtils.isEmpty(tableUri)) {
			columnSlot = "slot";
			selection = columnSlot + " = ?";
			tableUri = "content://telephony/siminfo";
			columnId = "_id";
		}
		return queryColumnValue(context, simId, tableUri, columnId,
				columnSlot, selection, cursorType);
	}

	private static String queryColumnValue(Context context, int simId,
			String tableUri, String columnId, String columnSlot,
			String selection, int cursorType) {
		CursorResult cursor = null;
		try {
			ResolverWrapper resolver = new ResolverWrapper(context);
			cursor = resolver.query(Uri.parse(tableUri),
					new String[] { columnId, columnSlot }, selection,
					new String[] {String.valueOf(simId) });
			// No cursor or no row gives an empty string, not null.
			if ((cursor == null) || (!cursor.moveToFirst())) {
				return "";
			}
			// 1 reads an int, 2 a long, 3 a double and 4 a float; any other type returns the raw
			// string. For example, type 2 with a stored 8 gives "8".
			switch (cursorType) {
				case 1: {
					int i = cursor.getInt(cursor.getColumnIndex(columnId));
					return String.valueOf(i);
				}
				case 2: {
					long l = cursor.getLong(cursor.getColumnIndex(columnId));
					return String.valueOf(l);
				}
				case 3: {
					double d = cursor.getDouble(cursor.getColumnIndex(columnId));
					return String.valueOf(d);
				}
				case 4: {
					float f = cursor.getFloat(cursor.getColumnIndex(columnId));
					return String.valueOf(f);
				}
				default: {
					String str = cursor.getString(cursor.getColumnIndex(columnId));
					return str;
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@SdkMark(code = 58)
	public static final class DbKeys {
    	public static String[] buildKeyNames(String key)
        {
            // A null key becomes "null". For example, key "2" gives "key_db_table_uri_2" followed
            // by four more names in the same order.
            key = String.valueOf(key);
            return new String[] { 
                    "key_db_table_uri_" + key, 
                    "key_db_column_id_" + key,
                    "key_db_column_slot_" + key,
                    "key_db_cursor_type_" + key,
                    "key_db_selection_" + key
            };
        }
    }
	
	static {
		PlainHelloAlt.printHello();
	}
}
