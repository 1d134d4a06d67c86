/*
 * Publishes a song post to a community plate. The screen reads the song, an optional preset plate
 * and an optional activity from the intent, shows them, and lets the user write up to 1000
 * characters, pick a plate and attach activities. Plate and activity picks come back through
 * onActivityResult under request codes 1002 and 1003. On send, a background thread uploads the
 * local cover if there is one, joins the activity ids and hands everything to the PostPublisher
 * logic. Results arrive in onLogicCallback, where signs 1 and 2 close the loading dialog and sign
 * 5 delivers loaded plates.
 */
package com.dalvotix.client.community.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.framework.luban.Luban;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.LengthLimitWatcher;
import com.dalvotix.client.community.SearchPlateActivity;
import com.dalvotix.client.community.active.GetSendToActiveActivity;
import com.dalvotix.client.community.active.adapter.SendCircleActiveAdapter;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.community.adapter.SendPlateAdapter;
import com.dalvotix.client.community.event.InfoListItem;
import com.dalvotix.client.community.event.PostHolder;
import com.dalvotix.client.community.event.PostPublishedEvent;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.entity.SendSongEntity;
import com.dalvotix.client.community.list.PostPublisher;
import com.dalvotix.client.community.util.FileTypeDetector;
import com.dalvotix.client.community.widget.SongPlayStateView;
import com.dalvotix.client.find.release.richmodule.view.RichEdittext;
import com.dalvotix.client.leaders.LeaderManager;
import com.dalvotix.client.leaders.entity.LeaderEntity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.CommPublisher;
import com.dalvotix.client.util.OnAgreementListener;
import com.dalvotix.client.verification.dialog.BindPhoneTipsDialog;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享音乐动态
 *
 */
public class SendMusicCommunityActivity extends SingBaseCompatActivity {
    /**
     * Extra key for the SendSongEntity that readIntentData reads; a missing extra leaves sendSong
     * null.
     */
    public static final String KEY_SEND_SONG = "key_send_song";

    protected TextView titleText, helpButton;
    protected ImageView backButton;
    private RecyclerView platesView;
    private Plate plate;
    private SongPlayStateView songPlayState;
    private RichEdittext msgEdit;
    private ImageView addActiveButton;

    private LoadingDialog progressDialog;

    private ArrayList<Plate> plates;
    private SendPlateAdapter platesAdapter;
    private View otherPlateView;
    private View plateTitleView;
    /**
     * Activity passed in by the intent; when present, the first plate loaded under sign 5 is
     * unmarked as added.
     */
    private CircleActive circleActive;
    private SendCircleActiveAdapter activeAdapter;
    private RecyclerView activeList;

    private CheckBox agreementCheck;

    private SendSongEntity sendSong;

    /**
     * Rebuilt on every call to goPhoneLogin, so it only ever holds the latest discard prompt.
     */
    private LogoutDialog discardDialog;

    /**
     * Built lazily on the upload thread by initHttpClient and reused by later sends from this
     * screen.
     */
    private OkHttpClient httpClient;

    /**
     * The logic object must stay a PostPublisher, because beginAction and sendPost cast the logic
     * field to that type.
     */
    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected PostPublisher loginOneKey() {
        return new PostPublisher(TAG, this);
    }

    /**
     * Runs before the views are built. The plates list is created here whatever the extras hold,
     * so setAdapter always has a list to bind. A preset plate is marked added and becomes the only
     * entry, and its presence makes beginAction skip loading plates.
     */
    @Override
    protected void readIntentData(Intent intent) {
        CommunityStats.reportMusicWrite2Open();
        plates = new ArrayList<>();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Serializable s = bundle.getSerializable("key_plate");
            if (s != null) {
                plate = (Plate) s;
                plate.setAdd(true);
                plates.add(plate);
            }
            Serializable active = bundle.getSerializable("key_active");
            if (active != null) {
                circleActive = (CircleActive) active;
            }
            // May be null; then no song is shown and publish receives null for the song.
            sendSong = (SendSongEntity) bundle.getSerializable(KEY_SEND_SONG);
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_send_music_community;
    }

    @Override
    protected void initClass() {
    }

    @Override
    protected void findViews() {
        otherPlateView = findViewById(R.id.plateOther);
        plateTitleView = findViewById(R.id.plateTitle);
        platesView = (RecyclerView) findViewById(R.id.rvPlate);
        titleText = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        helpButton = (TextView) findViewById(R.id.client_layer_help_button);
        songPlayState = (SongPlayStateView) findViewById(R.id.songInfoLayout);
        msgEdit = (RichEdittext) findViewById(R.id.edit_msg);
        activeList = (RecyclerView) findViewById(R.id.rv_active);
        addActiveButton = (ImageView) findViewById(R.id.add_active);
        agreementCheck = (CheckBox) findViewById(R.id.agreement_check);
    }

