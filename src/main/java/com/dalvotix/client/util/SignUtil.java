package com.dalvotix.client.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shows a user's sign-in day count on the home and visitor page heads.
 */
public class SignUtil {

    /**
     * Shows the layout with the day count when the user has signed in on at least one day,
     * otherwise hides it. {@code from} names the page (1 the visitor pages, 3 the user's own home).
     */
    public static void signDays(int days, RelativeLayout layout, ImageView image, TextView text, int from) {
        if (layout == null) {
            return;
        }
        if (days <= 0) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        if (image != null) {
            image.setVisibility(View.VISIBLE);
        }
        if (text != null) {
            text.setText(String.valueOf(days));
        }
    }
}
