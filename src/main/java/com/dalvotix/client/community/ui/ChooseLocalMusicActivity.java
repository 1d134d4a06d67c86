/*
 * Collects a local audio file plus its metadata (style and language tags, song name, singer,
 * optional static and dynamic lyrics) and submits them as a user-created song. Picking a file
 * starts a background upload through UploadFileThread, whose callbacks on this activity update the
 * progress panel and, on success, store the server file hash. Style, lyrics and file choices come
 * back from child screens through onActivityResult and are written into one shared UploadInfo,
 * which also drives the reset and exit checks. Submitting validates the form, calls
 * PostPublisher.submitUgcSong, and onLogicCallback returns the finished UploadInfo to the caller
 * before finishing.
 */
package com.dalvotix.client.community.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.community.list.PostPublisher;
import com.dalvotix.client.community.upload.UploadFileThread;
import com.dalvotix.client.community.util.SelectedSongs;
import com.dalvotix.client.dialog.BuyAlbumDeleteDialog;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.login.RegRuleActivity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.uploads.v663.GetFileActivity;
import com.dalvotix.client.uploads.v663.GetTagActivity;
import com.dalvotix.client.uploads.v663.InputWatcher;
import com.dalvotix.client.uploads.v663.InspirationEditActivity;
import com.dalvotix.client.util.FileMD5Util;
import com.dalvotix.client.util.OnAgreementListener;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.LogoutDialog;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Form screen whose state lives in uploadInfo and the two edit boxes; it is both the upload
 * listener for every UploadFileThread it creates and the delete callback for the file action
 * dialog.
 */
