/*
 * Deletes the rows at SingCacheProvider.dynamicUri through the content resolver, passing no
 * selection or arguments.
 */
package com.dalvotix.client.parser;

import android.content.Context;

import com.dalvotix.client.database.SingCacheProvider;

public class CacheClearer {

    public static void clearSongCache(Context ctx) {
        ctx.getContentResolver().delete(SingCacheProvider.dynamicUri, null, null);
    }

}
