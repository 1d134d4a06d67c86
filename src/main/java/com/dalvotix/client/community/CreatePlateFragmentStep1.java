/*
 * Collects a new circle application (name, description, reason, cover image and part) and submits
 * it through CircleApplyList. Base-class hooks read and filter the part list from the arguments,
 * bind views, add input filters, show or fetch the parts in a paged grid with a page indicator,
 * and attach click and text listeners. The cover passes from the picker (request 99) to the
 * cropper (UCrop.REQUEST_CROP) to PhotoUploadManager, and the upload's success callback sets
 * coverUrl and reveals the preview. Saving validates the form, then disables the button and shows
 * a loading dialog until onLogicCallback reports success or failure. onDrawn tells a caller
 * whether any text field has content.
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
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.api.PhotoUploadManager;
import com.dalvotix.client.community.adapter.ChoicePartAdapter;
import com.dalvotix.client.community.event.PositionedText;
import com.dalvotix.client.community.list.CircleApplyList;
import com.dalvotix.client.community.entity.Part;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.PointWidget;
import com.yalantis.ucrop.UCrop;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * 创建圈子
 */
public class CreatePlateFragmentStep1 extends SingBaseSupportFragment implements PhotoUploadManager.UploadCallback {
    /**
     * Preview container; it is made visible in success, after an upload completes.
     */
    private View layoutPhoto;
    private EditText name, memo, reason;
    private ImageView addPhoto;
    private FrescoDraweeView photo, photoBg;
    private ChoicePartAdapter partAdapter;
    private RecyclerView partsView;
    private TextView saveNext, changePhoto, uploading;

    /**
     * Null until an upload succeeds; it is set only in success and must be set before saving.
     */
    private String coverUrl;

    private File imageFile;
    public String photoFileName = "community.png";

    private ArrayList<Part> parts;

    /**
     * Page indicator for the part grid; it is configured only when there are more than six parts.
     */
    private PointWidget pointWidget;

    /**
     * Created on each save attempt and cancelled by the code 2 and 3 callbacks.
     */
    private LoadingDialog uploadingDialog;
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
        // A missing "parts" key leaves the list null, so loadData fetches the parts instead.
        parts = (ArrayList<Part>) arguments.getSerializable("parts");

        if (parts != null) {
            ArrayList<Part> tmp = new ArrayList<>();
            for (Part part : parts) {
                // Entries whose group id parses below zero are removed in place after the loop,
                // which avoids modifying the list mid-iteration. A non-numeric id throws
                // NumberFormatException.
                if (Integer.parseInt(part.getGroup_id()) < 0) {
                    tmp.add(part);
                }
            }
            parts.removeAll(tmp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        KGLog.d("createPlate", "hash:" + this.hashCode());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community_create, null);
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
        pointWidget = (PointWidget) rootView.findViewById(R.id.pointWidget1);
        saveNext = (TextView) rootView.findViewById(R.id.save_next);
        uploading = (TextView) rootView.findViewById(R.id.uploading);
    }

