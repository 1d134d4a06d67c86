/*
 * Runs the comment composer at the bottom of a community detail screen. It has five pieces: a
 * collapsed bar, a full composer with text, @mentions and images, a voice panel with SoundTouch
 * voice changing, and a one-line reply box. The host builds it with the activity and calls
 * bindViews once so every view and listener exists; it forwards onActivityResult, onBackPressed
 * and finishIfNeeded, and calls release at the end. showInputMode and resetInputPanel switch
 * between panels over shared fields for images, mentions and the recording, and opening one kind
 * of content asks to drop the other. Sending uploads images and audio on a worker thread, passes
 * the results to the SendListener, and handleResult reports the outcome.
 */
package com.dalvotix.client.community.player;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.kk.component.audiorecord.AudioControler;
import com.zaltatro.android.player.DeviceUtils;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.framework.luban.Luban;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.LengthLimitWatcher;
import com.dalvotix.client.community.adapter.AlbumSelectAdapter;
import com.dalvotix.client.community.adapter.ToneItemAdapter;
import com.dalvotix.client.community.event.ReplyCommentHolder;
import com.dalvotix.client.community.event.ShowCommentInputEvent;
import com.dalvotix.client.community.entity.CmyReplyEntity;
import com.dalvotix.client.community.entity.RecordEntity;
import com.dalvotix.client.community.entity.SendRecordEntity;
import com.dalvotix.client.community.entity.ToneItem;
import com.dalvotix.client.community.ui.CommunityDetailActivity;
import com.dalvotix.client.community.upload.UploadFileThread;
import com.dalvotix.client.community.widget.CmyCommentRecordPlayStateView;
import com.dalvotix.client.community.widget.RecordTouchTextView;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.find.release.event.UserCollectionHolder;
import com.dalvotix.client.find.release.album.DeleteImageDetailsActivity;
import com.dalvotix.client.find.release.album.ImageGridChoiceActivity;
import com.dalvotix.client.find.release.album.adapter.DynamicImageAdapter;
import com.dalvotix.client.find.release.album.drag.DragCallback;
import com.dalvotix.client.find.release.album.picker.ImagePathStore;
import com.dalvotix.client.find.release.helper.AtParseUtils;
import com.dalvotix.client.find.release.richmodule.item.MentionItem;
import com.dalvotix.client.find.release.richmodule.item.RichItemManager;
import com.dalvotix.client.find.release.richmodule.view.RichEdittext;
import com.dalvotix.client.find.release.ui.ChooseUserActivity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.model.User;
import com.dalvotix.client.permissions.PermissionHelper;
import com.dalvotix.client.permissions.PermissionNames;
import com.dalvotix.client.permissions.PermissionUtils;
import com.dalvotix.client.subject.entity.SubjectDetail;
import com.dalvotix.client.util.CommPublisher;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.videorecord.upload.VideoUploadThread;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.OffsetDecoration;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.surina.soundtouch.SoundTouch;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the panel's icon buttons, and as the play-state view's
 * CommentPlayListener so that view can ask getEntity which clip to play.
 */
public class PostCommentSendManager implements View.OnClickListener, CmyCommentRecordPlayStateView.CommentPlayListener {


    /**
     * Drag helper for the image grid. A non-null value also tells initImageAdapter that the
     * spacing decoration is already on the RecyclerView, so a rebuild only detaches the old
     * helper.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Both references are weak, so this object does not keep the activity reachable by itself;
     * contextRef serves toasts, adapters and intents, activityRef serves dialogs and starting
     * screens.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<Activity> activityRef;
    /**
     * Shown while a send is in flight. The dismiss listener nulls it, so the next send builds a
     * new dialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * The collapsed bar. resetInputPanel reads its GONE state as the sign that some composer is
     * open and needs resetting.
     */
    private LinearLayout sendCommentStaticLayout;
    private TextView inputTv;
    private ImageView pictureBtn;
    private ImageView atBtn;
    private ImageView recordIcon;

    private LinearLayout sendCommentLayout;
    private RecyclerView commentRecycler;
    public RichEdittext commentEdit;
    private ImageView pictureBtn2;
    private ImageView atBtn2;
    private ImageView recordBtn2;
    public TextView sendBtn;

    /**
     * The voice panel. While it is visible, picture and @ taps first ask to drop the recording.
     */
    private RelativeLayout recordLayout;
    private CmyCommentRecordPlayStateView playStateView;

    //Reply
    private LinearLayout twoCommentLayout;
    /**
     * The reply box. It has its own 800-character limit and a send button driven only by its own
     * trimmed text.
     */
    private RichEdittext twoCommentEdit;
    private TextView twoCommentSendBtn;

    //Recording
    private ImageView closeRecordIcon;
    /**
     * recordingLayout holds the hold-to-record control. recordSendLayout replaces it once a clip
     * exists and shows the tone list and the send button.
     */
    private LinearLayout recordingLayout;
    /**
     * Inflated lazily from recordingViewStub by showRecordingTask and null until the first press,
     * which is why several paths test it for null.
     */
    private View recordingDialogLayout;
    private ViewStub recordingViewStub;
    private LinearLayout recordSendLayout;
    private ImageView recordKeywordIcon;
    /**
     * Elapsed-time label inside the inflated overlay. It is null until the overlay is inflated, so
     * updateRecordTime and resetRecording check it.
     */
    private TextView timeView;
    private RecordTouchTextView recordBtn;
    private RecyclerView voiceChangerList;
    private TextView sendBtn2;
    //录音关联变量
    private AudioControler audioControler;
    /**
     * The controller state as set in this class: 1 while recording, 2 after a stop or read
     * failure, 3 right after the controller is created, 4 once the 60 s cap stopped it.
     * startRecordSession and recordDuration branch on it.
     */
    private int recordState;
    /**
     * Modes that showInputMode handles: input opens the text composer, send opens the voice panel,
     * reply opens the reply box.
     */
    private final int modeInput = 1;
    private final int modeSend = 2;
    private final int modeReply = 3;
    private final int modeExtra = 4;
    public final int layoutInput = 1;
    public final int layoutRecord = 2;
    public final int layoutReply = 3;
    /**
     * Duration of the clip as it will be played and sent. It is volatile because the UI thread
     * writes it and the send worker thread reads it.
     */
    private volatile float recordSeconds;
    /**
     * Duration of the raw recording. Choosing the original tone or a failed conversion copies it
     * back into recordSeconds.
     */
    private volatile float sourceRecordSeconds;
    private InputMethodManager inputMethodManager;
    /**
     * Millisecond-timestamp file name of the current clip under ImageConfig.CACHE_PATH. Null or
     * empty means no clip, and many paths test this to decide whether to ask before discarding.
     */
    private String recordName = null;
    /**
     * URL returned by the audio upload. uploadRecording writes it on the send thread and
     * resetInputPanel clears it.
     */
    private String audioUrl = "";
    /**
     * Selected images. AlbumSelectAdapter gets this same list, so every change clears and refills
     * it in place rather than assigning a new list.
     */
    private ArrayList<File> imageFiles;
    private AlbumSelectAdapter imageAdapter;


    /**
     * Topics and users that AtParseUtils.parseAtAndTopics fills from the composer text; the
     * user-picker event also appends to mentionedUsers.
     */
    private ArrayList<SubjectDetail> subjects;
    private ArrayList<User> mentionedUsers;

    private SendListener sendListener;
    /**
     * Registered with RichItemManager in initBus and unregistered in release.
     */
    private MentionItem richListener;
    /**
     * The reply being answered. Null makes submitComment send a top-level comment; non-null routes
     * the text to sendReply.
     */
    private CmyReplyEntity replyTarget;

    /**
     * Set by the touch-down storage check and by the controller's read-failure and no-permission
     * callbacks. onTouchUp then discards the press instead of showing the send panel.
     */
    private boolean recordFailed = false;

    /**
     * Shared with ToneItemAdapter. Index 0 plays the raw recording with no conversion.
     */
    private ArrayList<ToneItem> toneItems = new ArrayList<ToneItem>();
    private ToneItemAdapter toneAdapter;

    /**
     * When true, getPlayablePath returns convertedFilePath, so both preview and upload use the
     * converted clip.
     */
    private boolean useConvertedAudio = false;
    /**
     * Index of the chosen tone. uploadRecording reports it to CommunityStats after a successful
     * audio upload.
     */
    private int selectedToneIndex = 0;

