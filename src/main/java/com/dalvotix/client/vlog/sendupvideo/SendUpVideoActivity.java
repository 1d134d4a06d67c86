/*
 * Lets the user add a title, description, cover frame, topic and mentioned users, then publishes a
 * video that has already been cut. Transcoding starts when the screen begins. If a
 * background-music path is set, the music is first extracted to PCM, and then mixed with the
 * filter and volumes into the final output. Publishing waits on transcoding: publish shows the
 * progress dialog and returns while it runs, and the transcode success callback calls publish
 * again if that dialog is still showing. A SendTask on a worker thread then uploads the cover and
 * the video, fills a VideoSendEntity and passes it to VideoSendRequest, which reports back through
 * onLogicCallback with code 1 for success or 2 for failure. A send-version counter, raised on each
 * publish and each dialog dismissal, tells stale worker runs to stop, and leaving before
 * publishing asks the user to confirm.
 */
package com.dalvotix.client.vlog.sendupvideo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.shortvideo.media.base.api.AudioExtractPcmApi;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.api.VideoSnapshotApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;
import com.zaltatro.shortvideo.media.process.api.MediaProcessApi;
import com.zaltatro.shortvideo.media.process.api.VideoProcessParam;
import com.dalvotix.client.widget.FlowLayoutManager;
import com.dalvotix.client.R;
import com.dalvotix.client.community.ByteLengthWatcher;
import com.dalvotix.client.community.upload.UploadFileThread;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.find.release.event.UserCollectionHolder;
import com.dalvotix.client.find.release.ui.ChooseUserActivity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.MyWorkActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.subject.SubjectListActivity;
import com.dalvotix.client.subject.entity.SubjectDetail;
import com.dalvotix.client.util.CommPublisher;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.upload.VideoUploadThread;
import com.dalvotix.client.vlog.VlogEntity;
import com.dalvotix.client.vlog.VlogTracker;
import com.dalvotix.client.vlog.eidtvideo.CloseEvent;
import com.dalvotix.client.vlog.eidtvideo.GetVideoCoverActivity;
import com.dalvotix.client.vlog.eidtvideo.VideoFilter;
import com.dalvotix.client.vlog.eidtvideo.view.EditVideoLoadingDialog;
import com.dalvotix.client.vlog.util.LoadingDialogs;
import com.dalvotix.client.vlog.util.VlogPathManager;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;
import java.io.IOException;

public class SendUpVideoActivity extends SingBaseCompatActivity {
    /**
     * Extra key for passing the current filter to the cover-picking screen.
     */
    public static final String KEY_CURRENT_FILTER = "currentFilter";
    /**
     * Extra key for passing the current filter's file to the cover-picking screen.
     */
    public static final String KEY_CURRENT_FILTER_FILE = "currentFilterfile";
    /**
     * Extra key for the TransCodeEntity that readIntentData requires; without it the screen closes
     * at once.
     */
    public static final String KEY_DATA = "transCode";
    private TextView publishButton;
    private EditText titleEditText;
    private EditText contentEditText;
    private TextView changeCoverButton;
    private FrescoDraweeView coverView;
    private TextView videoTimeView;
    private TextView followButton;
    private TextView subjectTextView;
    /**
     * Frame position in milliseconds used for both the preview and the uploaded cover. It starts
     * at one second and is replaced by the "cover" result from the cover screen.
     */
    private long coverTimeMs = 1000;
    //发布版本号
    private int sendVersion = 100;
    /**
     * Users to mention. They are deduplicated by id after each merge and shown as type 1 tags.
     */
    private ArrayList<User> selectedUsers = new ArrayList<>();
    /**
     * Chosen topics. The topic result in onActivityResult clears this list before adding, so it
     * holds at most one entry.
     */
    private ArrayList<SubjectDetail> selectedSubjects = new ArrayList<>();
    private RecyclerView tagRecyclerView;
    private TagEntityAdapter tagAdapter;
    /**
     * Tag list shown in the RecyclerView. refreshTags rebuilds it from the topics and users, and
     * it stays null until the first rebuild.
     */
    private ArrayList<TagEntity> tags;
    private CheckBox saveToLocalCheckBox;

