/*
 * Shows recording drafts saved on the device and lets the user delete one, clear them all, or pick
 * one to send back to the calling activity. toGetDataList loads every draft through DraftsDao on a
 * background thread. It marks each draft enabled when its path is among the SelectedSongs labels,
 * then delivers the list on the UI thread through onLogicCallback with code 32500, or code 32503
 * when the list is empty. Deleting removes both the stored record and the file at the draft's
 * path. Picking a draft returns it under KEY_DRAFTS_ENTITY with result code RESULT_DRAFTS, after a
 * confirmation dialog unless KEY_SHOWTIPS was false.
 */
package com.dalvotix.client.community.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.community.adapter.DraftsAdapter;
import com.dalvotix.client.community.list.DraftsList;
import com.dalvotix.client.community.entity.DraftsEntity;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.util.SelectedSongs;
import com.dalvotix.client.community.drafts.DraftsDao;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.widget.LogoutDialog;
import com.zaltatro.common.skin.SkinManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 类描述：草稿箱
 */

public class DraftsActivity extends TDataListActivity implements AdapterListener{

    protected TextView layerTitleText;
    protected TextView clearButton;
    protected ImageView layerBackButton;
    /**
     * Result code passed to setResult when a draft is picked; the calling activity checks for it.
     */
    public final static int RESULT_DRAFTS = 103;
    public static final String KEY_DRAFTS_ENTITY = "key_drafts_entity";
    public static final String KEY_SHOWTIPS = "key_showtips";
    private LogoutDialog confirmDialog;
    /**
     * Whether picking a draft first asks the user to confirm dropping the current recording.
     */
    private boolean showTips = true;
    @Override
    protected BaseLogic creatLogic() {
        return createDraftsLogic();
    }

