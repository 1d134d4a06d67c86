/*
 * Switches a ViewFlipper placeholder between an error page, an empty-data page and the real
 * content view, and retries the load when the placeholder is tapped. Both constructors find the
 * flipper and its no-data TextView by id, from a View or from an Activity, and then attach the tap
 * handler, so the layout must hold both ids. Each show method sets the flipper and the content
 * view to opposite visibility and picks a child page: 0 network error, 1 server error, 2 no
 * network, 3 no data. The head-tip methods only resize or recolour the flipper.
 */
package com.dalvotix.client.util;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;

public class NoDataViewUtils {
    private ViewFlipper vfDataErrorLayout;
    private TextView noDataTextView;

    public NoDataViewUtils(View view, RequestDataCallBack callBack) {
        initView(view);
        addListeners(callBack);
    }

    public NoDataViewUtils(Activity view, RequestDataCallBack callBack) {
        initView(view);
        addListeners(callBack);
    }

    private void initView(View view) {
        vfDataErrorLayout = view.findViewById(R.id.data_error);
        noDataTextView = view.findViewById(R.id.tv_data_is_zero);
    }

    private void initView(Activity activity) {
        vfDataErrorLayout = activity.findViewById(R.id.data_error);
        noDataTextView = activity.findViewById(R.id.tv_data_is_zero);
    }

    /**
     * A tap on page 0, 1 or 2 retries the load, except that with no network it shows a toast and
     * does not call requestData. Taps on page 3 (no data) and any higher page are ignored. The
     * anonymous listener keeps a reference to the callback for as long as the flipper holds the
     * listener.
     */
    private void addListeners(RequestDataCallBack callBack) {
        vfDataErrorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (vfDataErrorLayout.getDisplayedChild()) {
                    case 0:
                    case 1:
                    case 2:
                        if (!ToolUtils.checkNetwork(vfDataErrorLayout.getContext())) {
                            ToolUtils.showToast(vfDataErrorLayout.getContext(), vfDataErrorLayout.getContext().getString(R.string.http_net_unavailable));
                            return;
                        }
                        callBack.requestData();
                        break;
                }
            }
        });
    }

    /**
     * The content view may be null, in which case only the flipper is hidden. The same null check
     * applies in every show method below.
     */
    public void showContent(View view) {
        vfDataErrorLayout.setVisibility(View.GONE);
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    public void showServerError(View view) {
        vfDataErrorLayout.setVisibility(View.VISIBLE);
        if (view != null)
            view.setVisibility(View.GONE);
        vfDataErrorLayout.setDisplayedChild(1);
    }

    public void showNoNet(View view) {
        vfDataErrorLayout.setVisibility(View.VISIBLE);
        if (view != null)
            view.setVisibility(View.GONE);
        vfDataErrorLayout.setDisplayedChild(2);
    }

    public void showNetError(View view) {
        vfDataErrorLayout.setVisibility(View.VISIBLE);
        if (view != null)
            view.setVisibility(View.GONE);
        vfDataErrorLayout.setDisplayedChild(0);
    }

    public void showNoData(View view, String msg) {
        vfDataErrorLayout.setVisibility(View.VISIBLE);
        if (view != null)
            view.setVisibility(View.GONE);
        // The page is switched first and the message set second, so the text of page 3 always
        // matches the latest call.
        vfDataErrorLayout.setDisplayedChild(3);
        noDataTextView.setText(msg);
    }

    /**
     * AbsListView.LayoutParams are used, so this form fits a flipper that sits in a list as a
     * header. It makes the header full size and applies the skin colour from SkinManager.
     */
    public void showHeadTips() {
        if (vfDataErrorLayout != null) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            vfDataErrorLayout.setLayoutParams(params);
            vfDataErrorLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
        }
    }


    /**
     * A 1-pixel height collapses the header while leaving it in the list. The background colour is
     * left unchanged.
     */
    public void hideHeadTips() {
        if (vfDataErrorLayout != null) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
            vfDataErrorLayout.setLayoutParams(params);
        }
    }

    /**
     * For a flipper inside a FrameLayout. Unlike the matching showHeadTips overload, it does not
     * change the background colour.
     */
    public void hideHeadTips(FrameLayout.LayoutParams params) {
        if (vfDataErrorLayout != null) {
            vfDataErrorLayout.setLayoutParams(params);
        }
    }

    public void showHeadTips(FrameLayout.LayoutParams params) {
        if (vfDataErrorLayout != null) {
            vfDataErrorLayout.setLayoutParams(params);
            vfDataErrorLayout.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
        }
    }

    public interface RequestDataCallBack {
        void requestData();
    }
}
