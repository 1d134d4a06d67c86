/*
 * Shows the upload queue held by the app's UploadManager and lets the user add songs to it. A
 * cursor over the manager carries a ContentObserver: progress-only changes update the adapter's
 * current progress row, and other changes reload the list through UploadInfoTask after 500 ms.
 * beginAction and each UploadEvent reload it at once. Load results arrive in onLogicCallback as
 * either a list or an empty state. Adding a song checks the signed-in user's AU state, then opens
 * GetFileActivity, shows a toast or offers real-name certification. The cursor and observer live
 * from initClass until onDestroy.
 */
package com.dalvotix.client.uploads.v663;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.upload.provider.UploadEvent;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.zaltatro.framework.upload.provider.UploadManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.uploads.v663.adapter.UploadListAdapter;
import com.dalvotix.client.uploads.v663.scan.UploadInfoTask;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ErrViewUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadActivity extends SingBaseCompatActivity {

    private UploadListAdapter adapter;

    private PullRefreshLoadRecyclerViewFor5sing recyclerPanel;
    private User user;

    /**
     * Each clear or addAll copies the backing array, and iterators see a fixed snapshot, so the
     * adapter can walk the list while a callback replaces its contents.
     */
    private CopyOnWriteArrayList<UploadInfo> uploadList = new CopyOnWriteArrayList<>();
    private UploadManager uploadManager;
    private Cursor cursor;
    /**
     * The field is static, so one Handler serves the observer and the progress posts of every
     * instance of this activity.
     */
    private static Handler mainHandler = new Handler();

    private TextView noDataText;

    private ErrViewUtil errView;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected UploadInfoTask loginOneKey() {
        return new UploadInfoTask(TAG, this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.fragment_upload_doing;
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected void initClass() {
        MyHomeReport.reportUploadPage();
        errView = new ErrViewUtil(this);
        uploadManager = MyApplication.getInstance().getUploadManager();
        // The query uses all-null arguments; the cursor is kept to register changeObserver and is
        // closed in onDestroy.
        cursor = uploadManager.query(null, null, null, null);
        // changeObserver is a field initializer that runs at construction, before initClass, so it
        // is not null here even though it is declared further down.
        cursor.registerContentObserver(changeObserver);
        // The adapter is created here with a null list because initViews attaches it to the
        // RecyclerView before any data is loaded.
        adapter = new UploadListAdapter(this, null);
    }


    private ContentObserver changeObserver = new ContentObserver(mainHandler) {
        @Override
        public void onChange(boolean selfChange) {
            int workType = uploadManager.queryHasChange();
            KGLog.d("upload", "ContentObserverUPdate:" + workType);
            // 0: only progress changed, 1 and 2: reload the upload list
            switch (workType) {
                case 0:
                    // This branch acts only when the adapter has a current progress row with a
                    // real id (not -1). The info goes to the manager first, and the row is redrawn
                    // in a later pass of the main thread.
                    if (adapter.currentProgress != null && adapter.currentProgress.id != -1) {
                        uploadManager.setProgressInfo(adapter.currentProgress.info);
                        mainHandler.post(progressUpdater);
                    }
                    break;
                // Both list-changing types reload after 500 ms rather than at once.
                case 1:
                    ((UploadInfoTask) logic).loadUploadInfosDelayed(uploadManager, 500L);
                    break;
                case 2:
                    ((UploadInfoTask) logic).loadUploadInfosDelayed(uploadManager, 500L);
                    break;
            }
        }


        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }
    };

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            adapter.currentProgress.updateProgress();
        }
    };

    private Runnable listRefresher = new Runnable() {
        @Override
        public void run() {
            adapter.setUploads(uploadList);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void findViews() {
        findLayerViews();
        recyclerPanel = (PullRefreshLoadRecyclerViewFor5sing) findViewById(R.id.ptr_recycle_parent);
        noDataText = (TextView) findViewById(R.id.no_data_tv);
    }

    @Override
    protected void initViews() {
        recyclerPanel.setRefreshView(null);
        recyclerPanel.setLoadMoreView(null);
        recyclerPanel.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        recyclerPanel.getRecyclerView().setAdapter(adapter);

        adapter.setAddClickListener(new UploadListAdapter.AddClickListener() {
            @Override
            public void onAddClick() {
                goPasswordLogin();
            }
        });

        titleView.setText("待上传歌曲");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void addListeners() {
        errView.setErrCallback(new ErrViewUtil.ErrCallback() {
            @Override
            public void onNoDataClick() {
                goPasswordLogin();
            }

            @Override
            public void onNetOrServerErrClick() {

            }

            @Override
            public void onNoWifiClick() {

            }
        });
    }

    private void goPasswordLogin() {
        // The user is read once from the "signsx.data" file and kept in the field, so later clicks
        // skip the file. A missing sign, or a sign without a user, is treated as state 0.
        if (user == null) {
            UserSign sign = ToolUtils.loadObjectFromFile(this, "signsx.data");
            if (sign == null) {
                handleAuthState(0);
                return;
            }
            // This local shadows the field until it is assigned on the success path.
            User user = sign.getUser();
            if (user == null) {
                handleAuthState(0);
                return;
            }
            this.user = user;
        }
        // AU picks the outcome in handleAuthState: 1 opens the file picker, 0 shows a toast, and
        // any other value, say 2, opens the certification dialog.
        int state = user.getAU();
        handleAuthState(state);
    }

    /**
     * Loads the list once when the activity starts; later loads come from the observer and from
     * UploadEvent.
     */
    @Override
    protected void beginAction() {
        ((UploadInfoTask) logic).loadUploadInfos(uploadManager);
    }

    @Override
    public void onLogicCallback(LogicResult result, int taskid) {
        switch (taskid) {
            case 2:
                // Task 2 carries the loaded list, which is reversed before display, so a load of
                // [a, b, c] is shown as c, b, a.
                ArrayList<UploadInfo> loadData = (ArrayList<UploadInfo>) result.getReturnObject();
                Collections.reverse(loadData);
                // The list is cleared and refilled rather than replaced, so the adapter keeps the
                // same list instance.
                uploadList.clear();
                uploadList.addAll(loadData);
                adapter.setUploads(uploadList);
                adapter.notifyDataSetChanged();
                errView.showContent();
                break;
            case 1:
                // Task 1 is the empty result: the list is emptied and the no-data view is enabled,
                // and its onNoDataClick callback from addListeners starts the same add flow.
                uploadList.clear();
                adapter.setUploads(uploadList);
                adapter.notifyDataSetChanged();
                errView.showNoData("当前没有上传歌曲哦");
                errView.enableNodataView();
                // Removes any compound drawables from the no-data text, then appends a new line
                // with a green span covering all of it.
                noDataText.setCompoundDrawables(null, null, null, null);
                SpannableString spannableString = new SpannableString("\n点击去上传");
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTextGreen))
                        , 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                noDataText.append(spannableString);
                break;
        }
    }

    private void handleAuthState(int state) {
        // State 1 still needs external storage; without it, only a toast is shown.
        if (state == 1) {
            //跳转本地文件页面
            if (ToolUtils.isExistSdcard()) {
                Intent t = new Intent();
                t.setClass(this, GetFileActivity.class);
                startActivity(t);
            } else {
                ToastUtils.show(this, "SD卡不可用，暂时不能上传歌曲");
            }
        } else if (state == 0) {
            ToastUtils.show(this, "实名认证通过后才可以上传歌曲");
        } else {
            // The dialog is final so the anonymous listeners below can reference it; the confirm
            // button opens certification and then closes the dialog.
            final LogoutDialog dialog = new LogoutDialog(this);
            dialog.setCancelText("取消")
                    .setExitText("实名认证")
                    .setTitle("需实名认证才可以上传歌曲")
                    .setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            dialog.cancel();
                        }
                    })
                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            ActivityUtils.toCertification(UploadActivity.this);
                            dialog.cancel();
                        }
                    });
            dialog.show();
        }
    }


    @Override
    public void onDestroy() {
        // The observer is unregistered before the cursor is closed, and only then is the base
        // class destroyed.
        cursor.unregisterContentObserver(changeObserver);
        cursor.close();
        super.onDestroy();
    }

    public void onEventMainThread(UploadEvent event) {
        // Events are ignored until logic and uploadManager exist, so an event arriving before
        // initClass sets the manager causes no load.
        if (logic != null && uploadManager != null) {
            ((UploadInfoTask) logic).loadUploadInfos(uploadManager);
        }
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
