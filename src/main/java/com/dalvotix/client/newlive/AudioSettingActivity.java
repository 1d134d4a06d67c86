/*
 * Drives the screen where a host prepares an audio live session: topic, cover image, mic support
 * and its fee, and either starting now or publishing a scheduled trailer. beginAction asks the
 * presenter to load saved settings, and every presenter result comes back through onLogicCallback,
 * keyed by request code, to fill fields and views. A cover goes through an image chooser, a crop
 * step and an upload. Three chained picker dialogs build one unpublished trailer with id "-1"
 * inside TrailerAdapter's list. The start button reads facePath, talkStatusKey, talkFeeKey and
 * that list to choose between creating a room and publishing a trailer.
 */
package com.dalvotix.client.newlive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.DurationPickerDialog;
import com.dalvotix.client.dialog.HourMinutePickerDialog;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.dialog.TimePickerDialog;
import com.dalvotix.client.live_audio.entity.LiveInfoEntity;
import com.dalvotix.client.live_audio.stats.LiveEventStats;
import com.dalvotix.client.newlive.entity.RoomSettingInfo;
import com.dalvotix.client.newlive.presenter.AudioSettingPresenter;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.RectAnimationParentView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开播设置 Activity
 */

public class AudioSettingActivity extends SingBaseCompatActivity {

    /**
     * Read from the intent extra "entity"; supplies the token and user id for every presenter
     * call, and the room id passed on to the live screen after a room is created.
     */
    private LiveInfoEntity liveInfo;
    private String token;
    private long uid;
    private TextView titleText;
    private TextView tipsText;
    private ImageView backButton, arrowImage;
    private RectAnimationParentView helpButton;
    private FrescoDraweeView faceDraweeView;
    /**
     * File name handed to the crop step for the cropped cover.
     */
    public String defaultCoverName = "live.png";
    /**
     * Cover path sent with createRoom and publishTrailer. It is first set from the loaded settings
     * and later replaced by the value the upload callback returns; while it is empty, both the
     * start button and the mode chooser refuse to go on.
     */
    private String facePath;
    /**
     * Cover path as first loaded; together with originalTopic it tells publishTrailer whether
     * cover and topic are unchanged.
     */
    private String originalCoverPath;

    private EditText topicEdit;
    private TextView tvResidue;//剩余文字数量
    private TextView trailerText;

    private Button startButton;

    private LoadingDialog loadingDialog;

    /**
     * Becomes true when "设置预告" is chosen. It switches the start button from createRoom to trailer
     * publishing, and makes updateStartButton require at least one trailer.
     */
    private boolean needPublishTrailer =false;//是否需要发布直播预告

    private RecyclerView trailerList;
    private TrailerAdapter trailerAdapter;
    private TimePickerDialog timeDialog;
    private DurationPickerDialog durationDialog;
    private HourMinutePickerDialog hourMinuteDialog;
    /**
     * Millisecond value shared by the picker callbacks: the time dialog sets it, the hour-minute
     * dialog adds the time of day, and the duration dialog reads it to build the trailer.
     */
    long startTime;

    /**
     * Fee key sent with room and trailer requests; it is one of the keys of talkFees once the user
     * picks a price.
     */
    String talkFeeKey = "1";
    /**
     * 1 when mic support is on and 0 when off. It is set by showMicSupportOn/Off, and forced to 0
     * when the loaded settings report the talk switch as 0.
     */
    int talkStatusKey = 1;
    int isSupportTalk;
    /**
     * Maps fee keys to display labels, as returned in the loaded settings; the price dialog shows
     * the labels and stores the matching key.
     */
    private Map<String,String> talkFees = new HashMap<>();
    private String originalTopic;
    private View mPriceLayout;
    private TextView mPriceTv;
    private TextView mSetSupportMicTv;
    /**
     * Topic limit, measured with StringUtil.getSinaLength; shown in the counter as "n/30".
     */
    private int topicMaxLength = 30;

