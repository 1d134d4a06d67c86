/*
 * Runs the comment composer at the bottom of a post-detail screen. It has three modes: a text
 * composer that can carry images and @mentions, a voice panel where a held button records audio
 * and a preset can change its pitch or tempo, and a composer that replies to one existing comment.
 * bindViews wires the host layout. After that, input arrives through onClick, the EventBus
 * onEventMainThread handlers, and onActivityResult and onBackPressed, which the host forwards.
 * Sending a post runs a worker thread: it uploads images, then audio, then parses mentions, then
 * hands the result to CommentSendCallback. The fields imageFiles, recordName, recordDuration,
 * toneProcessed and replyEntity decide which mode is open and what gets sent. The constructor must
 * run first, then bindViews, and release last.
 */
package com.dalvotix.client.community.module;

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
import android.text.Spannable;
import android.text.SpannableString;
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

import cn.jzvd.JZUtils;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.kk.component.audiorecord.AudioControler;
import com.zaltatro.android.player.SystemUtil;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.PermissionChecker;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.framework.luban.Luban;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityEventReporter;
import com.dalvotix.client.community.EditTextLimitWatcher;
import com.dalvotix.client.community.adapter.CmyImageAdapter;
import com.dalvotix.client.community.adapter.ToneItemAdapter;
import com.dalvotix.client.community.entity.CmyReplyEntity;
import com.dalvotix.client.community.entity.RecordEntity;
import com.dalvotix.client.community.entity.SendRecordEntity;
import com.dalvotix.client.community.entity.ToneItem;
import com.dalvotix.client.community.event.CommentClickEvent;
import com.dalvotix.client.community.event.PostDetailRefreshEvent;
import com.dalvotix.client.community.ui.CommunityDetailActivity;
import com.dalvotix.client.community.upload.AudioHashUploader;
import com.dalvotix.client.community.widget.CmyCommentRecordPlayStateView;
import com.dalvotix.client.community.widget.RecordTouchTextView;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.find.release.album.DeleteImageDetailsActivity;
import com.dalvotix.client.find.release.album.ImageGridChoiceActivity;
import com.dalvotix.client.find.release.album.adapter.ImageSelectAdapter;
import com.dalvotix.client.find.release.album.picker.ImagePathStore;
import com.dalvotix.client.find.release.album.touch.SwipeDragCallback;
import com.dalvotix.client.find.release.event.UserListWrapper;
import com.dalvotix.client.find.release.helper.AtParser;
import com.dalvotix.client.find.release.richmodule.item.MentionItem;
import com.dalvotix.client.find.release.richmodule.item.RichItemManager;
import com.dalvotix.client.find.release.richmodule.view.RichEdittext;
import com.dalvotix.client.find.release.ui.ChooseUserActivity;
import com.dalvotix.client.listener.SafeClickListener;
import com.dalvotix.client.loadimage.StorageUtils;
import com.dalvotix.client.model.User;
import com.dalvotix.client.permissions.PermissionManager;
import com.dalvotix.client.permissions.PermissionNames;
import com.dalvotix.client.subject.entity.SubjectDetail;
import com.dalvotix.client.util.CommPublisher;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.videorecord.upload.UploadVideoThread;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.SpaceItemDecoration;
import net.surina.soundtouch.SoundTouch;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帖子详情回复管理器
 */
public class CmyPostCommentSendManager implements View.OnClickListener, CmyCommentRecordPlayStateView.EntityProvider {
    //布局部分
    private LinearLayout staticCommentLayout;
    /**
     * Views of the collapsed bar, the text composer, the reply composer and the record panel. They
     * stay null until bindViews looks them up.
     */
    private TextView releaseInputText, sendBtn, sendBtn2, twoCommentSendBtn, recordTimeText;
    private ImageView pictureBtn, atBtn, recordIcon, pictureBtn2, atBtn2, recordBtn2, closeRecordIcon;
    private LinearLayout sendCommentLayout, twoCommentLayout;
    private RecyclerView commentRecycler;
    private RichEdittext contentEdit, twoCommentEdit;
    private RelativeLayout commentRecordLayout;
    private CmyCommentRecordPlayStateView recordPlayView;

    //数据部分
    private ArrayList<File> imageFiles;
    /**
     * Users picked through the chooser. They are deduplicated by id after each pick and passed to
     * AtParser.parseAllMentions together with subjects.
     */
    private ArrayList<User> atUsers;
    private ArrayList<SubjectDetail> subjects;
    /**
     * Registered with RichItemManager in init and unregistered in release, which then drops the
     * reference.
     */
    private MentionItem richModuleCallback;
    /**
     * Created lazily by initImageAdapter and set back to null by resetInputs, so the next image
     * pick builds a fresh grid adapter.
     */
    private CmyImageAdapter imageAdapter;

    /**
     * Both references are weak. contextRef holds the activity's base context and serves toasts,
     * adapters and intents. Calls that need the activity itself (dialogs, startActivityForResult,
     * finish) go through activityRef.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<Activity> activityRef;
    private InputMethodManager inputMethodManager;
    private CommentSendCallback callback;
    /**
     * Shown while a send is in progress. Its dismiss listener sets the field back to null, so each
     * send builds a new dialog.
     */
    private LoadingDialog uploadDialog;
    /**
     * Built once by ensureHttpClient and reused for every image upload.
     */
    private OkHttpClient httpClient;
    /**
     * Moves work from the upload thread and from recorder callbacks onto the main thread. release
     * sets it to null, which is why those callbacks check it before posting.
     */
    private Handler mainHandler;

    //长按相关
    private ImageView recordKeywordIcon;//录音关键词
    private LinearLayout recordSendLayout;
    private RecordTouchTextView recordTouchText;
    /**
     * Length of the current take in seconds. sourceRecordDuration keeps the raw length, so a tone
     * change can restore it or rescale it. recordDuration is read again on the upload thread when
     * a post is sent.
     */
    private volatile float recordDuration, sourceRecordDuration;   //录音时间
    /**
     * Timestamp-based file name under RECORD_DIR. Any non-empty value means a recording exists,
     * and that decides back-press, discard and send behaviour. Clearing sets it to "" rather than
     * null.
     */
    private String recordName = null;   //录音文件名,由系统时间决定
    /**
     * Set by uploadRecord and passed to onPostSubmit. resetInputs empties it again.
     */
    private String uploadedUrl = "";//上传录音成功后的url附件地址
    private AudioControler audioControler;
    /**
     * stateStart means a recording is running. toggleRecord treats stateStop, statePlay and
     * stateSuccess alike and starts a new take from any of them. The field itself starts at 0, and
     * initAudioControler sets it to statePlay.
     */
    private final int stateStart = 1, stateStop = 2, statePlay = 3, stateSuccess = 4;
    private int recordState;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Set when there is no SD card, when the recorder fails to read, or when recording permission
     * is missing. onTouchUp then discards the take instead of keeping it.
     */
    private boolean recordFailed = false;//是否录音失败
    /**
     * switchCommentMode is called with the literals 1, 2 and 3 for the text composer, the record
     * panel and the reply composer.
     */
    private final int modeText = 1, modeRecord = 2, modeReply = 3;

    /**
     * 变声相关
     */
    private ArrayList<ToneItem> toneItems=new ArrayList<>();
    private RecyclerView voiceChangerRecycler;
    private ToneItemAdapter toneAdapter;
    private SoundTouch soundTouch;
    /**
     * True only after SoundTouch has written tempFilePath successfully. It makes getSendRecordPath
     * return the converted file instead of the raw one.
     */
    private boolean toneProcessed=false;
    /**
     * Position of the chosen preset. It is reported by uploadRecord once the audio upload
     * succeeds.
     */
    private int selectedToneIndex = 0;
    /**
     * Speed is a percentage, where 100 means unchanged, and is scaled by 0.01 into a SoundTouch
     * tempo. Pitch is parsed as a shift in semitones.
     */
    protected String toneSpeed="100",tonePitch="-0.318";
    /**
     * One shared output file for every conversion. startToneProcess deletes it before each new
     * run.
     */
    String tempFilePath=StorageUtils.RECORD_DIR+"acme_tone_proceeded_temp.wav";

