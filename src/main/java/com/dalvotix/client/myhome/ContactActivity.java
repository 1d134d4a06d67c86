/*
 * Lets the user view and edit one plain-text contact entry held by the Umeng feedback agent.
 * onCreate binds the views, prefills the field from the agent's user info under the "plain" key,
 * shows when it was last updated, and then wires the back and save buttons. Both buttons end in
 * hideKeyboardAndFinish, which hides the soft keyboard before closing the screen. Save rejects
 * empty input and writes into the existing contact map, so other keys in it are kept. onResume and
 * onPause report to the Umeng analytics agent and register this activity with the application.
 */
package com.dalvotix.client.myhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ContactActivity extends Activity {
    private FeedbackAgent feedbackAgent;
    private ImageView backView;
    private Button saveButton;
    private TextView updateTimeView;
    private EditText contactInput;
    /**
     * Key under which the contact text lives in the user info's contact map; onCreate reads it and
     * the save listener writes it.
     */
    public static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_fb_activity_contact);
        feedbackAgent = new FeedbackAgent(this);
        backView = (ImageView) findViewById(R.id.umeng_fb_back);
        saveButton = (Button) findViewById(R.id.umeng_fb_contact_save);
        contactInput = (EditText) findViewById(R.id.umeng_fb_contact_info);
        updateTimeView = (TextView) findViewById(R.id.umeng_fb_contact_update_at);
        // The catch handles a null user info or contact map from the agent. The call chain below
        // would throw, and the rest of this block is skipped, leaving the field empty and the
        // update label in its layout state.
        try {
            String usetInfoStr = (String) feedbackAgent.getUserInfo()
                    .getContact()
                    .get(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT);
            contactInput.setText(usetInfoStr);
            long updateTime = feedbackAgent.getUserInfoLastUpdateAt();
            // A timestamp of 0 or less counts as never saved, so the label is hidden. Any positive
            // millisecond value is formatted in the device's default date-time style after the
            // prefix string.
            if (updateTime > 0) {
                Date updateAt = new Date(updateTime);
                String pre = getResources().getString(
                        R.string.umeng_fb_contact_update_at);
                updateTimeView.setText(pre
                        + SimpleDateFormat.getDateTimeInstance().format(updateAt));
                updateTimeView.setVisibility(View.VISIBLE);
            } else {
                updateTimeView.setVisibility(View.GONE);
            }
            // With no saved contact, focus moves to the input and the keyboard is forced open so
            // the user can type at once.
            if (TextUtils.isEmpty(usetInfoStr)) {
                contactInput.requestFocus();
                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (m != null) {
                    m.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                            0);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboardAndFinish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    UserInfo info = feedbackAgent.getUserInfo();
                    // Unlike onCreate, a missing user info or contact map is replaced here with
                    // new empty objects, so saving also works on first use.
                    if (info == null) {
                        info = new UserInfo();
                    }
                    Map<String, String> contact = info.getContact();
                    if (contact == null) {
                        contact = new HashMap<String, String>();
                    }
                    String usetInfoStr = contactInput.getEditableText()
                            .toString();
                    // Empty input shows a prompt and returns before hideKeyboardAndFinish, so
                    // nothing is written and the screen stays open.
                    if (TextUtils.isEmpty(usetInfoStr)) {
                        Toast.makeText(ContactActivity.this, "请输入联系信息",
                                2000).show();
                        return;
                    }
                    contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT,
                            usetInfoStr);
                    info.setContact(contact);
                    feedbackAgent.setUserInfo(info);
                    Toast.makeText(ContactActivity.this, "联系信息保存成功", 2000)
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached both after a successful save and after an exception, so the activity
                // closes in either case.
                hideKeyboardAndFinish();
            }
        });
    }

    @SuppressLint("NewApi")
    void hideKeyboardAndFinish() {
        try {
            InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            // ignored, e.g. when no view has focus
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Repeats the keyboard hiding for closes that do not go through hideKeyboardAndFinish.
        try {
            InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            // ignored, e.g. when no view has focus
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity as the application's current one each time it returns to the
        // foreground.
        MyApplication.getMyApplication().setCurrentActivity(this);
        MobclickAgent.onResume(this);
    }
}
