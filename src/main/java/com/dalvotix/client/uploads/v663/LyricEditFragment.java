/*
 * Lets the user write or import text of one of three kinds (type 4, 5 or 6, each with its own
 * title, hint and length limit) and returns it to the hosting activity as a result. Callers set
 * the type and the starting text and path before the view is built, and onSaveInstanceState and
 * onCreateView carry these three fields across recreation. A text watcher keeps content in step
 * with the editor and trims input to maxLength. For type 5 a single picked image is compressed if
 * it is 2 MB or larger, then uploaded, and the returned URL is kept in path. For the file pickers,
 * a chosen file is read on a worker thread and its text replaces the editor contents through
 * handleUiMessage.
 */
package com.dalvotix.client.uploads.v663;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.base.BaseFragment;
import com.zaltatro.framework.luban.Luban;
import com.zaltatro.framework.luban.OnCompressListener;
import com.dalvotix.client.R;
import com.dalvotix.client.api.PhotoUploadManager;
import com.dalvotix.client.dialog.BottomDialog;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.FileUtils;
import com.dalvotix.client.util.SelectPicUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as the click listener for the back button, the add area, the photo preview and the three
 * picture-dialog entries, and onClick tells them apart by view id.
 */
public class LyricEditFragment extends BaseFragment implements View.OnClickListener {
    private BottomDialog picDialog;//选择相册或者拍照的dialog

    private EditText contentEdit;

    private FrescoDraweeView photoView;

    private ImageView deleteButton;

    private LinearLayout addIconLayout;

    private TextView addIconText;

    private TextView countText;

    // 4: 静态歌词, 5: 灵感, 6: 动态歌词
    private int type = 5;

    /**
     * Character limit for the editor. initViews raises it to 5000 for type 6 and otherwise leaves
     * it at 1000, and it does so before bindListeners attaches the watcher that enforces it.
     */
    private int maxLength = 1000;

    /**
     * Latest editor text. It is saved across recreation and returned on completion, and it is
     * seeded by setLyricData or by restored state before initViews puts it into the editor.
     */
    private String content;

    /**
     * Image location for type 5. It comes from setLyricData, from restored state or from the URL
     * returned by uploadImage, and clearPhoto sets it to null.
     */
    private String path;

    /**
     * Created lazily by showLoading and shown while a picked file is being read.
     */
    private MessageLoadingDialog loadingDialog;

    /**
     * Created at the end of initViews. onActivityResult and the upload callbacks need it to exist.
     */
    private MessageLoadingDialog uploadDialog;

    /**
     * Created on the first oversized pick. Later picks reuse it with a new confirm listener.
     */
    private LogoutDialog sizeWarnDialog;

    /**
     * Must be called before onCreateView, because initViews reads type only once to choose the
     * title, hint, limit and add-area visibility.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Like setType, this must be called before the view is built, since initViews is the only
     * place that copies these values into the views.
     */
    public void setLyricData(String content, String path) {
        this.content = content;
        this.path = path;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are read back in onCreateView. Type goes into the bundle too, so a recreated
        // fragment keeps its mode.
        outState.putString("Fire_Lyric_Content", content);
        outState.putString("Fire_Lyric_Path", path);
        outState.putInt("Fire_Lyric_Type", type);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state overrides whatever the setters supplied. On a fresh start the setter values
        // are kept.
        if (savedInstanceState != null) {
            content = savedInstanceState.getString("Fire_Lyric_Content");
            path = savedInstanceState.getString("Fire_Lyric_Path");
            type = savedInstanceState.getInt("Fire_Lyric_Type");
        }
        View view = View.inflate(getActivity(), R.layout.fragment_upload_fire2, null);
        // initViews must run first, because bindListeners uses the views it looks up.
        initViews(view);
        bindListeners();
        // 拦截触摸事件，避免穿透到下层界面
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }

    private void bindListeners() {
        contentEdit.requestFocus();
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example with maxLength 1000: pasting up to 1003 characters keeps the first 1000,
                // moves the cursor to the end and shows 0. The setText call re-enters this watcher
                // with exactly 1000 characters, which takes the first branch and also shows 0.
                long length = editable.length();
                if (length <= maxLength) {
                    content = editable.toString();
                    countText.setText(maxLength - length + "");
                } else {
                    ToolUtils.showToast(getActivity(), "已超出" + maxLength + "字限制");
                    content = editable.subSequence(0, maxLength).toString();
                    contentEdit.setText(content);
                    contentEdit.setSelection(content.length());
                    countText.setText("0");
                }
                // Re-reads the editor so content matches the text after any trim.
                content = contentEdit.getText().toString();

            }
        });
        addIconLayout.setOnClickListener(this);
        photoView.setOnClickListener(this);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPhoto();
            }
        });
    }

    /**
     * Looks up the views and configures them from type, content and path. For this reason it must
     * run after those fields are set or restored.
     */
    private void initViews(View view) {
        contentEdit = (EditText) view.findViewById(R.id.edit_msg);
        contentEdit.requestFocus();
        photoView = (FrescoDraweeView) view.findViewById(R.id.photo);
        deleteButton = (ImageView) view.findViewById(R.id.delete_pic);
        addIconText = (TextView) view.findViewById(R.id.addIcon_tv);
        addIconLayout = (LinearLayout) view.findViewById(R.id.addIcon_iv);
        countText = (TextView) view.findViewById(R.id.tv_content_count);

        TextView title = (TextView) view.findViewById(R.id.client_layer_title_text);
        ImageView backBt = (ImageView) view.findViewById(R.id.client_layer_back_button);
        TextView completeBt = (TextView) view.findViewById(R.id.client_layer_help_button);
        completeBt.setText("完成");
        completeBt.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));

        backBt.setVisibility(View.VISIBLE);
        backBt.setOnClickListener(this);
        // Builds the result from the current editor text. Only type 5 adds path, which is null
        // when no image is attached. Any other type value returns an intent with no extras and
        // logs nothing.
        completeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent lyricIntent = new Intent();
                switch (type) {
                    case 5:// 灵感
                        content = contentEdit.getText().toString();
                        lyricIntent.putExtra("path", path);
                        lyricIntent.putExtra("content", content);
                        break;
                    case 4:// 静态歌词
                        content = contentEdit.getText().toString();
                        lyricIntent.putExtra("content", content);
                        break;
                    case 6:// 动态歌词
                        content = contentEdit.getText().toString();
                        lyricIntent.putExtra("content", content);
                        break;
                }
                // The result is set before finish so the calling activity receives it.
                getActivity().setResult(Activity.RESULT_OK, lyricIntent);
                switch (type) {
                    case 5:// 灵感按钮
                        UploadEventLogger.logAdditionInspiration();
                        break;
                    case 4:// 静态歌词
                        UploadEventLogger.logStaticLyrics();
                        break;
                    case 6:// 动态歌词
                        UploadEventLogger.logDynamicLyrics();
                        break;
                }
                getActivity().finish();
            }
        });
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
            contentEdit.setSelection(content.length());
        }
        countText.setVisibility(View.VISIBLE);
        addIconLayout.setVisibility(type == 5 ? View.VISIBLE : View.GONE);
        if (type == 4) {
            addIconText.setText("TXT文件");
            contentEdit.setHint("添加静态歌词，字数在" +maxLength +"字以内");
            title.setText("静态歌词");
        } else if (type == 6) {
            maxLength = 5000;
            addIconText.setText("LRC文件");
            contentEdit.setHint("添加动态歌词，字数在" + maxLength + "字以内");
            title.setText("动态歌词");
        } else {
            addIconText.setText("");
            addIconText.setVisibility(View.GONE);
            contentEdit.setHint("添加创作灵感，字数在" +maxLength + "字以内");
            title.setText("灵感");
            if (!TextUtils.isEmpty(path)) {
                showPhoto(path);
            }
        }
        // Example: with 120 restored characters the counter shows 880 for type 4 and 4880 for type
        // 6, because maxLength was raised above.
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
            countText.setText(maxLength - content.length() + "");
        } else {
            countText.setText(maxLength + "");
        }
        uploadDialog = new MessageLoadingDialog(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.client_layer_back_button:
                // An event is logged only when text or an image is present. The activity then
                // finishes without setResult being called here.
                if (!TextUtils.isEmpty(content) || !TextUtils.isEmpty(path)) {
                    switch (type) {
                        case 5:// 灵感按钮
                            UploadEventLogger.logAdditionInspiration();
                            break;
                        case 4:// 静态歌词
                            UploadEventLogger.logStaticLyrics();
                            break;
                        case 6:// 动态歌词
                            UploadEventLogger.logDynamicLyrics();
                            break;
                    }
                }
                getActivity().finish();
                break;
            case R.id.addIcon_iv:
                // Both file pickers use request code 34 and the image grid uses 12. These codes
                // match the branches in onActivityResult.
                if (type == 4) {
                    Intent txtIntent = new Intent(getActivity(), GetTxtFileActivity.class);
                    startActivityForResult(txtIntent, 34);
                } else if (type == 6) {
                    Intent lrcIntent = new Intent(getActivity(), GetLRCFileActivity.class);
                    startActivityForResult(lrcIntent, 34);
                } else {
                    ActivityUtils.toImageGridChoiceActivity(this, false, 1, 12, null);
                }
                break;
            case R.id.photo:
                // Opens a preview of the current image path.
                ActivityUtils.toImagePagerActivity(getActivity(), path);
                break;
            // The camera, album and cancel entries each close picDialog after acting.
            case R.id.tv_camera:
                SelectPicUtils.takePicFromCameraByFG(LyricEditFragment.this);
                picDialog.dismiss();
                break;
            case R.id.tv_photo:
                SelectPicUtils.takePicFromLibByFG(LyricEditFragment.this, 1, 1);
                picDialog.dismiss();
                break;
            case R.id.tv_cancel:
                picDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is the value of Activity.RESULT_OK, so cancelled pickers are ignored.
        if (resultCode == -1) {
            switch (requestCode) {
                case 12:
                    if (data == null) return;
                    ArrayList<String> imgPaths = data.getStringArrayListExtra("RESULT_IMG_PATH");
                    if (imgPaths==null||imgPaths.size()==0){return;}
                    // Only the first returned path is used.
                    String imgPath = imgPaths.get(0);
                    final File selectImg = new File(imgPath);
                    // 2 * 1024 * 1024 is 2,097,152 bytes. A file of exactly that size already goes
                    // through compression.
                    if (selectImg.length() >= 2 * 1024 * 1024) {// 如果图片大于2M  压缩
                        if (sizeWarnDialog == null) {
                            sizeWarnDialog = new LogoutDialog(getActivity());
                            sizeWarnDialog.setMessage("本图片大于2M,上传时将会被压缩,确定继续上传吗?")
                                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                                        @Override
                                        public void rightClick() {
                                            uploadDialog.showMessage("上传图片中");
                                            compressAndUpload(selectImg);
                                        }
                                    }).show();
                        } else {
                            // A fresh listener captures the newly picked file, so confirming
                            // always compresses the latest pick and not an earlier one.
                            sizeWarnDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                                @Override
                                public void rightClick() {
                                    uploadDialog.showMessage("上传图片中");
                                    compressAndUpload(selectImg);
                                }
                            });
                            sizeWarnDialog.show();// 如已经创建过dialog 直接再次弹出
                        }
                    } else {
                        uploadDialog.showMessage("上传图片中");
                        uploadImage(imgPath);
                    }
                    break;
                // A result for request code 13 drops the current image.
                case 13:
                    clearPhoto();
                    break;
                case 34:
                    Editable editable = contentEdit.getText();
                    final String lrcPath = data.getStringExtra("lrc_path");
                    // An empty editor is filled straight away. Otherwise the user must confirm,
                    // because the file text replaces what was typed.
                    if (TextUtils.isEmpty(editable)) {
                        showLoading();
                        // The loading dialog shown here is dismissed in handleUiMessage once the
                        // reader reports back.
                        new LyricFileReader(lrcPath).start();
                    } else {
                        final LogoutDialog dialog = new LogoutDialog(getActivity());
                        dialog.setCancelText("取消")
                                .setExitText("继续")
                                .setMessage("准备解析歌词文件，将会覆盖您填写的内容，是否继续？")
                                .setCancelListener(new LogoutDialog.CancelListener() {
                                    @Override
                                    public void leftClick() {
                                        dialog.cancel();
                                    }
                                })
                                .setConfirmListener(new LogoutDialog.ConfirmListener() {
                                    @Override
                                    public void rightClick() {
                                        dialog.cancel();
                                        showLoading();
                                        new LyricFileReader(lrcPath).start();
                                    }
                                })
                                .show();
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Compresses with Luban. If the output is still 2 MB or larger, that output is compressed
     * again, and this repeats until a result falls below the limit. On error the upload dialog is
     * closed and a toast is shown.
     */
    private void compressAndUpload(File selectImg) {
        Luban.with(getContext())
                .load(selectImg)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onSuccess(File file) {
                        if (file.length() >= 2 * 1024 * 1024) {// 2M
                            compressAndUpload(file);
                        } else {
                            uploadImage(file.getPath());//开始上传图片
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        uploadDialog.dismiss();
                        showToast("压缩图片失败!");
                    }
                }).launch();
    }

    /**
     * The upload dialog is closed if it is showing on both success and failure. On success the
     * returned URL replaces path and is previewed, so completion returns the remote address.
     */
    private void uploadImage(String imgPath) {
        PhotoUploadManager.getInstance().uploadPhoto(new File(imgPath), "", new PhotoUploadManager.UploadCallback() {
            @Override
            public void success(String resUrl) {
                if (uploadDialog.isShowing()) uploadDialog.cancel();
                path = resUrl;
                showPhoto(path);
            }

            @Override
            public void fail(String message) {
                if (uploadDialog.isShowing()) uploadDialog.cancel();
                ToolUtils.showToast(getActivity(), message);
            }
        });
    }

    /**
     * Clearing path makes completion return a null path, and the add area comes back so another
     * image can be picked.
     */
    private void clearPhoto() {
        path = null;
        photoView.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        addIconLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the file off the main thread. Its own path field shadows the fragment's path, so the
     * image path is left untouched.
     */
    class LyricFileReader extends Thread {
        String path;

        public LyricFileReader(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            try {
                String content = FileUtils.readerFileAsStringDecode(path);
                // Message 0 carries the file text, and message 1 signals a read failure.
                mUiHandler.sendMessage(mUiHandler.obtainMessage(0, content));
            } catch (IOException e) {
                e.printStackTrace();
                mUiHandler.sendEmptyMessage(1);
            }
            super.run();
        }
    }

    /**
     * Reuses one dialog for every file read.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new MessageLoadingDialog(getActivity());
        }
        loadingDialog.showMessage("正在读取中...");
    }

    @Override
    protected void handleUiMessage(Message msg) {

        // Setting the text runs the watcher, so content and the counter follow, and text over
        // maxLength is trimmed with a toast. Any code other than 0 shows the failure toast. Both
        // outcomes close the loading dialog below.
        switch (msg.what) {
            case 0:
                contentEdit.setText((String) msg.obj);
                break;
            default:
                ToolUtils.showToast(getContext(), "歌词文件解析失败");
                break;
        }

        dismissLoading();
        super.handleUiMessage(msg);
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Swaps the add area for the preview and its delete button, which is the reverse of
     * clearPhoto. The path string is given to the view as an image URI.
     */
    private void showPhoto(String path) {
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoView.setImageURI(path);
        photoView.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        addIconLayout.setVisibility(View.GONE);
    }
}