    /**
     * Built on first use by ensureHttpClient and reused for each image upload.
     */
    private OkHttpClient httpClient;

    /**
     * Posts work from audio callbacks and the tone task to the UI thread. release sets it to null,
     * and ToneConvertTask checks for that to drop a late result.
     */
    private Handler mainHandler;

    /**
     * Implemented by the host to do the network send. sendComment is called on the send worker
     * thread and sendReply on the UI thread.
     */
    public interface SendListener {
        void sendReply(CmyReplyEntity reply, int parent_id, String content);

        void sendComment(String content, String audioUrl, long audioTime, JSONArray imageData, String subjects);
    }

    /**
     * Must be followed by bindViews before any UI method, because every view field is null until
     * then. It registers with EventBus and RichItemManager at once, and release undoes both.
     */
    public PostCommentSendManager(Activity activity) {
        contextRef = new WeakReference<Context>(activity.getBaseContext());
        activityRef = new WeakReference<Activity>(activity);
        mainHandler = new Handler(Looper.getMainLooper());

        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        initBus();
    }


    /**
     * Looks up every view through the delegate and wires the listeners. One sendClickListener
     * serves the composer, the voice panel and the reply box, and submitComment picks what to send
     * from replyTarget.
     */
    public void bindViews(AppCompatDelegate activity) {
        sendCommentStaticLayout = activity.findViewById(R.id.cmy_send_comment_static_layout);

        inputTv = activity.findViewById(R.id.cmy_release_input_tv);
        pictureBtn = activity.findViewById(R.id.cmy_release_picture);
        atBtn = activity.findViewById(R.id.cmy_release_at);
        recordIcon = activity.findViewById(R.id.cmy_release_record);
        sendCommentLayout = activity.findViewById(R.id.cmy_send_comment_layout);
        commentRecycler = activity.findViewById(R.id.commentRecyclerView);
        commentEdit = activity.findViewById(R.id.cmy_content_et);
        pictureBtn2 = activity.findViewById(R.id.cmy_release_picture2);
        atBtn2 = activity.findViewById(R.id.cmy_release_at2);
        recordBtn2 = activity.findViewById(R.id.cmy_release_record2);
        sendBtn = activity.findViewById(R.id.send_btn);
        recordLayout = activity.findViewById(R.id.cmy_send_comment_record_layout);
        playStateView = activity.findViewById(R.id.record_play_view);
        twoCommentLayout = activity.findViewById(R.id.cmy_two_comment_layout);
        twoCommentEdit = activity.findViewById(R.id.cmy_two_comment_content_et);
        twoCommentSendBtn = activity.findViewById(R.id.cmy_two_comment_send_btn);

        closeRecordIcon = activity.findViewById(R.id.close_record_icon);
        recordingLayout = activity.findViewById(R.id.recording_layout);
        recordingDialogLayout = activity.findViewById(R.id.recording_dialog_layout);
        recordingViewStub = (ViewStub) activity.findViewById(R.id.recording_viewStub);
        recordSendLayout = activity.findViewById(R.id.record_send_layout);
        recordKeywordIcon = activity.findViewById(R.id.record_keyword_icon);
        recordBtn = (RecordTouchTextView) activity.findViewById(R.id.record_btn_tv);

        voiceChangerList = activity.findViewById(R.id.voice_changer_rv);
        sendBtn2 = activity.findViewById(R.id.send_btn2);
        // Empty click listeners make these panel backgrounds clickable, so taps on them are
        // consumed there.
        sendCommentLayout.setOnClickListener(noopClickListener);
        recordLayout.setOnClickListener(noopClickListener);

        inputTv.setOnClickListener(this);

        pictureBtn.setOnClickListener(this);
        atBtn.setOnClickListener(this);
        recordIcon.setOnClickListener(this);
        pictureBtn2.setOnClickListener(this);
        atBtn2.setOnClickListener(this);
        recordBtn2.setOnClickListener(this);
        closeRecordIcon.setOnClickListener(this);
        twoCommentSendBtn.setOnClickListener(sendClickListener);
        sendBtn2.setOnClickListener(sendClickListener);
        KGLog.d("sbsbsb", "   mSend_btn.setOnClickListener(sendOnClickListener);");
        sendBtn.setOnClickListener(sendClickListener);

        playStateView.setCmyCommentPlayListtner(this);
        recordKeywordIcon.setOnClickListener(this);

        // Both edits are capped at 800 characters. insertMentions checks the same limit before it
        // adds mention text.
        commentEdit.bindCountView(null, 800, false);
        twoCommentEdit.addTextChangedListener(new LengthLimitWatcher(twoCommentEdit, 800, String.format("客官，人家只能容纳%s个字呢", 800)));
        twoCommentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The reply send button follows only the trimmed reply text, so input made of
                // spaces keeps it disabled.
                if (editable.toString().trim().length() > 0) {
                    enableButton(twoCommentSendBtn);
                } else {
                    disableButton(twoCommentSendBtn);
                }
            }
        });

        commentEdit.addTextChangedListener(new LengthLimitWatcher(commentEdit, 800, String.format("客官，人家只能容纳%s个字呢", 800)));

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-blank text enables sending at once. Blank text falls back to
                // updateSendButton, which still enables sending when images or a recording exist.
                if (editable.toString().trim().length() > 0) {
                    enableButton(sendBtn);
                    KGLog.d("sbsbsb", "afterTextChanged:SendBtnEnable(mSend_btn):" + sendBtn.hashCode());
                } else {
                    updateSendButton();
                }
            }
        });

        // A one-element array, so the touch-down result can be written inside the anonymous
        // listener and read again on touch-up.
        boolean[] recordPermitted = new boolean[1];
        recordBtn.setTouchListener(new RecordTouchTextView.TouchListener() {
            @Override
            public void onTouchDown() {
                // Checks the permission without prompting. A denied press asks with a rationale
                // and records nothing; its touch-up is then ignored because recordPermitted stays
                // false.
                recordPermitted[0] = PermissionHelper.hasPermission(contextRef.get(), PermissionNames.RECORD_AUDIO, false);
                if (recordPermitted[0]) {
                    RecordPlayManager.getInstance().requestAudioFocus();
                    recordFailed = false;
                    // Without mounted external storage the press is marked failed, so the
                    // following touch-up only resets the panel.
                    if (!DeviceUtils.isExternalStorageMounted()) {
                        recordFailed = true;
                        ToolUtils.showToast(activityRef.get(), "SD卡不可用");
                        return;
                    }
                    // Runs directly rather than posted, so the overlay appears and recording
                    // starts during the touch-down itself.
                    showRecordingTask.run();
                } else {
                    ArrayList<String> requestList = new ArrayList<>();
                    requestList.add(Manifest.permission.RECORD_AUDIO);
                    PermissionUtils.requestWithRationale("rational_record_audio_key", activityRef.get(), requestList, "用于录制音频。", new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(contextRef.get(), "你已经拒绝录音权限，无法使用相关功能");
                        }
                    });
                }
            }

            @Override
            public void onTouchUp() {
                if (recordPermitted[0]) {
                    RecordPlayManager.getInstance().requestAudioFocus();
                    if (!recordFailed) {
                        // Flooring makes anything under one whole second too short: 0.9 s floors
                        // to 0 and is rejected, 1.2 s floors to 1 and is kept.
                        if (Math.floor(recordSeconds) < 1) {
                            // Removes any pending post of showRecordingTask so the overlay does
                            // not come back after this reset.
                            mainHandler.removeCallbacks(showRecordingTask);
                            ToastUtils.show(contextRef.get(), "录音时间太短了");
                            resetRecording();
                            resetInputPanel();
                            if (recordingDialogLayout != null) {
                                recordingDialogLayout.setVisibility(View.GONE);
                            }
                            return;
                        }
                        // State 1 means still recording, and in that state startRecordSession
                        // stops the controller.
                        if (1 == recordState) {
                            startRecordSession();
                        }
                        // The preview gets milliseconds, so 4.6 s becomes 4600.
                        playStateView.setRecordTotalTime((long) (recordSeconds * 1000));
                        recordingLayout.setVisibility(View.GONE);
                        recordSendLayout.setVisibility(View.VISIBLE);
                        recordingDialogLayout.setVisibility(View.GONE);
                        // The tone list is built on the first clip kept and reused for later
                        // clips.
                        initToneAdapter();
                    } else {
                        //录音失败
                        if (recordingDialogLayout != null) {
                            recordingDialogLayout.setVisibility(View.GONE);
                        }
                        resetRecording();
                        resetInputPanel();
                    }
                }


            }
        });
    }

    /**
     * Builds the horizontal tone list once. Each pick stops any preview, shows loading and moves
     * the single selection; initToneItems resets the selection when the voice panel reopens.
     */
    private void initToneAdapter() {
        if (toneAdapter == null) {
            voiceChangerList.setLayoutManager(new LinearLayoutManager(contextRef.get(), LinearLayoutManager.HORIZONTAL, false));
            toneAdapter = new ToneItemAdapter(contextRef.get(), toneItems, "CmyPostCommentSendManager");
            toneAdapter.setListener(new AdapterListener() {
                @Override
                public void itemCallBack(ItemHolder itemHolder) {
                    // Stops a playing preview first, so the previous tone does not keep sounding
                    // while the new one is prepared.
                    if (RecordPlayManager.getInstance().getMediaPlayer() != null && RecordPlayManager.getInstance().getMediaPlayer().isPlaying()) {
                        RecordPlayManager.getInstance().stop();
                        RecordPlayManager.getInstance().reset();
                    }
                    playStateView.displayEnabled = true;
                    playStateView.showLoading();
                    if (itemHolder != null && itemHolder.getData() instanceof ToneItem) {
                        for (int i = 0; i < toneItems.size(); i++) {
                            toneItems.get(i).setIsSel(false);
                        }
                        selectedToneIndex = itemHolder.getPosition();
                        toneItems.get(itemHolder.getPosition()).setIsSel(true);
                        // Index 0 needs no processing: it switches back to the raw file and its
                        // original duration, replays it and unlocks the list.
                        if (itemHolder.getPosition() == 0) {
                            useConvertedAudio = false;
                            recordSeconds = sourceRecordSeconds;
                            playStateView.setRecordTotalTime((long) (recordSeconds * 1000));
                            playStateView.performClick();
                            toneAdapter.setSelectable(true);
                            toneAdapter.notifyDataSetChanged();
                        } else {
                            // Other tones lock the list until ToneConvertTask reports back,
                            // because every conversion writes the same output file with one
                            // SoundTouch instance.
                            toneAdapter.setSelectable(false);
                            toneAdapter.notifyDataSetChanged();
                            prepareAndConvert(((ToneItem) itemHolder.getData()).setbPlay(true));
                        }
                    }
                }
            });
            voiceChangerList.addItemDecoration(new OffsetDecoration(0, ToolUtils.dip2px(contextRef.get(), 12), 0, 0));
            voiceChangerList.setAdapter(toneAdapter);
        }
    }

    /**
     * Fills eight presets on first use. Speed is a percentage and pitch is in semitones, as
     * convertTone reads them. Later calls only reselect index 0, and only once the adapter exists.
     */
    private void initToneItems() {
        if (toneItems.size() == 0) {
            ToneItem item_1 = new ToneItem();
            item_1.setToneName("原声");
            item_1.setToneSpeed("100");
            item_1.setTonePitch("-0.318");
            item_1.setIsSel(true);
            item_1.setImgDrawable(R.drawable.ring_tone_oral);
            toneItems.add(item_1);
            ToneItem item_2 = new ToneItem();
            item_2.setToneName("男生");
            item_2.setToneSpeed("100");
            item_2.setTonePitch("-4");
            item_2.setIsSel(false);
            item_2.setImgDrawable(R.drawable.ring_tone_man);
            toneItems.add(item_2);
            ToneItem item_3 = new ToneItem();
            item_3.setToneName("女生");
            item_3.setToneSpeed("100");
            item_3.setTonePitch("3.5");
            item_3.setIsSel(false);
            item_3.setImgDrawable(R.drawable.ring_tone_women);
            toneItems.add(item_3);
            ToneItem item_4 = new ToneItem();
            item_4.setToneName("酷小狗");
            item_4.setToneSpeed("100");
            item_4.setTonePitch("5.2");
            item_4.setIsSel(false);
            item_4.setImgDrawable(R.drawable.ring_tone_kugou);
            toneItems.add(item_4);
            ToneItem item_5 = new ToneItem();
            item_5.setToneName("小熊");
            item_5.setToneSpeed("100");
            item_5.setTonePitch("-8.256");
            item_5.setIsSel(false);
            item_5.setImgDrawable(R.drawable.ring_tone_little_bear);
            toneItems.add(item_5);
            ToneItem item_6 = new ToneItem();
            item_6.setToneName("小猪");
            item_6.setToneSpeed("100");
            item_6.setTonePitch("-12");
            item_6.setImgDrawable(R.drawable.ring_tone_little_pig);
            item_6.setIsSel(false);
            toneItems.add(item_6);
            ToneItem item_7 = new ToneItem();
            // Speed 120 gives a tempo ratio of 1.2 and a shorter clip; onToneResult rescales the
            // shown duration by 100/speed.
            item_7.setToneName("快速");
            item_7.setToneSpeed("120");
            item_7.setTonePitch("-0.318");
            item_7.setIsSel(false);
            item_7.setImgDrawable(R.drawable.ring_tone_high_speed);
            toneItems.add(item_7);
            ToneItem item_8 = new ToneItem();
            item_8.setToneName("慢速");
            item_8.setToneSpeed("80");
            item_8.setTonePitch("-0.318");
            item_8.setIsSel(false);
            item_8.setImgDrawable(R.drawable.ring_tone_low_speed);
            toneItems.add(item_8);
        } else {
            if (toneAdapter != null) {
                selectedToneIndex = 0;
                for (int i = 0; i < toneItems.size(); i++) {
                    if (i == 0) {
                        toneItems.get(i).setIsSel(true);
                    } else {
                        toneItems.get(i).setIsSel(false);
                    }
                }
                toneAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * The last chosen tone parameters, copied from the ToneItem in prepareAndConvert and parsed by
     * convertTone.
     */
    protected String toneSpeed = "100";
    protected String tonePitch = "-0.318";
    /**
     * One output file for every conversion; prepareAndConvert deletes the previous output before
     * each new one.
     */
    String convertedFilePath = ImageConfig.CACHE_PATH + "voice_tone_proceeded_temp.wav";
    /**
     * Created on the first conversion and reused for later ones.
     */
    private SoundTouch soundTouch;


    /**
     * Synchronized, so two calls cannot interleave the parameter copy and the file setup. It
     * deletes a stale output, or creates the cache directory when no output exists yet, and then
     * starts the conversion.
     */
    private synchronized void prepareAndConvert(ToneItem toneItem) {
        toneSpeed = toneItem.getToneSpeed();
        tonePitch = toneItem.getTonePitch();
        File convertedAudioFile = new File(convertedFilePath);
        if (convertedAudioFile.exists()) {
            convertedAudioFile.delete();
        } else {
            convertedAudioFile.getParentFile().mkdirs();
        }
        convertTone(toneItem);
    }

    /**
     * Puts the original recording path in toneSpeed and the output path in inputPath, in the order
     * processTone passes them to SoundTouch.processFile. Speed "80" becomes a tempo ratio of 0.8
     * and pitch "-4" becomes -4 semitones. A value that fails to parse is caught here, and then no
     * task starts.
     */
    public void convertTone(ToneItem toneItem) {
        try {
            ToneConvertTask toneTask = new ToneConvertTask();
            ToneConvertTask.ToneTaskParams toneParams = toneTask.new ToneTaskParams();
            toneParams.toneSpeed = getOriginalPath();
            toneParams.inputPath = convertedFilePath;
            toneParams.tempoRatio = Float.parseFloat(toneSpeed) * 0.01f;
            toneParams.pitchSemitones = Float.parseFloat(tonePitch);
            toneParams.toneItem = toneItem;
            // A new task instance for each conversion, since an AsyncTask can execute only once.
            toneTask.execute(new ToneConvertTask.ToneTaskParams[]{toneParams});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the SoundTouch file conversion on a worker thread and applies the result on the UI
     * thread through onPostExecute.
     */
    protected class ToneConvertTask extends AsyncTask {
        public final class ToneTaskParams {
            String toneSpeed;
            String inputPath;
            float tempoRatio;
            float pitchSemitones;
            ToneItem toneItem;
        }

        /**
         * Speed string of the item being converted, kept so the duration can be rescaled after
         * conversion.
         */
        String toneSpeedValue;

        @Override
        protected Object doInBackground(Object[] objects) {
            return runTone((ToneTaskParams[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onToneResult((Long) o);
        }

        /**
         * Sets tempo and pitch on the shared SoundTouch and converts in one call. A processFile
         * result of 0 maps to 0; anything else is logged in debug builds and mapped to -1.
         */
        public final long processTone(ToneTaskParams params) {
            toneSpeedValue = params.toneItem.getToneSpeed();
            if (soundTouch == null) {
                soundTouch = new SoundTouch();
            }
            soundTouch.setTempo(params.tempoRatio);
            soundTouch.setPitchSemiTones(params.pitchSemitones);
            int result = soundTouch.processFile(params.toneSpeed, params.inputPath);
            if (result == 0) {
                return 0;
            }
            if (KGLog.isDebug()) {
                KGLog.d("SoundTouch", "process file err:" + SoundTouch.getErrorString());
            }
            return -1;
        }

        protected Long runTone(ToneTaskParams... params) {
            long result = processTone(params[0]);
            return result;
        }

        /**
         * Runs on the UI thread. A null mainHandler means release already ran, and the result is
         * then dropped.
         */
        protected void onToneResult(Long result) {
            super.onPostExecute(result);
            if (mainHandler == null) {
                return;
            }
            // On failure the raw clip, its duration and the list's selectability are restored, so
            // the user can pick again.
            if (result == -1) {
                playStateView.showPlayIcon();
                useConvertedAudio = false;
                recordSeconds = sourceRecordSeconds;
                playStateView.setRecordTotalTime((long) (recordSeconds * 1000));
                toneAdapter.setSelectable(true);
                toneAdapter.notifyDataSetChanged();
                ToolUtils.showToast(contextRef.get(), "转换失败");
            } else {
                // On success the change is applied after 600 ms and the duration is rescaled by
                // 100/speed. A 10 s recording at speed 80 gives round(12.5) = 13 s; at speed 120
                // it gives round(8.33) = 8 s.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playStateView.showPlayIcon();
                        ToolUtils.showToast(contextRef.get(), "转换成功");
                        try {
                            recordSeconds = Math.round(sourceRecordSeconds * 100 / Integer.parseInt(toneSpeedValue));
                            KGLog.d("recordTime :" + recordSeconds + "  sourRecordTime:" + sourceRecordSeconds + "  toneSpeed :" + toneSpeedValue);
                        } catch (Exception e) {
                            // An unparsable speed keeps the original duration rather than failing
                            // the conversion.
                            KGLog.d("toneSpeed 解析异常。。。");
                            recordSeconds = sourceRecordSeconds;
                        }
                        useConvertedAudio = true;
                        playStateView.setRecordTotalTime((long) (recordSeconds * 1000));
                        // The converted clip plays at once, through the same click path a user tap
                        // takes.
                        playStateView.performClick();
                        toneAdapter.setSelectable(true);
                        toneAdapter.notifyDataSetChanged();
                    }
                }, 600);
            }
        }
    }

    /**
     * Full alpha marks an enabled button. The ReplyCommentHolder handler reads this alpha back to
     * decide whether there is unsent content.
     */
    public void enableButton(TextView button) {
        button.setAlpha(1.0f);
        button.setEnabled(true);
    }

    public void disableButton(TextView button) {
        button.setAlpha(0.4f);
        button.setEnabled(false);
    }

    /**
     * The composer send button is enabled when any one of these holds: at least one image,
     * non-blank text, or a non-empty recording name.
     */
    private void updateSendButton() {
        if ((imageFiles != null && imageFiles.size() > 0) || !TextUtils.isEmpty(commentEdit.getText().toString().trim()) || !TextUtils.isEmpty(recordName)) {
            enableButton(sendBtn);
            KGLog.d("sbsbsb", "OneSendBtn:SendBtnEnable(mSend_btn);" + sendBtn.hashCode());
        } else {
            disableButton(sendBtn);
            KGLog.d("sbsbsb", "OneSendBtn:SendBtnUnEnable(mSend_btn);" + sendBtn.hashCode());
        }
    }


    /**
     * Creates the shared lists here, so they exist from construction onward. It also registers the
     * onEventMainThread handlers with EventBus and the mention listener with RichItemManager.
     */
    private void initBus() {
        EventBus.getDefault().register(this);
        subjects = new ArrayList<>();
        mentionedUsers = new ArrayList<>();
        richListener = new MentionItem();
        imageFiles = new ArrayList<>();
        RichItemManager.getInstance().register(richListener);

    }

    /**
     * Undoes initBus and clears pending posts before setting mainHandler to null, so no queued
     * runnable runs afterwards. It also releases the audio controller when one exists.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        RichItemManager.getInstance().unregister(richListener);
        subjects.clear();
        mentionedUsers.clear();
        mainHandler.removeCallbacksAndMessages(null);
        richListener = null;
        imageFiles.clear();
        imageAdapter = null;
        mainHandler = null;
        toneItems.clear();
        if (audioControler != null) {
            audioControler.release();
        }
    }


    @Override
    public void onClick(View view) {
        // The collapsed bar and the open composer both carry picture, @ and record icons, so each
        // pair shares a case. Picture and @ hide the keyboard before acting.
        switch (view.getId()) {
            case R.id.cmy_release_input_tv:
                showInputMode(modeInput);
                break;
            case R.id.cmy_release_picture:
            case R.id.cmy_release_picture2:
                hideKeyboard();
                onPictureClick();
                break;

            case R.id.cmy_release_at:
            case R.id.cmy_release_at2:
                hideKeyboard();
                onAtClick();
                break;

            case R.id.cmy_release_record:
            case R.id.cmy_release_record2:
                startVoiceRecord();
                break;
            case R.id.close_record_icon:
                onCloseRecordClick();
                break;
            case R.id.record_keyword_icon:
                onKeywordIconClick();
                break;

        }
    }


    /**
     * The keyboard icon on the voice panel leaves the panel the same way the close icon does.
     */
    private void onKeywordIconClick() {
        onCloseRecordClick();
    }

    /**
     * Asks before discarding only when a clip exists; otherwise the panel closes straight away.
     */
    private void onCloseRecordClick() {
        if (!TextUtils.isEmpty(recordName)) {
            showDiscardConfirm(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    resetRecording();
                    resetInputPanel();
                }
            });
        } else {
            resetRecording();
            resetInputPanel();
        }
    }

    /**
     * Shows the composer rows again, stops an active recording before clearing the controller
     * data, and releases the shared player only while it plays. It clears recordName;
     * resetInputPanel zeroes recordSeconds.
     */
    private void resetRecording() {
        recordName = "";
        useConvertedAudio = false;
        commentRecycler.setVisibility(View.VISIBLE);
        commentEdit.setVisibility(View.VISIBLE);
        recordSendLayout.setVisibility(View.GONE);
        recordLayout.setVisibility(View.GONE);
        if (audioControler != null) {
            if (recordState == 1) {
                stopRecording();
            }
            audioControler.clearRecordData();
        }
        if (RecordPlayManager.getInstance().getMediaPlayer() != null && RecordPlayManager.getInstance().getMediaPlayer().isPlaying()) {
            RecordPlayManager.getInstance().release();
        }

        if (timeView != null) {
            timeView.setText("00:00");
        }
        if (playStateView != null) {
            playStateView.onStopped();
        }
    }

    //touch down start and touch up stop
    private void startRecordSession() {
        if (audioControler == null) {
            createAudioControler();
        }
        switch (recordState) {
            case 1:
                // recording
                stopRecording();
                break;
            case 2:
            case 3:
            case 4:
                //stop or init
                startRecording(60f);
                break;
        }
    }

    /**
     * The 60 s limit, the only value passed here, gives the clip a new millisecond-timestamp name.
     * The PCM is written to ImageConfig.CACHE_PATH plus that name, creating the folder when
     * needed.
     */
    private void startRecording(float audioTime) {
        if (audioTime == 60f) {
            recordName = String.valueOf(System.currentTimeMillis());
        }

        File folder = new File(ImageConfig.CACHE_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        audioControler.startRecordPcm(ImageConfig.CACHE_PATH + recordName);
        setRecordState(1);
    }

    /**
     * Empty when there is no clip. Otherwise it returns the converted file after a non-original
     * tone succeeded, else the raw recording. Preview and upload both use it, so the sent audio
     * matches the chosen tone.
     */
    private String getPlayablePath() {
        if (ToolUtils.isEmpty(recordName)) {
            return "";
        }
        if (useConvertedAudio) {
            return convertedFilePath;
        } else {
            return ImageConfig.CACHE_PATH + recordName;
        }
    }

    /**
     * Always the raw recording, whatever the tone. convertTone uses it as the source, so
     * conversions never stack.
     */
    private String getOriginalPath() {
        if (ToolUtils.isEmpty(recordName)) {
            return "";
        }
        return ImageConfig.CACHE_PATH + recordName;
    }

    private void stopRecording() {
        audioControler.stopRecord();
        setRecordState(2);
    }


    /**
     * Sets 128 as the output bitrate and a 60 s cap, sets state 3, and listens for progress and
     * failures. Callbacks that show toasts or update the label post through mainHandler.
     */
    private void createAudioControler() {
        audioControler = new AudioControler();
        audioControler.setOutBitrate(128);
        audioControler.setMaxRecoreTime(60f);
        audioControler.setIsRecordPause(true);
        setRecordState(3);
        audioControler.setAudioControlerListener(new AudioControler.IAudioControlerListener() {
            // The last second value shown, so the label changes at most once per whole second.
            private float lastSeconds = 0;

            @Override
            public void createAudioRecordFail() {
                KGLog.d("CmyPostCommentSendManager", "createAudioRecordFail");
            }

            @Override
            public void recordStop(float seconds) {
                KGLog.d("CmyPostCommentSendManager", "recordStop duration :" + seconds);
            }

            @Override
            public void recordDuration(final float seconds) {
                KGLog.d("CmyPostCommentSendManager", "recordDuration:" + seconds);
                // Ticks that arrive after a stop or after the cap are ignored, so the final
                // duration stays as recorded.
                if (recordState == 2 || recordState == 4) {
                    return;
                }
                // An equal floor means the same displayed second: 2.3 and then 2.8 both floor to
                // 2, so only the first is posted.
                if (Math.floor(seconds) == Math.floor(lastSeconds)) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        lastSeconds = seconds;
                        updateRecordTime(seconds);
                    }
                });
            }

            @Override
            public void recordTimeIsShort() {

            }

            @Override
            public void recordTimeIsMaxLong() {
                KGLog.d("CmyPostCommentSendManager", "recordTimeIsMaxLong");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(contextRef.get(), "亲，你的录音已达到上限");
                    }
                });
                // State 4 stops further duration updates and lets a later startRecordSession start
                // a new clip.
                audioControler.stopRecord();
                setRecordState(4);
            }

            @Override
            public void getFileSize(long fileSize) {

            }

            @Override
            public void getMaxAmplitude(int value) {

            }

            @Override
            public void palyPause() {
                KGLog.d("CmyPostCommentSendManager", "palyPause");
            }

            @Override
            public void readFial() {
                KGLog.d("CmyPostCommentSendManager", "readFial");
                // Marks the press as failed, so onTouchUp discards it instead of showing the send
                // panel.
                recordFailed = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(contextRef.get(), "录音失败");
                    }
                });
                KGLog.d("CmyPostCommentSendManager", "readFial");
                setRecordState(2);
            }

            @Override
            public void playDuration(float duration) {
                KGLog.d("CmyPostCommentSendManager", "playDuration:" + duration);
            }

            @Override
            public void playStop() {
                KGLog.d("CmyPostCommentSendManager", "playStop");
            }

            @Override
            public void onPlay() {
                KGLog.d("CmyPostCommentSendManager", "onPlay");
            }

            @Override
            public void recordSuccess() {
                KGLog.d("CmyPostCommentSendManager", "recordSuccess");
            }

            @Override
            public void writeStart() {
                KGLog.d("CmyPostCommentSendManager", "writeStart");
            }

            @Override
            public void noPermission() {
                // The failure flag makes the touch-up discard the press, and the dialog points the
                // user to the app's settings.
                recordFailed = true;
                recordingDialogLayout.setVisibility(View.GONE);
                showPermissionDenied();
            }
        });
    }

    @Override
    public RecordEntity getEntity() {
        SendRecordEntity entity = new SendRecordEntity(getPlayablePath(), (long) (recordSeconds * 1000));
        return entity;
    }

    /**
     * Updates only while recording, so a tick posted late after a stop cannot change the final
     * duration. It sets both durations because the clip is still raw; 5.4 s is passed to
     * stringForTime as 5400 ms.
     */
    private void updateRecordTime(float seconds) {
        if (recordState == 1) {
            recordSeconds = seconds;
            sourceRecordSeconds = seconds;
            if (timeView != null) {
                timeView.setText(cn.jzvd.JZUtils.stringForTime((long) (seconds * 1000)));
            }
        }
    }

    private void setRecordState(int state) {
        recordState = state;
    }

    /**
     * Shows, on the UI thread, a dialog without a cancel button. Its confirm action opens this
     * app's page in the system application-details settings.
     */
    private void showPermissionDenied() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogoutDialog outlogdialog = new LogoutDialog(activityRef.get());
                outlogdialog.hideCancel();
                outlogdialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        Intent localIntent = new Intent();
                        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activityRef.get().getPackageName(), null);
                        localIntent.setData(uri);
                        activityRef.get().startActivity(localIntent);
                    }
                });
                outlogdialog.setTitle("5婶还没有录音权限,点我去设置啦");
                outlogdialog.show();
            }
        });
    }


    /**
     * Entry to the voice panel. It requires login, then switches at once when the composer has no
     * images and no text. Otherwise it asks first and, on confirm, clears images and text, since
     * the tip says recordings and text with images cannot be combined.
     */
    private void startSendFlow() {
        if (!MyApplication.getInstance().isLogin) {
            ((CommunityDetailActivity) activityRef.get()).toLogin();
            return;
        }

        // The text is checked untrimmed here, so a composer holding only spaces still brings up
        // the confirmation.
        if ((imageFiles == null || imageFiles.size() <= 0) && TextUtils.isEmpty(commentEdit.getText().toString())) {
            hideKeyboard();
            showSendMode();
            return;
        }

        showDiscardConfirmTip(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                if (imageFiles != null) {
                    imageFiles.clear();
                }
                commentEdit.setText("");
                if (imageAdapter != null) {
                    imageAdapter.notifyDataSetChanged();
                }
                showSendMode();
            }
        });
    }

    /**
     * Resets the tone selection to the original before showing the voice panel, so a new clip
     * starts with no effect chosen.
     */
    private void showSendMode() {
        initToneItems();
        showInputMode(modeSend);
    }

    /**
     * Has two paths chosen by replyTarget. A top-level comment uploads on a new thread, images
     * first and then the recording, stopping at the first failure; each failure ends in
     * handleResult type 1537. A reply needs only non-blank reply text and goes straight to
     * sendReply.
     */
    private void submitComment() {
        if (!MyApplication.getInstance().isLogin) {
            ((CommunityDetailActivity) activityRef.get()).toLogin();
            return;
        }

        if (replyTarget == null) {
            hideKeyboard();
            showLoadingDialog();
            // Compression and uploads block, so they run here; results for the UI go back through
            // posts.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONArray imageJSONArray = new JSONArray();
                    if (!uploadImages(imageJSONArray)) {
                        return;
                    }
                    // Uploads what getPlayablePath returns, so the converted clip is sent when a
                    // voice tone was applied.
                    if (!uploadRecording(getPlayablePath())) {
                        return;
                    }

                    String input = getInputText();
                    String[] result = null;
                    String relateTopics = null;
                    // Element 0, when non-empty, replaces the text and element 1 becomes the topic
                    // string. The call also refreshes mentionedUsers and subjects from the text.
                    result = AtParseUtils.parseAtAndTopics(input, mentionedUsers, subjects, true);
                    if (result != null) {
                        if (!TextUtils.isEmpty(result[1])) {
                            relateTopics = result[1];
                        }
                        if (!TextUtils.isEmpty(result[0])) {
                            input = result[0];
                        }
                    }
                    // Rejects the send only when every part is empty: no trimmed text, no audio
                    // URL, no images and no topics.
                    if (TextUtils.isEmpty(input.trim()) && TextUtils.isEmpty(audioUrl) && imageJSONArray.length() == 0 && (relateTopics == null || relateTopics.length() == 0)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                ToastUtils.show(contextRef.get(), "请输入评论内容!");
                            }
                        });
                        return;
                    }
                    if (sendListener != null) {
                        // Sent in milliseconds from the duration of the chosen tone, e.g. 13 s
                        // becomes 13000.
                        long audioTime = (long) (recordSeconds * 1000);
                        sendListener.sendComment(input, audioUrl, audioTime, imageJSONArray, relateTopics);
                    }
                }

            }).start();

        } else {
            String content = twoCommentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToolUtils.showToast(contextRef.get(), "请输入评论内容");
                return;
            }
            hideKeyboard();
            showLoadingDialog();
            // The reply's own id is passed as the parent id of the new reply.
            sendListener.sendReply(replyTarget, replyTarget.getReply_id(), content);
        }
    }

    /**
     * Handles the logic result.
     *
     * @param resultData The logic result object.
     * @param type       The logic type.
     */
    public void handleResult(LogicResult resultData, int type) {
        // Types 513 and 514 dismiss the loader and close the composer. Types 1025, 1026, 1281 and
        // 1282 only dismiss the loader. Type 1537 also shows resultData's message, and every
        // upload failure in this class uses it. Other types change nothing.
        switch (type) {
            case 513:
            case 514:
                dismissLoadingDialog();
                resetInputPanel();
                break;
            case 1025:
            case 1026:
            case 1281:
            case 1282:
                dismissLoadingDialog();
                break;
            case 1537:
                //发布失败
                ToolUtils.showToast(contextRef.get(), resultData.getMessage());
                dismissLoadingDialog();
                break;
            default:
                break;
        }
    }

    /**
     * An empty path means no clip and counts as success. A missing file or an upload exception
     * becomes a failed LogicResult posted to the UI thread; a TaggedException supplies its own
     * message, any other exception a generic one. On success the URL goes into audioUrl and the
     * tone index is reported.
     */
    private boolean uploadRecording(String playablePath) {
        if (!TextUtils.isEmpty(playablePath)) {
            File audioFile = new File(playablePath);
            if (!audioFile.isFile() || !audioFile.exists()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogicResult uploadFilesResult = new LogicResult();
                        uploadFilesResult.setSuccess(false);
                        uploadFilesResult.setMessage("录音文件不存在");
                        handleResult(uploadFilesResult, 1537);
                    }
                });
                return false;
            }

            try {
                ensureHttpClient();
                UploadFileThread audioThread = new UploadFileThread(null);
                String audioUrl = audioThread.uploadFile(audioFile, new VideoUploadThread.PartProgressAdapter(1) {
                    @Override
                    public void onPartProgress(int currentPart, int count, int currentProgress) {

                    }
                });
                this.audioUrl = audioUrl;
                CommunityStats.reportPostReplyVoiceChoice(selectedToneIndex);
            } catch (Exception e) {
                e.printStackTrace();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogicResult uploadFilesResult = new LogicResult();
                        uploadFilesResult.setSuccess(false);
                        String desc = "录音上传失败，请稍候再试";
                        if (e instanceof TaggedException) {
                            desc = e.getMessage();
                        }
                        uploadFilesResult.setMessage(desc);
                        handleResult(uploadFilesResult, 1537);
                    }
                });
                return false;
            }
        }
        return true;
    }

    /**
     * Compresses and uploads the images one at a time in list order, appending one object per
     * image to the caller's array, so the order matches the grid. The first failed or URL-less
     * upload posts handleResult and returns false, and the remaining images are not uploaded.
     */
    private boolean uploadImages(JSONArray imageJSONArray) {
        List<File> compressFileList = new ArrayList<>();
        try {
            if (imageFiles != null && imageFiles.size() > 0) {

                for (int i = 0; i < imageFiles.size(); i++) {
                    File source = imageFiles.get(i);

                    // Luban compresses each image with a threshold of 800 before upload; the
                    // compressed file is also what getImageSize measures.
                    File compressFile = Luban.with(contextRef.get()).ignoreBy(800).get(source.getAbsolutePath());
                    compressFileList.add(compressFile);

                    ensureHttpClient();

                    final LogicResult result = CommPublisher.getInstance().postCover(httpClient, compressFile, "CmyPostCommentSendManager");
                    if (result.isSuccess()) {
                        String imageUrl = (String) result.getReturnObject();
                        if (!TextUtils.isEmpty(imageUrl)) {
                            JSONObject imageObject = new JSONObject();
                            imageObject.put("url", imageUrl);
                            // size is "widthxheight" of the compressed file, e.g. "1080x1920",
                            // stored next to the URL.
                            String size = getImageSize(compressFile);
                            imageObject.put("size", size);
                            imageJSONArray.put(imageObject);
                        } else {
                            // Posted through sendBtn so handleResult runs on the UI thread rather
                            // than the upload thread.
                            sendBtn.post(new Runnable() {
                                @Override
                                public void run() {
                                    handleResult(result, 1537);
                                }
                            });
                            return false;
                        }
                    } else {
                        sendBtn.post(new Runnable() {
                            @Override
                            public void run() {
                                handleResult(result, 1537);
                            }
                        });
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogicResult result = new LogicResult();
            result.setSuccess(false);
            result.setMessage("发送失败，请稍候再试");
            handleResult(result, 1537);
            return false;
        }
        return true;
    }

    /**
     * inJustDecodeBounds reads only the dimensions without loading pixels; the returned string
     * joins them with an x, e.g. 720 and 1280 give "720x1280".
     */
    private String getImageSize(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);

        KGLog.d("opts.outWidth :" + opts.outWidth + "   opts.outHeight :" + opts.outHeight);
        return String.valueOf(opts.outWidth + "x" + opts.outHeight);
    }

    /**
     * Builds the client once with the arguments 10 * 1000 and an empty string, and keeps it for
     * later uploads.
     */
    private void ensureHttpClient() {
        if (httpClient == null) {
            httpClient = OkHttpClientUtil.getInstall().getHttpBuilder(10 * 1000, "").build();
        }
    }

    /**
     * Requires login, hides the collapsed bar and shows one panel. Input clears replyTarget,
     * disables send and opens the keyboard. Send clears replyTarget and shows the voice panel
     * ready to record. Reply shows the reply box with send disabled and keeps replyTarget as
     * setReplyTarget set it.
     */
    public void showInputMode(int mode) {
        if (!MyApplication.getInstance().isLogin) {
            ((CommunityDetailActivity) activityRef.get()).toLogin();
            return;
        }
        sendCommentStaticLayout.setVisibility(View.GONE);
        if (mode == modeInput) {

            replyTarget = null;
            // Disabled even when images or a recording exist. The text watcher and the callers'
            // own updateSendButton calls turn it back on.
            disableButton(sendBtn);
            KGLog.d("sbsbsb", "showInputLayout:SendBtnUnEnable(mSend_btn);" + sendBtn.hashCode());
            twoCommentLayout.setVisibility(View.GONE);
            sendCommentLayout.setVisibility(View.VISIBLE);
            recordLayout.setVisibility(View.GONE);
            showKeyboard(commentEdit);
        } else if (mode == modeSend) {
            replyTarget = null;
            twoCommentLayout.setVisibility(View.GONE);
            sendCommentLayout.setVisibility(View.GONE);

            recordLayout.setVisibility(View.VISIBLE);
            recordingLayout.setVisibility(View.VISIBLE);
        } else if (mode == modeReply) {

            disableButton(twoCommentSendBtn);
            twoCommentLayout.setVisibility(View.VISIBLE);
            sendCommentLayout.setVisibility(View.GONE);

            recordLayout.setVisibility(View.GONE);
        }
    }


    /**
     * When the collapsed bar already shows it only hides the keyboard, so repeated calls change
     * nothing. Otherwise it clears text, images, recording fields, the preview entity and the
     * reply text, returns every panel to its starting visibility, and drops imageAdapter so the
     * grid is rebuilt next time.
     */
    private void resetInputPanel() {
        hideKeyboard();
        if (sendCommentStaticLayout.getVisibility() == View.GONE) {
            commentEdit.setHint("我也要说一句");
            commentEdit.setText("");
            imageFiles.clear();

            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
            imageAdapter = null;

            sendCommentStaticLayout.setVisibility(View.VISIBLE);
            sendCommentLayout.setVisibility(View.GONE);

            recordName = "";
            recordSeconds = 0;
            audioUrl = "";

            useConvertedAudio = false;
            playStateView.setEntity(null);

            recordSendLayout.setVisibility(View.GONE);
            recordingLayout.setVisibility(View.VISIBLE);
            recordLayout.setVisibility(View.GONE);

            twoCommentLayout.setVisibility(View.GONE);
            twoCommentEdit.setText("");

            updateSendButton();
        }
    }

    /**
     * Returns true when the press was used. A clip goes through the close-recording flow, an empty
     * open panel closes directly, and an open panel with text, images or reply text asks first.
     * False lets the activity handle back as usual.
     */
    public boolean onBackPressed() {
        if (!TextUtils.isEmpty(recordName)) {
            onCloseRecordClick();
            return true;
        }
        // Any of the three panels counts as open; the collapsed bar alone does not.
        boolean isShowing = sendCommentLayout.getVisibility() == View.VISIBLE || recordLayout.getVisibility() == View.VISIBLE || twoCommentLayout.getVisibility() == View.VISIBLE;
        if (isShowing) {
            if (TextUtils.isEmpty(commentEdit.getText().toString()) && imageFiles.size() <= 0 && TextUtils.isEmpty(twoCommentEdit.getText().toString())) {
                resetInputPanel();
                hideKeyboard();
                return true;
            }

            showDiscardConfirm(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    resetInputPanel();
                    hideKeyboard();
                }
            });
            return true;
        }
        return false;
    }


    /**
     * The same checks as onBackPressed, but each branch ends by finishing the activity, either
     * directly or after confirmation; with nothing open it finishes at once.
     */
    public void finishIfNeeded() {
        if (!TextUtils.isEmpty(recordName)) {
            if (!TextUtils.isEmpty(recordName)) {
                showDiscardConfirm(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        activityRef.get().finish();
                    }
                });
                return;
            } else {
                hideKeyboard();
                return;
            }
        }
        boolean isShowing = sendCommentLayout.getVisibility() == View.VISIBLE || recordLayout.getVisibility() == View.VISIBLE || twoCommentLayout.getVisibility() == View.VISIBLE;
        if (isShowing) {
            if (TextUtils.isEmpty(commentEdit.getText().toString()) && imageFiles.size() <= 0 && TextUtils.isEmpty(twoCommentEdit.getText().toString())) {
                hideKeyboard();
                activityRef.get().finish();
                return;
            }

            showDiscardConfirm(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    activityRef.get().finish();
                }
            });
        } else {
            activityRef.get().finish();
        }
    }

    /**
     * Result code 19 brings the image list back from the detail screen under "list" and replaces
     * imageFiles. RESULT_OK with request code 3 brings the picker's choice under
     * "RESULT_IMG_PATH". Paths that are no longer files are dropped, and a non-empty result opens
     * the composer.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 19) {
            //return Delete
            if (data != null) {
                ArrayList<String> fileNames = data.getStringArrayListExtra("list");
                if (fileNames == null) return;
                imageFiles.clear();
                for (int i = 0; i < fileNames.size(); i++) {
                    File imageFile = new File(fileNames.get(i));
                    if (imageFile.isFile()) {
                        imageFiles.add(imageFile);
                    }
                }
                if (imageFiles.size() > 0) {
                    showInputMode(modeInput);
                }
                // Refreshes the grid bound to imageFiles, which was just refilled in place.
                imageAdapter.notifyDataSetChanged();
                updateSendButton();
                return;
            }
        } else if (resultCode == -1 && requestCode == 3) {
            // 多选图集返回
            KGLog.d("多选图集返回...");
            if (data == null) {
                return;
            }
            ArrayList<String> selectedPaths = data.getStringArrayListExtra("RESULT_IMG_PATH");
            if (selectedPaths == null || selectedPaths.size() == 0) {
                return;
            }

            KGLog.d("多选图集  " + Arrays.toString(selectedPaths.toArray()));

            imageFiles.clear();

            for (int i = 0; i < selectedPaths.size(); i++) {
                File imageFile = new File(selectedPaths.get(i));
                if (imageFile.isFile()) {
                    imageFiles.add(imageFile);
                }
            }

            if (imageFiles.size() > 0) {
                showInputMode(modeInput);
            }

            imageAdapter.notifyDataSetChanged();
        }
        // Reached for every other result too, which keeps the send button in step with the current
        // content.
        updateSendButton();
    }

    /**
     * Builds the three-column grid, which does not scroll, once per adapter, with drag reordering
     * through DragCallback. Spacing is added only while no drag helper exists, so a rebuild after
     * resetInputPanel nulled the adapter does not stack spacing.
     */
    private void initImageAdapter() {
        if (imageAdapter != null) {
            return;
        }

        commentRecycler.setVisibility(View.VISIBLE);

        commentRecycler.setNestedScrollingEnabled(false);

        commentRecycler.setHasFixedSize(true);

        imageAdapter = new AlbumSelectAdapter(contextRef.get(), imageFiles);
        imageAdapter.setMaxCount(3);
        GridLayoutManager layoutManager = new GridLayoutManager(contextRef.get(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);

        int dimens = ToolUtils.dip2px(contextRef.get(), 8);
        if (itemTouchHelper == null) {
            commentRecycler.addItemDecoration(new OffsetDecoration(dimens / 2, 0, dimens));
        } else {
            itemTouchHelper.attachToRecyclerView(null);
        }
        commentRecycler.setLayoutManager(layoutManager);
        itemTouchHelper = new ItemTouchHelper(new DragCallback(imageAdapter));
        itemTouchHelper.attachToRecyclerView(commentRecycler);
        commentRecycler.setAdapter(imageAdapter);

        imageAdapter.setListener(new DynamicImageAdapter.OnImageActionListener() {
            @Override
            public void onDeleteClick(int position) {
                // Removes from the list the adapter shares, then refreshes the grid and the send
                // button together.
                imageFiles.remove(position);
                imageAdapter.notifyDataSetChanged();
                updateSendButton();
            }

            @Override
            public void onAddClick() {
            }

            @Override
            public void onItemClick(int position) {
                openImageDetail(position);
            }
        });
    }

    /**
     * Passes all absolute paths, and the tapped position only when it is in range, to the detail
     * screen under request code 19, which onActivityResult reads back.
     */
    private void openImageDetail(int start) {
        Intent intent = new Intent(contextRef.get(), DeleteImageDetailsActivity.class);

        ArrayList<String> fileNames = new ArrayList<String>();
        for (int i = 0; i < imageFiles.size(); i++) {
            fileNames.add(imageFiles.get(i).getAbsolutePath());
        }
        intent.putStringArrayListExtra("image_data", fileNames);

        if (start >= 0 && start < imageFiles.size()) {
            intent.putExtra("image_position", start);
        }

        activityRef.get().startActivityForResult(intent, 19);
    }

    /**
     * Requires login. With the voice panel open, the user must first agree to drop the recording
     * before the picker opens.
     */
    public void onPictureClick() {
        if (!MyApplication.getInstance().isLogin) {
            ((CommunityDetailActivity) activityRef.get()).toLogin();
            return;
        }
        if (recordLayout.getVisibility() == View.VISIBLE) {
            showDiscardConfirm(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    resetRecording();
                    openImagePicker();
                }
            });
            return;
        }

        openImagePicker();
    }

    /**
     * Stops only when more than three images are already held, so with exactly three the picker
     * still opens. It seeds ImagePathStore with the current paths after clearing it, and asks for
     * at most three images under request code 3.
     */
    private void openImagePicker() {
        if (imageFiles.size() > 3) {
            ToolUtils.showToast(contextRef.get(), "图片最多选择" + 3 + "张");
            return;
        }
        initImageAdapter();
        if (imageFiles.size() > 0) {
            ImagePathStore.clearPaths();
            for (int i = 0; i < imageFiles.size(); i++) {
                ImagePathStore.addPath(imageFiles.get(i).getAbsolutePath());
            }
        } else {
            ImagePathStore.clearPaths();
        }
        Intent intent = new Intent(activityRef.get(), ImageGridChoiceActivity.class).putExtra("MULTI_SELECT", true).putExtra("UPLOAD_IMG_SIZE", 3);
        activityRef.get().startActivityForResult(intent, 3);
    }

    /**
     * Requires login and, like the picture button, asks to drop an open recording before the user
     * picker opens.
     */
    private void onAtClick() {
        if (!MyApplication.getInstance().isLogin) {
            ((CommunityDetailActivity) activityRef.get()).toLogin();
            return;
        }
        if (recordLayout.getVisibility() == View.VISIBLE) {
            showDiscardConfirm(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    resetRecording();
                    openUserPicker();
                }
            });
            return;
        }
        openUserPicker();
    }

    /**
     * Parses the current text again so mentionedUsers reflects the mentions still in it, then
     * opens the picker only below 10 users, passing the list as the "source" extra.
     */
    private void openUserPicker() {
        AtParseUtils.parseAtAndTopics(getInputText(), mentionedUsers, subjects, true);
        if (mentionedUsers != null && mentionedUsers.size() < 10) {
            Intent intent = new Intent(contextRef.get(), ChooseUserActivity.class);
            intent.putExtra("source", mentionedUsers);
            activityRef.get().startActivity(intent);
        } else {
            ToolUtils.showToast(contextRef.get(), "最多只能@" + 10 + "个用户");
        }
    }

    private String getInputText() {
        return commentEdit.getText().toString();
    }


    /**
     * Picked users arrive through EventBus on the UI thread. They are appended, inserted as
     * mention text and deduplicated by id, and any mention opens the composer.
     */
    public void onEventMainThread(UserCollectionHolder event) {
        List<User> us = event.users;
        mentionedUsers.addAll(us);
        insertMentions(us);
        dedupeMentionedUsers();
        if (mentionedUsers.size() > 0) {
            showInputMode(modeInput);
        }
        updateSendButton();
    }

    /**
     * HashSet.add returns false for an id already seen, so ids 5, 7, 5 keep the first 5 and the 7
     * in their order.
     */
    private void dedupeMentionedUsers() {
        ArrayList<User> users = new ArrayList<>();
        Set<Integer> keys = new HashSet<>();
        for (User user : mentionedUsers) {
            boolean needAdd = keys.add(user.getId());
            if (needAdd) {
                users.add(user);
            }
        }
        mentionedUsers.clear();
        mentionedUsers.addAll(users);
    }

    public void insertMentions(List<User> us) {
        for (User u : us) {
            int total = (" @" + u.getName() + " ").length() + commentEdit.getText().toString().length();
            if (total > 800) {
                ToolUtils.showToast(contextRef.get(), contextRef.get().getString(R.string.txt_nums_out));
                break;
            }
            commentEdit.insertRichText(u.getName(), new MentionItem(), false);
        }
    }

    /**
     * Builds the dialog only when none exists and shows it only if hidden, so repeated calls show
     * a single dialog.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activityRef.get());
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Cancelling also fires the dismiss listener; the field is nulled here too.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }


    /**
     * Opens the composer only when it holds no images, text or recording, and a non-blank reply
     * draft must be discarded first. When the composer holds content, the event changes nothing.
     */
    public void onEventMainThread(ShowCommentInputEvent event) {
        //显示几个输入框,重置
        if ((imageFiles == null || imageFiles.size() <= 0) && TextUtils.isEmpty(commentEdit.getText().toString()) && TextUtils.isEmpty(recordName)) {
            if (!TextUtils.isEmpty(twoCommentEdit.getText().toString().trim())) {
                showDiscardConfirm(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        resetInputPanel();
                        showInputMode(modeInput);
                    }
                });
                return;
            }
            showInputMode(modeInput);
        }
    }

    /**
     * Handles only index 1. A fully opaque send or reply button, or a recording, counts as unsent
     * work and is confirmed before the reset; otherwise the reply box opens directly.
     */
    public void onEventMainThread(final ReplyCommentHolder event) {
        if (event.getIndex() != 1) {
            return;
        }
        KGLog.d("sbsbsb", (sendBtn.getAlpha()) + ":" + !TextUtils.isEmpty(recordName) + ":" + (twoCommentSendBtn.getAlpha()));
        KGLog.d("sbsbsb", "+mSend_btn.hashCode():" + sendBtn.hashCode());
        if (sendBtn.getAlpha() >= 1.0f || !TextUtils.isEmpty(recordName) || twoCommentSendBtn.getAlpha() >= 1.0f) {
            showDiscardConfirm(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    resetInputPanel();
                    setReplyTarget(event.getReply());
                }
            });
        } else {
            setReplyTarget(event.getReply());
        }
    }

    /**
     * Sets replyTarget before showInputMode because reply mode keeps it while the other modes
     * clear it; the hint uses the replied user's name.
     */
    private void setReplyTarget(CmyReplyEntity reply) {
        replyTarget = reply;
        showInputMode(modeReply);
        showKeyboard(twoCommentEdit);
        setReplyHint(reply.getUser().getName());
    }

    public void setSendListener(SendListener sendListener) {
        this.sendListener = sendListener;
    }

    /**
     * Serves all three send buttons; submitComment decides between comment and reply from
     * replyTarget.
     */
    DebouncedClickListener sendClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            submitComment();
        }
    };
    /**
     * Does nothing on click; bindViews sets it on panel backgrounds only so those views consume
     * taps.
     */
    DebouncedClickListener noopClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
        }
    };

    /**
     * Uses commentEdit's window token for every edit; both edits come from the same activity
     * window, so this closes the keyboard for the reply box as well.
     */
    private void hideKeyboard() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the edit first because showSoftInput acts on the view with focus. SHOW_FORCED asks
     * for the keyboard even when the user did not tap the field.
     */
    private void showKeyboard(RichEdittext richEdittext) {
        if (!richEdittext.isFocused()) {
            richEdittext.setFocusable(true);
            richEdittext.requestFocus();
        }
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(richEdittext, InputMethodManager.SHOW_FORCED);
        }
    }

    private void setReplyHint(String replyName) {
        twoCommentEdit.setHint("回复 @" + replyName + ":");
    }


    /**
     * Hides the keyboard and shows a two-button dialog whose rightClick listener carries the
     * caller's discard action.
     */
    private void showDiscardConfirm(LogoutDialog.ConfirmListener confirmListener) {
        hideKeyboard();
        LogoutDialog dialog = new LogoutDialog(activityRef.get());
        dialog.setTitle("要放弃正在编辑的回复吗？");
        dialog.setCancelText("取消");
        dialog.setExitText("确定");
        dialog.setConfirmListener(confirmListener);
        dialog.show();
    }

    /**
     * Same dialog as showDiscardConfirm with a second line of tips.
     */
    private void showDiscardConfirmTip(LogoutDialog.ConfirmListener confirmListener) {
        hideKeyboard();
        LogoutDialog dialog = new LogoutDialog(activityRef.get());
        final SpannableString sp = new SpannableString("要放弃正在编辑的回复吗？\ntips:录音与图文不能并存哦~");
        // Index 13 is the first character after the newline, so the smaller size and the skin
        // color cover only the tips line.
        sp.setSpan(new RelativeSizeSpan(0.8f), 13, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//第二个参数0.8f是内部文字大小是整体大小的0.8倍
        sp.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)),
                13, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setTitleText(sp);
        dialog.setCancelText("取消");
        dialog.setExitText("确定");
        dialog.setConfirmListener(confirmListener);
        dialog.show();
    }

    /**
     * requestWithRationale returns whether the permission is already held; if so, startSendFlow
     * runs here. Otherwise nothing starts here, and only the first Runnable passed in calls
     * startSendFlow.
     */
    private void startVoiceRecord() {
        ArrayList<String> requestList = new ArrayList<>();
        requestList.add(Manifest.permission.RECORD_AUDIO);
        boolean granted = PermissionUtils.requestWithRationale("rational_record_audio_key", activityRef.get(), requestList, "用于录制音频。", new Runnable() {
            @Override
            public void run() {
                startSendFlow();
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
        if (granted) {
            startSendFlow();
        }

    }


    /**
     * Inflates the overlay from the ViewStub on first use and caches its time label. It then shows
     * the overlay and calls startRecordSession, which starts recording from the states a new or
     * stopped controller is in.
     */
    Runnable showRecordingTask = new Runnable() {
        @Override
        public void run() {
            if (recordingDialogLayout == null) {
                recordingDialogLayout = recordingViewStub.inflate();
                timeView = (TextView) recordingDialogLayout.findViewById(R.id.time_tv);
            }
            recordingDialogLayout.setVisibility(View.VISIBLE);
            startRecordSession();
        }
    };
}
