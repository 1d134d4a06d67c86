package com.zaltatro.coolshot.maven.draft.content;

import android.net.Uri;

import java.io.File;

public abstract class BaseDataBaseProvider extends BaseProvider {
    private static String authority2 = "com.dalvotix.client.sdk_coolshot";

    public static Uri buildUri(String table) {
        return Uri.parse("content://" + authority2 + File.separator + table);
    }
}
