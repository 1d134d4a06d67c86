/*
 * Shows the list of videos for the user id from UserApi, loaded lazily, with a banner above it for
 * the video waiting in the upload queue and a draft-box entry with the draft count. MvListRequest2
 * serves as both presenter and logic. requestData asks it for pages, and results come back through
 * onLogicCallback. selectedEntity is the shared state: the item action listener sets it, and the
 * share dialog, the delete dialog and onLogicCallback read it later. refreshUploadStatus redraws
 * the banner on resume, on becoming visible, on load, and whenever the uploads content URI
 * changes. EventBus events add newly recorded videos and refresh the draft count.
 */
package com.dalvotix.client.mv.ui.fragments;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.common.share.ShareDialog;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.coolshot.maven.draft.DraftManager2;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.mv.dialog.MvActionDialog;
import com.dalvotix.client.mv.entity.CollectMVEntity;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.mv.list.MvListRequest2;
import com.dalvotix.client.mv.ui.adapter.MvManageAdapter;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.entity.VideoRecordEvent;
import com.dalvotix.client.videorecord.entity.VideoRecordSave;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.videorecord.ui.DraftsListActivity;
import com.dalvotix.client.videorecord.upload.UploadVideoInfo;
import com.dalvotix.client.videorecord.upload.UploadVideoUris;
import com.dalvotix.client.videorecord.widget.MediaSeekBar;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.TopSpaceDecoration;
import com.ypy.eventbus.EventBus;

public class MyMVListFragment extends TDataListFragmentLazyLoading {
    private View uploadLayout;
    private ImageView cancelButton;
    private FrescoDraweeView coverImage;
    private TextView uploadStatusText;
    private MediaSeekBar uploadProgressBar;
    private ShareDialog progressDialog=null;
    /**
     * Holds the last entity picked from an item's action menu. The dialog listeners and
     * onLogicCallback read this field when they fire, not when they are built.
     */
    private CollectMVEntity selectedEntity;
    /**
     * Built lazily on the first delete action and reused for later ones.
     */
    private LogoutDialog deleteDialog;
    private TextView draftText;

