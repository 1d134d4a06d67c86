/*
 * Runs the video effects editing panel. On the first show it inflates a ViewStub and wires a frame
 * editor seek bar, a horizontal effect list and cancel, confirm and revoke buttons. It also binds
 * an activity-scoped SvEffectViewModel whose LiveData feeds the list adapter. Long-pressing an
 * effect disables the seek bar and starts that effect at the current progress. While the press
 * lasts, CodeMessage code 1 moves the seek bar and extends the effect. The effect ends on finger
 * release or on code 3. The effectPressed flag ties these paths together, and show must run before
 * the events, clicks or resetEditor, since they use the views created there.
 */
package com.zaltatro.svedit.effect;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.example.res.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.event.CodeMessage;
import com.zaltatro.svedit.event.TaggedMessage;
import com.zaltatro.svedit.effect.adapter.EffectAdapter;
import com.zaltatro.svedit.effect.entity.VideoEffectEntity;
import com.zaltatro.svedit.effect.viewmodel.SvEffectViewModel;
import com.zaltatro.svedit.effect.widget.FrameEditorView;
import com.zaltatro.svedit.play.ManagedDelegate;
import com.zaltatro.svedit.play.Marker;
import com.zaltatro.svedit.play.Panel;
import com.zaltatro.svedit.play.VolumeConfig;
import com.zaltatro.svedit.util.PanelAnimatorDelegate;

import java.util.List;

/**
 * 特效界面
 */
public class EffectEditDelegate implements View.OnClickListener, Marker, Panel, ManagedDelegate {

    /**
     * Source of player state: whether it is playing, its current state and its current position,
     * which the seek bar follows.
     */
    private VolumeConfig volumeConfig;
    private ImageView cancelButton;
    private ImageView confirmButton;
    private FrameEditorView frameEditor;
    private RecyclerView effectList;
    private EffectAdapter effectAdapter;
    private FragmentActivity activity;
    private SvEffectViewModel viewModel;
    private View rootView, revokeButton;
    /**
     * Set by a long press and cleared by either the finger release or a code 3 event; each path
     * checks it first, so viewModel.onRelease runs once per press.
     */
    private volatile boolean effectPressed = false;
    /**
     * Null until the first show, so hide and resetEditor skip the animation before then.
     */
    private PanelAnimatorDelegate panelAnimator;

    public EffectEditDelegate(FragmentActivity activity, VolumeConfig volumeConfig) {
        this.activity = activity;
        this.volumeConfig = volumeConfig;
    }

