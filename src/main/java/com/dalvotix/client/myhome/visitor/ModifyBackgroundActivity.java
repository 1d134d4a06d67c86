/*
 * Shows a paged two-column grid of background images and applies the user's choice. Preset
 * backgrounds are applied through BackgroundListTask.requestCustomBackground, while tile position
 * 1 leads to image choice, cropping and BackgroundListTask.uploadBackgroundImage. Every result
 * comes back through onLogicCallback as a numeric code. On success the chosen URL is posted on the
 * EventBus as IndexedValue(3, url) and the screen finishes. currentBackground comes from the
 * intent and marks the background already in use, and selectedBackground holds the pending choice
 * between the click and the result.
 */
package com.dalvotix.client.myhome.visitor;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.ui.BuyVipActivity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.yalantis.ucrop.UCrop;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ModifyBackgroundActivity extends TDataListActivity {

    /**
     * Output file name handed to ToolUtils.cropImage when a picked image is cropped.
     */
    public String PHOTO_TEMP_HEAD_PATH = "background.png";
    /**
     * 加载框
     **/
    private MessageLoadingDialog loadingDialog;
    /**
     * URL read from the "UBG" intent extra; a tapped item whose URL equals it is reported as
     * already in use and no request is sent.
     */
    private String currentBackground;
    /**
     * Set from the tapped item before the request, replaced by the server's return object on code
     * 1, cleared on 10077/10078, and posted on the EventBus on success.
     */
    private String selectedBackground;
    private BackgroundAdapter adapter2;
    /**
     * Used both as the list page size and as the divisor that turns the list offset into a page
     * number.
     */
    private int pageSize4 = 20;
    private LogoutDialog vipDialog;

    @Override
    protected int createContetntView() {
        return R.layout.activity_modifybackground;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected BaseLogic creatLogic() {
        // Each call constructs a new BackgroundListTask, so creatLogic and provideListLogic each
        // return their own instance.
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Returns the adapter built in initClass, so this yields null if it is called before
        // initClass.
        return checkLogin();
    }

    protected BackgroundListTask reloadAfterLogin() {
        return new BackgroundListTask(TAG, this);
    }

    @Override
    protected void initClass() {
        super.initClass();
        setPageSize(pageSize4);
        // The adapter receives currentBackground as it stands at this moment. It is still null
        // unless readIntentData has already run.
        adapter2 = new BackgroundAdapter(this, items, itemClickListener);
        adapter2.setSelectedUrl(currentBackground);
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("空间背景");
        backButton.setVisibility(View.VISIBLE);
        ((GridLayoutManager) refreshLayout.getRecyclerView().getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });
        refreshLayout.setRefreshView(null);

        // Shown when a user whose VG is 0 or 1 taps tile 1 or a VIP-only background; its right
        // button opens BuyVipActivity.
        vipDialog = new LogoutDialog(this);
        vipDialog.setTitle("开通VIP即刻尊享VIP专属背景，还可以自定义个人空间背景哦！").setCancelText("取消").setExitText("购买").setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                Intent intent = new Intent(ModifyBackgroundActivity.this, BuyVipActivity.class);
                startActivity(intent);
            }
        });
        // Shown during an upload and cancelled at the start of every logic callback, whatever the
        // result code.
        loadingDialog = new MessageLoadingDialog(this);

    }

    @Override
    protected void readIntentData(Intent intent) {
        currentBackground = intent.getStringExtra("UBG");
    }

    @Override
    protected void beginAction() {
        super.beginAction();
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new GridLayoutManager(this, 2);
    }

    /**
     * Converts the offset into a 1-based page number with pageSize4 = 20: offset 0 asks for page
     * 1, and offset 40 asks for page 3.
     */
    @Override
    protected void toGetDataList() {
        ((BackgroundListTask) logic).requestSetBackground(offset / pageSize4 + 1, pageSize4);
    }

    protected BackgroundAdapter checkLogin() {

        return adapter2;
    }

    @Override
    public void onLogicCallback(LogicResult result, int returnCode) {
        // The dialog is closed first, so any result, including an unknown code, ends the waiting
        // state.
        if (loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        super.onLogicCallback(result, returnCode);
        switch (returnCode) {

            // Success: the server's return object becomes the new background, it is broadcast, and
            // the screen closes.
            case 1:
                if (!TextUtils.isEmpty(result.getMessage())) {
                    ToolUtils.showToast(this, result.getMessage());
                }
                selectedBackground = (String) result.getReturnObject();
                KGLog.d("picture", "back:" + selectedBackground);
                EventBus.getDefault().post(new IndexedValue(3, selectedBackground));
                finish();
                break;
            // Broadcasts the URL stored at click time rather than a returned value, and clears the
            // adapter's uploading marker before closing.
            case 10076:
                if (!TextUtils.isEmpty(result.getMessage())) {
                    ToolUtils.showToast(this, result.getMessage());
                }
                adapter2.setUploadingUrl(null);
                EventBus.getDefault().post(new IndexedValue(3, selectedBackground));
                finish();
                break;
            // Failure codes: the uploading marker and pending selection are cleared and the screen
            // stays open, so the user can pick again.
            case 10077:
            case 10078:
                adapter2.setUploadingUrl(null);
                selectedBackground = null;
                if (!TextUtils.isEmpty(result.getMessage())) {
                    ToolUtils.showToast(this, result.getMessage());
                }
                break;
            // Falls back to a fixed message when the server sends none.
            case 2:
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                } else {
                    showToast("修改失败");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An error result only shows a toast; because it is not RESULT_OK, the switch below is
        // skipped.
        if (resultCode == UCrop.RESULT_ERROR) {
            showToast("裁剪失败：不支持的格式");
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Uploads only when the output URI points to an existing regular file; a missing
                // URI or a non-file path shows the failure toast instead.
                case UCrop.REQUEST_CROP:
                    Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null) {
                        File mFile = new File(resultUri.getPath());
                        if (mFile.isFile()) {
                            loadingDialog.showMessage("上传背景中");
                            ((BackgroundListTask) logic).uploadBackgroundImage(mFile);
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
                // Result of the image chooser; the click handler passes 99 to
                // toImageGridChoiceActivity. Only the first selected path is cropped, and a null
                // intent or an empty list returns without action.
                case 99:
                    if (data == null) {
                        return;
                    }
                    List<String> selectList = data.getStringArrayListExtra("RESULT_IMG_PATH");
                    if (selectList == null || selectList.size() == 0) {
                        return;
                    }
                    ToolUtils.cropImage(ModifyBackgroundActivity.this, Uri.fromFile(new File(selectList.get(0))), PHOTO_TEMP_HEAD_PATH, 800, 800, 1, 1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Item click of the background grid.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Each clickable view carries its adapter position as its tag; a view without a tag is
            // ignored.
            switch (v.getId()) {
                case R.id.pic:
                    if (v.getTag() == null)
                        return;
                    int position = (int) v.getTag();
                    // Position 1 opens the image chooser, but users with VG 0 or 1 get the VIP
                    // dialog instead. Any other position opens the image pager at the tapped
                    // index.
                    if (position == 1) {
                        User user = ToolUtils.loadObjectFromFile(ModifyBackgroundActivity.this, "").getUser();
                        if (user.getVG() == 1 || user.getVG() == 0) {
                            vipDialog.show();
                        } else {
                            ActivityUtils.toImageGridChoiceActivity(ModifyBackgroundActivity.this, false, 1, 99, null);
                        }
                    } else {
                        // The URL list is built from every item in order, so the pager index
                        // equals the adapter position.
                        ArrayList<String> urls=new ArrayList<>();
                        for (Object datum : items) {
                            urls.add(((BackgroundItem) datum).getPicUrl());
                        }
                        Intent intent = new Intent();
                        intent.setClass(ModifyBackgroundActivity.this, ImagePagerActivity.class);
                        intent.putExtra("image_index", position);
                        intent.putExtra("image_urls", urls);
                        startActivity(intent);
                    }
                    break;
                case R.id.use_but:
                    if (v.getTag() == null)
                        return;
                    int position2 = (int) v.getTag();
                    // An item whose non-empty URL equals currentBackground gets the "in use" toast
                    // and no request; an empty URL never matches.
                    if (!TextUtils.isEmpty(((BackgroundItem) items.get(position2)).getPicUrl()) && ((BackgroundItem) items.get(position2)).getPicUrl().equals(currentBackground)) {
                        ToolUtils.showToast(ModifyBackgroundActivity.this, "正在使用中");
                    } else {
                        // The report is sent before the VIP check, so it also fires when the VIP
                        // dialog then blocks the change.
                        MyHomeReport.reportBackground(getApplication(), ((BackgroundItem) items.get(position2)).getName());
                        // Items with getVip() > 0 are refused to users whose VG is 0 or 1.
                        if (((BackgroundItem) items.get(position2)).getVip() > 0) {
                            User user = ToolUtils.loadObjectFromFile(ModifyBackgroundActivity.this, "").getUser();
                            if (user.getVG() == 1 || user.getVG() == 0) {
                                vipDialog.show();
                                return;
                            }
                        }
                        // The choice is recorded and the item is marked as uploading before the
                        // request; codes 10076-10078 clear that marker.
                        selectedBackground = ((BackgroundItem) items.get(position2)).getPicUrl();
                        adapter2.setUploadingUrl(((BackgroundItem) items.get(position2)).getPicUrl());
                        ((BackgroundListTask) logic).requestCustomBackground(UserApi.getLoginSign(getApplication()), ((BackgroundItem) items.get(position2)).getState());
                    }
            }
        }
    };

}
