/*
 * A paged list of the user's recordings in one of two modes, set by the "type" argument. Type 1
 * reads local entries from ArrangerDao on a background thread; type 2 requests pages of uploaded
 * entries through the ArrangerTaskList presenter. Loaded data goes into the base fragment's
 * onLogicCallback as action 32500 when non-empty, or 32503 when empty. The item menu calls
 * onMoreAction to delete, share or upload an entry. The local delete worker posts action 14 back.
 * Action 20 handles uploaded deletes and action 3 handles uploads, while message 25 on the shared
 * handler carries upload progress. Playback is delegated to the listener given to newInstance.
 */
package com.dalvotix.client.arranger.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.common.share.ShareDialog;
import com.dalvotix.client.R;
import com.dalvotix.client.arranger.adapter.MyArrangerListAdapter;
import com.dalvotix.client.arranger.db.ArrangerDao;
import com.dalvotix.client.arranger.entity.ArrangerEntity;
import com.dalvotix.client.arranger.request.ArrangerTaskList;
import com.dalvotix.client.arranger.stats.InspirationStats;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.dialog.UploadProgressDialog;
import com.dalvotix.client.widget.LogoutDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * 我的灵感碎片列表
 */

public class MyArrangerListFragment extends TDataListFragment<ListLogic, ArrangerEntity, RecyclerView.Adapter> implements Handler.Callback, ArrangerMoreDialog.MoreActionListener {
    /**
     * This Handler is created when the fragment is constructed and uses that thread's looper. It
     * forwards each message to the Handler.Callback method below. The presenter and the worker
     * threads all report through this one handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyArrangerListFragment.this.handleMessage(msg);
        }
    };
    /**
     * This is set by newInstance, handed to the adapter in onPostCreateHook, and used to stop
     * playback when the playing row is deleted.
     */
    private MyArrangerListAdapter.OnPlayerListener itemListener;//外部播放监听器
    /**
     * 1 means local and 2 means uploaded; for any other value requestData loads nothing.
     */
    private int fragmentType;
    private UploadProgressDialog uploadDialog;
    private MessageLoadingDialog loadingDialog;
    private ShareDialog shareDialog;

    @Override
    protected void initState2() {
        super.initState2();
        // The upload dialog cannot be dismissed by the user. Only the action 3 and 20 callbacks
        // close it.
        uploadDialog = new UploadProgressDialog(getActivity());
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setCancelable(false);
        ((ArrangerTaskList) presenter).setHandler(handler);
    }

    @Override
    protected String getEmptyText() {
        return "暂无灵感,点击右上角开始录制吧";
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        //1 本地，2 已上传

        fragmentType = arguments.getInt("type");
    }

    @Override
    protected ListLogic createPresenter() {
        return createListLogic();
    }

    @Override
    protected BaseLogic createLogic() {
        return createListLogic();
    }