    @Override
    protected ListLogic provideListLogic() {
        return createDraftsLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createDraftsAdapter();
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    protected DraftsList createDraftsLogic() {
        return new DraftsList(TAG,this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        // Defaults to true, so the confirmation dialog shows unless the caller turns it off.
        showTips = intent.getBooleanExtra(KEY_SHOWTIPS,true);
    }

    @Override
    protected void findViews() {
        super.findViews();
        layerTitleText = (TextView) findViewById(R.id.client_layer_title_text);
        layerBackButton = (ImageView) findViewById(R.id.client_layer_back_button);
        clearButton = (TextView) findViewById(R.id.client_layer_help_button);
    }

    @Override
    protected void initViews() {
        super.initViews();
        layerTitleText.setText("草稿箱");
        clearButton.setText("清空");
        refreshLayout.setRefreshView(null);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Tapping the title closes the page, just like the back button.
        layerTitleText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });
        clearButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The confirmation dialog only opens when at least one draft is listed.
                if(items.size()>0){
                    confirmDialog = new LogoutDialog(DraftsActivity.this);
                    confirmDialog.setTitle("确定清空草稿箱内容?");
                    confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            // Deletes each draft's stored record and its audio file. The list is
                            // cleared only after the loop, so the indices stay valid while it
                            // runs.
                            for(int i=0;i<items.size();i++){
                                DraftsEntity entity = (DraftsEntity) items.get(i);
                                DraftsDao.deleteDraft(entity);
                                new File(entity.path).delete();
                            }
                            items.clear();
                            handleNoMore();
                            ((DraftsAdapter)adapter).notifyDataSetChanged();
                        }
                    });
                    confirmDialog.show();

                }
            }
        });
        layerBackButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void setAdapter() {
        // Registers this activity as the adapter's listener, so item taps reach itemCallBack.
        super.setAdapter();
        ((DraftsAdapter)adapter).setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(null!=adapter){
            ((DraftsAdapter)adapter).onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(null!=adapter){
            ((DraftsAdapter)adapter).refresh();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adapter!=null) {
            ((DraftsAdapter) adapter).stopPlayer();
        }
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void toGetDataList() {
        // Loads on a separate thread and posts every result and button change back through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<DraftsEntity> drafts = DraftsDao.loadDrafts();
                if(drafts!=null){
                    ArrayList<String> labels = SelectedSongs.getInstance().getLabels();
                    // With no selected labels, the enabled flags keep the values they were loaded
                    // with.
                    if(labels!=null&&labels.size()>0){
                        for(DraftsEntity entity : drafts){
                            // A draft whose path is among the selected labels is enabled, and the
                            // clear button is then dimmed to half opacity and disabled, so clear
                            // all cannot run while such a draft is listed.
                            if(labels.contains(entity.path)){
                                entity.enabled = true;
                                if(clearButton.isEnabled()){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            clearButton.setAlpha(0.5f);
                                            clearButton.setEnabled(false);
                                        }
                                    });
                                }
                            }else{
                                entity.enabled = false;
                            }
                        }
                    }
                }
                final LogicResult result = new LogicResult();
                // An empty list is reported as failure code 32503, and a non-empty one as success
                // code 32500 with the list as the return object.
                if (drafts.size() <= 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            result.setSuccess(false);
                            onLogicCallback(result, 32503);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            result.setSuccess(true);
                            result.setReturnObject(drafts);
                            onLogicCallback(result, 32500);
                        }
                    });
                }

            }
        }).start();
    }

    protected DraftsAdapter createDraftsAdapter() {
        return new DraftsAdapter(getApplicationContext(), items,TAG);
    }
    @Override
    public void onLogicCallback(LogicResult result, int what) {
        super.onLogicCallback(result, what);
        // Every callback marks the list as ended, because toGetDataList ignores the page index and
        // returns all drafts at once.
        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
    }

    @Override
    public void showPlayingAnimation(boolean isPlay) {

    }

    @Override
    public void itemCallBack(ItemHolder holder) {
        // The entity and position are captured when the item is tapped, so the dialog callbacks
        // act on that item.
        final DraftsEntity entity = (DraftsEntity) holder.getData();
        final int position = holder.getPosition();
        // Type 1 deletes the draft after confirmation. Type 2 returns the draft to the caller.
        switch (holder.getType()){
            case 1:
                confirmDialog = new LogoutDialog(DraftsActivity.this);
                confirmDialog.setTitle("是否确定删除该录音？");
                confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        DraftsDao.deleteDraft(entity);
                        new File(entity.path).delete();
                        if(items.size()>0) {
                            // Removes by the position captured at tap time, after deleting the
                            // stored record and the file.
                            items.remove(position);
                        }
                        // Once the last draft is gone, the list switches to its ended state.
                        if(items.size()==0){
                            handleNoMore();
                        }
                        ((DraftsAdapter)adapter).notifyDataSetChanged();
                    }
                });
                confirmDialog.show();
                break;
            case 2:
                File file = new File(entity.path);
                // A draft is only handed back if its file still exists at the stored path;
                // otherwise a toast explains why and nothing is returned.
                if(!file.isFile()){
                    showToast("发布失败：本地文件不存在");
                    return;
                }
                // When showTips is on, the user must confirm dropping the current recording before
                // the draft is returned.
                if(showTips){
                    confirmDialog = new LogoutDialog(this);
                    confirmDialog.setTitle("确定放弃当前录音？");
                    confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            returnDraftResult(entity);
                        }
                    });
                    confirmDialog.show();
                }else{
                    returnDraftResult(entity);
                }
                break;
        }
    }

    private void returnDraftResult(DraftsEntity entity) {
        CommunityStats.reportPostGatherEdit(4);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The entity goes into the result bundle as a Parcelable under KEY_DRAFTS_ENTITY.
        bundle.putParcelable(KEY_DRAFTS_ENTITY,entity);
        intent.putExtras(bundle);
        // Sets the result before finish, so the caller receives RESULT_DRAFTS with the draft.
        setResult(RESULT_DRAFTS,intent);
        finish();
    }

    @Override
    protected void showNoData() {
        super.showNoData();
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append("还没有录音哦");
        // LinkMovementMethod lets any clickable spans in the empty-state text respond to taps.
        noDataView.setMovementMethod(LinkMovementMethod.getInstance());
        noDataView.setText(span);
        noDataView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {

            }
        });
        noDataView.setEnabled(true);
        Drawable rightTip = SkinManager.getInstance().getDrawable(R.drawable.server_error_tip);
        // Bounds must be set by hand, because setCompoundDrawables draws with the bounds it is
        // given. This places the tip image above the empty-state text.
        rightTip.setBounds(0, 0, rightTip.getMinimumWidth(), rightTip.getMinimumHeight());
        noDataView.setCompoundDrawables(null, rightTip, null, null);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_drafts;
    }

    @Override
    protected boolean requiresLogin() {
        // The drafts page can be opened without signing in.
        return false;
    }
}
