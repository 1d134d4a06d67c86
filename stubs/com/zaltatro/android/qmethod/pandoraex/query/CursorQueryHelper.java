// Stands in for the privacy-monitor library (qmethod pandoraex): its content-resolver query wrapper.
package com.zaltatro.android.qmethod.pandoraex.query;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class CursorQueryHelper {
    public static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
