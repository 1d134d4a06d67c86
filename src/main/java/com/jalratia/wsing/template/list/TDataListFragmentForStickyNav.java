/*
 * Smaller list template for sticky-navigation pages. It keeps the presenter lifecycle, reuses one
 * root view and gates loading on login, but has no paging, refresh or result handling. Nothing in
 * this class assigns frontLayout, viewFlipper, noDataText, noWifiLayout or noLoginLayout, so a
 * subclass must set them before showNetError or loadDataIfVisible runs.
 */
package com.jalratia.wsing.template.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

/**
 * 数据列表的Fragment 模板
 * @param <L2> Presenter类型
 * @param <D>  数据类型
 * @param <A>  adapter
 */
public abstract class TDataListFragmentForStickyNav<L2 extends ListLogic, D, A extends RecyclerView.Adapter>
        extends SingBaseSupportFragment<L2> {
    /**
     * 请求的数据
     */
    protected ArrayList<D> dataList;

    protected int loadedCount;
    protected A adapter;
    protected int pageSize = 10;
    protected View rootView;
    protected L2 presenter;
    protected RelativeLayout frontLayout;
    protected ViewFlipper viewFlipper;
    protected TextView noDataText;
    protected RelativeLayout noWifiLayout;
    protected RelativeLayout noLoginLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    protected abstract L2 createPresenter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is inflated once and detached from any earlier parent before it is returned
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(layoutId(), container, false);
        }
        ViewGroup mGroup = (ViewGroup) rootView.getParent();
        if (null != mGroup) {
            mGroup.removeView(rootView);
        }
        return rootView;
    }

    protected abstract int layoutId();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isAdded()) {
            return;
        }
        // Loads only once the fragment is added and only while nothing has been loaded yet.
        if (isVisibleToUser && loadedCount == 0) {
            loadDataIfVisible();
        }
    }

    protected void hideFrontLayout() {
        frontLayout.setVisibility(View.GONE);
    }


    protected void showNetError() {
        // Flipper child 2 is shown, and noWifiLayout is enabled again for a retry tap.
        showContent();
        noDataText.setVisibility(View.VISIBLE);
        viewFlipper.setDisplayedChild(2);
        noWifiLayout.setEnabled(true);
    }

    protected void showContent() {
        frontLayout.setVisibility(View.VISIBLE);
    }

    protected abstract boolean requiresLogin();

    /**
     * 加载数据
     */
    protected void loadDataIfVisible() {
        // Acts only for pages that need a login. When logged in, it just hides the overlay; when
        // logged out, it empties the list and sets loadedCount to 0, so becoming visible again
        // retries.
        if (!requiresLogin()) return;
        if (!ToolUtils.checkNetwork(getActivity())) {
            if (dataList.size() == 0) {
                showNetError();
            } else {
                showToastRes(R.string.err_no_net);
            }
            return;
        }
        if (updateLoginState()) {
            hideFrontLayout();
        } else {
            loadedCount = 0;
            dataList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新登录状态
     */
    protected boolean updateLoginState() {
        // Unlike the paged template, noLoginLayout is not null-checked here, so it must be set.
        if (!MyApplication.getMyApplication().isLogin) {
            noLoginLayout.setVisibility(View.VISIBLE);
        } else {
            noLoginLayout.setVisibility(View.GONE);
        }
        return MyApplication.getMyApplication().isLogin;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(presenter != null)presenter.onDestroy();
    }

}
