/*
 * Edits an existing lead-song entry passed in as a LeadEntity: its cover, title, description and
 * labels. beginAction fills the fields from the entity. Tapping the cover opens an image picker
 * whose first path goes on to cropping, and a successful crop leaves tempImageFile as the local
 * preview. On submit, checkInput requires a cover and a title, submit uploads a new cover first
 * when there is one, and submitWithCover hands everything to LeadDetailLoader. Case 5 in
 * onLogicCallback copies the saved values into the entity, posts it in a LeadEvent and closes the
 * screen.
 */
package com.dalvotix.client.myhome.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.api.PhotoUploadManager;
import com.dalvotix.client.community.LengthLimitWatcher;
import com.dalvotix.client.myhome.MyWorkActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.adapter.LabelAdapter;
import com.dalvotix.client.myhome.event.LeadEvent;
import com.dalvotix.client.myhome.loader.LeadDetailLoader;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.myhome.visitor.entity.LeadEntity;
import com.dalvotix.client.myhome.visitor.stats.VisitorListStats;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FlowLayoutManager;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.OffsetDecoration;
import com.yalantis.ucrop.UCrop;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * 主打歌编辑页面
 */

public class LeadSongAmendActivity extends SingBaseCompatActivity {

    /**
     * Request code for the image picker; its result is handled in onActivityResult's switch.
     */
    public static final int ACTIVITY_REQUEST_CODE_CHOICE_IMG = 3;


    /**
     * File name passed to ToolUtils.cropImage together with the picked image.
     */
    public String USER_TEMP_HEAD_PATH = "LeadSong.png";

    @Override
    protected BaseLogic creatLogic() {
        // Returns a LeadDetailLoader; submitWithCover casts logic to that type.
        return loginOneKey();
    }

    protected LeadDetailLoader loginOneKey() {
        return new LeadDetailLoader(TAG, this);
    }

    private ImageView bgImage;
    private FrescoDraweeView coverImage;
    private TextView imageWordText;
    private EditText titleEdit;
    private TextView describeLabel;
    private EditText describeEdit;
    private BoldTextView describeCount;

    private TextView submitButton;

    @Override
    protected void readIntentData(Intent intent) {
        // The entity is required: initViews, beginAction and the submit path all use it without a
        // null check.
        leadEntity = (LeadEntity) intent.getSerializableExtra("key_entity");
    }

    @Override
    protected void findViews() {
        bgImage = (ImageView) findViewById(R.id.img_bg);
        coverImage = (FrescoDraweeView) findViewById(R.id.add_image_icon);
        imageWordText = (TextView) findViewById(R.id.image_word);
        titleEdit = (EditText) findViewById(R.id.et_djcomplete_title);
        describeLabel = (TextView) findViewById(R.id.textView3);
        describeEdit = (EditText) findViewById(R.id.et_djcomplete_describe);
        describeCount = (BoldTextView) findViewById(R.id.tv_djcomplete_describe_count);
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        submitButton = (TextView) findViewById(R.id.client_layer_help_button);
        labelRecycler = (RecyclerView) findViewById(R.id.labelLayout);
    }

