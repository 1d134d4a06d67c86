/*
 * Lets the user pick a picture, crop it and upload it, while showing a list of parts from the
 * arguments or fetched from the server. The flow runs through onActivityResult: an image-picker
 * result with request code 99 starts a square crop, and the crop result with UCrop.REQUEST_CROP
 * starts the upload. PhotoUploadManager then reports back through success or fail, and either one
 * hides the uploading indicator. Part lists come from handleArguments, or else from
 * CircleApplyList through onLogicCallback with methodID 1.
 */
package com.dalvotix.client.community;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.api.PhotoUploadManager;
import com.dalvotix.client.community.entity.Part;
import com.dalvotix.client.community.list.CircleApplyList;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

public class CreatePlateFragmentStep2 extends SingBaseSupportFragment implements PhotoUploadManager.UploadCallback {

    private TextView comesView;

    private FrescoDraweeView photoView;
    private TextView memoView;
    private TextView saveNextView;

    private TextView uploadingView;

    private String imageUrl;

    /**
     * Null when the "parts" argument is absent; otherwise it holds the passed list minus entries
     * with a negative group id.
     */
    private ArrayList<Part> parts;

    /**
     * Output file name handed to ToolUtils.cropImage for the cropped picture.
     */
    public String cropFileName = "community.png";

    @Override
    protected BaseLogic createLogic() {
        return buildPresenter();
    }

    protected CircleApplyList buildPresenter() {
        return new CircleApplyList(tag, this);
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        // Unchecked cast; the argument must be a serialized ArrayList of Part.
        parts = (ArrayList<Part>) arguments.getSerializable("parts");
        if (parts == null) {
            return;
        }
        // Drop parts whose group id is negative
        ArrayList<Part> ps = new ArrayList<>();
        // Integer.parseInt throws NumberFormatException for a non-numeric group id. Matches are
        // gathered first and removed afterwards, because removing inside this for-each would throw
        // ConcurrentModificationException. For example, ids "-3", "0" and "5" leave "0" and "5".
        for (Part part : parts) {
            if (Integer.parseInt(part.getGroup_id()) < 0) {
                ps.add(part);
            }
        }
        parts.removeAll(ps);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_community_create, null);
        return v;
    }

    @Override
    protected void initViews(View rootView) {
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        comesView = (TextView) rootView.findViewById(R.id.comes);
        photoView = (FrescoDraweeView) rootView.findViewById(R.id.photo);
        memoView = (TextView) rootView.findViewById(R.id.memo);
        saveNextView = (TextView) rootView.findViewById(R.id.save_next);
        uploadingView = (TextView) rootView.findViewById(R.id.uploading);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initAdapter() {
    }

    @Override
    protected void loadData() {
        // Server fetch happens only when the arguments gave no parts or an empty list; its result
        // returns through onLogicCallback.
        if (parts != null && !parts.isEmpty()) {
            showParts(parts);
        } else {
            ((CircleApplyList) logic).fetchApplyParts();
        }
    }

    @Override
    protected void initState2() {

    }

    private void showParts(ArrayList<Part> parts) {
    }

    @Override
    public void onLogicCallback(LogicResult result, int methodID) {
        switch (methodID) {
            case 1:
                // methodID 1 carries the fetched part list as its return object.
                showParts((ArrayList<Part>) result.getReturnObject());
                break;
            case 2:
                String str = (String) result.getReturnObject();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the RESULT_OK test, since a crop error is not RESULT_OK and would
        // otherwise return without any message.
        if (resultCode == UCrop.RESULT_ERROR) {
            showToast("裁剪失败：不支持的格式");
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case UCrop.REQUEST_CROP:
                Uri uri = UCrop.getOutput(data);
                if (uri == null) {
                    showToastRes(R.string.modify_userinfo_get_img_fail);
                } else {
                    // Uses the URI's path directly, so the crop output must be a file URI.
                    File uploadFile = new File(uri.getPath());
                    if (uploadFile.isFile()) {
                        // Stays visible until success or fail hides it.
                        uploadingView.setVisibility(View.VISIBLE);
                        PhotoUploadManager.getInstance().uploadPhoto(uploadFile, tag, this);
                    } else {
                        showToastRes(R.string.modify_userinfo_get_img_fail);
                    }
                }
                break;
            // Request code 96 only shows the image-failure message.
            case 96:
                showToastRes(R.string.modify_userinfo_get_img_fail);
                break;
            case 99:
                if (data == null) {
                    return;
                }
                // Only the first returned path is used; it is cropped to 750 by 750 pixels with a
                // 1:1 aspect ratio. The result comes back here as UCrop.REQUEST_CROP.
                ArrayList<String> list = data.getStringArrayListExtra("RESULT_IMG_PATH");
                if (list == null || list.size() == 0) {
                    return;
                }
                ToolUtils.cropImage(getActivity(), Uri.fromFile(new File(list.get(0))), cropFileName, 750, 750, 1.0F, 1.0F);
                break;
        }
    }

    @Override
    public void success(String url) {
        uploadingView.setVisibility(View.GONE);
        // imageUrl is set only here, so it stays null until an upload succeeds.
        imageUrl = url;
        photoView.setImageURI(url);
    }

    @Override
    public void fail(String msg) {
        uploadingView.setVisibility(View.GONE);
        // Falls back to a fixed message when msg is null or empty.
        showToast(TextUtils.isEmpty(msg) ? "上传失败" : msg);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
}
