/*
 * Collects a nickname, a sex choice and an optional avatar for a newly registering user, and
 * submits them as a RegEntity through a RegisterCallback logic object. The entity arrives in the
 * fragment arguments from newInstance, is read back in handleArguments and is filled in by
 * submitProfile. The avatar path runs from the image grid (request 99) to a 400x400 square crop
 * (UCrop.REQUEST_CROP) and then to an async upload. That upload's success callback stores the
 * returned URL in imageUrl, which the next submit sends. The register result returns to
 * onLogicCallback, which closes the loading dialog and, on code 201905, logs the user in and
 * finishes the host activity.
 */
package com.dalvotix.client.login.onekey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.PopupManager;
import com.dalvotix.client.login.model.LoginState;
import com.dalvotix.client.login.onekey.a.OneKeyMarker;
import com.dalvotix.client.login.onekey.b.RegisterCallback;
import com.dalvotix.client.login.onekey.entity.RegEntity;
import com.dalvotix.client.login.onekey.quicklogin.CheckCallback;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.UploadImageUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.yalantis.ucrop.UCrop;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

public class FillInfoFragment extends BaseLoginFragment implements UploadImageUtils.UploadPhotoCallback{

    private FrescoDraweeView photoHead;
    private EditText nicknameEdit;
    private TextView submitButton;
    private TextView skipButton;
    private RadioGroup sexGroup;

    /**
     * Uploaded avatar URL; it stays empty until success() runs, so a submit made before any upload
     * sends an empty image.
     */
    private String imageUrl = "";
    private File imageFile;
    /**
     * Output file name handed to the crop step for the cropped avatar.
     */
    public String avatarFileName = "fill_sing_user_icon.png";
    private LoadingDialog loadingDialog;
    /**
     * Registration data passed in through the arguments and changed in place by submitProfile
     * before each register call.
     */
    private RegEntity regEntity;

    @Override
    protected BaseLogic createLogic() {
        // The returned RegisterCallback becomes the base class's logic, which submitProfile casts
        // back to RegisterCallback.
        return onDrawn();
    }

