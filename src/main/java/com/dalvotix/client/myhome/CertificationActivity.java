/*
 * Runs a real-name certification form with name, document number, phone, address, card type and up
 * to two document photos, and submits it to the server. Work passes between threads by message
 * codes: the UI side posts a code to the background handler, handleBackgroundMessage makes the
 * UserApi call and posts a result or error code to mUiHandler, and handleUiMessage dismisses the
 * loading dialog and updates the views. When started with an "au" extra of -1 or -2, it first
 * loads the stored certification from the server and fills the form, including server image paths
 * and a wait time before resubmission is allowed. Photos are picked in
 * CertificationUploadPhotoActivity; only flags come back from it, and the paths are read from the
 * "cert_upload_pres" preferences. Form fields, photo paths and certType are instance fields
 * written on one thread and read on the other, so they must be assigned before the matching
 * message is posted.
 */
package com.dalvotix.client.myhome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.preference.PreferenceOpenHelper;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.database.UserCache;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.holder.TaggedHolder;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.login.LoginLocalStore;
import com.dalvotix.client.model.User;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.setting.SettingActivity;
import com.dalvotix.client.setting.SettingStatistics;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every clickable view it binds, and dispatches on the view id in
 * onClick.
 */
public class CertificationActivity extends SingBaseWorkerFragmentActivity
        implements View.OnClickListener {

    /**
     * Destinations for compressed copies of photos larger than 1 MB. initData deletes any left
     * from an earlier run, so a stale compression is never uploaded in place of a newly chosen
     * photo.
     */
    public static final String FIRST_TEMP_PATH = ImageConfig.cacheDir + ".card_temp_image1.png";
    public static final String SECOND_TEMP_PATH = ImageConfig.cacheDir + ".card_temp_image2.png";
    /**
     * UI-side codes handled in handleUiMessage. For the success code, msg.obj holds the raw
     * response string returned by UserApi.uploadCert.
     */
    public static final int UI_UPDATE_CERTIFICATION_SUCESS = 196609;
    public static final int UI_UPDATE_CERT_ERROR = 196610;
    /**
     * Background-side codes handled in handleBackgroundMessage: fetching the stored certification,
     * uploading, and fetching the explanation text behind the tips link.
     */
    public static final int MSG_BACK_GET_CERTIFICATION_MSG = 131074;
    public static final int UPDATE_CERTIFICATION_MSG_BACK = 131073;
    public static final int MSG_BACK_GET_WHY_CERT_MSG = 131075;
    public static final int MSG_UI_GET_WHY_CERT_MSG = 196615;
    /**
     * Each of the three error codes only shows a toast. The network and no-network cases share the
     * same string resource.
     */
    public static final int MSG_ERR_NO_NET = 196611;
    public static final int MSG_ERR_NET = 196612;
    public static final int MSG_ERR_SERVER = 196613;
    public static final int MSG_UI_GET_CERTIFICATION = 196614;
    private EditText nameEdit, cardNumEdit, phoneEdit, addressEdit;
    private TextView failText;
    private LinearLayout titleLayout;
    private RadioGroup cardTypeGroup;
    private String userName;
    private String mobile;
    private String certNo;
    private String address;
    private int certType;
    /**
     * Server photo paths split from "ImagePath". While this array is empty there are no server
     * photos, which switches both the photo check in submitCertification and the file handling in
     * the upload branch.
     */
    private String[] imagePaths = new String[]{};
    private RadioButton idCardRadio, passportRadio;
    /**
     * Comma-separated server value, sent back unchanged as the last argument of uploadCert.
     */
    private String imagePathsRaw;
    /**
     * From the "au" intent extra, default 1. The values -1 and -2 make initData load the stored
     * record and make submitCertification skip the photo format check.
     */
    private int auType;
    /**
     * -1 means submission is allowed. A positive value is the server's next-submit time after
     * ToolUtils.getServierTime; it blocks submitCertification and adds a red notice to the remark
     * dialog.
     */
    private long nextSubmitTime = -1;
    private String nextSubmitTimeText;
    private String remark;
    private TextView limitText;
    private TextView statusText;
    private MessageLoadingDialog loadingDialog;
    /**
     * Holds a local path read from preferences, a server path taken from imagePaths (possibly
     * containing "http:"), "" after onActivityResult when no photo was flagged, or null before
     * either has run.
     */
    private String firstPhotoPath;
    private String secondPhotoPath;
    private PreferenceOpenHelper prefHelper;
    /**
     * Built from the paths in submitCertification, then replaced on the background thread by a
     * temp compressed file, the original path, or a File with an empty name meaning "no photo".
     */
    private File firstPhotoFile;
    private File secondPhotoFile;
    /**
     * Loaded once in initData and passed to uploadCert. The fetch of the stored record uses
     * UserApi.getLoginSign instead.
     */
    private String signCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        // The order of these three calls matters. readIntent sets auType, and initData
        // branches on it. bindViews binds statusText and cardTypeGroup, which initData
        // uses right away, so it must run before initData.
        readIntent();
        bindViews();
        initData();
        KGLog.d("hzd", "dpi: " + ToolUtils.getDpi(this));
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Any caller that leaves out the extra gets 1, which counts as a new certification rather
        // than a reload.
        auType = intent.getIntExtra("au", 1);
    }

    private void initData() {
        // These preferences are where onActivityResult reads the "first_photo" and "second_photo"
        // paths written by the upload screen.
        prefHelper = new PreferenceOpenHelper(this, "cert_upload_pres") {
        };
        nextSubmitTime = -1;
        //临时存放用户所选择的图片
        File file = new File(ImageConfig.cacheDir);
        // The cache directory must exist before compressPhotoIfLarge writes FIRST_TEMP_PATH or
        // SECOND_TEMP_PATH into it.
        if (!file.exists()) {
            file.mkdirs();
        }
        statusText.setText("暂未添加");
        signCode = new LoginLocalStore(this).getUserSign(this);
        KGLog.d("hzd", "sign loaded:" + !TextUtils.isEmpty(signCode));
        // For -1 or -2 the stored record is loaded. Its outcome arrives as
        // MSG_UI_GET_CERTIFICATION or an error code, and either one closes the loading dialog,
        // because handleUiMessage dismisses it for every message.
        if (auType == -1 || auType == -2) {
            if (ToolUtils.checkNetwork(this)) {
                showLoading("正在获取认证信息,请稍候...");
                mBackgroundHandler.sendEmptyMessage(MSG_BACK_GET_CERTIFICATION_MSG);
            } else {
                // Without a network only a toast appears. The form stays empty and no card type is
                // highlighted, since updateCardTypeSelection is not called on this path.
                mUiHandler.sendEmptyMessage(MSG_ERR_NO_NET);
            }

        } else {
            // A new certification starts with the ID card highlighted, which matches the field
            // default certType of 0.
            updateCardTypeSelection(R.id.idcard);
        }


        // Clears compressed copies from a previous session. New ones are only written during an
        // upload.
        if (new File(FIRST_TEMP_PATH).exists()) {
            new File(FIRST_TEMP_PATH).delete();
        }
        if (new File(SECOND_TEMP_PATH).exists()) {
            new File(SECOND_TEMP_PATH).delete();
        }

    }

    private void bindViews() {
        // Built before anything can call showLoading; both loading helpers check it for null.
        loadingDialog = new MessageLoadingDialog(this);

        TextView backButton = (TextView) findViewById(R.id.client_layer_back_button);
        TextView headerButton = (TextView) findViewById(R.id.client_layer_help_button);
        TextView titleName = (TextView) findViewById(R.id.client_layer_title_text);
        titleName.setText("实名认证");
        // The header's help button is relabelled as submit and routed to submitCertification
        // through onClick.
        headerButton.setText("提交");
        limitText = (TextView) findViewById(R.id.textview_50limit);
        failText = (TextView) findViewById(R.id.cert_fail_tv);
        titleLayout = (LinearLayout) findViewById(R.id.cer_title_layout);
        statusText = (TextView) findViewById(R.id.add_photo_status);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        // Live warning only. The same 50-byte limit, measured by ToolUtils.getStringByteCount, is
        // enforced again in submitCertification.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The limit text shows as soon as the count goes past 50 and hides again once it
                // drops to 50 or below.
                if (ToolUtils.getStringByteCount(s.toString()) > 50) {
                    limitText.setVisibility(View.VISIBLE);
                } else {
                    limitText.setVisibility(View.GONE);
                }
            }
        });
        cardNumEdit = (EditText) findViewById(R.id.edit_card_num);

        phoneEdit = (EditText) findViewById(R.id.edit_phone_num);


        addressEdit = (EditText) findViewById(R.id.edit_address);

        // Clicks on these two buttons set the hint and certType in onClick. Their look comes from
        // updateCardTypeSelection and not from the RadioGroup's checked state.
        idCardRadio = (RadioButton) findViewById(R.id.idcard);
        passportRadio = (RadioButton) findViewById(R.id.passport_card);

        idCardRadio.setOnClickListener(CertificationActivity.this);
        passportRadio.setOnClickListener(CertificationActivity.this);
        titleLayout.setOnClickListener(CertificationActivity.this);
        // Each child of this group is cast to a RelativeLayout holding a RadioButton at index 0
        // and an ImageView at index 1. A different layout would make updateCardTypeSelection throw
        // ClassCastException.
        cardTypeGroup = (RadioGroup) findViewById(R.id.layout4);

        final View textView = findViewById(R.id.textview_tips);
        textView.setOnClickListener(this);

        findViewById(R.id.card_upload_photo_layout).setOnClickListener(this);
        headerButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Fetches the explanation text on the background thread. The reply comes back as
            // MSG_UI_GET_WHY_CERT_MSG and is shown as HTML in a dialog.
            case R.id.textview_tips:
                SettingStatistics.logIdentifyGood(this);
                if (ToolUtils.checkNetwork(this)) {
                    showLoading("正在加载信息中...");
                    mBackgroundHandler.sendEmptyMessage(MSG_BACK_GET_WHY_CERT_MSG);
                } else {
                    mUiHandler.sendEmptyMessage(MSG_ERR_NO_NET);
                }
                break;
            case R.id.client_layer_help_button:
                submitCertification();
                break;
            case R.id.cer_title_layout:
                showRemarkDialog();
                break;
            // Hands the current photos to the upload screen. Per photo, a path containing "http:"
            // is passed as is, a local path is passed if the file still exists, and otherwise the
            // server path at the same index is used. Example: firstPhotoPath points to a deleted
            // local file and imagePaths has one entry, so "first_photo" carries imagePaths[0].
            case R.id.card_upload_photo_layout:
                Intent intent2 = new Intent(this, CertificationUploadPhotoActivity.class);
                KGLog.d("hzd", "img1Path: " + firstPhotoPath);
                if (firstPhotoPath != null && !"".equals(firstPhotoPath)) {
                    if (firstPhotoPath.contains("http:")) {
                        intent2.putExtra("first_photo", firstPhotoPath);
                    } else {
                        if (new File(firstPhotoPath).exists()) {
                            intent2.putExtra("first_photo", firstPhotoPath);
                        } else if (imagePaths.length > 0) {
                            intent2.putExtra("first_photo", imagePaths[0]);
                        }
                    }
                }
                // Puts the raw value, possibly null, first; the checks below overwrite the same
                // key when a better value is found.
                intent2.putExtra("second_photo", secondPhotoPath);
                if (secondPhotoPath != null && !"".equals(secondPhotoPath)) {
                    if (secondPhotoPath.contains("http:")) {
                        intent2.putExtra("second_photo", secondPhotoPath);
                    } else {
                        if (new File(secondPhotoPath).exists()) {
                            intent2.putExtra("second_photo", secondPhotoPath);
                        } else {
                            int length = imagePaths.length;
                            // The server fallback for the second photo only applies when the
                            // server returned exactly two paths.
                            if (length > 0 && length == 2) {
                                intent2.putExtra("second_photo", imagePaths[1]);
                            }
                        }
                    }
                }
                // 9999 is the request code that onActivityResult matches to read the flags
                // returned by the upload screen.
                startActivityForResult(intent2, 9999);
                break;
            case R.id.client_layer_back_button:
                onBackPressed();
                break;
            case R.id.idcard:
                cardNumEdit.setHint("请输入18位身份证号码");
                // certType 0 is the only type for which submitCertification checks for 18
                // characters.
                certType = 0;
                updateCardTypeSelection(R.id.idcard);
                break;
            case R.id.passport_card:
                cardNumEdit.setHint("请输入您的护照号码");
                // A passport is sent to uploadCert as certType 4. When a loaded record is shown,
                // selectCertType highlights the passport for the value 1.
                certType = 4;
                updateCardTypeSelection(R.id.passport_card);
                break;

        }
    }

    private void showRemarkDialog() {
        // With no remark from the server, tapping the banner does nothing.
        if (TextUtils.isEmpty(remark))
            return;
        if (nextSubmitTime > 0) {
            String msg = "请在" + nextSubmitTimeText + "之后再提交审核。";
            // The newline is appended to the remark field itself, so the red span below starts
            // exactly after it. Example: remark "ab" becomes "ab\n", of length 3, and the span
            // covers 3 to 3 + msg.length(), colouring only the wait notice.
            remark += "\n";
            SpannableString sp = new SpannableString(remark + msg);
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red2)),
                    remark.length(), (remark + msg).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            LogoutDialog exitDialog = new LogoutDialog(this);
            exitDialog.hideButtons(true).setExitText("知道了").setMessage("认证不通过")
                    .setTitleText(sp).show();
        } else {
            // With no wait time, only the remark is shown, left aligned with 3 dp of extra line
            // spacing.
            LogoutDialog exitDialog = new LogoutDialog(this);
            exitDialog.hideButtons(true).setExitText("知道了").setLineSpacing(
                    ToolUtils.dip2px(this, 3), 1)
                    .setMargins(8, 8, 8, 8).setGravity(Gravity.LEFT)
                    .setTitle(remark).show();
        }

    }

    @Override
    public void onBackPressed() {
        // Leaving always needs confirmation. finish runs only from the dialog's confirm callback,
        // and the header back button reaches this through onClick.
        new LogoutDialog(this)
                .setTitle(getResources().getString(R.string.terminate_certifcation_msg_tip2))
                .setExitText("确定").setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                finish();
            }
        }).show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            // RESULT_OK is taken to come with a non-null Intent. The extras carry only int flags
            // (1 means chosen), and the paths themselves come from prefHelper.
            final Bundle bundle = data.getExtras();
            int first_photo_flag = bundle.getInt("first_photo");
            int second_photo_flag = bundle.getInt("second_photo");
            // Both paths are reset before the flags are read. A photo the upload screen does not
            // flag is dropped even if it came from the server, leaving "" for submitCertification
            // to treat as missing.
            firstPhotoPath = "";
            secondPhotoPath = "";
            if (first_photo_flag == 1) {
                firstPhotoPath = prefHelper.getString("first_photo", "");
            }

            if (second_photo_flag == 1) {
                secondPhotoPath = prefHelper.getString("second_photo", "");
            }

            // The status reads "added" if at least one of the two flags is 1.
            if (first_photo_flag == 1 || second_photo_flag == 1) {
                statusText.setText("已添加");
            } else {
                statusText.setText("暂未添加");
            }
            KGLog.d("path", "img1Path : " + firstPhotoPath + "  img2Path:" + secondPhotoPath);
        }

    }

    private void submitCertification() {
        // While a wait time is set, nothing is validated or sent. If the formatted time is
        // missing, the tap does nothing visible.
        if (nextSubmitTime > 0) {
            if (nextSubmitTimeText != null) {
                Toast.makeText(this, "认证不通过，请在" + nextSubmitTimeText + "之后再提交审核",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // Copies the inputs into fields because the background upload reads userName, mobile,
            // address and certNo after this method returns.
            userName = nameEdit.getText().toString();
            mobile = phoneEdit.getText().toString();
            address = addressEdit.getText().toString();
            certNo = cardNumEdit.getText().toString();
            if (firstPhotoPath != null && !"".equals(firstPhotoPath)) {
                if (firstPhotoPath.contains("http:")) {
                    firstPhotoFile = new File(firstPhotoPath);
                } else {
                    firstPhotoFile = new File(firstPhotoPath);
                }
            } else {
                // An empty path becomes File(""): its name is empty and exists() is false, which
                // the format check and the upload branch both rely on.
                firstPhotoFile = new File("");
            }

            if (secondPhotoPath != null && !"".equals(secondPhotoPath)) {
                if (secondPhotoPath.contains("http:")) {
                    secondPhotoFile = new File(secondPhotoPath);
                } else {
                    secondPhotoFile = new File(secondPhotoPath);
                }
            } else {
                secondPhotoFile = new File("");
            }


            // With server photos, the check passes when either path is non-empty, even a remote
            // one. Without server photos, at least one of the two files must exist on disk.
            if (imagePaths.length > 0) {
                if ("".equals(firstPhotoPath) && "".equals(secondPhotoPath)) {
                    showToast("亲，您还未添加证件扫描照片");
                    return;
                }
            } else if (!firstPhotoFile.exists() &&
                    !secondPhotoFile.exists()) {
                showToast("亲，您还未添加证件扫描照片");
                return;
            }


            // Checked before the empty-field check, so an over-long name is reported even when
            // other fields are blank.
            if (ToolUtils.getStringByteCount(userName) > 50) {
                Toast.makeText(CertificationActivity.this, "姓名机构名称不能大于50个字符哦",
                        Toast.LENGTH_LONG).show();
                return;
            }

            KGLog.d("hzd", "img1:" + firstPhotoPath + " img2:" + secondPhotoPath);

            // All four text fields must be non-empty. Otherwise a toast is shown and focus moves
            // to the first blank field in the order name, number, phone, address.
            if (!"".equals(userName) && !"".equals(certNo) && !"".equals(mobile)
                    && !"".equals(address)
                    ) {
                // Only the length of the phone number is checked here: exactly 11 characters.
                if (mobile.length() != 11) {
                    showToast("亲，你输入的手机号位数不对");
                    return;
                } else {
                    KGLog.d("hzd", (certType == 0 && certNo.length() == 18) + "");
                    // Only ID cards (certType 0) need 18 characters; passport numbers of any
                    // length pass.
                    if (certType == 0 && certNo.length() != 18) {
                        showToast("亲，你输入的身份证件号位数不对");
                        return;
                    } else {


                        // The format check runs only for a new certification. A File with an empty
                        // name is skipped, so one valid photo is enough; every photo with a name
                        // must pass ToolUtils.isPngOrJpgOrGif.
                        if (!(auType == -1 || auType == -2) &&
                                ((!TextUtils.isEmpty(firstPhotoFile.getName()) && !ToolUtils.isPngOrJpgOrGif(firstPhotoFile))
                                        || (!TextUtils.isEmpty(secondPhotoFile.getName()) && !ToolUtils.isPngOrJpgOrGif(secondPhotoFile)
                                ))) {  //普通更新认证信息的照片是必填的

                            showToast("证件照片必须为jpg,gif,png格式");
                            return;
                        }

                        // The upload runs on the background thread using the fields and files set
                        // above. Its outcome dismisses this loading dialog through
                        // handleUiMessage.
                        if (ToolUtils.checkNetwork(CertificationActivity.this)) {
                            showLoading("正在上传认证信息中...");
                            sendEmptyBackgroundMessage(UPDATE_CERTIFICATION_MSG_BACK);
                        } else {
                            mUiHandler.sendEmptyMessage(MSG_ERR_NO_NET);
                        }
                    }
                }
            } else {
                showToast("输入不能为空");
                if ("".equals(userName)) {
                    nameEdit.requestFocus();
                    nameEdit.setSelection(0);
                    return;
                } else if ("".equals(certNo)) {
                    cardNumEdit.requestFocus();
                    cardNumEdit.setSelection(0);
                    return;
                } else if ("".equals(mobile)) {
                    phoneEdit.requestFocus();
                    phoneEdit.setSelection(0);
                    return;
                } else if ("".equals(address)) {
                    addressEdit.requestFocus();
                    addressEdit.setSelection(0);
                    return;
                }
            }
        }

    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        // Runs on the background handler's thread, so any view update is posted to mUiHandler and
        // not done here.
        super.handleBackgroundMessage(msg);
        switch (msg.what) {
            case UPDATE_CERTIFICATION_MSG_BACK:


                try {
                    // When the server already holds photos, a path containing "http:" becomes an
                    // empty File, so only photos chosen on the device are sent as files, and the
                    // existing ones travel in imagePathsRaw.
                    if (imagePaths.length > 0) {
                        if (firstPhotoPath != null && !"".equals(firstPhotoPath)) {
                            KGLog.d("hzd", "img1Path  " + firstPhotoPath + "  img2Path  " + secondPhotoPath);
                            if (firstPhotoPath.contains("http:")) {
                                firstPhotoFile = new File("");
                            } else {
                                if (firstPhotoFile != null && firstPhotoFile.exists()) {
                                    // Returns true only for files over 1 MB, which then come from
                                    // the JPEG temp copy; smaller files are sent from their
                                    // original path.
                                    boolean sizeFlag = compressPhotoIfLarge(firstPhotoFile,
                                            firstPhotoPath, FIRST_TEMP_PATH);
                                    if (sizeFlag) {
                                        firstPhotoFile = new File(FIRST_TEMP_PATH);
                                    } else {
                                        firstPhotoFile = new File(firstPhotoPath);
                                    }
                                } else {
                                    firstPhotoFile = new File("");
                                }
                            }
                        } else {
                            firstPhotoFile = new File("");
                        }
                        if (secondPhotoPath != null && !"".equals(secondPhotoPath)) {
                            if (secondPhotoPath.contains("http:")) {
                                secondPhotoFile = new File("");
                            } else {
                                if (secondPhotoFile != null && secondPhotoFile.exists()) {
                                    boolean sizeFlag2 = compressPhotoIfLarge(secondPhotoFile,
                                            secondPhotoPath, SECOND_TEMP_PATH);
                                    if (sizeFlag2) {
                                        secondPhotoFile = new File(SECOND_TEMP_PATH);
                                    } else {
                                        secondPhotoFile = new File(secondPhotoPath);
                                    }
                                } else {
                                    secondPhotoFile = new File("");
                                }
                            }
                        } else {
                            secondPhotoFile = new File("");
                        }
                    } else {
                        // With no server photos, a file that does not exist is left as it is,
                        // which is File("") from submitCertification when the path was empty.
                        if (firstPhotoFile != null && firstPhotoFile.exists()) {
                            boolean sizeFlag1 = compressPhotoIfLarge(firstPhotoFile,
                                    firstPhotoPath, FIRST_TEMP_PATH);
                            if (sizeFlag1) {
                                firstPhotoFile = new File(FIRST_TEMP_PATH);
                            } else {
                                firstPhotoFile = new File(firstPhotoPath);
                            }
                        }
                        if (secondPhotoFile != null && secondPhotoFile.exists()) {
                            boolean sizeFlag2 = compressPhotoIfLarge(secondPhotoFile,
                                    secondPhotoPath, SECOND_TEMP_PATH);
                            if (sizeFlag2) {
                                secondPhotoFile = new File(SECOND_TEMP_PATH);
                            } else {
                                secondPhotoFile = new File(secondPhotoPath);
                            }
                        }
                    }

                    KGLog.d("hzd", "img1.getAbsolutePath() :" + firstPhotoFile.getPath() + " img1.exists" + firstPhotoFile.exists());
                    KGLog.d("hzd", "img2.getAbsolutePath() :" + secondPhotoFile.getPath() + " img2.exists" + secondPhotoFile.exists());

                    String result = null;

                    // The raw response is handed to the UI thread, which parses it. Encoding, IO
                    // and AppException failures become MSG_ERR_NET, and TaggedException becomes
                    // MSG_ERR_SERVER.
                    result = UserApi.uploadCert(signCode, userName, certType, certNo, mobile,
                            address, firstPhotoFile, secondPhotoFile,
                            imagePathsRaw);
                    KGLog.d("hzd", result);

                    Message ui_msg = mUiHandler.obtainMessage();
                    ui_msg.what = UI_UPDATE_CERTIFICATION_SUCESS;
                    ui_msg.obj = result;
                    sendUiMessage(ui_msg);
                } catch (UnsupportedEncodingException e) {
                    KGLog.d("hzd", "UnsupportedEncodingException " + e.getMessage());
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(MSG_ERR_NET);
                } catch (IOException e) {
                    KGLog.d("hzd", "IOException");
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(MSG_ERR_NET);
                } catch (TaggedException e) {
                    KGLog.d("hzd", "ServerException " + e.getMessage());
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                } catch (AppException e) {
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(MSG_ERR_NET);
                }
                // Sent after every outcome. handleUiMessage has no case for 99, but it dismisses
                // the loading dialog for any message, so the dialog closes even if no other
                // message arrived.
                mUiHandler.sendEmptyMessage(99);
                KGLog.d("cert", "update msg _complete");

                break;
            // Fills the form fields on this thread. The UI handler then reads those fields, not
            // the data string placed in msg.obj.
            case MSG_BACK_GET_CERTIFICATION_MSG://获取认证信息补充
                try {
                    UserApi userApi = new UserApi();
                    JsonResponse res = UserApi.getCert(UserApi.getLoginSign(this));
                    // A failed response or empty data counts as a server error and leaves the form
                    // empty.
                    if (res.isSuccess()) {
                        String data = res.getData();
                        if (data != null && !data.equals("")) {
                            KGLog.d("info", data);
                            try {
                                JSONObject object = new JSONObject(data);

                                if (!object.isNull("Name")) {
                                    userName = object.getString("Name");
                                }
                                if (!object.isNull("Address")) {
                                    address = object.getString("Address");
                                }
                                if (!object.isNull("CertificateType")) {
                                    certType = object.getInt("CertificateType");
                                }
                                if (!object.isNull("Mobile")) {
                                    mobile = object.getString("Mobile");
                                }
                                if (!object.isNull("CertificateNO")) {
                                    certNo = object.getString("CertificateNO");
                                }
                                if (!object.isNull("NextSubmitTime")) {
                                    // The raw value goes through ToolUtils.getServierTime, and the
                                    // result is shown as "yyyy-MM-dd HH:mm". If the key is
                                    // missing, the wait resets to -1 and submitting is allowed
                                    // again.
                                    nextSubmitTime = object.getLong("NextSubmitTime");
                                    nextSubmitTime = ToolUtils.getServierTime(String.valueOf(nextSubmitTime));
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    nextSubmitTimeText = format.format(nextSubmitTime);
                                    KGLog.d("hzd", "format time:" + nextSubmitTimeText);
                                } else {
                                    nextSubmitTime = -1;
                                }
                                if (!object.isNull("Message")) {
                                    remark = object.getString("Message");
                                }
                                if (!object.isNull("ImagePath")) {
                                    imagePathsRaw = object.getString("ImagePath");
                                }


                                // String.split drops trailing empty parts: "a.jpg," gives one
                                // path, and ",b.jpg" gives ["", "b.jpg"], where the empty first
                                // entry leaves firstPhotoPath unset. Three or more parts set
                                // neither path, although imagePaths is still non-empty.
                                if (imagePathsRaw != null && !imagePathsRaw.equals("")) {
                                    imagePaths = imagePathsRaw.split(",");
                                    if (imagePaths.length > 0) {
                                        if (imagePaths.length == 1) {
                                            if (imagePaths[0] != null && !imagePaths[0].equals("")) {
                                                firstPhotoPath = imagePaths[0];
                                            }
                                        } else if (imagePaths.length == 2) {
                                            if (imagePaths[0] != null && !imagePaths[0].equals("")) {
                                                firstPhotoPath = imagePaths[0];
                                            }

                                            if (imagePaths[1] != null && !imagePaths[1].equals("")) {
                                                secondPhotoPath = imagePaths[1];
                                            }
                                        }
                                    }
                                }


                                Message uiMessage = mUiHandler.obtainMessage();
                                uiMessage.obj = data;
                                uiMessage.what = MSG_UI_GET_CERTIFICATION;
                                sendUiMessage(uiMessage);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                mUiHandler.sendEmptyMessage(MSG_ERR_NET);
                            }
                        } else {
                            mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                        }
                    } else {
                        mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                    }

                } catch (AppException e) {
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(MSG_ERR_NET);

                } catch (TaggedException e) {
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                }


                break;
            case MSG_BACK_GET_WHY_CERT_MSG:
                JsonResponse res;
                try {
                    // A null response is treated the same as a failed one. The data string is
                    // passed on as HTML for the dialog.
                    res = UserApi.getCertProfit();
                    if (res != null && res.isSuccess()) {

                        String data = res.getData();
                        KGLog.d("info", data);

                        Message uiMessage = mUiHandler.obtainMessage();
                        uiMessage.obj = data;
                        uiMessage.what = MSG_UI_GET_WHY_CERT_MSG;
                        sendUiMessage(uiMessage);
                    } else {
                        mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(MSG_ERR_NET);

                } catch (TaggedException e) {
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                }
                break;
        }
    }

    /**
     * Only files larger than 1 MB (1,048,576 bytes) are touched. Example: a 1.5 MB photo is
     * decoded at inSampleSize 4, a quarter of its width and height and so 1/16 of its pixels,
     * written to comPath by ToolUtils.compressImageScale as JPEG, and true is returned. An 800 KB
     * photo returns false and is sent unchanged.
     */
    private boolean compressPhotoIfLarge(File srcFile, String srcPath, String comPath) {
        long size = srcFile.length();
        if (size > 1024 * 1024) {//1M
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 4;
            options.inJustDecodeBounds = false;
            // inJustDecodeBounds is false by the time decodeFile runs, so a subsampled bitmap is
            // returned and outMimeType is filled from the source file.
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
            String mimeType = options.outMimeType;
            ToolUtils.compressImageScale(bitmap, Bitmap.CompressFormat.JPEG, comPath, mimeType);
            return true;
        } else {
            return false;
        }

    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        // Every UI message, errors and the bare 99 included, closes the loading dialog before the
        // switch.
        dimissLoading();
        KGLog.d("cert", "dimissLoading");
        switch (msg.what) {
            case MSG_UI_GET_CERTIFICATION:
                String data = (String) msg.obj;
                // Uses the certType field loaded on the background thread. Values other than 0 or
                // 1 leave the card-type buttons unstyled.
                selectCertType(certType);
                if (address != null) {
                    addressEdit.setText(address);
                }
                if (mobile != null) {
                    phoneEdit.setText(mobile);
                }
                if (certNo != null) {
                    cardNumEdit.setText(certNo);
                }
                if (userName != null) {
                    nameEdit.setText(userName);
                }
                // "Added" is shown whenever the server gave at least one path, whether or not it
                // was assigned to a photo field.
                if (imagePaths.length > 0) {
                    statusText.setText("已添加");
                    if (imagePaths[0] != null) {
                        KGLog.d("hzd", imagePaths[0]);
                    }
                }


                // Shows the rejection banner with the server remark. Padding is 15 dp on the left
                // (three times 5 dp), 12 dp on the right and 5 dp at the top and bottom.
                if (!TextUtils.isEmpty(remark)) {
                    int vPadding = ToolUtils.dip2px(this, 5);
                    int hPadding = ToolUtils.dip2px(this, 12);
                    titleLayout.setVisibility(View.VISIBLE);
                    titleLayout.setPadding(vPadding * 3, vPadding, hPadding, vPadding);
                    failText.setText(remark);
                }
                break;
            case UI_UPDATE_CERTIFICATION_SUCESS:

                String result_message = (String) msg.obj;

                try {
                    // Without a "message" key the fallback failure text is used, and without
                    // "success" the result counts as a failure. A missing "data" or "Status"
                    // throws JSONException, which ends in the server-error toast.
                    JSONObject resultObject = new JSONObject(result_message);
                    String resultMessage = "实名认证提交失败";
                    boolean isSuccess = false;
                    if (!resultObject.isNull("message")) {
                        resultMessage = resultObject.getString("message");
                    }
                    if (!resultObject.isNull("success")) {
                        isSuccess = resultObject.getBoolean("success");
                    }

                    if (isSuccess) {
                        JSONObject data1 = resultObject.getJSONObject("data");
                        if (data1 != null) {
                            final int status = data1.getInt("Status");
                            UserApi userApi = new UserApi();
                            int userId = UserApi.getUserId();
                            // Updates the certification status on the cached user in
                            // "client_user_cache8", keyed by the user id from UserApi.getUserId,
                            // only when that user is already cached.
                            UserCache userCache = new UserCache(
                                    CertificationActivity.this,
                                    "client_user_cache8");
                            User cacheUser = userCache
                                    .getUser(String.valueOf(userId));
                            if (cacheUser != null) {
                                cacheUser.setAU(status);
                                userCache.saveUser(cacheUser);
                            }


                            // Acknowledging the dialog returns the new status to the caller in the
                            // "status" extra, posts a RESULT_OK holder on the default EventBus,
                            // and closes the screen.
                            new LogoutDialog(CertificationActivity.this).hideButtons(true).setExitText("知道了").setMessage("资料已提交")
                                    .setTitle("我们会在3天内完成审核")
                                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                                        @Override
                                        public void rightClick() {
                                            Intent newIntent = new Intent(CertificationActivity.this, SettingActivity.class);
                                            Bundle newBundle = new Bundle();
                                            newBundle.putInt("status", status);
                                            newIntent.putExtras(newBundle);
                                            setResult(Activity.RESULT_OK, newIntent);
                                            TaggedHolder<Integer> ti = new TaggedHolder<>(Activity.RESULT_OK);
                                            EventBus.getDefault().post(ti);
                                            finish();
                                        }
                                    }).show();
                        }
                    } else {
                        showToast(resultMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                }

                break;
            case MSG_UI_GET_WHY_CERT_MSG:
                String whyCertData = (String) msg.obj;
                // The explanation is rendered as HTML, left aligned, with a single acknowledge
                // button.
                if (whyCertData != null) {
                    LogoutDialog logoutDialog = new LogoutDialog(this);
                    logoutDialog.hideButtons(true).setExitButtonText("知道了").setLineSpacing(
                            ToolUtils.dip2px(this, 3), 1)
                            .setMargins(8, 8, 8, 8).setGravity(Gravity.LEFT)
                            .setTitleWithHtml(whyCertData, true).show();
                }
                break;
            case MSG_ERR_NO_NET:
                showToast(getString(R.string.other_net_err));
                break;
            case MSG_ERR_NET:
                showToast(getString(R.string.other_net_err));
                break;
            case MSG_ERR_SERVER:
                showToast(getString(R.string.server_err));
                break;
        }
    }

    /**
     * The parameter shadows the field, so this only changes the hint and the highlight and never
     * certType. Only 0 and 1 are handled.
     */
    private void selectCertType(int certType) {
        switch (certType) {
            case 0:
                updateCardTypeSelection(R.id.idcard);
                cardNumEdit.setHint("请输入18位身份证号码");
                break;
            case 1:
                cardNumEdit.setHint("请输入您的护照号码");
                updateCardTypeSelection(R.id.passport_card);
                break;
        }
    }

    /**
     * Styles the child whose RadioButton id matches resId as chosen and shows its check image.
     * Every other child gets the gray style with the image hidden.
     */
    private void updateCardTypeSelection(int resId) {
        int childCount = cardTypeGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RelativeLayout layout = (RelativeLayout) cardTypeGroup.getChildAt(i);
            RadioButton button = (RadioButton) layout.getChildAt(0);
            ImageView imageScr = (ImageView) layout.getChildAt(1);
            if (button.getId() == resId) {
                button.setTextColor(getResources().getColor(R.color.b_color_c8));
                button.setBackgroundResource(R.drawable.chosed_cardtype_bg);
                imageScr.setVisibility(View.VISIBLE);
            } else {
                button.setTextColor(getResources().getColor(R.color.chose_card_type_gray_text));
                button.setBackgroundResource(R.drawable.chose_not_cardtype_bg);
                imageScr.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing if the dialog is already showing, so a second call's text is not shown.
     */
    public void showLoading(String text) {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.showMessage(text);
        }
    }

    public void dimissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the dialog reference; after this, showLoading and dimissLoading do nothing because
        // of their null checks.
        if (loadingDialog != null) {
            loadingDialog = null;
        }
        super.onDestroy();
    }

}