    @Override
    protected int createContetntView() {
        return R.layout.activity_audio_setting;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void findViews() {
        titleText = (TextView) findViewById(R.id.client_layer_title_text);
        tipsText = (TextView) findViewById(R.id.setting_mic_room_tips);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        arrowImage = (ImageView) findViewById(R.id.img);
        helpButton = (RectAnimationParentView) findViewById(R.id.client_layer_help_button);
        faceDraweeView = (FrescoDraweeView) findViewById(R.id.photo);
        topicEdit = (EditText) findViewById(R.id.et_topic);
        tvResidue = (TextView) findViewById(R.id.tv_residue);
        trailerText = (TextView) findViewById(R.id.trailerTv);
        startButton = (Button) findViewById(R.id.startBtu);
        mPriceLayout = findViewById(R.id.setting_mic_room_layout);
        mPriceTv = (TextView) findViewById(R.id.set_support_mic_price);
        mSetSupportMicTv=(TextView) findViewById(R.id.support_mic_tips);
        trailerList = (RecyclerView) findViewById(R.id.trailerLayouts);
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isTranslucent() {
        return false;
    }

    @Override
    protected BaseLogic creatLogic() {
        return createPresenter();
    }

   /**
    * The trailer list stays hidden until trailer mode is chosen in the mode dialog.
    */
   @Override
    protected void initViews() {
        titleText.setText("开播设置");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);

        loadingDialog = new LoadingDialog(this);
        trailerList.setVisibility(View.GONE);
        helpButton.setImageResource(R.drawable.live_start_help);
    }

    /**
     * Without an entity, token stays null and uid stays 0, and those are the values later
     * presenter calls receive.
     */
    @Override
    protected void readIntentData(Intent intent) {
        liveInfo = (LiveInfoEntity) intent.getSerializableExtra("entity");
        if (liveInfo != null) {
            token = liveInfo.getToken();
            uid = liveInfo.getUserId();
        }
    }

    @Override
    protected void addListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both the trimmed topic and the cover path must be non-empty before any request is sent.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(topicEdit.getText().toString().trim())) {
                    showToast("请输入本期的话题");
                    return;
                }

                if (TextUtils.isEmpty(facePath)) {
                    showToast("请选择一个封面");
                    return;
                }

