/*
 * Lists topics page by page and handles a tap by the mode passed in the START_KEY extra. FOR_LOOK
 * opens the detail screen, FOR_GET_BACK returns the SubjectDetail under CALLBACK_KEY, and
 * FOR_VIDEO_GET_BACK returns an MVTopic built from the id and title. Paging goes through
 * SubjectPagedRequest: toGetDataList asks for the next page, and updateLoadMoreState marks the end
 * when a page comes back empty.
 */
package com.dalvotix.client.subject;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.coolshot.maven.mv.entity.MVTopic;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.event.RelationEvent;
import com.dalvotix.client.subject.adapter.SubjectAdapter;
import com.dalvotix.client.subject.entity.SubjectDetail;
import com.dalvotix.client.subject.request.SubjectPagedRequest;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.OffsetDecoration;
import com.ypy.eventbus.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * 话题列表
 */
public class SubjectListActivity extends TDataListActivity {
    /**
     * 点击话题进入话题详情
     */
    public static final int FOR_LOOK = 2;
    /**
     * 点击话题后将其作为结果返回
     */
    public static final int FOR_GET_BACK = 1;

    /**
     * Tapping a topic in this mode returns an MVTopic under the "MVTopic" extra instead of the
     * detail.
     */
    public static final int FOR_VIDEO_GET_BACK = 3;

    @IntDef({FOR_LOOK, FOR_GET_BACK,FOR_VIDEO_GET_BACK})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SubjectListTypeAnnotation {

    }

    public static final String CALLBACK_KEY = "data_kk";
    /**
     * Intent extra for the mode. It defaults to FOR_LOOK when absent.
     */
    public static final String START_KEY = "SubjectListActivityType";
    /**
     * 跳转来源，启动Activity之前的意图获得
     */
    @SubjectListTypeAnnotation
    private int listType;

    @Override
    protected BaseLogic creatLogic() {
        // Every call builds a new request object. creatLogic and provideListLogic do not share one
        // instance.
        return reloadAfterLogin();
    }

    /**
     * toGetDataList casts logic to SubjectPagedRequest, so both providers return that type.
     */
    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }


    protected SubjectPagedRequest reloadAfterLogin() {
        return new SubjectPagedRequest(TAG, this);
    }


    @Override
    protected void readIntentData(Intent intent) {
        listType = intent.getIntExtra(START_KEY, FOR_LOOK);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }



    @Override
    protected int createContetntView() {
        return R.layout.activity_subject;
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Only FOR_GET_BACK gets the picker title. The video mode shows the general title.
        if (listType == FOR_GET_BACK) {
            titleView.setText("选择话题");
        } else {
            titleView.setText("话题");
        }
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        // Converts 18dp to pixels, for example 54 px at density 3, and passes it to the item
        // decoration.
        int px = ToolUtils.dip2px(this, 18);
        refreshLayout.getRecyclerView().addItemDecoration(new OffsetDecoration(0,px,0));
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * Asks for the page after pageIndex, so pageIndex 0 requests page 1, with pageSize items per
     * page.
     */
    @Override
    protected void toGetDataList() {
        ((SubjectPagedRequest) logic).loadPage(pageSize, pageIndex + 1, true);
    }

    protected SubjectAdapter checkLogin() {
        return new SubjectAdapter(this, items);
    }

    @Override
    protected void setAdapter() {
        // The listener is attached after the base class sets the adapter, which is the
        // SubjectAdapter made by createAdapter.
        super.setAdapter();
        ((SubjectAdapter) adapter).setOnSubjectClickListener(new SubjectAdapter.OnSubjectClickListener() {
            @Override
            public void onSubjectClick(SubjectDetail item) {

                switch (listType) {
                    case FOR_GET_BACK:
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The whole SubjectDetail travels as a Serializable extra.
                        bundle.putSerializable(CALLBACK_KEY, item);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case FOR_LOOK:
                        // Posted before opening the new detail, so any open detail page closes
                        // itself through its type 8 handler.
                        EventBus.getDefault().post(new RelationEvent(8));
                        ActivityUtils.toSubjectDetail((ContextProvider) SubjectListActivity.this, String.valueOf(item.getID()), item.getImg());
                        break;
                    case FOR_VIDEO_GET_BACK:
                        intent = new Intent();
                        intent.putExtra("MVTopic", new MVTopic(item.getID(), item.getTitle()));
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    protected void updateLoadMoreState(ArrayList result) {
        if (refreshLayout.getLoadMoreView() != null) {
            // Only an empty page ends paging. Any non-empty page keeps load-more active, even when
            // it is shorter than pageSize.
            if (result.size() == 0) {
                refreshLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
            } else {
                refreshLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NORMAL);
            }
        }
    }

}
