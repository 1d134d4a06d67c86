/*
 * Splits a content URI into a table name, an optional row id, a "what" code and a "tag" value,
 * plus the selection to run against that table. The three-argument constructor accepts one- or
 * two-segment paths and turns a row id into an "_id=" selection. The one-argument constructor
 * accepts only a table path and leaves selection and args null.
 */
package com.zaltatro.coolshot.maven.draft.a;

import android.net.Uri;

import java.util.List;
import java.util.Locale;

public final class ParsedUri {

    public final String table;
    /**
     * Stays 0 unless the URI has a second path segment.
     */
    public long id;
    public final String selection;
    public final String[] selectionArgs;
    public final Uri uri;
    public final String tag;
    public final int what;

    public ParsedUri(Uri uri, String selection, String[] selectionArgs) {
        final List<String> pathSegments = uri.getPathSegments();
        final int len = pathSegments.size();
        if (len == 1) {
            table = pathSegments.get(0);
            this.uri = uri;
            String _t = uri.getQueryParameter("what");
            // A missing "what" parameter becomes -1.
            this.what = _t != null ? Integer.parseInt(_t) : -1;
            this.tag = uri.getQueryParameter("tag");
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        } else if (pathSegments.size() == 2) {
            table = pathSegments.get(0);
            this.uri = Uri.parse(String.format(Locale.getDefault(), "content://%s/%s", uri.getAuthority(),table));
            id = (pathSegments.get(1) == null) ? -1 : Long.parseLong(pathSegments.get(1));
            String _t = uri.getQueryParameter("what");
            this.what = _t != null ? Integer.parseInt(_t) : -1;
            this.tag = uri.getQueryParameter("tag");
            this.selection = String.format(Locale.US,"_id=%d",id);
            this.selectionArgs = null;
        } else {
            throw new IllegalArgumentException("Invalid URI: " + uri);
        }
    }

    /**
     * Any path that is not exactly one segment throws IllegalArgumentException.
     */
    public ParsedUri(Uri uri) {
        final List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() == 1) {
            this.table = pathSegments.get(0);
        } else {
            throw new IllegalArgumentException("Invalid URI: " + uri);
        }
        this.uri = uri;
        String _t = uri.getQueryParameter("what");
        this.what = _t == null ? -1 : Integer.parseInt(_t);
        this.tag = uri.getQueryParameter("tag");
        selection = null;
        selectionArgs = null;
    }
}
