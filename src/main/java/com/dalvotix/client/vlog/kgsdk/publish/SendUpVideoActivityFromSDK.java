/*
 * Screen where the user enters a title and description, picks one topic and up to ten mentioned
 * users, checks the cover and duration, and starts publishing. The chosen topic and users live in
 * subjects and atUsers, and refreshTagList mirrors them into tagEntities for the tag list; tapping
 * a tag removes it from both. Event-bus handlers react when the compound video or its first frame
 * becomes ready, by revealing the cover button or loading the cover. publish validates nothing
 * itself. It writes the inputs and selections into the PublishState singleton, starts the upload,
 * posts a PublishEvent, opens My Works and closes this screen, so the outcome is reported
 * elsewhere.
 */
package com.dalvotix.client.vlog.kgsdk.publish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.imageloader.core.ImageLoader2;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.api.upload.VideoUploader;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.publish.cover.CoverEditActivity;
import com.zaltatro.publish.entity.PublishState;
import com.zaltatro.publish.event.PublishEvent;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;
import com.zaltatro.upload.uploadImpl.event.CompoundVideoSuccessEvent;
import com.zaltatro.upload.uploadImpl.event.FirstFrameSuccessEvent;
import com.dalvotix.client.widget.FlowLayoutManager;
import com.dalvotix.client.R;
import com.dalvotix.client.community.ByteLengthWatcher;
import com.dalvotix.client.find.release.event.UserCollectionHolder;
import com.dalvotix.client.find.release.ui.ChooseUserActivity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.MyWorkActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.subject.SubjectListActivity;
import com.dalvotix.client.subject.entity.SubjectDetail;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.util.OnAgreementListener;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.vlog.VlogTracker;
import com.dalvotix.client.vlog.sendupvideo.TagEntity;
import com.dalvotix.client.vlog.sendupvideo.TagEntityAdapter;
import com.dalvotix.client.vlog.sendupvideo.VideoSendEntity;
import com.dalvotix.client.vlog.sendupvideo.VideoSendRequest;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SendUpVideoActivityFromSDK extends SingBaseCompatActivity {

    private TextView mPublishButton;
    private RecyclerView tagRecycler;
    private EditText titleInput;
    private EditText contentInput;
    private TextView changeCoverButton;
    private FrescoDraweeView coverView;
    private TextView durationText;
    private CheckBox saveLocalCheck;
    /**
     * Mentioned users, deduplicated by id after each merge; chooseUser opens the picker only while
     * fewer than 10 are held.
     */
    private ArrayList<User> atUsers = new ArrayList<>();
    /**
     * After onActivityResult this holds at most one topic, since each selection clears it first.
     */
    private ArrayList<SubjectDetail> subjects = new ArrayList<>();
    private CheckBox agreementCheck;
    /**
     * Mirrors the save-to-local checkbox and is copied into PublishState.ready on publish; it
     * starts true.
     */
    private boolean saveToLocal = true;
    /**
     * Target size for every cover load, 160 by 208 dp converted to pixels.
     */
    private final int coverWidth = DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(), 160.0F);
    private final int coverHeight = DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(), 208.0F);

    /**
     * Created anew for each video cover extraction in loadCover and released in its finally block.
     */
    private MediaMetadataRetriever metadataRetriever;

    private TextView atUserButton;
    private TextView subjectText;
    private TagEntityAdapter tagAdapter;
    /**
     * Stays null until refreshTagList first runs, so the adapter starts with null data.
     */
    private ArrayList<TagEntity> tagEntities;
    /**
     * Built lazily on the first back press and reused afterwards.
     */
    private LogoutDialog exitDialog;


    @Override
    protected int createContetntView() {
        return R.layout.activity_sendup_video;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void readIntentData(Intent data) {

    }

    @Override
    protected void beginAction() {
        VlogTracker.exposeVlogTab();
        VideoUploader.getInstance().startPre();
    }

    @Override
    protected void initClass() {
        
    }


    @Override
    protected void findViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        mPublishButton = (TextView) findViewById(R.id.client_layer_help_button);

        titleInput = (EditText) findViewById(R.id.titleEdit);
        contentInput = (EditText) findViewById(R.id.contentEdit);
        changeCoverButton = (TextView) findViewById(R.id.change_cover);
        coverView = (FrescoDraweeView) findViewById(R.id.video_cover);
        durationText = (TextView) findViewById(R.id.video_time);
        saveLocalCheck = (CheckBox) findViewById(R.id.cb_save_to_local);
        atUserButton = (TextView) findViewById(R.id.a_follow_btn);
        subjectText = (TextView) findViewById(R.id.subject_tv);
        tagRecycler = (RecyclerView) findViewById(R.id.tagRv);
        agreementCheck = (CheckBox) findViewById(R.id.agreement_check);//同意服务条款
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected BaseLogic creatLogic() {
        // The request is bound to this activity as its callback and tagged with the activity's
        // TAG.
        return loginOneKey();
    }

    protected VideoSendRequest loginOneKey() {
        return new VideoSendRequest(TAG, this);
    }




    @Override
    public void onLogicCallback(LogicResult result, int code) {

    }

    @Override
    protected void initViews() {
        titleView.setText("发布视频");
        mPublishButton.setText("发布");
        // Both inputs are empty here, so the button starts in the inactive colour.
        updatePublishButton();
        titleInput.setFocusableInTouchMode(true);
        titleInput.requestFocus();
        long totalTime = SvEditSessionManager.getInstance().getAfterClipVideoTotalTime();
        durationText.setText(DateUtil.stringForTime(totalTime));
        coverView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER);
        // true allows falling back to the first material item when no first frame exists yet.
        loadCover(true);
        tagRecycler.setLayoutManager(new FlowLayoutManager(this));
        // addListeners calls tagAdapter.setListener, so this must run before addListeners.
        tagAdapter = new TagEntityAdapter(this,tagEntities);
        tagRecycler.setAdapter(tagAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and opens the discard dialog instead of closing the screen.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goPhoneLogin();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }




    @Override
    protected void addListeners() {
        findViewById(R.id.protocolLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the protocol row toggles the checkbox.
                agreementCheck.setChecked(!agreementCheck.isChecked());
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPhoneLogin();
            }
        });

        tagAdapter.setListener(new AdapterListener() {
            @Override
            public void itemCallBack(ItemHolder holder) {
                if (holder != null && holder.getData() != null) {
                    TagEntity entity = (TagEntity) holder.getData();
                    switch (entity.getType()) {
                        // Only one topic is kept, so removing the topic tag clears the whole list.
                        case 0: //话题
                            if (subjects != null) {
                                subjects.clear();
                            }
                            break;
                        case 1: //@人物
                            if (atUsers != null) {
                                // Removes the first user whose name equals the tag text and stops,
                                // so only one of several same-named users goes.
                                for (int i = 0; i < atUsers.size(); i++) {
                                    User users = atUsers.get(i);
                                    if (users.getName().equals(entity.getName())) {
                                        atUsers.remove(i);
                                        break;
                                    }
                                }
                            }
                            break;
                    }
                    // The tag goes from the shown list too, keeping tagEntities in step with
                    // subjects and atUsers.
                    if (tagEntities != null) {
                        tagEntities.remove(entity);
                        tagAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        //点击话题按钮
        subjectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KGLog.d("subjectLists","#点击subjectLists->"+subjects.size());
                Intent intent = new Intent(getContext(), SubjectListActivity.class);
                intent.putExtra("SubjectListActivityType", 1);
                // Request code 201 is matched in onActivityResult, which reads the chosen topic.
                startActivityForResult(intent, 201);
            }
        });
        changeCoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cover editing needs the compound MP4, so until it exists the user only gets a
                // wait toast.
                if (TextUtils.isEmpty(SvEditSessionManager.getInstance().getCompoundMp4Path())) {
                    showToast("视频合成中，请稍候");
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getContext(), CoverEditActivity.class);
                // Request code 101 reloads the cover from the session when the editor returns OK.
                startActivityForResult(intent, 101);
            }
        });
        //选择@的用户
        atUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VlogTracker.clickVlogTab();
                chooseUser();
            }
        });

        saveLocalCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the field changes here; it reaches PublishState when publish runs.
                saveToLocal = isChecked;
            }
        });
        mPublishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Colour alone does not disable the button, so this check is what blocks
                // publishing with missing input.
                if (goPasswordLogin()) {
                    publish();
                }
            }
        });
        // Both inputs are capped through ByteLengthWatcher, at 15 for the title and 45 for the
        // description, each with its own toast text.
        titleInput.addTextChangedListener(new ByteLengthWatcher(titleInput, 15, "客官，只能输入15个字哦"));
        contentInput.addTextChangedListener(new ByteLengthWatcher(contentInput, 45, "客官，只能输入45个字哦"));
        // Each edit recolours the publish button from the current inputs.
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePublishButton();
            }
        });
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePublishButton();
            }
        });

        findViewById(R.id.agreement).setOnClickListener(new OnAgreementListener());
    }

    private void goPhoneLogin() {
        if (exitDialog == null) {
            exitDialog = new LogoutDialog(this);
            exitDialog.setTitle("是否放弃发布视频？")
                    .setCancelText("去意已决").setExitText("继续编辑");
            // Only the cancel side gets a listener here: it cancels the upload, clears the upload
            // session and closes the screen; the other button has no action set in this code.
            exitDialog.setCancelListener(new LogoutDialog.CancelListener() {
                @Override
                public void leftClick() {
                    VideoUploader.getInstance().cancel();
                    SvEditSessionManager.getInstance().clearUploadSession();
                    finish();

                }
            });
        }
        exitDialog.show();
    }

    /**
     * The cover button is shown only if the session now holds a compound MP4 path.
     */
    public void onEventMainThread(CompoundVideoSuccessEvent event) {
        if (event == null) {
            return;
        }
        if (!TextUtils.isEmpty(SvEditSessionManager.getInstance().getCompoundMp4Path())) {
            changeCoverButton.setVisibility(View.VISIBLE);
        }

    }

    public void onEventMainThread(FirstFrameSuccessEvent event) {

        if (event == null) {
            return;
        }
        // false means nothing loads unless the first frame path is now set; there is no fallback
        // to the materials.
        loadCover(false);
    }

    private boolean goPasswordLogin() {
        // Checks run in order (agreement, then title, then description), and only the first
        // failing one shows its toast; a null checkbox skips the agreement check.
        if (agreementCheck != null && !agreementCheck.isChecked()) {
            OnAgreementListener.showToast(findViewById(R.id.protocolLayout), getContext());
            return false;
        }
        String title = titleInput.getText().toString().trim();
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showToast("标题不能为空哦~");
            return false;
        }
        if (TextUtils.isEmpty(content)) {
            showToast("视频描述不能为空哦~");
            return false;
        }
        return true;
    }

    private void updatePublishButton() {
        if (isInputValid()) {
            mPublishButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        } else {
            mPublishButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c45));
        }
    }

    /**
     * Same title and description tests as goPasswordLogin, minus toasts and the agreement; used
     * only for the button colour.
     */
    private boolean isInputValid() {
        String title = titleInput.getText().toString().trim();
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        return true;
    }




    /**
     * 进入到选择好友界面
     */
    private void chooseUser() {
        // With 10 or more users chosen, only the limit toast is shown.
        if (atUsers != null && atUsers.size() < 10) {
            Intent intent = new Intent(getContext(), ChooseUserActivity.class);
            // The current selection goes to the picker; the picked users come back through the
            // UserCollectionHolder event, not an activity result.
            intent.putExtra("source", atUsers);
            startActivity(intent);
        } else {
            ToolUtils.showToast(getContext(), "最多只能@10个用户");
        }
    }

    public void onEventMainThread(UserCollectionHolder holder) {
        List<User> userList = holder.users;
        // New picks are appended first, then duplicates removed, then the tags rebuilt from the
        // merged list.
        atUsers.addAll(userList);
        removeDuplicateUsers();
        refreshTagList();
    }

    //集合去重
    private void removeDuplicateUsers() {
        // Keeps the first user seen for each id, compared as String.valueOf(getId()); ids 5, 7, 5
        // leave 5 and 7 in their original order.
        ArrayList<User> userArrayList = new ArrayList<>();
        HashSet<String> set = new HashSet<>();
        for (User u : atUsers) {
            if (set.add(String.valueOf(u.getId()))) {
                userArrayList.add(u);
            }
        }

        atUsers.clear();
        atUsers.addAll(userArrayList);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 我的作品
     */
    private void openMyWork() {
        Intent intent = new Intent();
        intent.setClass(getContext(), MyWorkActivity.class);
        intent.putExtra("com.dalvotix.client.type_home", 2);
        intent.putExtra(MyWorkActivity.ZP_TYPE, 9);
        intent.putExtra("ID", UserApi.getUserId());
        UserSign userSign = ToolUtils.loadObjectFromFile(getContext(), "signsx.data");
        if (userSign != null) {
            User user = userSign.getUser();
            if (user != null) {
                // mc is added only when the stored sign data loads and holds a user.
                intent.putExtra("mc", user.getMC());
            }
        }
        startActivity(intent);
    }

    private void loadCover(boolean needReplace) {
        String coverPath = SvEditSessionManager.getInstance().getFirstFramePath();

        // The session's first frame path wins; the fallback below runs only when it is empty and
        // needReplace is true.
        if (!TextUtils.isEmpty(coverPath)) {
            ImageLoader2.with(this).load(coverPath).resize(coverWidth, coverHeight).into(coverView);
        } else if (needReplace) {
            ArrayList<MaterialEditPlayerItem> items = SvEditSessionManager.getInstance().getMaterialList();
            if (items == null) {
                return;
            }
            // The fallback uses only the first material item, whether image or video.
            MaterialEditPlayerItem item = items.get(0);
            if (item.isImage()) {
                ImageLoader2.with(this).load(item.getPath()).resize(coverWidth, coverHeight).into(coverView);
            } else {
                // For a video item a single frame is read with getFrameAtTime() and set as the
                // cover bitmap.
                metadataRetriever = new MediaMetadataRetriever();
                try {
                    metadataRetriever.setDataSource(item.getPath());
                    Bitmap bitmap = metadataRetriever.getFrameAtTime();
                    coverView.setImageBitmap(bitmap);
                } finally {
                    try {
                        // Release runs even if extraction throws; a failure to release is logged
                        // rather than rethrown.
                        metadataRetriever.release();
                    } catch (Exception e) {
                        KGLog.d("loadCover", "release retriever failed: " + e);
                    }
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results leave the cover and topic as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // Request 101 reloads from the session's cover path rather than from the
                    // returned intent.
                    String coverPath = SvEditSessionManager.getInstance().getVideoCoverPath();
                    ImageLoader2.with(this).load(coverPath).resize(coverWidth, coverHeight).into(coverView);
                    break;

                case 201: //话题
                    SubjectDetail selectedSubject = (SubjectDetail) data.getSerializableExtra("data_kk");
                    // Request 201 replaces any earlier topic, so subjects holds only the latest
                    // selection.
                    subjects.clear();
                    subjects.add(selectedSubject);
                    refreshTagList();
                    VlogTracker.clickVlogButton(String.valueOf(selectedSubject.getID()));
                    break;
            }

        }
    }

    //刷新话题与@人物列表
    private void refreshTagList() {
        if (tagEntities == null) {
            tagEntities = new ArrayList<>();
        }
        // Rebuilt from scratch each time: the topic tag (type 0) first, then one type 1 tag per
        // user in list order, matching the types the tag listener switches on.
        tagEntities.clear();
        if (!subjects.isEmpty()) {
            SubjectDetail subjectDetail = subjects.get(0);
            tagEntities.add(new TagEntity(0, subjectDetail.getTitle()));
        }

        if (!atUsers.isEmpty()) {
            for (int i = 0; i < atUsers.size(); i++) {
                tagEntities.add(new TagEntity(1, atUsers.get(i).getName()));
            }
        }

        tagAdapter.setData(tagEntities);
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Counts distinct topic IDs without changing subjects; IDs 3, 3, 8 give 2.
     */
    public int removeLists() {

        ArrayList<SubjectDetail> subjectDetails = new ArrayList<>();
        HashSet<Integer> set = new HashSet<>();
        for (SubjectDetail f : subjects) {
            if (set.add(f.getID())) {
                subjectDetails.add(f);
            }
        }
        return subjectDetails.size();
    }

    private void publish() {

        // The trimmed title and description go into PublishState's videoPath and coverPath below,
        // where PublishVideoTask reads them back as title and intro.
        String videoPath = titleInput.getText().toString().trim();
        String coverPath = contentInput.getText().toString().trim();

        VideoSendEntity entity = new VideoSendEntity();

        if (atUsers != null && atUsers.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            // User ids are joined with commas and the trailing one is dropped, e.g. ids 12 and 34
            // give "12,34".
            for (int i = 0; i < atUsers.size(); i++) {
                stringBuilder.append(atUsers.get(i).getId()).append(",");
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            entity.setNotify_user_ids(stringBuilder.toString());
        }

        //话题
        if (subjects != null && subjects.size() > 0) {
            // Only the first topic is sent, as its ID and title.
            entity.setTopic_ids(String.valueOf(subjects.get(0).getID()));
            entity.setTopic_name(String.valueOf(subjects.get(0).getTitle()));
        }
        // Resetting first keeps fields from an earlier publish from carrying into this one.
        PublishState.getInstance().reset();
        PublishState.getInstance().videoPath = videoPath;
        PublishState.getInstance().coverPath = coverPath;
        PublishState.getInstance().ready = saveToLocal;
        PublishState.getInstance().payload = entity;
        // The upload starts before the event and navigation; this screen then closes and does not
        // wait for the result.
        VideoUploader.getInstance().startUpload();

        SvEnvInnerManager.getInstance().eventBusPost(new PublishEvent());

        openMyWork();
        finish();

    }


}