    // 录音悬浮窗
    private LinearLayout recordingLayout;
    private ViewStub recordingViewStub;
    /**
     * Looked up in bindViews. If the layout has no such view, showRecordingRunnable inflates it
     * from recordingViewStub on first use.
     */
    private View recordingDialogLayout;
    /**
     * Keeps only weak references to the activity, builds a main-looper handler and fetches the
     * input method service. init then registers for EventBus events, so bindViews must follow
     * before any event or click arrives.
     */
    public CmyPostCommentSendManager(Activity activity) {
        contextRef = new WeakReference<>(activity.getBaseContext());
        activityRef = new WeakReference<>(activity);
        mainHandler = new Handler(Looper.getMainLooper());
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        init();
    }
    /**
     * Finds every view through the host's AppCompatDelegate, so the host layout must contain all
     * of these ids. Then it wires clicks, the 800-character limits and the hold-to-record gesture.
     * It has to run once before the other public methods are used.
     */
    public void bindViews(AppCompatDelegate rootView) {
        //由外面的根节点找到相应view，然后绑定事件
        staticCommentLayout = (LinearLayout) rootView.findViewById(R.id.cmy_send_comment_static_layout);
        releaseInputText = (TextView) rootView.findViewById(R.id.cmy_release_input_tv);
        pictureBtn = (ImageView) rootView.findViewById(R.id.cmy_release_picture);
        atBtn = (ImageView) rootView.findViewById(R.id.cmy_release_at);
        recordIcon = (ImageView) rootView.findViewById(R.id.cmy_release_record);
        sendCommentLayout = (LinearLayout) rootView.findViewById(R.id.cmy_send_comment_layout);
        commentRecycler = (RecyclerView) rootView.findViewById(R.id.commentRecyclerView);
        contentEdit = (RichEdittext) rootView.findViewById(R.id.cmy_content_et);
        pictureBtn2 = (ImageView) rootView.findViewById(R.id.cmy_release_picture2);
        atBtn2 = (ImageView) rootView.findViewById(R.id.cmy_release_at2);
        recordBtn2 = (ImageView) rootView.findViewById(R.id.cmy_release_record2);
        sendBtn = (TextView) rootView.findViewById(R.id.send_btn);
        commentRecordLayout = (RelativeLayout) rootView.findViewById(R.id.cmy_send_comment_record_layout);
        recordPlayView = (CmyCommentRecordPlayStateView) rootView.findViewById(R.id.record_play_view);
        twoCommentLayout = (LinearLayout) rootView.findViewById(R.id.cmy_two_comment_layout);
        twoCommentEdit = (RichEdittext) rootView.findViewById(R.id.cmy_two_comment_content_et);
        twoCommentSendBtn = (TextView) rootView.findViewById(R.id.cmy_two_comment_send_btn);
        closeRecordIcon = (ImageView) rootView.findViewById(R.id.close_record_icon);
        recordingLayout = (LinearLayout) rootView.findViewById(R.id.recording_layout);
        recordingDialogLayout = (LinearLayout) rootView.findViewById(R.id.recording_dialog_layout);
        recordingViewStub = (ViewStub)rootView.findViewById(R.id.recording_viewStub);
        recordSendLayout = (LinearLayout) rootView.findViewById(R.id.record_send_layout);
        recordKeywordIcon = (ImageView) rootView.findViewById(R.id.record_keyword_icon);
        recordTouchText = (RecordTouchTextView) rootView.findViewById(R.id.record_btn_tv);
        voiceChangerRecycler=(RecyclerView)rootView.findViewById(R.id.voice_changer_rv);
        sendBtn2 = (TextView) rootView.findViewById(R.id.send_btn2);
        //屏蔽某些空白区域拦截接触事件
        sendCommentLayout.setOnClickListener(emptyClickListener);
        commentRecordLayout.setOnClickListener(emptyClickListener);
        releaseInputText.setOnClickListener(this);
        pictureBtn.setOnClickListener(this);
        atBtn.setOnClickListener(this);
        recordIcon.setOnClickListener(this);
        pictureBtn2.setOnClickListener(this);
        atBtn2.setOnClickListener(this);
        recordBtn2.setOnClickListener(this);
        closeRecordIcon.setOnClickListener(this);
        // All three send buttons share one listener that calls onSendClick. onSendClick uses
        // replyEntity to choose between a reply and a post.
        twoCommentSendBtn.setOnClickListener(sendClickListener);
        sendBtn2.setOnClickListener(sendClickListener);
        sendBtn.setOnClickListener(sendClickListener);
        // Makes this manager the play view's EntityProvider, so the play view asks getEntity which
        // file to play and how long it is.
        recordPlayView.setCmyCommentPlayListtner(this);
        recordKeywordIcon.setOnClickListener(this);
        contentEdit.bindCountView(null, 800, false);
        // Each editor gets a watcher that caps input at 800 characters and shows a toast.
        // insertAtUsers checks the same limit again when it inserts mentions.
        twoCommentEdit.addTextChangedListener(new EditTextLimitWatcher(twoCommentEdit, 800, String.format("客官，人家只能容纳%s个字呢", 800)));
        twoCommentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only text that is not blank enables the reply button, so whitespace alone leaves
                // it disabled.
                if (editable.toString().trim().length() > 0) {
                    enableView(twoCommentSendBtn);
                } else {
                    disableView(twoCommentSendBtn);
                }
            }
        });

        contentEdit.addTextChangedListener(new EditTextLimitWatcher(contentEdit, 800, String.format("客官，人家只能容纳%s个字呢", 800)));
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-blank text enables send at once. When the text is cleared, refreshSendButton
                // keeps send enabled if images or a recording remain.
                if (editable.toString().trim().length() > 0) {
                    enableView(sendBtn);
                } else {
                    refreshSendButton();
                }
            }
        });
        // A one-element array lets the anonymous listener carry the permission result from
        // touch-down to touch-up. If permission was missing at touch-down, touch-up does nothing
        // at all.
        final boolean[] permissionGranted = {false};

        recordTouchText.setTouchListener(new RecordTouchTextView.TouchListener() {
            @Override
            public void onTouchDown() {
                permissionGranted[0] = PermissionManager.hasPermission(contextRef.get(), PermissionNames.RECORD_AUDIO, false);
                if (permissionGranted[0]) {
                    //录音之前先暂停播放
                    RecordPlayManager.getInstance().stopAll();
                    recordFailed = false;
                    // Without external storage the take is marked failed, so touch-up discards it
                    // instead of keeping it.
                    if (!SystemUtil.isSDCardAvailable()) {
                        recordFailed = true;
                        ToolUtils.showToast(activityRef.get(), "SD卡不可用");
                    } else {
                        // Called directly rather than posted, so the overlay shows and the
                        // recorder starts during the touch-down itself.
                        showRecordingRunnable.run();
                    }
                } else {
                    // When permission is missing, a permission request starts. The granted
                    // callback is empty, so the user has to press again to record.
                    PermissionChecker.with(contextRef.get()).request().permission(PermissionNames.RECORD_AUDIO)
                            .onDenied(new Action() {
                                @Override
                                public void onAction(Object data) {
                                    showDeniedToast((List) data);
                                }

                                public void showDeniedToast(List<String> permissions) {
                                    ToastUtils.show(contextRef.get(), "你已经拒绝录音权限，无法使用相关功能");
                                }
                            })
                            .onGranted(new Action() {
                                @Override
                                public void onAction(Object data) {
                                    handleGranted((List) data);
                                }

                                public void handleGranted(List<String> permissions) {

                                }
                            }).start();
                }
            }

            @Override
            public void onTouchUp() {
                if (permissionGranted[0]) {
                    RecordPlayManager.getInstance().stopAll();
                    if (!recordFailed) {
                        // Whole seconds decide. A 0.9 s take floors to 0 and is discarded with a
                        // toast, while 1.2 s is kept. removeCallbacks drops any start of the
                        // recording runnable that is still queued.
                        if (Math.floor(recordDuration) < 1) {
                            mainHandler.removeCallbacks(showRecordingRunnable);
                            ToastUtils.show(contextRef.get(), "录音时间太短了");
                            clearRecord();
                            resetInputs();
                            if (recordingDialogLayout != null) {
                                recordingDialogLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // The recorder is stopped only if it is still running. It may already
                            // have stopped itself at the 60-second cap, which sets stateSuccess,
                            // or after a read failure, which sets stateStop.
                            if (stateStart == recordState) {
                                toggleRecord();
                            }
                            // The play view takes milliseconds, so 3.4 s becomes 3400. The
                            // recording overlay is then swapped for the send panel with the tone
                            // picker.
                            recordPlayView.setRecordTotalTime((long) (recordDuration * 1000));
                            recordingLayout.setVisibility(View.GONE);
                            recordSendLayout.setVisibility(View.VISIBLE);
                            recordingDialogLayout.setVisibility(View.GONE);
                            initToneAdapter();
                        }
                    } else {
                        // A failed take (no SD card, a recorder error or no permission) only hides
                        // the overlay and resets the composer.
                        if (recordingDialogLayout != null) {
                            recordingDialogLayout.setVisibility(View.GONE);
                        }
                        clearRecord();
                        resetInputs();
                    }


                }
            }
        });
    }

    /**
     * Builds the horizontal tone picker once. Later calls keep the same adapter, and initToneItems
     * resets its selection. Picking a preset stops playback and shows loading on the play view.
     * Position 0 switches back to the raw file at once. Any other position turns off taps on the
     * picker until SoundTouchTask finishes.
     */
    private void initToneAdapter() {
        if (toneAdapter==null){
            voiceChangerRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(),LinearLayoutManager.HORIZONTAL,false));
            toneAdapter=new ToneItemAdapter(contextRef.get(),toneItems, "CmyPostCommentSendManager");
            toneAdapter.setListener(new AdapterListener() {
                @Override
                public void itemCallBack(ItemHolder info) {
                    // The player is paused and released before tempFilePath, which it may be
                    // reading, gets replaced.
                    if (RecordPlayManager.getInstance().getPlayer() != null && RecordPlayManager.getInstance().getPlayer().isPlaying()) {
                        RecordPlayManager.getInstance().pausePlayback();
                        RecordPlayManager.getInstance().releasePlayer();
                    }
                    recordPlayView.loadingEnabled=true;
                    recordPlayView.showLoading();
                    if (info!=null&&info.getData() instanceof ToneItem){
                        for (int i = 0; i <toneItems.size() ; i++) {
                            toneItems.get(i).setIsSel(false);
                        }
                        selectedToneIndex = info.getPosition();
                        toneItems.get(info.getPosition()).setIsSel(true);
                        // The original voice needs no conversion. Setting toneProcessed to false
                        // points getSendRecordPath back at the raw file, and the duration returns
                        // to the source length before performClick taps the play view.
                        if (info.getPosition()==0){
                            toneProcessed=false;
                            recordDuration=sourceRecordDuration;
                            recordPlayView.setRecordTotalTime((long) (recordDuration * 1000));
                            recordPlayView.performClick();
                            toneAdapter.setClickEnabled(true);
                            toneAdapter.notifyDataSetChanged();
                            return;
                        }
                        // Taps on the picker stay off until onPostResult turns them back on,
                        // whether the conversion worked or failed.
                        toneAdapter.setClickEnabled(false);
                        toneAdapter.notifyDataSetChanged();

                        // The ToneItem returned by setbPlay(true) is what startToneProcess
                        // converts with.
                        startToneProcess(((ToneItem)info.getData()).setbPlay(true));
                    }
                }
            });
            voiceChangerRecycler.addItemDecoration(new SpaceItemDecoration(0, ToolUtils.dip2px(contextRef.get(), 12), 0, 0));
            voiceChangerRecycler.setAdapter(toneAdapter);
        }
    }

    /**
     * 默认变声数据
     */
    private void initToneItems() {
        // The first call builds eight presets. The list order follows the add calls, not the
        // variable suffixes. Later calls only move the selection back to position 0, and only once
        // the adapter exists.
        if(toneItems.size()==0){
            ToneItem item0=new ToneItem();
            item0.setToneName("原声");
            // These match the toneSpeed and tonePitch field defaults. Choosing this entry never
            // runs a conversion.
            item0.setToneSpeed("100");
            item0.setTonePitch("-0.318");
            item0.setIsSel(true);
            item0.setImgDrawable(R.drawable.ring_tone_oral);
            toneItems.add(item0);

            ToneItem item1=new ToneItem();
            item1.setToneName("男生");
            item1.setToneSpeed("100");
            item1.setTonePitch("-4");
            item1.setIsSel(false);
            item1.setImgDrawable(R.drawable.ring_tone_man);
            toneItems.add(item1);

            ToneItem item2=new ToneItem();
            item2.setToneName("女生");
            item2.setToneSpeed("100");
            item2.setTonePitch("3.5");
            item2.setIsSel(false);
            item2.setImgDrawable(R.drawable.ring_tone_women);
            toneItems.add(item2);

            // Added fourth, so this preset sits at position 3 even though its variable is item5.
            ToneItem item5=new ToneItem();
            item5.setToneName("酷小狗");
            item5.setToneSpeed("100");
            item5.setTonePitch("5.2");
            item5.setIsSel(false);
            item5.setImgDrawable(R.drawable.ring_tone_kugou);
            toneItems.add(item5);

            ToneItem item3=new ToneItem();
            item3.setToneName("小熊");
            item3.setToneSpeed("100");
            item3.setTonePitch("-8.256");
            item3.setIsSel(false);
            item3.setImgDrawable(R.drawable.ring_tone_little_bear);
            toneItems.add(item3);


            ToneItem item4=new ToneItem();
            item4.setToneName("小猪");
            item4.setToneSpeed("100");
            item4.setTonePitch("-12");
            item4.setImgDrawable(R.drawable.ring_tone_little_pig);
            item4.setIsSel(false);
            toneItems.add(item4);

            ToneItem item6=new ToneItem();
            item6.setToneName("快速");
            // The two speed presets keep the original pitch value and change only the tempo. In
            // processTone, 120 becomes a tempo of 1.2 and 80 becomes 0.8.
            item6.setToneSpeed("120");
            item6.setTonePitch("-0.318");
            item6.setIsSel(false);
            item6.setImgDrawable(R.drawable.ring_tone_high_speed);
            toneItems.add(item6);


            ToneItem item7=new ToneItem();
            item7.setToneName("慢速");
            item7.setToneSpeed("80");
            item7.setTonePitch("-0.318");
            item7.setIsSel(false);
            item7.setImgDrawable(R.drawable.ring_tone_low_speed);
            toneItems.add(item7);

        }else{
            if (toneAdapter!=null){
                // Resetting for a new recording session moves the selection and the reported index
                // back to the original voice.
                selectedToneIndex = 0;
                for (int i = 0; i < toneItems.size(); i++) {
                    if (i==0){
                        toneItems.get(i).setIsSel(true);
                    }else{
                        toneItems.get(i).setIsSel(false);
                    }
                }
                toneAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 启动子线程开始执行变声运算
     *
     * @param tone
     */
    private synchronized void startToneProcess(ToneItem tone) {
        // Copies the preset's speed and pitch into the fields that processTone and onPostResult
        // read.
        toneSpeed = tone.getToneSpeed();
        tonePitch = tone.getTonePitch();

        File f = new File(tempFilePath);
        // An earlier result is deleted so that a stale file from another preset cannot be played
        // or sent. If the file does not exist yet, its parent directory is created instead.
        if (f.exists())
            f.delete();
        else
            f.getParentFile().mkdirs();

        processTone(tone);
    }

    /**
     * Packs the inputs for SoundTouchTask and runs it. The input is always the raw recording, so
     * switching between presets never stacks effects. Tempo is the speed percent times 0.01, so
     * "80" gives 0.8, and pitch is parsed from its string. Parse errors are caught and only
     * printed.
     */
    public void processTone(ToneItem tone) {
        try {
            SoundTouchTask task=new SoundTouchTask();
            // SoundTouchParams is an inner class of the task, so a task instance is needed to
            // create it.
            SoundTouchTask.SoundTouchParams taskParams = task.new SoundTouchParams();
            taskParams.inputPath = getRecordFilePath();
            taskParams.outputPath = tempFilePath;
            taskParams.tempo = Float.parseFloat(toneSpeed) * 0.01f;
            taskParams.pitch = Float.parseFloat(tonePitch);
            taskParams.tone = tone;
            task.execute(taskParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    SafeClickListener sendClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            onSendClick();
        }
    };

    /**
     * Takes clicks on empty container areas and does nothing with them.
     */
    SafeClickListener emptyClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {

        }
    };

    private void enableView(TextView view) {
        view.setAlpha(1f);
        view.setEnabled(true);
    }

    private void disableView(TextView view) {
        // A disabled control is also dimmed to 40% opacity, and enableView restores it to full
        // opacity.
        view.setAlpha(0.4f);
        view.setEnabled(false);
    }

    private void refreshSendButton() {
        // Send is enabled by at least one image, text that is not blank, or a recording name. It
        // is dimmed only when all three are absent.
        if ((imageFiles != null && imageFiles.size() > 0) || !TextUtils.isEmpty(contentEdit.getText().toString().trim()) || !TextUtils.isEmpty(recordName)) {
            enableView(sendBtn);
        } else {
            disableView(sendBtn);
        }
    }

    private void init() {
        // Called from the constructor before any view exists. From here on, the onEventMainThread
        // methods receive EventBus events.
        EventBus.getDefault().register(this);
        subjects = new ArrayList<>();
        atUsers = new ArrayList<>();
        richModuleCallback = new MentionItem();
        imageFiles = new ArrayList<>();
        RichItemManager.getInstance().register(richModuleCallback);
    }

    public void release() {
        // Undoes init and frees the recorder. mainHandler becomes null, so recorder callbacks that
        // arrive later skip their posts. The manager is not meant to be used after this.
        EventBus.getDefault().unregister(this);
        RichItemManager.getInstance().unregister(richModuleCallback);
        subjects.clear();
        atUsers.clear();
        // Passing null removes every pending runnable on the handler, including a queued recording
        // start or a delayed tone result.
        mainHandler.removeCallbacksAndMessages(null);
        richModuleCallback = null;
        imageFiles.clear();
        imageAdapter = null;
        mainHandler = null;
        toneItems.clear();
        if (audioControler!=null){
            audioControler.release();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id. The collapsed-bar copy and the composer copy of the picture,
        // @ and record buttons share a case.
        switch (view.getId()) {
            case R.id.cmy_release_input_tv:
                switchCommentMode(1);
                break;
            case R.id.cmy_release_picture:
            case R.id.cmy_release_picture2:
                // The keyboard is hidden before another screen or a confirmation dialog opens.
                hideKeyboard();
                onPictureClick();
                break;
            case R.id.cmy_release_at:
            case R.id.cmy_release_at2:
                hideKeyboard();
                onAtClick();
                break;
            case R.id.cmy_release_record2:
            case R.id.cmy_release_record:
                onRecordClick();
                break;
            case R.id.close_record_icon:
                cancelRecord();
                break;
            case R.id.record_keyword_icon:
                // The keyword icon behaves like the close icon and offers to discard the
                // recording.
                onRecordKeywordClick();
                break;
        }
    }

    /**
     * 录音关键词点击事件
     */
    private void onRecordKeywordClick() {
        cancelRecord();
    }

    /**
     * 取消录音
     */
    private void cancelRecord() {
        // An existing recording must be discarded through the confirmation dialog first. Without
        // one, the panel resets at once.
        if (!TextUtils.isEmpty(recordName)) {
            showDiscardDialog(new ConfirmDialog.RightClickListener() {
                @Override
                public void rightClick() {
                    clearRecord();
                    resetInputs();
                }
            });
        } else {
            clearRecord();
            resetInputs();
        }
    }

    private void clearRecord() {
        // An empty recordName marks that no recording exists. Text and images are left alone, and
        // recordDuration is kept until resetInputs sets it to 0.
        recordName = "";
        //设置恢复
        toneProcessed=false;
        commentRecycler.setVisibility(View.VISIBLE);
        contentEdit.setVisibility(View.VISIBLE);
        recordSendLayout.setVisibility(View.GONE);
        commentRecordLayout.setVisibility(View.GONE);
        if (audioControler != null) {
            // stopRecording is needed only while recording is in progress. clearRecordData then
            // drops the recorder's buffered data.
            if (stateStart == recordState) {
                stopRecording();
            }
            audioControler.clearRecordData();
        }
        if (RecordPlayManager.getInstance().getPlayer() != null && RecordPlayManager.getInstance().getPlayer().isPlaying()) {
            RecordPlayManager.getInstance().stopPlayback();
        }
        if (recordTimeText != null) {
            recordTimeText.setText("00:00");
        }
        if (recordPlayView != null) {
            recordPlayView.onPlayEnded();
        }
    }

    /**
     * Kept as a field so that onTouchUp can remove it from mainHandler. It inflates the overlay on
     * first use if needed, shows it, and calls toggleRecord, which starts a fresh take.
     */
    Runnable showRecordingRunnable = new Runnable() {
        @Override
        public void run() {
            if (recordingDialogLayout == null) {
                recordingDialogLayout = recordingViewStub.inflate();
                recordTimeText = (TextView) recordingDialogLayout.findViewById(R.id.time_tv);
            }
            recordingDialogLayout.setVisibility(View.VISIBLE);
            toggleRecord();
        }
    };

    /**
     * Creates the recorder on first use, which sets state to statePlay, so the very first call
     * starts recording. After that it stops a running take or starts a new one from any other
     * state.
     */
    private void toggleRecord() {
        if (audioControler == null) {
            initAudioControler();
        }
        switch (recordState) {
            case stateStart:
                stopRecording();
                break;
            case stateStop:
            case statePlay:
            case stateSuccess:
                startRecordWithDuration(60);
                break;
        }
    }

    private void startRecordWithDuration(float duration) {
        // The only caller passes 60, so every start gets a new timestamp name. The previous take's
        // file is no longer referenced.
        if (duration == 60) {
            //重新录音干掉上一次的录的内容
            recordName = String.valueOf(System.currentTimeMillis());
        }
        File dirs = new File(StorageUtils.RECORD_DIR);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        // The recorder writes PCM data to RECORD_DIR plus recordName, and getRecordFilePath builds
        // the same path.
        audioControler.startRecordPcm(StorageUtils.RECORD_DIR + recordName);
        setRecordState(stateStart);
    }

    private String getSendRecordPath() {
        // This path is used for both playback and upload. It is empty when there is no recording,
        // the converted temp file after a successful conversion, and the raw file otherwise.
        return ToolUtils.isEmpty(recordName) ? "" :toneProcessed?tempFilePath: StorageUtils.RECORD_DIR + recordName;
    }

    private String getRecordFilePath(){
        // Always the unconverted take. processTone reads it as SoundTouch input.
        return ToolUtils.isEmpty(recordName) ? "" : StorageUtils.RECORD_DIR + recordName;
    }

    private void stopRecording() {
        audioControler.stopRecord();
        setRecordState(stateStop);
    }

    /**
     * Sets bitrate 128 and a 60-second cap, which matches startRecordWithDuration(60), and
     * registers the listener. Listener methods that touch the UI post through mainHandler, except
     * noPermission.
     */
    private void initAudioControler() {
        audioControler = new AudioControler();
        //设置录音输出的码率，这个值会决定录音的质量，理论上越大越清晰。（常用的是32、64，128）

        audioControler.setOutBitrate(128);// 录音最长时间60s
        audioControler.setMaxRecoreTime(60);
        audioControler.setIsRecordPause(true);
        setRecordState(statePlay);
        audioControler.setAudioControlerListener(new AudioControler.IAudioControlerListener() {
            // Updated inside the posted runnable. A new post happens only when the whole-second
            // part changes, so 2.1 after 1.9 posts and 2.6 after 2.1 does not.
            private float lastDuration = 0;

            @Override
            public void createAudioRecordFail() {
                KGLog.d("CmyPostCommentSendManager", "createAudioRecordFail");
            }

            @Override
            public void getMaxAmplitude(int i) {

            }


            @Override
            public void getFileSize(long l) {

            }

            @Override
            public void recordDuration(final float duration) {
                KGLog.d("CmyPostCommentSendManager", "recordDuration:" + duration);
                // Ticks that arrive after a stop or after the cap are ignored, so they cannot
                // overwrite the final length.
                if (recordState != stateStop && recordState != stateSuccess) {
                    if (Math.floor(duration) != Math.floor(lastDuration) && mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                lastDuration = duration;
                                updateRecordTime(duration);
                            }
                        });
                    }
                }
            }

            @Override
            public void recordStop(final float duration) {
                KGLog.d("CmyPostCommentSendManager", "recordStop duration :" + duration);

            }

            @Override
            public void readFial() {
                KGLog.d("CmyPostCommentSendManager", "readFial");
                // recordFailed makes onTouchUp discard the take. Moving to stateStop stops
                // onTouchUp from calling stopRecord again.
                recordFailed = true;
                if (mainHandler != null) mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(contextRef.get(), "录音失败");
                    }
                });

                KGLog.d("CmyPostCommentSendManager", "readFial");
                setRecordState(stateStop);
            }

            @Override
            public void recordTimeIsShort() {

            }

            @Override
            public void recordTimeIsMaxLong() {
                KGLog.d("CmyPostCommentSendManager", "recordTimeIsMaxLong");
                if (mainHandler != null) mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(contextRef.get(), "亲，你的录音已达到上限");
                    }
                });
                // At the cap the recorder stops here and the state becomes stateSuccess. onTouchUp
                // then skips its own stop and keeps the 60-second take.
                audioControler.stopRecord();
                setRecordState(stateSuccess);
            }

            @Override
            public void recordSuccess() {
                KGLog.d("CmyPostCommentSendManager", "recordSuccess");
            }

            @Override
            public void playDuration(float duration) {
                KGLog.d("CmyPostCommentSendManager", "playDuration:" + duration);
            }

            @Override
            public void palyPause() {
                KGLog.d("CmyPostCommentSendManager", "palyPause");
            }

            @Override
            public void playStop() {
                KGLog.d("CmyPostCommentSendManager", "playStop");
            }

            @Override
            public void noPermission() {
                // Marks the take failed, hides the overlay, and posts a dialog that leads to the
                // app's settings page.
                recordFailed = true;
                recordingDialogLayout.setVisibility(View.GONE);
                showPermissionDenied();
            }

            @Override
            public void onPlay() {
                KGLog.d("CmyPostCommentSendManager", "onPlay");
            }

            @Override
            public void writeStart() {
                KGLog.d("CmyPostCommentSendManager", "writeStart");
            }
        });
    }

    @Override
    public RecordEntity getEntity() {
        return new SendRecordEntity(getSendRecordPath(), (long) (recordDuration * 1000));
    }

    private void updateRecordTime(float duration) {
        // Only runs while recording. It writes the length into both duration fields and shows it
        // through JZUtils.stringForTime, so 65.4 s is passed as 65400 ms.
        if (recordState == stateStart) {
            recordDuration = duration;
            sourceRecordDuration=duration;
            if (recordTimeText != null) {
                recordTimeText.setText(JZUtils.stringForTime((long) (duration * 1000)));
            }
        }
    }

    private void setRecordState(int recordState) {
        // Only stores the state. The switch has nothing but a default branch.
        this.recordState = recordState;
        switch (recordState) {
            default:
                break;
        }
    }

    private void showPermissionDenied() {
        // Posted through mainHandler. The right button opens the system app-details screen for
        // this package using a "package" URI.
        if (mainHandler != null) mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ConfirmDialog confirmDialog = new ConfirmDialog(activityRef.get());
                confirmDialog.setupView();
                confirmDialog.setRightClickListener(new ConfirmDialog.RightClickListener() {
                    @Override
                    public void rightClick() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activityRef.get().getPackageName(), null);
                        intent.setData(uri);
                        activityRef.get().startActivity(intent);
                    }
                });
                confirmDialog.setMessage("5婶还没有录音权限,点我去设置啦");
                confirmDialog.show();
            }
        });

    }

    private void onRecordClick() {
        // Recording cannot be combined with text or images. If images or any text exist (not
        // trimmed, so spaces count), confirming clears both before the record panel opens. A user
        // who is not logged in is sent to login instead.
        if (MyApplication.getInstance().isLogin) {
            if ((imageFiles != null && imageFiles.size() > 0) || !TextUtils.isEmpty(contentEdit.getText().toString())) {
                showDiscardRecordDialog(new ConfirmDialog.RightClickListener() {
                    @Override
                    public void rightClick() {
                        //直接舍弃
                        if (imageFiles != null) {
                            imageFiles.clear();
                        }
                        contentEdit.setText("");
                        if (imageAdapter != null) {
                            imageAdapter.notifyDataSetChanged();
                        }
                        resetToRecordMode();
                    }
                });
            } else {
                hideKeyboard();
                resetToRecordMode();
            }
        } else {
            ((CommunityDetailActivity) activityRef.get()).toLogin();
        }
    }

    private void resetToRecordMode() {
        // Resets the preset selection to the original voice before the record panel is shown.
        initToneItems();//重置一下默认状态
        switchCommentMode(2);
    }

    private void onSendClick() {
        // In reply mode, the trimmed reply text goes straight to callback.onReplySubmit on the
        // main thread. Otherwise a worker thread uploads images, then audio, then builds the
        // content. Each upload step that fails stops the chain after posting its error to
        // handleResult, which closes the loading dialog.
        if (MyApplication.getInstance().isLogin) {
            if (replyEntity != null) {
                String replyContent = twoCommentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(replyContent)) {
                    ToolUtils.showToast(contextRef.get(), "请输入评论内容");
                } else {
                    hideKeyboard();
                    showUploadDialog();
                    callback.onReplySubmit(replyEntity, replyEntity.getReply_id(), replyContent);
                }
            } else {
                hideKeyboard();
                showUploadDialog();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // uploadImages fills this with one {url, size} object per image.
                        final JSONArray array = new JSONArray();
                        boolean imageSucc = uploadImages(array);
                        if (imageSucc) {
                            // Audio is uploaded only if every image succeeded. An empty send path
                            // counts as success.
                            boolean recordSucc = uploadRecord(getSendRecordPath());
                            if (recordSucc) {
                                String content = getInputText();
                                String rawContent = null;
                                // Of the two returned strings, a non-empty element 0 replaces
                                // content and a non-empty element 1 becomes rawContent. A null
                                // result sends the plain text with rawContent null.
                                String[] parsedMention = AtParser.parseAllMentions(content, atUsers, subjects, true);
                                if (parsedMention != null) {
                                    if (!TextUtils.isEmpty(parsedMention[1])) {
                                        rawContent = parsedMention[1];
                                    }
                                    if (!TextUtils.isEmpty(parsedMention[0])) {
                                        content = parsedMention[0];
                                    }
                                }
                                // One kind of content is enough to send. A voice-only post has
                                // blank text but a non-empty uploadedUrl.
                                if (!TextUtils.isEmpty(content.trim())
                                        || !TextUtils.isEmpty(uploadedUrl)
                                        || array.length() != 0
                                        || (rawContent != null && rawContent.length() != 0)) {
                                    if (callback != null) {
                                        // The callback runs on this worker thread and receives the
                                        // duration in milliseconds.
                                        callback.onPostSubmit(content, uploadedUrl, (long) (recordDuration * 1000), array, rawContent);
                                    }
                                } else {
                                    // Nothing to send, so the dialog is closed and a toast is
                                    // shown on the main thread.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissUploadDialog();
                                            ToastUtils.show(contextRef.get(), "请输入评论内容!");
                                        }
                                    });
                                }
                            }
                        }
                    }
                }).start();
            }
        } else {
            ((CommunityDetailActivity) activityRef.get()).toLogin();
        }
    }

    /**
     * 上传录音
     */
    private boolean uploadRecord(String file) {
        // Returns true when there is nothing to upload or the upload finishes. A missing file or
        // any exception posts a failure with type 1537, and handleResult turns that into a toast
        // and closes the dialog.
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(file)) {
            File recordFile = new File(file);
            if (recordFile.isFile() && recordFile.exists()) {
                try {
                    ensureHttpClient();
                    // The returned URL becomes uploadedUrl. The progress listener ignores progress
                    // reports.
                    uploadedUrl = new AudioHashUploader(null).upload(recordFile, new UploadVideoThread.PartProgressListener(1) {
                        @Override
                        public void onPartProgress(int part, int progress, int total) {
                        }
                    });
                    // The chosen preset is reported only after the audio upload succeeds.
                    CommunityEventReporter.reportPostReplyVoiceChoice(selectedToneIndex);
                    isSuccess = true;
                } catch (final Exception e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogicResult data = new LogicResult();
                            data.setSuccess(false);
                            // A ServerException shows its own message. Any other exception shows a
                            // generic try-again text.
                            data.setMessage((e instanceof ServerException) ? e.getMessage() : "录音上传失败，请稍候再试");
                            handleResult(data, 1537);
                        }
                    });
                }
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogicResult data = new LogicResult();
                        data.setSuccess(false);
                        data.setMessage("录音文件不存在");
                        handleResult(data, 1537);
                    }
                });
            }

        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 上传图片
     */
    private boolean uploadImages(JSONArray jsonArray) {
        // Images are compressed and uploaded one at a time in list order. The first upload that
        // fails, or that returns an empty path, posts its result and returns false, and entries
        // already added stay in the array. With no images the method returns true at once.
        boolean isSuccess = false;
        List<File> list = new ArrayList<>();
        try {
            if (imageFiles != null && imageFiles.size() > 0) {
                for (int i = 0; i < imageFiles.size(); i++) {
                    // Luban compresses the file, with ignoreBy(800) as its size threshold, before
                    // the upload.
                    File bmpFile = Luban.with(contextRef.get()).ignoreBy(800).get(imageFiles.get(i).getAbsolutePath());
                    list.add(bmpFile);
                    String opusPath;
                    JSONObject object;
                    ensureHttpClient();
                    // Uploads through the shared OkHttp client. On success the returned object is
                    // the remote path.
                    final LogicResult data = CommPublisher.getInstance().postCover(httpClient, bmpFile, "CmyPostCommentSendManager");
                    if (data.isSuccess()) {
                        opusPath = (String) data.getReturnObject();
                        if (!TextUtils.isEmpty(opusPath)) {
                            object = new JSONObject();
                            object.put("url", opusPath);
                            object.put("size", getImageSize(bmpFile));
                            jsonArray.put(object);
                        } else {
                            // The failure is posted through sendBtn, which runs it on the UI
                            // thread.
                            sendBtn.post(new Runnable() {
                                @Override
                                public void run() {
                                    handleResult(data, 1537);
                                }
                            });
                            return false;
                        }
                    } else {
                        sendBtn.post(new Runnable() {
                            @Override
                            public void run() {
                                handleResult(data, 1537);
                            }
                        });
                        return false;
                    }
                }
            }
            isSuccess = true;
        } catch (Exception e) {
            // Any other exception, including JSON or compression errors, becomes a generic failure
            // toast.
            e.printStackTrace();
            isSuccess = false;
            final LogicResult data = new LogicResult();
            data.setSuccess(false);
            data.setMessage("发送失败，请稍候再试");
            sendBtn.post(new Runnable() {
                @Override
                public void run() {
                    handleResult(data, 1537);
                }
            });
        }
        return isSuccess;
    }

    private String getImageSize(File bmpFile) {
        // With inJustDecodeBounds only the dimensions are read and no bitmap is allocated. The
        // result looks like "1080x1920".
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bmpFile.getPath(), opts);
        KGLog.d("opts.outWidth :" + opts.outWidth + "   opts.outHeight :" + opts.outHeight);
        return String.valueOf(opts.outWidth + "x" + opts.outHeight);
    }

    private void ensureHttpClient() {
        // The client is built on the first upload and reused after that. 10000 is passed to
        // getHttpBuilder.
        if (httpClient == null) {
            OkHttpClientUtil okHttp = OkHttpClientUtil.getInstall();
            OkHttpClient.Builder httpBuilder = okHttp.getHttpBuilder(10000, "");
            httpClient = httpBuilder.build();
        }
    }

    public void handleResult(LogicResult logicResult, int type) {
        // 513 and 514 close the dialog and reset the composer. 1281, 1282, 1025 and 1026 only
        // close the dialog. 1537 shows the result message first. Any other type is ignored. Within
        // this class only 1537 is passed; the method is public.
        switch (type) {
            case 513:
            case 514:
                dismissUploadDialog();
                resetInputs();
                break;
            case 1281:
            case 1282:
            case 1025:
            case 1026:
                dismissUploadDialog();
                break;
            case 1537:
                ToolUtils.showToast(contextRef.get(), logicResult.getMessage());
                dismissUploadDialog();
                break;
            default:
                break;
        }
    }

    private void switchCommentMode(int position) {
        // Always hides the collapsed bar. 1 opens the text composer with send disabled and the
        // keyboard up. 2 opens the record panel. 3 opens the reply composer. Modes 1 and 2 clear
        // replyEntity so that sending takes the post path. A user who is not logged in is sent to
        // login instead.
        if (MyApplication.getInstance().isLogin) {
            staticCommentLayout.setVisibility(View.GONE);
            if (position == 1) {
                replyEntity = null;
                disableView(sendBtn);
                twoCommentLayout.setVisibility(View.GONE);
                sendCommentLayout.setVisibility(View.VISIBLE);
                commentRecordLayout.setVisibility(View.GONE);
                showKeyboard(contentEdit);
            } else if (position == 2) {
                replyEntity = null;
                twoCommentLayout.setVisibility(View.GONE);
                sendCommentLayout.setVisibility(View.GONE);
                commentRecordLayout.setVisibility(View.VISIBLE);
                recordingLayout.setVisibility(View.VISIBLE);
            } else if (position == 3) {
                disableView(twoCommentSendBtn);
                twoCommentLayout.setVisibility(View.VISIBLE);
                sendCommentLayout.setVisibility(View.GONE);
                commentRecordLayout.setVisibility(View.GONE);
            }
        } else {
            ((CommunityDetailActivity) activityRef.get()).toLogin();
        }
    }

    private void resetInputs() {
        // Acts only while the collapsed bar is hidden, that is, while some composer is open. It
        // clears text, images, recording fields and reply text, then shows the collapsed bar
        // again. replyEntity is left set until switchCommentMode(1) or (2) clears it.
        hideKeyboard();
        if (staticCommentLayout.getVisibility() == View.GONE) {
            contentEdit.setHint("我也要说一句");
            contentEdit.setText("");
            imageFiles.clear();
            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
            // Dropping the adapter makes initImageAdapter build a new one for the next image
            // session.
            imageAdapter = null;
            staticCommentLayout.setVisibility(View.VISIBLE);
            sendCommentLayout.setVisibility(View.GONE);
            recordName = "";
            recordDuration = 0;
            uploadedUrl = "";
            toneProcessed=false;
            recordPlayView.setEntity(null);
            recordSendLayout.setVisibility(View.GONE);
            recordingLayout.setVisibility(View.VISIBLE);
            commentRecordLayout.setVisibility(View.GONE);
            twoCommentLayout.setVisibility(View.GONE);
            twoCommentEdit.setText("");
            refreshSendButton();
        }
    }

    public boolean onBackPressed() {
        // Returns true when this manager handled the press. A recording goes to cancelRecord. An
        // open composer closes, after a confirmation if it holds text or images. Only with neither
        // does the activity get the press.
        boolean intercept = true;
        if (!TextUtils.isEmpty(recordName)) {
            cancelRecord();//取消录音
        } else if (sendCommentLayout.getVisibility() == View.VISIBLE
                || commentRecordLayout.getVisibility() == View.VISIBLE
                || twoCommentLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(contentEdit.getText().toString())
                    || imageFiles.size() > 0
                    || !TextUtils.isEmpty(twoCommentEdit.getText().toString())) {
                showDiscardDialog(new ConfirmDialog.RightClickListener() {
                    @Override
                    public void rightClick() {
                        resetInputs();
                        hideKeyboard();
                    }
                });
            } else {
                resetInputs();
                hideKeyboard();
            }
        } else {
            intercept = false;
        }
        return intercept;
    }

    public void finishWithCheck() {
        // Finishes the activity, asking first when a recording exists or an open composer holds
        // text or images.
        if (!TextUtils.isEmpty(recordName)) {
            if (!TextUtils.isEmpty(recordName)) {
                showDiscardDialog(new ConfirmDialog.RightClickListener() {
                    @Override
                    public void rightClick() {
                        activityRef.get().finish();
                    }
                });
            } else {
                hideKeyboard();
            }
        } else if (sendCommentLayout.getVisibility() == View.VISIBLE
                || commentRecordLayout.getVisibility() == View.VISIBLE
                || twoCommentLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(contentEdit.getText().toString()) || imageFiles.size() > 0 || !TextUtils.isEmpty(twoCommentEdit.getText().toString())) {
                showDiscardDialog(new ConfirmDialog.RightClickListener() {
                    @Override
                    public void rightClick() {
                        activityRef.get().finish();
                    }
                });
            } else {
                hideKeyboard();
                activityRef.get().finish();
            }
        } else {
            activityRef.get().finish();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 19 comes from the image detail screen and carries the kept paths under
        // "list". Request 3 with RESULT_OK comes from the grid chooser and carries
        // "RESULT_IMG_PATH". Either list replaces imageFiles, and any remaining images open the
        // text composer.
        if (resultCode == 19 && data != null) {
            ArrayList<String> result_list = data.getStringArrayListExtra("list");
            if (result_list != null) {
                imageFiles.clear();
                for (int x = 0; x < result_list.size(); x++) {
                    File f = new File(result_list.get(x));
                    // Paths that are not regular files are dropped, so a deleted image cannot
                    // reach the upload.
                    if (f.isFile()) {
                        imageFiles.add(f);
                    }
                }
                if (imageFiles.size() > 0) {
                    // The text composer starts with send disabled, and refreshSendButton below
                    // enables it again for the images.
                    switchCommentMode(1);
                }
                imageAdapter.notifyDataSetChanged();
                refreshSendButton();
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 3:
                        KGLog.d("多选图集返回...");
                        if (data == null) {
                            return;
                        }
                        //获取图片路径
                        ArrayList<String> resultPaths = data.getStringArrayListExtra("RESULT_IMG_PATH");
                        if (resultPaths != null && resultPaths.size() != 0) {
                            KGLog.d("多选图集  " + Arrays.toString(resultPaths.toArray()));
                            imageFiles.clear();
                            for (int x = 0; x < resultPaths.size(); x++) {
                                File f = new File(resultPaths.get(x));
                                if (f.isFile()) {
                                    imageFiles.add(f);
                                }
                            }
                            if (imageFiles.size() > 0) {
                                switchCommentMode(1);
                            }
                            imageAdapter.notifyDataSetChanged();
                            break;
                        }
                        // When the chooser returns no paths, the method leaves before
                        // refreshSendButton and the list stays as it was.
                        return;
                }
            }
            refreshSendButton();
        }
    }

    /**
     * Builds a 3-column grid over the shared imageFiles list. Edits to that list show up after
     * notifyDataSetChanged. The layout manager refuses vertical scrolling, which leaves scrolling
     * to the page.
     */
    private void initImageAdapter() {
        if (imageAdapter == null) {
            commentRecycler.setVisibility(View.VISIBLE);
            commentRecycler.setNestedScrollingEnabled(false);
            commentRecycler.setHasFixedSize(true);
            imageAdapter = new CmyImageAdapter(contextRef.get(), imageFiles);
            imageAdapter.setColumnCount(3);
            final GridLayoutManager layoutManager = new GridLayoutManager(contextRef.get(), 3) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            layoutManager.setSmoothScrollbarEnabled(true);
            layoutManager.setAutoMeasureEnabled(true);
            int spacePix = ToolUtils.dip2px(contextRef.get(), 8);
            // The spacing decoration is added only on the first build, when no drag helper exists
            // yet. The RecyclerView keeps its decorations when a new adapter is set.
            if (itemTouchHelper == null) commentRecycler.addItemDecoration(new SpaceItemDecoration(spacePix / 2, 0, spacePix));
            commentRecycler.setLayoutManager(layoutManager);

            // The old drag helper is detached before a new one binds to the new adapter, so only
            // one helper handles touches.
            if (itemTouchHelper != null) itemTouchHelper.attachToRecyclerView(null);
            itemTouchHelper = new ItemTouchHelper(new SwipeDragCallback(imageAdapter));
            itemTouchHelper.attachToRecyclerView(commentRecycler);
            commentRecycler.setAdapter(imageAdapter);
            imageAdapter.setSelectListener(new ImageSelectAdapter.ImageSelectListener() {
                @Override
                public void onAddClick() {

                }

                @Override
                public void onItemClick(int pos) {
                    //点击后看大图，有删除功能
                    openImageDetail(pos);
                }

                @Override
                public void onItemDelete(int pos) {
                    // Removing from the shared list updates the grid. Send may become disabled if
                    // that image was the last content.
                    imageFiles.remove(pos);
                    imageAdapter.notifyDataSetChanged();
                    refreshSendButton();
                }
            });
        }
    }

    private void openImageDetail(int pos) {
        // Passes every image path and, when it is in range, the tapped index. The detail screen
        // answers with result code 19, which onActivityResult handles.
        Intent intent = new Intent(contextRef.get(), DeleteImageDetailsActivity.class);
        ArrayList<String> listData = new ArrayList<>();
        for (int i = 0; i < imageFiles.size(); i++) {
            listData.add(imageFiles.get(i).getAbsolutePath());
        }
        intent.putStringArrayListExtra("image_data", listData);
        if (pos >= 0 && pos < imageFiles.size()) {
            intent.putExtra("image_position", pos);
        }
        activityRef.get().startActivityForResult(intent, 19);
    }

    /**
     * 图片选择事件
     */
    public void onPictureClick() {
        // Picking images discards a recording. While the record panel is visible the user confirms
        // first, and clearRecord runs before the chooser opens.
        if (MyApplication.getInstance().isLogin) {
            if (commentRecordLayout.getVisibility() == View.VISIBLE) {
                showDiscardDialog(new ConfirmDialog.RightClickListener() {
                    @Override
                    public void rightClick() {
                        clearRecord();
                        openImageChooser();
                    }
                });
            } else {
                openImageChooser();
            }
        } else {
            ((CommunityDetailActivity) activityRef.get()).toLogin();
        }

    }

    private void openImageChooser() {
        // Opens the chooser with MULTI_SELECT, a size value of 3 and request code 3, after loading
        // ImagePathStore with the current paths.
        if (imageFiles.size() > 3) {
            ToolUtils.showToast(contextRef.get(), "图片最多选择3张");
        } else {
            // The adapter is built here so it exists when the chooser's result reaches
            // onActivityResult.
            initImageAdapter();
            if (imageFiles.size() > 0) {
                ImagePathStore.clearPaths();
                for (int x = 0; x < imageFiles.size(); x++) {
                    ImagePathStore.addPath(imageFiles.get(x).getAbsolutePath());
                }
            } else {
                ImagePathStore.clearPaths();
            }
            Intent intent = new Intent(activityRef.get(), ImageGridChoiceActivity.class);
            intent.putExtra("MULTI_SELECT", true);
            intent.putExtra("UPLOAD_IMG_SIZE", 3);
            activityRef.get().startActivityForResult(intent, 3);
        }
    }

    private void onAtClick() {
        // Same flow as onPictureClick: an open record panel must be discarded before the user
        // chooser opens.
        if (MyApplication.getInstance().isLogin) {
            if (commentRecordLayout.getVisibility() == View.VISIBLE) {
                showDiscardDialog(new ConfirmDialog.RightClickListener() {
                    @Override
                    public void rightClick() {
                        clearRecord();
                        openUserChooser();
                    }
                });
            } else {
                openUserChooser();
            }
        } else {
            ((CommunityDetailActivity) activityRef.get()).toLogin();
        }
    }

    private void openUserChooser() {
        // The current text is parsed together with atUsers before the count check. The chooser
        // opens only while fewer than 10 users are listed, and it receives the list as its
        // "source" extra.
        AtParser.parseAllMentions(getInputText(), atUsers, subjects, true);
        if (atUsers != null && atUsers.size() < 10) {
            Intent intent = new Intent(contextRef.get(), ChooseUserActivity.class);
            intent.putExtra("source", atUsers);
            activityRef.get().startActivity(intent);
        } else {
            ToolUtils.showToast(contextRef.get(), "最多只能@10个用户");
        }
    }

    private String getInputText() {
        return contentEdit.getText().toString();
    }

    public void onEventMainThread(UserListWrapper event) {
        // Picked users are appended and inserted as mentions before duplicates are removed. If any
        // mention exists, the text composer opens.
        List<User> users = event.users;
        atUsers.addAll(users);
        insertAtUsers(users);
        removeDuplicateUsers();
        if (atUsers.size() > 0) {
            switchCommentMode(1);
        }
        refreshSendButton();
    }

    private void removeDuplicateUsers() {
        // Keeps the first user for each id and preserves order, so ids 5, 7, 5 become 5, 7.
        ArrayList<User> copy = new ArrayList<>();
        Set<Object> set = new HashSet<>();
        for (User atUser : atUsers) {
            if (set.add(atUser.getId())) {
                copy.add(atUser);
            }
        }
        atUsers.clear();
        atUsers.addAll(copy);
    }

    public void insertAtUsers(List<User> users) {
        // Each mention is measured as the name plus three characters against the 800 limit. With
        // 795 characters, a 3-letter name needs 6 more and is refused. The loop stops at the first
        // refusal.
        for (User user : users) {
            String text = " @" + user.getName() + " ";
            if (text.length() + contentEdit.getText().toString().length() <= 800) {
                contentEdit.insertRichText(user.getName(), new MentionItem(), false);
            } else {
                ToolUtils.showToast(contextRef.get(), contextRef.get().getString(R.string.txt_nums_out));
                break;
            }
        }
    }

    private void showUploadDialog() {
        // The dialog's dismiss listener clears the field, so a later call builds a new dialog.
        if (uploadDialog == null) {
            uploadDialog = new LoadingDialog(activityRef.get());
            uploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    uploadDialog = null;
                }
            });
        }
        if (uploadDialog != null) {
            if (!uploadDialog.isShowing()) {
                uploadDialog.show();
            }
        }
    }

    private void dismissUploadDialog() {
        // Closes the dialog only if it is showing and clears the field.
        if (uploadDialog != null) {
            if (uploadDialog.isShowing()) {
                uploadDialog.cancel();
                uploadDialog = null;
            }
        }
    }

    public void onEventMainThread(PostDetailRefreshEvent event) {
        //刷新数据
        if ((imageFiles == null || imageFiles.size() <= 0) && TextUtils.isEmpty(contentEdit.getText().toString()) && TextUtils.isEmpty(recordName)) {
            if (!TextUtils.isEmpty(twoCommentEdit.getText().toString().trim())) {
                showDiscardDialog(new ConfirmDialog.RightClickListener() {
                    @Override
                    public void rightClick() {
                        resetInputs();
                        switchCommentMode(1);
                    }
                });
            } else {
                switchCommentMode(1);
            }
        }
    }

    /**
     * Non-null while replying to one comment. onSendClick uses it to take the reply path.
     */
    private CmyReplyEntity replyEntity;

    public void onEventMainThread(final CommentClickEvent event) {
        // Only type 1 is handled. An enabled send button, an enabled reply button or a recording
        // counts as pending input, so the user confirms and inputs are reset before the reply
        // target changes.
        if (event.getType() == 1) {
            if ((sendBtn.isEnabled() || !TextUtils.isEmpty(recordName) || twoCommentSendBtn.isEnabled())) {
                showDiscardDialog(new ConfirmDialog.RightClickListener() {
                    @Override
                    public void rightClick() {
                        resetInputs();
                        setReplyTarget(event.getReply());
                    }
                });
            } else {
                setReplyTarget(event.getReply());
            }
        }
    }

    private void setReplyTarget(CmyReplyEntity reply) {
        // The reply must carry a user, because its name builds the hint "回复 @name:".
        this.replyEntity = reply;
        switchCommentMode(3);
        showKeyboard(twoCommentEdit);
        setReplyHint(reply.getUser().getName());
    }

    public void setCallback(CommentSendCallback callback) {
        this.callback = callback;
    }

    private void hideKeyboard() {

        if (inputMethodManager != null) {
            // The keyboard is hidden using contentEdit's window token, even when the reply editor
            // had focus.
            inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        }
    }

    private void showKeyboard(RichEdittext editText) {
        // The editor is focused first, and SHOW_FORCED raises the keyboard without the user
        // tapping it.
        if (!editText.isFocused()) {
            editText.setFocusable(true);
            editText.requestFocus();
        }
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    private void setReplyHint(String userName) {
        twoCommentEdit.setHint("回复 @" + userName + ":");
    }

    private void showDiscardDialog(ConfirmDialog.RightClickListener listener) {
        hideKeyboard();
        ConfirmDialog discardDialog = new ConfirmDialog(activityRef.get());
        discardDialog.setMessage("要放弃正在编辑的回复吗？");
        discardDialog.setLeftText("取消");
        discardDialog.setRightText("确定");
        discardDialog.setRightClickListener(listener);
        discardDialog.show();
    }


    private void showDiscardRecordDialog(ConfirmDialog.RightClickListener listener) {
        hideKeyboard();
        ConfirmDialog discardDialog = new ConfirmDialog(activityRef.get());
        SpannableString span = new SpannableString("要放弃正在编辑的回复吗？\ntips:录音与图文不能并存哦~");
        // Index 13 is the first character after the 12-character question and its newline. The
        // "tips" line from there on is drawn at 0.8 size in the skin colour.
        span.setSpan(new RelativeSizeSpan(0.8f), 13, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), 13, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        discardDialog.setMessage(span);
        discardDialog.setLeftText("取消");
        discardDialog.setRightText("确定");
        discardDialog.setRightClickListener(listener);
        discardDialog.show();
    }

    /**
     * onReplySubmit is called on the main thread. onPostSubmit is called on the upload worker
     * thread, so it must post any UI change itself.
     */
    public interface CommentSendCallback {

        void onReplySubmit(CmyReplyEntity replyTo, int replyId, String content);

        void onPostSubmit(String content, String uploadedUrl,
                          long recordDuration, JSONArray albums, String rawContent);
    }

    /**
     * Runs a conversion off the main thread and applies the result on it. toneSpeed keeps the
     * preset's speed for rescaling the duration.
     */
    protected class SoundTouchTask extends AsyncTask<SoundTouchTask.SoundTouchParams, Integer, Long> {
        String toneSpeed;
        public final class SoundTouchParams {
            String inputPath;
            String outputPath;
            float tempo;
            float pitch;
            ToneItem tone;
        }
        public final long processAudio(SoundTouchParams thisTask) {
            // One SoundTouch instance is reused across runs. A non-zero processFile result returns
            // -1, and success returns processTime, which is 0.
            long processTime = 0;

            toneSpeed = thisTask.tone.getToneSpeed();
            if (soundTouch==null){
                soundTouch = new SoundTouch();
            }
            soundTouch.setTempo(thisTask.tempo);
            soundTouch.setPitchSemiTones(thisTask.pitch);

            // process file
            int res = soundTouch.processFile(thisTask.inputPath, thisTask.outputPath);
            if (res != 0) {
                if (KGLog.isDebug()) KGLog.d("SoundTouch", "process file err:" + SoundTouch.getErrorString());
                return -1l;
            }

            return processTime;
        }
        @Override
        protected Long doInBackground(SoundTouchParams... params) {
            return runInBackground(params);
        }
        protected Long runInBackground(SoundTouchParams... params) {
            return processAudio(params[0]);
        }
        @Override
        protected void onPostExecute(Long result) {
            onPostResult(result);
        }
        protected void onPostResult(Long position) {
            // On -1, the original file, duration and picker come back with a failure toast. On
            // success the result is applied after a 600 ms delay.
            super.onPostExecute(position);
            if (position == -1l) {
                recordPlayView.hideLoading();
                toneProcessed=false;
                recordDuration=sourceRecordDuration;
                recordPlayView.setRecordTotalTime((long) (recordDuration * 1000));
                toneAdapter.setClickEnabled(true);
                toneAdapter.notifyDataSetChanged();
                ToolUtils.showToast(contextRef.get(),"转换失败");
            } else {
                if (mainHandler != null) mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recordPlayView.hideLoading();
                        ToolUtils.showToast(contextRef.get(),"转换成功");
                        try{
                            // Length scales inversely with speed. 10 s at 80 gives round(12.5) =
                            // 13 s, and at 120 gives round(8.33) = 8 s. If toneSpeed does not
                            // parse, the source length is kept.
                            recordDuration =Math.round(sourceRecordDuration*100/Integer.parseInt(toneSpeed));
                            KGLog.d("recordTime :"+recordDuration +"  sourRecordTime:"+sourceRecordDuration+"  toneSpeed :"+toneSpeed);
                        }catch (Exception e){
                            KGLog.d("toneSpeed 解析异常。。。");
                            recordDuration =sourceRecordDuration;
                        }
                        // From here getSendRecordPath and getEntity use the temp file. Playback
                        // then starts by tapping the play view, as the original-voice branch does.
                        toneProcessed=true;
                        recordPlayView.setRecordTotalTime((long) (recordDuration * 1000));

                        recordPlayView.performClick();
                        toneAdapter.setClickEnabled(true);
                        toneAdapter.notifyDataSetChanged();
                    }
                },600l);
            }
        }
    }
}