    /**
     * Cut video being published. It is the source for the probed media info and the preview
     * snapshot.
     */
    private String videoPath;
    /**
     * Probed once in initViews. duration is in seconds, since every use multiplies it by 1000 to
     * get milliseconds.
     */
    private MediaInfo mediaInfo;
    private EditVideoLoadingDialog progressDialog;
    /**
     * Request body built up across the cover and video upload steps. It is kept between publish
     * attempts, so once vlog_hash is set the video is not uploaded again.
     */
    private VideoSendEntity sendEntity;
    private OkHttpClient httpClient;
    /**
     * outputPath is the transcoding target. bgmPcmPath is set only after PCM extraction succeeds,
     * and once it is non-empty startTranscode skips extraction.
     */
    private String outputPath, bgmPcmPath;
    /**
     * Shared progress percentage: extraction fills 0-10, transcoding 10-70, the cover upload sets
     * 75, and the video upload fills 75-100. showProgressDialog restores this value whenever the
     * dialog reopens.
     */
    private int progress;
    private LogoutDialog discardDialog;
    /**
     * When true, finish closes the screen directly instead of asking to discard.
     */
    private boolean published;
    /**
     * Set together with published when the user leaves without publishing. It suppresses the
     * CloseEvent and the jump to the works screen.
     */
    private boolean discarded;
    private TransCodeEntity transCode;
    /**
     * 是否提取bgm为pcm中
     */
    private boolean bgmExtracting;

    /**
     * Records whether the last preview snapshot produced a file. Only updateCover writes it.
     */
    private boolean coverSet;
    private AudioExtractPcmApi audioExtractor;
    private MediaProcessApi mediaProcessor;

    /**
     * publish clears this flag before it restarts transcoding.
     */
    private boolean transcodeFailed = false;//转码是否失败了
    private boolean transcodeSucceeded = false;//转码是否成功完成了
    private boolean saveToLocal = true;//将视频保存到本地

    /**
     * The object returned here is later cast to VideoSendRequest in SendTask, so it must stay that
     * type.
     */
    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    /**
     * Builds the request that performs the final send and reports through onLogicCallback.
     */
    protected VideoSendRequest loginOneKey() {
        return new VideoSendRequest(TAG, this);
    }

    /**
     * Without a TransCodeEntity the screen cannot transcode. It therefore marks itself published
     * and discarded before finishing, which skips the confirm dialog, the CloseEvent and the works
     * screen.
     */
    @Override
    protected void readIntentData(Intent intent) {
        Serializable serializable = intent.getSerializableExtra(KEY_DATA);
        if (serializable != null && serializable instanceof TransCodeEntity) {
            transCode = ((TransCodeEntity) serializable);
        } else {
            showToast("数据错误");
            published = true;
            discarded = true;
            finish();
        }
    }