    /**
     * 显示
     */
    public void show(ViewStub rootView) {
        // Posted before the already-inflated check, so every show sends it, first or not.
        SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 1, 0));

        // A non-null rootView means the views were already inflated, so only the data is reloaded
        // and the panel is shown again, synced to the player position.
        if (this.rootView != null) {
            // 已经初始化了，只是需要展示到界面上即可
            this.viewModel.loadEffects();
            resetEditor();
            updateRevokeState();
            this.frameEditor.setMaxProgressValue(SvEditSessionManager.getInstance().getVideoTotalTime());
            refreshProgress();
            return;
        }

        // Inflating a ViewStub works only once, which is why later shows take the branch above.
        this.rootView = rootView.inflate();
        panelAnimator = new PanelAnimatorDelegate();

        // 未初始化
        findViews();
        // Order matters: findViews provides effectList for initEffectList, which creates
        // effectAdapter before bindViewModel adds the observer that calls effectAdapter.setData.
        initEffectList();
        bindViewModel();
        viewModel.loadEffects();
        // Registered only after frameEditor and viewModel exist, because onEventMainThread uses
        // both.
        SvEnvInnerManager.getInstance().eventBusRegister(this);
        frameEditor.setPreviewEffectList(SvEditSessionManager.getInstance().getEffectParams());
        updateRevokeState();

        this.frameEditor.setMaxProgressValue(SvEditSessionManager.getInstance().getVideoTotalTime());
        refreshProgress();
    }

    private void bindViewModel() {
        // Scoped to the activity, so the same ViewModel instance is returned on every lookup
        // within that activity.
        viewModel = ViewModelProviders.of(activity).get(SvEffectViewModel.class);
        // Observed with the activity as the lifecycle owner, so each new effects list is pushed
        // into the adapter while the activity is active.
        viewModel.getEffectsLiveData().observe(activity, new Observer<List<VideoEffectEntity>>() {
            @Override
            public void onChanged(List<VideoEffectEntity> videoEffectEntities) {
                updateEffects(videoEffectEntities);
            }

            public void updateEffects(List<VideoEffectEntity> data) {
                effectAdapter.setData(data);
            }
        });
        // Runs only on the first show, since bindViewModel is not called again.
        viewModel.submitEffects(new DefaultEffectProvider().getDefaultEffects(), volumeConfig);
    }

    private void findViews() {
        frameEditor = rootView.findViewById(R.id.fx_sv_frame_editor);
        revokeButton = rootView.findViewById(R.id.fx_sv_edit_revoke);
        effectList = rootView.findViewById(R.id.rv_effects);
        cancelButton = rootView.findViewById(R.id.sv_video_edit_clipping_cancel);
        confirmButton = rootView.findViewById(R.id.sv_video_edit_clipping_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        revokeButton.setOnClickListener(this);

        frameEditor.setOnProgressChangedListener(new FrameEditorView.SeekBarListener() {

            @Override
            public void onStopTracking(SeekBar seekBar) {
                // After a drag ends, the edit state is set to 2 and the final seek bar progress
                // goes out as TaggedMessage code 3.
                SvEditSessionManager.getInstance().setCurEditEffectState(2);
                SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage(
                        (short) 3, seekBar.getProgress()));
            }

            @Override
            public void onProgressChanged2(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTracking(SeekBar seekBar) {
                // TaggedMessage code 1 is posted at drag start only while the player reports it is
                // playing.
                if (volumeConfig.isPlaying()) {
                    SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage(
                            (short) 1, 0));
                }
            }
        });

    }

    private void initEffectList() {
        effectAdapter = new EffectAdapter(activity, new EffectAdapter.EffectItemListener() {
            @Override
            public void onEffectLongPressed(VideoEffectEntity effect) {
                effectPressed = true;
                int curPlayState = volumeConfig.getCurrentState();
                KGSvLog.d("SvEditEffectDelegate", "onPressCallback: curPlayState=" + curPlayState);
                // Stays -1 when the seek bar is unavailable, so onPress then receives no real
                // start position.
                int from = -1;
                if (frameEditor != null && frameEditor.getSeekBar() != null) {
                    // The seek bar stays disabled during the press; a release or refreshProgress
                    // enables it again.
                    frameEditor.getSeekBar().setEnabled(false);
                    from = frameEditor.getSeekBar().getProgress();
                }
                viewModel.onPress(effect, from);
                // Called after onPress so the revoke button reflects whether the session now has
                // an effect.
                updateRevokeState();
            }

            @Override
            public void onEffectReleased() {
                // A release without a preceding long press, or one after a code 3 event already
                // ended the press, does nothing.
                if (!effectPressed) {
                    return;
                }
                effectPressed = false;
                if (frameEditor != null && frameEditor.getSeekBar() != null) {
                    frameEditor.getSeekBar().setEnabled(true);
                }
                viewModel.onRelease();
            }
        });

        effectList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        effectList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 24dp of right spacing after every effect item.
                outRect.right = DeviceInfo.dipToPx(activity, 24f);
            }
        });
        effectList.setAdapter(effectAdapter);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.sv_video_edit_clipping_cancel) {
            // Cancel resets the edit state and hides the panel, then rebuilds the preview from the
            // session params after saveEffects has run.
            SvEditSessionManager.getInstance().setCurEditEffectState(0);
            hide();
            viewModel.saveEffects();
            frameEditor.setPreviewEffectList(SvEditSessionManager.getInstance().getEffectParams());
        } else if (i == R.id.sv_video_edit_clipping_confirm) {
            SvEditSessionManager.getInstance().setCurEditEffectState(0);
            // Confirm resets the edit state, posts TaggedMessage 50 and hides the panel, without
            // touching the preview list.
            SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 50));
            hide();
        } else if (i == R.id.fx_sv_edit_revoke) {
            // A negative index means nothing was revoked and the view stays as is; otherwise the
            // seek bar jumps there, e.g. 1200 sets progress 1200.
            int revokeIndex = viewModel.revokeLastEffect();
            if (revokeIndex >= 0) {
                frameEditor.setProgress(revokeIndex);
                updateRevokeState();
            }
        }
    }

    /**
     * Receives CodeMessage posts once show has called eventBusRegister; only codes 1, 3 and 4 are
     * acted on.
     */
    public void onEventMainThread(CodeMessage messageEvent) {
        if (messageEvent == null) {
            return;
        }
        if (1 == messageEvent.code) {
            if (effectPressed) {
                // The payload must be a Pair of progress and max, e.g. (3000, 15000): the seek bar
                // goes to 3000 of 15000 and the pressed effect is extended.
                Pair<Integer, Integer> progress = (Pair<Integer, Integer>) messageEvent.payload;
                int value = progress.first;
                int maxProgress = progress.second;
                KGSvLog.d("SvEditEffectDelegate", "onEventMainThread: progress=" + value + " maxProgress=" + maxProgress);
                frameEditor.setProgress(value);
                frameEditor.setMaxProgressValue(maxProgress);
                viewModel.extendEffect();
            }
        } else if (3 == messageEvent.code) {
            // Code 3 ends an active press: the flag is cleared first so a later finger release
            // returns early, then the seek bar is resynced, the effect released and CodeMessage 0
            // with false posted.
            if (effectPressed) {
                effectPressed = false;
                refreshProgress();
                viewModel.onRelease();
                SvEnvInnerManager.getInstance().eventBusPost(new CodeMessage(
                        (short) 0, false));
            }
        } else if (4 == messageEvent.code) {
            // Code 4 only resyncs the seek bar to the player position.
            refreshProgress();
        }
    }

    /**
     * Enables the seek bar and moves it to the player's current position; does nothing before the
     * views exist.
     */
    private void refreshProgress() {
        if (frameEditor != null && frameEditor.getSeekBar() != null) {
            frameEditor.getSeekBar().setEnabled(true);
            KGSvLog.d("SvEditEffectDelegate", "setProgress: progress=" + volumeConfig.getCurrentPosition());
            frameEditor.setProgress(volumeConfig.getCurrentPosition());
        }
    }

    private void updateRevokeState() {
        boolean hasEffect = SvEditSessionManager.getInstance().hasEffect();
        // 有特效，可以撤销
        if (revokeButton == null) {
            // The revoke button is null until findViews runs, so calls before the first inflate
            // stop here.
            return;
        }
        revokeButton.setEnabled(hasEffect);
        // A disabled revoke button is dimmed to 30% opacity.
        revokeButton.setAlpha(hasEffect ? 1.0f : 0.3f);
    }


    /**
     * Uses frameEditor without a null check, so it needs a prior show to have inflated the views.
     */
    public void resetEditor() {
        if (panelAnimator != null) {
            panelAnimator.show(activity, rootView);
        }
        frameEditor.setProgress(volumeConfig.getCurrentPosition());
    }

    @Override
    public void hide() {
        if (panelAnimator != null) {
            panelAnimator.hide(activity, rootView);
        }
    }

    @Override
    public boolean isShown() {
        // Reports false before the first inflate; afterwards it follows the root view's
        // visibility.
        if (rootView != null) {
            return rootView.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        // Stops any running panel animation, then unregisters so no more CodeMessage events reach
        // this object.
        if (panelAnimator != null) {
            panelAnimator.cancelAnimations();
        }
        SvEnvInnerManager.getInstance().eventBusUnregister(this);
    }
}
