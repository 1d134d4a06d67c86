/*
 * Shows saved video drafts in a two-column grid and lets the user delete one draft or clear them
 * all. A DraftVideoLoader loads the drafts into the inherited items list, which DraftsListAdapter
 * renders. onLogicCallback empties items for two action codes before the base class handles a
 * result. A load runs on every onResume, on load-more and when a VideoRecordSave event arrives.
 * Both delete paths remove drafts through DraftManager2, then update items and the adapter on the
 * UI thread, ending in a clickable empty-state label that starts recording.
 */
package com.dalvotix.client.videorecord.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.coolshot.maven.draft.DraftInfo;
import com.zaltatro.coolshot.maven.draft.DraftManager2;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.videorecord.adapter.DraftsListAdapter;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.videorecord.entity.VideoRecordSave;
import com.dalvotix.client.videorecord.utils.VideoRecordUtils;
import com.dalvotix.client.videorecord.interaction.DraftVideoLoader;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.OffsetDecoration;

public class DraftsListActivity extends TDataListActivity {
    private TextView helpButton;
    private TextView tipsView;
    /**
     * Built lazily on the first confirmed delete and then reused by both the single-delete and the
     * clear-all path.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected BaseLogic creatLogic() {
        // Each call builds a new DraftVideoLoader. creatLogic and provideListLogic both get a fresh
        // instance rather than a shared one.
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The adapter from checkLogin is given this.items itself, so the in-place changes the
        // delete paths make to items show once notifyDataSetChanged is called.
        return checkLogin();
    }

    /**
     * Shared factory behind creatLogic and provideListLogic; toGetDataList casts the inherited
     * logic field back to DraftVideoLoader.
     */
    protected DraftVideoLoader reloadAfterLogin(){
        return new DraftVideoLoader(TAG, this);
    }

    @Override
    protected void findViews() {
        super.findViews();
        titleView = this.findViewById(R.id.client_layer_title_text);
        backButton = this.findViewById(R.id.client_layer_back_button);
        helpButton = this.findViewById(R.id.client_layer_help_button);
        tipsView = this.findViewById(R.id.tipsTv);
    }

