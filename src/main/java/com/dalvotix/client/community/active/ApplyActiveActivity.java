/*
 * Lets the user create an activity for the circle whose id arrives in the intent extra "block_id"
 * by picking or cropping a background image, uploading it, and entering a name and description. A
 * picked or cropped file comes back through onActivityResult and goes to PhotoUploadManager, which
 * reports back through success or fail. The visibility of uploadingText works as a shared "upload
 * in progress" flag, and photoUrl holds the last uploaded image. The submit click checks both
 * before calling ActiveCreateRequest.submit, and onLogicCallback then finishes the screen or
 * re-enables the button.
 */
package com.dalvotix.client.community.active;

import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.api.PhotoUploadManager;
import com.dalvotix.client.community.active.request.ActiveCreateRequest;
import com.dalvotix.client.community.util.InputLengthLimiter;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

/**
 * Implementing UploadCallback lets this activity pass itself to uploadPhoto, so upload results
 * arrive in success and fail below.
 */
public class ApplyActiveActivity extends SingBaseCompatActivity implements PhotoUploadManager.UploadCallback {

    public String PHOTO_TEMP_HEAD_PATH = "circle_active.png";
    private LinearLayout addPhotoLayout;
    private RelativeLayout photoLayout;
    private FrescoDraweeView photoBg;
    private TextView changePhotoText;
    private TextView uploadingText;
    private EditText nameInput;
    private EditText memoInput;
    private LinearLayout focusLayout;
    /**
     * Set only by success(); while it is empty the submit click refuses to send the request.
     */
    private String photoUrl;

    private TextView submitButton;

    /**
     * Circle id read from the launching intent and sent unchanged as the last argument of submit.
     */
    private String blockId;

    /**
     * Created anew on each accepted submit and dismissed in onLogicCallback.
     */
    private LoadingDialog progressDialog;


    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    /**
     * The submit click casts the inherited logic field to ActiveCreateRequest, so the object
     * returned here must keep that type.
     */
    protected ActiveCreateRequest loginOneKey() {
        return new ActiveCreateRequest(TAG, this);
    }

    @Override
    protected void readIntentData(Intent mIntent) {
        blockId=mIntent.getStringExtra("block_id");
        // A missing or empty "block_id" shows a circle-data-error toast and closes the screen,
        // because submit needs this id.
        if (TextUtils.isEmpty(blockId)) {
            showToast("圈子数据错误");
            finish();
        }
    }


