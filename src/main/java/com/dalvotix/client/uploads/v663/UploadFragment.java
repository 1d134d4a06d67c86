/*
 * Shows the upload records held by the application's UploadManager in a list, and lets the user
 * start a new upload. initState2 opens a cursor on the manager and registers a content observer on
 * it. Each change notification asks the manager what changed, then either pushes progress to the
 * adapter's current item or reloads the whole list through the UploadInfoTask logic. Results come
 * back through onLogicCallback and are copied into the shared uploadList that the adapter
 * displays. Tapping add or the empty view reads the saved sign-in record and branches on its AU
 * value.
 */
package com.dalvotix.client.uploads.v663;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.zaltatro.framework.upload.provider.UploadManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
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

public class UploadFragment extends SingBaseSupportFragment {

    private PullRefreshLoadRecyclerViewFor5sing refreshRecyclerView;
    private ErrViewUtil errViewUtil;
    private UploadListAdapter adapter;
    private TextView noDataTextView;
    /**
     * Created with the no-argument constructor when the class loads, so it uses the looper of the
     * loading thread; observer callbacks and the progress runnable run on it.
     */
    private static Handler mainHandler = new Handler();

    private UploadManager uploadManager;
    private Cursor cursor;
    private User user;
    /**
     * The adapter is handed this same instance each time, and onLogicCallback refills it in place
     * with clear and addAll rather than replacing it.
     */
    private CopyOnWriteArrayList<UploadInfo> uploadList = new CopyOnWriteArrayList<>();

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    protected UploadInfoTask createPresenter() {
        return new UploadInfoTask(tag, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View checkPointView=inflater.inflate(R.layout.fragment_upload_doing, null);
        return checkPointView;
    }

    @Override
    protected void handleArguments(Bundle bundle) {

    }

    @Override
    protected void initState2() {
        uploadManager = MyApplication.getInstance().getUploadManager();
        // The cursor is never read in this class; it only carries the change notifications, so it
        // must stay open until onDestroy unregisters and closes it.
        cursor = uploadManager.query(null,null,null,null);
        cursor.registerContentObserver(contentObserver);
        // The adapter starts with no data; initListeners and onLogicCallback dereference it, so it
        // has to exist before either runs.
        adapter = new UploadListAdapter(getActivity(),null);
    }

    private ContentObserver contentObserver = new ContentObserver(mainHandler) {
        @Override
        public boolean deliverSelfNotifications() {
            // Returning true means changes made by this process's own uploads still reach
            // onChange.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            int changeCode = uploadManager.queryHasChange();
            KGLog.d("upload","ContentObserverUPdate:"+changeCode);
            //根据不同的状态决定如何监听更新
            switch (changeCode){
                case 0:
                    // Skips the progress push when no item is being tracked or the tracked item
                    // has id -1.
                    if(adapter.currentProgress !=null && adapter.currentProgress.id!=-1) {
                        uploadManager.setProgressInfo(adapter.currentProgress.info);
                        // The progress update is posted to the handler rather than run inline, so
                        // it runs as a later message on that looper.
                        mainHandler.post(progressUpdater);
                    }
                    break;
                case 1:
                    ((UploadInfoTask)logic).loadUploadInfos(uploadManager);
                    break;
                case 2:
                    ((UploadInfoTask)logic).loadUploadInfos(uploadManager);
                    break;
            }
        }
    };

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            adapter.currentProgress.updateProgress();
        }
    };

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.setUploads(uploadList);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void initViews(View view) {
        refreshRecyclerView = (PullRefreshLoadRecyclerViewFor5sing) view.findViewById(R.id.ptr_recycle_parent);
        noDataTextView = (TextView) view.findViewById(R.id.no_data_tv);
    }

    @Override
    protected void initListeners() {
        // Null refresh and load-more views leave the list without pull gestures; new data arrives
        // through the content observer instead.
        refreshRecyclerView.setRefreshView(null);
        refreshRecyclerView.setLoadMoreView(null);
        refreshRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshRecyclerView.getRecyclerView().setAdapter(adapter);
        // getView() returns the root from onCreateView only after that method has returned, and
        // initAdapter relies on errViewUtil already being set here.
        errViewUtil = new ErrViewUtil(getView());
        adapter.setAddClickListener(new UploadListAdapter.AddClickListener() {
            @Override
            public void onAddClick() {
                ensureUserAndCheckAuth();
            }
        });
    }

    @Override
    protected void initAdapter() {
        errViewUtil.setErrCallback(new ErrViewUtil.ErrCallback() {
            @Override
            public void onNetOrServerErrClick() {

            }

            @Override
            public void onNoDataClick() {
                ensureUserAndCheckAuth();
            }

            @Override
            public void onNoWifiClick() {

            }
        });
    }

    /**
     * The user is cached after the first successful read of signsx.data. Later calls skip the
     * file, so a changed sign-in record is not seen until the fragment is recreated.
     */
    private void ensureUserAndCheckAuth() {
        if(user==null) {
            UserSign sign = ToolUtils.loadObjectFromFile(getActivity(), "signsx.data");
            if(sign==null){
                // A missing sign-in file is treated the same as AU value 0.
                handleAuthState(0);
                return;
            }
            User userLocal = sign.getUser();
            if(userLocal==null){
                handleAuthState(0);
                return;
            }
            user = userLocal;
        }
        handleAuthState(user.getAU());

    }

    @Override
    protected void loadData() {

        ((UploadInfoTask)logic).loadUploadInfos(uploadManager);
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {
        // Request code 1 means no uploads, 2 means a list was loaded, and any other code is
        // ignored.
        switch (requestCode){
            case 1:
                // The list is cleared and pushed to the adapter, so stale rows vanish before the
                // empty view shows.
                uploadList.clear();
                adapter.setUploads(uploadList);
                adapter.notifyDataSetChanged();
                errViewUtil.showNoData("当前没有上传歌曲哦");
                errViewUtil.enableNodataView();
                noDataTextView.setCompoundDrawables(null,null,null,null);
                SpannableString spannableString = new SpannableString("\n点击去上传");
                spannableString.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorTextGreen)),0,spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // append adds the green "click to upload" line after whatever text the view
                // already holds.
                noDataTextView.append(spannableString);
                break;
            case 2:
                ArrayList<UploadInfo> info = (ArrayList<UploadInfo>) result.getReturnObject();
                // Reverses the returned list in place, so [a, b, c] from the task is shown as c,
                // b, a.
                Collections.reverse(info);
                uploadList.clear();
                uploadList.addAll(info);
                adapter.setUploads(uploadList);
                adapter.notifyDataSetChanged();
                errViewUtil.showContent();
                break;
            default:
                break;
        }
    }

    /**
     * AU 1 opens the file picker, or shows a toast when no SD card exists. AU 0 shows a toast. Any
     * other value, for example 2, offers the certification dialog.
     */
    private void handleAuthState(int state) {
        if (state == 1) {
            if (ToolUtils.isExistSdcard()) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), GetFileActivity.class);
                startActivity(intent);
            } else {
                ToastUtils.show(getActivity(), "SD卡不可用，暂时不能上传歌曲");
            }
        } else if (state == 0) {
            ToastUtils.show(getActivity(), "实名认证通过后才可以上传歌曲");
        } else {
            // 没有进行实名认证
            final LogoutDialog dialog = new LogoutDialog(getActivity());
            dialog.setCancelText("取消").setExitText("实名认证").setTitle("需实名认证才可以上传歌曲")
                    .setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            dialog.cancel();
                        }
                    }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    ActivityUtils.toCertification(getActivity());
                    dialog.cancel();
                }
            });
            // The dialog is built every time but shown only while the fragment is visible;
            // otherwise it is dropped.
            if (isVisible()) {
                dialog.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The observer is detached before the cursor closes, so no change callback reaches a
        // closed cursor.
        cursor.unregisterContentObserver(contentObserver);
        cursor.close();
        super.onDestroy();
    }
}
