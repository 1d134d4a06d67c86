/*
 * Drop-down menu for a visitor page with share, unfollow and report/blacklist entries. One click
 * listener routes each entry to the matching ActionListener method, then dismisses the popup.
 * buildView must run before the popup is shown and before setBlacklisted, because it inflates the
 * layout and assigns the views. hideUncareLayout checks for null, so it can safely run earlier.
 * The constructor hands the superclass an empty View, which buildView replaces as the content.
 */
package com.dalvotix.client.myhome.visitor.menu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvotix.client.R;

public class VisitorMorePopup extends PopupWindow {
    public interface ActionListener{
        void onUncare();
        void onReport();
        void onShare();
    }
    public ActionListener listener;
    private LinearLayout uncareLayout;
    private LinearLayout reportLayout;
    private TextView blacklistText;
    public Context context;
    public void setListener(ActionListener listener){
        this.listener = listener;
    }
    public void hideUncareLayout(){
        if(uncareLayout!=null) uncareLayout.setVisibility(View.GONE);
    }
    public void setBlacklisted(boolean isBlacklisted){
        // Requires buildView first, because blacklistText is null until then. true shows 取消拉黑 and
        // false shows 拉黑.
        blacklistText.setText(isBlacklisted?"取消拉黑":"拉黑");
    }
    public VisitorMorePopup(Context context){
        super(new View(context));
        this.context = context;
    }
    /**
     * Each listener call is skipped when no listener is set, but the popup is dismissed after
     * every click, including clicks from an unmatched id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() { @Override public void onClick(View v) { switch (v.getId()){
        case R.id.report_layout:
            if(listener!=null)listener.onReport();
            break;
        case R.id.uncare_layout:
            if(listener!=null)listener.onUncare();
            break;
        case R.id.share_layout:
            if(listener!=null)listener.onShare();
            break;
    }
    dismiss();
    } };
    public void buildView(){
        View view = LayoutInflater.from(context).inflate(R.layout.item_visitor_more,null);
        view.findViewById(R.id.share_layout).setOnClickListener(clickListener);
        uncareLayout = (LinearLayout) view.findViewById(R.id.uncare_layout);
        reportLayout = (LinearLayout) view.findViewById(R.id.report_layout);
        blacklistText = (TextView) view.findViewById(R.id.blcakTv);
        uncareLayout.setOnClickListener(clickListener);
        reportLayout.setOnClickListener(clickListener);
        setContentView(view);
        setOutsideTouchable(true);
        setFocusable(true);
        // Width is fixed from the 120dp dimension, while height follows the content.
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.dimen_120dp));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup gets a background drawable, which it uses together with the outside-touchable
        // and focusable settings above so that taps outside can close it.
        setBackgroundDrawable(new BitmapDrawable());

    }
}
