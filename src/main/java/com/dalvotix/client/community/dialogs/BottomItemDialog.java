/*
 * A bottom-anchored, full-width sheet that shows a vertical list of text rows plus a cancel row,
 * and reports which row was tapped. The constructor inflates the layout at once, so addItems can
 * run before show. Each row stores its own text as its view tag. A tap dismisses the sheet and
 * then passes that tag to the listener registered with setItemClickListener. onCreate only places
 * and sizes the window.
 */
package com.dalvotix.client.community.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class BottomItemDialog extends Dialog {

    private TextView cancelButton;
    private LinearLayout itemLayout;
    protected Context context;
    private ItemClickListener listener;


    public BottomItemDialog(Context context) {
        super(context, R.style.shareV2Dialog);
        this.context = context;
        initViews();
    }

    /**
     * Appends one row per string, in list order, after any rows already present, so calling it
     * twice with the same list shows each entry twice. An empty list adds nothing. The listener is
     * read at tap time, so it may be set before or after this call.
     */
    public void addItems(ArrayList<String> items) {
        for (int i = 0; i < items.size(); i++) {
            // The row is inflated against itemLayout with attachToRoot false, so it gets the
            // parent's layout params without being attached; addView below attaches it.
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_base_bottom_dialog_item, itemLayout, false);
            textView.setTag(items.get(i));
            textView.setText(items.get(i));
            textView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    // The sheet is dismissed first, so it is already closing when the listener
                    // runs with the row's tag text.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(view, (String) view.getTag());
                    }
                }
            });
            itemLayout.addView(textView);
        }
    }

    private void initViews() {
        // This runs from the constructor, not onCreate, so itemLayout already exists when addItems
        // is called on a dialog that has not been shown yet.
        setContentView(R.layout.dialog_cmy_del_comment);
        itemLayout = (LinearLayout) findViewById(R.id.item_layout);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // The width comes from ToolUtils.getWidth and the height wraps the rows, so the sheet
        // grows with the number of items.
        lp.width = ToolUtils.getWidth(getContext());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

    }


    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, String text);
    }
}