    @Override
    protected void addListeners(){
        super.addListeners();
        helpButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // With no drafts listed, the clear button does nothing and no confirmation dialog
                // appears.
                if (items.size() == 0) {
                    return;
                }
                LogoutDialog dialog = new LogoutDialog(DraftsListActivity.this);
                dialog.setTitle("确定清空草稿箱内容?");
                dialog.setCancelText("取消");
                dialog.setExitText("确定");
                dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(DraftsListActivity.this);
                        }
                        loadingDialog.show();
                        // The background thread walks this copy rather than items, so it sees a
                        // fixed list even if the UI thread changes items while it runs.
                        final List<Object> snapshot = new ArrayList<Object>(items);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The clear-all path reports 1 here; the single-item delete in
                                // checkLogin reports 0.
                                UmsEventReporter.reportDraftDelete(1);
                                for (int i = 0; i < snapshot.size(); i++) {
                                    // Every snapshot entry is cast to DraftInfo, so items must
                                    // hold only DraftInfo objects when this runs.
                                    DraftManager2.deleteDraft(((DraftInfo) snapshot.get(i)).key);
                                }
                                try {
                                    // Keeps the loading dialog up at least half a second after the
                                    // last delete; an interrupt only prints the trace and the
                                    // thread carries on.
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.cancel();
                                        }
                                        // items is cleared only after the loop has passed every
                                        // entry of the snapshot to DraftManager2.delete.
                                        items.clear();
                                        ((DraftsListAdapter) adapter).notifyDataSetChanged();
                                        // The list is empty in every case here, so the empty-state
                                        // label is shown unconditionally.
                                        showNoData();
                                    }
                                });
                            }
                        }).start();
                    }
                });
                dialog.show();
            }
        });
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("草稿箱");
        this.refreshLayout.setRefreshView(null);
        // Converts 5 dp to pixels once and uses that value for all three offsets of the grid item
        // decoration.
        int offset = DisplayUtil.dip2px(this,5f);
        this.refreshLayout.getRecyclerView().addItemDecoration(new OffsetDecoration(offset,offset,offset));
        this.backButton.setVisibility(View.VISIBLE);
        this.helpButton.setVisibility(View.VISIBLE);
        helpButton.setText("清空");
        this.helpButton.setCompoundDrawables(null, null, null, null);
        loadingView.setBackgroundColor(getResources().getColor(R.color.b_color_c8));
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new GridLayoutManager(this,2);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    public void onLoadMore() {
        // Paging does not ask for a next page; it reruns the same toGetDataList load that onResume
        // uses.
        toGetDataList();
    }

    @Override
    protected void toGetDataList(){
        ((DraftVideoLoader)logic).load();
    }

    /**
     * Builds the grid adapter over this.items with a delete callback that confirms, removes the
     * draft through DraftManager2 and updates the list in place.
     */
    protected DraftsListAdapter checkLogin(){
        return new DraftsListAdapter(this, this.items, new DraftsListAdapter.DeleteListener() {
            @Override
            public void onDelete(final int position, final DraftInfo item) {
                LogoutDialog dialog = new LogoutDialog(DraftsListActivity.this);
                dialog.setTitle("确定删除该视频吗?");
                dialog.setCancelText("取消");
                dialog.setExitText("确定");
                dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        UmsEventReporter.reportDraftDelete(0);
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(DraftsListActivity.this);
                        }
                        loadingDialog.show();
                        // Unlike the clear-all path, this delete runs on the calling thread, so
                        // the loading dialog is shown and cancelled within the same call.
                        DraftManager2.deleteDraft(item.key);

                        // With one item left, clear() and remove(position) both leave an empty
                        // list; otherwise position is the index the adapter passed in and must lie
                        // within items.
                        if (items.size() == 1) {
                            items.clear();
                        } else {
                            items.remove(position);
                        }
                        ((DraftsListAdapter) adapter).notifyDataSetChanged();
                        if (items.size() <= 0) {
                            showNoData();
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }
                    }
                });
                dialog.show();
            }
        },this);
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_drafts_list;
    }

    @Override
    public void onLogicCallback(LogicResult result, int action) {
        // For action codes 32500 and 32503, items is emptied before the base class handles the
        // result, so afterwards the list holds only what that handling puts back.
        if(action == 32500 || action == 32503){
            items.clear();
        }
        super.onLogicCallback(result, action);
        // After action 32500 the tips line becomes visible and the load-more footer is removed, so
        // no further paging view is offered.
        if(action == 32500){
            tipsView.setVisibility(View.VISIBLE);
            if(refreshLayout.getLoadMoreView()!=null){
                refreshLayout.setLoadMoreView(null);
            }
        }
    }

    @Override
    protected void showNoData() {
        super.showNoData();
        // The tips line is hidden whenever the empty state shows; action 32500 in onLogicCallback
        // makes it visible again.
        tipsView.setVisibility(View.GONE);
        SpannableStringBuilder noDataLabel = new SpannableStringBuilder();
        noDataLabel.append("还没有合拍视频，去");
        SpannableString start = new SpannableString("录一个");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                VideoRecordUtils.getInstance().startRecord(DraftsListActivity.this);
                UmsEventReporter.reportWholeChooseTemplate(2);
            }
        };
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.b_color_c8));
        // Both spans cover the whole link text, so only that word is coloured and tappable; with
        // INCLUSIVE_EXCLUSIVE, text inserted at its start would join the span but text appended at
        // its end would not.
        start.setSpan(clickableSpan, 0, start.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        start.setSpan(span, 0, start.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        noDataLabel.append(start);
        noDataLabel.append("试试吧");
        // LinkMovementMethod is what lets taps reach the ClickableSpan; without it the link text
        // would not respond.
        noDataView.setMovementMethod(LinkMovementMethod.getInstance());
        noDataView.setText(noDataLabel);
        // The listener does nothing, but setting it marks the view clickable, and with setEnabled
        // below the view keeps taking touches.
        noDataView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
            }
        });
        noDataView.setEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.schoolreport_empty_pic);
        // setCompoundDrawables uses the drawable's bounds as given, so they are set first to its
        // minimum size; unset bounds would draw the picture at zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        noDataView.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    protected void showNetworkBusy() {
        super.showNetworkBusy();
        // Removes the picture that showNoData puts on the same view, so the busy state shows text
        // only.
        noDataView.setCompoundDrawables(null, null, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the foreground, so drafts saved elsewhere in the
        // meantime appear.
        toGetDataList();
    }

    /**
     * Named as an event-bus main-thread handler; when a VideoRecordSave event is delivered here,
     * the draft list is reloaded.
     */
    public void onEventMainThread(VideoRecordSave event){
        toGetDataList();
    }
}
