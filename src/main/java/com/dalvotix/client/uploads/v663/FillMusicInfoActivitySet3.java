/*
 * Third upload step: collects optional extras for the UploadInfo passed in the "info" extra and
 * then starts the upload. The upload type picks which rows are shown, using a 0/1 mask indexed in
 * the same order as itemLayouts. The editor rows open InspirationEditActivity and write their
 * results back into uploadInfo in onActivityResult, while the check boxes and pay dialogs update
 * it at once. The two EditText values are only copied in when the user previews or submits.
 * Preview opens a review screen whose result code 110 is passed back up, and submit starts the
 * upload, opens the user's works list and closes this screen.
 */
package com.dalvotix.client.uploads.v663;

import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.zaltatro.framework.upload.provider.UploadUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.login.RegRuleActivity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.MyWorkActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.OnAgreementListener;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.uploads.ui.view.AmountDialog;
import com.dalvotix.client.uploads.ui.view.DownloadPayDialog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every listener reads and writes the single uploadInfo instance. It stays null only when the
 * "info" extra is missing, and in that case initViews returns before building any rows or dialogs.
 */
public class FillMusicInfoActivitySet3 extends SingBaseCompatActivity {

    /**
     * Each mask has one entry per itemLayouts slot, in this order: arrangement, post, inspiration,
     * static lyric, dynamic lyric, download pay, auto-dynamic, push. A 1 shows the row and
     * anything else hides it, so BZ_SHOW hides arrangement, post, inspiration and the auto-dynamic
     * row.
     */
    public static final int[] YC_SHOW = {1, 1, 1, 1, 1, 1, 1, 1};
    public static final int[] FC_SHOW = {0, 0, 1, 1, 1, 1, 1, 1};
    public static final int[] BZ_SHOW = {0, 0, 0, 1, 1, 1, 0, 1};

    /**
     * Request codes for the three editor rows; onActivityResult uses them to route results. The
     * review screen uses the literal 110 instead.
     */
    public static final int REQUEST_CODE_GET_INSPIRATION = 1;
    public static final int REQUEST_CODE_GET_DYNAMIC_LYC = 3;
    public static final int REQUEST_CODE_GET_STATIC_LYC = 4;

    private UploadInfo uploadInfo;

    private LinearLayout arrangementLayout, postLayout, inspirationLayout, staticLyricLayout, downloadPayLayout,
            dynamicLayout, pushLayout, dynamicLyricLayout;
    private EditText arrangementEdit, postEdit;
    private TextView inspirationText, staticLyricText, downloadPayText, downloadPayCountText, agreementView,
            previewButton, dynamicLyricText;
    private CheckBox autoDynamicCheckBox, pushCheckBox, agreeCheckBox, originalCheckBox;
    private TextView knowButton;

    private ArrayList<View> itemLayouts;
    private DownloadPayDialog payDialog;
    private AmountDialog amountDialog;
    /**
     * True only for type 1. It is passed negated to the pay dialog, so type 1 opens it with false
     * and types 2 and 3 with true.
     */
    private boolean freeDownloadLocked;

    private ViewGroup originalLayout;
    private TextView originalText;
    private LogoutDialog confirmDialog;

    @Override
    protected void readIntentData(Intent bundle) {
        // A missing extra shows an error toast and calls finish(), but the cast below still runs
        // and leaves uploadInfo null, which initViews checks for.
        Serializable info = bundle.getSerializableExtra("info");
        if (info == null) {
            showToast("歌曲信息传递错误");
            finish();
        }
        uploadInfo = (UploadInfo) info;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_set_3;
    }

    @Override
    protected void findViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        previewButton = (TextView) findViewById(R.id.client_layer_help_button);

        originalLayout = (ViewGroup) findViewById(R.id.originalLayout);
        originalText = (TextView) findViewById(R.id.originalTv);
        originalCheckBox = (CheckBox) findViewById(R.id.originalBox);

        bindLayoutViews();

