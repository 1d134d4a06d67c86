/*
 * Shows a paged list of recommendation cards through the TDataListActivity template, with
 * RecommendCarLoader fetching data and RecommendCarAdapter holding the current card plus a
 * history. Request 101 sets the current card and request 102 moves it into history and records
 * whether more data is left. The activity manages the load-more footer by hand: it removes the
 * footer while the adapter is collapsed, hides it on CodeEvent 1, and restores it with the saved
 * state on CodeEvent 2. A DynamicHolder event with position 4 triggers a full refresh.
 */
package com.dalvotix.client.myhome.ui;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.R;
import com.dalvotix.client.find.release.event.DynamicHolder;
import com.dalvotix.client.myhome.adapter.RecommendCarAdapter;
import com.dalvotix.client.myhome.analytics.UmengEventLogger;
import com.dalvotix.client.myhome.entity.RecommendCarEntity;
import com.dalvotix.client.myhome.event.CodeEvent;
import com.dalvotix.client.myhome.loader.RecommendCarLoader;
import com.dalvotix.client.setting.HelpActivity;

import java.util.ArrayList;

public class StartRecommendCarActivity extends TDataListActivity {
    private ImageView helpButton;
    private LoadMoreView loadMoreView;
    /**
     * Remembers the footer state while the footer is detached, so CodeEvent 2 can put back the
     * state it had before CodeEvent 1.
     */
    private LoadMoreView.a_2 loadMoreState = LoadMoreView.a_2.NORMAL;

    @Override
    protected BaseLogic creatLogic() {
        // Each call builds a new loader, so the base logic and the list logic are separate
        // instances; toGetDataList sends its requests through the base logic field.
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Builds the RecommendCarAdapter over the base items list; several methods cast adapter to
        // that type, so it must stay a RecommendCarAdapter.
        return checkLogin();
    }

    protected RecommendCarLoader reloadAfterLogin() {
        return new RecommendCarLoader(TAG, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected String getNoDataText() {
        return "";
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The overridden findLayerViews also fetches and wires the help button, and it must run
        // before the visibility calls below because they use the views it assigns.
        findLayerViews();
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        titleView.setText("");

        // Sets a default item animator with 300 ms change and move animations, so cards animate
        // when they are replaced or moved into history.
        refreshLayout.getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        refreshLayout.getRecyclerView().getItemAnimator().setChangeDuration(300);
        refreshLayout.getRecyclerView().getItemAnimator().setMoveDuration(300);
        // A single footer instance is kept and attached or detached as needed, so its state
        // survives while it is off screen.
        loadMoreView = new LoadMoreView(this);
    }

    @Override
    protected void findLayerViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        // Each of the three title-bar views is required, and a layout without one of them fails at
        // once with a RuntimeException.
        if (titleView == null) {
            throw new RuntimeException("必须包含id为client_layer_title_text的TextView");
        }
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        if (backButton == null) {
            throw new RuntimeException("必须包含id为client_layer_back_button的ImageButton");
        }
        helpButton = (ImageView) findViewById(R.id.client_layer_help_button);
        if (helpButton == null) {
            throw new RuntimeException("必须包含id为client_layer_help_button的ImageButton");
        }
        // Sets the inherited resumed flag while the layer views are set up.
        resumed = true;
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengEventLogger.reportAgentIntroduction();
                Intent intent = new Intent(StartRecommendCarActivity.this, HelpActivity.class);
                intent.putExtra("TYPE", 6);
                intent.putExtra("URL", ApiUrls.WEB_BASE_URL + "topic/help/scout.html");
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void updateLoadMoreState(ArrayList list) {
        // A collapsed adapter gets no footer at all. Otherwise the footer is attached if it is
        // missing, and an empty page marks it NO_MORE while any other page marks it NORMAL; for
        // example, a request that returns 0 items shows NO_MORE.
        if (((RecommendCarAdapter) adapter).isCollapsed()) {
            refreshLayout.setLoadMoreView(null);
        } else {
            if (list.size() == 0) {
                if (refreshLayout.getLoadMoreView() == null) {
                    refreshLayout.setLoadMoreView(loadMoreView);
                }
                refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            } else {
                if (refreshLayout.getLoadMoreView() == null) {
                    refreshLayout.setLoadMoreView(loadMoreView);
                }
                refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
            }
        }
    }

    @Override
    public void onRefresh() {
        ((RecommendCarAdapter) adapter).clearHistory();
        super.onRefresh();
        refreshLayout.setLoadMoreView(null);
        loadMoreState = LoadMoreView.a_2.NORMAL;
    }

    @Override
    protected boolean enableLoadMore() {
        return true;
    }

    /**
     * Requests the page after pageIndex; for example, when pageIndex is 2, page 3 is requested.
     */
    @Override
    protected void toGetDataList() {
        ((RecommendCarLoader) logic).requestRecommendCars(pageIndex + 1);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_start_recommend_car;
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    public void onLogicCallback(LogicResult result, int requestId) {
        super.onLogicCallback(result, requestId);
        switch (requestId) {
            // The adapter's full-list flag is cleared before the new current card is stored.
            case 101:
                ((RecommendCarAdapter) adapter).setFullList(false);
                RecommendCarEntity entity = (RecommendCarEntity) result.getReturnObject();
                ((RecommendCarAdapter) adapter).setCar(entity);
                break;
            // arg1 holds the number of items returned; the footer is detached and the matching
            // state is only saved, so it is shown later when CodeEvent 2 reattaches the footer. A
            // count of 0 saves NO_MORE and any other count saves NORMAL.
            case 102:
                int count = result.getArg1();
                ((RecommendCarAdapter) adapter).moveToHistory();
                refreshLayout.setLoadMoreView(null);
                if (count == 0) {
                    loadMoreState = LoadMoreView.a_2.NO_MORE;
                } else {
                    loadMoreState = LoadMoreView.a_2.NORMAL;
                }
                break;
        }
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    protected RecommendCarAdapter checkLogin() {
        return new RecommendCarAdapter(items);
    }

    public void onEventMainThread(CodeEvent event) {
        // Saves the footer's state before it changes. After CodeEvent 1 the footer is detached, so
        // a following CodeEvent 2 skips this step and restores the state saved earlier.
        if (refreshLayout.getLoadMoreView() != null) {
            loadMoreState = refreshLayout.getLoadMoreView().getState();
        }
        if (event.getCode() == 1) {
            setLoadMoreState(LoadMoreView.a_2.NO_MORE);
            refreshLayout.setLoadMoreView(null);
        } else if (event.getCode() == 2) {
            refreshLayout.setLoadMoreView(loadMoreView);
            setLoadMoreState(loadMoreState);
        }
    }

    /**
     * Does nothing while the footer is detached.
     */
    private void setLoadMoreState(LoadMoreView.a_2 state) {
        if (refreshLayout.getLoadMoreView() != null) {
            refreshLayout.getLoadMoreView().setState(state);
        }
    }

    public void onEventMainThread(DynamicHolder playPosition) {
        // Only position 4 triggers a refresh; other positions are ignored.
        if (playPosition.position == 4) {
            onRefresh();
        }
    }
}
