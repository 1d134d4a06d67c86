/*
 * A transition panel that is inflated from a ViewStub on first show and holds a four-column grid
 * of transition options plus an apply-to-all checkbox. Tapping an option checks the material count
 * and current play index, applies the choice through SvTranslateViewModel to one material or to
 * all, posts a TaggedMessage with code 64 and highlights the tapped option. The panel is
 * registered on the event bus in show and unregistered in onDestroy. A CodeMessage with code 2, or
 * a TaggedMessage with code 0, carries a material index whose stored transition is highlighted
 * again when apply-all is off. The apply-all flag lives in SvEditSessionManager: the checkbox
 * writes it and the click handler reads it.
 */
package com.zaltatro.svedit.translate;

import android.arch.lifecycle.Observer;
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
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.svcommon.utils.ToastUtils2;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;
import com.zaltatro.svedit.entity.VideoFuncEntity;
import com.zaltatro.svedit.event.CodeMessage;
import com.zaltatro.svedit.event.TaggedMessage;
import com.zaltatro.svedit.play.ManagedDelegate;
import com.zaltatro.svedit.play.Panel;
import com.zaltatro.svedit.play.VolumeConfig;
import com.zaltatro.svedit.translate.adapter.TranslateFuncAdapter;
import com.zaltatro.svedit.util.PanelAnimatorDelegate;

import java.util.ArrayList;
import java.util.List;

