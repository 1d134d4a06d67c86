/*
 * Lets the user edit a DJ song list passed in the intent under "complete": its name, description,
 * labels and cover. onCreate reads the intent, looks up the views, fills them from the song list
 * and then wires the listeners, in that order, because each step uses fields set by the one
 * before. collectInputs copies the edits into djSongList, and hasChanges compares them with the
 * loaded values. Saving posts MSG_BG_CHANGE to the background handler, which sends the update and
 * reports back through the UI handler. A cover goes through an image chooser and cropping, then is
 * uploaded at once by coverUploader, whose result arrives in onLogicCallback.
 */
package com.dalvotix.client.dj;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.DJSongListApi;
import com.dalvotix.client.dj.request.SongListSongsPresenter;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.adapter.LabelAdapter;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.FlowLayoutManager;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.OffsetDecoration;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善dj歌单
 */
public class DjCompleteActivity extends SingBaseWorkerFragmentActivity implements BaseLogic.LogicCallback {

    /**
     * Message codes shared by the two handlers: MSG_BG_CHANGE is handled by the background
     * handler, and the MSG_UI_CHANGE codes carry its outcome back to the UI handler.
     */
    public static final int MSG_BG_CHANGE = 0x00010001;
    public static final int MSG_UI_CHANGE = 0x00020001;
    public static final int MSG_UI_CHANGE_ERROR = 0x00020002;
    public static final int MSG_UI_CHANGE_SERVER_ERROR = 0x00020003;
    public static final String TAG = "DjCompleteActivity";

    /**
     * 自定义的更改视图
     */
    private LogoutDialog editDialog;

    private ImageView backButton7;
    private TextView titleText, completeButton;
    private FrescoDraweeView coverImage;
    //提示文字
    private TextView coverHintText;
    private EditText nameEdit, describeEdit;
    private TextView describeCountText;
    private RecyclerView labelRecycler;

    private DJSongList djSongList;
    /**
     * Limit checked against StringUtil.getByteLength of the text held from beforeTextChanged; past
     * it, the name watcher removes the character before the caret.
     */
    private final int maxNameLength = 30;
    /**
     * Budget for the description as measured by StringUtil.getByteLength; the remaining count
     * shown is half of what is left, so a measured 100 displays (600 - 100) / 2 = 250.
     */
    private final int maxDescribeLength = 600;

    //为了在修改封面成功的时候回显，只有选择了封面才有值，否则为空
    private String coverPath;
    /**
     * This activity is passed as its callback, so upload results come back through
     * onLogicCallback.
     */
    private SongListSongsPresenter coverUploader;