    /**
     * Binds the view fields; addListeners dereferences every one of them, so this must have run
     * before listeners are attached.
     */
    private void goPhoneLogin() {
        addPhotoLayout = (LinearLayout) findViewById(R.id.add_default);
        photoLayout = (RelativeLayout) findViewById(R.id.layout_photo);
        photoBg= (FrescoDraweeView) findViewById(R.id.photo_bg);
        changePhotoText= (TextView) findViewById(R.id.change_photo);
        uploadingText= (TextView) findViewById(R.id.uploading);
        nameInput= (EditText) findViewById(R.id.name);
        memoInput= (EditText) findViewById(R.id.memo);
        focusLayout= (LinearLayout) findViewById(R.id.fcous_all_layout);
        submitButton= (TextView) findViewById(R.id.submit);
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
    protected void findViews() {
        findLayerViews();
        goPhoneLogin();
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_community_create_active;
    }

    @Override
    protected void initViews() {
        helpButton.setVisibility(View.INVISIBLE);
        helpButton.setOnClickListener(null);
        titleView.setText("创建活动");
    }

    @Override
    protected void addListeners() {

        addPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 99 passed here is the value that onActivityResult's case 99 branch handles
                // for the picked images.
                ActivityUtils.toImageGridChoiceActivity(ApplyActiveActivity.this,false,1,99,null);

            }
        });
        // The length limiter is a TextWatcher, so the filter array set below does not replace it.
        nameInput.addTextChangedListener(new InputLengthLimiter(20,nameInput));
        // 活动名称不允许输入换行和空格
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
                // Drops an inserted chunk only when it is exactly one newline or one space;
                // returning null keeps any other input, including longer chunks.
                if(src.toString().equals("\n") ||src.toString().equals(" ")){
                    return "";
                }
                return null;
            }
        };
        // setFilters replaces the whole filter array, so this filter is the only one on the name
        // field.
        nameInput.setFilters(new InputFilter[]{filter});
        memoInput.addTextChangedListener(new InputLengthLimiter(250,memoInput));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(photoUrl)){
                    // With no URL yet, a visible uploading label means an upload is still running,
                    // so the user is told to wait rather than to add an image.
                    if(uploadingText.getVisibility()==View.VISIBLE){
                        showToast("等待图片上传完成");
                    }else{
                        showToast("请添加背景图");
                    }
                    return;
                }
                // Both fields are trimmed, so input made only of whitespace counts as empty and is
                // rejected.
                String name=nameInput.getText().toString().trim();
                String memo=memoInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast("请填写活动名称");
                    return;
                }
                if (TextUtils.isEmpty(memo)) {
                    showToast("请填写活动描述");
                    return;
                }
                // The button stays disabled until a type 2 callback re-enables it; type 1 closes
                // the screen instead.
                submitButton.setEnabled(false);
                progressDialog = new LoadingDialog(ApplyActiveActivity.this);
                progressDialog.show();
                ((ActiveCreateRequest)logic).submit(name,memo,photoUrl,blockId);
            }
        });
    }

    @Override
    public void onLogicCallback(LogicResult result, int crossExcuteType) {
        // Null only if a callback arrives before any submit; the dialog is dismissed for every
        // callback type.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        switch (crossExcuteType) {
            case 1:
                showToast("提交成功");
                finish();
                break;
            case 2:
                submitButton.setEnabled(true);
                showToast(result.getMessage());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked on its own before the RESULT_OK branch, so this toast shows for any request code
        // that returns result code 96.
        if(resultCode==96){
            showToast("裁剪失败：不支持的格式");
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 99://选择图片返回
                    if (data == null) {
                        return;
                    }
                    // Only the first returned path is used; a null or empty list leaves the
                    // current photo unchanged.
                    ArrayList<String> imgList = data.getStringArrayListExtra("RESULT_IMG_PATH");
                    if (imgList == null || imgList.size() == 0) {
                        return;
                    }
                    File f = new File(imgList.get(0));
                    if (f.isFile()) {
                        // Showing the label marks an upload as running until success or fail hides
                        // it again.
                        uploadingText.setVisibility(View.VISIBLE);
                        PhotoUploadManager.getInstance().uploadPhoto(f,TAG, this);
                    } else {
                        showToast(R.string.modify_userinfo_get_img_fail);
                    }
                    break;
                case 69://裁剪图片完成
                    // UCrop.getOutput reads the cropped image's Uri from the result intent; its
                    // path must point to an existing file before upload.
                    Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null) {
                        File temp = new File(resultUri.getPath());
                        if (temp.isFile()) {
                            uploadingText.setVisibility(View.VISIBLE);
                            PhotoUploadManager.getInstance().uploadPhoto(temp,TAG, this);
                        } else {
                            showToast(R.string.modify_userinfo_get_img_fail);
                        }

                    } else {
                        showToast(R.string.modify_userinfo_get_img_fail);
                    }
                    break;
                case 96:
                    showToast(R.string.modify_userinfo_get_img_fail);
                    break;
            }

        }
    }

    @Override
    public void success(String uploadedUrl) {
        uploadingText.setVisibility(View.GONE);
        photoLayout.setVisibility(View.VISIBLE);
        // Replaces any earlier URL, so a second upload changes the image that submit will send.
        photoUrl=uploadedUrl;
        photoBg.setImageURI(uploadedUrl);
    }

    @Override
    public void fail(String err) {
        // photoUrl is left unchanged, so an image uploaded earlier stays the one that will be
        // submitted; an empty error text falls back to a generic upload-failed message.
        uploadingText.setVisibility(View.GONE);
        showToast(TextUtils.isEmpty(err)?"上传失败":err);
    }
}
