/*
 * Builds a popup menu of text rows in code. LABELS and MESSAGES are parallel arrays, so the entry
 * at index i sends MESSAGES[i] to the handler given to init. init must run before the popup is
 * shown, since the content view, size and handler are set only there; the constructor only keeps
 * the activity.
 */
package com.dalvotix.client.play;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvotix.client.util.AppUtil;

/**
 * Menu of NewPlayActivity's title bar. Each entry closes the menu and hands its action to the
 * screen's UI handler under the message the screen handles: song detail 589826, comments
 * 589825, play options 589831, play tips 589830, quality settings 589832, feedback 589827.
 */
class PlayMenuPopup extends PopupWindow {

    private static final String[] LABELS = {"歌曲详情", "评论", "播放设置", "播放说明", "音质设置", "意见反馈"};
    /**
     * Must keep the same length and order as LABELS, because the loop indexes both by the same i.
     */
    private static final int[] MESSAGES = {589826, 589825, 589831, 589830, 589832, 589827};

    private final NewPlayActivity activity;
    private Handler handler;

    PlayMenuPopup(NewPlayActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /** Builds the entries; their clicks go to handler. */
    void init(Context context, Handler handler) {
        this.handler = handler;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.argb(0xEE, 0x33, 0x33, 0x33));
        int padding = AppUtil.dip2px(context, 12.0F);
        for (int i = 0; i < LABELS.length; i++) {
            TextView item = new TextView(context);
            item.setText(LABELS[i]);
            item.setTextColor(Color.WHITE);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(padding, padding, padding * 2, padding);
            // Copied into a final local so each anonymous listener keeps its own entry's message
            // rather than the loop index.
            final int what = MESSAGES[i];
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes first, then the handler receives the entry's message with no
                    // arguments.
                    dismiss();
                    PlayMenuPopup.this.handler.sendEmptyMessage(what);
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, together with the non-null transparent background, let
        // a touch outside the popup close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
