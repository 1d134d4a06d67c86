/*
 * Makes comment lines fly over a layer view attached through MusicDetailPart. loadDanmaku asks for
 * a page of comments with this controller as listener, and onResponseJson parses them and lets
 * each fly in turn, spaced in time, while addDanmaku sends one line at once. fly makes a
 * single-line white TextView on one of four rows, and flyAcross moves it from right to left over
 * six seconds and then removes it. onDestroy cancels requests under the tag and clears the layer.
 */
package com.dalvotix.client.play.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.play.MusicdetailActivity;
import com.dalvotix.client.play.api.MusicPlayer;
import com.dalvotix.client.play.comment.SongCommentRequest;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The danmaku strip of the song detail screen: the song's newest comments, and comments the user
 * sends, fly across the strip from right to left. The header's switch shows or hides the strip.
 */
public class DanmakuController extends MusicDetailPart implements JsonResponseListener2 {
    /**
     * The time one line takes to cross, and also the window over which a page of comments is
     * spread.
     */
    private static final long FLY_MS = 6000L;
    private static final int PAGE_SIZE = 20;
    /**
     * Rows are used in turn, so the fifth line goes back to the first row.
     */
    private static final int ROWS = 4;
    private final String requestTag = "MusicDetailDanmaku";
    /**
     * Grows by one for each line shown and is taken modulo ROWS when it is used.
     */
    private int nextRow;

    public DanmakuController(MusicdetailActivity activity) {
        super(activity);
    }

    /** Asks for the song's newest comments; each one that arrives flies once. */
    public void loadDanmaku(int songId, String songType) {
        // When logged out, an empty sign is sent.
        String sign = MyApplication.getInstance().isLogin ? UserApi.getLoginSign(activity) : "";
        // The request carries requestTag so that onDestroy can cancel it, and this controller gets
        // the response under code 4103.
        MusicPlayer.getInstance().loadComments(this, 4103, "0", PAGE_SIZE, String.valueOf(songId), songType, sign, requestTag);
    }

    /** A single line, e.g. the comment the user has just sent. */
    public void addDanmaku(String name, String content) {
        if (TextUtils.isEmpty(content)) {
            // Empty content falls back to the name, so something still flies.
            fly(name);
        } else {
            fly(content);
        }
    }

    /** The strip can be switched only once it is attached. */
    public boolean canToggle() {
        return rootView != null;
    }

    public void toggle() {
        if (rootView != null) {
            // Any state other than GONE, INVISIBLE included, becomes GONE, and GONE becomes
            // VISIBLE.
            rootView.setVisibility(rootView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        }
    }

    public int getVisibility() {
        return rootView == null ? View.GONE : rootView.getVisibility();
    }

    @Override
    public void onResponseJson(JSONObject json, int reqCode) {
        if (!ResponseParser.getInstance().parseStandard(json).isSuccess()) {
            return;
        }
        String data = json.optString("data");
        // A string of at most two characters, such as "[]", holds no comments and is skipped.
        if (TextUtils.isEmpty(data) || data.length() <= 2) {
            return;
        }
        ArrayList<Comments> comments = new ArrayList<>();
        SongCommentRequest.parseCommentPage(comments, data);
        // Read after parsing: if no layer is attached by then, nothing flies.
        final View layer = rootView;
        if (layer == null) {
            return;
        }
        for (int i = 0; i < comments.size(); i++) {
            final Comments comment = comments.get(i);
            // FLY_MS / PAGE_SIZE is 6000 / 20 = 300 ms, so comment i starts at i × 300 ms; a full
            // page runs from 0 to 5700 ms, a little under one crossing.
            layer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fly(comment.getContent());
                }
            }, i * (FLY_MS / PAGE_SIZE));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int reqCode) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by tag keeps a late comment response from being delivered after the screen is
        // gone, and removing the children drops the lines still flying.
        MyApplication.getMyApplication().getRequestQueenManager().cancelAll(requestTag);
        if (rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).removeAllViews();
        }
    }

    private void fly(CharSequence text) {
        // Nothing is added when there is no text, when the layer cannot hold children, or when the
        // screen has gone or is finishing.
        if (TextUtils.isEmpty(text) || !(rootView instanceof ViewGroup) || activity == null || activity.isFinishing()) {
            return;
        }
        final ViewGroup layer = (ViewGroup) rootView;
        final TextView line = new TextView(layer.getContext());
        line.setText(text);
        line.setSingleLine(true);
        line.setTextColor(0xffffffff);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Example with a line height of 40 px: the first four lines sit at 0, 40, 80 and 120, and
        // the fifth returns to 0.
        params.topMargin = (nextRow++ % ROWS) * line.getLineHeight();
        layer.addView(line, params);
        flyAcross(layer, line);
    }

    /** Moves a line from the right edge of its layer to past the left edge, then takes it out of the layer. */
    public static void flyAcross(final ViewGroup layer, final View line) {
        // Before layout the layer's width is 0, so the screen width is used instead.
        int width = layer.getWidth() > 0 ? layer.getWidth() : layer.getResources().getDisplayMetrics().widthPixels;
        // The offsets are relative to the line's own position. With a width of 1080, the line
        // starts 1080 px to the right and ends 1080 px to the left.
        TranslateAnimation animation = new TranslateAnimation(width, -width, 0, 0);
        animation.setDuration(FLY_MS);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The removal is posted so that it happens after the animation callback returns,
                // not while the view is still inside it.
                layer.post(new Runnable() {
                    @Override
                    public void run() {
                        layer.removeView(line);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        line.startAnimation(animation);
    }
}