public class ChooseLocalMusicActivity extends SingBaseCompatActivity implements
        UploadFileThread.UploadListener, BuyAlbumDeleteDialog.DeleteCallback {

    /**
     * 上传的UGC歌曲
     */
    private UploadInfo uploadInfo;
    /**
     * 等待圈圈
     */
    private LoadingDialog loadingDialog;
    /**
     * Must be ticked before submit proceeds; the whole protocol row toggles it, and resetAll
     * clears it.
     */
    private CheckBox agreeCheckBox;
    /**
     * 协议
     */
    private TextView agreementText;
    /**
     * 提交按钮
     */
    private TextView submitText;
    /**
     * 日期格式
     */
    private SimpleDateFormat dateFormat;
    /**
     * 上传对象
     */
    private UploadFileThread uploader;
    /**
     * 确认对话框
     */
    private LogoutDialog confirmDialog;
    /**
     * Action dialog for the uploaded file, created lazily on the first tap of the more button and
     * reused afterwards; its delete choice arrives in onDeleteCallBack.
     */
    private BuyAlbumDeleteDialog sourceDialog;
    protected TextView titleText;
    protected ImageView backButton;
    protected TextView helpButton;
    protected TextView resetText;
    private RelativeLayout styleLayout;
    private TextView redTipText;
    private TextView songStyleText;
    private TextView styleText;
    private LinearLayout songNameLayout;
    private EditText songNameEdit;
    private LinearLayout singerLayout;
    private EditText singerEdit;
    private TextView uploadTipText;
    private LinearLayout lyricStaticLayout;
    private TextView lyricStaticText;
    private LinearLayout lyricDynamicLayout;
    private TextView lyricDynamicText;
    private RelativeLayout uploadLayout;
    private TextView uploadNameText;
    private TextView uploadTimeText;
    private TextView uploadErrorText;
    private ImageView uploadMoreButton;
    private TextView uploadRetryText;
    private ProgressBar uploadProgressBar;

    /**
     * Bundle key under which the submitted UploadInfo is returned as a Parcelable to the caller.
     */
    public static final String KEY_UGC_SONG = "key_ugc_song";
    /**
     * Result code set on success instead of RESULT_OK, so the caller must test for 101 to read the
     * song.
     */
    public static final int RESULT_GET_SONG = 101;

    public ChooseLocalMusicActivity() {
        // Day-only format, used only to prefix the upload status line, e.g. a file uploaded that
        // day shows the date followed by the status text.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * The base class keeps this as logic; submit casts logic to PostPublisher, so loginOneKey must
     * keep returning a PostPublisher.
     */
    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected PostPublisher loginOneKey() {
        return new PostPublisher(TAG, this);
    }

    @Override
    protected void beginAction() {
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_choose_local_music;
    }

    @Override
    protected void readIntentData(Intent intent) {
    }

    @Override
    protected void initClass() {
        // One UploadInfo per activity instance; every later step reads and mutates this same
        // object rather than replacing it.
        uploadInfo = new UploadInfo();
    }

    @Override
    protected void findViews() {
        styleLayout = (RelativeLayout) findViewById(R.id.styleLayout);
        redTipText = (TextView) findViewById(R.id.red_tv_2);
        songStyleText = (TextView) findViewById(R.id.song_style);
        styleText = (TextView) findViewById(R.id.tv_style);
        songNameLayout = (LinearLayout) findViewById(R.id.song_name);
        songNameEdit = (EditText) findViewById(R.id.et_song_name);
        singerLayout = (LinearLayout) findViewById(R.id.singer);
        singerEdit = (EditText) findViewById(R.id.et_singer);
        uploadLayout = (RelativeLayout) findViewById(R.id.uploadLayout);
        uploadTipText = (TextView) findViewById(R.id.upload_tv);

        lyricStaticLayout = (LinearLayout) findViewById(R.id.lyric_static);
        lyricStaticText = (TextView) findViewById(R.id.tv_lyric_static);
        lyricDynamicLayout = (LinearLayout) findViewById(R.id.lyric_dynamic);
        lyricDynamicText = (TextView) findViewById(R.id.tv_lyric_dynamic);

        agreeCheckBox = (CheckBox) findViewById(R.id.cb_read);
        agreementText = (TextView) findViewById(R.id.agreement);
        submitText = (TextView) findViewById(R.id.subTv);
        uploadTipText = (TextView) findViewById(R.id.upload_tv);
        uploadLayout = (RelativeLayout) findViewById(R.id.uploadLayout);
        uploadNameText = (TextView) findViewById(R.id.uploadName);
        uploadTimeText = (TextView) findViewById(R.id.uploadTime);
        uploadErrorText = (TextView) findViewById(R.id.uploadErrorTv);
        uploadMoreButton = (ImageView) findViewById(R.id.uploadMore);
        uploadRetryText = (TextView) findViewById(R.id.uploadRetry);
        uploadProgressBar = (ProgressBar) findViewById(R.id.uploadProgressbar);

        titleText = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        helpButton = (TextView) findViewById(R.id.client_layer_help_button);
        resetText = (TextView) findViewById(R.id.resetTv);
    }

    @Override
    protected void initViews() {
        // The upload panel stays hidden until startUpload runs, and the progress bar starts with
        // max 0 until the first progress callback sets it to 100.
        uploadLayout.setVisibility(View.GONE);
        uploadProgressBar.setProgress(0);
        uploadProgressBar.setMax(0);

        titleText.setText("选择音乐");
        helpButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void addListeners() {
        findViewById(R.id.protocolLayout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        agreeCheckBox
                                .setChecked(!agreeCheckBox.isChecked());
                    }
                });
        // 语种曲风、歌词的监听
        songStyleText.addTextChangedListener(new InputWatcher(songStyleText));
        lyricStaticText.addTextChangedListener(new InputWatcher(lyricStaticText));
        lyricDynamicText.addTextChangedListener(new InputWatcher(lyricDynamicText));

        // 其他点击事件
        uploadTipText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (!TextUtils.isEmpty(uploadInfo.fileHash)
                        || (uploader != null && uploader.isUploading())) {
                    confirmDialog = new LogoutDialog(
                            ChooseLocalMusicActivity.this);
                    confirmDialog.setTitle("是否放弃已上传歌曲？");
                    confirmDialog
                            .setConfirmListener(new LogoutDialog.ConfirmListener() {
                                @Override
                                public void rightClick() {
                                    clearUpload();
                                    Intent intent = new Intent(
                                            ChooseLocalMusicActivity.this,
                                            GetFileActivity.class);
                                    intent.putExtra("key_get_file",
                                            true);
                                    // Request code 6 is routed to handleFileResult by
                                    // onActivityResult.
                                    startActivityForResult(intent,
                                            6);
                                }
                            });
                    confirmDialog.show();
                } else {
                    Intent intent = new Intent(ChooseLocalMusicActivity.this, GetFileActivity.class);
                    intent.putExtra("key_get_file", true);
                    startActivityForResult(intent, 6);
                }
            }
        });

        styleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ChooseLocalMusicActivity.this, GetTagActivity.class);
                // song_style is stored as pipe-joined tags, so it is split back into a list to
                // preselect them, e.g. "a|b" becomes [a, b]; the escape is needed because split
                // takes a regex.
                if (uploadInfo.song_style != null) {
                    String[] ss = uploadInfo.song_style.split("\\|");
                    ArrayList<String> styles = new ArrayList<>();
                    Collections.addAll(styles, ss);
                    intent.putStringArrayListExtra("style", styles);
                }

                // Only one language is kept, so it is sent as a single-element list.
                if (uploadInfo.languages != null) {
                    ArrayList<String> languages = new ArrayList<>();
                    languages.add(uploadInfo.languages);
                    intent.putStringArrayListExtra("language", languages);
                }
                // Request code 2 is routed to applyStyleResult.
                startActivityForResult(intent, 2);
            }
        });

        lyricStaticLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseLocalMusicActivity.this, InspirationEditActivity.class);
                // The current UploadInfo is passed as Serializable so the editor can show existing
                // content; type 4 with request 4 edits the static lyric.
                intent.putExtra("info", (Serializable) uploadInfo);
                intent.putExtra("type", 4);
                startActivityForResult(intent, 4);
            }
        });

        lyricDynamicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseLocalMusicActivity.this, InspirationEditActivity.class);
                // Same editor with type 6 and request 3, whose result fills lyric_dynamic.
                intent.putExtra("info", (Serializable) uploadInfo);
                intent.putExtra("type", 6);
                startActivityForResult(intent, 3);
            }
        });

        // Retries the last chosen file from file_path; if the path is empty or no longer a regular
        // file, the tap does nothing.
        uploadRetryText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (!TextUtils.isEmpty(uploadInfo.file_path)) {
                    File file = new File(uploadInfo.file_path);
                    if (file.isFile()) {
                        startUpload(file);
                    }
                }
            }
        });

        uploadMoreButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (sourceDialog == null) {
                    sourceDialog = new BuyAlbumDeleteDialog(ChooseLocalMusicActivity.this);
                    sourceDialog.setDeleteCallback(ChooseLocalMusicActivity.this);
                }
                sourceDialog.show();
            }
        });


        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                confirmExit();
            }
        });

        submitText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                submit();
            }
        });

        // Reset needs confirmation; resetAll clears the form and stops any running upload.
        resetText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                confirmDialog = new LogoutDialog(ChooseLocalMusicActivity.this);
                confirmDialog.setTitle("确定重置所有内容？");
                confirmDialog
                        .setConfirmListener(new LogoutDialog.ConfirmListener() {
                            @Override
                            public void rightClick() {
                                resetAll();
                            }
                        });
                confirmDialog.show();
            }
        });

        // 添加文字监听
        songNameEdit.addTextChangedListener(new InputWatcher(songNameEdit));
        singerEdit.addTextChangedListener(new InputWatcher(singerEdit));
        styleText.addTextChangedListener(new InputWatcher(styleText));

        // Caps the song name at 20 characters: when the text grows past 20, the text from one
        // before the cursor start to the cursor end is removed, e.g. typing a 21st char at the end
        // gives start=end=21 and deletes range 20..21, then the text is re-set and the cursor
        // moved to the end.
        songNameEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;// 监听前的文本
            private int editStart;// 光标开始位置
            private int editEnd;// 光标结束位置
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {

                editStart = songNameEdit.getSelectionStart();
                editEnd = songNameEdit.getSelectionEnd();
                // temp is the sequence handed to beforeTextChanged, which is what the length check
                // reads.
                if (temp.length() > 20) {
                    s.delete(Math.max(editStart-1,0), editEnd);
                    showToast("客官，只能输入20个字哦");
                    songNameEdit.setText(s);
                    songNameEdit.setSelection(s.length());
                }
            }
        });

        // 查看授权协议
        agreementText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                Intent intent = new Intent(ChooseLocalMusicActivity.this,
                        RegRuleActivity.class);
                intent.putExtra("DES_URL",
                        "https://songsite.example/topic/help/accredit.html");
                intent.putExtra("DES_TITLE", "授权协议");
                startActivity(intent);
            }
        });
        // The older agreement link is hidden; the agreement2 view with OnAgreementListener is the
        // one shown.
        agreementText.setVisibility(View.GONE);
        findViewById(R.id.agreement2).setOnClickListener(new OnAgreementListener());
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
    protected void onDestroy() {
        // Clearing on destroy stops an upload that is still running so it does not keep reporting
        // to a finished activity.
        super.onDestroy();

        // 清除
        clearUpload();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted so the same unsaved-content check as the title bar back button runs;
        // returning true stops the default finish.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                confirmExit();
                return true;// 不执行父类点击事件
            default:
                return super.onKeyDown(keyCode, event);// 继续执行父类其他点击事件
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without RESULT_OK, such as a cancelled picker, leave the form unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    applyStyleResult(data);
                    break;

                case 3:
                    handleDynamicLyricResult(data);
                    break;

                case 4:
                    handleStaticLyricResult(data);
                    break;

                case 6:
                    handleFileResult(data);
                    break;

            }
        }
    }

    /**
     * 设置语种曲风结果
     */
    private void applyStyleResult(Intent data) {
        // Joins the chosen style tags with "|" and drops the trailing separator, e.g. [pop, rock]
        // builds "pop|rock|" and stores "pop|rock".
        ArrayList<String> styles = data.getStringArrayListExtra("style");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < styles.size(); i++) {
            builder.append(styles.get(i)).append("|");
        }
        builder.deleteCharAt(builder.length() - 1);
        uploadInfo.song_style = builder.toString();

        ArrayList<String> languages = data.getStringArrayListExtra("language");
        // With a language the label shows styles then a comma and the language, e.g.
        // "pop|rock,en"; without one only the styles are shown and languages keeps its old value.
        if (languages != null) {
            uploadInfo.languages = languages.get(0);
            styleText.setText(new StringBuilder(uploadInfo.song_style).append(",")
                    .append(uploadInfo.languages).toString());
        } else {
            styleText.setText(new StringBuilder(uploadInfo.song_style).toString());
        }
    }


    /**
     * 设置上传的文件
     */
    private void handleFileResult(Intent data) {
        // A path from the file picker under key_get_path; an empty path leaves everything as it
        // was.
        String path = data.getStringExtra("key_get_path");
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);

            // 已选过的歌曲不能重复选择
            ArrayList<Song> selectedSong = SelectedSongs.getInstance().getSongs();
            if (selectedSong != null && selectedSong.size() > 0) {
                FileMD5Util fileMD5Util = FileMD5Util.getInstance();
                String hash = fileMD5Util.getFileMD5(file);
                for (int i = 0; i < selectedSong.size(); i++) {
                    if (selectedSong.get(i).getHash().equals(hash)) {
                        showToast("这首歌曲你已经选择过啦");
                        return;
                    }
                }
            }
            // These fields are set before startUpload because it shows file_name in the panel and
            // the retry button later reuses file_path.
            uploadInfo.file_name = file.getName();
            uploadInfo.file_path = file.getPath();
            uploadInfo.file_size = file.length();
            startUpload(file);
        }
    }

    /**
     * 设置动态歌词的结果
     */
    private void handleDynamicLyricResult(Intent data) {
        // An empty or missing content string clears the lyric and its label; any text marks the
        // row as filled without showing the lyric itself.
        uploadInfo.lyric_dynamic = data.getStringExtra("content");
        if (!TextUtils.isEmpty(uploadInfo.lyric_dynamic)) {
            lyricDynamicText.setText("已填写");
        } else {
            lyricDynamicText.setText("");
        }
    }

    /**
     * 设置静态歌词的结果
     */
    private void handleStaticLyricResult(Intent data) {
        // Same handling as the dynamic lyric, but stored in lyric, which submit passes separately.
        uploadInfo.lyric = data.getStringExtra("content");
        if (!TextUtils.isEmpty(uploadInfo.lyric)) {
            lyricStaticText.setText("已填写");
        } else {
            lyricStaticText.setText("");
        }
    }

    /**
     * 显示等待框
     */
    private void goPhoneLogin() {
        // Shows the waiting dialog, creating it on demand; its dismiss listener nulls the field so
        // a dismissed dialog is never shown again and the next call builds a fresh one.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(ChooseLocalMusicActivity.this);
            loadingDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            loadingDialog = null;
                        }
                    });
        }
        if (loadingDialog != null && !loadingDialog.isShowing())
            loadingDialog.show();
    }

    /**
     * 关闭等待框
     */
    private void goPasswordLogin() {
        // Closes the waiting dialog opened before submitting, and drops the reference so the next
        // submit creates a new one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /*
     * 提交结果回调
     */
    @Override
    public void onLogicCallback(LogicResult result, int logicType) {
        // Logic types 3 and 4 are both handled as the submit reply; the waiting dialog is closed
        // first in either case.
        switch (logicType) {
            case 3:
            case 4:
                goPasswordLogin();
                // A non-zero arg1 is taken as the new song id: it is written into uploadInfo with
                // the current name and singer, returned with RESULT_GET_SONG and the activity
                // finishes; zero shows the server message if there is one.
                if (result.getArg1() != 0) {
                    Intent intent = new Intent();
                    uploadInfo._id = result.getArg1();
                    uploadInfo.name = songNameEdit.getText().toString();
                    uploadInfo.singer = singerEdit.getText().toString();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(KEY_UGC_SONG, uploadInfo);
                    intent.putExtras(bundle);
                    setResult(RESULT_GET_SONG, intent);
                    finish();
                } else {
                    if (!TextUtils.isEmpty(result.getMessage()))
                        showToast(result.getMessage());
                }

                break;
            default:
                break;
        }
    }

    private void submit() {
        // Validation runs in a fixed order and stops at the first failure with a toast: upload in
        // progress, style, language, name, singer, uploaded file hash, then the agreement box.
        if (uploader != null && uploader.isUploading()) {
            showToast("正在上传歌曲，请稍候再提交");
            return;
        }

        // 曲风
        String style = uploadInfo.song_style;
        if (TextUtils.isEmpty(style)) {
            showToast("还未选择语种曲风哦");
            return;
        }
        //语种
        String languageStr = uploadInfo.languages;
        if (TextUtils.isEmpty(languageStr)) {
            showToast("还未选择语种曲风哦");
            return;
        }
        // 歌曲名称
        String name = songNameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast("还未填写歌曲名哦");
            return;
        }
        // 演唱者
        String singer = singerEdit.getText().toString();
        if (TextUtils.isEmpty(singer)) {
            showToast("还未填写演唱者哦");
            return;
        }
        // hash值
        String fileHash = uploadInfo.fileHash;
        if (TextUtils.isEmpty(fileHash)) {
            showToast("还未上传歌曲哦");
            return;
        }
        // Both lyrics are optional and may be passed as null or empty.
        String lyricDynamic = uploadInfo.lyric_dynamic;
        String lyric = uploadInfo.lyric;
        if (!agreeCheckBox.isChecked()) {
            OnAgreementListener.showToast(findViewById(R.id.protocolLayout), getContext());
            return;
        }
        // The waiting dialog is shown before the request, and onLogicCallback closes it when the
        // reply arrives.
        goPhoneLogin();
        ((PostPublisher) logic).submitUgcSong(style, languageStr, name, singer, lyricDynamic, lyric, fileHash, null);
    }

    /**
     * 重置所有内容
     */
    private void resetAll() {
        // Wipes every form value in uploadInfo and the visible labels; _id goes to -1 so no
        // earlier id survives a reset.
        uploadInfo.fileHash = null;
        uploadInfo.file_name = null;
        uploadInfo.file_path = null;
        uploadInfo.file_size = 0;
        uploadInfo.name = null;
        uploadInfo.singer = null;
        uploadInfo.song_style = null;
        uploadInfo.languages = null;
        uploadInfo.lyric = null;
        uploadInfo.lyric_dynamic = null;
        singerEdit.setText("");
        songNameEdit.setText("");
        styleText.setText("");
        uploadInfo._id = -1;

        // 清除协议勾选情况
        agreeCheckBox.setChecked(false);

        // 清除歌词信息
        lyricStaticText.setText("");
        lyricDynamicText.setText("");

        // 清除已上传的歌曲
        clearUpload();
    }

    /**
     * 退出,需要确认
     */
    private void confirmExit() {
        // Asks before leaving when an upload is running or any of style, language, song name, file
        // hash or the lyrics is set; otherwise the activity finishes at once.
        String songName = songNameEdit.getText().toString();
        // 弹出确认对话框
        if ((uploader != null && uploader.isUploading())
                || !TextUtils.isEmpty(uploadInfo.song_style)
                || !TextUtils.isEmpty(uploadInfo.languages)
                || !TextUtils.isEmpty(songName)
                || !TextUtils.isEmpty(uploadInfo.fileHash)
                || !TextUtils.isEmpty(uploadInfo.lyric_dynamic)
                || !TextUtils.isEmpty(uploadInfo.lyric)
                ) {
            confirmDialog = new LogoutDialog(this);
            confirmDialog.setTitle("确定放弃已编辑好的内容吗？");
            confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    finish();
                }
            });
            confirmDialog.show();
        } else {
            finish();
        }
    }

    private void startUpload(File file) {
        // Without a network the file fields stay filled but no upload or panel appears.
        if (!ToolUtils.checkNetwork(ChooseLocalMusicActivity.this)) {
            showToast(R.string.err_no_net);
            return;
        }
        uploadLayout.setVisibility(View.VISIBLE);
        // A new UploadFileThread is created per upload with this activity as its listener, so
        // progress, success and failure land in the callbacks below.
        uploader = new UploadFileThread(ChooseLocalMusicActivity.this);
        uploader.startUpload(file);
        uploadNameText.setText(uploadInfo.file_name);
        // The status line reads the current day plus an in-progress marker; error and retry are
        // hidden until onUploadFail shows them again.
        uploadTimeText.setText(dateFormat.format(System.currentTimeMillis()) + "    上传中");
        uploadErrorText.setVisibility(View.GONE);
        uploadRetryText.setVisibility(View.GONE);
        uploadProgressBar.setProgress(0);
    }

    // 清除上传的文件
    private void clearUpload() {
        // 清除获取到的歌曲文件信息
        if (uploader != null && uploader.isUploading()) {
            uploader.stopUpload();
        }
        uploadInfo.fileHash = null;
        uploadInfo.file_name = null;
        uploadInfo.file_path = null;
        uploadInfo.file_size = 0;

        uploadLayout.setVisibility(View.GONE);
        uploadNameText.setText("");
        uploadTimeText.setText("");
        uploadErrorText.setVisibility(View.GONE);
        uploadRetryText.setVisibility(View.GONE);
        uploadProgressBar.setProgress(0);
    }

    @Override
    public void onUploadProgress(int progress) {
        // Setting max to 100 here makes the reported progress read as a percentage, since
        // initViews left the max at 0.
        uploadProgressBar.setProgress(progress);
        uploadProgressBar.setMax(100);
        uploadErrorText.setVisibility(View.GONE);
    }

    @Override
    public void onUploadSuccess(String fileHash) {
        // fileHash is the value submit requires, so submission is possible only after this
        // callback.
        uploadInfo.fileHash = fileHash;
        uploadProgressBar.setProgress(100);
        uploadTimeText.setText(dateFormat.format(System.currentTimeMillis()) + "    上传成功");
    }

    @Override
    public void onUploadFail(String error) {
        // Failure keeps the file fields so the retry button can re-upload from file_path; fileHash
        // stays unset.
        uploadErrorText.setVisibility(View.VISIBLE);
        uploadRetryText.setVisibility(View.VISIBLE);
        uploadTimeText.setText(dateFormat.format(System.currentTimeMillis()));
        uploadErrorText.setText(String.format("上传失败（%s）", error));
    }

    @Override
    public void onDeleteCallBack() {
        // Reached from the file action dialog; deletion still needs a confirmation before
        // clearUpload removes the file.
        confirmDialog = new LogoutDialog(ChooseLocalMusicActivity.this);
        confirmDialog.setTitle("确定删除该歌曲？");
        confirmDialog
                .setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        clearUpload();
                    }
                });
        confirmDialog.show();
    }
}
