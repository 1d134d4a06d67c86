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
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.zaltatro.framework.upload.provider.UploadManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.visitor.MyHomeReportUtils;
import com.dalvotix.client.uploads.v663.adapter.UploadListAdapter;
import com.dalvotix.client.uploads.v663.logic.UploadPresenter;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ErrViewUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 正在上传的歌曲
 *
 */

public class UploadActivity extends SingBaseCompatActivity {
    private PullRefreshLoadRecyclerViewFor5sing recyclerView;

    private UploadListAdapter uploadAdapter;
    private ErrViewUtil errViewUtil;
    private UploadManager uploadManager;

    private TextView noDataText;
    private User user;

    private Cursor cursor;
    /**
     * The adapter is given this same instance. Callbacks clear and refill it instead of replacing
     * it.
     */
    private CopyOnWriteArrayList<UploadInfo> uploads = new CopyOnWriteArrayList<>();

    @Override
    protected BaseLogic creatLogic() {
        return createLogic();
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void getCreateData(Intent intent) {

    }

    @Override
    protected int createContetntView() {
        return R.layout.fragment_upload_doing;
    }

    protected UploadPresenter createLogic() {
        return new UploadPresenter(TAG, this);
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void initClass() {
        MyHomeReportUtils.reportUploadPage();
        errViewUtil = new ErrViewUtil(this);
        uploadManager = MyApplication.getInstance().getUploadManager();
        // The cursor over all uploads is kept open only to receive change notifications. onDestroy
        // unregisters and closes it.
        cursor = uploadManager.query(null, null, null, null);
        // uploadObserver is a field initializer, so it is already set when initClass runs.
        cursor.registerContentObserver(uploadObserver);
        // Starts with no list. Query callbacks supply the uploads.
        uploadAdapter = new UploadListAdapter(this, null);
    }

    @Override
    protected void findViews() {
        initTitleBar();
        recyclerView = (PullRefreshLoadRecyclerViewFor5sing) findViewById(R.id.ptr_recycle_parent);
        noDataText = (TextView) findViewById(R.id.no_data_tv);
    }

    @Override
    protected void initViews() {
        recyclerView.setRefreshView(null);
        recyclerView.setLoadMoreView(null);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        recyclerView.getRecyclerView().setAdapter(uploadAdapter);
        uploadAdapter.setActionListener(new UploadListAdapter.UploadActionListener() {
            @Override
            public void onAction() {
                checkAccessAndOpen();
            }
        });
        titleText.setText("待上传歌曲");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void addListeners() {
        errViewUtil.setErrCallback(new ErrViewUtil.ErrCallback() {
            @Override
            public void onNoWifiClick() {

            }

            @Override
            public void onNetOrServerErrClick() {

            }

            @Override
            public void onNoDataClick() {
                //没有数据的时候点击进入选文件页面
                checkAccessAndOpen();
            }
        });
    }


    /**
     * 检查是否可以上传
     */
    private void checkAccessAndOpen() {
        // The user is cached after the first successful read of "signsx.data". A missing file or a
        // file with no user counts as status 0.
        if (user == null) {
            UserSign us = (UserSign) ToolUtils.loadObjectFromFile(this, "signsx.data");
            if (us == null) {
                handleUserStatus(0);
                return;
            }
            User u = us.getUser();
            if (u == null) {
                //未登录
                handleUserStatus(0);
                return;
            }
            user = u;
        }

        // getAU is the status. 1 opens file selection, 0 shows the guest toast, and any other
        // value shows the certification dialog.
        handleUserStatus(user.getAU());
    }

    @Override
    protected void beginAction() {
        ((UploadPresenter) logic).queryUploads(uploadManager);
    }


    @Override
    public void onLogicCallback(LogicResult logicResult, int action) {
        switch (action) {
            case 1://上传列表数据为空
                uploads.clear();
                uploadAdapter.setUploads(uploads);
                uploadAdapter.notifyDataSetChanged();
                errViewUtil.showNoData("当前没有上传歌曲哦");
                errViewUtil.enableNodataView();
                // Drawables are removed first, then a green "\n点击去上传" line is appended below the
                // no-data message.
                noDataText.setCompoundDrawables(null, null ,null, null);
                SpannableString ss = new SpannableString("\n点击去上传");
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTextGreen)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                noDataText.append(ss);
                break;
            case 2:
                ArrayList<UploadInfo> uploadList = (ArrayList<UploadInfo>) logicResult.getReturnObject();
                // Reversed in place, so rows show in the opposite order to the presenter's result.
                Collections.reverse(uploadList);
                uploads.clear();
                uploads.addAll(uploadList);
                uploadAdapter.setUploads(uploads);
                uploadAdapter.notifyDataSetChanged();
                errViewUtil.showContent();
                break;

        }
    }

    private static Handler mainHandler = new Handler();
    /**
     * deliverSelfNotifications returns true, so changes made by this process also reach onChange.
     */
    private ContentObserver uploadObserver = new ContentObserver(mainHandler) {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Code 0 updates only the bound progress row. Codes 1 and 2 re-query the whole list.
            int changeCode = uploadManager.queryHasChange();
            KGLog.d("upload", "ContentObserverUPdate:" + changeCode);
            switch (changeCode) {
                case 0:
                    // Position -1 means the progress holder is not bound to a row, so no progress
                    // is pushed.
                    if (uploadAdapter.progressHolder != null && uploadAdapter.progressHolder.position != -1) {
                        uploadManager.setProgressInfo(uploadAdapter.progressHolder.info);
                        mainHandler.post(refreshTask);
                    }
                    break;
                case 1:
                    ((UploadPresenter) logic).queryUploads(uploadManager);
                    break;
                case 2:
                    //刷新当前正在上传的任务列表
                    ((UploadPresenter) logic).queryUploads(uploadManager);
                    break;
            }
        }
    };

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // progressHolder is read again when this runs. The null check happened only when it
            // was posted.
            uploadAdapter.progressHolder.refresh();
        }
    };

    private Runnable updateListTask = new Runnable() {
        @Override
        public void run() {
            uploadAdapter.setUploads(uploads);
            uploadAdapter.notifyDataSetChanged();
        }
    };


    private void handleUserStatus(int status) {
        switch (status) {
            case 1:
                //正常用户，放行
                if (ToolUtils.isExistSdcard()) {
                    Intent intent = new Intent();
                    intent.setClass(this, GetFileActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.show(this, "SD卡不可用，暂时不能上传歌曲");
                }
                break;
            case 0:
                //游客
                ToastUtils.show(this, "实名认证通过后才可以上传歌曲");
                break;
            default:
                //未实名认证用户
                final ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setLeftButtonText("取消")
                        .setRightButtonText("实名认证")
                        .setMessage("需实名认证才可以上传歌曲")
                        .setLeftClickListener(new ConfirmDialog.LeftClickListener() {
                            @Override
                            public void leftClick() {
                                dialog.cancel();
                            }
                        })
                        .setRightClickListener(new ConfirmDialog.RightClickListener() {
                            @Override
                            public void rightClick() {
                                ActivityUtils.toCertification(UploadActivity.this);
                                dialog.cancel();
                            }
                        });
                dialog.show();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The observer is unregistered before the cursor is closed, and both happen before the
        // base teardown.
        cursor.unregisterContentObserver(uploadObserver);
        cursor.close();
        super.onDestroy();
    }
}
