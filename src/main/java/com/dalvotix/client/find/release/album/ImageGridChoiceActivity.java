/*
 * Lets the user pick images from the device's albums or take a photo, and returns the chosen file
 * paths to the caller under RESULT_IMG_PATH with RESULT_OK. The launch intent sets single or
 * multiple selection, an optional upload id that is echoed back, and the selection limit.
 * beginAction wires the grid callbacks and asks for storage permission. Once it is granted, a
 * worker thread scans the album folders, puts a combined "所有图片" folder first, sorts every folder,
 * and hands the result to the UI thread to show the first folder. Selected paths are gathered in
 * the static ImagePathStore, capped by the static AlbumLimit.maxSelectable. Results coming back
 * from the camera (request 261) or from the delete preview (result 19) update that store.
 */
package com.dalvotix.client.find.release.album;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.imageloader.core.ImageLoader2;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.FileUtil;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.find.release.album.picker.AlbumFolder;
import com.dalvotix.client.find.release.album.picker.AlbumFolderAdapter;
import com.dalvotix.client.find.release.album.picker.AlbumLimit;
import com.dalvotix.client.find.release.album.picker.FolderPopupWindow;
import com.dalvotix.client.find.release.album.picker.ImageDateComparator;
import com.dalvotix.client.find.release.album.picker.ImageGridAdapter;
import com.dalvotix.client.find.release.album.picker.ImageItem;
import com.dalvotix.client.find.release.album.picker.ImageItemAnimator;
import com.dalvotix.client.find.release.album.picker.ImagePathStore;
import com.dalvotix.client.find.release.album.picker.ImageScanner;
import com.dalvotix.client.widget.SpaceItemDecoration;
import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.permissions.PermissionUtils;
import com.dalvotix.client.util.ToolUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片选择器 拍照、相册选择
 *
 */
public class ImageGridChoiceActivity extends SingBaseCompatActivityWithLogicView implements View.OnClickListener{

    /**
     * Request code used by startImgSelectForResult; the caller's onActivityResult sees this value.
     */
    public static final int ACTIVITY_REQUEST_CODE_CHOICE_IMG = 99;//选择图片

    /**
     * 填写图片参数的key
     */
    public static final String RESULT_IMG_PATH = "RESULT_IMG_PATH";
    /**
     * Intent extra keys: MULTI_SELECT is a boolean (default true), UPLOAD_IMG_ID is a string
     * returned unchanged in the result, and UPLOAD_IMG_SIZE is the selection limit (default 9).
     */
    public static final String MULTI_SELECT = "MULTI_SELECT";
    public static final String UPLOAD_IMG_ID = "UPLOAD_IMG_ID";
    public static final String UPLOAD_IMG_SIZE = "UPLOAD_IMG_SIZE";

    private TextView titleText;
    private ImageView arrowImage;
    private RelativeLayout topLayout;
    private LinearLayout photosLayout;
    private RecyclerView recyclerView;
    private TextView sureButton;

    private FolderPopupWindow folderPopup = null;
    private View loadingView;
    private Animation arrowRotateIn = null;
    private List<AlbumFolder> folders = new ArrayList<AlbumFolder>();
    private AlbumFolderAdapter folderAdapter = null;
    private List<ImageItem> images = new ArrayList<ImageItem>();
    private ImageGridAdapter gridAdapter;
    private ImageScanner albumLoader;
    private final int columnCount = 2;
    public boolean isMultiselect = true;
    private ListView folderList;
    private View emptyView;


    /**
     * Fixed output file used only by takePicFromCamera.
     */
    public static final String CAMERA_TMP_FILE_PATH = ImageConfig.imageDir + "dynamic_image_tmp.jpg";
    //拍摄照片暂时的文件
    public String path = "";
    private final int pageSize = 5;
    /**
     * Mirrors AlbumLimit.maxSelectable as set by setMaxCount.
     */
    public int MAX;
    private String uploadImgId;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    protected void readIntentData(Intent intent) {
        // With extras present, a missing limit falls back to 9. With no extras, multi-select stays
        // true, no upload id is kept and the limit is 9.
        if (intent != null&&intent.getExtras()!=null) {
            isMultiselect = intent.getExtras().getBoolean(MULTI_SELECT, true);
            uploadImgId = intent.getExtras().getString(UPLOAD_IMG_ID);
            setMaxCount(intent.getExtras().getInt(UPLOAD_IMG_SIZE,9));
            return;
        }
        setMaxCount(9);
    }
    private void setMaxCount(int count){
        // The limit is written to a static field, so the value from the most recent launch applies
        // wherever AlbumLimit.maxSelectable is read.
        AlbumLimit.maxSelectable=count;
        MAX = count;
    }
    @Override
    protected int createContetntView() {
        return R.layout.layout_image_grid_choice;
    }

