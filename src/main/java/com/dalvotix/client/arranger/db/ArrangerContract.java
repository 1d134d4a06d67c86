/*
 * Holds the one content URI that the DAO's inserts, queries and deletes are all sent to.
 */
package com.dalvotix.client.arranger.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class ArrangerContract implements BaseColumns{
    public static final Uri contentUri = Uri.parse("content://com.dalvotix.client.arranger.authorities/local");



}
