/*
 * Base list fragment for user search that sends at most one exposure report per search. search
 * records the keyword and arms logPending. The next result callback with flag 32500, 32503 or
 * 32504 then reports the search type and keyword and disarms logPending. Flag 1601 bypasses the
 * parent handler and goes to onUsersLoaded.
 */
package com.dalvotix.client.search;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.dalvotix.client.model.User;
import com.dalvotix.client.search.stats.SearchUmsReport;

import java.util.ArrayList;

public abstract class BaseSearchUserFragment<L extends ListLogic,T,A extends RecyclerView.Adapter>
        extends TDataListFragment<L,T,A> implements Searchable {

    protected String keyword;
    protected boolean logPending;

    @Override
    public void onLogicCallback(LogicResult result, int flag) {
        // For flag 1601 the return object is cast unchecked to ArrayList<User>, so a result with
        // that flag must carry that list.
        if (flag != 1601) {
            super.onLogicCallback(result, flag);
        } else {
            onUsersLoaded((ArrayList<User>) result.getReturnObject());
        }
        switch (flag) {
            case 32503:
            case 32504:
                // A blank keyword never reports, and a second matching callback before the next
                // search finds logPending already false.
                if (!TextUtils.isEmpty(keyword) && logPending) {
                    SearchUmsReport.reportTypeStateExposure(getSearchType(), "", keyword);
                    logPending = false;
                }
                break;

            case 32500:
                if (!TextUtils.isEmpty(keyword) && logPending) {
                    logPending = false;
                    SearchUmsReport.reportTypeStateExposure(getSearchType(), "", keyword);
                }
                break;
        }
    }


    @Override
    public void search(String keyword) {
        logPending = true;
        this.keyword = keyword;
    }


    /**
     * 获取type
     */
    public abstract String getSearchType();

    protected void onUsersLoaded(ArrayList<User> songLists) {

    }
}