    /**
     * Packs every parameter into the arguments bundle so they survive fragment recreation;
     * regEntity must be Serializable and is read back under the same key in handleArguments.
     */
    public static FillInfoFragment newInstance(int key, boolean showbtn, boolean showTitle, RegEntity regEntity, String title){
        FillInfoFragment fragment = new FillInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from_key", key);
        bundle.putBoolean("IS_SHOW_BackBtn", showbtn);
        bundle.putBoolean("IS_SHOW_TITLE_BAR", showTitle);
        bundle.putString("title", title);
        bundle.putSerializable("regEntity", regEntity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        OneKeyLoginHelper.reportExposure2020();
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        regEntity = (RegEntity)bundle.getSerializable("regEntity");
    }

    protected RegisterCallback onDrawn() {
        return new RegisterCallback(tag,this);
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        photoHead = v.findViewById(R.id.photo_head);
        nicknameEdit = v.findViewById(R.id.et_nickname);
        submitButton = v.findViewById(R.id.bt_do);
        skipButton = v.findViewById(R.id.bt_skip);
        sexGroup = v.findViewById(R.id.rg_sex);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        photoHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 99 is matched in onActivityResult, where the first chosen path goes
                // on to cropping.
                ActivityUtils.toImageGridChoiceActivity(FillInfoFragment.this, false, 1, 99, null);

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitProfile(false);
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitProfile(true);
            }
        });
    }

    /**
     * Skip and submit share this path, and skip only lifts the empty-nickname check. A skipped
     * submit still sends the trimmed nickname (possibly empty), the current imageUrl and the
     * checked sex.
     */
    private void submitProfile(boolean userSkipAction) {
        OneKeyLoginHelper.reportClick2021();

        String nickName = nicknameEdit.getText().toString().trim();
        if(!userSkipAction && TextUtils.isEmpty(nickName)){
            showToast("亲，你的昵称还没填呢~");
            return;
        }
        regEntity.setNickname(nickName);
        regEntity.setImg(imageUrl);

        // rb_man maps to 0 and rb_woman to 1; with no button checked neither case matches and the
        // entity keeps the sex it already held.
        int checkedRadioButtonId = sexGroup.getCheckedRadioButtonId();
        switch (checkedRadioButtonId){
            case R.id.rb_man:
                regEntity.setSex(0);
                break;
            case R.id.rb_woman:
                regEntity.setSex(1);
                break;
        }
        // The dialog is built once and reused, and back or an outside touch cannot dismiss it, so
        // it stays up until onLogicCallback cancels it.
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
        ((RegisterCallback)logic).register(regEntity);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onLogicCallback(LogicResult result, int logicWhat) {
        // The dialog is closed before any branch, including for codes this switch ignores.
        if(loadingDialog!=null){loadingDialog.cancel();}
        switch (logicWhat) {
            case 201904:
                showToast(result.getMessage());
                break;
            case 201905:
                // This check runs when the flag is set and the result carries a positive user id
                // and a non-empty name. A host activity implementing CheckCallback may then stop
                // the flow by returning false from onCheck, and the login steps below never run.
                if (LoginState.skipBackgroundService) {
                    int bindedUserId = result.getArg1();
                    String oldSystemUsername = result.getStr1();
                    if (bindedUserId > 0 && !TextUtils.isEmpty(oldSystemUsername) && getActivity() != null && getActivity() instanceof CheckCallback) {
                        boolean doGoNext = ((CheckCallback) getActivity()).onCheck(false, false, bindedUserId, oldSystemUsername);
                        if (!doGoNext) {
                            return;
                        }
                    }
                }
                // result.getArg1() is read again here, so the same id serves both the check above
                // and the new-user marking.
                PopupManager.getInstance().markNewRegUser(result.getArg1());
                showToast(result.getMessage());
                MyApplication.getInstance().loginSuccess();
                EventBus.getDefault().post(new OneKeyMarker());
                getActivity().finish();
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before and apart from the RESULT_OK switch, so a crop error shows this toast
        // whatever the request code.
        if (resultCode == UCrop.RESULT_ERROR) {
            showToast("裁剪失败：不支持的格式");
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null) {
                        // Only an existing regular file is uploaded; a null output or a path that
                        // is not a file shows the fetch-failure message instead.
                        File f = new File(resultUri.getPath());
                        if (f.isFile()) {
                            UploadImageUtils uploadImageUtils = UploadImageUtils.getInstance();
                            uploadImageUtils.uploadFileAsync(f, this);
                        } else {
                            showToastRes(R.string.modify_userinfo_get_img_fail);
                        }
                    } else {
                        showToastRes(R.string.modify_userinfo_get_img_fail);
                    }
                    break;
                case UCrop.RESULT_ERROR:
                    showToastRes(R.string.modify_userinfo_get_img_fail);
                    break;
                case 99:
                    if (data == null) {
                        return;
                    }
                    ArrayList<String> paths = data.getStringArrayListExtra("RESULT_IMG_PATH");
                    if (paths == null || paths.size() == 0) {
                        return;
                    }
                    // Only the first path is used, as the grid was opened for one image; the crop
                    // is 400 by 400 pixels at a 1:1 aspect ratio.
                    File iconImageFile = new File(paths.get(0));
                    imageFile = iconImageFile;
                    Uri imageUri = Uri.fromFile(iconImageFile);
                    ToolUtils.cropImage(FillInfoFragment.this, imageUri, avatarFileName, 400, 400, 1.0F, 1.0F);
                    break;
            }
        }
    }

    @Override
    public void success(final String imgUrl) {
        showToast("头像上传成功");
        // Stored for the next submitProfile call; a finished upload does not itself submit the
        // profile.
        imageUrl = imgUrl;
        photoHead.setImageURI(imgUrl);
    }

    @Override
    public void fail(String err) {
        showToast(err);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        OneKeyLoginHelper.reportClick2023();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fill_info;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void initState2() {

    }
}
