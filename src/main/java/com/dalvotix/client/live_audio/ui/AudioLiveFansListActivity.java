/*
 * Shows the daily fan ranking for one live audio room as a single, non-refreshable list.
 * readIntentData takes the room id and start user id from the intent extras, and toGetDataList
 * passes them to a FansListPresenter. The presenter and a FansListAdapter bound to the shared
 * items list are created here, while the TDataListActivity base class runs the list lifecycle. The
 * list is capped at 100 entries, and a fixed message is shown when nobody has sent a gift yet.
 */
package com.dalvotix.client.live_audio.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.adapter.FansListAdapter;
import com.dalvotix.client.live_audio.presenter.FansListPresenter;

public class AudioLiveFansListActivity extends TDataListActivity {
    /**
     * Both ids default to empty strings, so a request still carries non-null values when the
     * intent has no extras.
     */
    private String roomId = "";
    private String startUserId = "";

    @Override
    protected ListLogic provideListLogic() {
        return createPresenter();
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * Takes no page number, unlike the online-user list, so every call asks for the same room and
     * start user.
     */
    @Override
    protected void toGetDataList() {
        ((FansListPresenter) logic).getFansList(roomId, startUserId);

    }

    protected RecyclerView.Adapter onCreateAdapter() {
        return createAdapter();
    }

    @Override
    protected String getNoDataText() {
        return "还没有人给TA送礼，快去支持TA吧";
    }


    protected ListLogic onCreatePresenter() {
        return createPresenter();
    }

    protected boolean isRegisterEventBus() {
        return false;
    }

    protected boolean isTranslucentStatusBar() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_audio_live_online_users;
    }

    @Override
    protected void initClass() {
        super.initClass();
        // Caps the list at 100 items, while the online-user screen uses Integer.MAX_VALUE.
        setMaxCount(100);
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
        titleView.setText("本日粉丝榜");

    }

    @Override
    protected void beginAction() {
        super.beginAction();
        startLoading();
        // Puts the footer into its loading state straight away, so progress shows before the first
        // response arrives.
        refreshLayout.getLoadMoreView().setState(com.linfaxin.recyclerview.headfoot.LoadMoreView.a_2.LOADING);

    }

    protected FansListPresenter createPresenter() {
        return new FansListPresenter(TAG, this);
    }

    protected FansListAdapter createAdapter() {
        return new FansListAdapter(items, this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        // The intent and its extras are both checked; if either is missing, the fields keep their
        // empty defaults.
        if (intent != null && intent.getExtras() != null) {
            roomId = intent.getExtras().getString("roomId", "");
            startUserId = intent.getExtras().getString("start_user_id", "");
            Logger.debug("roomId :" + roomId + " startUserId:" + startUserId);
        }


    }



    @Override
    protected boolean setNeedObserver() {
        return false;
    }
}