    @Override
    protected void initClass() {
        albumLoader = new ImageScanner();
        albumLoader.init(this);
        folders = new ArrayList<AlbumFolder>();
    }

    @Override
    protected void findViews() {
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        photosLayout = (LinearLayout) findViewById(R.id.photos_layout);
        titleText = (TextView) findViewById(R.id.top_title_tv);
        photosLayout.setOnClickListener(this);
        arrowImage = (ImageView) findViewById(R.id.arrow_iv);
        findViewById(R.id.grid_cancle_text).setOnClickListener(this);
        sureButton = (TextView) findViewById(R.id.grid_sure_text);
        sureButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        loadingView = findViewById(R.id.loading_root);
    }

    @Override
    protected void initViews() {
        // In single-select mode the confirm button is hidden, because selection ends through the
        // grid's finish callback instead.
        if(!isMultiselect){
            sureButton.setVisibility(View.INVISIBLE);
        }else {
            sureButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void addListeners() {
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int code) {
    }

    @Override
    protected void setAdapter() {
        folderAdapter = new AlbumFolderAdapter(this, folders);

        // The grid shows three columns with 8 dp spacing.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.addItemDecoration(new SpaceItemDecoration(ToolUtils.dip2px(this, 8)));
        recyclerView.setLayoutManager(layoutManager);

        gridAdapter = new ImageGridAdapter(this, images,isMultiselect);
        recyclerView.setItemAnimator(new ImageItemAnimator());
        recyclerView.setAdapter(gridAdapter);
    }
    @Override
    protected void beginAction() {
        // Only single-select mode gives the adapter a callback that returns the selection at once.
        if(!isMultiselect) {
            gridAdapter.setFinishListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithSelection();
                }
            });
        }
        gridAdapter.setCameraListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPermission();
            }
        });
        // checkStoragePermission returns true only when it starts loading itself. Otherwise the
        // loading view is hidden while the permission flow runs. Result code 2 in
        // onRequestPermissionsResult runs this whole method again.
        if(!checkStoragePermission())
            loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds the camera file at path to the system media store on a worker thread. An empty path
     * does nothing.
     */
    private void goPhoneLogin() {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final File file = new File(path);
        if (file.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A FileNotFoundException is only logged, and the media-scan broadcast for
                        // the file is still sent afterwards.
                        MediaStore.Images.Media.insertImage(MyApplication.getContext().getContentResolver(), file.getAbsolutePath(), file.getName(), null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                }
            }).start();
        }
    }


    /**
     * Builds the folder popup before loading starts, so folderPopup exists when the title bar is
     * tapped, even before any folders arrive.
     */
    private void goPasswordLogin() {
        loadingView.setVisibility(View.VISIBLE);
        showFolderPopup();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The folder scan runs off the UI thread; folders and the grid are only changed
                // inside runOnUiThread.
                final List<AlbumFolder> albumFolders = albumLoader.getFolders(true);
                if(albumFolders!=null&&albumFolders.size()>0){
                    ArrayList<ImageItem> list = new ArrayList<>();
                    for(int i=0;i<albumFolders.size();i++){
                        list.addAll(albumFolders.get(i).images);
                    }
                    // The combined folder goes in front: folders of 10 and 5 images become a list
                    // of three, headed by "所有图片" with count 15.
                    AlbumFolder albumFolder = new AlbumFolder();
                    albumFolder.images = new ArrayList<>();
                    albumFolder.images.addAll(list);
                    albumFolder.count = list.size();
                    albumFolder.name = "所有图片";
                    albumFolders.add(0,albumFolder);
                    // Clearing the temporary list does not affect the combined folder, because
                    // addAll copied its entries into albumFolder.images.
                    list.clear();
                }
                try {
                    // Each folder, the combined one included, is sorted with ImageDateComparator.
                    // A failure is only logged, and the order at that point is kept.
                    if(albumFolders != null && albumFolders.size() > 0){
                        for(int i=0;i<albumFolders.size();i++){
                            Collections.sort(albumFolders.get(i).images, new ImageDateComparator());
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if(albumFolders != null && albumFolders.size()>0){
                            // folders is the list the folder adapter was built with, so the popup
                            // lists these entries. Index 0 is the combined folder shown first.
                            folders.addAll(albumFolders);
                            gridAdapter.updateImages(albumFolders.get(0).images);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops grid selections and folders, releases the image loader and clears the
        // application's current-activity reference.
        gridAdapter.clearSelections();
        folders.clear();
        ImageLoader2.with((Context) this).release();
        MyApplication.getInstance().setCurrentActivity(null);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoader2.with(this).trimMemory();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Only MULTI_SELECT is passed, so the limit is 9 and no upload id is returned. The result
     * arrives under request code 99.
     */
    public static void startImgSelectForResult(Activity activity, boolean isMultiselect) {
        Intent intent = new Intent(activity, ImageGridChoiceActivity.class);
        intent.putExtra(MULTI_SELECT, isMultiselect);
        activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE_CHOICE_IMG);
    }

    /**
     * Builds the popup and its folder list without showing it; toggleFolderPopup shows it.
     */
    private void showFolderPopup() {
        View parent = LinearLayout.inflate(this, R.layout.item_pop_photos, null);
        folderList = (ListView) parent.findViewById(R.id.photo_list);
        emptyView = parent.findViewById(R.id.null_view);
        folderList.setAdapter(folderAdapter);
        folderPopup = new FolderPopupWindow(this, parent, topLayout);
        arrowRotateIn = AnimationUtils.loadAnimation(this, R.anim.choice_img_rotate);
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Animation animation = AnimationUtils.loadAnimation(ImageGridChoiceActivity.this, R.anim.choice_img_rotate_return);
                arrowImage.startAnimation(animation);
            }
        });
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                folderPopup.dismiss();
                titleText.setText(folders.get(position).name);
                gridAdapter.updateImages(folders.get(position).images);
            }
        });
        // Tapping the area outside the list closes the popup.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderPopup.isShowing()) {
                    folderPopup.dismiss();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.grid_cancle_text:
                finish();
                break;
            case R.id.grid_sure_text:
                finishWithSelection();
                break;
            case R.id.photos_layout:
                toggleFolderPopup();
                break;
        }
    }

    /**
     * Shows the popup and rotates the arrow; the dismiss listener set in showFolderPopup plays the
     * reverse rotation.
     */
    private void toggleFolderPopup() {
        folderPopup.showPopup();
        arrowImage.startAnimation(arrowRotateIn);
    }


    /**
     * Rebuilds the store from the grid's selections in order, stopping at the limit: with a limit
     * of 3 and 5 selected, the first 3 are returned. With nothing selected a toast is shown and
     * the screen stays open.
     */
    private void finishWithSelection() {
        ImagePathStore.clearPaths();
        if (gridAdapter.selectedImages.size() > 0) {
            for (int i = 0; i < gridAdapter.selectedImages.size(); i++) {
                if (ImagePathStore.getPaths().size() < AlbumLimit.maxSelectable) {
                    ImagePathStore.addPath(gridAdapter.selectedImages.get(i).imagePath);
                }
            }
            toFinish(ImagePathStore.getPaths());
        } else {
            ToolUtils.showToast(this, "请选择相片");
        }
    }
    /**
     * The upload id is added only when non-empty, so a caller launched without one gets only the
     * path list.
     */
    public void toFinish(ArrayList<String> imagePaths){
        Intent intent = new Intent();
        intent.putStringArrayListExtra(RESULT_IMG_PATH, imagePaths);
        if(!TextUtils.isEmpty(uploadImgId))
            intent.putExtra(UPLOAD_IMG_ID, uploadImgId);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void camera() {
        // A millisecond timestamp names each photo, so successive shots do not overwrite each
        // other.
        String photoPath = ImageConfig.imageDir + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File vFile = new File(ImageConfig.imageDir);
        if (!vFile.exists()) {
            vFile.mkdirs();
            KGLog.d("hzd", vFile.getAbsolutePath());
            System.out.println("image filedir is :" + vFile.mkdirs());
        }
        File photoFile = new File(photoPath);
        // The empty file is created up front so the Uri below points at an existing file for the
        // camera app to write into.
        if (!photoFile.exists()) {
            try {
                photoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        path = photoFile.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(photoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Request code 261 is handled in onActivityResult using path.
        startActivityForResult(intent, 261);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 2: a grant reruns beginAction, and a denial shows a toast and closes the
            // screen.
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    beginAction();
                else {
                    ToastUtils.show(this, "你已经拒绝读取相册权限，无法使用该功能!");
                    finish();
                }
                break;
            // Code 5: a grant opens the camera, and a denial only shows a toast.
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    camera();
                } else {
                    ToastUtils.show(this, "你已经拒绝相机权限，无法使用相关功能");
                }
                break;
        }
    }

    /**
     * Needs mounted external storage, otherwise a toast is shown. The old temp file is deleted
     * first so a previous shot is not picked up again.
     */
    public void takePicFromCamera() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToast(R.string.select_pic);
            return;
        }
        // 创建照片的存储目录
        FileUtil.createDirectory(ImageConfig.imageDir);
        // 删除旧的临时文件
        FileUtil.deleteFile(CAMERA_TMP_FILE_PATH);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CAMERA_TMP_FILE_PATH)));
        KGLog.d("lc",CAMERA_TMP_FILE_PATH);
        startActivityForResult(intent, 261);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        KGLog.e("ImageGridChoiceActivity", "resultCode  :" + resultCode+"  requestCode :"+requestCode);
        // Result 19 comes from DeleteImageDetailsActivity.finish. Its list replaces the stored
        // paths, and the grid re-syncs its selection from them; in single-select mode the grid's
        // selection is cleared first.
        if (resultCode == 19 && data != null) {
            //在删除界面点击返回
            ArrayList<String> list = data.getStringArrayListExtra("list");
            if (gridAdapter != null && list != null) {
                ImagePathStore.clearPaths();
                ImagePathStore.savePaths(list);
                if(!isMultiselect)
                    gridAdapter.clearSelection();
                gridAdapter.syncSelection();
                gridAdapter.notifyDataSetChanged();
            }
            // A "select" extra set to true returns the stored paths right away.
            if (data.getBooleanExtra("select", false)) {
                //点击了选择按钮
                toFinish(ImagePathStore.getPaths());
            }
        } else if (resultCode == RESULT_OK) {
            switch (requestCode){
                case 261:
                    // Single select returns only the new photo. Multi select appends it while
                    // below the limit, adds it to the media store and returns all stored paths. At
                    // the limit nothing is returned and the screen stays open.
                    if(!isMultiselect) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(path);
                        toFinish(list);
                    } else if (ImagePathStore.getPaths().size() < AlbumLimit.maxSelectable) {
                        ImagePathStore.addPath(path);
                        goPhoneLogin();
                        toFinish(ImagePathStore.getPaths());
                    }

                    break;
                // Request 265 returns whatever the store holds.
                case 265:
                    toFinish(ImagePathStore.getPaths());
                    break;
            }
        }
    }
    private boolean checkStoragePermission() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // requestWithRationale returning true means loading starts here. Otherwise it is given a
        // runnable that loads the albums and one that closes the screen.
        if (PermissionUtils.requestWithRationale("rational_album_key", getContext(),
                permissions, "用于获取本地相册。", new Runnable() {
                    @Override
                    public void run() {
                        goPasswordLogin();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                })) {
            goPasswordLogin();
            return true;
        } else
            return false;
    }
    private boolean checkCameraPermission() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        // Same pattern for the camera: true opens it now, the first runnable opens it later, and
        // the second does nothing.
        if (PermissionUtils.requestWithRationale("rational_photo_key", getContext(),
                permissions, "用于拍摄照片。", new Runnable() {
                    @Override
                    public void run() {
                        camera();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                    }
                })) {
            camera();
            return true;
        } else
            return false;
    }

    /**
     * Returns null, so creatLogic gives this screen no logic object.
     */
    protected TemplateListLoader loginOneKey() {
        return null;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }
}
