/*
 * Feeds a RecyclerView from the owner's List<Object>, with two view types. GiftMessage lines get a
 * GiftBubble and every other message gets a plain TextView. Binding picks the text by testing the
 * message's class in a fixed order, and anything unmatched shows its String.valueOf. Only
 * enter-room lines get a click here, which opens the user's card through liveBase.
 */
package com.dalvotix.client.live;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.live.base.LiveBase;
import com.dalvotix.client.live.core.view.GiftBubble;
import com.dalvotix.client.live.model.TipMessage;
import com.dalvotix.client.live.socket.message.ChatMessage;
import com.dalvotix.client.live.socket.message.EnterRoomMessage;
import com.dalvotix.client.live.socket.message.FlowerMessage;
import com.dalvotix.client.live.socket.message.FlyScreenMessage;
import com.dalvotix.client.live.socket.message.GiftMessage;
import com.dalvotix.client.live.socket.message.LiveStartMessage;
import com.dalvotix.client.live.socket.message.LiveStopMessage;
import com.dalvotix.client.live.socket.message.NoticeMessage;

import java.util.List;

/**
 * Lines of the live chat list, one per message of the room. It shows the list it was given, so
 * the owner notifies it after each change. A gift line is a GiftBubble that tells the gift bubble
 * listener when tapped; a tap on a user's name line opens the user's card through the room.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.LineHolder> {
    /**
     * Must agree between getItemViewType and onCreateViewHolder: the GiftBubble cast in
     * onBindViewHolder holds only because gift positions get TYPE_GIFT views.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_GIFT = 1;

    private final LiveBase liveBase;
    private final Context context;
    private final List<Object> messages;
    private GiftBubble.GiftBubbleListener giftBubbleListener;

    public ChatAdapter(LiveBase liveBase, Context context, List<Object> messages) {
        this.liveBase = liveBase;
        this.context = context;
        this.messages = messages;
    }

    public void setGiftBubbleListener(GiftBubble.GiftBubbleListener listener) {
        this.giftBubbleListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position) instanceof GiftMessage ? TYPE_GIFT : TYPE_TEXT;
    }

    @Override
    public LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Views are built in code and need RecyclerView layout params set here: full width and
        // wrapped height.
        TextView view = viewType == TYPE_GIFT ? new GiftBubble(context) : new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new LineHolder(view);
    }

    @Override
    public void onBindViewHolder(LineHolder holder, int position) {
        Object message = messages.get(position);
        TextView view = (TextView) holder.itemView;
        // Text views are reused across message kinds. Clearing the listener stops a recycled
        // enter-room view from opening a user card on another line.
        view.setOnClickListener(null);
        if (message instanceof GiftMessage) {
            GiftMessage.Data data = ((GiftMessage) message).getData();
            GiftBubble bubble = (GiftBubble) view;
            bubble.setUserId(data.getUserId());
            // The listener is read at bind time, so a later setGiftBubbleListener reaches only
            // gift lines bound after the call.
            bubble.setGiftBubbleListener(giftBubbleListener);
            // For example, sender "Lin", gift "Rose" and count 3 give "Lin 送出 Rose x 3".
            bubble.setText(data.getSenderName() + " 送出 " + data.getGiftName() + " x " + data.getCount());
        } else if (message instanceof ChatMessage) {
            ChatMessage.Body body = ((ChatMessage) message).getBody();
            view.setText(body.getSenderName() + ": " + body.getContent());
        } else if (message instanceof EnterRoomMessage) {
            // Final so the click listener below can capture it.
            final EnterRoomMessage enter = (EnterRoomMessage) message;
            view.setText(enter.getNickName() + " 进入了房间");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps when there is no room or the user id is 0 or less.
                    if (liveBase != null && enter.getUserId() > 0) {
                        liveBase.openUserCard(enter.getUserId());
                    }
                }
            });
        } else if (message instanceof FlowerMessage) {
            FlowerMessage.Data data = ((FlowerMessage) message).getData();
            view.setText(data.getSenderName() + " 送出鲜花 x " + data.getCount());
        } else if (message instanceof FlyScreenMessage) {
            FlyScreenMessage fly = (FlyScreenMessage) message;
            view.setText(fly.getNickName() + ": " + fly.getContent());
        } else if (message instanceof NoticeMessage) {
            view.setText("公告: " + ((NoticeMessage) message).getContent());
        } else if (message instanceof LiveStartMessage) {
            view.setText("主播开播了");
        } else if (message instanceof LiveStopMessage) {
            view.setText("主播停播了");
        } else if (message instanceof TipMessage) {
            view.setText(((TipMessage) message).getContent());
        } else {
            // A null element shows as the text "null".
            view.setText(String.valueOf(message));
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Adds nothing: binding reads and casts itemView directly.
     */
    static class LineHolder extends RecyclerView.ViewHolder {
        LineHolder(View itemView) {
            super(itemView);
        }
    }
}
