/*
 * Abstract base for a list screen hosted in a fragment: it inflates the subclass layout, finds a
 * RecyclerView plus a loading panel holding a tip text and a progress bar, and switches which of
 * them is visible as results arrive. The host framework calls createLogic or initState2 to get the
 * list logic, initViews and initListeners to wire the views, and onPostCreateHook to attach the
 * adapter from createAdapter. Fetching happens in the subclass's loadData2. Results come back
 * through onLogicCallback keyed by an integer type, which clears or keeps items according to
 * loadedCount, so only the first successful load replaces earlier rows.
 */
package com.jalratia.wsing.template.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

/**
 * Description :一个基础模版列表Fragment 抽象类
 */
public abstract class BaseDataListFragment<L1 extends ListLogic, D, A extends RecyclerView.Adapter> extends
        SingBaseSupportFragment {
    /**
     * Rows for the list, created in initState2; a successful result clears them only while
     * loadedCount is zero.
     */
    protected ArrayList<D> items;
    protected RelativeLayout loadingLayout;
    protected TextView tipView;
    protected ProgressBar progressBar;

    // extrenal view, you can operate it
    protected RecyclerView recyclerView;
    protected A adapter;

    protected int pageSize = 10;
    /**
     * Size of items after the last successful result; zero means the next success clears items
     * before onDataLoaded adds to it.
     */
    protected int loadedCount;

    @Override
    protected BaseLogic createLogic() {
        // Uses the same factory as initState2, so each call may produce a separate logic object.
        return createLogic2();
    }

    @Override
    protected void initState2() {
        logic = createLogic2();
        items = new ArrayList<D>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root parameters are not resolved against
        // the container and nothing is attached here; the framework attaches the returned view.
        View view = inflater.inflate(getLayoutId2(), null);
        return view;
    }

    @Override
    protected void handleArguments(Bundle arguments) {

    }

    @Override
    protected void initViews(View rootView) {
        // All four ids must exist in the layout from getLayoutId2; a missing one leaves its field
        // null, and the first visibility change on it throws.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.ll_loading);
        tipView = (TextView) rootView.findViewById(R.id.tv_show);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void initListeners() {
        // Tapping the loading panel retries: the spinner shows first, and with no network the
        // panel falls back to the retry state without calling loadData2.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                if (ToolUtils.checkNetwork(getActivity()) == false) {
                    showNetErrorView();
                    return;
                }
                loadData2();
            }
        });
    }

    @Override
    protected void initAdapter() {

    }

    @Override
    protected void onPostCreateHook() {
        // Runs after initViews, so recyclerView is already found when the adapter is attached.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }

    protected abstract A createAdapter();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void loadData() {
        // Only switches to the loading state; the fetch itself happens in loadData2, which this
        // class reaches only from the retry tap.
        showLoading();
    }

    protected abstract void loadData2();

    @Override
    public void onLogicCallback(LogicResult result, int type) {
        // 32500 carries the loaded data, the other codes report empty or failed loads
        switch (type) {
            case 32500:
                // A zero loadedCount marks the first load, so old rows are dropped before
                // onDataLoaded adds the new ones.
                if (loadedCount == 0) {
                    items.clear();
                }
                showContent();
                //manager data
                ArrayList<D> resultData = (ArrayList<D>) result.getReturnObject();
                // onDataLoaded is where a subclass moves the result into items; loadedCount is
                // read back afterwards, so ten rows on the first load make every later result add
                // to the list instead of clearing it.
                onDataLoaded(result);
                loadedCount = items.size();
                int resultCount = resultData.size();
                break;
            case 32502:
                // With nothing shown the panel offers a retry; with rows visible only a toast
                // appears and the list stays as it is.
                if (items.size() == 0) {
                    showEmptyRetry();
                } else {
                    showToast(result.getMessage());
                }
                break;
            case 32501:
                if (items.size() == 0) {
                    showErrorView(result.getMessage());
                } else {
                    showToast(result.getMessage());
                }
                break;
            // With rows shown this case changes nothing; with an empty list every view is hidden.
            case 32503:
                if (items.size() == 0) {
                    hideAll();
                }
                break;
            case 32504:
                if (items.size() == 0) {
                    showErrorView(result.getMessage());
                } else {
                    showToast(result.getMessage());
                }
                break;
        }
    }

    protected void onDataLoaded(LogicResult result) {

    }


    /**
     * Shows the retry panel without the spinner; tapping it runs the listener from initListeners.
     */
    protected void showEmptyRetry() {
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tipView.setText("刷新看看");
    }

    protected void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Gives the same panel and fixed tip text as showEmptyRetry and showNetErrorView.
     */
    protected void showErrorView(String message) {
        //拉取失败进入重试
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tipView.setText("刷新看看");
    }

    protected void hideAll() {
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    protected void showNetErrorView() {
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tipView.setText("刷新看看");
    }

    /**
     * The loading panel also holds the spinner; the list stays hidden while it shows.
     */
    protected void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        tipView.setText("加载中···");
    }

    protected abstract int getLayoutId2();

    /**
     * The base version returns null, so logic stays null unless a subclass overrides this.
     */
    protected L1 createLogic2() {
        return null;
    }

}