    @Override
    protected void findViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        // The title bar's help button is reused as the publish button.
        publishButton = (TextView) findViewById(R.id.client_layer_help_button);
        titleEditText = (EditText) findViewById(R.id.titleEdit);
        contentEditText = (EditText) findViewById(R.id.contentEdit);
        changeCoverButton = (TextView) findViewById(R.id.change_cover);
        coverView = (FrescoDraweeView) findViewById(R.id.video_cover);
        videoTimeView = (TextView) findViewById(R.id.video_time);
        saveToLocalCheckBox = (CheckBox) findViewById(R.id.cb_save_to_local);
        followButton = (TextView) findViewById(R.id.a_follow_btn);
        subjectTextView = (TextView) findViewById(R.id.subject_tv);
        tagRecyclerView = (RecyclerView) findViewById(R.id.tagRv);

    }

    @Override
    protected void initClass() {
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_sendup_video;
    }

    /**
     * Probes the cut video, shows its duration, fits the cover preview to the video's shape, takes
     * the first preview snapshot and attaches the tag list.
     */
    @Override
    protected void initViews() {
        titleView.setText("发布视频");
        publishButton.setText("发布");
        goPhoneLogin();

        titleEditText.setFocusableInTouchMode(true);
        titleEditText.requestFocus();
        changeCoverButton.setVisibility(View.VISIBLE);
        outputPath = VlogPathManager.getInstance().getFinalVideoPath();
        videoPath = VlogPathManager.getInstance().getCutVideoPath();
        mediaInfo = FfprobeApi.getMediaInfo(videoPath);
        // If duration has a fraction, the long cast drops it before scaling: 12.5 seconds becomes
        // 12, then 12000 ms.
        videoTimeView.setText(DateUtil.stringForTime((long) mediaInfo.duration * 1000L));
        com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = coverView.getHierarchy();
        // A height-to-width ratio above 1.25 (3 / 2.4) crops to fill. For example, 1080x1920 gives
        // 1.78 and uses CENTER_CROP, while 1920x1080 gives 0.56 and uses FIT_CENTER.
        if (((float) mediaInfo.height / mediaInfo.width) > (3f / 2.4f)) {
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        } else {
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }
        updateCover();

        tagRecyclerView.setLayoutManager(new FlowLayoutManager(this));
        // tags may still be null here. refreshTags later gives the adapter a list through setData.
        tagAdapter = new TagEntityAdapter(this, tags);
        tagRecyclerView.setAdapter(tagAdapter);

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void addListeners() {
        // Back goes through finish, which shows the discard dialog until the video is published.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping a tag removes it. A topic tag clears every selected topic, and a user tag
        // removes the first selected user with the same name.
        tagAdapter.setListener(new AdapterListener() {
            @Override
            public void itemCallBack(ItemHolder viewHolder) {
                if (viewHolder != null) {
                    if (viewHolder.getData() != null) {
                        TagEntity tag = (TagEntity) viewHolder.getData();
                        switch (tag.getType()) {
                            case 0://话题
                                if (selectedSubjects != null)
                                    selectedSubjects.clear();
                                break;

                            case 1://@用户
                                if (selectedUsers != null)
                                    for (int i = 0; i < selectedUsers.size(); i++) {
                                        // Users are matched by name, so when two selected users
                                        // share a name only the first one is removed.
                                        if (selectedUsers.get(i).getName().equals(tag.getName())) {
                                            selectedUsers.remove(i);
                                            break;
                                        }
                                    }
                                break;
                        }
                        if (tags != null) {
                            tags.remove(tag);
                            tagAdapter.notifyDataSetChanged();
                        }

                    }
                }
            }
        });
        subjectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KGLog.d("subjectLists", "#点击subjectLists->" + selectedSubjects.size());

                Intent intent = new Intent(getContext(), SubjectListActivity.class);
                intent.putExtra("SubjectListActivityType", 1);
                // Request code 201 brings the chosen topic back in onActivityResult.
                startActivityForResult(intent, 201);

            }
        });
        changeCoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), GetVideoCoverActivity.class);
                intent.putExtra(KEY_CURRENT_FILTER, transCode.getFilter());
                intent.putExtra(KEY_CURRENT_FILTER_FILE, transCode.getFilterfile());
                // Request code 101 brings back the new cover time in milliseconds.
                startActivityForResult(intent, 101);
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VlogTracker.clickVlogTab();
                chooseUsers();
            }
        });
        saveToLocalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveToLocal = isChecked;
            }
        });
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkInputs shows a toast for the first blank field. publish runs only when both
                // title and description have non-whitespace text.
                if (checkInputs()) publish();
            }
        });
        titleEditText.addTextChangedListener(new ByteLengthWatcher(titleEditText, 15, "客官，只能输入15个字哦"));
        contentEditText.addTextChangedListener(new ByteLengthWatcher(contentEditText, 45, "客官，只能输入45个字哦"));
        // Recolours the publish button after every edit to either field.
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                goPhoneLogin();
            }
        });
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                goPhoneLogin();
            }
        });
    }

    /**
     * Sets the publish button colour from isInputValid: c8 when both fields have text, c45
     * otherwise. Only the colour changes; a click is still checked by checkInputs.
     */
    private void goPhoneLogin() {
        if (isInputValid()) {
            publishButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        } else {
            publishButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c45));
        }
    }

    @Override
    protected void beginAction() {
        VlogTracker.exposeVlogTab();
        startTranscode();
    }

    @Override
    public void onLogicCallback(LogicResult result, int msgcode) {
        switch (msgcode) {
            case 1:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgress(100);
                }
                published = true;
                dismissProgressDialog();
                if (result.getReturnObject() != null) {
                    VlogEntity vlogEntity = (VlogEntity) result.getReturnObject();
                    if (vlogEntity != null) {
                        VlogTracker.clickVlogOptional(String.valueOf(vlogEntity.getPid()));
                        // An extra tracking event is logged only when saving to local storage was
                        // kept on.
                        if (saveToLocal) {
                            VlogTracker.clickVlogAction(String.valueOf(vlogEntity.getPid()));
                        }
                    }
                }
                showToast("发布成功");
                finish();
                break;
            case 2:
                dismissProgressDialog();
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                break;
        }
    }

    @Override
    public void finish() {
        if (!published) {
            // The dialog is built once and reused on later back presses.
            if (discardDialog == null) {
                discardDialog = new LogoutDialog(this);
                discardDialog
                        .setTitle("是否放弃发布视频？")
                        .setCancelText("去意已决")
                        .setExitText("继续编辑")
                        .setCancelListener(new LogoutDialog.CancelListener() {
                            @Override
                            public void leftClick() {
                                published = true;
                                discarded = true;
                                SendUpVideoActivity.this.finish();
                            }
                        });
            }
            discardDialog.show();
        } else {
            super.finish();
            if (!discarded) {
                EventBus.getDefault().post(new CloseEvent());
                goPasswordLogin();
            }
        }
    }

    /**
     * Opens MyWorkActivity with type_home 2, ZP_TYPE 9 and the current user id. It adds mc only
     * when signsx.data loads a UserSign that has a user.
     */
    private void goPasswordLogin() {
        Intent intent = new Intent();
        intent.setClass(getContext(), MyWorkActivity.class);
        intent.putExtra("com.dalvotix.client.type_home", 2);
        intent.putExtra(MyWorkActivity.ZP_TYPE, 9);
        String ID = String.valueOf(UserApi.getUserId());
        intent.putExtra("ID", ID);
        UserSign userSign = ToolUtils.loadObjectFromFile(getContext(), "signsx.data");
        if (userSign != null) {
            User userMc = userSign.getUser();
            if (userMc != null) {
                String mc = String.valueOf(userMc.getMC());
                intent.putExtra("mc", mc);
            }
        }
        startActivity(intent);
    }

    /**
     * Takes a synchronous snapshot of the cut video at coverTimeMs into the show-cover path,
     * running on the calling thread. It then shows the snapshot, or a toast if no file was
     * written.
     */
    private void updateCover() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String coverPath = VlogPathManager.getInstance().getShowCoverPath();
            new VideoSnapshotApi(videoPath, coverPath, (int) coverTimeMs).execute(false);
            File cover_file = new File(coverPath);
            if (cover_file.isFile()) {
                // Every snapshot reuses the same file path, so the cached image must be evicted or
                // Fresco would keep showing the previous frame.
                com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(Uri.parse("file://" + coverPath));
                coverView.setImageFileUri(VlogPathManager.getInstance().getShowCoverPath());
                coverSet = true;
            } else {
                coverSet = false;
                showToast("更换封面失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("设置图片失败");
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs in two passes when music is set. The first pass hands off to extractBgmPcm, whose
     * success calls back here. The second pass finds bgmPcmPath filled and builds the transcode.
     */
    private void startTranscode() {
        try {
            //配乐路径不为空而pcm未生成，则先转码
            if (!TextUtils.isEmpty(transCode.getBgmPath()) && TextUtils.isEmpty(bgmPcmPath)) {
                extractBgmPcm();
                return;
            }

            String inputPath = VlogPathManager.getInstance().getCutVideoPath();
            TranscodingEffectParam param = new TranscodingEffectParam();
            VideoFilter filter = transCode.getFilter();
            File filterFile = transCode.getFilterfile();
            // The filter is applied only when it has a non-empty identity. A null filter file here
            // throws, is caught below, and is reported as a transcode failure.
            if (filter != null && !TextUtils.isEmpty(filter.getIdentity())) {
                param.filterStyle = filterFile.getAbsolutePath();
                param.filterStrength = filter.getStrength();
            }
            SourceInfo sourceInfo = new SourceInfo();
            sourceInfo.mSourcePath = inputPath;
            List<SourceInfo> sourceInfos = new ArrayList<>();
            sourceInfos.add(sourceInfo);
            mediaProcessor = new MediaProcessApi(sourceInfos, outputPath);
            AudioProcessParam audioParam = new AudioProcessParam();
            // Accompaniment is mixed only when PCM exists, but the original audio volume is always
            // set.
            if (!TextUtils.isEmpty(bgmPcmPath)) {
                audioParam.accompanyPCMPath = bgmPcmPath;
                audioParam.accVolume = transCode.getBgmVolume();
            }
            audioParam.recordVolume = transCode.getOriginVolume();
            mediaProcessor.init(param, new VideoProcessParam(), audioParam);
            mediaProcessor.setCallback(new IProcessCallback() {
                @Override
                public void onProgress(int percent) {
                    KGLog.d("转码", "progress:" + percent);
                    // Maps transcode percent 0-100 onto 10-70. For example, 50 becomes 40.
                    progress = (int) (10 + percent * 0.6d);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setProgress(progress);
                    }
                }

                @Override
                public void onFail() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KGLog.d("转码", "onFail:");
                            // Marks the failure so the next publish press starts transcoding again
                            // instead of waiting.
                            transcodeFailed = true;
                            if (progressDialog != null && progressDialog.isShowing()) {
                                showToast("转码失败了,请重新尝试");
                                dismissProgressDialog();
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {
                    dismissProgressDialog();
                    KGLog.d("转码", "onCancel:");
                }

                @Override
                public void onSuccess() {
                    KGLog.d("转码", "onSuccess:");
                    transcodeSucceeded = true;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                publish();
                            }
                        });
                    }

                }
            });
            mediaProcessor.start();
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
            onTranscodeError();
        } catch (Error e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
            onTranscodeError();
        }
    }

    /**
     * Marks the failure on the UI thread. The toast and dismissal happen only when the user is
     * waiting on the dialog.
     */
    private void onTranscodeError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                transcodeFailed = true;
                if (progressDialog != null && progressDialog.isShowing()) {
                    showToast("转码失败了,请重新尝试");
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * Extracts the cut range of the music track to a PCM file, deleting any old file at that path
     * first. The length is (end - start) / 1000; for example, 5000 and 20000 give 15.0.
     */
    private void extractBgmPcm() {
        if (bgmExtracting) {
            return;
        }
        final String bgmPath = transCode.getBgmPath();
        final String pcmPath = VlogPathManager.getInstance().toPcmPath(bgmPath);
        if (FileUtil.isExist(pcmPath)) {
            FileUtil.deleteFile(pcmPath);
        }
        audioExtractor = new AudioExtractPcmApi(bgmPath, (int) transCode.getStartCutTime(),
                (transCode.getEndCutTime() - transCode.getStartCutTime()) / 1000.0F, pcmPath);
        audioExtractor.setCallback(new IProcessCallback() {
            @Override
            public void onProgress(int percent) {
                KGLog.d("pcmcoding", "onProgress: " + percent);
                // Maps extraction percent onto 0-10. For example, 60 becomes 6.
                progress = (int) (percent * 0.1);
            }

            @Override
            public void onSuccess() {
                KGLog.d("pcmcoding", "onSuccess: ");
                bgmExtracting = false;
                bgmPcmPath = pcmPath;
                // Re-enters startTranscode, which now finds bgmPcmPath set and builds the
                // transcode.
                startTranscode();
            }

            @Override
            public void onFail() {
                KGLog.d("pcmcoding", "onFail: ");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bgmExtracting = false;
                        transcodeFailed = true;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            showToast("配乐转码失败了,请重新尝试");
                            dismissProgressDialog();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                dismissProgressDialog();
            }
        });
        // The flag is set before execute so a second call while extraction runs returns early.
        // Success and failure both clear it.
        bgmExtracting = true;
        audioExtractor.execute(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    coverTimeMs = data.getLongExtra("cover", 1000);
                    updateCover();
                    break;
                case 201:
                    SubjectDetail subject = (SubjectDetail) data.getSerializableExtra("data_kk");
                    selectedSubjects.clear();
                    selectedSubjects.add(subject);
                    refreshTags();
                    VlogTracker.clickVlogButton(String.valueOf(subject.getID()));
                    break;
            }
        }
    }

    /**
     * 刷新标签数据
     */
    private void refreshTags() {
        if (tags == null) tags = new ArrayList<>();
        tags.clear();//清除原有数据

        if (!selectedSubjects.isEmpty())
            tags.add(new TagEntity(0, selectedSubjects.get(0).getTitle()));
        if (!selectedUsers.isEmpty()) {
            for (int i = 0; i < selectedUsers.size(); i++) {
                tags.add(new TagEntity(1, selectedUsers.get(i).getName()));
            }
        }
        tagAdapter.setData(tags);
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Counts distinct topic ids, keeping the first of each, and leaves selectedSubjects unchanged.
     */
    public int removeLists() {//返回去重后的话题数量

        ArrayList<SubjectDetail> Temp = new ArrayList<SubjectDetail>();
        Set set = new HashSet<>();


        for (SubjectDetail cd : selectedSubjects) {
            if (set.add(cd.getID())) {
                Temp.add(cd);
            }
        }

        return Temp.size();

    }

    /**
     * Shows the dialog, then acts on the transcode state. If it is still running, it returns and
     * the success callback calls publish again. If it failed, it clears the flag and restarts. If
     * it succeeded, it raises the version and starts a SendTask on a new thread. For example,
     * version 100 becomes 101 for the task, and a later dismissal makes it 102, so that task stops
     * at its next check.
     */
    private void publish() {
        showProgressDialog();
        if (!transcodeSucceeded) {
            if (!transcodeFailed) {
                return;
            }
            transcodeFailed = false;
            startTranscode();
            return;
        }
        sendVersion++;
        if (sendEntity == null) {
            sendEntity = new VideoSendEntity();
        }
        Thread thread = new Thread(new SendTask(sendVersion));
        thread.start();
    }

    /**
     * Fields are trimmed, so whitespace-only input counts as empty. The title is checked before
     * the description.
     */
    private boolean checkInputs() {
        if (TextUtils.isEmpty(titleEditText.getText().toString().trim())) {
            showToast("标题不能为空哦~");
            return false;
        }
        if (TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
            showToast("视频描述不能为空哦~");
            return false;
        }
        return true;
    }

    /**
     * Same rule as checkInputs, but without toasts; it only drives the button colour.
     */
    private boolean isInputValid() {
        if (TextUtils.isEmpty(titleEditText.getText().toString().trim())) {
            return false;
        }
        if (TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
            return false;
        }
        return true;
    }

    /**
     * Runs on the worker thread. It snapshots the transcoded video at coverTimeMs into the final
     * cover path and uploads the file. On success it stores the URL and sets progress to 75. Each
     * failure path posts a code 2 callback to the UI thread unless the screen is finishing. The
     * snapshot and upload repeat on every attempt.
     */
    private boolean uploadCover(int token) {
        try {
            final String coverPath = VlogPathManager.getInstance().getFinalCoverPath();
            File coverFile = new File(coverPath);
            new VideoSnapshotApi(VlogPathManager.getInstance().getFinalVideoPath(), VlogPathManager.getInstance().getFinalCoverPath(), (int) coverTimeMs).execute(false);
            if (coverFile.isFile()) {
                initHttpClient();
                CommPublisher publisher = CommPublisher.getInstance();
                final LogicResult result = publisher.postCover(httpClient, coverFile, TAG);
                // A stale token returns true, so SendTask stops at its own version check and no
                // error is shown for a cancelled attempt.
                if (token != sendVersion) return true;
                if (result.isSuccess()) {
                    String coverurl = (String) result.getReturnObject();
                    if (!TextUtils.isEmpty(coverurl)) {
                        sendEntity.setCover_url(coverurl);
                        progressDialog.setProgress(75);
                        return true;
                    }
                }
                if (isFinishing()) {
                    return false;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLogicCallback(result, 2);
                    }
                });
                return false;
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogicResult logicResult = new LogicResult();
                        logicResult.setMessage("保存封面失败");
                        onLogicCallback(logicResult, 2);
                    }
                });
                return false;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            if (isFinishing()) {
                return false;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogicResult logicResult = new LogicResult();
                    logicResult.setSuccess(false);
                    logicResult.setMessage("发送失败，请稍候再试");
                    onLogicCallback(logicResult, 2);
                }
            });
        }
        return false;
    }

    /**
     * Skips the upload when a hash is already stored, so a retry after a later failure reuses the
     * earlier upload. Otherwise it requires the final video file, uploads it, and then fills kind
     * 2, the hash, duration in ms, size as width x height (for example "720x1280") and the mp4
     * extension.
     */
    private boolean uploadVideo(final int token) {
        if (!TextUtils.isEmpty(sendEntity.getVlog_hash())) {
            return true;
        }
        String path = VlogPathManager.getInstance().getFinalVideoPath();
        File video = new File(path);
        if (!video.isFile()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogicResult logicResult = new LogicResult();
                    logicResult.setSuccess(false);
                    logicResult.setMessage("视频文件不存在");
                    onLogicCallback(logicResult, 2);
                }
            });
            return false;
        }
        try {
            initHttpClient();
            final String vlog_hash = new UploadFileThread(null).uploadFileOptionalHash(video, new VideoUploadThread.PartProgressAdapter(1) {
                @Override
                public void onPartProgress(int partIndex, int totalPart, int p) {
                    KGLog.d("上传视频", "进度:" + p);
                    // Maps upload percent onto 75-100. For example, 40 becomes 85.
                    progress = (int) (75 + p * 0.25d);
                    if (token != sendVersion) return;
                    progressDialog.setProgress(progress);
                }
            }, true);
            // A stale token returns true without recording the hash, leaving SendTask to stop at
            // its next check.
            if (token != sendVersion) {
                return true;
            }
            sendEntity.setKind(2);
            sendEntity.setVlog_hash(vlog_hash);
            sendEntity.setDuration((long) (mediaInfo.duration * 1000));
            sendEntity.setSize(mediaInfo.width + "x" + mediaInfo.height);
            sendEntity.setVideo_ext_name("mp4");

            KGLog.d("保存本地", "保存本地 : " + saveToLocal);
            // Renames the final video into the vlog root folder under the current time in
            // milliseconds and asks the media scanner to index it. The stored hash means a retry
            // will not look for the file at the old path.
            if (saveToLocal) {
                String local_name = VlogPathManager.getInstance().getVlogRootDir() + File.separator + System.currentTimeMillis() + ".mp4";
                KGLog.d("保存本地", "file : " + video.getAbsolutePath());
                KGLog.d("保存本地", "重命名 : " + video.renameTo(new File(local_name)));
                KGLog.d("保存本地", "local_name : " + local_name);
                scanMediaFile(this, local_name);
            }
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogicResult logicResult = new LogicResult();
                        logicResult.setSuccess(false);
                        // A TaggedException's tag becomes the message shown to the user; any other
                        // exception gets the generic network message.
                        logicResult.setMessage(e instanceof TaggedException ? ((TaggedException) e).getTag() : "¯\\\\_(ツ)_/¯网络不给力，请稍后再试");
                        onLogicCallback(logicResult, 2);
                    }
                });
            }
            return false;
        }
    }

    /**
     * Below API 19 it broadcasts ACTION_MEDIA_MOUNTED with the file's URI; from API 19 on it uses
     * MediaScannerConnection.scanFile.
     */
    private void scanMediaFile(Context context, String filePath) {
        if (Build.VERSION.SDK_INT < 19) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + filePath)));
        } else {
            // 扫描需等待连接建立，使用静态方法异步完成
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
        }
    }

    /**
     * Built once on first use and shared by the cover and video uploads.
     */
    private void initHttpClient() {
        if (httpClient == null) {
            OkHttpClientUtil client = OkHttpClientUtil.getInstall();
            httpClient = client.getOkHttpClient(60000);

        }
    }

    /**
     * The dialog is built once. Its dismiss listener raises the send version, so any dismissal
     * (back key, success or failure) invalidates a running SendTask. When reopened it shows the
     * last shared progress value.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.show(this, "正在发布");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //当发布被终止，递增版本号
                    sendVersion++;
                }
            });
        }
        // Returns early so a dialog that is already showing keeps its current progress and is not
        // shown twice.
        if (progressDialog.isShowing()) return;
        progressDialog.setProgress(progress);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaProcessor != null) {
            mediaProcessor.setCallback(null);
            mediaProcessor.cancel();
        }
    }

    /**
     * One publish attempt, tied to the send version at the moment it was created. It checks the
     * version before each step and again before the final send. When an upload step fails, it only
     * dismisses the dialog, because that step has already posted its message.
     */
    public class SendTask implements Runnable {
        private int sendToken;

        public SendTask(int token) {
            sendToken = token;
        }

        @Override
        public void run() {
            if (sendToken != sendVersion) {
                return;
            }
            if (!uploadCover(sendToken)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
                return;
            }
            if (sendToken != sendVersion) {
                return;
            }
            if (!uploadVideo(sendToken)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
                return;
            }
            // Title and description are read from the worker thread after both uploads. The
            // description is set only when non-empty.
            final String title = titleEditText.getText().toString().trim();
            final String content = contentEditText.getText().toString().trim();
            sendEntity.setTitle(title);
            if (!TextUtils.isEmpty(content)) {
                sendEntity.setIntro(content);
            }
            // Mentioned user ids are joined with commas. For example, ids 7 and 9 become "7,9"
            // once the trailing comma is removed.
            if (selectedUsers != null && selectedUsers.size() > 0) {
                StringBuilder sb_C = new StringBuilder();
                for (int i = 0; i < selectedUsers.size(); i++) {
                    sb_C.append(selectedUsers.get(i).getId());
                    sb_C.append(",");
                }
                if (sb_C.length() > 0)
                    sb_C.deleteCharAt(sb_C.length() - 1);
                sendEntity.setNotify_user_ids(sb_C.toString());
            }
            // Only the first topic is sent, as both its id and its title.
            if (selectedSubjects != null && selectedSubjects.size() > 0) {
                sendEntity.setTopic_ids(String.valueOf(selectedSubjects.get(0).getID()));
                sendEntity.setTopic_name(String.valueOf(selectedSubjects.get(0).getTitle()));
            }

            // Song id and kind are sent only when the transcode data carries a song.
            if (transCode.getSong() != null) {
                sendEntity.setSong_id(transCode.getSong().getId());
                sendEntity.setSong_type(transCode.getSong().getSongKindInt());
            }

            if (sendToken != sendVersion) {
                return;
            }
            // Makes the dialog non-cancelable on the UI thread so back cannot dismiss it, or raise
            // the version, while the final send runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sendToken != sendVersion) {
                        return;
                    }
                    if (progressDialog != null) {
                        progressDialog.setCancelable(false);
                    }
                }
            });
            ((VideoSendRequest) logic).send(sendEntity);
        }
    }

    /**
     * Opens the picker only while fewer than 10 users are selected. The picker's selection arrives
     * through the EventBus handler, not through onActivityResult.
     */
    private void chooseUsers() {
        if (selectedUsers != null && selectedUsers.size() < 10) {
            Intent intent = new Intent(getContext(), ChooseUserActivity.class);
            intent.putExtra("source", selectedUsers);
            startActivity(intent);
        } else {
            ToolUtils.showToast(getContext(), "最多只能@10个用户");
        }
    }

    /**
     * Merges users sent back by the picker into the selection, drops duplicates by id, and
     * rebuilds the tags.
     */
    public void onEventMainThread(UserCollectionHolder userHolder) {
        List<User> users = userHolder.users;
        selectedUsers.addAll(users);
        removeDuplicateUsers();
        refreshTags();
    }

    /**
     * Keeps the first user for each id and preserves order. For example, [A(1), B(2), A'(1)]
     * becomes [A, B].
     */
    private void removeDuplicateUsers() {
        ArrayList<User> temp = new ArrayList<>();
        Set set = new HashSet<>();
        for (User u : selectedUsers) {
            if (set.add(u.getId())) {
                temp.add(u);
            }
        }
        selectedUsers.clear();
        selectedUsers.addAll(temp);
    }

}
