/*
 * Edits the user's nickname, sends it to the server and returns the resulting nickname to the
 * caller in the "set.nickname" result extra. Clicking save, or confirming the unsaved-change
 * dialog on exit, shows a loading dialog and posts MSG_BG_UP_NIC to the background handler.
 * handleBackgroundMessage then checks the length, calls the API and reports to handleUiMessage
 * with one of the outcome codes. originalNickname holds the last saved value and decides whether
 * leaving needs a prompt, while currentNickname is what is handed back on exit. A text watcher
 * caps the input at 16 bytes while typing.
 */
package com.dalvotix.client.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.UserFetchThread;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class ChangeNicknameActivity extends SingBaseWorkerFragmentActivity {
    private ImageView backButton;

    private TextView titleText;

    private TextView saveButton;

    private EditText nicknameInput;

    private boolean saving;

    private LogoutDialog saveDialog;

    /**
     * Code handled on the background thread to start the upload; the four codes below go to the UI
     * handler with the outcome.
     */
    public static final int MSG_BG_UP_NIC = 4097;

    public static final int MSG_ERR_NICKNAME_LEN = 12289;

    public static final int MSG_ERR_SERVER = 16385;

    public static final int UP_ERROR = 8193;

    public static final int UP_SUCCESS = 8194;

    private String originalNickname;
    private String currentNickname;

    /**
     * Runs on the background handler's thread and reads the stored sign from "signsx.data" on
     * every message. It only acts for MSG_BG_UP_NIC with a sign present. A nickname of 4 to 16
     * bytes by StringUtil.getByteLength is posted, URL-encoded in UTF-8, together with the sign. A
     * server failure becomes UP_ERROR carrying the server's message, an AppException becomes
     * UP_ERROR with the up_error string, and a TaggedException becomes MSG_ERR_SERVER. A length
     * outside the range gives MSG_ERR_NICKNAME_LEN without any request.
     */
    @Override
    protected void handleBackgroundMessage(Message message) {
        UserSign sign = (UserSign) ToolUtils.loadObjectFromFile(this, "signsx.data");
        if (message.what == MSG_BG_UP_NIC && sign != null) {
            String newNickname = this.nicknameInput.getEditableText().toString();
            KGLog.d("info", "长度" + StringUtil.getByteLength(newNickname));
            if (StringUtil.getByteLength(newNickname) >= 4 && StringUtil.getByteLength(newNickname) <= 16) {
                String apiUrl = ApiUrls.apiBaseUrl + "user/updatenickname";
                try {
                    LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();

                    KGLog.d("info", "nickname" + sign.getSign());
                    linkedHashMap.put("sign", sign.getSign());
                    linkedHashMap.put("nickname", URLEncoder.encode(newNickname, "utf-8"));
                    JsonResponse jsonResponse = ApiClient.request(apiUrl, linkedHashMap);

                    if (jsonResponse.getData() != null) {
                        KGLog.d("lc", jsonResponse.getData());
                    }

                    if (!jsonResponse.isSuccess()) {
                        Message errMessage = this.mUiHandler.obtainMessage();
                        errMessage.what = UP_ERROR;
                        errMessage.obj = jsonResponse.getMessage();
                        this.mUiHandler.sendMessage(errMessage);
                    } else {
                        this.mUiHandler.sendEmptyMessage(UP_SUCCESS);
                    }
                } catch (AppException e) {
                    Message errorMessage = this.mUiHandler.obtainMessage();
                    errorMessage.what = UP_ERROR;
                    errorMessage.obj = getResources().getString(R.string.up_error);
                    this.mUiHandler.sendMessage(errorMessage);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (TaggedException e) {
                    mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                    e.printStackTrace();
                }
            } else {
                mUiHandler.sendEmptyMessage(MSG_ERR_NICKNAME_LEN);
            }
        }
    }

    @Override
    protected void handleUiMessage(Message message) {
        super.handleUiMessage(message);
        // Every outcome message first closes the loading dialog that was opened when the upload
        // started.
        if ((this.dialog != null) && (this.dialog.isShowing())) {
            this.dialog.cancel();
        }
        switch (message.what) {
            case MSG_ERR_SERVER:
                showToast(R.string.server_err);
                return;
            case MSG_ERR_NICKNAME_LEN:
                showToast(getString(R.string.err_nickname_len));
                return;
            case UP_SUCCESS:
                // Both fields take the saved text, so exit no longer sees a pending change, and
                // the same value goes back as the result extra.
                originalNickname = currentNickname = nicknameInput.getText().toString();
                showToast(R.string.up_successr);
                this.up_success();
                Intent i = new Intent();
                i.putExtra("set.nickname", currentNickname);
                setResult(RESULT_OK, i);
                finish();
                return;
            case UP_ERROR:
                String str = (String) message.obj;
                // A null or empty server message falls back to the generic up_error text.
                if ((str != null) && (str.length() > 0)) {
                    showToast(str);
                } else {
                    showToast(R.string.up_error);
                }
                break;
        }
    }

    /**
     * Announces the change with the "com.dalvotix.client.up_success" broadcast. It also starts a
     * UserFetchThread for the current user ID that reports to this activity's UI handler.
     */
    public void up_success() {
        Intent intent = new Intent("com.dalvotix.client.up_success");
        sendBroadcast(intent);
        new UserFetchThread(this, this.mUiHandler, UserApi.getUserId()).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_change_nickname);
        // readExtras must run before findViews, because setupTexts (called from findViews) fills
        // the input with originalNickname; the cursor is then moved to the end of that text.
        readExtras();
        findViews();
        setupListeners();
        this.nicknameInput.requestFocus();
        this.nicknameInput.setSelection(this.nicknameInput.getText().toString().length());
        setIsFragment(true);
    }

    private void readExtras() {
        currentNickname = originalNickname = getIntent().getStringExtra("set.nickname");
    }

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection only a toast is shown and no upload starts.
                if (!ToolUtils.checkNetwork(ChangeNicknameActivity.this)) {
                    ToastUtils.show(ChangeNicknameActivity.this, getString(R.string.err_no_net), 1);
                    return;
                }
                dialog.showMessage("修改中,请稍后...");
                mBackgroundHandler.sendEmptyMessage(MSG_BG_UP_NIC);

            }
        });
        nicknameInput.addTextChangedListener(new TextWatcher() {
            private CharSequence previousText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The selection is read before trimming. With the cursor at 17 after typing,
                // delete(16, 17) removes the character just before it.
                selectionStart = nicknameInput
                        .getSelectionStart();
                selectionEnd = nicknameInput.getSelectionEnd();
                // Drop the last typed character once the nickname exceeds 16 bytes
                if (StringUtil.getByteLength(s.toString()) > 16) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int temp = selectionEnd;
                    // Replacing the text runs this watcher again with the trimmed,
                    // half-width-converted text, and the cursor is put back at the old end of the
                    // selection.
                    nicknameInput.setText(StringUtil.fullWidthToHalfWidth(s.toString()));
                    nicknameInput.setSelection(temp);
                }
            }
        });
    }

    /**
     * A non-empty input that differs from originalNickname opens the save prompt; otherwise the
     * activity finishes with currentNickname. If no nickname extra was passed, originalNickname is
     * null, so any non-empty text counts as changed. An emptied input leaves without prompting.
     */
    public void exit() {
        String newName = nicknameInput.getText().toString();
        if (!newName.isEmpty() && !newName.equals(originalNickname)) {
            saveDialog.show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("set.nickname", currentNickname);
            ChangeNicknameActivity.this.setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void findViews() {
        this.backButton = ((ImageView) findViewById(R.id.client_layer_back_button));
        this.titleText = ((TextView) findViewById(R.id.client_layer_title_text));
        this.saveButton = ((TextView) findViewById(R.id.client_layer_help_button));
        // The header's help button serves as the save button here.
        this.nicknameInput = ((EditText) findViewById(R.id.mEditText));
        setupTexts();
    }

    private void setupTexts() {
        this.titleText.setText("修改昵称");
        this.saveButton.setText("保存");
        this.backButton.setImageResource(R.drawable.client_back);
        this.backButton.setVisibility(View.VISIBLE);
        this.nicknameInput.setText(originalNickname);
        saving = false;
        if (dialog == null) {
            dialog = new MessageLoadingDialog(this);
        }
        // Cancel leaves with currentNickname and discards the edit. Confirm starts the same upload
        // as the save button, and a successful outcome then closes the activity.
        saveDialog = new LogoutDialog(this).setCancelText("取消").setExitText("保存").setTitle("您的昵称已修改,是否保存?")
                .setCancelListener(new LogoutDialog.CancelListener() {
                    @Override
                    public void leftClick() {
                        Intent intent = new Intent();
                        intent.putExtra("set.nickname", currentNickname);
                        ChangeNicknameActivity.this.setResult(RESULT_OK, intent);
                        ChangeNicknameActivity.this.finish();
                    }
                }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        if (!ToolUtils.checkNetwork(ChangeNicknameActivity.this)) {
                            ToastUtils.show(ChangeNicknameActivity.this, getString(R.string.err_no_net), 1);
                            return;
                        }
                        dialog.showMessage("修改中,请稍后...");
                        mBackgroundHandler.sendEmptyMessage(MSG_BG_UP_NIC);
                        saving = true;
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exit instead of super, so whether the activity closes is left to exit
        // and its prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen as the application's current activity each time it returns to the
        // foreground.
        MyApplication.getMyApplication().setCurrentActivity(this);
    }
}