    protected ArrangerTaskList createListLogic() {
        return new ArrangerTaskList(tag, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    //点击事件交给activity代为处理
    public static MyArrangerListFragment newInstance(int type, MyArrangerListAdapter.OnPlayerListener listener) {
        MyArrangerListFragment fragment = new MyArrangerListFragment();
        // The play listener is kept as a field; only the type is stored in the arguments bundle.
        fragment.onSongEvent(listener);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter11();
    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
        ((MyArrangerListAdapter)adapter).setPlayerListener(itemListener);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_my_arranger;
    }

    /**
     * For uploaded entries, the page number is derived from loadedCount. For example, pageSize 20
     * with 40 loaded requests page 3. Local mode reads the whole table every time.
     */
    @Override
    protected void requestData() {
        //已上传
        if (fragmentType == 2) {
            ((ArrangerTaskList) presenter).loadList(loadedCount / pageSize + 1, pageSize);
        } else if (fragmentType == 1) {
            //本地读数据库
            loadLocalArrangers();
        }
    }

    /**
     * The database query runs off the main thread. The list then goes to handleMessage as message
     * 1, which turns it into a LogicResult on the handler's thread.
     */
    private void loadLocalArrangers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ArrangerEntity> entities = ArrangerDao.queryEntries(getContext());
                Message msg = handler.obtainMessage(1);
                msg.obj = entities;
                handler.sendMessage(msg);
            }
        }
        ).start();
    }


    /**
     * The file is removed if it exists, then the database row keyed by the same path. Action 14
     * with the row index is then posted to the handler's thread, so the list is only changed
     * there.
     */
    private void deleteArranger(final String path, final int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                if (file.isFile()) {
                    file.delete();
                }
                ArrangerDao.deleteEntry(getActivity(), path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogicResult logicResult = new LogicResult();
                        logicResult.setSuccess(true);
                        logicResult.setMessage("删除成功");
                        logicResult.setArg1(position);
                        onLogicCallback(logicResult, 14);
                    }
                });
            }
        }).start();
    }

    protected MyArrangerListAdapter createAdapter11() {
        return new MyArrangerListAdapter(getContext(), dataList, fragmentType, this, this);
    }

    /**
     * 接收消息
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // A non-empty list is passed on as a successful result under 32500. An empty list
                // sends a default LogicResult under 32503.
                ArrayList<ArrangerEntity> entities = (ArrayList<ArrangerEntity>) msg.obj;
                LogicResult result = new LogicResult();
                if (entities.size() > 0) {
                    //有数据
                    result.setSuccess(true);
                    result.setReturnObject(entities);
                    onLogicCallback(result, 32500);
                } else {
                    onLogicCallback(result, 32503);
                }
                break;
            case 25:
                // arg1 is the upload percentage; onMoreAction sets the dialog maximum to 100.
                uploadDialog.setProgress(msg.arg1);
                break;

        }
        return false;
    }


    /**
     * logic回调函数，成功或失败
     */
    @Override
    public void onLogicCallback(LogicResult result, int action) {
        // The base class handles the action first, then the cases below update dialogs and rows.
        super.onLogicCallback(result, action);

        switch (action) {
            case 14://删除成功
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                // The index is range-checked because the list may have changed while the delete
                // ran. An invalid index removes nothing, but the toast and empty check still run.
                final int position = result.getArg1();

                if (position >= 0 && position < dataList.size()) {
                    ArrangerEntity entity = dataList.remove(position);
                    adapter.notifyDataSetChanged();
                    // If the removed row is the one playing, the activity is told to stop the
                    // player.
                    if (entity != null && entity.equals(((MyArrangerListAdapter) adapter).getPlayingEntity())) {
                        if (itemListener != null) {
                            itemListener.stop(entity);
                        }
                    }
                }
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                if (dataList.size() == 0) {
                    showEmptyView();
                }


                break;
            case 3: //上传

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                if (uploadDialog != null && uploadDialog.isShowing()) {
                    // Progress goes back to 0 before the dialog closes, so the next upload starts
                    // from an empty bar.
                    uploadDialog.setProgress(0);
                    uploadDialog.cancel();
                }
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                break;
            case 20://删除
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                if (uploadDialog != null && uploadDialog.isShowing()) {
                    uploadDialog.cancel();
                }
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                int index = result.getArg1();
                if (index >= 0 && index < dataList.size()) {
                    // The local database row is deleted using the entry's kgurl, read before the
                    // row is removed from the list.
                    ArrangerDao.deleteEntry(getActivity(), dataList.get(index).getKgurl());
                    ArrangerEntity entity = dataList.remove(index);
                    adapter.notifyDataSetChanged();
                    if (entity != null && entity.equals(((MyArrangerListAdapter) adapter).getPlayingEntity())) {
                        if (itemListener != null) {
                            itemListener.stop(entity);
                        }

                    }

                }
                if (dataList.size() == 0) {
                    showEmptyView();
                }
                break;
        }


    }

    /**
     * 更多按钮点击事件
     */
    @Override
    public void onMoreAction(final int position, int action) {
        // position must be a valid index into dataList, otherwise get throws.
        final ArrangerEntity entity = dataList.get(position);
        switch (action) {
            case 1://删除
                if (fragmentType == 1) {
                    InspirationStats.localDelete();
                } else if (fragmentType == 2) {
                    InspirationStats.publishedDelete();
                }

                // Nothing is deleted until the user presses the confirm button of this dialog.
                final LogoutDialog logoutDialog = new LogoutDialog(getActivity());
                String titleStr = "确定删除:" + entity.getTitle() + "?";
                logoutDialog.setTitle(titleStr);
                logoutDialog.setCancelText("取消");
                logoutDialog.setExitText("确定");
                logoutDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        // One loading dialog is reused for every delete and closed by action 14 or
                        // 20.
                        if (loadingDialog == null) {
                            loadingDialog = new MessageLoadingDialog(getActivity());
                        }
                        loadingDialog.showMessage("正在删除...");
                        // Uploaded entries go through the presenter with the entry id and the row
                        // index. Local entries are deleted directly from disk and the database.
                        if (fragmentType == 2) {

                            ((ArrangerTaskList) presenter).queryStatus(entity.getId(), position);//查状态
                        } else if (fragmentType == 1) {
                            deleteArranger(entity.getKgurl(), position); //直接删除本地文件
                        }
                    }
                });
                logoutDialog.show();
                break;

            case 2://分享
                // The share dialog is built once with the first shared entry. Later shares only
                // swap its content through setShareContent.
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(getActivity(), entity, -1);
                }
                shareDialog.setShareContent(entity);
                shareDialog.show();
                break;
            case 3://上传
                InspirationStats.localPublish();
                // The local file must exist before anything is shown or sent; a missing file only
                // shows a toast.
                File file = new File(entity.getKgurl());
                if (!file.isFile()) {
                    showToast("上传失败,本地文件不存在");
                    return;
                }
                uploadDialog.setTitle("正在上传...");
                uploadDialog.setMax(100);
                uploadDialog.setProgress(0);
                // The dialog is reset to 0 of 100 and shown before the upload request starts, so
                // progress messages have a visible target.
                uploadDialog.show();
                ((ArrangerTaskList) presenter).uploadFileWithInfo(entity.getTitle(),
                        entity.getIntroduce(), file, position);
                break;
        }


    }

    public void onSongEvent(MyArrangerListAdapter.OnPlayerListener listener) {
        itemListener = listener;
    }

    /**
     * This forwards the playing entity to the adapter, which the activity calls for every page
     * after each new play request.
     */
    public void setPlayingEntity(ArrangerEntity newEntity) {
        ((MyArrangerListAdapter) adapter).setPlayingEntity(newEntity);
    }
}