public class TranslatePanel implements CompoundButton.OnCheckedChangeListener, Panel,
        ManagedDelegate {

    private FragmentActivity activity;
    private VolumeConfig callback;

    private RecyclerView recyclerView;
    private TranslateFuncAdapter adapter;
    private View rootView;
    private CheckBox applyAllCheckBox;

    private PanelAnimatorDelegate panelAnimator;

    private SvTranslateViewModel viewModel;


    public TranslatePanel(FragmentActivity activity, VolumeConfig callback) {
        this.activity = activity;
        this.callback = callback;
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        if (panelAnimator != null) {
            panelAnimator.cancelAnimations();
        }
        SvEnvInnerManager.getInstance().eventBusUnregister(this);
    }

    @Override
    public void onResume() {

    }

    public void show(ViewStub mTranslateAreaStub) {
        // Posts TaggedMessage code 1 with payload 0 on every call, before the panel registers
        // itself, so this panel does not receive it.
        SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 1, Integer.valueOf(0)));
        // Once the panel is inflated, later calls skip setup and go through hidePanel on the
        // existing root.
        if (rootView != null) {
            hidePanel();
            return;
        }
        // Order matters: initViews creates recyclerView, which setupAdapter needs, and
        // setupViewModel's observer calls adapter.setData, so the adapter must exist first.
        panelAnimator = new PanelAnimatorDelegate();
        initViews(mTranslateAreaStub);
        setupAdapter();
        setupViewModel();
        SvEnvInnerManager.getInstance().eventBusRegister(this);
    }

    private void setupViewModel() {
        TranslateFuncProvider provider = new TranslateFuncProvider();
        viewModel = new SvTranslateViewModel(provider.createFuncList());
        // The activity is the lifecycle owner; because the constructor already set a value, this
        // observer fills the adapter once the activity is active.
        viewModel.getFuncLiveData().observe(activity, new Observer() {
            @Override
            public void onChanged(Object o) {
                submitFuncs((List<VideoFuncEntity>) o);
            }

            public void submitFuncs(List<VideoFuncEntity> funcEntities) {
                adapter.setData(funcEntities);
            }
        });
    }

    private void setupAdapter() {
        adapter = new TranslateFuncAdapter(activity, 4);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int adapterPosition) {

                int materialSize = SvEditSessionManager.getInstance().getMaterialSize();
                // With one material or none, a toast is shown and nothing is changed.
                if(materialSize<=1){
                    ToastUtils2.showShortToast(
                            SvEnvInnerManager.getInstance().getContext(),
                            "只有一个素材不能设置转场");
                    return;
                }
                VideoFuncEntity videoFuncEntity = (VideoFuncEntity) adapter.getItem(adapterPosition);
                int materialIndex = callback.getPlayIndex();
                // Outside apply-all mode the last material is rejected; for example, with 3
                // materials a play index of 2 is refused.
                if (materialIndex == (materialSize - 1) && !SvEditSessionManager.getInstance().isTranslateApplyAll()) {
                    ToastUtils2.showShortToast(
                            SvEnvInnerManager.getInstance().getContext(),
                            "最后一个素材不能设置转场");
                    return;
                }
                if (SvEditSessionManager.getInstance().isTranslateApplyAll()) {
                    viewModel.applyFilterToAll(videoFuncEntity.type);
                } else {
                    viewModel.applyFilterAt(materialIndex, videoFuncEntity.type);
                }
                // Posted only after the nodes have been updated.
                SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 64));
                // The whole list is refreshed because both the old and the new highlighted rows
                // change.
                adapter.setSelectedType(videoFuncEntity.type);
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void hidePanel() {
        if (rootView != null) {
            // Runs the animator's show on the existing root; hide() below runs its hide.
            panelAnimator.show(activity, rootView);
        }
    }

    @Override
    public void hide() {
        if (rootView != null) {
            panelAnimator.hide(activity, rootView);
        }
    }

    @Override
    public boolean isShown() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    private void initViews(ViewStub mTranslateAreaStub) {
        rootView = mTranslateAreaStub.inflate();
        recyclerView = rootView.findViewById(R.id.videoedit_translate_recycleview);
        applyAllCheckBox = rootView.findViewById(R.id.videoedit_translate_apply_all);
        applyAllCheckBox.setOnCheckedChangeListener(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    public boolean isShowing() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }


    /**
     * Delivered through the event bus registration made in show.
     */
    public void onEventMainThread(CodeMessage codeMessage) {
        if (codeMessage == null)
            return;
        // Ignored while the panel is not inflated or not visible.
        if (rootView == null || rootView.getVisibility() != View.VISIBLE)
            return;
        if (2 == codeMessage.code) {
            // The payload must be an Integer for this cast to succeed.
            int index = (int) codeMessage.payload;
            refreshSelection(index);
        }
    }

    /**
     * In apply-all mode the highlight is left as it is. When the session returns null for the
     * index, the highlight is also left unchanged.
     */
    private void refreshSelection(int index) {
        boolean applyAll = SvEditSessionManager.getInstance().isTranslateApplyAll();
        if (!applyAll) {
            TranslateParamNode paramNode = SvEditSessionManager.getInstance().getTranslateParamNodesByIndex(index);
            if (paramNode != null) {
                adapter.setSelectedType(paramNode.filterType);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Unlike the CodeMessage handler, this one does not check whether the panel is visible.
     */
    public void onEventMainThread(TaggedMessage message) {
        if (message == null) {
            return;
        }
        switch (message.code) {
            case 0:
                refreshSelection((int) message.payload);
                break;
            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ArrayList<MaterialEditPlayerItem> items = SvEditSessionManager.getInstance().getMaterialList();
        // With one material or fewer, the box is forced back off. setChecked(false) calls this
        // listener again with isChecked false, which clears apply-all in the session and returns.
        if(items.size()<=1){
            if(isChecked){
                applyAllCheckBox.setChecked(false);
                ToastUtils2.showShortToast(
                        SvEnvInnerManager.getInstance().getContext(),
                        "只有一个素材不能设置转场");
            }
            SvEditSessionManager.getInstance().setTranslateApplyAll(false);
            return;
        }
        // With two or more materials, the checkbox state is copied into the session as it is.
        SvEditSessionManager.getInstance().setTranslateApplyAll(isChecked);
    }
}
