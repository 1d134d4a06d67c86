/*
 * Shows a playable preview of a composed MV video and lets the user give it a title and topic,
 * then publish it or save it as a draft. onViewCreated reads the VideoModel and mv id from the
 * arguments, builds the hint animations, wires the views, and then creates the renderer and
 * overlay for the model's grid of viewports. Both publish and draft call fillVideoInfo to copy the
 * form into model.info and take a snapshot, then save on a background thread. updateModel merges a
 * reordered grid back in and restarts playback. ViewPortHolder is bound to this fragment when the
 * view is created and cleared in onDestroy; each viewport it emits opens a full-screen preview.
 */
package com.zaltatro.coolshot.ui.activity;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.coolshot.config.AppConfig;
import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.config.ModuleProvider;
import com.zaltatro.coolshot.config.SpHelper;
import com.zaltatro.coolshot.res.AppRes;
import com.zaltatro.coolshot.maven.mv.entity.MVTopic;
import com.zaltatro.coolshot.maven.mv.entity.MixInfo;
import com.zaltatro.coolshot.maven.mv.entity.VideoInfo;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.maven.mv.preview.MvPreviewRenderer;
import com.zaltatro.coolshot.maven.mv.preview.PreviewRecorder;
import com.zaltatro.coolshot.maven.mv.preview.VMPreviewOverlayDelegate;
import com.zaltatro.coolshot.maven.mv.preview.ViewPortHolder;
import com.zaltatro.coolshot.maven.mv.widget.PreviewControlView;
import com.zaltatro.coolshot.maven.sdk.FxGLSurfaceView;
import com.zaltatro.coolshot.maven.sdk.RenderView;
import com.zaltatro.coolshot.ui.base.BaseFragment2;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublishMvFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Shared with the renderer and overlay through its grid list, so updateModel edits those ports
     * in place instead of replacing them when a model already exists.
     */
    private VideoModel model;
    private MvPreviewRenderer previewController;
    private EditText titleEdit;
    private TextView topicText;
    private FrameLayout overlayContainer;
    private FxGLSurfaceView surfaceView;
    private PreviewControlView previewControl;
    private CheckBox saveToAlbumCheck;
    private CheckBox cooperationCheck;
    private View publishButton;
    private VMPreviewOverlayDelegate overlayDelegate;

    private View dragHint;
    private CheckBox volumeCheck;

    /**
     * Null means no topic is chosen; fillVideoInfo only writes topic fields when this is set.
     */
    private MVTopic selectedTopic;
    private View deleteTopicButton;
    private View protocolLayout;
    private CheckBox agreementCheck;
    /**
     * True from the moment the first-run drag hint is scheduled until hideDragHintTask runs, so a
     * tap on the drag button only hides a hint that is still up.
     */
    private boolean dragHintShown;

    /**
     * Falls back to 0 when the arguments carry no "mv_id"; it is passed to the overlay and stored
     * as shootmvid on publish.
     */
    private int mvId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view
        // itself.
        return inflater.inflate(AppRes.LayoutRes.coolshot_fragment_publish_mv, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle argments = getArguments();
        model = argments.getParcelable("data");
        mvId = argments.getInt("mv_id", 0);
        // Binds the holder to this fragment before setupPreview registers its viewport observer,
        // and onDestroy clears it again.
        ViewPortHolder.getInstance().bindOwner(this);
        // The order matters: the animations must exist before initViews schedules the hint, and
        // setupPreview reads views that initViews looks up.
        initAnimations();
        initViews(view);
        setupPreview();
    }

    private void setupPreview() {
        getLifecycle().addObserver(previewControl);

        // Each non-null viewport the holder emits opens VideoPreviewActivity with that port and
        // the model's rate; a null emission does nothing.
        ViewPortHolder.getInstance().observeViewPort(new Observer<ViewPort>() {
            @Override
            public void onChanged(ViewPort viewPort) {
                openFullScreen(viewPort);
            }

            public void openFullScreen(ViewPort data) {
                if (data != null) {
                    AppContext.getAnalytics().onEvent(AppContext.getString(AppRes.StringIds.v673_previewpage_fullscreen));
                    Intent intent = new Intent(getActivity(), VideoPreviewActivity.class);
                    intent.putExtra("data", (Parcelable) data);
                    intent.putExtra("screen_rate", model.getRate());
                    startActivity(intent);
                }
            }
        });

        // The renderer and overlay both get model.grid, the same list that updateModel later
        // changes and that applyVolume reads back.
        previewController = new MvPreviewRenderer(new RenderView.RenderViewAdapter(surfaceView), model.grid, model.getRate());
        overlayDelegate = new VMPreviewOverlayDelegate(overlayContainer, model.getRate(), mvId);
        getLifecycle().addObserver(overlayDelegate);
        overlayDelegate.setViewPorts(model.grid);

        // Prefills the form from info saved with an earlier draft; the delete-topic button is
        // shown only when a topic name was restored.
        if (model.info != null) {
            if (!TextUtils.isEmpty(model.info.topic_name)) {
                selectedTopic = new MVTopic(model.info.topic_id, model.info.topic_name);
                topicText.setText(model.info.topic_name);
            }

            titleEdit.setText(model.info.title);
            if (selectedTopic == null) {
                deleteTopicButton.setVisibility(View.GONE);
            } else {
                deleteTopicButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initViews(final View view) {
        view.findViewById(AppRes.IdRes.back).setOnClickListener(this);
        protocolLayout = view.findViewById(AppRes.IdRes.protocolLayout);
        // Tapping anywhere on the protocol row flips the agreement box, which publish checks
        // before doing anything else.
        protocolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreementCheck.setChecked(!agreementCheck.isChecked());
            }
        });
        view.findViewById(AppRes.IdRes.agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                //跳转协议
                ModuleProvider handler = AppContext.getInstance().getHandler();
                handler.getDialogHandler().hidePopup(getActivity(), view1);
            }
        });
        agreementCheck = (CheckBox) view.findViewById(AppRes.IdRes.agreement_check);

        volumeCheck = (CheckBox) view.findViewById(AppRes.IdRes.volume);
        volumeCheck.setOnClickListener(this);
        publishButton = view.findViewById(AppRes.IdRes.publish);
        publishButton.setOnClickListener(this);
        view.findViewById(AppRes.IdRes.draft).setOnClickListener(this);
        titleEdit = (EditText) view.findViewById(AppRes.IdRes.work_title);
        // The filter returns an empty string to drop an insertion and null to accept it unchanged.
        // It drops an insertion that is exactly one space or one newline, or any insertion where
        // the pattern finds a match, so one emoji in a paste discards the whole paste.
        titleEdit.setFilters(new InputFilter[]{new InputFilter() {

            // Matches characters in surrogate-pair ranges, several symbol blocks, an ASCII
            // character followed by a combining mark, and the Latin-1 supplement range.
            Pattern emojiPattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|" + "[\ud83d\udc00-\ud83d\udfff]|" + "[\ud83e\udc00-\ud83e\udfff]|" +
                    "[\u2100-\u32ff]|[0-\u007f][\u20d0-\u20ff]|" +
                    "[\u0080-\u00ff]");

            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {

                Matcher emojiMatcher = emojiPattern.matcher(source);
                if (source.equals(" ") || source.toString().contentEquals("\n")) {
                    return "";
                }
                if (emojiMatcher.find()) {
                    return "";
                }
                return null;
            }
        }});
        titleEdit.addTextChangedListener(new TextWatcher() {
            // Built once per watcher and reused, so repeated overflows show the same toast instead
            // of a new one each time.
            Toast toast = AppContext.makeToast("最多只能输入20字哦", Toast.LENGTH_SHORT);

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts the title to its first 20 characters; pasting 25 characters keeps
                // characters 0 to 19 and moves the cursor to the end. The setText call fires this
                // method again, but the length is then 20, so it does not loop.
                if (s != null && s.length() > 20) {
                    toast.show();
                    titleEdit.setText(s.subSequence(0, 20));
                    titleEdit.setSelection(titleEdit.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        cooperationCheck = (CheckBox) view.findViewById(AppRes.IdRes.allow_cooperation);
        // Cooperation and save-to-album both start checked; fillVideoInfo reads their state only
        // when publishing or saving.
        cooperationCheck.setChecked(true);
        saveToAlbumCheck = (CheckBox) view.findViewById(AppRes.IdRes.save_to_album);
        saveToAlbumCheck.setChecked(true);
        topicText = (TextView) view.findViewById(AppRes.IdRes.work_topic);

        deleteTopicButton = view.findViewById(AppRes.IdRes.delete_topic);
        deleteTopicButton.setOnClickListener(this);

        topicText.setOnClickListener(this);
        surfaceView = (FxGLSurfaceView) view.findViewById(AppRes.IdRes.coolshot_mv_surface);
        previewControl = (PreviewControlView) view.findViewById(AppRes.IdRes.work_preview_control);
        overlayContainer = (FrameLayout) view.findViewById(AppRes.IdRes.coolshot_mv_overlay_surface);
        View dragView = view.findViewById(AppRes.IdRes.drag_grid);
        dragView.setOnClickListener(this);

        // The hint is shown only while the stored flag is false. The flag is set inside the layout
        // callback, so the hint appears once until that preference is cleared.
        if (!SpHelper.getBoolean("previw_drag_hint", false)) {
            dragHintShown = true;

            final View finalDragView = dragView;
            // The positions are read in a global layout callback because sizes and screen
            // locations are zero before layout. The listener removes itself so it runs only once.
            // It runs after initViews returns, so dragHint is already assigned by then.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    final int[] location = new int[2];
                    finalDragView.getLocationOnScreen(location);

                    int[] rootLoc = new int[2];
                    view.getLocationOnScreen(rootLoc);

                    int dragWidth = finalDragView.getWidth();
                    int width = dragHint.getWidth();
                    // Centres on the drag button and then shifts left by the hint's width plus a
                    // fixed offset: with the button at x 600, width 80, and a hint 200 wide, x is
                    // 600 + 40 - 200 + 44 = 484.
                    dragHint.setX(location[0] + dragWidth / 2 - width + 44);
                    // Puts the hint just under the drag button, measured from the top of the
                    // fragment's root rather than the screen.
                    dragHint.setY(location[1] + finalDragView.getHeight() - rootLoc[1]);

                    SpHelper.putBoolean("previw_drag_hint", true);
                    dragHint.startAnimation(showAnimation);
                    // The hint hides by itself after five seconds unless a tap on the drag button
                    // hides it first.
                    dragHint.postDelayed(hideDragHintTask, 5000);
                }
            });
        }

        dragHint = view.findViewById(AppRes.IdRes.drag_hint);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppRes.IdRes.back) {
            onClickBack();
        } else if (id == AppRes.IdRes.work_topic) {
            AppContext.getAnalytics().onEvent(AppContext.getString(AppRes.StringIds.v673_previewpage_topic));
            //添加话题
            AppContext.getInstance().getHandler().getDialogHandler().showLoading(this);
        } else if (id == AppRes.IdRes.drag_grid) {

            // Cancels the pending five-second hide and runs it now, so the hint is gone before the
            // drag screen opens.
            if (dragHintShown) {
                dragHint.removeCallbacks(hideDragHintTask);
                hideDragHintTask.run();
            }

            AppContext.getAnalytics().onEvent(AppContext.getString(AppRes.StringIds.v673_previewpage_changeorder));
            // Writes the current volume settings into the grid before the model is handed to the
            // reorder screen.
            previewController.applyVolume(model.grid);
            Intent intent = new Intent(getActivity(), VideoDragActivity.class);
            intent.putExtra("data", (Parcelable) model);
            getActivity().startActivity(intent);
        } else if (id == AppRes.IdRes.publish) {
            // Publishing is gated in order: the agreement must be checked, then the trimmed title
            // must be non-empty, and only then is the share handler called.
            if (agreementCheck != null && !agreementCheck.isChecked()) {
                ModuleProvider handler = AppContext.getInstance().getHandler();
                handler.getDialogHandler().showPopup(getActivity(), protocolLayout);
                return;
            }

            if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                AppContext.showToast("亲，先为你的视频起个标题吧", Toast.LENGTH_SHORT);
                return;
            }

            AppContext.getAnalytics().onEvent(AppContext.getString(AppRes.StringIds.v673_previewpage_publish));

            ModuleProvider handler = AppContext.getInstance().getHandler();
            // All the publish work happens in onSuccess. fillVideoInfo reads views, so it runs in
            // the callback before the background thread starts.
            handler.getShareHandler().shareToCurrent(getActivity(), new ModuleProvider.ResultCallback<String>() {
                @Override
                public void onSuccess(String token, final String path) {
                    //准备数据
                    fillVideoInfo();

                    ModuleProvider handler = AppContext.getInstance().getHandler();
                    handler.getDialogHandler().showLoading(getActivity());

                    // The activities are finished before saving starts, so the background thread
                    // only uses model and singletons, not this fragment's views.
                    AppContext.getInstance().finishActivities();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //保存
                            model.saveDraft(0);

                            float rate = model.getRate();
                            int resX;
                            int resY;
                            // Keeps resX / resY equal to rate with resolution_x as the shorter
                            // side: with resolution_x 720 and rate 1.5 this gives 1080 x 720, and
                            // with rate 0.5625 it gives 720 x 1280.
                            if (rate > 1) {
                                resY = model.resolution_x;
                                resX = (int) (model.resolution_x * rate);
                            } else {
                                resX = model.resolution_x;
                                resY = (int) (model.resolution_x / rate);
                            }
                            // The mixed output goes to a file named "final" in the work directory
                            // for model.key.
                            String filePath = AppConfig.getInstance().getWorkDir(model.key) + File.separator + "final";
                            MixInfo mixInfo = new MixInfo(model.key, model.grid, filePath, resX, resY);
                            mixInfo.cover = model.thumb;
                            AppContext.getInstance().getHandler().getShareHandler().uploadMix(mixInfo, model.info);

                            // The recorder cache is cleared only after the upload call returns on
                            // this thread.
                            PreviewRecorder.getInstance().clearCache();
                        }
                    }).start();

                }
            });
        } else if (id == AppRes.IdRes.draft) {
            fillVideoInfo();
            AppContext.getAnalytics().onEvent(AppContext.getString(AppRes.StringIds.v673_previewpage_draft));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //保存
                    model.saveDraft(1);
                    PreviewRecorder.getInstance().clearCache();
                    // The save runs off the main thread, so the result is posted back through the
                    // root view. If the view is already gone, the toast and the activity teardown
                    // are skipped.
                    View root = getView();
                    if (root == null) {
                        return;
                    }
                    root.post(new Runnable() {
                        @Override
                        public void run() {
                            AppContext.showToast("保存草稿箱成功", Toast.LENGTH_LONG);
                            ModuleProvider handler = AppContext.getInstance().getHandler();
                            handler.getDialogHandler().showLoading(getActivity());
                            AppContext.getInstance().finishActivities();
                        }
                    });
                }
            }).start();
        } else if (id == AppRes.IdRes.volume) {
            AppContext.getAnalytics().onEvent(AppContext.getString(AppRes.StringIds.v673_previewpage_changevoice));
            // The overlay's volume seek bars follow the checkbox state after a click.
            overlayDelegate.setSeekBarsShown(volumeCheck.isChecked());
        } else if (id == AppRes.IdRes.delete_topic) {
            deleteTopicButton.setVisibility(View.GONE);
            // Resets the label to its placeholder and forgets the topic, so fillVideoInfo leaves
            // the topic fields unset.
            topicText.setText("#添加话题");
            selectedTopic = null;
        }
    }

    private void fillVideoInfo() {
        String title = titleEdit.getText().toString().trim();
        // Always replaces model.info with a new object, so any info fields not set below are
        // reset, including a topic the user deleted.
        model.info = new VideoInfo();
        model.info.shootmvid = mvId;
        model.info.template_id = model.tpl_id;
        model.info.title = title;
        // The cooperation flag is stored as 1 or 0, and save-to-album as a boolean.
        model.info.shoottogether = cooperationCheck.isChecked() ? 1 : 0;
        model.info.isSaveToAlbum = saveToAlbumCheck.isChecked();
        if (selectedTopic != null) {
            model.info.topic_id = selectedTopic.id;
            model.info.topic_name = selectedTopic.title;
        }

        if (selectedTopic != null) {
            AppContext.getAnalytics().onEvent(AppContext.getString(AppRes.StringIds.v673_previewpage_choosetopic));
        }
        if (cooperationCheck.isChecked()) {
            AppContext.getAnalytics().onEvent(AppContext.getString(AppRes.StringIds.v673_previewpage_coproduction));
        }
        if (saveToAlbumCheck.isChecked()) {
            AppContext.getAnalytics().onEvent(AppContext.getString(AppRes.StringIds.v673_previewpage_savelocal));
        }

        // Volume is applied and the snapshot is taken each time, so both draft and publish capture
        // the current preview state.
        previewController.applyVolume(model.grid);
        // A thumbnail path named after the current time is created only once; later calls
        // overwrite the snapshot at the same path.
        if (TextUtils.isEmpty(model.thumb)) {
            model.thumb = AppConfig.getInstance().getFilePath(System.currentTimeMillis() + ".png");
        }
        previewController.saveSnapshot(model.thumb);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and non-null data is handled; the chosen topic is
        // read from the "MVTopic" extra.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            MVTopic topic = (MVTopic) data.getExtras().get("MVTopic");
            topicText.setText("#" + topic.title);
            deleteTopicButton.setVisibility(View.VISIBLE);
            selectedTopic = topic;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The renderer is built in onViewCreated, so it exists whenever these lifecycle calls
        // forward to it.
        previewController.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        previewController.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // The model is saved under the same "data" key that onViewCreated reads from the
            // arguments.
            outState.putParcelable("data", model);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // A model restored here replaces the one read from the arguments earlier in
            // onViewCreated.
            model = savedInstanceState.getParcelable("data");
        }
    }

    /**
     * Called with a reordered model. Each existing port takes the values of the new port with the
     * same grid_id, so the list and its objects stay the ones the renderer and overlay hold; ports
     * with no match keep their old values.
     */
    public void updateModel(VideoModel newModel) {
        if (model != null) {
            //重排列
            for (ViewPort vp : model.grid) {
                for (ViewPort newVp : newModel.grid) {
                    if (vp.grid_id == newVp.grid_id) {
                        vp.copyPort(newVp);
                    }
                }
            }
        } else {
            model = newModel;
        }

        // After the merge, playback restarts from time 0 and the overlay reloads its ports and
        // progress.
        previewController.updateViewPorts(model.grid);
        previewControl.onPlayTime(0);
        previewControl.startPlayback();
        overlayDelegate.setViewPorts(model.grid);
        overlayDelegate.refreshProgress();

        // The volume toggle is cleared in code, and this does not fire the click listener.
        volumeCheck.setChecked(false);
    }

    @Override
    public void onClickBack() {
        // Going back sends the current model to the main MV screen and finishes this activity, so
        // edits made here are carried over.
        Intent intent = new Intent(getActivity(), MVMainActivity.class);
        intent.putExtra("data", (Parcelable) model);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // Clears the shared viewport so the next owner does not receive this screen's last
        // emission.
        ViewPortHolder.getInstance().clearViewPort();
        super.onDestroy();
    }

    private AnimationSet showAnimation;
    private AnimationSet hideAnimation;

    private void initAnimations() {
        final float startScale = 0.6F;
        final float endScale = 1;
        final float pivotX = .5f;
        final float pivotY = .5f;

        // Show and hide mirror each other: scale 0.6 to 1 about the centre and alpha 0.5 to 1,
        // each over 300 ms. Only the show animation keeps its end state.
        showAnimation = new AnimationSet(true);
        ScaleAnimation showScale = new ScaleAnimation(startScale, endScale, startScale,
                endScale, ScaleAnimation.RELATIVE_TO_SELF, pivotX,
                ScaleAnimation.RELATIVE_TO_SELF, pivotY);
        AlphaAnimation showAlpha = new AlphaAnimation(.5f, 1);
        showAnimation.setDuration(300);
        showAnimation.setFillAfter(true);
        showAnimation.addAnimation(showScale);
        showAnimation.addAnimation(showAlpha);

        hideAnimation = new AnimationSet(true);
        ScaleAnimation hideScale = new ScaleAnimation(endScale, startScale, endScale,
                startScale, ScaleAnimation.RELATIVE_TO_SELF, pivotX,
                ScaleAnimation.RELATIVE_TO_SELF, pivotY);

        AlphaAnimation hideAlpha = new AlphaAnimation(1, .5f);

        hideAnimation.setDuration(300);
        hideAnimation.addAnimation(hideScale);
        hideAnimation.addAnimation(hideAlpha);
    }


    /**
     * Both the delayed post and the drag-button tap run this; it resets dragHintShown so a later
     * tap does not hide the hint twice.
     */
    Runnable hideDragHintTask = new Runnable() {
        @Override
        public void run() {
            dragHintShown = false;
            dragHint.startAnimation(hideAnimation);
        }
    };
}
