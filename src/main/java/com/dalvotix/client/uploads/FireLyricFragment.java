/*
 * Fragment where the user types either lyrics (type 4) or inspiration text with an optional photo,
 * and every change is pushed to the hosting FillMusicInfoActivity through onUpdate. The content,
 * photo path and type live in fields; they are saved to and restored from the instance state and
 * applied to the views in initViews. The add buttons open a lyric file selector (result 34) or a
 * bottom dialog offering camera or gallery; image results 11 and 12 set lyricPath, and result 13
 * clears it. Result 34 starts a LyricReadThread, which reads the file off the main thread and
 * posts message 0 with the text or 1 on failure. handleUiMessage then fills the editor and closes
 * the loading dialog.
 */
package com.dalvotix.client.uploads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.framework.component.base.BaseFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.BottomDialog;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.find.FindImageDetailActivity;
import com.dalvotix.client.util.FileUtils;
import com.dalvotix.client.util.SelectPicUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.RectAnimationParentView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 灵感填写fragment
 *
 */
public class FireLyricFragment extends BaseFragment implements View.OnClickListener {

    private EditText inputEdit;
    private ImageView photoView;
    private TextView addIconText;
    private ImageView addIconView;
    private TextView contentCount;
    /**
     * Defaults to 5, the inspiration mode. Only the value 4 switches to lyric mode; every other
     * value behaves as inspiration.
     */
    private int lyricType = 5;

    private BottomDialog pickDialog;
    /**
     * Path of the attached image in inspiration mode. It is set when a picked image decodes, and
     * set to null when result 13 removes the photo.
     */
    private String lyricPath;
    private String lyricContent;

    /**
     * Assigned in onCreateView only when the host is FillMusicInfoActivity. The text watcher and
     * notifyUpdate call it directly, so the fragment expects that host.
     */
    private FillMusicInfoActivity parentActivity;

    /**
     * 设置填写类型（4为歌词填写，其余为灵感填写）
     */
    public void setType(int type) {
        // Takes effect only if called before onCreateView, because initViews reads the type once
        // to choose labels, hints and what the add buttons do.
        this.lyricType = type;
    }

