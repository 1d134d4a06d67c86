/*
 * Shows the device's JPEG and PNG images grouped into albums and hands the user's choice back to
 * its caller. loadImages queries MediaStore on a background thread and fills folderImages. Message
 * 1 then dismisses the loading dialog, builds the ImageFolder list and installs the GroupAdapter.
 * Tapping an album starts ShowImageActivity with that album's paths, and a successful result is
 * forwarded to this activity's caller under the same key.
 */
package com.dalvotix.client.multi_image;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.framework.component.base.BaseWorkerActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.widget.RectAnimationParentView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 多选图片 相册选择
 *
 */
public class MultiImageActivity extends BaseWorkerActivity implements View.OnClickListener {
    private GridView gridView;
    private GroupAdapter groupAdapter;
    private MessageLoadingDialog loadingDialog;// 读取图片时等待对话框
    /**
     * Keyed by the parent directory's name alone, so images from different directories with the
     * same name end up in one album. It is filled on the loader thread.
     */
    private HashMap<String, List<String>> folderImages;// 相册
    private List<ImageFolder> folders;// 相册聚合图片路径
    private List<String> selectedPaths; // 接收返回结果
    /**
     * Both values are read from the starting intent and passed on unchanged to ShowImageActivity.
     */
    int selectedCount = 0;
    int totalCount = 0;
    protected TextView titleText;
    protected ImageView backButton;
    protected RectAnimationParentView helpButton;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This runs on the UI thread after the loader thread has filled folderImages. folders
            // is replaced here, so item clicks index the same list the adapter shows.
            if (msg.what == 1) {
                loadingDialog.dismiss();
                groupAdapter = new GroupAdapter(MultiImageActivity.this, folders = buildFolders(folderImages), gridView);
                gridView.setAdapter(groupAdapter);
            }
        }
    };

    @Override
    protected void handleBackgroundMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image);
        folderImages = new LinkedHashMap<String, List<String>>();
        folders = new ArrayList<ImageFolder>();
        gridView = (GridView) findViewById(R.id.main_grid);

        // Loading starts before the extras are read. The extras are only used when an album is
        // tapped, and that can't happen before the adapter is set.
        loadImages(); //异步加载图片
        initViews();
        //接收返回
        Intent intent = getIntent();
        selectedCount = intent.getIntExtra("selectedCount", 0);
        totalCount = intent.getIntExtra("totalCount", 0);
        //添加点击监听
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            //parent 为gridview
            //view为当前点击的view（item）
            //position为当前点击view item的位置
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes folders, and the folder name then leads back to the album's
                // paths in folderImages.
                List<String> paths = folderImages.get((folders.get(position).getFolderName())); //取相册名获取图片列表
                Intent intent = new Intent(MultiImageActivity.this, ShowImageActivity.class);
                intent.putExtra("selectedCount", selectedCount);
                intent.putExtra("totalCount", totalCount);
                // The cast holds because every list in folderImages is created as an ArrayList in
                // loadImages.
                intent.putStringArrayListExtra("data", (ArrayList<String>) paths);//传输数据
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed selection is forwarded. A cancel from ShowImageActivity leaves this
        // album list open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            selectedPaths = data.getStringArrayListExtra("listPaths");   //接收
            Intent intent = new Intent();
            intent.putStringArrayListExtra("listPaths", (ArrayList<String>) selectedPaths);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void loadImages() {
        // Without mounted external storage, no query runs and no adapter is set, so the grid stays
        // empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new MessageLoadingDialog(this);
        }
        loadingDialog.showMessage("正在加载…");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 只查询jpg和png的图片
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = MultiImageActivity.this.getContentResolver();

                // Rows come newest first by modification time, so each album's list starts with
                // its latest image.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");

                while (mCursor.moveToNext()) {
                    //获取图片路径
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // The LinkedHashMap keeps albums in the order they are first met, so the album
                    // holding the newest image comes first.
                    String strtime = mCursor.getString(mCursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));  //获取图片时间戳
                    //获取该图片的父路径名
                    String folderName = new File(path).getParentFile().getName();

                    //根据父路径名将图片放入相册
                    if (!folderImages.containsKey(folderName)) {
                        List<String> newimages = new ArrayList<String>();
                        newimages.add(path);
                        folderImages.put(folderName, newimages);
                    } else {
                        folderImages.get(folderName).add(path);
                    }
                }
                mCursor.close();
                // The message is sent only after the cursor is exhausted, so the UI thread reads a
                // complete map.
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    // 构建相册列表
    private List<ImageFolder> buildFolders(HashMap<String, List<String>> folderImages) {
        // An empty map gives null, which GroupAdapter.getCount treats as zero albums.
        if (folderImages.size() == 0) {
            return null;
        }
        List<ImageFolder> folders = new ArrayList<ImageFolder>();
        for (Map.Entry<String, List<String>> entry : folderImages.entrySet()) {
            ImageFolder folder = new ImageFolder();
            String folderName = entry.getKey();
            List<String> images = entry.getValue();

            folder.setFolderName(folderName);
            folder.setImageCount(images.size());
            // The first path, which is the newest image given the query order, becomes the cover.
            // Each list has at least one entry, because lists are created with their first path.
            folder.setCoverPath(images.get(0));
            folders.add(folder);

        }

        return folders;
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        helpButton = (RectAnimationParentView) findViewById(R.id.client_layer_help_button);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
        titleText.setText("相册");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.client_layer_back_button:
                // The title-bar back button reports a cancel to the caller.
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:

                break;
        }
    }


}
