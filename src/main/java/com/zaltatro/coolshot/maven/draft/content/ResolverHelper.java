/*
 * Enum singleton that wraps the application's ContentResolver, so callers can insert, update,
 * delete and query content URIs without holding a Context. The resolver is fetched once, when
 * HELPER is first initialised, so AppContext must be able to return the application by then.
 */
package com.zaltatro.coolshot.maven.draft.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.coolshot.config.AppContext;

public enum ResolverHelper {
    HELPER;

    private final ContentResolver resolver;

    /**
     * Runs once, on first access to HELPER.
     */
    ResolverHelper() {
        resolver = AppContext.getInstance().getApplication().getContentResolver();
    }

    public static ResolverHelper getInstance() {
        return HELPER;
    }

    public final Uri insert(Uri uri, ContentValues values) {
        return resolver.insert(uri, values);
    }

    public final int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        // Returns the row count that the resolver reports for the whole array.
        return resolver.bulkInsert(uri, valuesArray);
    }


    /**
     * The row count returned by ContentResolver.update is discarded.
     */
    public final void update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        resolver.update(uri, values, selection, selectionArgs);
    }


    /**
     * Returns the number of rows the provider reports as deleted.
     */
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return resolver.delete(uri, selection, selectionArgs);
    }


    /**
     * Passes no selection, args or sort order, so the provider decides which rows are returned and
     * in what order.
     */
    public final Cursor query(Uri uri, String[] projection) {
        return resolver.query(uri, projection, null, null, null);
    }

    public final Cursor queryWhere(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