    /**
     * Like setType, this must come before the views are built. Later calls change the fields, but
     * the editor and photo are not refreshed.
     */
    public void setLyricSource(String content, String lyricPath) {
        this.lyricContent = content;
        this.lyricPath = lyricPath;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These three keys are read back in onCreateView, so the key names must stay in step
        // there.
        outState.putString("Fire_Lyric_Content", lyricContent);
        outState.putString("Fire_Lyric_Path", lyricPath);
        outState.putInt("Fire_Lyric_Type", lyricType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Restored values override anything set through setType or setLyricSource, so a recreated
        // fragment shows what was saved.
        if (savedInstanceState != null) {
            lyricContent = savedInstanceState.getString("Fire_Lyric_Content");
            lyricPath = savedInstanceState.getString("Fire_Lyric_Path");
            lyricType = savedInstanceState.getInt("Fire_Lyric_Type");
        }

        View myView = View.inflate(getActivity(), R.layout.fragment_upload_fire, null);
        initViews(myView);
        initListeners();
        // Must run before any text change, since the watcher added in initListeners calls
        // parentActivity.
        if (getActivity() instanceof FillMusicInfoActivity) {
            parentActivity = (FillMusicInfoActivity) getActivity();
        }
        // Returning true consumes every touch on the root view, so touches do not fall through to
        // views beneath the fragment.
        myView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return myView;
    }

    private void initListeners() {
        // A one-shot timer toggles the soft keyboard 300 ms after the listeners are set, then
        // cancels itself. The callback runs on the timer's own thread.
        final Timer keyboardTimer = new Timer();
        keyboardTimer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                keyboardTimer.cancel();
            }
        }, 300);

        inputEdit.requestFocus();

        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // In lyric mode the text goes straight to the host through the two-argument
                // onUpdate, and lyricContent is left as it was. In inspiration mode the field is
                // updated and sent together with the current photo path.
                if (lyricType == 4) {
                    parentActivity.onUpdate(lyricType, s.toString());
                } else {
                    lyricContent = s.toString();
                    notifyUpdate();
                }
            }
        });
        addIconText.setOnClickListener(this);
        addIconView.setOnClickListener(this);
        photoView.setOnClickListener(this);
    }

    private void notifyUpdate() {
        parentActivity.onUpdate(lyricType, lyricContent, lyricPath);
    }

    private void initViews(View contentView) {
        inputEdit = (EditText) contentView.findViewById(R.id.edit_msg);
        inputEdit.requestFocus();

        photoView = (ImageView) contentView.findViewById(R.id.photo);
        addIconText = (TextView) contentView.findViewById(R.id.addIcon_tv);
        addIconView = (ImageView) contentView.findViewById(R.id.addIcon_iv);
        contentCount = (TextView) contentView.findViewById(R.id.tv_content_count);

        TextView title = (TextView) contentView.findViewById(R.id.client_layer_title_text);
        ImageView backButton = (ImageView) contentView.findViewById(R.id.client_layer_back_button);
        // The shared title bar's help button is hidden here, and the back button is shown and
        // routed to onClick.
        View helpButton = (RectAnimationParentView) contentView.findViewById(R.id.client_layer_help_button);
        helpButton.setVisibility(View.INVISIBLE);
        backButton.setImageResource(R.drawable.client_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);


        // Pre-filled text is shown with the cursor placed after its last character.
        if (!TextUtils.isEmpty(lyricContent)) {
            inputEdit.setText(lyricContent);
            inputEdit.setSelection(lyricContent.length());
        }
        // The counter stays hidden in both modes; the remaining-count text set below does not make
        // it visible.
        contentCount.setVisibility(View.GONE);

        // In lyric mode the add buttons open the lyric file picker. In inspiration mode they open
        // the photo picker and are hidden once the saved image is shown.
        if (lyricType == 4) {
            addIconText.setText("添加歌词");
            inputEdit.setHint("填写歌词内容");
            /********通过code，区别灵感填写还是歌词填写************/
            title.setText("歌词填写");
        } else {
            addIconText.setVisibility(View.VISIBLE);
            addIconView.setVisibility(View.VISIBLE);
            inputEdit.setHint("填写歌曲灵感");
            /********通过code，区别灵感填写还是歌词填写************/
            title.setText("灵感填写");
            if (!TextUtils.isEmpty(lyricPath)) {
                // A photo is shown only if the saved path still decodes to a bitmap; otherwise the
                // add buttons stay visible.
                Bitmap bitmap = SelectPicUtils.decodePic(lyricPath);
                if (bitmap != null) {
                    showPhoto(bitmap, lyricPath);
                }
            }
            if (!TextUtils.isEmpty(lyricContent)) {
                // Shows 200 minus the current length. For example, 150 characters give "50", and
                // 230 characters give "-30".
                contentCount.setText("" + (200 - lyricContent.length()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.client_layer_back_button:
                // The keyboard is hidden before going back, so it does not stay open over the
                // previous screen.
                InputMethodManager manager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);

                getActivity().onBackPressed();
                break;
            case R.id.addIcon_iv:
            case R.id.addIcon_tv:
                if (lyricType == 4) {
                    // Opens the file selector with filter 18, which SelectUploadActivity uses for
                    // the lyric-file title. The returned data is handled as request 34, which
                    // reads its lrc_path extra.
                    Intent uploadsIntent = new Intent(getActivity(), SelectUploadActivity.class);
                    uploadsIntent.putExtra("filter", 18);
                    startActivityForResult(uploadsIntent, 34);
                } else {
                    // The picker dialog is built on first use and then reused. Its cancel, camera
                    // and gallery views all route back to this onClick.
                    if (pickDialog == null) {
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.upload_select_photo, null);
                        View cancel = view.findViewById(R.id.tv_cancel);
                        cancel.setOnClickListener(this);
                        PaintDrawable border = new PaintDrawable(Color.parseColor("#C3C3C3"));
                        border.getPaint().setAntiAlias(true);
                        // PaintDrawable radii come as x,y pairs for four corners, so eight tens
                        // round every corner of the cancel button.
                        float[] corner = new float[8];
                        corner[0] = 10;
                        corner[1] = 10;
                        corner[2] = 10;
                        corner[3] = 10;
                        corner[4] = 10;
                        corner[5] = 10;
                        corner[6] = 10;
                        corner[7] = 10;
                        border.setCornerRadii(corner);
                        cancel.setBackgroundDrawable(border);

                        View camera = view.findViewById(R.id.tv_camera);
                        camera.setOnClickListener(this);
                        // The upper camera option gets rounded top corners, and the gallery option
                        // rounded bottom corners, so the two read as one grouped block.
                        Drawable background1 = createSelectorBackground(true);
                        camera.setBackgroundDrawable(background1);

                        View img = view.findViewById(R.id.tv_photo);
                        img.setOnClickListener(this);
                        Drawable background2 = createSelectorBackground(false);
                        img.setBackgroundDrawable(background2);
                        pickDialog = BottomDialog.create(getActivity(), view);
                    }
                    if (!pickDialog.isShowing()) {
                        pickDialog.show();
                    }
                }
                break;
            case R.id.photo:
                // The tag holds the shown image's path and is null when no photo is shown. An OK
                // result from the detail screen arrives as request 13 and removes the photo.
                if (photoView.getTag() != null) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(getActivity(), FindImageDetailActivity.class);
                    mIntent.putExtra("path", (String) photoView.getTag());
                    startActivityForResult(mIntent, 13);
                }
                break;
            case R.id.tv_camera:
                // The dialog is dismissed after the picker starts; the chosen image comes back
                // through onActivityResult.
                SelectPicUtils.takePicFromCameraByFG(this);
                pickDialog.dismiss();
                break;

            case R.id.tv_photo:
                SelectPicUtils.takePicFromLibByFG(this, 1, 1);
                pickDialog.dismiss();
                break;
            case R.id.tv_cancel:
                pickDialog.dismiss();
                break;
        }
    }

    /**
     * Returns a selector that is grey while pressed and white otherwise. The radii array holds x,y
     * pairs for top-left, top-right, bottom-right and bottom-left. So true rounds only the top two
     * corners and false only the bottom two.
     */
    public Drawable createSelectorBackground(boolean isTop) {
        PaintDrawable border = new PaintDrawable(Color.parseColor("#cfd4d7"));
        border.getPaint().setAntiAlias(true);

        PaintDrawable defalut = new PaintDrawable(Color.parseColor("#ffffff"));
        defalut.getPaint().setAntiAlias(true);

        float[] corner = new float[8];
        float[] oneCorner = new float[8];
        if (isTop) {
            corner[0] = 10;
            corner[1] = 10;
            corner[2] = 10;
            corner[3] = 10;
            corner[4] = 0;
            corner[5] = 0;
            corner[6] = 0;
            corner[7] = 0;

            oneCorner[0] = 10;
            oneCorner[1] = 10;
            oneCorner[2] = 10;
            oneCorner[3] = 10;
            oneCorner[4] = 0;
            oneCorner[5] = 0;
            oneCorner[6] = 0;
            oneCorner[7] = 0;
        } else {

            corner[0] = 0;
            corner[1] = 0;
            corner[2] = 0;
            corner[3] = 0;
            corner[4] = 10;
            corner[5] = 10;
            corner[6] = 10;
            corner[7] = 10;

            oneCorner[0] = 0;
            oneCorner[1] = 0;
            oneCorner[2] = 0;
            oneCorner[3] = 0;
            oneCorner[4] = 10;
            oneCorner[5] = 10;
            oneCorner[6] = 10;
            oneCorner[7] = 10;
        }
        border.setCornerRadii(corner);
        defalut.setCornerRadii(oneCorner);
        StateListDrawable bg = new StateListDrawable();
        int[] attrs = new int[]{android.R.attr.state_pressed};
        bg.addState(attrs, border);
        // A negated state id matches "not pressed". The first matching entry wins, so the pressed
        // state is added before it.
        int[] attrs1 = new int[]{-android.R.attr.state_pressed};
        bg.addState(attrs1, defalut);
        return bg;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; cancelled results leave the content and photo unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 11:
                    // Only the first entry of the listPaths extra is used. The path is stored and
                    // sent to the host only when it decodes to a bitmap.
                    String path = data.getExtras().getStringArrayList("listPaths").get(0);
                    Bitmap bitmap = SelectPicUtils.decodePic(path);
                    if (bitmap != null) {
                        lyricPath = path;
                        notifyUpdate();

                        showPhoto(bitmap, path);
                    }
                    break;
                case 12:
                    // The image is read back from the fixed CAMERA_TMP_FILE_PATH, and that same
                    // path becomes lyricPath.
                    Bitmap bitmap1 = SelectPicUtils.decodePic(SelectPicUtils.CAMERA_TMP_FILE_PATH);
                    if (bitmap1 != null) {
                        lyricPath = SelectPicUtils.CAMERA_TMP_FILE_PATH;
                        notifyUpdate();

                        showPhoto(bitmap1, SelectPicUtils.CAMERA_TMP_FILE_PATH);
                    }
                    break;
                case 13:
                    // Undoes showPhoto: it clears the tag and path, tells the host, and brings
                    // back the add buttons.
                    photoView.setTag(null);
                    lyricPath = null;
                    notifyUpdate();
                    photoView.setVisibility(View.GONE);
                    addIconView.setVisibility(View.VISIBLE);
                    addIconText.setVisibility(View.VISIBLE);
                    break;

                /******** 歌词填写  ************/
                case 34: {
                    Editable editable = inputEdit.getText();
                    Intent intent = data;
                    final String lrcPath = intent.getStringExtra("lrc_path");
                    // With an empty editor the file is read at once. Otherwise a dialog warns that
                    // parsing will overwrite the typed text, and reading starts only when the user
                    // chooses to continue.
                    if (TextUtils.isEmpty(editable)) {
                        showLoading();
                        new LyricReadThread(lrcPath).start();
                    } else {
                        final LogoutDialog logoutDialog = new LogoutDialog(getActivity());
                        logoutDialog.setCancelText("取消").setExitText("继续").setTitle("准备解析歌词文件，将会覆盖您填写的内容，是否继续？").setCancelListener(new LogoutDialog.CancelListener() {
                            @Override
                            public void leftClick() {
                                logoutDialog.cancel();
                            }
                        }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                            @Override
                            public void rightClick() {
                                logoutDialog.cancel();
                                showLoading();
                                new LyricReadThread(lrcPath).start();
                            }
                        }).show();
                    }
                }
                break;

            }
        }
    }

    /**
     * Reads the lyric file on a separate thread and reports back through mUiHandler. It sends
     * message 0 with the text, or message 1 when an IOException occurs.
     */
    class LyricReadThread extends Thread {

        String lyricFilePath;

        public LyricReadThread(String lrcPath) {
            lyricFilePath = lrcPath;
        }

        @Override
        public void run() {
            try {
                String lyricContent = FileUtils.readerFileAsStringDecode(lyricFilePath);
                mUiHandler.sendMessage(mUiHandler.obtainMessage(0, lyricContent));
            } catch (IOException e) {
                e.printStackTrace();
                mUiHandler.sendEmptyMessage(1);
            }
            super.run();
        }
    }

    private MessageLoadingDialog loadingDialog;

    /**
     * The loading dialog is created on first use and reused for later reads; hideLoading closes
     * it.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new MessageLoadingDialog(getActivity());
        }
        loadingDialog.showMessage("正在读取中...");
    }


    @Override
    protected void handleUiMessage(Message msg) {
        // Any message other than 0 counts as a read failure. Setting the text fires the text
        // watcher, so the parsed lyrics reach the host through onUpdate.
        if (msg.what == 0) {
            inputEdit.setText((String) msg.obj);
        } else {
            Toast.makeText(getActivity(), "歌词文件解析失败", Toast.LENGTH_SHORT).show();
        }
        hideLoading();
        super.handleUiMessage(msg);
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void showPhoto(Bitmap bitmap1, String path) {
        // The path stored in the tag is what the photo click opens in the detail screen. The add
        // buttons are hidden while an image is shown.
        photoView.setTag(path);
        photoView.setImageBitmap(bitmap1);
        photoView.setVisibility(View.VISIBLE);
        addIconView.setVisibility(View.GONE);
        addIconText.setVisibility(View.GONE);
    }
}