    @Override
    protected void initListeners() {
        // Returns "" to discard inserted text that is exactly a newline or a space, and null to
        // accept everything else, so a pasted "a b" still gets in.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.toString().equals("\n") || source.toString().equals(" ")) {
                    return "";
                }
                return null;
            }
        };
        // Reason gets the whitespace filter plus a four-character cap. Name gets only the
        // whitespace filter, because its length is handled by the TextWatcher in initAdapter.
        reason.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(4)});
        name.setFilters(new InputFilter[]{filter});
    }

    @Override
    protected void loadData() {
        // Non-empty argument parts are shown immediately; otherwise fetchApplyParts replies with
        // code 1 in onLogicCallback.
        if (parts != null && !parts.isEmpty()) {
            showParts(this.parts);
        } else {
            ((CircleApplyList) logic).fetchApplyParts();
        }
    }

    private void showParts(ArrayList<Part> parts) {
        // Each call builds a new layout manager, snap helper and adapter, so any earlier selection
        // is dropped.
        PagerGridLayoutManager manager = new PagerGridLayoutManager(2, 3, 1);
        partsView.setLayoutManager(manager);
        PagerGridSnapHelper snapHelper = new PagerGridSnapHelper();
        snapHelper.attachToRecyclerView(partsView);
        partAdapter = new ChoicePartAdapter(getActivity(), parts, tag);
        partsView.setAdapter(partAdapter);

        // The indicator is only set up past one page's worth: 7 parts give (7 + 5) / 6 = 2 points,
        // and 13 give 3. The page listener is attached only here, so with six or fewer parts the
        // widget keeps its layout state.
        if (parts.size() > 6) {
            pointWidget.setPointCount((parts.size() + 5) / 6);
            pointWidget.setVisibility(View.VISIBLE);
            // onPageSelect passes the page index to the indicator; page size changes are ignored.
            manager.setPageListener(new PagerGridLayoutManager.PageListener() {
                @Override
                public void onPageSelect(int i) {
                    pointWidget.setPoint(i);
                }

                @Override
                public void onPageSizeChanged(int i) {

                }
            });
        }
    }


    @Override
    protected void initAdapter() {
        // Both buttons open the single-image picker with request code 99, which onActivityResult
        // handles.
        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.toImageGridChoiceActivity(CreatePlateFragmentStep1.this, false, 1, 99, null);
            }
        });

        changePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.toImageGridChoiceActivity(CreatePlateFragmentStep1.this, false, 1, 99, null);
            }
        });

        // The checks run in a fixed order, and the first one that fails shows its toast and
        // returns.
        saveNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible uploading label means a cover is still in flight; an empty coverUrl
                // otherwise means none was chosen.
                if (uploading.getVisibility() == View.VISIBLE) {
                    showToast("等待图片上传完成");
                    return;
                }
                if (TextUtils.isEmpty(coverUrl)) {
                    showToast("请添加封面");
                    return;
                }

                // The trimmed values are both validated and submitted, so a memo made only of
                // spaces counts as empty.
                String name = CreatePlateFragmentStep1.this.name.getText().toString().trim();
                String memo = CreatePlateFragmentStep1.this.memo.getText().toString().trim();
                String reason = CreatePlateFragmentStep1.this.reason.getText().toString().trim();

                if (TextUtils.isEmpty(name)) {
                    showToast("请填写圈子名称");
                    return;
                }

                if (TextUtils.isEmpty(memo)) {
                    showToast("请填写简介");
                    return;
                }

                // partAdapter stays null until showParts runs, which covers a part fetch that has
                // not returned yet.
                if (CreatePlateFragmentStep1.this.partAdapter == null || CreatePlateFragmentStep1.this.partAdapter.getSelectedPart() == null) {
                    showToast("请选择圈子所属");
                    return;
                }
                // Disabling the button and showing the dialog block repeat taps until the code 2
                // or 3 callback re-enables the button.
                saveNext.setEnabled(false);
                uploadingDialog = new LoadingDialog(getActivity());
                uploadingDialog.show();
                // Reports this step to CommunityStats before the request is sent.
                CommunityStats.reportCircleCreateNext();

                ((CircleApplyList) logic).submitApply(name, coverUrl, reason, memo, CreatePlateFragmentStep1.this.partAdapter.getSelectedPart().getGroup_id());

            }
        });

        name.addTextChangedListener(new TextWatcher() {

            private int selectionEnd;
            private int selectionStart;

            // Allows maxLength * 2 = 20 weighted units, which is 10 wide characters or 20 ASCII
            // ones.
            private int maxLength = 10;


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
                    // Example: with 19 ASCII characters typed, adding "中" at the end gives 21
                    // units. The selection is 20, so delete(19, 20) removes it and the count
                    // returns to 19.
                    while (countChars(s.toString()) > maxLength * 2) {
                        s.delete(selectionStart - 1, selectionEnd);
                        showToast("最多输入10个字哦~");
                        selectionStart -= 1;
                        selectionEnd -= 1;
                    }
                }
                // Moves the cursor to the end after any trimming, wherever the edit happened.
                name.setSelection(s.length());
            }

            // 宽字符计为 2，其余计为 1
            private int countChars(String t) {
                char[] ss = t.toCharArray();
                int count = 0;
                for (int i = 0; i < ss.length; i++) {
                    // Any char at or above 128 counts 2 and every other char counts 1, so "ab中"
                    // counts 4.
                    if ((ss[i] >= '\u2e80' && ss[i] <= '\ufe4f') || (ss[i] >= '\ua13f' && ss[i] <= '\uaa40') || ss[i] >= 128)
                        count += 2;
                    else count += 1;
                }
                return count;
            }

        });
    }


    /**
     * Code 1 carries the fetched part list, 2 the new application's id as a String, and 3 a
     * failure message.
     */
    @Override
    public void onLogicCallback(LogicResult logicResult, int code) {
        switch (code) {
            case 1:
                ArrayList<Part> parts = (ArrayList<Part>) logicResult.getReturnObject();
                showParts(parts);
                break;
            case 2:
                // The new id is posted on the EventBus in a PositionedText with position 1, for
                // subscribers to act on.
                String id = (String) logicResult.getReturnObject();
                PositionedText positionedText = new PositionedText(1);
                positionedText.text = id;
                EventBus.getDefault().post(positionedText);
                // Both result codes cancel the dialog opened by the save handler and re-enable the
                // button.
                uploadingDialog.cancel();
                saveNext.setEnabled(true);
                break;
            case 3:
                showToast(logicResult.getMessage());
                saveNext.setEnabled(true);
                uploadingDialog.cancel();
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

    /**
     * Returns true when any trimmed name, memo or reason text is present; a cover alone does not
     * count, and a memo of only spaces gives false.
     */
    public boolean onDrawn() {
        String name = this.name.getText().toString().trim();
        String memo = this.memo.getText().toString().trim();
        String reason = this.reason.getText().toString().trim();
        if (!TextUtils.isEmpty(name)
                || !TextUtils.isEmpty(memo)
                || !TextUtils.isEmpty(reason)) {
            return true;
        }
        return false;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shown for an error result under any request code; the switch below runs only for
        // RESULT_OK.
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
                    // Only the first path is cropped; a null or empty list does nothing.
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
                        // The uploading label shown here makes saving wait until success or fail
                        // hides it.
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
     * Upload callback: reveals the preview, stores the returned URL as the cover to submit, and
     * loads it into both image views.
     */
    @Override
    public void success(String pic_url) {
        uploading.setVisibility(View.GONE);
        layoutPhoto.setVisibility(View.VISIBLE);
        coverUrl = pic_url;
        photoBg.loadResizedImage(pic_url, 25);
        photo.setImageURI(pic_url);
    }

    /**
     * coverUrl is unchanged, so if no earlier upload succeeded, saving still stops at the cover
     * check.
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
