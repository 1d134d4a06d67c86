/*
 * Lets the user edit a circle application that was already submitted, prefilled from the
 * BlockApply passed in the arguments, and resubmit it. Base-class hooks read the arguments, bind
 * views, fill the form and add input filters, show or fetch the part grid, and attach click and
 * text listeners. A cover passes from the image picker (request 99) to the cropper
 * (UCrop.REQUEST_CROP) to PhotoUploadManager, and the upload's success callback stores the
 * returned URL in coverUrl. Saving checks the form, refuses a submission identical to the stored
 * application, and otherwise hands the fields to CircleApplyList, whose results come back through
 * onLogicCallback.
 */
package com.dalvotix.client.community;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;
import com.dalvotix.client.R;
import com.dalvotix.client.api.PhotoUploadManager;
import com.dalvotix.client.community.adapter.ChoicePartAdapter;
import com.dalvotix.client.community.event.PositionedText;
import com.dalvotix.client.community.list.CircleApplyList;
import com.dalvotix.client.community.entity.BlockApply;
import com.dalvotix.client.community.entity.Part;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.yalantis.ucrop.UCrop;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * 修改圈子申请
 */
public class CreatePlateFragmentNeedChange extends SingBaseSupportFragment implements PhotoUploadManager.UploadCallback {


    /**
     * The name length is limited by the TextWatcher added in initAdapter, and reason by the
     * filters set in initListeners.
     */
    private EditText name, memo, reason;
    private ImageView addPhoto;
    private FrescoDraweeView photo, photoBg;
    private ChoicePartAdapter partAdapter;
    private RecyclerView partsView;
    private TextView saveNext, changePhoto, uploading;

    /**
     * Container for the photo and photoBg previews; it is made visible as soon as an existing
     * application is loaded.
     */
    private View layoutPhoto;
    /**
     * URL of the current cover: first the application's own image, then the URL from each
     * successful upload. It is both submitted and compared for changes.
     */
    private String coverUrl;

    private File imageFile;
    public String photoFileName = "community.png";

    /**
     * Part choices from the arguments, with negative-id entries removed; if this is null or empty,
     * loadData fetches the parts instead.
     */
    private ArrayList<Part> parts;

    /**
     * The application being edited: the form is filled from it, and the save handler compares
     * against it and sends its apply id.
     */
    private BlockApply blockApply;

    @Override
    protected BaseLogic createLogic() {
        return newPresenter();
    }

    /**
     * Both createLogic and the casts in loadData and the click handler rely on this returning a
     * CircleApplyList.
     */
    protected CircleApplyList newPresenter() {
        return new CircleApplyList(tag, this);
    }


    @Override
    protected void handleArguments(Bundle arguments) {
        // Both values are Serializable extras, and a missing key leaves the field null.
        parts = (ArrayList<Part>) arguments.getSerializable("parts");
        blockApply = (BlockApply) arguments.getSerializable("apply");

        if (parts != null) {
            ArrayList<Part> tmp = new ArrayList<>();
            for (Part part : parts) {
                // Parts whose group id parses below zero are collected and then removed from the
                // caller's list in place, so ids "3", "-1", "5" leave only 3 and 5. A non-numeric
                // id throws NumberFormatException here.
                if (Integer.parseInt(part.getGroup_id()) < 0) {
                    tmp.add(part);
                }
            }
            // Removing after the loop avoids changing the list while the for-each iterates over
            // it, which can throw ConcurrentModificationException.
            parts.removeAll(tmp);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community_change, null);
    }


    @Override
    protected void initViews(View rootView) {
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        addPhoto = (ImageView) rootView.findViewById(R.id.add_photo);
        photo = (FrescoDraweeView) rootView.findViewById(R.id.photo);
        layoutPhoto = rootView.findViewById(R.id.layout_photo);
        photoBg = (FrescoDraweeView) rootView.findViewById(R.id.photo_bg);
        changePhoto = (TextView) rootView.findViewById(R.id.change_photo);
        name = (EditText) rootView.findViewById(R.id.name);
        memo = (EditText) rootView.findViewById(R.id.memo);
        reason = (EditText) rootView.findViewById(R.id.reason);
        partsView = (RecyclerView) rootView.findViewById(R.id.parts);
        saveNext = (TextView) rootView.findViewById(R.id.save_next);
        uploading = (TextView) rootView.findViewById(R.id.uploading);
    }

