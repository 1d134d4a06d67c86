package com.dalvotix.client.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app store page of a package, for rating the app.
 */
public class AppStoreHelper {

    /**
     * Opens market://details for packageName; with comment the page opens at the reviews.
     */
    public static void goToAppStoreAndComment(Context context, String packageName, boolean comment) {
        String url = "market://details?id=" + packageName + (comment ? "&showAllReviews=true" : "");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