    /**
     * Replaced by a fresh dialog on each showProgress call; hideProgress only closes the one most
     * recently shown.
     */
    protected LoadingDialog progressDialog;
    //最初的歌单名称和描述，用来对比用户是否改过
    private String originalName;
    private String originalDescribe;
    /**
     * A separate list filled in readIntentData, so changes made to the song list's own label list
     * don't move the baseline that hasChanges compares against.
     */
    private ArrayList<String> originalLabels;
    private LabelAdapter labelAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amend_djsonglist);

        // Without the song list nothing later has data to read, so the page closes at once.
        if (!readIntentData()) {
            showToast("数据错误");
            finish();
            return;
        }
        coverUploader = new SongListSongsPresenter(getPageName(), this);
        // Views must be found before startOneKeyLogin fills them, and editDialog and labelAdapter
        // must exist before the back and complete listeners can run.
        startPhoneLogin();
        startOneKeyLogin();
        // The watchers are attached only after the initial text was set, so the stored name and
        // description are neither filtered nor trimmed on load.
        startLoginPage();

        //上报曝光
        DJStatistics.reportExposure20076(djSongList.getId());
    }

    /**
     * Fills the views from djSongList and builds the save dialog and the label list.
     */
    private void startOneKeyLogin() {
        backButton7.setVisibility(View.VISIBLE);
        titleText.setText("歌单内容编辑");
        completeButton.setText("完成");
        completeButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));

        // Without a photo URL the cover keeps its layout default and hint text.
        if (!TextUtils.isEmpty(djSongList.getPhotoUrl())) {
            coverImage.setImageURI(djSongList.getPhotoUrl());
            coverHintText.setText("修改封面");
        }
        //名字
        nameEdit.setText(djSongList.getName());
        nameEdit.setSelection(nameEdit.length());
        //描述
        describeEdit.setText(djSongList.getDescribe());
        // Same formula as the description watcher; integer division drops the half, so a measured
        // 41 gives (600 - 41) / 2 = 279.
        int leftCount = (maxDescribeLength
                - StringUtil.getByteLength(describeEdit.getText().toString()))
                / 2;
        describeCountText.setText(String.valueOf(leftCount));

        // Shown when leaving with unsaved changes: the left button discards and closes, the right
        // one validates and saves.
        editDialog = new LogoutDialog(this);
        //设置dialog
        editDialog.setTitle("歌单信息已修改，是否保存？")
                .setCancelText("取消")
                .setExitText("保存")
                .setCancelListener(new LogoutDialog.CancelListener() {
                    @Override
                    public void leftClick() {
                        editDialog.cancel();
                        finish();//结束这个页面
                    }
                }).setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                // Runs the same three checks as the complete button but skips the hasChanges and
                // network checks; the dialog is only shown after hasChanges returned true.
                collectInputs();
                //先判断是否符合规范
                if (djSongList.getName() == null
                        || djSongList.getName().length() < 1) {
                    showToast("歌单名不能为空呐");
                    return;
                }
                if (!isValidName(djSongList.getName())) {
                    showToast("歌单名不能有非法字符呐");
                    return;
                }
                if (StringUtil.containsEmoji(djSongList.getDescribe())) {
                    showToast("正经点，歌单描述不可以添加表情呐");
                    return;
                }
                // The save request is posted first, then the dialog closes and the loading dialog
                // shows; handleUiMessage hides it when the reply comes back.
                mBackgroundHandler.sendEmptyMessage(MSG_BG_CHANGE);
                editDialog.cancel();
                showProgress();
            }
        });
        //初始化labelAdapter
        labelAdapter = new LabelAdapter(this, new PathInfo() {
            @Override
            public String getPrePath() {
                return "";
            }

            @Override
            public String getSourcePath() {
                return "";
            }

            @Override
            public String getOtherName() {
                return "";
            }
        }, djSongList.getLabels());
        // The flow layout wraps labels onto new rows, and the decoration adds spacing converted
        // from dp.
        labelRecycler.setLayoutManager(new FlowLayoutManager(this));
        labelRecycler.addItemDecoration(new OffsetDecoration(DisplayUtil.dip2px(getContext(), 1.0F), 0, DisplayUtil.dip2px(getContext(), 4.0F)));
        labelRecycler.setAdapter(labelAdapter);
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        // Loaded for every message, before its code is checked; its sign goes with the update
        // request.
        UserSign userSign = ToolUtils.loadObjectFromFile(this, "signsx.data");
        if (msg.what == MSG_BG_CHANGE) {
            //上传服务器
            try {
                // Runs on the background handler; the response JSON goes to the UI handler as
                // MSG_UI_CHANGE.
                String json = DJSongListApi.getInstance().requestUpdateSongList(
                        userSign.getSign(), djSongList, null);
                KGLog.d(TAG, json);
                Message success = mUiHandler.obtainMessage();
                success.what = MSG_UI_CHANGE;
                success.obj = json;
                mUiHandler.sendMessage(success);
            } catch (UnsupportedEncodingException e) {
                mUiHandler.sendEmptyMessage(MSG_UI_CHANGE_ERROR);
                e.printStackTrace();
            } catch (IOException e) {
                mUiHandler.sendEmptyMessage(MSG_UI_CHANGE_ERROR);
                e.printStackTrace();
            } catch (TaggedException e) {
                mUiHandler.sendEmptyMessage(MSG_UI_CHANGE_SERVER_ERROR);
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        // Every outcome, unknown codes included, closes the loading dialog shown before the
        // request.
        hideProgress();
        String json;
        switch (msg.what) {
            case MSG_UI_CHANGE://成功
                json = (String) msg.obj;
                try {
                    JSONObject object = new JSONObject(json);
                    // Only a true "success" closes the page with RESULT_OK; otherwise the server's
                    // "message" is shown and the user stays. A reply that isn't valid JSON or
                    // lacks these keys ends in the server error toast.
                    if (object.getBoolean("success")) {
                        showToast("修改成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast(object.getString("message"));
                    }

                } catch (JSONException e) {
                    showToast(getString(R.string.server_err));
                    e.printStackTrace();
                }
                break;
            case MSG_UI_CHANGE_ERROR://失败
                showToast(getString(R.string.other_net_err));
                break;
            case MSG_UI_CHANGE_SERVER_ERROR://服务器错误
                showToast(getString(R.string.server_err));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored; the request codes below are handled only on RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 69://裁剪成功
                    // The crop output must be an existing file. Its path is kept in coverPath so
                    // that onLogicCallback can show it once the upload succeeds.
                    Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null) {
                        File file = new File(resultUri.getPath());
                        if (file.isFile()) {
                            coverPath = resultUri.getPath();
                            //如果裁剪成功，直接上传修改
                            showProgress();
                            coverUploader.updateSongList(djSongList, file);
                        } else {
                            showToast(R.string.modify_userinfo_get_img_fail);
                        }
                    } else {
                        showToast(R.string.modify_userinfo_get_img_fail);
                    }
                    break;
                // Only the first chosen path is used. It goes to cropping at 800 by 800 with a 1:1
                // aspect ratio.
                case 99://选择图片返回
                    if (data == null) {
                        return;
                    }
                    ArrayList<String> image = data.getStringArrayListExtra("RESULT_IMG_PATH");
                    if (image == null || image.size() == 0) {
                        return;
                    }
                    ToolUtils.cropImage(this, Uri.fromFile(new File(image.get(0))), "djlist.png", 800, 800, 1.0F, 1.0F);
                    break;
                case 96://裁剪失败
                    showToast(R.string.modify_userinfo_get_img_fail);
                    break;
                case 202://标签修改成功返回
                    // Replaces the labels with the list returned under "tag" and refreshes the
                    // flow list; collectInputs later reads them back from the adapter.
                    ArrayList<String> labels = data.getStringArrayListExtra("tag");
                    KGLog.d("label", "返回" + labels.toString());
                    djSongList.setLabels(labels);

                    labelAdapter.setData(djSongList.getLabels());
                    labelAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }

        }
        // Called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startLoginPage() {
        //选择图片
        coverImage.setOnClickListener(
                new DebouncedClickListener(1000) {
                    // Opens the image chooser with request code 99; onActivityResult takes its
                    // first returned path.
                    @Override
                    public void onDebouncedClick(View v) {
                        //上报点击修改歌单封面
                        if (djSongList != null)
                            DJStatistics.reportClick20078(djSongList.getId());

                        //选择图片，裁剪图片，上传
                        ActivityUtils.toImageGridChoiceActivity(DjCompleteActivity.this,
                                false, 1, 99,
                                null);
                    }
                }
        );
        //过滤特殊字符
        nameEdit.addTextChangedListener(new TextWatcher() {
            //存储before
            private CharSequence beforeText;
            //开始位置
            private int selectionStart;
            //结束位置
            private int selectionEnd;
            //最后一个字符
            String lastChar;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                beforeText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            // Keeps the character just before the caret only if it matches isValidName and the
            // text from beforeTextChanged is within maxNameLength; otherwise trimInput removes it.
            // Example: typing "#" after "abc" puts the caret at 4, so lastChar is "#", which fails
            // the pattern and is deleted.
            @Override
            public void afterTextChanged(Editable editable) {
                //长度为0时直接返回
                if (editable.length() < 1) return;
                selectionStart = nameEdit.getSelectionStart();
                selectionEnd = nameEdit.getSelectionEnd();
                // A caret at the very start leaves no character to inspect.
                if (selectionEnd == 0) return;
                lastChar = String.valueOf(editable.charAt(selectionEnd - 1));
                KGLog.d(TAG, "最后字符:" + lastChar);
                if (isValidName(lastChar)
                        && StringUtil.getByteLength(beforeText.toString()) <= maxNameLength) {
                    return;
                }
                trimInput(editable);
            }

            // Deletes from selectionStart - 1 to selectionEnd, which with a plain caret is the
            // single character before it. It then resets the text with full-width characters
            // converted to half-width. setText runs this watcher again, and the caret is put back
            // at the old end index unless that was 1.
            private void trimInput(Editable editable) {
                editable.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionEnd;
                nameEdit.setText(StringUtil.fullWidthToHalfWidth(editable.toString()));
                if (tempSelection == 1) {
                    return;
                }
                nameEdit.setSelection(tempSelection);
            }
        });
        //监听EditText的长度变化
        describeEdit.addTextChangedListener(new TextWatcher() {
            //存储before
            private CharSequence beforeText;
            //开始位置
            private int startPos;
            //结束位置
            private int endPos;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                beforeText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            // Updates the remaining count on every change. Once the measured length passes 600 the
            // count goes negative, e.g. 610 shows -5. It then removes the character before the
            // caret only when the text from beforeTextChanged exceeds maxDescribeLength.
            @Override
            public void afterTextChanged(Editable editable) {
                int leftCount = (maxDescribeLength
                        - StringUtil.getByteLength(editable.toString())) / 2;
                describeCountText.setText(String.valueOf(leftCount));

                startPos = describeEdit.getSelectionStart();
                endPos = describeEdit.getSelectionEnd();
                if (StringUtil.getByteLength(beforeText.toString()) <= maxDescribeLength) {
                    return;
                }
                trimInput(editable);
            }

            // Same deletion and half-width reset as the name watcher's trimInput.
            private void trimInput(Editable editable) {
                editable.delete(startPos - 1, endPos);
                int tempSelection = endPos;
                describeEdit.setText(StringUtil.fullWidthToHalfWidth(editable.toString()));
                if (tempSelection == 1) {
                    return;
                }
                describeEdit.setSelection(tempSelection);
            }
        });
        //返回
        backButton7.setOnClickListener(new View.OnClickListener() {
            // Closes at once when nothing changed; otherwise asks through editDialog whether to
            // save.
            @Override
            public void onClick(View v) {
                collectInputs();
                if (hasChanges()){
                    collectInputs();
                    editDialog.show();
                }else finish();

            }
        });
        //完成修改
        completeButton.setOnClickListener(new View.OnClickListener() {
            // Checks run in order: the name is not empty, the name matches the pattern, and the
            // description has no emoji. Only if something changed does it check the network before
            // the background save; with no changes the page just closes.
            @Override
            public void onClick(View v) {
                //上报点击完成
                if (djSongList != null)
                    DJStatistics.reportClick20077(djSongList.getId());

                collectInputs();
                //先判断是否符合规范
                if (djSongList.getName() == null
                        || djSongList.getName().length() < 1) {
                    showToast("歌单名不能为空呐");
                    return;
                }
                if (!isValidName(djSongList.getName())) {
                    showToast("歌单名不能有非法字符呐");
                    return;
                }
                if (StringUtil.containsEmoji(djSongList.getDescribe())) {
                    showToast("正经点，歌单描述不可以添加表情呐");
                    return;
                }
                if (hasChanges()){
                    if (!ToolUtils.checkNetwork(DjCompleteActivity.this)){
                        showToast(getString(R.string.err_no_net));
                        return;
                    }
                    showProgress();
                    mBackgroundHandler.sendEmptyMessage(MSG_BG_CHANGE);
                }else finish();

            }
        });
    }

    /**
     * Looks up every view field; it must run before any code that touches them.
     */
    private void startPhoneLogin() {
        coverImage = (FrescoDraweeView) findViewById(R.id.add_image_icon);
        coverHintText = (TextView) findViewById(R.id.image_word);
        backButton7 = (ImageView) findViewById(R.id.client_layer_back_button);
        titleText = (TextView) findViewById(R.id.client_layer_title_text);
        completeButton = (TextView) findViewById(R.id.client_layer_help_button);
        nameEdit = (EditText) findViewById(R.id.et_djcomplete_title);
        describeEdit = (EditText) findViewById(R.id.et_djcomplete_describe);
        describeCountText = (TextView) findViewById(R.id.tv_djcomplete_describe_count);
        labelRecycler = (RecyclerView) findViewById(R.id.labelLayout);

    }

    /**
     * Returns false when the intent lacks the "complete" extra. Otherwise it stores the song list
     * and records its name, description and labels as the baseline for hasChanges.
     */
    private boolean readIntentData() {
        Serializable serializable = getIntent().getSerializableExtra("complete");
        if (serializable == null) return false;

        djSongList = (DJSongList) serializable;
        originalName = djSongList.getName();
        originalDescribe = djSongList.getDescribe();
        originalLabels = new ArrayList<>();
        if (djSongList.getLabels() != null) originalLabels.addAll(djSongList.getLabels());
        return true;
    }

    /**
     * True when the name or description differs from the loaded value, or when the labels are
     * non-null and not equal to the baseline copy; null labels never count as a change.
     */
    private boolean hasChanges() {
        return !djSongList.getName().equals(originalName)
                || !djSongList.getDescribe().equals(originalDescribe)
                || (djSongList.getLabels() != null && !djSongList.getLabels().equals(originalLabels));
    }

    /**
     * Copies the trimmed field texts and the adapter's labels into djSongList; the validations and
     * hasChanges read these values, so it runs before them.
     */
    private void collectInputs() {
        djSongList.setName(nameEdit.getText().toString().trim());
        djSongList.setDescribe(describeEdit.getText().toString().trim());
        djSongList.setLabels(labelAdapter.getData());
    }

    /**
     * 检查内容是否为英文+数字+中文
     *
     * @return true-通过;false-不通过.
     */
    private boolean isValidName(String str) {
        // \w covers ASCII letters, digits and underscore, the range adds common CJK ideographs,
        // and + rejects an empty string. "DJ_歌单1" passes, while "DJ 歌单" fails on the space.
        String regex = "[\\w\\u4e00-\\u9fa5]+";
        return str.matches(regex);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key skips super, so the default back action doesn't run; the page closes only
        // when there are no changes.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://点击返回键
                collectInputs();
                if (hasChanges()){
                    editDialog.show();
                }else {
                    finish();
                }
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {
        // The loading dialog from the cover upload closes whatever the result.
        hideProgress();
        switch (requestCode) {
            // The cropped local file is shown only after the upload reports this code, and only if
            // a crop set coverPath.
            case 5://修改封面成功
                if (!TextUtils.isEmpty(coverPath)) {
                    coverImage.setImageFileUri(coverPath);
                    coverHintText.setText("修改封面");
                }
                break;
            case 1://失败
                showToast(result.getMessage());
                break;
            default:
                break;
        }
    }

    /**
     * Can't be cancelled by back or by an outside touch, so it stays until hideProgress runs.
     */
    private void showProgress() {
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();
    }
}
