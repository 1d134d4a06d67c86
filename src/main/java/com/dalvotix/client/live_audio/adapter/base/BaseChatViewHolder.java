/*
 * Abstract base for chat-row holders: it caches the item view's context and reads the left padding
 * and the gift padding from dimension resources once, at construction. bind does nothing here, so
 * subclasses override it to fill their own views.
 */
package com.dalvotix.client.live_audio.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.client.R;

public abstract class BaseChatViewHolder extends RecyclerView.ViewHolder {
    protected String text = "";
    String subtitle = "";
    private int gap = 0;
    protected Context context;

    protected int paddingLeft = 0;
    protected int giftPaddingLeft = 0;
    protected int giftPaddingRight = 0;
    protected int giftPaddingBottom = 0;

    public BaseChatViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        initPadding();
    }

    private void initPadding() {
        paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.audio_live_chat_item_padding_left);
        // One gift dimension is reused for the left, right and bottom gift padding through a
        // chained assignment.
        giftPaddingRight = giftPaddingBottom = giftPaddingLeft = context.getResources().getDimensionPixelSize(R.dimen.audio_live_chat_item_gift_pidding);

    }

    public void bind(int position){
    }

}
