/*
 * Lists the activities of one circle block, identified by the intent's block id, in pages loaded
 * by CircleActiveListRequest. In MODE_SHOW a tapped row opens that activity. In MODE_CHOICE the
 * tapped item is returned to the caller as the "choice" result and the screen closes. Ids passed
 * under CHOICE_IDS are stripped from each loaded page in setPlayPages, so those activities are not
 * listed.
 */
package com.dalvotix.client.community.active;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.community.active.adapter.CircleActiveAdapter;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.community.active.request.CircleActiveListRequest;
import com.dalvotix.client.util.ActivityUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class GetSendToActiveActivity extends TDataListActivity {

    protected CircleActiveListRequest reloadAfterLogin() {
        return new CircleActiveListRequest(TAG, this);
    }
    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }
    @Override
    protected ListLogic createListLogic() {
        return reloadAfterLogin();
    }
    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }
    @Override
    protected boolean setNeedObserver() {return false;}

    @Override
    protected int createContetntView() {
        return R.layout.activity_circle_active_list;
    }

    /**
     * Intent extra keys read by readIntentData; MODE defaults to MODE_SHOW when the extra is
     * missing.
     */
    public static final String CHOICE_IDS = "active_choice_id_list";
    public static final String CIRCLE_BLOCK_ID = "active_block_id";
    public static final String MODE = "active_list_mode";
    public static final int MODE_SHOW = 0;
    public static final int MODE_CHOICE = 1;
    private ArrayList<Integer> choiceIds;
    private String blockId;
    private int mode;

    @Override
    protected void readIntentData(Intent intent) {
        blockId = intent.getStringExtra(CIRCLE_BLOCK_ID);
        mode = intent.getIntExtra(MODE, MODE_SHOW);
        ArrayList<Integer> integerArrayListExtra = intent.getIntegerArrayListExtra(CHOICE_IDS);
        // choiceIds is always a fresh non-null list, empty when the caller passed none.
        choiceIds = new ArrayList<>();
        if (integerArrayListExtra != null) {
            choiceIds.addAll(integerArrayListExtra);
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
        titleView.setText("活动");
        helpButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * This request takes the page size before the page number, and it asks for the page after
     * pageIndex.
     */
    @Override
    protected void toGetDataList() {
        ((CircleActiveListRequest) logic).load(blockId, pageSize, pageIndex + 1);
    }

    protected CircleActiveAdapter checkLogin() {
        CircleActiveAdapter circleActiveAdapter = new CircleActiveAdapter(GetSendToActiveActivity.this, items, TAG);
        circleActiveAdapter.setListener(new AdapterListener() {
            @Override
            public void itemCallBack(ItemHolder itemHolder) {
                // Choice mode casts the item to Serializable for the result extra, so a
                // non-serializable item type would throw here.
                if (mode == MODE_CHOICE) {
                    Intent intent = new Intent();
                    intent.putExtra("choice", (Serializable) itemHolder.getData());
                    GetSendToActiveActivity.this.setResult(RESULT_OK, intent);
                    GetSendToActiveActivity.this.finish();
                } else {
                    // Browse mode opens the activity detail with the item's id and image.
                    CircleActive tdata = (CircleActive) itemHolder.getData();
                    ActivityUtils.toCircleActive(GetSendToActiveActivity.this, tdata.getId(), tdata.getImg(), 6);
                }
            }
        });
        return circleActiveAdapter;
    }

    @Override
    protected void setPlayPages(ArrayList list) {
        // Nothing happens when there is nothing to exclude or the page is empty; otherwise the
        // list is changed in place.
        if (choiceIds != null && !choiceIds.isEmpty() && list != null && list.size() > 0) {
            // Matches are collected first and removed afterwards, because removing inside the
            // indexed loop would shift later items. Example: a page with ids 4, 7 and 9 and
            // choiceIds [7] keeps 4 and 9.
            ArrayList<Object> remove = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < choiceIds.size(); j++) {
                    if (choiceIds.get(j) == ((CircleActive) list.get(i)).getId()) {
                        remove.add(list.get(i));
                    }
                }
            }
            list.removeAll(remove);
        }
    }
}
