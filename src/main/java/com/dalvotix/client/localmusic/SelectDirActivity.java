/*
 * Lists one directory, given by the "dir" launch extra, in a recycler view backed by
 * FileListAdapter, and lets the user tick entries. The scan button returns the ticked paths as a
 * "dir" result with RESULT_OK, while back finishes with no result. The list does not refresh: the
 * pull-to-refresh view is removed and the load-more footer is put into its no-more state.
 * findLayerViews is overridden so that the title bar's help button serves as a select-all control.
 */
package com.dalvotix.client.localmusic;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.localmusic.adapter.FileListAdapter;
import com.dalvotix.client.localmusic.service.ScanRequest;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;

public class SelectDirActivity extends SingBaseCompatActivity {
    //View
    protected TextView selectAllText;
    private PullRefreshLoadRecyclerViewFor5sing pullRefreshView;
    private FileListAdapter dirAdapter;
    private TextView scanButton;

    /**
     * This root path comes from the intent and must be set before initClass builds the adapter,
     * which receives it.
     */
    private String dirPath;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected ScanRequest loginOneKey() {
        return new ScanRequest(TAG,this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_select_dir;
    }

    @Override
    protected void readIntentData(Intent data) {
        dirPath = data.getStringExtra("dir");
    }

    @Override
    protected void initClass() {
        dirAdapter = new FileListAdapter(this,dirPath);
    }

    @Override
    protected void findViews() {
        findLayerViews();
        pullRefreshView = (PullRefreshLoadRecyclerViewFor5sing)findViewById(R.id.ptr_recycle_parent);
        scanButton = (TextView)findViewById(R.id.bt_to_scan);
    }

    @Override
    protected void initViews() {
        titleView.setText("本地音乐");
        // The select-all control starts hidden with GONE; if it is shown, a tap asks the adapter
        // to tick every entry.
        selectAllText.setVisibility(View.GONE);
        selectAllText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        selectAllText.setText("全选");
        selectAllText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dirAdapter.checkAll();
            }
        });
        // The list scrolls vertically with a plain linear layout manager.
        pullRefreshView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        pullRefreshView.setNoMoreHideWhenNoMoreData(true);
        //不需要下拉刷新
        pullRefreshView.setRefreshView(null);
    }
    /**
     * Binds the help button as selectAllText. Throws if any of the three title-bar ids is missing,
     * and marks the page resumed, as the base findLayerViews does, only when all are found. Back
     * finishes without setting a result.
     */
    @Override
    protected void findLayerViews() {
        titleView = (TextView)this.findViewById(R.id.client_layer_title_text);
        if(titleView == null) {
            throw new RuntimeException("必须包含id为client_layer_title_text的TextView");
        } else {
            backButton = (ImageView)this.findViewById(R.id.client_layer_back_button);
            if(backButton == null) {
                throw new RuntimeException("必须包含id为client_layer_back_button的ImageButton");
            } else {
                selectAllText = (TextView)this.findViewById(R.id.client_layer_help_button);
                if(selectAllText == null) {
                    throw new RuntimeException("必须包含id为client_layer_help_button的ImageButton");
                } else {
                    resumed = true;
                    backButton.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected void addListeners() {
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ArrayList is Serializable, so the list travels as a serializable extra.
                // SelectSDCardActivity reads it back with getSerializableExtra under the same key.
                ArrayList<String> paths = dirAdapter.getCheckedPaths();
                Intent intent = new Intent();
                KGLog.d("xwd",paths.toString());
                intent.putExtra("dir",paths);
                // RESULT_OK is set whatever the number of ticked entries, so an empty selection is
                // returned as well.
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    protected void setAdapter() {
        pullRefreshView.getRecyclerView().setAdapter(dirAdapter);
        // The footer is set to NO_MORE at once so it never offers to load further items. The
        // earlier setNoMoreHideWhenNoMoreData(true) governs how that state is displayed.
        pullRefreshView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
    }

    /**
     * Results from the ScanRequest logic are not used on this screen.
     */
    @Override
    public void onLogicCallback(LogicResult result, int tag) {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }
}
