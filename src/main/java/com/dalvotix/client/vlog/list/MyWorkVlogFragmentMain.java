/*
 * Lists a user's own published vlogs, identified by the uid argument, and shows an upload banner
 * above them while a publish is in progress. loadData and onResume both check whether
 * VideoUploader is running or PublishState holds a payload; if so, they create a single
 * UploadProgressView on the upload layout and show it. The banner's dismiss listener refreshes the
 * list so the new vlog appears. Pages come from a VlogTagListLogic for the uid with vlog type -1,
 * and a VlogPositionEvent removes every item whose pid matches.
 */
package com.dalvotix.client.vlog.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.api.upload.VideoUploader;
import com.zaltatro.publish.entity.PublishState;
import com.dalvotix.client.R;
import com.dalvotix.client.vlog.VlogEntity;
import com.dalvotix.client.vlog.kgsdk.publish.UploadProgressView;
import com.dalvotix.client.vlog.play.VlogPositionEvent;

import java.util.ArrayList;

/**
 * 我的发表Vlog fragment
 */
public class MyWorkVlogFragmentMain extends VlogListFragment {
    /**
     * Created lazily, and reset in initViews so each new fragment view gets a banner bound to its
     * own layout and view lifecycle.
     */
    private UploadProgressView uploadView;
    private LinearLayout uploadLayout;
    private int userId;


    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createVlogAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    public static MyWorkVlogFragmentMain newInstance(int userId) {
        MyWorkVlogFragmentMain fragment = new MyWorkVlogFragmentMain();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        userId = arguments.getInt("uid");
    }

    protected VlogTagListLogic resetRefreshState() {
        return new VlogTagListLogic(tag, this);
    }
    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        uploadLayout = rootView.findViewById(R.id.upload_layout);
        // A recreated view has a new uploadLayout, so a banner built for the old view must not be
        // reused.
        uploadView = null;
    }
    @Override
    protected void initAdapter() {
        super.initAdapter();

    }
    @Override
    protected void loadData() {
        super.loadData();
        // show the upload progress while an upload runs or a publish is pending
        if (VideoUploader.getInstance().isRunning() || PublishState.getInstance().getPayload() != null) {
            // Created once per fragment view. Later calls from loadData or onResume reuse it.
            if (uploadView == null) {
                // Observes with the view's lifecycle owner, so progress updates stop when this
                // view is destroyed.
                uploadView = new UploadProgressView(getViewLifecycleOwner(), uploadLayout);
                uploadView.setDismissListener(new UploadProgressView.UploadDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Reloads the list after the post-success dismissal so the newly published
                        // vlog is included.
                        refresh();
                    }
                });
            }

            // show is skipped when the banner is already visible, so repeated loads do not re-run
            // it.
            if (!uploadView.isVisible()) {
                uploadView.show();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // show the upload progress while an upload runs or a publish is pending
        if (VideoUploader.getInstance().isRunning() || PublishState.getInstance().getPayload() != null) {
            if (uploadView == null) {
                uploadView = new UploadProgressView(getViewLifecycleOwner(), uploadLayout);
                uploadView.setDismissListener(new UploadProgressView.UploadDismissListener() {
                    @Override
                    public void onDismiss() {
                        refresh();
                    }
                });
            }

            if (!uploadView.isVisible()) {
                uploadView.show();
            }
        }
    }

    /**
     * Always requests vlog type -1 for this uid, with page pageNo + 1.
     */
    @Override
    protected void requestData() {
        ((VlogTagListLogic) presenter).requestVlogTagList(userId, pageNo + 1, pageSize, -1);
    }


    /**
     * List type 1 and source -1 are passed to the player when a cell is tapped.
     */
    protected VlogListAdapter createVlogAdapter() {
        return new VlogListAdapter(this, dataList, 1, -1);
    }

    @Override
    protected String getEmptyText() {
        return "你还没有发表过vlog作品哦";
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_data_list_vlog_publish;
    }


    /**
     * The event value is compared with each item's pid, not used as an index. Matches are
     * collected first and removed with removeAll, so every item with that pid goes, and the empty
     * state is shown if none are left.
     */
    public void onEventMainThread(VlogPositionEvent event) {

        if (dataList != null) {
            ArrayList<VlogEntity> deleteSelects = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                if (((VlogEntity) dataList.get(i)).getPid() == event.getPosition()) {
                    deleteSelects.add((VlogEntity) dataList.get(i));
                }
            }
            dataList.removeAll(deleteSelects);
            ((VlogListAdapter) adapter).notifyDataSetChanged();
            if (dataList.isEmpty()) {
                showEmpty();
            }
        }


    }


}
