package com.dalvotix.client.live.core.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * A gift line of the live chat. A tap on it tells its listener, which opens the sender's card.
 */
public class GiftBubble extends TextView {
    private int userId;
    private GiftBubbleListener listener;

    public interface GiftBubbleListener {
        void onGiftBubble(GiftBubble b);
    }

    public GiftBubble(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGiftBubble(GiftBubble.this);
                }
            }
        });
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setGiftBubbleListener(GiftBubbleListener listener) {
        this.listener = listener;
    }
}
