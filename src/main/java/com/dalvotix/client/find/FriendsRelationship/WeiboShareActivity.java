/*
 * Edits and sends an invitation post to Weibo. It prefills an editable message addressed to the
 * nickname passed in the intent, keeps a live count of characters left against a 140 limit, and
 * trims input that goes past it. The title-bar send button calls share with the edited text.
 * Results arrive as UI messages. A success message is relayed to the background handler, which
 * requests an invite reward and answers with message 8196. Handling 8196 either posts an
 * InviteRewardEvent carrying the amount or shows a failure toast, and then closes the screen.
 */
package com.dalvotix.client.find.FriendsRelationship;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.dj.request.DJSongListApi;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.find.FriendsRelationship.event.InviteRewardEvent;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboShareActivity extends SingBaseWorkerFragmentActivity {
    private ImageView backButton10;
    private TextView titleText;
    private TextView sendButton;
    private EditText shareEditText;
    private TextView residueText;
    /**
     * Character budget that both the remaining-count label and the overflow check compare against.
     */
    private int maxLength = 140;
    private String nickname;
    /**
     * suffix and extraLength enter every length calculation: suffix is appended before measuring
     * and extraLength is added back to the remaining count; with the defaults "" and 0 they change
     * nothing.
     */
    private String suffix = "";
    private int extraLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_share);
        //get Intent Extras
        readIntentExtras3();
        // Order matters: the nickname must already be read when startLoginPage builds the
        // greeting, and the views must be found here before the next two calls use shareEditText,
        // residueText and sendButton.
        startPhoneLogin();
        startLoginPage();
        startOneKeyLogin();
        setIsFragment(true);

    }

    /**
     * Wires the send button to share and attaches the watcher; since startLoginPage runs first,
     * its prefill does not pass through this watcher.
     */
    private void startOneKeyLogin() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //输入之后的最新weibo
                share("SinaWeibo", shareEditText.getText().toString(), true);
            }
        });

        shareEditText.addTextChangedListener(new TextWatcher() {
            // Snapshot taken in beforeTextChanged; the overflow check measures this value rather
            // than the Editable handed to afterTextChanged.
            private CharSequence temp;
            private int editStart;
            private int editEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remaining = 140 minus the length measured by StringUtil.getSinaLength plus
                // extraLength; a measured length of 150 gives -10, and the label shows that value
                // before the trim below runs.
                int length = maxLength - StringUtil.getSinaLength(s + suffix) + extraLength;
                residueText.setText(length + "");

                editStart = shareEditText.getSelectionStart();
                editEnd = shareEditText.getSelectionEnd();

                //大于140个
                if (StringUtil.getSinaLength(temp + suffix) - extraLength > maxLength) {
                    // Deletes from just before the cursor to the selection end, which is the last
                    // typed character when nothing is selected.
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart - 1;
                    // setText replaces the content with its half-width form and fires this watcher
                    // again, so the counter is recomputed for the trimmed text.
                    shareEditText.setText(StringUtil.fullWidthToHalfWidth(s.toString()));
                    // Clamps the restored cursor so setSelection never gets an index past the end
                    // of the new text.
                    shareEditText.setSelection(Math.min(tempSelection, shareEditText.length()));
                }
            }
        });
    }

    /**
     * Creates the inherited loading dialog if absent, then prefills the editor with the half-width
     * greeting; a missing nickname becomes the literal "null" through string concatenation. The
     * count is computed here directly because the watcher is not attached yet.
     */
    private void startLoginPage() {
        if (dialog == null) {
            dialog = new MessageLoadingDialog(this);
        }
        String text = "你好, @" + nickname + " 我邀请你使用5sing音乐，让你享受不一样的音乐~马上体验:http://a.app.qq.com/o/simple.jsp?pkgname=com.dalvotix.client";
        shareEditText.setText(StringUtil.fullWidthToHalfWidth(text));
        int length = maxLength - StringUtil.getSinaLength(shareEditText.getText().toString()) + extraLength;
        residueText.setText(length + "");
    }

    /**
     * Finds the title bar views and the editor and counter label; the other setup methods rely on
     * these fields being set first.
     */
    private void startPhoneLogin() {
        initTitle();
        shareEditText = (EditText) findViewById(R.id.et_share_text);
        residueText = (TextView) findViewById(R.id.tv_share_residue);
    }

    /**
     * Shows a back button that finishes the activity, sets the title, and reuses the title bar's
     * help button as the send button.
     */
    public void initTitle() {
        backButton10 = (ImageView) findViewById(R.id.client_layer_back_button);
        backButton10.setVisibility(View.VISIBLE);
        backButton10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.client_layer_title_text);
        titleText.setText("分享到新浪微博");
        sendButton = (TextView) findViewById(R.id.client_layer_help_button);
        sendButton.setText("发送");
    }

    /**
     * nickname stays null when the intent has no "name" extra.
     */
    private void readIntentExtras3() {
        nickname = getIntent().getStringExtra("name");
    }

    /**
     * Shows the no-network toast when ToolUtils.checkNetwork reports no connection.
     */
    public void share(String accountName, String content, boolean isShareToWeibo) {
        if (!ToolUtils.checkNetwork(this)) {
            showToast(getString(R.string.err_no_net));
        }
    }


    /**
     * Every message first closes the loading dialog if it is showing, then is dispatched by its
     * what code.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        switch (msg.what) {
            case 8193:
                showToast("分享成功");
                // Relays success to handleBackgroundMessage, where the reward request is made.
                mBackgroundHandler.sendEmptyMessage(8193);
                break;
            case 8195:
                showToast("分享失败");
                break;
            case 8194:
                showToast("取消分享");
                break;
            case 8196:
                // arg1 is 1 only for a successful reward response. The empty message sent from the
                // error path leaves arg1 at its default 0, so it also lands here.
                if (msg.arg1 == 0) {
                    showToast("好友邀请奖励失败，请稍后再试");
                }else{
                    // Posts type 3 with the amount from arg2, the "num" field parsed in
                    // handleBackgroundMessage.
                    InviteRewardEvent event = new InviteRewardEvent(3);
                    event.amount = msg.arg2;
                    EventBus.getDefault().post(event);
                }
                // Closes the screen after either reward outcome.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            case 8193:
                try {
                    // Requests the invite reward; a null or unsuccessful response becomes arg1 =
                    // 0.
                    JsonResponse response = DJSongListApi.getInstance().requestInviteReward();
                    Message msg1 = new Message();
                    if (response != null && response.isSuccess()) {
                        // Parses the response data as JSON; optInt yields 0 when "num" is missing.
                        JSONObject json = new JSONObject(response.getData());
                        msg1.arg1 = 1;
                        msg1.arg2 = json.optInt("num");
                    } else {
                        msg1.arg1 = 0;
                    }
                    msg1.what = 8196;
                    mUiHandler.sendMessage(msg1);

                } catch (TaggedException | AppException | JSONException e) {
                    e.printStackTrace();
                    // On any of these errors an empty 8196 is sent; its arg1 of 0 makes the UI
                    // side show the failure toast and finish.
                    mUiHandler.sendEmptyMessage(8196);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this activity as the application's current activity each time it resumes.
        MyApplication.getMyApplication().setCurrentActivity(this);
    }
}