        // Shown only when uploading over mobile data; confirming on its right button runs the same
        // submitUpload as a direct upload.
        confirmDialog = new LogoutDialog(FillMusicInfoActivitySet3.this);
        confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                submitUpload();
            }
        });
    }


    private void bindLayoutViews() {
        arrangementLayout = (LinearLayout) findViewById(R.id.arrangement);
        arrangementEdit = (EditText) findViewById(R.id.et_arrangement);

        postLayout = (LinearLayout) findViewById(R.id.post);
        postEdit = (EditText) findViewById(R.id.et_post);

        inspirationLayout = (LinearLayout) findViewById(R.id.inspiration);
        inspirationText = (TextView) findViewById(R.id.tv_inspiration);

        staticLyricLayout = (LinearLayout) findViewById(R.id.lyric_static);
        staticLyricText = (TextView) findViewById(R.id.tv_lyric_static);

        dynamicLyricLayout = (LinearLayout) findViewById(R.id.lyric_dynamic);
        dynamicLyricText = (TextView) findViewById(R.id.tv_lyric_dynamic);

        downloadPayLayout = (LinearLayout) findViewById(R.id.download_pay);
        downloadPayText = (TextView) findViewById(R.id.tv_download_pay);
        downloadPayCountText = (TextView) findViewById(R.id.tv_download_pay_count);

        dynamicLayout = (LinearLayout) findViewById(R.id.dynamic);
        autoDynamicCheckBox = (CheckBox) findViewById(R.id.cb_dynamic);

        pushLayout = (LinearLayout) findViewById(R.id.push);
        pushCheckBox = (CheckBox) findViewById(R.id.cb_push);

        agreeCheckBox = (CheckBox) findViewById(R.id.cb_read);
        agreementView = (TextView) findViewById(R.id.agreement);
        knowButton = (TextView) findViewById(R.id.upload_know);

        // Every field whose text can change, including the read-only result labels and pay labels,
        // gets its own watcher bound to that view.
        arrangementEdit.addTextChangedListener(new InputWatcher(arrangementEdit));
        postEdit.addTextChangedListener(new InputWatcher(postEdit));
        inspirationText.addTextChangedListener(new InputWatcher(inspirationText));
        staticLyricText.addTextChangedListener(new InputWatcher(staticLyricText));
        dynamicLyricText.addTextChangedListener(new InputWatcher(dynamicLyricText));
        downloadPayText.addTextChangedListener(new InputWatcher(downloadPayText));
        downloadPayCountText.addTextChangedListener(new InputWatcher(downloadPayCountText));

    }

    @Override
    protected void initViews() {
        // Guards the case where readIntentData found no info; no rows, masks or dialogs are set up
        // then.
        if (uploadInfo == null) {
            return;
        }
        titleView.setText("填灵感、歌词(选填)");
        backButton.setVisibility(View.VISIBLE);
        // Clears the header button's icons so it shows only the text label.
        previewButton.setCompoundDrawables(null, null, null, null);
        previewButton.setText("预览");
        downloadPayText.setText("免费下载");

        // The add order must match the index order of the *_SHOW masks, because applyVisibility
        // pairs them by position.
        itemLayouts = new ArrayList<>();
        itemLayouts.add(arrangementLayout);
        itemLayouts.add(postLayout);
        itemLayouts.add(inspirationLayout);
        itemLayouts.add(staticLyricLayout);
        itemLayouts.add(dynamicLyricLayout);
        itemLayouts.add(downloadPayLayout);
        itemLayouts.add(dynamicLayout);
        itemLayouts.add(pushLayout);

        // Types other than 1–3 match no case: rows keep their layout visibility,
        // freeDownloadLocked stays false, and the original-work agreement stays hidden.
        switch (uploadInfo.type) {
            case 1:
                applyVisibility(YC_SHOW);
                freeDownloadLocked = true;
                break;
            case 2:
                applyVisibility(FC_SHOW);
                freeDownloadLocked = false;
                showOriginalAgreement();
                break;
            case 3:
                applyVisibility(BZ_SHOW);
                freeDownloadLocked = false;
                break;
        }


        payDialog = new DownloadPayDialog(this);
        payDialog.setListener(new DownloadPayDialog.OnPayChoiceListener() {
            @Override
            public void onChoice(int goldBeanNum) {
                // A positive choice opens the amount dialog preset to that number, but the value
                // is also stored right away; a later onAmountChosen overwrites it. Zero or
                // negative values are stored directly.
                if (goldBeanNum > 0) {
                    amountDialog.showWithCount(goldBeanNum);
                }
                setGoldBeanNum(goldBeanNum);
            }

        });
        amountDialog = new AmountDialog(this);
        amountDialog.setListener(new AmountDialog.OnAmountChosenListener() {
            @Override
            public void onAmountChosen(int amount) {
                setGoldBeanNum(amount);
            }
        });
    }

    /**
     * Stores the price and sets the labels by sign: positive means paid (for example 5 gives
     * "(5金豆)" next to "付费下载"), zero means free, and negative means downloads are not allowed. In
     * the last two cases the count text is emptied.
     */
    private void setGoldBeanNum(int gold_bean_num) {
        uploadInfo.gold_bean_num = gold_bean_num;

        if (gold_bean_num > 0) {
            downloadPayText.setText("付费下载");
            downloadPayCountText.setVisibility(View.VISIBLE);
            downloadPayCountText.setText("(" + uploadInfo.gold_bean_num + "金豆)");
        } else if (gold_bean_num == 0) {
            downloadPayText.setText("免费下载");
            downloadPayCountText.setText("");
        } else {
            downloadPayText.setText("不许下载");
            downloadPayCountText.setText("");
        }
    }

    @Override
    protected void addListeners() {
        // Tapping anywhere on the protocol row toggles the agreement box, so its text acts as part
        // of the check box.
        findViewById(R.id.protocolLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        previewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UploadEventLogger.logPreview();

                // Preview is blocked until the agreement box is ticked, the same precondition
                // submitUpload enforces.
                if (!agreeCheckBox.isChecked()) {
                    showToast("必须阅读并同意授权协议才能上传哦");
                    return;
                }

                // The edit texts are only read here and in submitUpload, so the review screen sees
                // their current trimmed values.
                uploadInfo.arrangement = arrangementEdit.getText().toString().trim();
                uploadInfo.postfix = postEdit.getText().toString().trim();
                uploadInfo.userid = String.valueOf(UserApi.getUserId());


                Intent intent = new Intent(FillMusicInfoActivitySet3.this, UploadReviewActivity.class);
                intent.putExtra("info", (Serializable) uploadInfo);
                // Request and result code 110 are paired in onActivityResult: when review returns
                // 110, this screen also finishes with 110.
                startActivityForResult(intent, 110);
            }
        });

        inspirationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FillMusicInfoActivitySet3.this, InspirationEditActivity.class);

                intent.putExtra("info", (Serializable) uploadInfo);
                // Each editor row sends a different "type" value (5, 4 or 6) to the same activity,
                // and the request code tells the results apart on return.
                intent.putExtra("type", 5);
                startActivityForResult(intent, REQUEST_CODE_GET_INSPIRATION);
            }
        });

        staticLyricLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FillMusicInfoActivitySet3.this, InspirationEditActivity.class);
                intent.putExtra("info", (Serializable) uploadInfo);
                intent.putExtra("type", 4);
                startActivityForResult(intent, REQUEST_CODE_GET_STATIC_LYC);
            }
        });

        dynamicLyricLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FillMusicInfoActivitySet3.this, InspirationEditActivity.class);
                intent.putExtra("info", (Serializable) uploadInfo);
                intent.putExtra("type", 6);
                startActivityForResult(intent, REQUEST_CODE_GET_DYNAMIC_LYC);
            }
        });
        downloadPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payDialog == null)
                    return;
                // Prevents stacking a second dialog. The current price is passed so the dialog can
                // preselect it.
                if (!payDialog.isShowing())
                    payDialog.showWithSelection(uploadInfo.gold_bean_num, !freeDownloadLocked);
            }
        });

        // Flags are stored as 1/0 ints on uploadInfo, and turning one off is also logged. The push
        // listener below follows the same pattern for auto_notify.
        autoDynamicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    uploadInfo.auto_dynamic = 1;
                } else {
                    UploadEventLogger.logDynamicClose();

                    uploadInfo.auto_dynamic = 0;
                }
            }
        });

        pushCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    uploadInfo.auto_notify = 1;
                } else {
                    UploadEventLogger.logMessageClose();
                    uploadInfo.auto_notify = 0;
                }
            }
        });

        knowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The network type is compared as the string "mobile"; on mobile data the size
                // estimate from file_size is shown and the upload waits for confirmation.
                if (ToolUtils.checkNetworkInfo(FillMusicInfoActivitySet3.this).equals("mobile")) {
                    confirmDialog.setMessage("当前正在使用移动网络，上传约消耗" + UploadUtils.getSize(uploadInfo.file_size))
                            .show();
                } else {
                    submitUpload();
                }
            }
        });

        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FillMusicInfoActivitySet3.this, RegRuleActivity.class);
                intent.putExtra("DES_URL", "https://help.example/topic/help/accredit.html");
                intent.putExtra("DES_TITLE", "授权协议");
                startActivity(intent);
            }
        });
        // This view's click listener is set above, but the view is hidden at once; the visible
        // agreement2 view uses OnAgreementListener instead.
        agreementView.setVisibility(View.GONE);
        findViewById(R.id.agreement2).setOnClickListener(new OnAgreementListener());
    }

    /**
     * Runs only once the agreement box is ticked; otherwise it shows a toast anchored on the
     * protocol row and returns with nothing changed.
     */
    private void submitUpload() {
        if (!agreeCheckBox.isChecked()) {
            OnAgreementListener.showToast(findViewById(R.id.protocolLayout), getContext());
            return;
        }
        uploadInfo.arrangement = arrangementEdit.getText().toString().trim();
        uploadInfo.postfix = postEdit.getText().toString().trim();

        // When an inspiration image exists, its path is prepended to the inspiration text as a
        // tag. For example, path "a.jpg" and text "hi" become "[img]a.jpg[/img]\nhi". The screen
        // finishes afterwards, so this runs at most once per screen.
        if(!TextUtils.isEmpty(uploadInfo.fire_path)){
            uploadInfo.fire="[img]" + uploadInfo.fire_path+"[/img]\n"+uploadInfo.fire;
        }

        uploadInfo.userid = String.valueOf(UserApi.getUserId());
        // The upload is handed off before navigation, so the works screen opened next is started
        // after it.
        UploadUtils.startUpload(uploadInfo);

        Intent intent = new Intent();
        intent.setClass(this, MyWorkActivity.class);
        intent.putExtra("com.dalvotix.client.type_home", 2);
        intent.putExtra(MyWorkActivity.ZP_TYPE, 7);
        intent.putExtra("ID", UserApi.getUserId());
        // The display name extra is added only if a saved sign-in file loads and holds a user;
        // otherwise the intent goes out without it.
        UserSign sign = ToolUtils.loadObjectFromFile(this, "signsx.data");
        if (null != sign) {
            User user = sign.getUser();
            if (null != user)
                intent.putExtra("mc", user.getMC());
        }

        UploadEventLogger.logSuccess();
        startActivity(intent);
        // Result 110 tells the caller to close as well, matching what happens after review.
        setResult(110);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are applied, so cancelling an editor leaves uploadInfo and its
        // label unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GET_INSPIRATION:
                    onInspirationResult(data);
                    break;
                case REQUEST_CODE_GET_STATIC_LYC:
                    onStaticLyricResult(data);
                    break;
                case REQUEST_CODE_GET_DYNAMIC_LYC:
                    onDynamicLyricResult(data);
                    break;
                default:
                    break;
            }
        } else if (resultCode == 110 && requestCode == 110) {

            setResult(110);
            finish();
        }

    }

    /**
     * The editor's content replaces the stored lyric even when empty; the label shows "已填写" only
     * when content is non-empty, so clearing the editor clears the label too.
     */
    private void onDynamicLyricResult(Intent data) {
        String content = data.getStringExtra("content");
        uploadInfo.lyric_dynamic = content;
        if (!TextUtils.isEmpty(uploadInfo.lyric_dynamic)) {
            dynamicLyricText.setText("已填写");
        } else {
            dynamicLyricText.setText("");
        }
    }

    private void onStaticLyricResult(Intent data) {
        String content = data.getStringExtra("content");
        uploadInfo.lyric = content;
        if (!TextUtils.isEmpty(uploadInfo.lyric)) {
            staticLyricText.setText("已填写");
        } else {
            staticLyricText.setText("");
        }
    }

    /**
     * Both the image path and the text are replaced from the result, and the row counts as filled
     * if either is non-empty.
     */
    private void onInspirationResult(Intent data) {
        uploadInfo.fire_path = data.getStringExtra("path");
        uploadInfo.fire = data.getStringExtra("content");

        if (TextUtils.isEmpty(uploadInfo.fire) && TextUtils.isEmpty(uploadInfo.fire_path)) {
            inspirationText.setText("");
        } else {
            inspirationText.setText("已填写");
        }
    }

    /**
     * Walks itemLayouts rather than the mask, so the mask needs at least as many entries as there
     * are rows (eight here).
     */
    private void applyVisibility(int[] yc_Show) {
        for (int i = 0; i < itemLayouts.size(); i++) {
            if (yc_Show[i] == 1)
                itemLayouts.get(i).setVisibility(View.VISIBLE);
            else
                itemLayouts.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Used only for type 2. The box is ticked and agree set to 1 before the listener is attached,
     * so the initial setChecked does not go through the listener and agree is set directly.
     */
    private void showOriginalAgreement() {
        originalLayout.setVisibility(View.VISIBLE);
        originalText.setText(buildOriginalAgreementText());
        // Needed for the ClickableSpan in the text to receive taps.
        originalText.setMovementMethod(LinkMovementMethod.getInstance());
        originalCheckBox.setChecked(true);
        uploadInfo.agree = 1;
        originalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                uploadInfo.agree = (b ? 1 : 0);
            }
        });
    }

    private SpannableStringBuilder buildOriginalAgreementText() {
        final SpannableStringBuilder text = new SpannableStringBuilder();
        text.append("本作品参与");
        final SpannableString link = new SpannableString("“优质歌曲推荐计划”");
        // Tapping the highlighted phrase opens a dialog explaining the recommendation programme;
        // confirming it re-ticks the original box, which updates agree through its listener.
        link.setSpan(new ClickableLinkSpan(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final LogoutDialog dlg = new LogoutDialog(FillMusicInfoActivitySet3.this);
                dlg.setConfirmListener(new LogoutDialog.ConfirmListener() {

                    @Override
                    public void rightClick() {
                        originalCheckBox.setChecked(true);
                    }
                });
                dlg.setTitle("优质歌曲推荐计划");

                dlg.setMessage("参加优质歌曲推荐计划，您上传的歌曲作品，获得Melodia小编推荐后，将会同步分发给Tunewave音乐、酷我音乐、QQ音乐、Tunewave直播、TunewaveKTV、酷FM、全民K歌等APP以及相关联的公司现有或将来的网站及其下属子网站进行传播，让您的作品获得更多的人气曝光！");
                dlg.show();
            }
        }), 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(link);
        return text;
    }

    /**
     * Passes span clicks to the wrapped listener and draws the link text in a skin-supplied colour
     * with no underline.
     */
    class ClickableLinkSpan extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener listener;

        public ClickableLinkSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            listener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The colour comes from the current skin, so the link follows theme changes rather
            // than a fixed value.
            ds.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            ds.setUnderlineText(false);
        }
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void initClass() {
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void beginAction() {
    }

    @Override
    protected com.jalratia.wsing.base.BaseLogic creatLogic() {
        // The base logic comes from createTemplateLoader, which returns null here; subclasses can
        // override that method to supply a loader.
        return createTemplateLoader();
    }

    protected TemplateListLoader createTemplateLoader() {
        return null;
    }

    @Override
    public void onLogicCallback(com.jalratia.wsing.base.LogicResult message, int iLoaderId) {

    }
}
