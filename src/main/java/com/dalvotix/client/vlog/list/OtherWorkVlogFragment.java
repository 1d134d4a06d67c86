/*
 * Lists another user's vlogs in the grid, with the uid and key_type passed through the fragment
 * arguments. Each page request sends the uid, the next page number and a vlog type mapped from
 * key_type to a VlogTagListLogic, and the adapter receives the same type as its source. A
 * VlogPositionEvent removes all items whose pid equals the event value and shows the empty state
 * when none remain.
 */
package com.dalvotix.client.vlog.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.vlog.VlogEntity;
import com.dalvotix.client.vlog.play.VlogPositionEvent;

import java.util.ArrayList;

/**
 * 他人主页Vlog fragment
 */
public class OtherWorkVlogFragment extends VlogListFragment {
    private int userId;
    private int keyType;

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createVlogAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * handleArguments reads back the same keys; a missing key_type reads as 0 and maps to vlog
     * type -1.
     */
    public static OtherWorkVlogFragment newInstance(int userId, int keyType) {
        OtherWorkVlogFragment fragment = new OtherWorkVlogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", userId);
        bundle.putInt("key_type", keyType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        userId = arguments.getInt("uid");
        keyType = arguments.getInt("key_type");
    }

    protected VlogTagListLogic resetRefreshState() {
        return new VlogTagListLogic(tag, this);
    }

    @Override
    protected void requestData() {
        ((VlogTagListLogic) presenter).requestVlogTagList(userId, pageNo + 1, pageSize, resolveVlogType());
    }


    protected VlogListAdapter createVlogAdapter() {
        return new VlogListAdapter(this, dataList, 1, resolveVlogType());
    }

    /**
     * Example: key type 1 gives 1, key type 3 gives 2, and key type 2 or any other value gives -1.
     */
    private int resolveVlogType() {
        int vlogType;
        switch (keyType) {
            case 1:
                vlogType = 1;
                break;


            case 3:
                vlogType = 2;
                break;
            default:
                vlogType = -1;
                break;
        }
        return vlogType;
    }


    /**
     * Collecting the matches before removeAll avoids changing the list while it is being indexed;
     * any duplicate pids are all removed.
     */
    public void onEventMainThread(VlogPositionEvent event) {

        if (dataList != null) {
            ArrayList<VlogEntity> deleteSelects = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                if (((VlogEntity) dataList.get(i)).getPid() == event.getPosition()) {
                    deleteSelects.add((VlogEntity) dataList.get(i));
                }
            }
            dataList.removeAll(deleteSelects);
            ((VlogListAdapter) adapter).notifyDataSetChanged();
            if (dataList.isEmpty()) {
                showEmpty();
            }
        }


    }


    @Override
    protected String getEmptyText() {
        return "TA还没有Vlog作品哦";
    }

}