    /**
     * Registered in loadData and unregistered in onDestroy. The Handler created here delivers
     * onChange on the thread that constructs the fragment, so the banner views are touched from
     * that thread.
     */
    private ContentObserver draftObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            MyMVListFragment.this.refreshUploadStatus();
        }
    };;

    @Override
    protected int layoutId() {
        return R.layout.fragment_collect_mv_list;
    }

    @Override
    protected String getEmptyText() {
        return "你还没有发表过视频作品哦";
    }

    @Override
    protected ListLogic createPresenter() {
        // Presenter and logic each get a fresh MvListRequest2 bound to this fragment's tag.
        // requestData, the delete dialog and the share listener all cast presenter back to that
        // type.
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createCollectAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    protected MvListRequest2 resetRefreshState() {
        return new MvListRequest2(tag, this);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        draftText= (TextView) view.findViewById(R.id.tv_draft);
        uploadLayout=view.findViewById(R.id.uploadVideoLayout);
        cancelButton= (ImageView) view.findViewById(R.id.cancel);
        coverImage= (FrescoDraweeView) view.findViewById(R.id.cover);
        uploadStatusText= (TextView) view.findViewById(R.id.videoTv);
        uploadProgressBar= (MediaSeekBar) view.findViewById(R.id.mediaBar);
    }

    @Override
    protected void initListeners(){
        super.initListeners();
        // Tints the upload cancel icon, then converts the 20 dp gap above each item to pixels for
        // the current display density.
        cancelButton.setColorFilter(getResources().getColor(R.color.b_color_t3));
        //添加分割线
        recyclerLayout.getRecyclerView().addItemDecoration(new TopSpaceDecoration(DisplayUtil.dip2px(getActivity(),20.0F)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both are re-run on resume because drafts and the upload queue can change while another
        // screen, such as the drafts list opened from here, is in front.
        updateDraftCount();
        refreshUploadStatus();
    }

    private void updateDraftCount(){
        // Guards against an EventBus event or onResume arriving before initViews has bound the
        // view. With 3 drafts the label is the draft-box text followed by the formatted count in
        // brackets; with 0 it shows no count.
        if(draftText!=null){
            int draftCount=DraftManager2.getDrafts().size();
            if (draftCount>0){ draftText.setText("草稿箱("+ToolUtils.getFormatNumber(draftCount)+")");}else{
                draftText.setText("草稿箱");
            }
        }
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        draftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(),DraftsListActivity.class);
                getActivity().startActivity(it);
                UmsEventReporter.reportDraftPage();
            }
        });
        //取消上传视频
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Offers two ways out of the current upload. Both end by stopping the upload
                // service and clearing the queue; they differ only in whether the pending video is
                // kept as a draft.
                LogoutDialog dialog = new LogoutDialog(getActivity());
                dialog.setMessage("");
                dialog.setTitle("若您上传时遇到问题可先保存草稿，稍候重试上传");
                dialog.setExitText("保存草稿");
                dialog.setCancelText("放弃上传");

                dialog.setCancelListener(new LogoutDialog.CancelListener(){

                    @Override
                    public void leftClick() {
                        //移除上传服务，清空上传队列
                        MyApplication.getInstance().stopUploadVideoService();
                        MyApplication.getInstance().getUploadVideoManager().deleteAll();
                    }
                });

                dialog.setConfirmListener(new LogoutDialog.ConfirmListener(){

                    @Override
                    public void rightClick() {
                        //保存到草稿箱
                        //移除上传服务，清空上传队列
                        UploadVideoInfo uploadVideo=MyApplication.getInstance().getUploadVideoManager().queryNextUpload(getContext());
                        if(uploadVideo!=null){
                            DraftManager2.updateDraftState(1,uploadVideo.mixInfo.key);
                            EventBus.getDefault().post(new VideoRecordSave());
                        }

                        MyApplication.getInstance().stopUploadVideoService();
                        MyApplication.getInstance().getUploadVideoManager().deleteAll();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
        // The adapter is always the MvManageAdapter returned by createCollectAdapter, so this cast
        // holds as long as createAdapter keeps returning it.
        MvManageAdapter adapter=(MvManageAdapter)this.adapter;
        adapter.setListener(new MvActionDialog.ActionListener() {
            @Override
            public void onAction(CollectMVEntity entity, int actionType) {
                // 101: share, 100: delete
                if(actionType==101){
                    selectedEntity = entity;
                    showUploadDialog();
                }else if(actionType==100){
                    selectedEntity = entity;
                    if(deleteDialog==null){
                        deleteDialog = new LogoutDialog(getActivity());
                        // The confirm listener reads selectedEntity when it is tapped. So a dialog
                        // first built for one item still acts on whichever item was chosen last.
                        deleteDialog.setTitle("确定删除视频?").setConfirmListener(new LogoutDialog.ConfirmListener(){

                            // Calls loadMvsOfType with the selected id and 1, then reports the
                            // delete. This fragment changes its list only later, in
                            // onLogicCallback.
                            @Override
                            public void rightClick() {
                                ((MvListRequest2)presenter).loadMvsOfType(selectedEntity.getId(),1);
                                MyHomeReport.reportMyHomeWorksMvTabDelete();
                            }
                        });
                    }
                    deleteDialog.show();
                }
            }
        });
    }

    private void showUploadDialog(){
        // Without a selection there is nothing to share.
        if (selectedEntity==null){
            return;
        }
        // The dialog is built once with the first selected entity. setShareContent below retargets
        // it on every call, and the listener is replaced each time.
        if(progressDialog==null){
            progressDialog =new ShareDialog(getActivity(),selectedEntity,200);
        }

        progressDialog.setShareListener(new ShareListener(){

            // When sharing starts, loadComments is requested for the id of the entity selected at
            // that moment; cancel, completion and error do nothing.
            @Override
            public void onStart(int shareMedia) {
                ((MvListRequest2)presenter).loadComments(selectedEntity.getId());
            }

            @Override
            public void onCancel(int shareMedia, ShareCancel shareCancel) {}

            @Override
            public void onComplete(int shareMedia, ShareCompleteInfo shareCompleteInfo) {}

            @Override
            public void onError(int shareMedia, ShareError shareError) {}
        });
        progressDialog.setShareContent(selectedEntity);
        progressDialog.show();
    }

    @Override
    protected void loadData() {
        super.loadData();
        refreshUploadStatus();
        // Registered with descendants included, so a change to any URI under SINGLE_UPLOADS_URI
        // reaches draftObserver and redraws the banner.
        getActivity().getContentResolver().registerContentObserver(UploadVideoUris.SINGLE_UPLOADS_URI, true, draftObserver);
    }

    /**
     * Pages are 1-based and derived from what is already loaded. With pageSize 20, loadedCount 0
     * asks for page 1 and 40 asks for page 3; a partial 45 also gives page 3 through integer
     * division.
     */
    @Override
    protected void requestData() {
        ((MvListRequest2)presenter).loadMvList(UserApi.getUserId(),1,loadedCount / pageSize+1, pageSize,0,1);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    protected MvManageAdapter createCollectAdapter() {
        return new MvManageAdapter(getActivity(),dataList);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser&&isAdded()){
            refreshUploadStatus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops draftObserver from calling refreshUploadStatus after the fragment is gone.
        getActivity().getContentResolver().unregisterContentObserver(draftObserver);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int method) {
        super.onLogicCallback(logicResult, method);
        // Methods 2, 3 and 4 are handled the same way: the result message is shown, then the first
        // row whose id equals selectedEntity's is removed. Rows are cast to MVEntity, so every
        // entry in dataList must be one. An empty id matches nothing, but the list is redrawn
        // either way. Once no rows remain, the empty view takes over.
        if(method == 2||
            method== 3||
            method== 4) {
            showToast(logicResult.getMessage());
            if (dataList.size() > 0&&selectedEntity!=null) {
                for (int i = 0; i < dataList.size(); i++) {
                    if (!TextUtils.isEmpty(selectedEntity.getId()) &&selectedEntity.getId().equals(((MVEntity) dataList.get(i)).getId())) {
                        dataList.remove(i);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
            if(dataList.size()==0) {
                showEmptyView();
            }
        }
    }

    private void refreshUploadStatus(){
        try {
            // Returns early when the fragment is detached, since getContext and the banner views
            // are only usable while it is attached.
            if(!isAdded()){return;}
            // A null result means nothing is queued, and the banner is hidden. Any exception while
            // reading the record also hides it.
            UploadVideoInfo uploadVideo=MyApplication.getInstance().getUploadVideoManager().queryNextUpload(getContext());
            if(uploadVideo!=null){
                uploadLayout.setVisibility(View.VISIBLE);
                uploadStatusText.setText("合拍视频发布中...");
                String cover=uploadVideo.mixInfo.cover;
                if(!TextUtils.isEmpty(cover)){
                    // A cover containing http anywhere is loaded as a URL. Anything else, such as
                    // a local file path, goes through setImageFileUri. An empty cover leaves the
                    // previous image in place.
                    if(cover.indexOf("http")>=0){
                        coverImage.setImageURI(cover);
                    }else{
                        coverImage.setImageFileUri(cover);
                    }
                }
                int progress=uploadVideo.status.progress;
                // Progress is capped, so a reported 100 shows as 99. The banner goes away only
                // once queryNextUpload stops returning this upload.
                if(progress>=99){progress=99;}
                uploadProgressBar.setCurrentProgress(progress);
            }else{
                uploadLayout.setVisibility(View.GONE);
            }
        }catch(Exception e){
            e.printStackTrace();
            uploadLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Delivered by EventBus on the main thread. A video carrying mvDetailEntity lands at index 0
     * in both branches and the draft count is refreshed; events without it are ignored.
     */
    public void onEventMainThread(VideoRecordEvent event){
        if(event.mvDetailEntity!=null){
            updateDraftCount();

            if(dataList.size()>0){
                dataList.add(0,event.mvDetailEntity);
            }else{
                dataList.add(event.mvDetailEntity);
            }
            adapter.notifyDataSetChanged();
            hideFrontLayout();
        }
    }

    /**
     * Posted after a draft is saved, including by this fragment's cancel dialog.
     */
    public void onEventMainThread(VideoRecordSave event){
        updateDraftCount();
    }
}
