/*
 * Shows a list of strings in a dialog anchored to the bottom and sized to fill the screen, and
 * reports the tapped string to a listener. The caller fills the list with setItems and registers a
 * listener with setOnMessageChosenListener. Tapping an item calls the listener, if one is set, and
 * then cancels the dialog; tapping the top view cancels it without a choice. Touches outside the
 * window also cancel it.
 */
package com.dalvotix.client.myhome.musiciantask.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.musiciantask.adapter.ChoiceSendMessageAdapter;

import java.util.ArrayList;

public class ChoiceSendMessageDialog extends Dialog {

    private ChoiceSendMessageAdapter adapter;
    private RecyclerView recyclerView;
    private View topView;
    private OnMessageChosenListener listener;

    public ChoiceSendMessageDialog(Context context, PathInfo pathInfo) {
        super(context, R.style.BottomTranslucentTheme);
        setContentView(R.layout.musician_choice_send_message_dialog);

        recyclerView = findViewById(R.id.content);
        topView      = findViewById(R.id.top);

        Window window = getWindow();
        // Bottom gravity plus match-parent width and height make the window span the whole screen,
        // so the top view is reachable for the tap that cancels.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);

        // The adapter starts with a null second argument; its click listener is attached
        // afterwards in setupListeners.
        adapter = new ChoiceSendMessageAdapter(pathInfo, null);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // Must run after the adapter and topView are assigned, because setupListeners dereferences
        // both.
        setupListeners();
    }

    public void setItems(ArrayList<String> items) {
        // Replaces the adapter's data and redraws every row; no per-item diff is done.
        adapter.setData(items);
        adapter.notifyDataSetChanged();
    }

    private void setupListeners() {
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        adapter.setListener(new AdapterListener() {
            @Override
            public void itemCallBack(ItemHolder itemHolder) {
                // The cast assumes each row holds a String, as supplied through setItems.
                String item = (String) itemHolder.getData();
                if (listener != null) {
                    listener.onMessageChosen(item);
                }
                // The dialog closes even when no listener is set, so an unhandled choice is simply
                // dropped.
                cancel();
            }
        });
    }


    public void setOnMessageChosenListener(OnMessageChosenListener listener) {
        this.listener = listener;
    }

    public  interface OnMessageChosenListener {
        void onMessageChosen(String message);
    }
}
