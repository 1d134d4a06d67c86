/*
 * Drives the split-screen panel. The first show inflates the ViewStub, builds the adapter on a
 * single-row horizontal grid, observes the activity-scoped ViewModel and loads four fixed options.
 * Later calls only restore the selection from the session and animate the panel in. Both calls
 * post a TaggedMessage with tag 1. A tapped option, or a toggle of the apply-all checkbox, posts
 * tag 16 with the chosen entity, and the toggle also updates the session's apply-all flag.
 * initViews must run before setupAdapter, and the ViewModel must exist before loadFuncList.
 */
package com.zaltatro.svedit.splitscreen;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.example.app.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.svedit.play.ManagedDelegate;
import com.zaltatro.svedit.play.Panel;
import com.zaltatro.svedit.play.VolumeConfig;
import com.zaltatro.svedit.event.TaggedMessage;
import com.zaltatro.svedit.entity.VideoFuncEntity;
import com.zaltatro.svedit.splitscreen.adapter.SplitScreenFuncAdapter;
import com.zaltatro.svedit.util.PanelAnimatorDelegate;

import java.util.ArrayList;
import java.util.List;

public class SplitScreenController implements CompoundButton.OnCheckedChangeListener, Panel, ManagedDelegate {

    private FragmentActivity activity;
    private VideoSplitScreenViewModel viewModel;
    private SplitScreenFuncAdapter adapter;
    /**
     * Adapter position of the last tapped option, starting at the first entry, so a checkbox
     * toggle before any tap reposts that entry.
     */
    private int selectedIndex = 0;
    private VolumeConfig editSession;
    private PanelAnimatorDelegate panelHelper;
    private ViewStub viewStub;
    private View panelView;
    private RecyclerView recyclerView;
    private CheckBox applyAllCheckBox;

    public SplitScreenController(FragmentActivity activity, VolumeConfig editSession) {
        this.activity = activity;
        this.editSession = editSession;
    }

    public void show(ViewStub viewStub) {
        // A non-null panelView means the stub is already inflated; a ViewStub can be inflated only
        // once, so this path reuses the panel.
        if (null != this.panelView) {
            showWithSelection();
            SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short)1, Integer.valueOf(0)));
            return;
        }
        panelHelper = new PanelAnimatorDelegate();
        this.viewStub = viewStub;

        // setupAdapter uses recyclerView, which is only set here.
        initViews();

        // Scoped to the activity, so repeated lookups for that activity return the same ViewModel.
        viewModel = ViewModelProviders.of(this.activity).get(VideoSplitScreenViewModel.class);

        setupAdapter();

        // Tied to the activity's lifecycle; each list set on the ViewModel is passed through
        // onChanged and updateFuncs to adapter.setData.
        viewModel.getFuncsLiveData().observe(this.activity, new Observer<List<VideoFuncEntity>>() {
            @Override
            public void onChanged(List<VideoFuncEntity> entities) {
                updateFuncs(entities);
            }

            public void updateFuncs(List<VideoFuncEntity> entities) {
                adapter.setData(entities);
            }
        });

        // LiveData keeps the latest value, so the observer gets this list once the activity is at
        // least started.
        loadFuncList();

        SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short)1, Integer.valueOf(0)));

    }

    /**
     * 加载分屏功能列表
     */
    public void loadFuncList() {
        // The last constructor argument is the type: -1, 1, 2 and 3, in that order. A click passes
        // it to setSelectedType, and the session is read by the same type value.
        List<VideoFuncEntity> data = new ArrayList<>();
        data.add(new VideoFuncEntity(R.drawable.dk_edit_icon_yuanchicun, R.drawable.dk_edit_icon_yuanchicun_l, "原尺寸", -1));
        data.add(new VideoFuncEntity(R.drawable.dk_edit_icon_dqby, R.drawable.dk_edit_icon_dqby_l, "铺满", 1));
        data.add(new VideoFuncEntity(R.drawable.dk_edit_icon_efp, R.drawable.dk_edit_icon_efp_l, "二分屏幕", 2));
        data.add(new VideoFuncEntity(R.drawable.dk_edit_icon_sfp, R.drawable.dk_edit_icon_sfp_l, "三分屏幕", 3));
        viewModel.setFuncs(data);
    }

    private void setupAdapter() {
        adapter = new SplitScreenFuncAdapter(activity);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedIndex = position;
                VideoFuncEntity entity = (VideoFuncEntity) adapter.getItem(position);
                // Selection is tracked by type, so the highlighted option survives the list being
                // replaced.
                adapter.setSelectedType(entity.type);
                adapter.notifyDataSetChanged();

                SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 16, entity));
            }
        });

        // Span count 1 with horizontal orientation gives a single row that scrolls sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        panelView = viewStub.inflate();
        recyclerView = panelView.findViewById(R.id.sv_video_split_screen_recyclerview);
        applyAllCheckBox = panelView.findViewById(R.id.videoedit_splitscreen_apply_all);
        applyAllCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        // Null if show never ran, in which case there are no animations to cancel.
        PanelAnimatorDelegate delegate = this.panelHelper;
        if (null != delegate) {
            delegate.cancelAnimations();
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The flag is stored before the repost so that handlers of tag 16 read the new value.
        SvEditSessionManager.getInstance().setSplitScreenApplyAll(isChecked);

        // 重新设置一次分屏类型
        if (this.adapter != null) {
            VideoFuncEntity entity = (VideoFuncEntity) this.adapter.getItem(selectedIndex);
            SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 16, entity));
        }
    }

    public void showWithSelection() {
        if (null == this.panelView) {
            return;
        }
        if (null != adapter) {
            // The selection comes from the split type the session stores for the clip now playing,
            // not from selectedIndex.
            int currentIndex = editSession.getPlayIndex();
            int splitType =SvEditSessionManager.getInstance().getSplitScreenTypeByIndex(currentIndex);
            adapter.setSelectedType(splitType);
            adapter.notifyDataSetChanged();
        }
        // panelHelper is set in the same first show that sets panelView, so it is non-null here.
        panelHelper.show(activity, this.panelView);
    }

    @Override
    public void hide() {
        if (null != this.panelView) {
            panelHelper.hide(activity, this.panelView);
        }
    }

    @Override
    public boolean isShown() {
        // False before the first show and whenever the panel view is not VISIBLE.
        return null != this.panelView && this.panelView.getVisibility() == View.VISIBLE;
    }
}
