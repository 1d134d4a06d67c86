/*
 * Shows a paged list of song extension records, loaded by SongExtLogListLoader and drawn by
 * SongExtAdapter over the inherited items list. The base list activity drives loading through
 * toGetDataList. This class supplies the loader, adapter, layout manager and texts, and calls
 * MusicianTaskUmsLogger when the views are set up and after back is pressed.
 */
package com.dalvotix.client.myhome.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.adapter.SongExtAdapter;
import com.dalvotix.client.myhome.loader.SongExtLogListLoader;
import com.dalvotix.client.myhome.musiciantask.MusicianTaskUmsLogger;

public class ExtensionLogActivity extends TDataListActivity {

    protected SongExtLogListLoader reloadAfterLogin() {
        return new SongExtLogListLoader(TAG, this);
    }

    @Override
    protected BaseLogic creatLogic() {
        // Each call builds a new loader, so logic and the list logic are separate objects.
        // toGetDataList casts logic, so this must stay a SongExtLogListLoader.
        return this.reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
    }

    @Override
    protected void initViews() {
        MusicianTaskUmsLogger.sendExposure4352();
        super.initViews();
        // INVISIBLE hides the help button but keeps its space in the title bar.
        helpButton.setVisibility(View.INVISIBLE);
        titleView.setText("推广记录");
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * Asks for the page after pageIndex, with pageSize rows; with pageIndex 0 and a pageSize of 20
     * that is page 1 with 20 rows.
     */
    @Override
    protected void toGetDataList() {
        ((SongExtLogListLoader) logic).loadPage(pageIndex + 1, pageSize);
    }

    @Override
    protected String getNoDataText() {
        return "ε=(´ο｀*)))没有推广记录，\n快去推广歌曲吧~";
    }

    protected SongExtAdapter checkLogin() {
        // The adapter is given this activity and the inherited items list.
        return new SongExtAdapter(this, items);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_song_ext_log;
    }

    @Override
    protected void readIntentData(Intent intent) {
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void beginAction() {
        super.beginAction();
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        // The click is reported only after the base back handling has run.
        MusicianTaskUmsLogger.sendClick4353();
    }
}
