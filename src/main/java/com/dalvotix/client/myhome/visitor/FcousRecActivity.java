/*
 * Lists recommended musicians for the logged-in user, paging through FocusRecUserRequest and
 * dropping anyone the user already follows. The user id comes from UserApi rather than the intent,
 * and the screen finishes at once if it is not positive. After each data change, followed users
 * are removed and, if nothing remains, another load is requested; follow changes arriving through
 * onEventMainThread update the matching rows in place.
 */
package com.dalvotix.client.myhome.visitor;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.analytics.UmsEventLogger;
import com.dalvotix.client.myhome.visitor.adapter.FcousRecInAdapter;
import com.dalvotix.client.myhome.visitor.request.FocusRecUserRequest;
import com.dalvotix.client.myhome.visitor.entity.FcousRecUser;

import java.util.ArrayList;

public class FcousRecActivity  extends TDataListActivity {

    private int userId;


    /**
     * creatLogic and provideListLogic each build their own FocusRecUserRequest; toGetDataList
     * casts logic to that type, so both must keep returning it.
     */
    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }

    protected FocusRecUserRequest reloadAfterLogin() {
        return new FocusRecUserRequest(TAG, this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        userId = UserApi.getUserId();
        if (userId <= 0) {
            showToast("数据异常");
            this.finish();
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("音乐人推荐");
        //埋点
        UmsEventLogger.reportExposure20166();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * Sends the current user id, the page size and pageIndex + 1 as the page number.
     */
    @Override
    protected void toGetDataList() {
        ((FocusRecUserRequest) logic).loadRecommend(UserApi.getUserId(), pageSize, pageIndex + 1);
    }

    @Override
    protected void onDataChanged() {
        // Matches are collected first and removed with removeAll afterwards, so items is not
        // changed while the loop walks it. Example: three users where two have isFollow 1 leaves
        // one row; if all three were followed, items is empty and another load starts.
        ArrayList tmpL = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (((FcousRecUser) items.get(i)).getIsFollow() == 1) {
                tmpL.add(items.get(i));
            }
        }
        items.removeAll(tmpL);
        if (items.isEmpty()) {
            toGetDataList();
        }
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    protected FcousRecInAdapter checkLogin() {
        return new FcousRecInAdapter(this, items);
    }

    /**
     * holder.message carries a user id as text and holder.code the new follow flag; the loop does
     * not stop at a match, so every row with that id is updated, and each match resets the adapter
     * data and redraws the whole list.
     */
    public void onEventMainThread(IntStringHolder holder){
        if (items!=null&&adapter!=null){
            for (int i = 0; i <items.size() ; i++) {
                if (TextUtils.equals(String.valueOf(((FcousRecUser) items.get(i)).getId()), holder.message)){
                    ((FcousRecUser) items.get(i)).setIsFollow(holder.code);
                    ((FcousRecInAdapter)adapter).setData(items);
                    ((FcousRecInAdapter)adapter).notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_data_list;
    }
}
