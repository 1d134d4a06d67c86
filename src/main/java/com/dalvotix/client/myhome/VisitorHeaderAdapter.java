/*
 * Builds the profile header in code and keeps it in step with the user. The constructor lays out
 * the views, shows the user it was given and starts a background-picture fetch. loadData fetches
 * the user again on a worker thread; then, on the handler's thread, it swaps in the new user,
 * redraws the texts, tells the callback and fetches the picture again. Every network result comes
 * back through handler.post, so those results reach the views and the callback only on the
 * handler's thread. Each step checks the released flag set by release, so results that arrive
 * after release are dropped.
 */
package com.dalvotix.client.myhome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvotix.client.model.UserInfo;
import com.dalvotix.client.util.AppUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The old profile header: the background picture, the user's name and signature and a tab strip.
 * loadData reloads the user from the network; the background picture is fetched from the user's
 * background image address. Results are posted on the given handler and reported to the callback.
 */
public class VisitorHeaderAdapter {
    private final int userId;
    /**
     * This is replaced by loadData on the handler's thread. While it is null, bindUser and
     * loadBackground do nothing.
     */
    private UserInfo user;
    private final Context context;
    private VisitorHeaderCallback callback;
    private final Handler handler;
    private final RelativeLayout headerLayout;
    private final TextView nameText;
    private final TextView memoText;
    private final LinearLayout tabLayout;
    /**
     * Written by release and read by worker threads; volatile lets those threads see the change
     * without locking.
     */
    private volatile boolean released;

    public VisitorHeaderAdapter(int userId, UserInfo user, boolean isMaster, Context context,
                                VisitorHeaderCallback callback, Handler handler) {
        this.userId = userId;
        this.user = user;
        this.context = context;
        this.callback = callback;
        this.handler = handler;

        headerLayout = new RelativeLayout(context);
        ImageView background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerLayout.addView(background, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout info = new LinearLayout(context);
        info.setOrientation(LinearLayout.VERTICAL);
        int pad = AppUtil.dip2px(context, 16.0F);
        info.setPadding(pad, pad, pad, pad);
        nameText = new TextView(context);
        nameText.setTextSize(18);
        memoText = new TextView(context);
        info.addView(nameText);
        info.addView(memoText);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        info.addView(tabLayout);
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the block holding the name, signature and tab strip to the bottom of the header,
        // over the picture.
        infoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        headerLayout.addView(info, infoParams);

        // Shows the user passed in right away, before any network answer arrives.
        bindUser();
        loadBackground();
    }

    public RelativeLayout getHeaderLayout() {
        return headerLayout;
    }

    public View getTabLayout() {
        return tabLayout;
    }

    /** The view whose window position tells how far the header has scrolled. */
    public View getLocationView() {
        return nameText;
    }

    /** Reloads the user from the network; page is the first page to show (only 0 is used). */
    public void loadData(int page) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UserInfo info;
                try {
                    info = new DynamicUtil().getUserInfo(userId);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // A failed or null load keeps the current user. released is checked here and again
                // in the posted step, because release can come between the two.
                if (info == null || released) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        // Assigned on the handler's thread so that bindUser and loadBackground
                        // read the new user in the same step.
                        user = info;
                        bindUser();
                        if (callback != null) {
                            callback.onUserInfoChanged(info);
                        }
                        // The new user may have a different background address, so the picture is
                        // fetched again.
                        loadBackground();
                    }
                });
            }
        }).start();
    }

    /** Shows the current user again and fetches the background picture again. */
    public void refresh() {
        bindUser();
        loadBackground();
    }

    public void release() {
        released = true;
        // Clearing the callback also stops a background step that is already queued from reaching
        // it.
        callback = null;
    }

    private void bindUser() {
        if (user == null) {
            return;
        }
        nameText.setText(user.getName() == null ? "" : user.getName());
        memoText.setText(user.getMemo() == null ? "" : user.getMemo());
    }

    private void loadBackground() {
        // No user, or an empty address, means no fetch and no callback.
        if (user == null || TextUtils.isEmpty(user.getBackgroundImage())) {
            return;
        }
        // Read once here, so the worker uses this address even if user is replaced meanwhile.
        final String address = user.getBackgroundImage();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetchBitmap(address);
                if (bitmap == null || released) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onBackgroundBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap fetchBitmap(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            // The 10-second connect and read limits bound how long the worker thread can block.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream gives null for data it cannot decode, which the caller treats as a
                // failure.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, such as a malformed address or a timeout, yields null, so no callback
            // follows.
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