                LiveEventStats.onStartClick();
                // In trailer mode only the first trailer in the adapter is used; an empty list
                // only shows a toast.
                if (needPublishTrailer) {
                    LiveEventStats.onPublishTrailer();
                    if (trailerAdapter.getTrailers() != null && trailerAdapter.getTrailers().size() > 0) {
                        if (trailerAdapter.getTrailers().get(0).getId().equals("-1")) {
                            // Id "-1" marks a trailer composed locally by the pickers, so it is
                            // published with its start and end seconds. The boolean is true only
                            // when an original cover and topic were loaded and both are still the
                            // same; for example, loaded topic "A" still typed as "A" and facePath
                            // still the loaded path.
                            loadingDialog.show("正在设置...");
                            ((AudioSettingPresenter) logic).publishTrailer(
                                    token,uid,
                                    trailerAdapter.getTrailers().get(0).getStartTime(),
                                    trailerAdapter.getTrailers().get(0).getEndTime(),
                                    topicEdit.getText().toString().trim(),
                                    facePath,
                                    talkStatusKey,
                                    talkFeeKey,
                                    !TextUtils.isEmpty(originalCoverPath) && !TextUtils.isEmpty(originalTopic)
                                            && TextUtils.equals(facePath, originalCoverPath) && TextUtils.equals(topicEdit.getText().toString().trim(), originalTopic),
                                    trailerAdapter.getTrailers().get(0).getId()
                                    );
                        } else {
                            // A trailer with a server id is not republished; reopening the pickers
                            // with its times lets the user compose a replacement, which
                            // onDurationSet stores as a new "-1" entry.
                            showTrailerPicker(trailerAdapter.getTrailers().get(0));//选择直播预告时间
                        }
                    } else {
                        ToolUtils.showToast(AudioSettingActivity.this, "没有数据");
                    }

                } else {
                    // Starting now calls createRoom with the current topic, cover, mic status and
                    // fee key. The result arrives in onLogicCallback, where one branch opens the
                    // live screen and finishes this one.
                    loadingDialog.show("正在创建房间");
                    if (talkStatusKey == 0) {
                        LiveEventStats.onStartWithoutMic();
                        Logger.debug("mytest", "直播-开播设置-取消勾选支持连麦并开播的次数");
                    }
                    ((AudioSettingPresenter) logic).createRoom(token, uid,
                            topicEdit.getText().toString().trim(), facePath, talkStatusKey, talkFeeKey);
                }
            }
        });
        faceDraweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 99, the same value onActivityResult matches to start cropping the chosen
                // image.
                ActivityUtils.toImageGridChoiceActivity(AudioSettingActivity.this, false, 1, 99, null);
            }
        });
        findViewById(R.id.tips6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.toImageGridChoiceActivity(AudioSettingActivity.this, false, 1, 99, null);
            }
        });
        // Mode chooser; it applies the same topic and cover checks as the start button before
        // offering "start now" or "set trailer".
        findViewById(R.id.trailerLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(topicEdit.getText().toString().trim())) {
                    showToast("请输入本期的话题");
                    return;
                }

                if (TextUtils.isEmpty(facePath)) {
                    showToast("请选择一个封面");
                    return;
                }

                final String[] items = new String[]{"马上开播", "设置预告"};
                new AlertDialog.Builder(AudioSettingActivity.this).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        trailerText.setText(items[which]);
                        // which is the index into items: 0 is start now, 1 is set trailer.
                        switch (which) {
                            case 1:
                                needPublishTrailer = true;
                                // With no trailer yet, initPickers must run before the resets
                                // because the dialogs are created lazily. Opening the time dialog
                                // starts the chain that ends in onDurationSet. An existing trailer
                                // with a server id blocks a second one.
                                if (trailerAdapter.getItemCount() <= 0) {
                                    initPickers();
                                    timeDialog.reset();
                                    hourMinuteDialog.reset();
                                    durationDialog.reset();
                                    timeDialog.open();
                                } else {
                                    if(trailerAdapter.getTrailers().get(0).getId().equals("-1")){
                                        showTrailerPicker(trailerAdapter.getTrailers().get(0));
                                    }else{
                                        ToolUtils.showToast(AudioSettingActivity.this,"您已经发布一条预告，不能太贪心哦！");
                                    }
                                }
                                trailerList.setVisibility(View.VISIBLE);
                                startButton.setText("发布预告");
                                break;
                            case 0:
                                needPublishTrailer = false;
                                trailerList.setVisibility(View.GONE);
                                startButton.setText("开始直播");
                                break;
                        }
                        // Re-evaluated after every choice, so entering trailer mode with an empty
                        // list leaves the button disabled until the pickers finish.
                        updateStartButton();
                    }
                }).create().show();
            }
        });
        topicEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the text as seen before the edit; the limit check in afterTextChanged
                // measures this reference.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = StringUtil.getSinaLength(s);
                tvResidue.setText(number + "/" + topicMaxLength);
                selectionStart = topicEdit.getSelectionStart();
                selectionEnd = topicEdit.getSelectionEnd();
                // Over the limit, it deletes from just before the cursor to the selection end,
                // rewrites the text with full-width characters turned half-width, and puts the
                // cursor back. For example, typing at cursor 31 deletes 30..31 and the cursor
                // returns to 30. setText runs this watcher again, which refreshes the counter.
                if (StringUtil.getSinaLength(temp) > topicMaxLength) {//超过最大文字限制
                    int cursor = selectionStart - 1;
                    s.delete(cursor, selectionEnd);
                    selectionStart = selectionEnd;
                    topicEdit.setText(StringUtil.fullWidthToHalfWidth(s.toString()));
                    topicEdit.setSelection(cursor);
                }
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(AudioSettingActivity.this);
                confirmDialog.setTitleText("开播规则");
                confirmDialog.setMessageGravity(3);
                confirmDialog.setMessage("1.超过开播预告时间15分钟以上，系统将会默认爽约\n" +
                        "2.请勿使用色情、暴力、违法违纪的宣传文字或图片，一经发现永久封号，维持和谐直播氛围\n" +
                        "3.开播规则解释权归5sing所有\n");
                confirmDialog.show();
            }
        });
        mPriceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // keySet() and values() of the same unmodified HashMap iterate in matching order,
                // so index which picks a label and its key together.
                final String[] items = talkFees.values().toArray(new String[0]);
                final String[] keys = talkFees.keySet().toArray(new String[0]);
                Dialog dialog = new AlertDialog.Builder(AudioSettingActivity.this).setItems
                        (items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        talkFeeKey = keys[which];
                        mPriceTv.setText(items[which]);
                    }
                }).create();
                // With an empty fee map no dialog appears, only a failure toast.
                if(items.length>0){
                    dialog.show();
                }else{
                    showToast("获取历史信息失败");
                }

            }
        });
        mSetSupportMicTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips between on and off based on the current talkStatusKey.
                        if (talkStatusKey == 0) {
                            showMicSupportOn();
                        } else {
                            showMicSupportOff();
                        }
                    }
                }
        );
    }

   /**
    * Sets the status to 1 and enables the price row, showing the arrow and texts in the primary
    * color.
    */
   private void showMicSupportOn() {
       talkStatusKey = 1;
       setLeftDrawable(R.drawable.support_mic_selected, mSetSupportMicTv);
       mPriceLayout.setBackgroundResource(R.drawable.shape_edit_other_bg);
       mPriceLayout.setEnabled(true);
       arrowImage.setImageResource(R.drawable.live_time_arrow);
       mPriceTv.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
       tipsText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
    }

    /**
     * Sets the status to 0 and disables the price row, so the fee cannot be changed while mic
     * support is off.
     */
    private void showMicSupportOff() {
        talkStatusKey = 0;
        setLeftDrawable(R.drawable.support_mic_normal, mSetSupportMicTv);
        mPriceLayout.setEnabled(false);
        mPriceLayout.setBackgroundResource(R.drawable.shape_edit_bg);
        arrowImage.setImageResource(R.drawable.live_time_arrow_dis);
        mPriceTv.setTextColor(ResourcesCompat.getColor(getResources(), R.color.text_second, null));
        tipsText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.text_second, null));
    }

    /**
     * Each dialog is created only once. The listeners read the sibling dialog fields when they
     * fire, not when they are created, so creating timeDialog first is fine as long as all three
     * exist before any dialog opens.
     */
    private void initPickers() {
        if (timeDialog == null) {
            timeDialog = new TimePickerDialog(this);
            timeDialog.setLimit(true, 0);
            timeDialog.setListener(new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(long time) {
                    // A new date replaces startTime entirely, so earlier picks are discarded, and
                    // the chain moves on to the hour-minute dialog.
                    startTime = time;
                    hourMinuteDialog.setLimit(true, time, 60000L);
                    hourMinuteDialog.show();
                }
            });
        }
        if (hourMinuteDialog == null) {
            hourMinuteDialog = new HourMinutePickerDialog(this);
            hourMinuteDialog.setListener(new HourMinutePickerDialog.OnHourMinuteSetListener() {
                @Override
                public void onHourMinuteSet(int hour, int minute) {
                    // Adds the chosen time of day in milliseconds; for example, 20:30 gives
                    // (20*60+30)*60*1000 = 73,800,000 ms on top of the time dialog's value.
                    startTime += (hour * 60 + minute) * 60 * 1000;
                    durationDialog.show();
                }
            });
        }
        if (durationDialog == null) {
            durationDialog = new DurationPickerDialog(this);
            durationDialog.setOnDurationListener(new DurationPickerDialog.OnDurationSelectedListener() {
                @Override
                public void onDurationSet(int hour, int minute) {
                    // Builds the single unpublished trailer in seconds. For example, a duration of
                    // 1 hour 30 minutes sets end = start + 5400. The whole list is replaced, so
                    // this trailer becomes the only entry.
                    RoomSettingInfo.TrailerBean trailerBean = new RoomSettingInfo.TrailerBean();
                    trailerBean.setId("-1");
                    trailerBean.setStartTime(startTime / 1000);
                    trailerBean.setEndTime(startTime / 1000 + (hour * 60 + minute) * 60);

                    List<RoomSettingInfo.TrailerBean> trailers = new ArrayList<>();
                    trailers.add(trailerBean);
                    trailerAdapter.setTrailers(trailers);

                    updateStartButton();
                }
            });
        }
    }

    /**
     * The button is disabled only in trailer mode with no trailer in the list.
     */
    private void updateStartButton() {
        if (!needPublishTrailer) {
            startButton.setEnabled(true);
        } else {
            if (trailerAdapter.getItemCount() <= 0) {
                startButton.setEnabled(false);
            } else {
                startButton.setEnabled(true);
            }
        }
    }

    /**
     * setCompoundDrawables draws a drawable using its bounds, so bounds are set from the
     * drawable's minimum size first; without them the icon would not appear.
     */
    private void setLeftDrawable(int resId, TextView textView) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Many click handlers and callbacks use trailerAdapter directly, so it must exist before any
     * of them run.
     */
    @Override
    protected void setAdapter() {
        trailerList.setLayoutManager(new LinearLayoutManager(this));
        trailerAdapter = new TrailerAdapter();
        trailerList.setAdapter(trailerAdapter);
    }

    /**
     * Uses the token and uid from readIntentData; the loaded settings come back through
     * onLogicCallback with code 1.
     */
    @Override
    protected void beginAction() {
        ((AudioSettingPresenter) logic).loadSetting(token, uid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 96:
                    showToast(R.string.modify_userinfo_get_img_fail);
                    break;
                case 99:
                    // 图片选择
                    if (data != null) {
                        // Only the first chosen path is cropped; a missing or empty list ends
                        // without cropping.
                        ArrayList<String> paths = data
                                .getStringArrayListExtra("RESULT_IMG_PATH");
                        if (paths == null || paths.size() == 0) {
                            break;
                        }
                        ToolUtils.cropImage(this, Uri.fromFile(new File(paths.get(0))),defaultCoverName,900,600,3,2);
                    }
                    break;
                // Shows the cropped file at once, then uploads it. facePath changes only when the
                // upload callback with code 3 arrives, so until then the start button still sends
                // the previous cover path.
                case UCrop.REQUEST_CROP:
                    final Uri resultUrl = UCrop.getOutput(data);
                    if (resultUrl != null) {
                        File f = new File(resultUrl.getPath());
                        if (f.isFile()) {
                            faceDraweeView.setImageFileUri(f.getAbsolutePath());
                            loadingDialog.show("上传封面中");
                            ((AudioSettingPresenter) logic).uploadCover(f);
                        } else {
                            showToast(R.string.modify_userinfo_get_img_fail);
                        }
                    } else {
                        showToast(R.string.modify_userinfo_get_img_fail);
                    }
                    break;
            }
        }
    }

    /**
     * beforeCreate runs before super.onCreate so the window flags are set first; with both checks
     * returning false, no flags are added.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        beforeCreate();
        super.onCreate(bundle);
    }

    /** Applies the window flags isFullScreen and isTranslucent ask for, before the content is set. */
    private void beforeCreate() {
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (isTranslucent()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    /**
     * Dispatches each presenter result by the request code it arrives with; codes without a case
     * are ignored.
     */
    @Override
    public void onLogicCallback(LogicResult msg, int requestCode) {
        switch (requestCode) {
            case 1:
                // Records the loaded cover and topic as originals, replaces the trailer list, and
                // takes the talk switch, status and fee map from the settings.
                RoomSettingInfo settingInfo = (RoomSettingInfo) msg.getReturnObject();
                originalCoverPath = facePath = settingInfo.getImgPath();
                originalTopic = settingInfo.getTopic();
                applyTrailer(settingInfo);
                isSupportTalk = settingInfo.getTalkSwitch();
                talkStatusKey = settingInfo.getTalkStatus();
                talkFees = settingInfo.getTalkFeeList();
                // A talk switch of 0 hides the mic row and overrides the loaded status with 0, so
                // later requests always send 0 in that case.
                if (isSupportTalk == 0) {
                    findViewById(R.id.support_mic_ll).setVisibility(View.GONE);
                    talkStatusKey = 0;
                } else {
                    findViewById(R.id.support_mic_ll).setVisibility(View.VISIBLE);
                }
                faceDraweeView.setImageURI(facePath);
                // An empty loaded topic leaves whatever is already in the field.
                if (!TextUtils.isEmpty(settingInfo.getTopic())) {
                    topicEdit.setText(settingInfo.getTopic());
                }
                if (talkStatusKey == 0) {
                    showMicSupportOff();
                } else {
                    showMicSupportOn();
                }
                break;
            // Closes the loading dialog and shows the presenter's message.
            case 2:
                if (loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                showToast(msg.getMessage());
                break;
            case 3:
                if (loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                // Stores the returned value as the cover path for later requests; the image
                // already shows the local cropped file.
                facePath = (String) msg.getReturnObject();
                break;
            case 4:
                if (loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                // Redisplays the cover from facePath.
                faceDraweeView.setImageURI(facePath);
                break;
            case 5:
                if (loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                // Opens the live screen with the room id from the intent entity, then closes this
                // screen.
                ToolUtils.toAudioLiveActivity(this,true,liveInfo.getRoomId(),null,liveInfo);
                finish();
                break;
            case 7:
                if (loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                showToast(msg.getMessage());
                finish();
                break;
            case 9:
                // Removes the trailer the presenter returns. This relies on that object matching
                // an entry of the list through indexOf.
                showToast(msg.getMessage());
                RoomSettingInfo.TrailerBean trailerBean = (RoomSettingInfo.TrailerBean) msg.getReturnObject();
                if (trailerAdapter.getTrailers() != null) {
                    trailerAdapter.getTrailers().remove(trailerAdapter.getTrailers()
                            .indexOf(trailerBean));
                }
                trailerAdapter.notifyDataSetChanged();
                updateStartButton();
                break;
        }

    }

    /**
     * A null trailer list from the settings becomes an empty list inside setTrailers.
     */
    private void applyTrailer(RoomSettingInfo settingInfo) {
        trailerAdapter.setTrailers(settingInfo.getTrailer());
    }

    protected AudioSettingPresenter createPresenter() {
        return new AudioSettingPresenter(TAG, this);
    }

    /**
     * getTrailers returns the adapter's own list, so removals made from outside change what is
     * displayed and must be followed by notifyDataSetChanged, as the delete paths do.
     */
    protected class TrailerAdapter extends RecyclerView.Adapter<TrailerAdapter.TrailerViewHolder> {
        List<RoomSettingInfo.TrailerBean> trailers;

        @Override
        public TrailerViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            return new TrailerViewHolder(View.inflate(AudioSettingActivity.this, R.layout
                    .live_roomset_trailer, null));
        }

        @Override
        public void onBindViewHolder(TrailerViewHolder holder, int position) {
            holder.bindTrailer(position);
        }

        @Override
        public int getItemCount() {
            // Returns 0 before any list has been set.
            return trailers != null ? trailers.size() : 0;
        }

        public void setTrailers(List<RoomSettingInfo.TrailerBean> trailers) {
            // Null becomes a new empty list, so after the first call getTrailers never returns
            // null.
            if (trailers == null) {
                this.trailers = new ArrayList<>();
            } else {
                this.trailers = trailers;
            }
            notifyDataSetChanged();
        }

        public List<RoomSettingInfo.TrailerBean> getTrailers() {
            return trailers;
        }

        public class TrailerViewHolder extends RecyclerView.ViewHolder {
            private RoomSettingInfo.TrailerBean trailer;
            private TextView trailerText;
            private ImageView trailerIcon;

            /**
             * Tapping an unpublished trailer reopens the pickers with its times; a trailer with a
             * server id cannot be edited.
             */
            private View.OnClickListener startClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(trailer.getId().equals("-1")){
                        showTrailerPicker(trailer);
                    }else{
                        ToolUtils.showToast(AudioSettingActivity.this,"您已经发布一条预告，不能太贪心哦！");
                    }
                }
            };

            /**
             * After confirmation, a local "-1" trailer is only removed from the list. Any other
             * trailer goes to the presenter's deleteTrailer, and the list changes when callback
             * code 9 arrives.
             */
            private View.OnClickListener deleteClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ConfirmDialog dialog = new ConfirmDialog(AudioSettingActivity.this);
                    dialog.setMessage("确定删除预告?");
                    dialog.setRightClickListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            if(trailer.getId().equals("-1")){
                                trailers.remove(trailers.indexOf(trailer));
                                notifyDataSetChanged();
                                AudioSettingActivity.this.updateStartButton();
                            }else{
                                ((AudioSettingPresenter) logic).deleteTrailer(token,uid,trailer);
                            }
                        }
                    });
                    dialog.show();
                }
            };

            /**
             * Formats the start time stored in seconds, after conversion to milliseconds.
             */
            private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

            public TrailerViewHolder(View itemView) {
                super(itemView);
                trailerText = (TextView) itemView.findViewById(R.id.trailerTv);
                trailerIcon = (ImageView) itemView.findViewById(R.id.trailerIv);
                // The delete icon starts hidden.
                trailerIcon.setVisibility(View.GONE);
                trailerIcon.setOnClickListener(deleteClickListener);
                trailerText.setOnClickListener(startClickListener);
            }

            public void bindTrailer(int position) {
                trailer = trailers.get(position);
                // Duration in minutes from the second values. For example, 5400 seconds gives 90
                // minutes, shown as "1小时30分", while 7200 gives 120 minutes, shown as "2小时".
                long duration = (trailer.getEndTime() - trailer.getStartTime()) / 60;
                String durationStr = duration % 60 == 0 ? (duration / 60 + "小时") : String.format
                        ("%d小时%02d分", duration / 60, duration % 60);

                SpannableStringBuilder builder = new SpannableStringBuilder();

                SpannableString s1 = new SpannableString(dateFormat.format(new Date(trailer.getStartTime() * 1000L)) + " ");
                s1.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.text10, null)), 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(s1);
                SpannableString s2 = new SpannableString(durationStr);
                s2.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.text11, null)), 0, s2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(s2);
                trailerText.setText(builder);

                Logger.debug("ht："+duration);
                Logger.debug("开始时间："+dateFormat.format(new Date(trailer.getStartTime() * 1000L)));
                Logger.debug("结束时间："+dateFormat.format(new Date(trailer.getEndTime() * 1000L)));
            }
        }
    }

    /**
     * Prepares all three pickers from an existing trailer and opens the time dialog, which chains
     * to the others. For example, a trailer of 5400 seconds presets the duration picker to 1 hour
     * 30 minutes.
     */
    public void showTrailerPicker(RoomSettingInfo.TrailerBean trailerBean) {
        initPickers();
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(trailerBean.getStartTime() * 1000L);
        long duration = (trailerBean.getEndTime() - trailerBean.getStartTime()) / 60;
        int hour = (int) (duration / 60);
        int minute = (int) (duration % 60);
        // A start time in the past is not used; the date and time pickers then start from the
        // current time.
        if (!date.before(new Date())) {
            calendar.setTimeInMillis(date.getTime());
        }
        timeDialog.setCalendar(calendar);
        hourMinuteDialog.setCalendar(calendar);
        durationDialog.setDuration(hour, minute);
        timeDialog.open();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guide shows whenever the "first_in_audio_setting" preference is still true, and that
        // is the default when it is unset.
        if (ToolUtils.getPrefValue("FirstIn", this, "first_in_audio_setting", true)) {
            AudioSettingGuide guide = new AudioSettingGuide(this);
            guide.showGuide(this);
        }
    }
}
