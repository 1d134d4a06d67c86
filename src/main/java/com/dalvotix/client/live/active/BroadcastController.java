/*
 * Shows big-gift broadcasts one at a time from a FIFO queue in a single text line over the video.
 * The showing flag ties the two paths together: addBroadcast calls playNext only when nothing is
 * showing, and the timer posted by playNext clears the flag and tells the activity.
 */
package com.dalvotix.client.live.active;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.live.entity.GiftItem;
import com.dalvotix.client.live.ui.VideoOverlay;

import java.util.LinkedList;

/**
 * Broadcasts the big gifts of the activity live room over the video, one at a time: each shows
 * for a few seconds, then the room is told (onShowBroadcast) and plays the next.
 */
public class BroadcastController extends RoomController implements VideoOverlay {
    private static final long SHOW_MS = 4000L;

    private final LinkedList<GiftItem> queue = new LinkedList<GiftItem>();
    private TextView textView;
    private boolean showing;

    public BroadcastController(SpecialLiveRoomActivity activity, RoomManager roomManager) {
        super(activity, roomManager);
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        // A TextView is used as it is, and a ViewGroup gets a new TextView added. Any other view
        // leaves textView null, so playNext only clears the flag.
        if (view instanceof TextView) {
            textView = (TextView) view;
        } else if (view instanceof ViewGroup) {
            textView = new TextView(view.getContext());
            ((ViewGroup) view).addView(textView);
        }
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    public void addBroadcast(GiftItem item) {
        queue.addLast(item);
        if (!showing) {
            playNext();
        }
    }

    /** Shows the next queued gift, if any. */
    public void playNext() {
        // An empty queue, a missing text view or a finishing screen ends the run. The flag is
        // cleared and the line is hidden.
        if (textView == null || activity.isFinishing() || queue.isEmpty()) {
            showing = false;
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
            return;
        }
        showing = true;
        GiftItem item = queue.removeFirst();
        // With sender S, receiver R, count 3 and gift N this reads "S 送给R 3个N". With no receiver
        // it reads "S 送 3个N".
        String receiver = item.receiverName == null ? "" : "给" + item.receiverName;
        textView.setText(item.senderName + " 送" + receiver + " " + item.giftCount + "个" + item.name);
        textView.setVisibility(View.VISIBLE);
        // After SHOW_MS the flag is cleared and the activity is told. The next gift plays only
        // when playNext is called again.
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showing = false;
                activity.onShowBroadcast();
            }
        }, SHOW_MS);
    }

    @Override
    public void destroy() {
        queue.clear();
        showing = false;
    }
}
