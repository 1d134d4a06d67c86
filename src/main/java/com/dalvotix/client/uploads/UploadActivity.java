/*
 * Screen that lists upload records from the shared upload manager and starts new uploads. A
 * background message 0 loads every record; the UI handler then gets 16 (nothing) or 17 (the list)
 * and refills the shared list behind the adapter. A content observer on the manager's cursor
 * triggers a progress refresh, a full reload or an in-place update, depending on the change code.
 * Tapping the add header first checks the agreement box, then the user's real-name status, from
 * the cache or a one-off network fetch, before it opens the file picker.
 */
package com.dalvotix.client.uploads;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.zaltatro.framework.upload.provider.UploadManager;
import com.zaltatro.framework.upload.provider.UploadUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.database.UserCacheDb;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.RectAnimationParentView;
import com.dalvotix.client.widget.XXListView;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 上传歌曲管理界面
 */
public class UploadActivity extends SingBaseWorkerFragmentActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    XXListView listView;
    ImageView backButton29;
    RectAnimationParentView helpButton29;
    TextView titleText27;

    /**
     * Backing list of the adapter, cleared and refilled on the UI handler and passed to
     * setAllUploadInfos from the observer. Copy-on-write means an iteration already under way sees
     * a fixed snapshot.
     */
    CopyOnWriteArrayList<UploadInfo> uploadInfos = new CopyOnWriteArrayList<>();
    private UploadManager uploadManager;
    private UploadListAdapter adapter;
    /**
     * Held only so the content observer can be registered on it, and then unregistered and closed
     * in onDestroy.
     */
    private Cursor cursor;
    /**
     * 是否正在请求用户信息
     */
    private boolean userRequesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views must be found before setupViews runs, because setupViews uses them all.
        setContentView(R.layout.activity_upload);

        listView = (XXListView) findViewById(R.id.lv_upload);
        backButton29 = (ImageView) findViewById(R.id.client_layer_back_button);
        helpButton29 = (RectAnimationParentView) findViewById(R.id.client_layer_help_button);
        titleText27 = (TextView) findViewById(R.id.client_layer_title_text);
        setupViews();

        backButton29.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadActivity.this.finish();
            }
        });
    }

    void setupViews() {
        listView.setPullRefreshEnable(false);
        listView.setFooterAutoLoad(false);
        listView.setRefreshTime("");// 取消显示刷新时间
        listView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
        listView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
        listView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));

        helpButton29.setVisibility(View.INVISIBLE);
        backButton29.setVisibility(View.VISIBLE);
        titleText27.setText("上传歌曲");

        View headView = View.inflate(this, R.layout.upload_head, null);
        headView.findViewById(R.id.add).setOnClickListener(this);
        // The header is added as not selectable and takes list position 0, which onItemLongClick
        // has to skip.
        listView.addHeaderView(headView, null, false);

        uploadManager = MyApplication.getInstance().getUploadManager();
        adapter = new UploadListAdapter(this, uploadInfos);
        listView.setAdapter(adapter);

        // The query uses no projection, selection or sort. Its cursor serves as the hook for
        // change notifications.
        cursor = uploadManager.query(null, null, null, null);
        cursor.registerContentObserver(changeObserver);
        listView.setPullLoadEnable(false);
        listView.setFooterEmpty(false);
        // The footer shows a loading state until handleUiMessage calls stopLoadMore after the
        // first load.
        listView.showLoadMore();
        listView.manualLoadMore();

        listView.setOnItemLongClickListener(this);

        // Starts the first load on the background handler. The result comes back through
        // handleUiMessage.
        mBackgroundHandler.sendEmptyMessage(0);

    }

    @Override
    protected void handleBackgroundMessage(Message msg) {

        // Both a null and an empty result are sent as 16, and nothing is attached. Only 17 carries
        // the list in obj.
        if (msg.what == 0) {
            ArrayList<UploadInfo> infos = uploadManager.getAllUploadInfos();
            if (infos == null || infos.size() == 0) {
                mUiHandler.sendEmptyMessage(16);
                return;
            }
            Message msg2 = mUiHandler.obtainMessage(17, infos);
            KGLog.d("upload", "handleBackgroundMessage:" + infos.toString());
            mUiHandler.sendMessage(msg2);
        }

    }

    public void client_layer_back_button() {
        finish();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleUiMessage(Message msg) {
        // Any message stops the loading footer and clears the list, but only 17 refills it. So 16,
        // or any other code, leaves the screen empty.
        listView.stopLoadMore();
        listView.setFooterEmpty(true);
        uploadInfos.clear();
        if (msg.what == 17) {
            ArrayList<UploadInfo> infos = (ArrayList<UploadInfo>) msg.obj;
            uploadInfos.addAll(infos);
            KGLog.d("upload", "handleUiMessage:" + infos.toString());
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The agreement check runs before the view id is checked, so every click is blocked until
        // the box is ticked.
        if (!adapter.isAgreementChecked()) {
            ToastUtils.show(this, "请同意协议");
            return;
        }

        switch (v.getId()) {
        case R.id.add:
            UserCacheDb db = new UserCacheDb(this, "client_user_cache8");
            User user = db.getUser(String.valueOf(UserApi.getUserId()));
            if (user == null) {
                // While a fetch is in flight, further taps do nothing and show no message.
                if (!userRequesting) {
                    if (!ToolUtils.checkNetwork(this)) {
                        ToastUtils.show(this, getString(R.string.err_no_net));
                        return;
                    } else {
                        userRequesting = true;
                        new Thread(new UserFetchTask()).start();
                    }
                }
            } else {
                handleAuthResult(user.getAU());
            }
            break;
        default:
            break;
        }
    }

    /**
     * 处理实名认证结果：1 已通过，0 认证中，其他需认证
     * @param au 实名认证状态
     */
    private void handleAuthResult(int au) {
        // For example, a fetch that returns no user leaves au at -99, so it falls through to the
        // certification dialog.
        if (au == 1) {
            if (ToolUtils.isExistSdcard())
                startActivity(new Intent(this, SelectUploadActivity.class));
            else
                ToastUtils.show(this, "SD卡不可用，暂时不能上传歌曲");
        } else if (au == 0)
            ToastUtils.show(this, "实名认证通过后才可以上传歌曲");
        else {
            final ConfirmDialog dialog = new ConfirmDialog(UploadActivity.this);
            dialog.setLeftText("取消").setRightText("实名认证");
            dialog.setMessage("需实名认证才可以上传歌曲").setLeftClickListener(new ConfirmDialog.LeftClickListener() {
                @Override
                public void leftClick() {
                    dialog.cancel();
                }
            }).setRightClickListener(new ConfirmDialog.RightClickListener() {
                @Override
                public void rightClick() {
                    ActivityUtils.toCertification(UploadActivity.this);
                    dialog.cancel();
                }
            });
            // The dialog is skipped once the activity is finishing, so it never appears over a
            // closing screen.
            if(!isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Built with mUiHandler, so onChange runs on that handler's thread. Returning true from
     * deliverSelfNotifications also delivers changes the app made itself.
     */
    ContentObserver changeObserver = new ContentObserver(mUiHandler) {
        @Override
        public void onChange(boolean selfChange) {
            int code = uploadManager.queryHasChange();
            KGLog.d("upload", "ContentObserver:" + code);

            switch (code) {
            case 0:
                // The progress refresh happens only when a visible holder is bound to a real
                // record, meaning its id is not -1.
                if (adapter.currentProgressHolder != null && adapter.currentProgressHolder.id != -1) {
                    uploadManager.setProgressInfo(adapter.currentProgressHolder.info);
                    mUiHandler.post(refreshRunnable);
                }
                break;
            case 1:
                // 重新加载全部上传信息
                mBackgroundHandler.removeMessages(0);
                mBackgroundHandler.sendEmptyMessage(0);
                break;
            case 2:
                // The list is only redrawn when setAllUploadInfos returns true.
                if (uploadManager.setAllUploadInfos(uploadInfos)) {
                    mUiHandler.post(notifyRunnable);
                }
                break;
            default:
                break;
            }
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }
    };

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.currentProgressHolder.refreshProgress();
        }
    };

    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onDestroy() {
        // The observer is unregistered before the cursor is closed, so no change is delivered to a
        // closed cursor's observer.
        cursor.unregisterContentObserver(changeObserver);
        cursor.close();
        super.onDestroy();
    }

    /**
     * Runs on a plain thread. Every UI work is posted to mUiHandler. On an exception it clears
     * userRequesting and shows an error toast. On success it clears the flag only after
     * handleAuthResult has run on the UI thread.
     */
    class UserFetchTask implements Runnable {

        public void run() {
            UserApi api = new UserApi();
            int au = -99;
            try {
                User user = api.fetchUser(UserApi.getUserId());
                 if(user != null)
                 au = user.getAU();
            } catch (Exception e) {
                e.printStackTrace();
                userRequesting = false;
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(UploadActivity.this, getString(R.string.other_net_err));
                    }
                });
                return;
            }

            final int fau = au;
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleAuthResult(fau);
                    userRequesting = false;
                }
            });
        }
        
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if( position == 0 ) return true;
        // Converts the list position to an index into uploadInfos by subtracting the header count.
        // Out-of-range results are ignored, and returning true consumes the long click in every
        // case.
        int pos = position - listView.getHeaderViewsCount();
        if( pos >= 0 && pos < uploadInfos.size() ){
            UploadUtils.showDialog(this, uploadInfos.get( pos )._id);
        }
        return true;
    }

}
