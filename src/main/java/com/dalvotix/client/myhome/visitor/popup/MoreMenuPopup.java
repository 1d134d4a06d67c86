/*
 * A small drop-down "more" menu with a share entry and a second entry whose label switches between
 * block and unblock. The constructor only stores the context. show() inflates the menu layout,
 * connects both entries to one click listener and sets the window's size and touch behaviour. Any
 * click on an entry calls the matching MenuListener method, if a listener is set, and then
 * dismisses the popup. setBlacklisted changes a TextView that only show() assigns, so show() must
 * run first.
 */
package com.dalvotix.client.myhome.visitor.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvotix.client.R;

/**
 * 更多菜单
 *
 */
public class MoreMenuPopup extends PopupWindow {

    private TextView blacklistText;

    public Context context;

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    public MenuListener listener;

    public void setBlacklisted(boolean isBlacklisted) {
        // Throws if called before show(), because blacklistText is still null until then.
        blacklistText.setText( isBlacklisted ? "取消拉黑" : "拉黑");
    }

    public static interface MenuListener {
        void onShare();
        void onUncare();
    }

    /**
     * Picks the callback by view id. Unknown ids get no callback, but the popup is still
     * dismissed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_layout:
                    if (listener != null) {
                        listener.onShare();
                    }
                    break;
                case R.id.uncare_layout:
                    if (listener != null) {
                        listener.onUncare();
                    }
                    break;
                default:
                    break;
            }
            dismiss();
        }
    };
    private LinearLayout uncareLayout;

    public MoreMenuPopup(Context context) {
        // PopupWindow is built with an empty View here, and show() later replaces it with the
        // inflated menu.
        super(new View(context));
        this.context = context;
    }

    /**
     * Inflates a new view on each call and rebinds the fields to it. It does not call
     * showAsDropDown or showAtLocation, so the caller must still place and display the popup.
     */
    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_visitor_more, null);
        view.findViewById(R.id.share_layout).setOnClickListener(clickListener);
        uncareLayout = (LinearLayout) view.findViewById(R.id.uncare_layout);
        blacklistText = (TextView) view.findViewById(R.id.blcakTv);
        uncareLayout.setOnClickListener(clickListener);
        setContentView(view);
        setOutsideTouchable(true);
        setFocusable(true);
        // The width is fixed from a dimension resource. The height follows the inflated content.
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.dimen_120dp));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with outside-touchable so that, on platforms where
        // PopupWindow needs a background for this, a touch outside the menu dismisses it.
        setBackgroundDrawable(new BitmapDrawable());
    }
}
