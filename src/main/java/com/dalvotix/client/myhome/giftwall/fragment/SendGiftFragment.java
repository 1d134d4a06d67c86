/*
 * Shows a paged list of gifts the user has sent, loaded eagerly rather than lazily, through
 * GiftLogListLoader with fixed filter values and 20 items per page. It uses its own layout with a
 * note title, a circle view and a group for the nothing-sent state. Each state override sets the
 * recycler, the circle and the group together, so every state has one fixed arrangement. Tapping
 * the note title asks the hosting MyGiftWallActivity, when that is the host, to open its fans
 * list.
 */
package com.dalvotix.client.myhome.giftwall.fragment;

import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.giftwall.MyGiftWallActivity;
import com.dalvotix.client.myhome.giftwall.logic.GiftLogListLoader;
import com.dalvotix.client.myhome.giftwall.adapter.SendGiftAdapter;

public class SendGiftFragment extends TDataListFragment {

    /**
     * These three views are looked up in initViews, and initListeners, initAdapter and every state
     * method assume that has already run.
     */
    private View noteTitleView;
    private View circleView;
    private Group noneGroup;

    @Override
    protected ListLogic createPresenter() {
        return createGiftLogListLoader();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createSendGiftAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return createGiftLogListLoader();
    }

    /**
     * Passes an empty bundle, since every filter value for this list is fixed in requestData.
     */
    public static SendGiftFragment newInstance() {
        Bundle args = new Bundle();

        SendGiftFragment fragment = new SendGiftFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Each call builds a new loader; requestData casts the presenter field back to
     * GiftLogListLoader.
     */
    protected GiftLogListLoader createGiftLogListLoader() {
        return new GiftLogListLoader(tag,this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }
    /**
     * Uses the same argument slots as the received-gift list, with 3, 2 and 0 in the first three
     * places. The page is loadedCount / pageSize + 1, so 20 loaded items with a page size of 20
     * request page 2.
     */
    @Override
    protected void requestData() {
        ((GiftLogListLoader) presenter).execute(new Object[]{3, 2, 0, loadedCount / pageSize + 1, pageSize});
    }

    @Override
    protected void initState2() {
        super.initState2();
        setPageSize(20);
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        noteTitleView = contentView.findViewById(R.id.note_title3);
        circleView = contentView.findViewById(R.id.circleView);
        // A ConstraintLayout Group applies its visibility to every view it references, so one call
        // shows or hides the whole nothing-sent block.
        noneGroup = (Group) contentView.findViewById(R.id.noneGroup);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.setRefreshView(null);
        viewFlipper.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.transparent));
        noteTitleView.setSelected(true);
    }
    @Override
    protected void initAdapter() {
        super.initAdapter();
        // The listener is registered here, and relies on initViews having set noteTitleView first.
        noteTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instanceof check also fails when getActivity() returns null after detaching,
                // so a late click does nothing.
                if (getActivity() instanceof MyGiftWallActivity){
                    ((MyGiftWallActivity)getActivity()).toFansListActivity();
                }
            }
        });
    }
    protected SendGiftAdapter createSendGiftAdapter() {
        return new SendGiftAdapter(this,dataList);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }
    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
    @Override
    protected int layoutId() {
        return R.layout.fragment_send_gift;
    }


    @Override
    protected void hideFrontLayout() {
        super.hideFrontLayout();
        recyclerLayout.setVisibility(View.VISIBLE);
        circleView.setVisibility(View.VISIBLE);
        // The nothing-sent group stays hidden whenever the list is in use.
        noneGroup.setVisibility(View.GONE);
    }

    @Override
    protected void showEmpty() {
        super.showEmpty();
        recyclerLayout.setVisibility(View.GONE);
        noneGroup.setVisibility(View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the circle's space in the layout, so views constrained to
        // it do not move.
        circleView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showNetworkSlow() {
        super.showNetworkSlow();
        // Errors hide both the list and the nothing-sent group, leaving the template's error view
        // and the circle.
        noneGroup.setVisibility(View.GONE);
        recyclerLayout.setVisibility(View.GONE);
        circleView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showNetError() {
        super.showNetError();
        noneGroup.setVisibility(View.GONE);
        recyclerLayout.setVisibility(View.GONE);
        circleView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showErrorText(String error) {
        super.showErrorText(error);
        noneGroup.setVisibility(View.GONE);
        recyclerLayout.setVisibility(View.GONE);
        circleView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showLoading() {
        super.showLoading();
        // Loading shows the list and circle, as the content state does, and hides the nothing-sent
        // group.
        noneGroup.setVisibility(View.GONE);
        recyclerLayout.setVisibility(View.VISIBLE);
        circleView.setVisibility(View.VISIBLE);
    }


}
