/*
 * Shows a small fixed-size popup menu with a share row and an uncare row, forwarding each tap to
 * an optional ActionListener and then closing itself. The constructor installs only a placeholder
 * view, so initContentView must be called before the popup is shown to inflate the real layout and
 * set its size and touch behaviour.
 */
package com.dalvotix.client.musicbox.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;

public class UnsupportMorePopup extends PopupWindow {

    private TextView blackTextView;
    private LinearLayout uncareLayout;
    public Context context;
    public ActionListener listener;

    public void setActionListener(ActionListener listener){
        this.listener = listener;
    }

    public interface ActionListener{
        void onShareClick();
        void onUncareClick();
    }

    public UnsupportMorePopup(final Context context) {
        // PopupWindow needs a content view at construction, so a blank View stands in until
        // initContentView replaces it.
        super(new View(context));
        this.context = context;
    }

    public void initContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_unsupport_more, null);
        view.findViewById(R.id.share_layout).setOnClickListener(clickListener);
        uncareLayout = (LinearLayout) view.findViewById(R.id.uncare_layout);
        blackTextView = (TextView) view.findViewById(R.id.blcakTv);
        uncareLayout.setOnClickListener(clickListener);
        setContentView(view);
        setOutsideTouchable(true);
        setFocusable(true);
        // Width and height are given in dp and converted to pixels for the device's screen
        // density.
        setWidth(DisplayUtil.dip2px(context, 180f));
        setHeight(DisplayUtil.dip2px(context, 129f));
        // A background drawable, together with outside-touchable and focusable, lets a tap outside
        // the popup dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_layout:
                    // The listener is optional; without one, a tap only closes the popup.
                    if(listener != null){
                        listener.onShareClick();
                    }
                    break;
                case R.id.uncare_layout:
                    if(listener != null){
                        listener.onUncareClick();
                    }
                    break;
            }
            // Runs after every tap, matched or not, so the popup never stays open after a
            // selection.
            UnsupportMorePopup.this.dismiss();
        }
    };
}