    @Override
    protected void initViews() {
        titleView.setText("主打歌编辑");
        submitButton.setText("完成");
        submitButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        // The labels are copied into a new list, so the entity's own list object is never handed
        // to the adapter.
        ArrayList<String> strings = new ArrayList<>();
        if (leadEntity.getLabels() != null && leadEntity.getLabels().size() > 0) {
            strings.addAll(leadEntity.getLabels());
        }
        labelRecycler.setLayoutManager(new FlowLayoutManager(this));
        labelRecycler.addItemDecoration(new OffsetDecoration(DisplayUtil.dip2px(getContext(), 1), 0, DisplayUtil.dip2px(getContext(), 4)));
        labelAdapter = new LabelAdapter(this, this, strings);
        labelRecycler.setAdapter(labelAdapter);
        labelRecycler.setFocusable(false);
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void addListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisitorListStats.reportListTypeOnly("完成编辑");
                if (checkInput()) {
                    submit();
                }

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.toImageGridChoiceActivity(LeadSongAmendActivity.this, false, 1, ACTIVITY_REQUEST_CODE_CHOICE_IMG, null);
            }
        });
        // Both limit watchers are added before the counter watcher, and TextView calls watchers in
        // the order they were added.
        describeEdit.addTextChangedListener(new LengthLimitWatcher(describeEdit, 300, "客官，只能输入300个字哦"));
        titleEdit.addTextChangedListener(new LengthLimitWatcher(titleEdit, 30, "客官，只能输入30个字哦"));
        describeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    // Shows the characters left out of 300, so 120 typed characters show 180.
                    describeCount.setText(String.format("%s", 300 - s.length()));
                } else {
                    describeCount.setText("300");
                }
            }
        });
        findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with startActivity, not for a result, so nothing comes back to
                // onActivityResult from this screen.
                Intent intent = new Intent(LeadSongAmendActivity.this, MyWorkActivity.class);
                intent.putExtra("com.dalvotix.client.type_home", 2);
                intent.putExtra(MyWorkActivity.ZP_TYPE, 4);
                intent.putExtra("ID", UserApi.getUserId());
                startActivity(intent);
                VisitorListStats.reportListTypeOnly("添加歌曲");
            }
        });
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    VisitorListStats.reportListTypeOnly("添加标题");
                }
            }
        });
        describeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    VisitorListStats.reportListTypeOnly("添加简介");
                }
            }
        });
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_amend_lead_song;
    }

    private LeadEntity leadEntity;
    private File tempImageFile;
    private RecyclerView labelRecycler;
    private LabelAdapter labelAdapter;
    private LoadingDialog loadingDialog;

    @Override
    protected void beginAction() {
        VisitorListStats.exposeListTab();
        coverImage.setImageURI(leadEntity.getCover_img());
        titleEdit.setText(leadEntity.getTitle());
        describeEdit.setText(leadEntity.getMemo());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before any request-code test, so a crop error shows this toast whatever the
        // request was.
        if (resultCode == UCrop.RESULT_ERROR) {
            showToast("裁剪失败：不支持的格式");
        }
        // Handled before the RESULT_OK check. New tags replace the adapter's labels whenever the
        // intent carries a 'tag' extra, whatever the result code.
        if (requestCode == 202) {
            if (data != null && data.hasExtra("tag")) {
                ArrayList<String> tags = data.getStringArrayListExtra("tag");
                KGLog.d("label", "返回" + tags.toString());
                labelAdapter.setData(tags);
                labelAdapter.notifyDataSetChanged();
            }
        }
        // Everything below needs RESULT_OK; a cancelled pick or crop leaves the current cover as
        // it was.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case ACTIVITY_REQUEST_CODE_CHOICE_IMG: //选择照片
                if (data == null) {
                    return;
                }
                // Only the first returned path is passed to cropping; any others are ignored.
                ArrayList<String> imgPaths = data.getStringArrayListExtra("RESULT_IMG_PATH");
                if (imgPaths == null || imgPaths.size() == 0) {
                    return;
                }
                ToolUtils.cropImage(this, Uri.fromFile(new File(imgPaths.get(0))), USER_TEMP_HEAD_PATH, 500, 500, 1, 1);
                break;
            case UCrop.REQUEST_CROP://裁剪照片
                Uri avatarPath = UCrop.getOutput(data);
                if (avatarPath != null) {
                    // submit uploads this file only if it still exists as a file.
                    tempImageFile = new File(avatarPath.getPath());
                    // The preview changes only when the crop output exists as a regular file;
                    // otherwise a failure toast shows and the old cover stays on screen.
                    if (tempImageFile.isFile()) {
                        coverImage.setImageFileUri(tempImageFile.getAbsolutePath());
                    } else {
                        showToast(R.string.modify_userinfo_get_img_fail);
                        return;
                    }
                } else {
                    showToast(R.string.modify_userinfo_get_img_fail);
                }
                break;
            case UCrop.RESULT_ERROR://裁剪失败
                showToast(R.string.modify_userinfo_get_img_fail);
                break;
        }
    }

    private boolean checkInput() {
        // A cover counts as present when the entity already has a cover URL or a cropped file
        // exists. An entity with an empty cover and no crop fails here.
        if (TextUtils.isEmpty(leadEntity.getCover_img()) && (tempImageFile == null || !tempImageFile.isFile())) {
            showToast("客官，请上传封面");
            return false;
        }
        // Only an empty title is rejected; a title of spaces passes because TextUtils.isEmpty
        // checks length only. The description may be empty.
        if (TextUtils.isEmpty(titleEdit.getText().toString())) {
            showToast("客官，请填写标题");
            return false;
        }
        return true;
    }

    private void submit() {
        // A newly cropped file takes priority over the stored cover URL: it is uploaded first, and
        // the URL returned by the upload is submitted.
        if (tempImageFile != null && tempImageFile.isFile()) {
            showLoading();
            PhotoUploadManager.getInstance().uploadPhoto(tempImageFile, TAG, new PhotoUploadManager.UploadCallback() {
                @Override
                public void success(String url) {
                    submitWithCover(url);
                }

                @Override
                public void fail(String msg) {
                    showToast(msg);
                    // The loading dialog can't be cancelled by the user, so every failure path
                    // must dismiss it, here or in onLogicCallback.
                    dismissLoading();
                }
            });
        } else {
            showLoading();
            // Without a new file, the stored cover URL is submitted again unchanged.
            submitWithCover(leadEntity.getCover_img());
        }
    }

    /**
     * Sends the pid, current title, cover URL, the adapter's labels and the description to the
     * loader; the outcome arrives later in onLogicCallback.
     */
    private void submitWithCover(String url) {
        ((LeadDetailLoader) logic).submitLead(leadEntity.getPid(), titleEdit.getText().toString(), url, labelAdapter.getData(), describeEdit.getText().toString());
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int showType) {
        switch (showType) {
            case 5:
                // Case 5 is the success path. The cover is taken from the result's str1, not from
                // the URL that was sent, and the labels are joined by MyHomeApi.joinTags before
                // the entity is posted.
                leadEntity.setCover_img(logicResult.getStr1());
                leadEntity.setTitle(titleEdit.getText().toString());
                leadEntity.setMemo(describeEdit.getText().toString());
                leadEntity.setTag(MyHomeApi.joinTags(labelAdapter.getData()));
                EventBus.getDefault().post(new LeadEvent(leadEntity));
                // The dialog is dismissed before finish(), so it is not left showing on a closing
                // activity.
                dismissLoading();
                showToast(logicResult.getMessage());
                finish();
                break;
            case 6:
                // Case 6 keeps the screen open with the inputs intact, so the user can submit
                // again.
                dismissLoading();
                showToast(logicResult.getMessage());
                break;
        }
    }

    private void showLoading() {
        // Each call makes a new dialog and replaces the reference, and dismissLoading closes only
        // the latest one.
        loadingDialog = new LoadingDialog(LeadSongAmendActivity.this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private void dismissLoading() {
        // Does nothing when no dialog exists or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }
}
