/*
 * A two-row drop-down menu whose rows report back through MoreActionListener. The constructor only
 * installs a placeholder view, so initContent must be called before showing: it inflates the
 * layout, sends both rows to one shared click handler and sizes the popup at 180 by 80-four dp. A
 * tap picks onShare or onUnfollow by the clicked view's id, then closes the popup.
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

public class MorePopupWindow extends PopupWindow {

    private LinearLayout layout;
    private TextView blackText;
    public MoreActionListener listener;
    public Context context;

    public void setListener(MoreActionListener listener){
        this.listener = listener;
    }

    public MorePopupWindow(Context context) {
        // PopupWindow needs some content view at construction; this empty view is replaced by
        // setContentView in initContent.
        super(new View(context));
        this.context = context;
    }

    public void initContent () {
        View view = LayoutInflater.from(context).inflate(R.layout.item_unsupport_more,null);
        view.findViewById(R.id.share_layout).setOnClickListener(clickListener);
        layout = (LinearLayout) view.findViewById(R.id.uncare_layout);
        blackText = (TextView) view.findViewById(R.id.blcakTv);
        layout.setOnClickListener(clickListener);
        setContentView(view);
        setOutsideTouchable(true);
        setFocusable(true);
        setWidth(DisplayUtil.dip2px(context, 180));
        setHeight(DisplayUtil.dip2px(context, 84));
        // On older Android versions a PopupWindow only closes on an outside touch or back key when
        // it has a non-null background, so this empty drawable makes setOutsideTouchable work
        // there.
        setBackgroundDrawable(new BitmapDrawable());

    }

    public interface MoreActionListener {
        void onShare();
        void onUnfollow();
    }

    private View.OnClickListener clickListener = new  View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i == R.id.share_layout) {
                if (listener != null) {
                    listener.onShare();
                }

            } else if (i == R.id.uncare_layout) {
                if (listener != null) {
                    listener.onUnfollow();
                }

            }
            // Runs after either row, and also when no listener is set, so a tap always closes the
            // menu.
            dismiss();

        }
    };

}