    @Override
    protected void initViews() {
        titleText.setText("发布歌曲");
        helpButton.setText("发布");
        helpButton.setTextColor(SkinManager.getInstance().getColorStateList(
                R.color.b_color_c8));

        songPlayState.setAutoPlayAnimations(true);
        songPlayState.setShowTimeLayout(false);

        // With an empty alias the whole entity goes through setPlayStateEntity; otherwise the
        // entity, state 3 and the cover are set as three separate calls.
        if (sendSong != null) {
            if (TextUtils.isEmpty(sendSong.alias)) {
                songPlayState.setPlayStateEntity(sendSong);
            } else {
                songPlayState.setEntity(sendSong);
                songPlayState.setState(3);
                songPlayState.setCover(sendSong);
            }
        }

        activeList.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no items; the activity from the intent, if any, is its first entry.
        activeAdapter = new SendCircleActiveAdapter(this, null, TAG);
        if (this.circleActive != null) {
            activeAdapter.addActive(circleActive);
            activeAdapter.notifyDataSetChanged();
        }

        activeList.setAdapter(activeAdapter);

        // After 500 ms either the guide overlay appears or the message field takes focus, never
        // both, since the field only takes focus when showLead returns false.
        activeList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!showLead()) {
                    //没有新手指引，自动打开键盘
                    msgEdit.setFocusableInTouchMode(true);
                    msgEdit.requestFocus();
                }

            }
        }, 500);


    }

    @Override
    protected void addListeners() {
        findViewById(R.id.protocolLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementCheck.setChecked(!agreementCheck.isChecked());
            }
        });

        addActiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At three chosen activities the picker does not open; below that, the picker
                // result returns under request code 1003.
                if (activeAdapter.getIds().size() >= 3) {
                    showToast("客官，最多同时参与3个活动哦~");
                    return;
                }
                CommunityStats.reportCircleEventAdd();
                Plate selected = platesAdapter.getSelectedPlate();
                Intent intent = new Intent(SendMusicCommunityActivity.this, GetSendToActiveActivity.class);
                // The selected plate's id is sent only when a plate is selected; the ids already
                // chosen and list mode 1 are always sent.
                if (selected != null) {
                    intent.putExtra("active_block_id", selected.getId());
                }
                intent.putExtra("active_choice_id_list", activeAdapter.getIds());
                intent.putExtra("active_list_mode", 1);
                SendMusicCommunityActivity.this.startActivityForResult(intent, 1003);
            }
        });
        // The plate search result returns under request code 1002 and is merged into plates in
        // onActivityResult.
        otherPlateView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(SendMusicCommunityActivity.this, SearchPlateActivity.class);
                intent.putExtra("model", 1);
                startActivityForResult(intent, 1002);
            }
        });
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Both this button and the hardware back key go through the discard confirmation
                // instead of closing at once.
                goPhoneLogin();
            }
        });
        helpButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                sendPost();
            }
        });

        // Caps the message at 1000 characters and shows the given toast past that limit.
        msgEdit.addTextChangedListener(new LengthLimitWatcher(msgEdit, 1000, "客官，人家只能容纳1000个字呢"));

        findViewById(R.id.agreement).setOnClickListener(new OnAgreementListener());
    }

    /**
     * The plates adapter wraps the same list that onLogicCallback and onActivityResult later
     * change, so those callers only need notifyDataSetChanged.
     */
    @Override
    protected void setAdapter() {
        super.setAdapter();
        platesAdapter = new SendPlateAdapter(this, plates);
        platesView.setLayoutManager(new LinearLayoutManager(this));
        platesView.setAdapter(platesAdapter);
    }

    @Override
    protected void beginAction() {
        // The plate list is fetched only when the intent supplied no plate.
        if (plate == null)
            ((PostPublisher) logic).loadPlates();
    }

    /**
     * Returns true whenever the guide id NAME_SEND_POST reports 1, even when the stub was already
     * inflated and nothing new is shown. On dismissal it records the guide as ended and posts a
     * LeaderEntity for other listeners.
     */
    public boolean showLead() {
        if (LeaderManager.getInstance().getNeedShowId("NAME_SEND_POST") == 1) {
            //显示新手指引
            ViewStub viewStub = (ViewStub) findViewById(R.id.send_view_stub);
            View mViewStubInflate = null;
            if (viewStub != null) {
                mViewStubInflate = viewStub.inflate();
            }
            if (mViewStubInflate != null) {
                LeaderManager.getInstance().showLead(mViewStubInflate, new LeaderManager.DismissCallback() {
                    @Override
                    public void onDismiss() {
                        LeaderManager.getInstance().endShow("NAME_SEND_POST", 1);
                        EventBus.getDefault().post(new LeaderEntity("NAME_SEND_POST", 1, 1));
                    }
                });
            }

            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reads the key code from the event rather than the keyCode parameter. Back is consumed
        // with true, so it only opens the discard prompt.
        int action = event.getKeyCode();
        switch (action) {
            case KeyEvent.KEYCODE_BACK:
                goPhoneLogin();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }


    @Override
    public void onLogicCallback(LogicResult result, int sign) {
        switch (sign) {
            case 1:
            case 2:
                dismissProgressDialog();
                // Return code 100004 with a message shows the bind-phone dialog and returns early,
                // which skips the toast and, for sign 1, the events and finish.
                if (!TextUtils.isEmpty(result.getMessage()) && result.getReturnCode() == 100004) {
                    BindPhoneTipsDialog bindPhoneTipsDialog = new BindPhoneTipsDialog(this);
                    bindPhoneTipsDialog.setTips(result.getMessage());
                    bindPhoneTipsDialog.setChildGravity(Gravity.CENTER);
                    bindPhoneTipsDialog.show();
                    return;
                }

                if (!TextUtils.isEmpty(result.getMessage()))
                    showToast(result.getMessage());
                // Only sign 1 posts events and closes the screen; sign 2 leaves the draft open so
                // the user can send again.
                if (sign == 1) {
                    // Joining by posting counts as attending: a selected plate whose is_attend is
                    // not 1 is posted as an InfoListItem of type 2 with is_attend set to 1.
                    if (platesAdapter.getSelectedPlate() != null && platesAdapter.getSelectedPlate().getIs_attend() != 1) {
                        CmyInfoListDetailEntity entity = CmyInfoListDetailEntity.FromPlate(platesAdapter.getSelectedPlate());
                        entity.setIs_attend(1);
                        EventBus.getDefault().post(new InfoListItem(entity, 2));
                    }
                    Post post_new = (Post) result.getReturnObject();
                    if (post_new != null) {
                        // The new post is broadcast as PostHolder type 6 only when getIsNull() is
                        // 0; PostPublishedEvent is posted either way.
                        if (post_new.getIsNull() == 0) {
                            EventBus.getDefault().post(new PostHolder(6, post_new));
                        }
                    }
                    EventBus.getDefault().post(new PostPublishedEvent());
                    finish();

                }
                break;
            case 5:
                // Loaded plates are appended after anything already in the list. With an activity
                // from the intent and a non-empty list, the first loaded plate is marked not
                // added.
                ArrayList<Plate> list = (ArrayList<Plate>) result.getReturnObject();
                if (circleActive != null && list.size() > 0)
                    list.get(0).setAdd(false);
                plates.addAll(list);
                platesAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1002:
                    // Every plate flag is cleared first. A plate already present, matched through
                    // Plate.equals by indexOf, becomes selected in place. A new plate goes to the
                    // front and becomes selected, and the list is kept at four: from [A,B,C,D],
                    // picking E drops A and gives [E,B,C,D]; from [A,B,C] it gives [E,A,B,C].
                    Serializable s = data.getSerializableExtra("plate");
                    if (s != null && s instanceof Plate) {
                        Plate old = (Plate) s;
                        old.setAdd(true);
                        int index = plates.indexOf(old);
                        for (int i = 0; i < plates.size(); i++) {
                            plates.get(i).setAdd(false);
                        }
                        if (index >= 0) {
                            plates.get(index).setAdd(true);
                            platesAdapter.setSelectedPlate(plates.get(index));
                            platesAdapter.notifyDataSetChanged();
                        } else {
                            if (plates.size() >= 4) {
                                plates.remove(0);
                            }
                            platesAdapter.setSelectedPlate(old);
                            plates.add(0, old);
                            platesAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 1003:
                    // Adds the chosen activity after any already listed.
                    activeAdapter.addActive((CircleActive)
                            data.getSerializableExtra("choice"));
                    activeAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Confirming the prompt finishes the activity and drops the draft; cancelling keeps the screen
     * as it is.
     */
    private void goPhoneLogin() {
        discardDialog = new LogoutDialog(this);
        discardDialog.setTitle("确定放弃发帖吗，编辑的内容会丢失哦");
        discardDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                finish();
            }
        });
        discardDialog.show();
    }


    /**
     * Shows the loading dialog, creating it only when the field is null. Its dismiss listener
     * clears the field, so each dismissal leads to a fresh dialog on the next send. It is not
     * shown twice when already visible.
     */
    private void goPasswordLogin() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            progressDialog = null;
                        }
                    });
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Cancel also triggers the dismiss listener set in goPasswordLogin; the field is cleared here
     * as well.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * The agreement and plate checks run on the UI thread before any dialog appears. Only when
     * both pass does the loading dialog show and a worker thread do the upload and publish.
     */
    private void sendPost() {
        CommunityStats.reportMusicWrite2Announce();
        if (agreementCheck != null && !agreementCheck.isChecked()) {
            OnAgreementListener.showToast(findViewById(R.id.protocolLayout), getContext());
            return;
        }
        final Plate selected = platesAdapter.getSelectedPlate();
        if (selected == null) {
            showToast("客官，必须发往一个圈子哦");
            return;
        }
        goPasswordLogin();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray jsonArray = new JSONArray();
                // On failure uploadCover has already reported through onLogicCallback, or the
                // activity is finishing, so the thread just stops.
                if (!uploadCover(jsonArray)) {
                    return;
                }
                String text = getMessageText();
                // Activity ids are comma-joined: ids 12 and 34 give "12,34," and then "12,34"
                // after the trailing comma is removed; no ids give an empty string.
                StringBuilder actives_ids = new StringBuilder();
                for (int i = 0; i < activeAdapter.getIds().size(); i++) {
                    actives_ids.append(activeAdapter.getIds().get(i)).append(",");
                }
                if (actives_ids.length() > 0)
                    actives_ids.deleteCharAt(actives_ids.length() - 1);

                ((PostPublisher) logic).publish(actives_ids.toString(), selected.getId(), text, jsonArray, sendSong);
            }
        }).start();

    }

    /**
     * Called from the worker thread; logs the message text and returns it unchanged.
     */
    private String getMessageText() {
        KGLog.d("edit_msg: " + msgEdit.getText().toString());
        return msgEdit.getText().toString();
    }


    /**
     * Runs on the worker thread. With no song or no cover path it returns true and leaves the
     * array empty; otherwise it appends one object holding url, an optional gif and size. Every
     * failure returns false, and all but the finishing-activity cases report a sign 2 result on
     * the UI thread.
     */
    private boolean uploadCover(JSONArray jsonArray) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (sendSong != null && !TextUtils.isEmpty(sendSong.fileCover)) {  //本地图片
                File f = new File(sendSong.fileCover);
                // A path that is not a regular file fails before any network work.
                if (!f.isFile()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogicResult result_cover = new LogicResult();
                            result_cover.setSuccess(false);
                            result_cover.setMessage("本地图片不存在啦~");
                            onLogicCallback(result_cover, 2);
                        }
                    });
                    return false;
                }
                initHttpClient();

                // GIF files are uploaded as they are. Other images go through Luban with
                // ignoreBy(5 * 1024), and f then refers to the file Luban returns.
                final boolean isGif = FileTypeDetector.getFileType(sendSong.fileCover) == "gif";
                if (!isGif) {
                    f = Luban.with(this).ignoreBy(5 * 1024).get(f.getAbsolutePath());
                }

                // The upload blocks this thread. A finishing activity afterwards returns false
                // with no callback, so nothing touches a closing screen.
                final LogicResult result_cover = CommPublisher.getInstance().postCover(httpClient, f, TAG);
                if (isFinishing()) {
                    return false;
                }
                if (!result_cover.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onLogicCallback(result_cover, 2);
                        }
                    });
                    return false;
                }
                final String s_cover = (String) result_cover.getReturnObject();
                // A successful upload with an empty URL counts as a failure and reuses that upload
                // result for the callback.
                if (TextUtils.isEmpty(s_cover)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onLogicCallback(result_cover, 2);
                        }
                    });
                    return false;
                }
                // A GIF cover fills both url and gif with the returned URL; other images fill only
                // url.
                if (isGif) {
                    if (jsonObject.isNull("url")) {
                        jsonObject.put("url", s_cover);
                    }
                    jsonObject.put("gif", s_cover);
                } else {
                    jsonObject.put("url", s_cover);
                }
                // The size comes from the uploaded file, so for non-GIF images it is measured on
                // Luban's output.
                String size = SendCommunityActivity.getProportion(f);
                jsonObject.put("size", size);
                jsonArray.put(jsonObject);
            }
        } catch (Exception e) {
            // Any exception from compression, upload or JSON building lands here and, unless the
            // activity is finishing, becomes a generic failure under sign 2.
            e.printStackTrace();
            if (isFinishing()) {
                return false;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogicResult result_cover = new LogicResult();
                    result_cover.setSuccess(false);
                    result_cover.setMessage("发送失败，请稍候再试");
                    onLogicCallback(result_cover, 2);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Built once with a 10 * 1000 setting and an empty second argument, then reused by later
     * uploads.
     */
    private void initHttpClient() {
        if (httpClient == null) {
            httpClient = OkHttpClientUtil.getInstall().getHttpBuilder(10 * 1000, "").build();
        }
    }

    /**
     * Tells the base class this screen is a full activity, not a fragment host.
     */
    @Override
    protected boolean setIsFragment() {
        return false;
    }

    /**
     * Tells the base class this screen needs no observer.
     */
    @Override
    protected boolean setNeedObserver() {
        return false;
    }

}
