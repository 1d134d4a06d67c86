/*
 * A three-way choice dialog: each label calls OnPayChoiceListener with a fixed code (free 0, pay
 * 2, no -1) and then cancels itself. showWithSelection opens it, then sets the pay label's
 * visibility and which label is highlighted for the current selection. highlightButton gives the
 * matching label one skin colour and the rest another. The back key or an outside tap closes it
 * without calling the listener.
 */
package com.dalvotix.client.uploads.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class DownloadPayDialog extends Dialog{
    private TextView freeButton;
    private TextView payButton;
    private TextView noButton;
    private ArrayList<TextView> buttons;
    private OnPayChoiceListener listener;
    public DownloadPayDialog(Context context) {
        super(context, R.style.dialogStyle2);
        setContentView(R.layout.dialog_download_pay);
        freeButton = (TextView) findViewById(R.id.tv_free);
        payButton = (TextView) findViewById(R.id.tv_pay);
        noButton = (TextView) findViewById(R.id.tv_no);
        // The list lets highlightButton recolour all three labels in one loop.
        buttons = new ArrayList<>();
        buttons.add(freeButton);
        buttons.add(payButton);
        buttons.add(noButton);
        freeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onChoice(0);
                }
                DownloadPayDialog.this.cancel();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onChoice(2);
                }
                DownloadPayDialog.this.cancel();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onChoice(-1);
                }
                DownloadPayDialog.this.cancel();
            }
        });
    }
    public void setListener(OnPayChoiceListener listener) {
        this.listener = listener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width comes from ToolUtils.getWidth and the height wraps the content. This runs on
        // first show, inside showWithSelection's super.show().
        layoutParams.width = ToolUtils.getWidth(getContext());
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        layoutParams.gravity = Gravity.BOTTOM;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void highlightButton(TextView button) {
        for (int i =0; i < buttons.size(); i++) {
            // Matching is by view id, so a view that is not one of the three labels leaves all
            // three in the normal colour.
            if(buttons.get(i).getId() == button.getId()) {
                buttons.get(i).setTextColor(
                        SkinManager.getInstance().getInteger(R.color.b_color_c8));
            } else {
                buttons.get(i).setTextColor(
                        SkinManager.getInstance().getInteger(R.color.b_color_t1));
            }
        }
    }

    public void showWithSelection(int selection, boolean canVip) {
        // show() runs first, which on the first call also triggers onCreate. Visibility and
        // colours are then set again on every call.
        super.show();
        // With canVip the pay label is hidden and any non-zero selection highlights "no". For
        // example, selection 2 highlights no here, whereas without canVip it highlights pay.
        if (canVip) {
            payButton.setVisibility(View.GONE);
            if(selection == 0) {
                highlightButton(freeButton);
            } else {
                highlightButton(noButton);
            }
        } else {
            payButton.setVisibility(View.VISIBLE);
            if(selection == 0) {
                highlightButton(freeButton);
            } else if (selection > 0){
                highlightButton(payButton);
            } else {
                highlightButton(noButton);
            }
        }
    }

    public interface OnPayChoiceListener {
        public void onChoice(int number);
    }
}
