/*
 * Lets the user attach up to two ID photos, show them again from incoming extras, preview them
 * full screen, replace them and delete them. onCreate builds the views and tags each photo frame
 * with its slot number and a loaded flag; restorePhotos then fills the slots from intent paths.
 * Local paths are decoded directly, while remote ones are shown through ImageLoaderManager and
 * their bitmaps are written to local files via the background handler. Clicks turn into UI-handler
 * messages that open the image grid, the pager preview or a delete dialog. A picked image returns
 * through onActivityResult and lands in the slot named by currentPhotoIndex; each slot's local
 * path is kept in a preference file, and on back only loaded flags are returned.
 */
package com.dalvotix.client.myhome;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.preference.PreferenceOpenHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.SelectPicUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds two photo slots, each with a frame, image, delete icon and add hint, plus a separate
 * prompt shown while neither slot has a photo. Each frame carries two view tags: delete_photo_tag
 * holds its fixed slot number (FIRST_PHOTO or SECOND_PHOTO), and add_photo_tag holds TAG_HAS_LOAD
 * or TAG_NOT_LOAD. Most display decisions are made by reading these tags rather than the path
 * fields.
 */
public class CertificationUploadPhotoActivity extends SingBaseWorkerFragmentActivity implements View.OnClickListener {
    private LinearLayout addFirstPhotoLayout;
    private FrameLayout firstPhotoLayout;
    private FrameLayout secondPhotoLayout;
    private ImageView firstPhotoImage;
    private ImageView secondPhotoImage;
    private ImageView firstDeleteIcon;
    private ImageView secondDeleteIcon;
    private LinearLayout firstAddPhotoText;
    private LinearLayout secondAddPhotoText;
    /**
     * Slot the user last tapped. applyTmpPhoto and the preview index both read it, so it must be
     * set in onClick before the picker or preview opens.
     */
    private int currentPhotoIndex;
    public static final int CHECK_BIG_BITMAP = 30;
    public static final int FIRST_PHOTO = 1;
    public static final int SECOND_PHOTO = 2;
    public static final int SAVE_BITMAP_ASYNC_FIRST = 31;
    public static final int SAVE_BITMAP_ASYNC_SECOND = 33;
    public static final int SHOW_DELETE_PHOTO_DIALOG = 28;
    public static final int SHOW_UPLOAD_POPWINDOW = 27;
    public static final int UPLOAD_NO_NET = 29;
    public static final int UPLOAD_PHOTO_UI = 32;
    public static final int UP_ERROR = 24;
    public static final int UP_PHOTO = 23;
    public static final int UP_POHTO_ERROR = 26;
    public static final int UP_SUCCESS = 25;
    /**
     * The two CARD_SHARE keys serve three roles. They name the incoming intent extras that carry
     * photo paths, the preference entries that store each slot's local file path, and the result
     * bundle entries that carry TAG_HAS_LOAD flags.
     */
    public static final String CARD_SHARE_FIRST_PHOTO = "first_photo";
    public static final String CARD_SHARE_SECOND_PHOTO = "second_photo";
    public static final String CERT_UPLOAD_PRES = "cert_upload_pres";
    private PreferenceOpenHelper preferenceHelper;
    /**
     * Displayed path per slot, either a local file path or a remote URL. restorePhotos overwrites
     * it with the intent extra, which may be null when the extra is absent.
     */
    private String firstPhotoPath = ImageConfig.IMAGE_DIR;
    private String secondPhotoPath = ImageConfig.IMAGE_DIR;
    /**
     * Local file a remote image is saved into, so a downloaded photo has a readable path later. It
     * stays empty for slots restored from local paths.
     */
    private String firstUploadPath = "";
    private String secondUploadPath = "";
    /**
     * Replaced with the first path returned by the image grid in onActivityResult, then applied to
     * the current slot.
     */
    public String TMP_FILE_PATH = ImageConfig.IMAGE_DIR + ".card_carmer_image_tmp.jpg";
    public static final int TAG_HAS_LOAD = 1;  //已添加照片标识
    public static final int TAG_NOT_LOAD = 0;  //未添加照片标识


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. initViews sets the add_photo_tag and delete_photo_tag values
        // that restorePhotos and every later getTag cast unbox, so restoring before initViews
        // would unbox a null tag.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_upload_photo);
        initPreferences();
        initTitleBar();
        initViews();
        initListeners();
        restorePhotos();
    }

    private void initPreferences() {
        // All slot paths are persisted under the cert_upload_pres preference name through this
        // helper.
        preferenceHelper = new PreferenceOpenHelper(this, CERT_UPLOAD_PRES) {
        };
        currentPhotoIndex = FIRST_PHOTO;
    }

    /**
     * 页面回显**/
    private void restorePhotos() {
        firstPhotoPath = getIntent().getStringExtra(CARD_SHARE_FIRST_PHOTO);
        secondPhotoPath = getIntent().getStringExtra(CARD_SHARE_SECOND_PHOTO);
        // A non-empty first path switches from the single add prompt to the two-frame layout and
        // marks slot one as loaded.
        if (firstPhotoPath != null && !"".equals(firstPhotoPath)) {
            addFirstPhotoLayout.setVisibility(View.GONE);
            firstPhotoLayout.setTag(R.id.add_photo_tag, TAG_HAS_LOAD);
            firstPhotoLayout.setVisibility(View.VISIBLE);
            secondPhotoLayout.setVisibility(View.VISIBLE);
            firstAddPhotoText.setVisibility(View.GONE);
            firstDeleteIcon.setVisibility(View.VISIBLE);
            // 如果图片路径为网络图片地址，加载后保存到本地，否则，为本地图片地址
            if (firstPhotoPath.contains("http:") || firstPhotoPath.contains("https:")) {
                // The file name is everything after the last "/", placed under
                // ImageConfig.IMAGE_DIR. For example, a URL ending in "/img/card.jpg" maps to
                // IMAGE_DIR + "card.jpg".
                firstUploadPath = ImageConfig.IMAGE_DIR + firstPhotoPath.substring(firstPhotoPath.lastIndexOf("/") + 1, firstPhotoPath.length());
                loadRemoteImage(firstPhotoImage, firstPhotoPath, firstUploadPath, FIRST_PHOTO);
            } else {
                loadLocalImage(firstPhotoImage, firstPhotoPath);
            }
        }
        // The second slot alone also reveals both frames, so the user can still add a first photo
        // next to it.
        if (secondPhotoPath != null && !"".equals(secondPhotoPath)) {
            addFirstPhotoLayout.setVisibility(View.GONE);
            firstPhotoLayout.setVisibility(View.VISIBLE);
            secondPhotoLayout.setVisibility(View.VISIBLE);
            secondPhotoLayout.setTag(R.id.add_photo_tag, TAG_HAS_LOAD);
            secondAddPhotoText.setVisibility(View.GONE);
            secondDeleteIcon.setVisibility(View.VISIBLE);

            // 第二张照片已添加而第一张照片未添加时，显示第一张照片的添加提示
            int tag = (int) firstPhotoLayout.getTag(R.id.add_photo_tag);
            if (tag != TAG_HAS_LOAD) {
                firstAddPhotoText.setVisibility(View.VISIBLE);
                firstDeleteIcon.setVisibility(View.GONE);
            }
            // 如果图片路径为网络图片地址，加载后保存到本地，否则，为本地图片地址
            if (secondPhotoPath.contains("http:") || secondPhotoPath.contains("https:")) {
                secondUploadPath = ImageConfig.IMAGE_DIR + secondPhotoPath.substring(secondPhotoPath.lastIndexOf("/") + 1, secondPhotoPath.length());
                loadRemoteImage(secondPhotoImage, secondPhotoPath, secondUploadPath, SECOND_PHOTO);
            } else {
                loadLocalImage(secondPhotoImage, secondPhotoPath);
            }
        }
    }

    /**
     * 加载本地图片**/
    private void loadLocalImage(ImageView photoImage, String photoPath) {
        // Decodes synchronously on the calling thread through SelectPicUtils.decodePic, with no
        // loader listener. Because of this, local photos never go through the background save
        // path.
        Bitmap bitmap = SelectPicUtils.decodePic(photoPath);
        photoImage.setImageBitmap(bitmap);
    }

    /**
     * 加载标题栏**/
    protected void initTitleBar() {
        ImageView backIcon = (ImageView) findViewById(R.id.client_layer_back_button);
        backIcon.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.client_layer_title_text);
        title.setText("证件扫描照片");
        // The back icon goes through onBackPressed, so the result intent is set the same way as
        // with the hardware back key.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 加载布局**/
    protected void initViews() {
        TextView detailMsg2 = (TextView) findViewById(R.id.detail2);
        String msg1 = getResources().getString(R.string.upload_photo_detail_msg1);
        String tipStart = getResources().getString(R.string.upload_photo_detail_tips_start);
        String tipContent = getResources().getString(R.string.upload_photo_detail_tips_demo);
        String mag2 = getResources().getString(R.string.upload_photo_detail_msg2);
        // The final string is tipStart, then msg1, then tipContent, then mag2, and only the msg1
        // part is colored.
        String detailMessage = tipStart + msg1 + tipContent + mag2;
        SpannableStringBuilder builder = new SpannableStringBuilder(detailMessage);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue2));
        // 此处用tipStart.length()和 msg1.length()来设置字体样式
        builder.setSpan(foregroundColorSpan, tipStart.length(), msg1.length()+tipStart.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        detailMsg2.setText(builder);
        firstPhotoLayout = (FrameLayout) findViewById(R.id.layout_photo1);
        firstPhotoImage = (ImageView) findViewById(R.id.image_photo1);
        secondPhotoLayout = (FrameLayout) findViewById(R.id.layout_photo2);
        secondPhotoImage = (ImageView) findViewById(R.id.image_photo2);
        firstDeleteIcon = (ImageView) findViewById(R.id.photo_delete_ic1);
        secondDeleteIcon = (ImageView) findViewById(R.id.photo_delete_ic2);
        firstAddPhotoText = (LinearLayout) findViewById(R.id.add_photo_text1);
        secondAddPhotoText = (LinearLayout) findViewById(R.id.add_photo_text2);

        /** 默认只显示添加第一张照片的布局*/
        addFirstPhotoLayout = (LinearLayout) findViewById(R.id.add_first_photo_layout);
        addFirstPhotoLayout.setVisibility(View.VISIBLE);
        firstPhotoLayout.setVisibility(View.GONE);
        secondPhotoLayout.setVisibility(View.GONE);

        // Slot numbers stored on the frames are what onClick passes on to dispatchPhotoSelection
        // and requestDeletePhoto. They let the UI-handler cases know which slot a message refers
        // to through msg.arg1.
        firstPhotoLayout.setTag(R.id.delete_photo_tag, FIRST_PHOTO);
        secondPhotoLayout.setTag(R.id.delete_photo_tag, SECOND_PHOTO);
        firstPhotoLayout.setTag(R.id.add_photo_tag, TAG_NOT_LOAD);
        secondPhotoLayout.setTag(R.id.add_photo_tag, TAG_NOT_LOAD);
    }

    /**
     * 添加监听
     **/
    private void initListeners() {
        // One listener serves all five views, and onClick tells them apart by view id.
        addFirstPhotoLayout.setOnClickListener(this);
        firstPhotoLayout.setOnClickListener(this);
        secondPhotoLayout.setOnClickListener(this);
        firstDeleteIcon.setOnClickListener(this);
        secondDeleteIcon.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        KGLog.d("hzd", "img1:" + firstPhotoPath + "   img2:" + secondPhotoPath);
        Intent intent = new Intent(CertificationUploadPhotoActivity.this, CertificationActivity.class);
        // Both tags always exist here because initViews ran in onCreate.
        int tag1 = (int) firstPhotoLayout.getTag(R.id.add_photo_tag);
        int tag2 = (int) secondPhotoLayout.getTag(R.id.add_photo_tag);
        Bundle bundle = new Bundle();
        // A slot that is not loaded gets no entry at all, so the receiver sees an absent key
        // rather than TAG_NOT_LOAD. Paths are not sent back this way; they travel through the
        // preference file.
        if (tag1 == TAG_HAS_LOAD) {
            bundle.putInt(CARD_SHARE_FIRST_PHOTO, TAG_HAS_LOAD);
        }
        if (tag2 == TAG_HAS_LOAD) {
            bundle.putInt(CARD_SHARE_SECOND_PHOTO, TAG_HAS_LOAD);
        }
        intent.putExtras(bundle);
        // setResult must come before super.onBackPressed, since that call finishes the activity
        // and the result has to be set first.
        this.setResult(RESULT_OK, intent);
        KGLog.d("path","preferHelper.getString(CARD_SHARE_FIRST_PHOTO):  "+preferenceHelper.getString(CARD_SHARE_FIRST_PHOTO,""));
        KGLog.d("path","preferHelper.getString(CARD_SHARE_SECOND_PHOTO):  "+preferenceHelper.getString(CARD_SHARE_SECOND_PHOTO,""));
        super.onBackPressed();
    }

    /**
     * 此方法用于加载网络图片
     **/
    private void loadRemoteImage(ImageView photoImage, String url, String firstUploadPath, final int photoIndex) {
        // The loader both displays the image in photoImage and reports the bitmap through the
        // listener. The saving to firstUploadPath or secondUploadPath happens later in
        // handleBackgroundMessage, not here.
        ImageLoaderManager.getInstance().displayByTypeWithListener(url, photoImage, 1, false, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure nothing is saved, so the preference entry for that slot keeps
                // whatever value it had.
                showToast("图片获取失败");
                KGLog.d("hzd", "图片获取失败");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A null bitmap sends nothing. Otherwise the bitmap rides in msg.obj and the
                // message code selects which upload path it is compressed to.
                if (loadedImage != null) {
                    Message imageDownSuccessMessage = mBackgroundHandler.obtainMessage();
                    imageDownSuccessMessage.obj = loadedImage;
                    // Any index other than FIRST_PHOTO is treated as the second slot.
                    if (photoIndex == FIRST_PHOTO) {
                        imageDownSuccessMessage.what = SAVE_BITMAP_ASYNC_FIRST;
                    } else {
                        imageDownSuccessMessage.what = SAVE_BITMAP_ASYNC_SECOND;
                    }
                    mBackgroundHandler.sendMessage(imageDownSuccessMessage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showToast("图片获取失败");
                KGLog.d("hzd", "图片获取失败");
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the first frame and tapping the initial add prompt both act on slot one.
            // Tapping a frame sets currentPhotoIndex first, so a later picker result or preview
            // targets this slot.
            case R.id.layout_photo1:
            case R.id.add_first_photo_layout:
                currentPhotoIndex = FIRST_PHOTO;
                dispatchPhotoSelection((int) firstPhotoLayout.getTag(R.id.add_photo_tag),
                        (int) firstPhotoLayout.getTag(R.id.delete_photo_tag));
                break;
            case R.id.layout_photo2:
                currentPhotoIndex = SECOND_PHOTO;
                dispatchPhotoSelection((int) secondPhotoLayout.getTag(R.id.add_photo_tag),
                        (int) secondPhotoLayout.getTag(R.id.delete_photo_tag));
                break;
            // Delete icons leave currentPhotoIndex unchanged; the slot number comes from the
            // frame's delete_photo_tag.
            case R.id.photo_delete_ic1:
                requestDeletePhoto((int) firstPhotoLayout.getTag(R.id.delete_photo_tag));
                break;
            case R.id.photo_delete_ic2:
                requestDeletePhoto((int) secondPhotoLayout.getTag(R.id.delete_photo_tag));
                break;
        }
    }

    /**
    * 发送显示删除照片弹窗的消息**/
    private void requestDeletePhoto(int photoIndex) {
        // The confirmation dialog is built in handleUiMessage under SHOW_DELETE_PHOTO_DIALOG, with
        // arg1 telling it which slot to clear.
        Message photoDeleteMessage=mUiHandler.obtainMessage();
        photoDeleteMessage.what=SHOW_DELETE_PHOTO_DIALOG;
        photoDeleteMessage.arg1=photoIndex;
        mUiHandler.sendMessage(photoDeleteMessage);
    }

    /**
     * 根据tag的值来选图或者预览图片
     **/
    private void dispatchPhotoSelection(int tag, int index) {
        Message photoSelectUiMessage = mUiHandler.obtainMessage();
        // Any tag value other than the two constants sends nothing, and the obtained message is
        // simply left unsent.
        switch (tag) {
            case TAG_NOT_LOAD:
                // 添加图片
                photoSelectUiMessage.what = SHOW_UPLOAD_POPWINDOW;
                photoSelectUiMessage.arg1=index;
                sendUiMessage(photoSelectUiMessage);
                break;
            case TAG_HAS_LOAD:
                // 预览图片
                photoSelectUiMessage.what=CHECK_BIG_BITMAP;
                photoSelectUiMessage.arg1=index;
                sendUiMessage(photoSelectUiMessage);
                break;
        }

    }

    private void openImageGrid(int photoIndex) {
        // The photoIndex argument is not passed on; the slot is later taken from
        // currentPhotoIndex. The fourth argument 99 is the same value onActivityResult switches
        // on.
        ActivityUtils.toImageGridChoiceActivity(this, false, 1, 99, null);
    }

    @Override
    protected void handleUiMessage(final Message msg) {
        // The base class handles the message first, then the cases below; codes not listed are
        // ignored here.
        super.handleUiMessage(msg);
        switch (msg.what) {
            case SHOW_UPLOAD_POPWINDOW:
                openImageGrid(msg.arg1);
                break;
            case 99:
                // 展示图片
                Bitmap bitmap = (Bitmap) msg.obj;
                if (bitmap != null) {
                    firstPhotoImage.setImageBitmap(bitmap);
                } else {
                    firstPhotoImage.setImageResource(R.drawable.img_loadfail);
                }
                break;
            case 100:
                // 展示图片
                Bitmap bitmap_two = (Bitmap) msg.obj;
                if (bitmap_two != null) {
                    secondPhotoImage.setImageBitmap(bitmap_two);
                } else {
                    secondPhotoImage.setImageResource(R.drawable.img_loadfail);
                }
                break;
            case CHECK_BIG_BITMAP:
                // 预览图片
                int photo1Tag = (int) firstPhotoLayout.getTag(R.id.add_photo_tag);
                int photo2Tag = (int) secondPhotoLayout.getTag(R.id.add_photo_tag);
                ArrayList<String> photoList = new ArrayList<String>();
                if (photo1Tag == TAG_HAS_LOAD) {
                    // Remote URLs are passed through unchanged. Local paths become file URIs so
                    // that the pager receives URI strings for both kinds.
                    if (firstPhotoPath.contains("http:") || firstPhotoPath.contains("https:")) {
                        photoList.add(firstPhotoPath);
                    } else {
                        String path = Uri.fromFile(new File(firstPhotoPath)).toString();
                        Log.i("hzd", path);
                        photoList.add(path);
                    }
                }
                if (photo2Tag == TAG_HAS_LOAD) {
                    if (secondPhotoPath.contains("http:") || secondPhotoPath.contains("https:")) {
                        photoList.add(secondPhotoPath);
                    } else {
                        String path = Uri.fromFile(new File(secondPhotoPath)).toString();
                        Log.i("hzd", path);
                        photoList.add(path);
                    }
                }
                Intent intent = new Intent();
                intent.setClass(CertificationUploadPhotoActivity.this, ImagePagerActivity.class);
                intent.putExtra("image_urls",
                        (ArrayList<String>) photoList);
                /** currentPhotoIndex从1开始，预览下标从0开始，所以此处要做转换*/
                if (currentPhotoIndex == FIRST_PHOTO) {
                    intent.putExtra("image_index", 0);
                } else {
                    intent.putExtra("image_index", 1);
                }
                // The pager gets the list under image_urls, the start position under image_index,
                // and a boolean under hide.
                intent.putExtra("hide", true);
                startActivity(intent);
                break;
            case SHOW_DELETE_PHOTO_DIALOG:
                // Declared final because the dialog's listener reads it later, after this message
                // has been handled.
                final int photoIndex = msg.arg1;
                LogoutDialog dialog = new LogoutDialog(CertificationUploadPhotoActivity.this);
                dialog.setTitle("确定要删除该张照片吗？").setExitText("删除").setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        switch (photoIndex) {
                            case FIRST_PHOTO:
                                int tag2 = (int) secondPhotoLayout.getTag(R.id.add_photo_tag);
                                // If the other slot is also empty, the screen falls back to the
                                // single add prompt. Otherwise both frames stay visible and slot
                                // one shows its add hint again.
                                if (tag2 != TAG_HAS_LOAD) {
                                    addFirstPhotoLayout.setVisibility(View.VISIBLE);
                                    firstPhotoLayout.setVisibility(View.GONE);
                                    secondPhotoLayout.setVisibility(View.GONE);
                                }
                                firstPhotoImage.setImageBitmap(null);
                                firstPhotoLayout.setBackgroundResource(R.drawable.dash_line_gray_small);
                                firstPhotoLayout.setTag(R.id.add_photo_tag, TAG_NOT_LOAD);
                                firstAddPhotoText.setVisibility(View.VISIBLE);
                                firstDeleteIcon.setVisibility(View.GONE);
                                // The stored path is blanked, so the upload side no longer finds
                                // this slot's file.
                                preferenceHelper.putString(CARD_SHARE_FIRST_PHOTO, "");
                                // Only a path containing "http:" is cleared. Local paths are kept,
                                // because the next check needs them.
                                if (firstPhotoPath.contains("http:")) {
                                    firstPhotoPath = "";
                                }
                                // A file is deleted only when it is exactly
                                // CertificationActivity.FIRST_TEMP_PATH and it exists, so images
                                // picked from elsewhere stay on disk.
                                if (firstPhotoPath.equals(CertificationActivity.FIRST_TEMP_PATH) && new File(firstPhotoPath).exists()) {
                                    new File(firstPhotoPath).delete();
                                }
                                break;
                            case SECOND_PHOTO:
                                int tag1 = (int) firstPhotoLayout.getTag(R.id.add_photo_tag);
                                if (tag1 != TAG_HAS_LOAD) {

                                    // Same fallback as for slot one: with neither photo loaded,
                                    // only the add prompt is shown.
                                    addFirstPhotoLayout.setVisibility(View.VISIBLE);
                                    firstPhotoLayout.setVisibility(View.GONE);
                                    secondPhotoLayout.setVisibility(View.GONE);
                                }
                                secondPhotoImage.setImageBitmap(null);
                                secondPhotoLayout.setBackgroundResource(R.drawable.dash_line_gray_small);
                                secondPhotoLayout.setTag(R.id.add_photo_tag, TAG_NOT_LOAD);
                                secondAddPhotoText.setVisibility(View.VISIBLE);
                                secondDeleteIcon.setVisibility(View.GONE);
                                preferenceHelper.putString(CARD_SHARE_SECOND_PHOTO, "");
                                if (secondPhotoPath.contains("http:")) {
                                    secondPhotoPath = "";
                                }
                                // As with slot one, only the file at
                                // CertificationActivity.SECOND_TEMP_PATH is removed.
                                if (secondPhotoPath.equals(CertificationActivity.SECOND_TEMP_PATH) && new File(secondPhotoPath).exists()) {
                                    new File(secondPhotoPath).delete();
                                }
                                break;
                        }
                    }
                }).show();

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getContentResolver();
        // Only request code 99 is handled. A null intent or an empty RESULT_IMG_PATH list returns
        // without changing any slot.
        switch (requestCode) {
            case 99:
                if (data == null) {
                    return;
                }
                ArrayList<String> resultImageUrlList = data.getStringArrayListExtra("RESULT_IMG_PATH");
                if (resultImageUrlList == null || resultImageUrlList.size() == 0) {
                    return;
                }
                // Only the first returned path is used, even if the list holds more.
                TMP_FILE_PATH = resultImageUrlList.get(0);
                applyTmpPhoto();
                break;
        }
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        switch (msg.what) {
            case SAVE_BITMAP_ASYNC_FIRST:
                Bitmap bitmap = (Bitmap) msg.obj;
                //将下载的图片存入本地，以供上传时读取
                ToolUtils.compressImageScale(bitmap, Bitmap.CompressFormat.JPEG, firstUploadPath, "");
                preferenceHelper.putString(CARD_SHARE_FIRST_PHOTO, firstUploadPath);
                KGLog.d("path","preferHelper.getString(CARD_SHARE_FIRST_PHOTO):  "+preferenceHelper.getString(CARD_SHARE_FIRST_PHOTO,""));
                break;
            case SAVE_BITMAP_ASYNC_SECOND:
                Bitmap bitmap2 = (Bitmap) msg.obj;
                //将下载的图片存入本地，以供上传时读取
                ToolUtils.compressImageScale(bitmap2, Bitmap.CompressFormat.JPEG, secondUploadPath, "");
                preferenceHelper.putString(CARD_SHARE_SECOND_PHOTO, secondUploadPath);
                KGLog.d("path","preferHelper.getString(CARD_SHARE_SECOND_PHOTO):  "+preferenceHelper.getString(CARD_SHARE_SECOND_PHOTO,""));
                break;
        }
    }

    /**
     * 显示选中的图片，并将路径存入对应的变量和偏好设置**/
    private void applyTmpPhoto() {
        Bitmap bitmap;
        // The target slot comes from currentPhotoIndex as set in onClick. If neither slot number
        // matches, nothing changes.
        if (currentPhotoIndex == FIRST_PHOTO) {
            firstPhotoPath = TMP_FILE_PATH;
            addFirstPhotoLayout.setVisibility(View.GONE);
            bitmap = SelectPicUtils.decodePic(firstPhotoPath);
            firstPhotoImage.setImageBitmap(bitmap);
            int tag1 = (int) firstPhotoLayout.getTag(R.id.add_photo_tag);
            int tag2 = (int) secondPhotoLayout.getTag(R.id.add_photo_tag);
            // A slot that was empty now reveals both frames, hides slot one's add hint and shows
            // its delete icon. If slot two is still empty, its delete icon stays hidden so that
            // only its add hint remains.
            if (tag1 == TAG_NOT_LOAD) {
                firstPhotoLayout.setVisibility(View.VISIBLE);
                secondPhotoLayout.setVisibility(View.VISIBLE);
                firstAddPhotoText.setVisibility(View.GONE);
                firstDeleteIcon.setVisibility(View.VISIBLE);
                if (tag2 == TAG_NOT_LOAD) {
                    secondDeleteIcon.setVisibility(View.GONE);
                }
            }
            // The tag is set whether or not the slot was empty, so picking again just replaces the
            // photo. The new path is persisted so it can be read later under
            // CARD_SHARE_FIRST_PHOTO.
            firstPhotoLayout.setTag(R.id.add_photo_tag, TAG_HAS_LOAD);
            preferenceHelper.putString(CARD_SHARE_FIRST_PHOTO, firstPhotoPath);
        } else if (currentPhotoIndex == SECOND_PHOTO) {
            secondPhotoPath = TMP_FILE_PATH;
            bitmap = SelectPicUtils.decodePic(secondPhotoPath);
            secondPhotoImage.setImageBitmap(bitmap);
            int tag2 = (int) secondPhotoLayout.getTag(R.id.add_photo_tag);
            int tag1 = (int) firstPhotoLayout.getTag(R.id.add_photo_tag);
            // The layout changes only when slot two was empty; replacing an existing second photo
            // just swaps the bitmap.
            if (tag2 == TAG_NOT_LOAD) {
                firstPhotoLayout.setVisibility(View.VISIBLE);
                secondPhotoLayout.setVisibility(View.VISIBLE);
                firstAddPhotoText.setVisibility(View.GONE);
                secondAddPhotoText.setVisibility(View.GONE);
                firstDeleteIcon.setVisibility(View.VISIBLE);
                secondDeleteIcon.setVisibility(View.VISIBLE);
            }
            // Marks slot two as loaded and stores its path under CARD_SHARE_SECOND_PHOTO, where
            // onBackPressed's flag and the delete dialog both look.
            secondPhotoLayout.setTag(R.id.add_photo_tag, TAG_HAS_LOAD);
            preferenceHelper.putString(CARD_SHARE_SECOND_PHOTO, secondPhotoPath);
        }
    }
}