    @Override
    protected void initListeners() {
        // Without an application the form starts empty and coverUrl stays null, so saving stops at
        // the cover check.
        if (blockApply != null) {
            layoutPhoto.setVisibility(View.VISIBLE);
            photoBg.loadResizedImage(blockApply.getImg_url(), 25);
            photo.setImageURI(blockApply.getImg_url());

            name.setText(blockApply.getName());
            memo.setText(blockApply.getDescription());
            reason.setText(blockApply.getMember_name());
            // Seeding coverUrl with the existing image lets the user save text-only changes
            // without uploading a new cover.
            coverUrl = blockApply.getImg_url();
        }

        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning "" drops the insertion only when the inserted text is exactly a
                // newline or a space; returning null keeps it. A pasted "a b" therefore passes
                // through unchanged.
                if (source.toString().equals("\n") || source.toString().equals(" ")) {
                    return "";
                }
                return null;
            }
        };
        // Filters run in array order, so the whitespace filter runs before the four-character cap.
        reason.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(4)});
        name.setFilters(new InputFilter[]{filter});
    }

    @Override
    protected void loadData() {
        // Parts from the arguments are shown at once; otherwise fetchApplyParts replies through
        // onLogicCallback with code 1.
        if (parts != null && !parts.isEmpty()) {
            showParts(this.parts);
        } else {
            ((CircleApplyList) logic).fetchApplyParts();
        }
    }

    /**
     * Called from loadData or from the code 1 callback. Each call builds a fresh layout manager,
     * snap helper and adapter, which drops any earlier selection.
     */
    private void showParts(ArrayList<Part> parts) {
        PagerGridLayoutManager manager = new PagerGridLayoutManager(2, 3, 1);
        partsView.setLayoutManager(manager);
        PagerGridSnapHelper snapHelper = new PagerGridSnapHelper();
        snapHelper.attachToRecyclerView(partsView);
        partAdapter = new ChoicePartAdapter(getActivity(), parts, tag);
        // Preselects the application's current part so that an untouched selection matches in the
        // save handler's no-change check.
        if (blockApply != null) {
            partAdapter.selectPartById(String.valueOf(blockApply.getGroup_id()));
        }
        partsView.setAdapter(partAdapter);
    }


    @Override
    protected void initAdapter() {
        // Both buttons open the same single-image picker with request code 99, which
        // onActivityResult handles.
        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.toImageGridChoiceActivity(CreatePlateFragmentNeedChange.this, false, 1, 99, null);
            }
        });

        changePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.toImageGridChoiceActivity(CreatePlateFragmentNeedChange.this, false, 1, 99, null);
            }
        });

        saveNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty coverUrl with the uploading label visible means a cover is still in
                // flight; otherwise none was chosen. While a replacement upload is pending,
                // coverUrl still holds the previous cover, so that case also blocks saving.
                if (TextUtils.isEmpty(coverUrl) || uploading.getVisibility() == View.VISIBLE) {
                    if (uploading.getVisibility() == View.VISIBLE) {
                        showToast("等待图片上传完成");
                    } else {
                        showToast("请添加封面");
                    }
                    return;
                }

                // These values are not trimmed, so they are compared and submitted exactly as
                // typed.
                String name = CreatePlateFragmentNeedChange.this.name.getText().toString();
                String memo = CreatePlateFragmentNeedChange.this.memo.getText().toString();
                String reason = CreatePlateFragmentNeedChange.this.reason.getText().toString();

                if (TextUtils.isEmpty(name)) {
                    showToast("请填写圈子名称");
                    return;
                }

                if (TextUtils.isEmpty(memo)) {
                    showToast("请填写简介");
                    return;
                }

                // The adapter stays null until showParts runs, which covers a part fetch that has
                // not returned yet.
                if (CreatePlateFragmentNeedChange.this.partAdapter == null || CreatePlateFragmentNeedChange.this.partAdapter.getSelectedPart() == null) {
                    showToast("请选择圈子所属");
                    return;
                }

                // When cover, name, memo, reason and part id all equal the stored application, a
                // dialog says nothing changed and nothing is submitted.
                if (coverUrl.equals(blockApply.getImg_url()) && name.equals(blockApply.getName()) && memo.equals(blockApply.getDescription())
                        && reason.equals(blockApply.getMember_name()) && CreatePlateFragmentNeedChange.this.partAdapter.getSelectedPart().getGroup_id().equals(String.valueOf(blockApply.getGroup_id()))) {
                    new LogoutDialog(getActivity()).setTitle("你还没有做任何修改").hideButtons(true).setExitButtonText("我再改改").show();
                    return;
                }


                ((CircleApplyList) logic).submitApplyDetailed(name, coverUrl, reason, memo, CreatePlateFragmentNeedChange.this.partAdapter.getSelectedPart().getGroup_id(),
                        String.valueOf(blockApply.getApply_id()));

            }
        });

        // Limits the name by a weighted count rather than by character count, deleting characters
        // before the cursor after each edit.
        name.addTextChangedListener(new TextWatcher() {

            private int selectionEnd;
            private int selectionStart;

            // The limit checked is maxLength * 2 = 40 weighted units, which is 20 wide characters
            // or 40 ASCII ones.
            private int maxLength = 20;


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = name.getSelectionStart();
                selectionEnd = name.getSelectionEnd();
                if (!TextUtils.isEmpty(name.getText())) {
                    // Example: with 40 ASCII units typed and the cursor at the end, adding "中"
                    // makes 42 units. selectionStart and selectionEnd are 41, so delete(40, 41)
                    // removes it and the loop stops at 40.
                    while (countChars(s.toString()) > maxLength * 2) {
                        s.delete(selectionStart - 1, selectionEnd);
                        showToast("最多输入10个字哦~");
                        selectionStart -= 1;
                        selectionEnd -= 1;
                    }
                }
                // The cursor then moves to the end, wherever the edit happened.
                name.setSelection(s.length());
            }

            // 宽字符计为 2，其余计为 1
            private int countChars(String t) {
                char[] ss = t.toCharArray();
                int count = 0;
                for (int i = 0; i < ss.length; i++) {
                    // Any char at or above 128 counts 2 and every other char counts 1, so "ab中"
                    // counts 1 + 1 + 2 = 4.
                    if ((ss[i] >= '\u2e80' && ss[i] <= '\ufe4f') || (ss[i] >= '\ua13f' && ss[i] <= '\uaa40') || ss[i] >= 128)
                        count += 2;
                    else count += 1;
                }
                return count;
            }

        });
    }


    /**
     * Code 1 carries the fetched part list, 2 means the resubmission succeeded, and 3 carries a
     * failure message; other codes are ignored.
     */
    @Override
    public void onLogicCallback(LogicResult logicResult, int code) {
        switch (code) {
            case 1:
                ArrayList<Part> parts = (ArrayList<Part>) logicResult.getReturnObject();
                showParts(parts);
                break;
            case 2:
                showToast("提审成功");
                // Posts the edited application's id on the EventBus in a PositionedText with
                // position 1, for subscribers to react to the resubmission.
                PositionedText positionedText = new PositionedText(1);
                positionedText.text = String.valueOf(blockApply.getApply_id());
                EventBus.getDefault().post(positionedText);
                break;
            case 3:
                showToast(logicResult.getMessage());
                break;
        }
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void initState2() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This toast appears for an error result whatever the request code; the switch below runs
        // only for RESULT_OK.
        if (resultCode == UCrop.RESULT_ERROR) {
            showToast("裁剪失败：不支持的格式");
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 99:
                    // 选择图片返回
                    if (data == null) {
                        return;
                    }
                    // Only the first returned path is used; a null or empty list does nothing.
                    final ArrayList<String> images = data.getStringArrayListExtra("RESULT_IMG_PATH");
                    if (images != null && images.size() != 0) {
                        String imgpath = images.get(0);
                        // The picked file becomes the crop source, and the cropper's answer
                        // arrives under UCrop.REQUEST_CROP.
                        imageFile = new File(imgpath);
                        // 裁剪封面
                        ToolUtils.cropImage(this, Uri.fromFile(imageFile), photoFileName, 750, 750, 1, 1);
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    // 从裁剪返回
                    Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null) {
                        UCrop.getOutputImageWidth(data);
                        UCrop.getOutputImageHeight(data);
                        File localFile = new File(resultUri.getPath());
                        // The uploading label shown here makes the save handler wait until success
                        // or fail hides it.
                        if (localFile.isFile()) {
                            // 上传裁剪后的封面
                            uploading.setVisibility(View.VISIBLE);
                            PhotoUploadManager.getInstance().uploadPhoto(localFile, tag, this);
                        } else {
                            showToastRes(R.string.modify_userinfo_get_img_fail);
                        }
                    } else {
                        showToastRes(R.string.modify_userinfo_get_img_fail);
                    }
                    break;
                case UCrop.RESULT_ERROR:
                    // 裁剪异常
                    showToastRes(R.string.modify_userinfo_get_img_fail);
                    break;
            }
        }
    }


    /**
     * Upload callback: the returned URL becomes the cover to submit, and both preview views switch
     * to it.
     */
    @Override
    public void success(String pic_url) {
        uploading.setVisibility(View.GONE);
        coverUrl = pic_url;
        photo.setImageURI(pic_url);
        photoBg.loadResizedImage(pic_url, 25);
    }

    /**
     * coverUrl is left untouched, so after a failed replacement the previous cover is still the
     * one saved.
     */
    @Override
    public void fail(String reason) {
        uploading.setVisibility(View.GONE);
        if (TextUtils.isEmpty(reason))
            showToast("上传失败");
        else
            showToast(reason);
    }
}
