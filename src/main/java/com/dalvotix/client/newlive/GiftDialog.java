/*
 * Builds its whole layout in code: an avatar header, a balance line, a four-column gift grid, and
 * a count field with a send button. The gift list is a static field shared by every instance, so a
 * list loaded before the dialog exists shows at once, and setGiftList refreshes whichever dialog
 * is registered as showing. show registers the dialog and asks the listener for the list when none
 * is known; onStop removes the registration. Tapping a gift selects it; send checks the selection
 * and the count, hands both to the listener, then closes the dialog.
 */
package com.dalvotix.client.newlive;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvotix.client.live.model.Gift;
import com.dalvotix.client.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift dialog of the live song ranking: the giver's and the receiver's avatars, the gold-bean
 * balance, the gifts of the song (the last list the ranking presenter loaded), a count and a send
 * button. Coins, the gift list and the send go through the {@link GiftListener}.
 */
public class GiftDialog extends Dialog {

    /**
     * The dialog only asks through these calls; balances and lists come back through setCoin and
     * setGiftList.
     */
    public interface GiftListener {
        void onRequestCoin();

        void onRequestGiftList();

        void onSendGift(Gift gift, int count);
    }

    /** The gifts of the last gift-list answer; the dialog is built before that answer arrives. */
    private static final List<Gift> gifts = new ArrayList<>();

    /** The dialog on screen, told when a gift-list answer arrives. */
    private static GiftDialog showing;

    private GiftListener listener;
    private final SimpleDraweeView fromAvatar;
    private final SimpleDraweeView toAvatar;
    private final TextView coinText;
    private final GridView giftGrid;
    private final EditText countInput;
    private final GiftAdapter adapter = new GiftAdapter();
    /**
     * Null until a grid cell is tapped; send stops with a prompt while it is null.
     */
    private Gift selectedGift;

    public GiftDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        // 48 dp turned into pixels with the screen density; e.g. density 2.0 gives 96 px.
        int avatarSize = (int) (48 * context.getResources().getDisplayMetrics().density);
        fromAvatar = new SimpleDraweeView(context);
        toAvatar = new SimpleDraweeView(context);
        header.addView(fromAvatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));
        TextView arrow = new TextView(context);
        arrow.setText(" → ");
        header.addView(arrow);
        header.addView(toAvatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));
        root.addView(header);

        coinText = new TextView(context);
        root.addView(coinText);

        giftGrid = new GridView(context);
        giftGrid.setNumColumns(4);
        giftGrid.setAdapter(adapter);
        giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Redrawing the grid lets getView highlight the new choice and dim the previous
                // one.
                selectedGift = adapter.getItem(position);
                adapter.notifyDataSetChanged();
            }
        });
        // Height 0 with weight 1 lets the grid take the space left between the header and the
        // footer.
        root.addView(giftGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout footer = new LinearLayout(context);
        countInput = new EditText(context);
        countInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Starts at one so a plain tap on send gives a count of 1.
        countInput.setText("1");
        footer.addView(countInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = new Button(context);
        sendButton.setText("赠送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        footer.addView(sendButton);
        root.addView(footer);
        setContentView(root);
    }

    /** Keeps the gifts of a gift-list answer for the dialogs shown after it. */
    public static void setGiftList(List<Gift> list) {
        // The caller's gifts are copied into the shared list, so later changes to the caller's
        // list do not show; a null list leaves it empty.
        gifts.clear();
        if (list != null) {
            gifts.addAll(list);
        }
        // Only the registered dialog is redrawn; any other instance shows the new list when it is
        // next shown.
        if (showing != null) {
            showing.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Set it before show, since show asks the listener for the gift list and skips the request
     * when there is none.
     */
    public void setGiftListener(GiftListener listener) {
        this.listener = listener;
    }

    public void setAvatars(String fromUrl, String toUrl) {
        fromAvatar.setImageURI(fromUrl);
        toAvatar.setImageURI(toUrl);
    }

    public void setCoin(double coin) {
        // The balance is cut to a whole number: 12.9 shows as 12.
        coinText.setText("金豆余额：" + (long) coin);
    }

    /** A sent gift changes the balance, so the coins are asked for again. */
    public void onGiftSent() {
        if (listener != null) {
            listener.onRequestCoin();
        }
    }

    @Override
    public void show() {
        // Registered before the list request, so an answer that arrives through setGiftList during
        // the request redraws this dialog.
        showing = this;
        adapter.notifyDataSetChanged();
        // With no gift known yet, the list is asked for once more.
        if (gifts.isEmpty() && listener != null) {
            listener.onRequestGiftList();
        }
        super.show();
    }

    @Override
    protected void onStop() {
        // Cleared only when the slot still holds this dialog, so a newer dialog that is already
        // shown stays registered.
        if (showing == this) {
            showing = null;
        }
        super.onStop();
    }

    private void send() {
        if (selectedGift == null) {
            ToastUtil.show(getContext(), "你当前没有选中礼品！");
            return;
        }
        String text = countInput.getText().toString().trim();
        int count = 0;
        // isDigitsOnly is true for an empty string, so emptiness is checked on its own; fewer than
        // 10 digits keeps the value within int range, so parseInt cannot overflow. Example: "3"
        // gives 3, while "0", "abc" or "10000000000" leave 0 and bring up the prompt.
        if (TextUtils.isDigitsOnly(text) && !TextUtils.isEmpty(text) && text.length() < 10) {
            count = Integer.parseInt(text);
        }
        if (count <= 0) {
            ToastUtil.show(getContext(), "请输入赠送数量");
            return;
        }
        if (listener != null) {
            listener.onSendGift(selectedGift, count);
        }
        // The dialog closes right after the hand-off; it does not wait for the send to finish.
        dismiss();
    }

    private class GiftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Gift getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused only when it is a TextView; otherwise a new one is made.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            Gift gift = getItem(position);
            view.setGravity(Gravity.CENTER);
            // The price is cut to a whole number for display.
            view.setText(gift.name + "\n" + (long) gift.price);
            // Selection is compared by object identity, so a cell is highlighted only when it
            // holds the very object that was tapped.
            view.setSelected(gift == selectedGift);
            view.setAlpha(gift == selectedGift ? 1f : 0.6f);
            return view;
        }
    }
}
