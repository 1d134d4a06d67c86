/*
 * Lists post replies page by page through PostReplyList, using the ID of the last loaded reply as
 * the cursor. Results pass to the base class first, and callback 32500 also posts MessageEvent(5,
 * 0, 1) on the default EventBus. Both presenter factories build a new PostReplyList from the
 * fragment's tag and the fragment itself.
 */
package com.dalvotix.client.myhome.message;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.message.adapter.PostReplyAdapter;
import com.dalvotix.client.community.entity.PostReply;
import com.dalvotix.client.myhome.message.event.MessageEvent;
import com.dalvotix.client.myhome.message.list.PostReplyList;
import com.ypy.eventbus.EventBus;

public class PostReplyFragment extends BaseMessageFragment {
    @Override

    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override

    protected RecyclerView.Adapter createAdapter() {
        return createPostReplyAdapter();
    }


    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    protected PostReplyList resetRefreshState() {
        return new PostReplyList(tag, this);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_my_post_reply;
    }

    @Override
    protected void requestData() {
        // Loads only while forceVisible is set, passing the last reply's ID and the boxed
        // pageSize.
        if (forceVisible) {
            ((PostReplyList) presenter).loadPage(getLastReplyId(), Integer.valueOf(pageSize));
        }
    }


    @Override
    public void onLogicCallback(LogicResult result, int callbackId) {
        super.onLogicCallback(result, callbackId);
        if (callbackId == 32500) {
            EventBus.getDefault().post(new MessageEvent(5, 0, 1));
        }
    }

    public String getLastReplyId() {
        // Returns "0" when the list is empty or loadedCount is 0. Otherwise it casts the last
        // element to PostReply and returns its numeric ID as text, so a last ID of 1234 gives
        // "1234".
        return (dataList != null && dataList.size() > 0 && loadedCount != 0) ? String.valueOf(((PostReply) dataList.get(dataList.size() - 1)).getID()) : "0";
    }

    protected PostReplyAdapter createPostReplyAdapter() {
        // The adapter is built with this fragment and dataList.
        return new PostReplyAdapter(this, dataList);
    }

    @Override
    public void reloadData() {
        // Requests data only when there is no list, or when the list is empty and the fragment is
        // attached.
        if (dataList == null || (dataList.size() == 0 && isAdded())) {
            requestData();
        }
    }
}
