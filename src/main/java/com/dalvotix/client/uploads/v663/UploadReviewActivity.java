/*
 * Shows a preview of a song about to be uploaded, built from the UploadInfo passed in the
 * launching Intent, and starts the upload when the user confirms. readIntentData stores the info,
 * findViews and goPhoneLogin bind the widgets, initViews fills them and builds the confirm dialog,
 * and addListeners wires the back, confirm and expand controls. The code needs readIntentData and
 * findViews to run before initViews, because initViews reads the fields those two set. Long fire,
 * lyric and lyric_dynamic texts are first cut to six lines, then grown or shrunk by an animated
 * height change with a rotating arrow. Confirming runs goPasswordLogin, which queues the upload,
 * opens MyWorkActivity and closes this screen with result 110.
 */
package com.dalvotix.client.uploads.v663;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.zaltatro.framework.upload.provider.UploadUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.MyWorkActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.TextViewUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.ReplysView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class UploadReviewActivity extends SingBaseCompatActivity {
    private RelativeLayout lyricDynamicLayout, fireLayout, lyricLayout;
    private LinearLayout titlesLayout, lyricistLayout, composerLayout, singerLayout, arrangementLayout, postfixLayout, autoDynamicLayout, originalLayout;
    private TextView helpButton, lyricDynamicLabel, fireLabel, lyricLabel, songTypeLabel;
    private TextView songNameView, songSizeView, pushView, dynamicView, lyricistView, composerView, singerView, arrangementView, postfixView, originalView;
    private TextView knowButton, payLabel, payCountView;
    private LinearLayout expandLyricDynamicLayout, expandFireLayout, expandLyricLayout;
    private ReplysView lyricDynamicView, fireView, lyricView;
    private ImageView fireImage;
    /**
     * Each flag tracks whether its text block is expanded. Each expand click flips its flag, and
     * the post-layout runnable in initViews resets it to false once the block has been collapsed.
     */
    private boolean fireExpanded, lyricExpanded, lyricDynamicExpanded;
    /**
     * This is the number of lines a block shows while collapsed. With a 40 px line height, a
     * 10-line lyric is cut to 6 × 40 = 240 px and gets an expand control, while a 4-line lyric
     * keeps 160 px and gets no control.
     */
    private int maxCollapsedLines = 6;

    private TextViewUtil textViewHelper;

    /**
     * Set once in readIntentData. initViews reads it for display, and goPasswordLogin edits its
     * fire text before handing it to UploadUtils.startUpload.
     */
    private UploadInfo uploadInfo;
    private LogoutDialog confirmDialog;
    /**
     * Holds the style tags split from song_style, plus the language if one is set. It is rebuilt
     * on each initViews call and only read there.
     */
    private ArrayList<String> songStyles;

    /**
     * Delegates to loginOneKey, which returns null, so no logic object is supplied.
     */
    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    protected void readIntentData(Intent intent) {
        // A missing "info" extra shows an error toast and finishes the activity. uploadInfo then
        // stays null, which initViews checks before touching it.
        Serializable serializableExtra = intent.getSerializableExtra("info");
        if (serializableExtra == null) {
            showToast("歌曲信息传递错误");
            finish();
            return;
        }
        uploadInfo = (UploadInfo) serializableExtra;
    }

    @Override
    protected void initClass() {
        textViewHelper = new TextViewUtil(this);
    }

    @Override
    protected void findViews() {
        // titleView and backButton are fields inherited from the base activity, so they are
        // assigned here rather than declared in this class.
        this.titleView = findViewById(R.id.client_layer_title_text);
        this.backButton = findViewById(R.id.client_layer_back_button);
        this.helpButton = findViewById(R.id.client_layer_help_button);
        this.fireLabel = findViewById(R.id.fire_tv);
        this.lyricLabel = findViewById(R.id.lyric_tv);
        this.lyricDynamicLabel = findViewById(R.id.lyric_dynamic_tv);
        this.songTypeLabel = findViewById(R.id.song_type);
        // INVISIBLE hides the help button while keeping its layout space.
        helpButton.setVisibility(View.INVISIBLE);
        // Binds the remaining preview widgets here so they exist before initViews fills them.
        goPhoneLogin();
    }

    /**
     * Binds the song fields, the credit rows, the three collapsible text blocks with their expand
     * controls, and the download price labels.
     */
    private void goPhoneLogin() {
        this.songNameView = findViewById(R.id.song_name_tv);
        this.songSizeView = findViewById(R.id.song_size_tv);
        this.lyricistView = findViewById(R.id.text1_tv);
        this.composerView = findViewById(R.id.text2_tv);
        this.singerView = findViewById(R.id.text3_tv);
        this.arrangementView = findViewById(R.id.text4_tv);
        this.postfixView = findViewById(R.id.text5_tv);
        this.originalView = findViewById(R.id.text10_tv);
        this.knowButton = findViewById(R.id.upload_know);
        this.payLabel = findViewById(R.id.text6_tv);
        this.payCountView = findViewById(R.id.tv_download_pay_count);

        this.titlesLayout = findViewById(R.id.layout_titles);
        this.lyricDynamicLayout = findViewById(R.id.lyric_dynamic_ll);
        this.fireLayout = findViewById(R.id.fire_ll);
        this.lyricLayout = findViewById(R.id.lyric_ll);
        this.lyricistLayout = findViewById(R.id.text1_ll);
        this.composerLayout = findViewById(R.id.text2_ll);
        this.singerLayout = findViewById(R.id.text3_ll);
        this.arrangementLayout = findViewById(R.id.text4_ll);
        this.postfixLayout = findViewById(R.id.text5_ll);
        this.autoDynamicLayout = findViewById(R.id.auto_dynamic_ll);
        this.originalLayout = findViewById(R.id.text10_ll);

        this.fireImage = findViewById(R.id.iv_icon);
        this.fireView = findViewById(R.id.src_content_1);
        this.lyricView = findViewById(R.id.src_content_2);
        this.lyricDynamicView = findViewById(R.id.src_content_3);
        this.expandFireLayout = findViewById(R.id.expand_view_1);
        this.expandLyricLayout = findViewById(R.id.expand_view_2);
        this.expandLyricDynamicLayout = findViewById(R.id.expand_view_3);

        this.pushView = findViewById(R.id.push_tv);
        this.dynamicView = findViewById(R.id.dynamic_tv);
    }

    @Override
    protected void initViews() {
        this.titleView.setText("歌曲预览");
        this.backButton.setVisibility(View.VISIBLE);

        if (uploadInfo != null) {
            songNameView.setText(uploadInfo.name);
            // UploadUtils.getSize formats file_size, and the same string is shown in the
            // mobile-network warning.
            songSizeView.setText(UploadUtils.getSize(uploadInfo.file_size));
            showDownloadPrice(uploadInfo.gold_bean_num);

            String songCategory = uploadInfo.song_style;
            // song_style holds tags joined by '|', escaped because split takes a regex. For
            // example, "pop|rock" with languages "en" gives the list pop, rock, en.
            String[] songStyle = songCategory.split("\\|");
            songStyles = new ArrayList<>();
            Collections.addAll(songStyles, songStyle);
            if (!TextUtils.isEmpty(uploadInfo.languages)) {
                songStyles.add(uploadInfo.languages);
            }
        }
        // Kept as a separate guard because everything below dereferences uploadInfo and
        // songStyles.
        if (uploadInfo == null) {
            return;
        }
        for (int i = 0; i < songStyles.size(); i++) {
            // Blank or whitespace-only tags get no chip, such as the empty piece that splitting
            // "pop||rock" yields.
            if (!TextUtils.isEmpty(songStyles.get(i).toString().trim())) {
                // Each chip gets 14sp text, the skin colour and background, 20×5 dp padding and a
                // 10 dp top and right margin. Chips are appended to titlesLayout in tag order.
                TextView textView = new TextView(this);
                textView.setTextSize(14);
                textView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                textView.setText(songStyles.get(i));
                textView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.select_upload_preview_bg));
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(ToolUtils.dip2px(this, 20), ToolUtils.dip2px(this, 5), ToolUtils.dip2px(this, 20), ToolUtils.dip2px(this, 5));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, ToolUtils.dip2px(this, 10), ToolUtils.dip2px(this, 10), 0);
                textView.setLayoutParams(params);
                titlesLayout.addView(textView);
            }
        }

        // auto_dynamic and auto_notify are compared with 1, and any other value shows the "not"
        // wording.
        if (uploadInfo.auto_dynamic == 1) {
            dynamicView.setText("审核通过自动生成动态");
        } else {
            dynamicView.setText("审核通过不自动生成动态");
        }

        if (uploadInfo.auto_notify == 1) {
            pushView.setText("审核通过推送消息给粉丝");
        } else {
            pushView.setText("审核通过不推送消息给粉丝");
        }

        if (!TextUtils.isEmpty(uploadInfo.fire_path)) {
            // The image may grow up to five times the ToolUtils.getWidth value in height and up to
            // that value in width. adjustViewBounds keeps its aspect ratio.
            fireImage.setMaxHeight(ToolUtils.getWidth(this) * 5);
            fireImage.setMaxWidth(ToolUtils.getWidth(this));
            fireImage.setAdjustViewBounds(true);
            ImageLoaderManager.getInstance().displayByType(uploadInfo.fire_path, fireImage, 5, false);
            // Tapping the image opens it full size through ActivityUtils.toImagePagerActivity.
            fireImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.toImagePagerActivity(UploadReviewActivity.this, uploadInfo.fire_path);
                }
            });
        }
        // The texts are set before the visibility checks, so the posted runnables below measure
        // the final content.
        fireView.setText(uploadInfo.fire);
        lyricView.setText(uploadInfo.lyric);
        lyricDynamicView.setText(uploadInfo.lyric_dynamic);

        // The fire block is hidden only when both its text and its image path are empty; either
        // one alone keeps it visible.
        if (TextUtils.isEmpty(uploadInfo.fire) && TextUtils.isEmpty(uploadInfo.fire_path)) {
            fireLayout.setVisibility(View.GONE);
            fireLabel.setVisibility(View.GONE);
        } else {
            fireLayout.setVisibility(View.VISIBLE);
            fireLabel.setVisibility(View.VISIBLE);
            // getLineCount returns 0 until the TextView has been laid out, so the runnable
            // re-posts itself every 100 ms until a count is known. It then fixes the height to
            // min(lines, maxCollapsedLines) × line height and shows the expand control only when
            // the line count exceeds that cap.
            fireView.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = fireView.getLineCount();
                    if (lineCount == 0) {
                        fireView.postDelayed(this,100);
                        return;
                    }
                    int lineHeight = fireView.getLineHeight();
                    // For example, 9 lines at 36 px give 6 × 36 = 216 px and a visible expand
                    // control, while 3 lines give 108 px and a hidden control.
                    fireView.setHeight(lineHeight * (fireView.getLineCount() > maxCollapsedLines ? maxCollapsedLines : fireView.getLineCount()));

                    expandFireLayout.setVisibility(fireView.getLineCount() > maxCollapsedLines ? View.VISIBLE : View.GONE);
                    fireExpanded = false;
                }
            });
        }


        if (!TextUtils.isEmpty(uploadInfo.lyric)) {
            lyricLayout.setVisibility(View.VISIBLE);
            lyricLabel.setVisibility(View.VISIBLE);
            // Applies the same deferred measuring as the fire block to the lyric.
            lyricView.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = lyricView.getLineCount();
                    if (lineCount == 0) {
                        lyricView.postDelayed(this,100);
                        return;
                    }
                    int lineHeight = lyricView.getLineHeight();
                    lyricView.setHeight(lineHeight * (lyricView.getLineCount() > maxCollapsedLines ? maxCollapsedLines : lyricView.getLineCount()));

                    expandLyricLayout.setVisibility(lyricView.getLineCount() > maxCollapsedLines ? View.VISIBLE : View.GONE);
                    lyricExpanded = false;
                }
            });
        } else {
            lyricLayout.setVisibility(View.GONE);
            lyricLabel.setVisibility(View.GONE);
        }


        if (!TextUtils.isEmpty(uploadInfo.lyric_dynamic)) {
            lyricDynamicLayout.setVisibility(View.VISIBLE);
            lyricDynamicLabel.setVisibility(View.VISIBLE);
            // Applies the same deferred measuring to lyric_dynamic.
            lyricDynamicView.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = lyricDynamicView.getLineCount();
                    if (lineCount == 0) {
                        lyricDynamicView.postDelayed(this,100);
                        return;
                    }
                    int lineHeight = lyricDynamicView.getLineHeight();
                    lyricDynamicView.setHeight(lineHeight * (lyricDynamicView.getLineCount() > maxCollapsedLines ? maxCollapsedLines : lyricDynamicView.getLineCount()));

                    expandLyricDynamicLayout.setVisibility(lyricDynamicView.getLineCount() > maxCollapsedLines ? View.VISIBLE : View.GONE);
                    lyricDynamicExpanded = false;
                }
            });
        } else {
            lyricDynamicLayout.setVisibility(View.GONE);
            lyricDynamicLabel.setVisibility(View.GONE);
        }

        // 原创1 翻唱2 伴奏3
        switch (uploadInfo.type) {
            // For an original song, each credit row (lyricist, composer, singer, arrangement,
            // postfix) shows only when its text is non-empty. The auto-dynamic row is shown and
            // the original-song row is hidden.
            case 1:
                titlesLayout.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(uploadInfo.lyricist)) {
                    lyricistView.setText(uploadInfo.lyricist);
                    lyricistLayout.setVisibility(View.VISIBLE);
                } else {
                    lyricistLayout.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(uploadInfo.composer)) {
                    composerView.setText(uploadInfo.composer);
                    composerLayout.setVisibility(View.VISIBLE);
                } else {
                    composerLayout.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(uploadInfo.singer)) {
                    singerView.setText(uploadInfo.singer);
                    singerLayout.setVisibility(View.VISIBLE);
                } else {
                    singerLayout.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(uploadInfo.arrangement)) {
                    arrangementView.setText(uploadInfo.arrangement);
                    arrangementLayout.setVisibility(View.VISIBLE);
                } else {
                    arrangementLayout.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(uploadInfo.postfix)) {
                    postfixView.setText(uploadInfo.postfix);
                    postfixLayout.setVisibility(View.VISIBLE);
                } else {
                    postfixLayout.setVisibility(View.GONE);
                }
                autoDynamicLayout.setVisibility(View.VISIBLE);
                originalLayout.setVisibility(View.GONE);
                songTypeLabel.setText("原创");
                break;
            // For a cover, only the singer row and the original-song row can show, each only when
            // its text is non-empty. The auto-dynamic row stays visible.
            case 2:
                titlesLayout.setVisibility(View.VISIBLE);

                lyricistLayout.setVisibility(View.GONE);
                composerLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(uploadInfo.singer)) {
                    singerView.setText(uploadInfo.singer);
                    singerLayout.setVisibility(View.VISIBLE);
                } else {
                    singerLayout.setVisibility(View.GONE);
                }
                arrangementLayout.setVisibility(View.GONE);
                postfixLayout.setVisibility(View.GONE);
                autoDynamicLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(uploadInfo.original)) {
                    originalView.setText(uploadInfo.original);
                    originalLayout.setVisibility(View.VISIBLE);
                } else {
                    originalLayout.setVisibility(View.GONE);
                }
                songTypeLabel.setText("翻唱");
                break;
            // For an accompaniment, every credit row and the auto-dynamic row are hidden, and only
            // the original-song row may show. Any other type value leaves these rows as the layout
            // inflated them.
            case 3:
                titlesLayout.setVisibility(View.VISIBLE);

                lyricistLayout.setVisibility(View.GONE);
                composerLayout.setVisibility(View.GONE);
                singerLayout.setVisibility(View.GONE);
                arrangementLayout.setVisibility(View.GONE);
                postfixLayout.setVisibility(View.GONE);
                autoDynamicLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(uploadInfo.original)) {
                    originalView.setText(uploadInfo.original);
                    originalLayout.setVisibility(View.VISIBLE);
                } else {
                    originalLayout.setVisibility(View.GONE);
                }
                songTypeLabel.setText("伴奏");
                break;
        }
        // The dialog is built once here. Its right button continues with goPasswordLogin, the same
        // step a non-mobile network takes straight away.
        confirmDialog = new LogoutDialog(this);
        confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                goPasswordLogin();
            }
        });
    }

    @Override
    protected void addListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkNetworkInfo returns "mobile", the dialog is shown with the upload size
                // in its title. Any other result starts the upload at once without asking.
                if (ToolUtils.checkNetworkInfo(UploadReviewActivity.this).equals("mobile")) {
                    confirmDialog.setTitle("当前正在使用移动网络，上传约消耗" + UploadUtils.getSize(uploadInfo.file_size)).show();
                } else {
                    goPasswordLogin();
                }
            }
        });

        expandFireLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first so the branch below picks the target state.
                fireExpanded = !fireExpanded;
                // clearAnimation stops any height animation still running, so startHeight is the
                // height reached so far and a quick second tap reverses from there.
                fireView.clearAnimation();
                final int startHeight = fireView.getHeight();
                final int animDelta;
                RotateAnimation rotateAnimation;
                if (fireExpanded) {
                    // Expanding targets the full text height. For 10 lines at 40 px, starting from
                    // 240 px, animDelta = 400 − 240 = 160.
                    animDelta = fireView.getLineHeight() * fireView.getLineCount() - startHeight;
                    // The arrow turns from 0 to 180° around its centre. setFillAfter keeps it
                    // turned after the animation ends.
                    rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(350);
                    rotateAnimation.setFillAfter(true);
                    expandFireLayout.startAnimation(rotateAnimation);
                } else {
                    // Collapsing targets six lines. Starting from 400 px, animDelta = 240 − 400 =
                    // −160, so the height shrinks.
                    animDelta = fireView.getLineHeight() * maxCollapsedLines - startHeight;
                    rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(350);
                    rotateAnimation.setFillAfter(true);
                    expandFireLayout.startAnimation(rotateAnimation);
                }
                // Each frame sets the height to startHeight + animDelta × interpolatedTime,
                // truncated to int. Halfway through the expand example that is 240 + 80 = 320 px.
                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        fireView.setHeight((int) (startHeight + animDelta * interpolatedTime));
                    }
                };
                // The 350 ms duration matches the arrow rotation, so both finish together.
                a.setDuration(350);
                fireView.startAnimation(a);
            }
        });

        // Uses the same expand and collapse logic as the fire block, applied to the lyric.
        expandLyricLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lyricExpanded = !lyricExpanded;
                lyricView.clearAnimation();
                final int startHeight = lyricView.getHeight();
                final int animDelta;
                RotateAnimation rotateAnimation;
                if (lyricExpanded) {
                    animDelta = lyricView.getLineHeight() * lyricView.getLineCount() - startHeight;
                    rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(350);
                    rotateAnimation.setFillAfter(true);
                    expandLyricLayout.startAnimation(rotateAnimation);
                } else {
                    animDelta = lyricView.getLineHeight() * maxCollapsedLines - startHeight;
                    rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(350);
                    rotateAnimation.setFillAfter(true);
                    expandLyricLayout.startAnimation(rotateAnimation);
                }
                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        lyricView.setHeight((int) (startHeight + animDelta * interpolatedTime));
                    }
                };
                a.setDuration(350);
                lyricView.startAnimation(a);
            }
        });

        // Uses the same expand and collapse logic, applied to lyric_dynamic.
        expandLyricDynamicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lyricDynamicExpanded = !lyricDynamicExpanded;
                lyricDynamicView.clearAnimation();
                final int startHeight = lyricDynamicView.getHeight();
                final int animDelta;
                RotateAnimation rotateAnimation;
                if (lyricDynamicExpanded) {
                    animDelta = lyricDynamicView.getLineHeight() * lyricDynamicView.getLineCount() - startHeight;
                    rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(350);
                    rotateAnimation.setFillAfter(true);
                    expandLyricDynamicLayout.startAnimation(rotateAnimation);
                } else {
                    animDelta = lyricDynamicView.getLineHeight() * maxCollapsedLines - startHeight;
                    rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(350);
                    rotateAnimation.setFillAfter(true);
                    expandLyricDynamicLayout.startAnimation(rotateAnimation);
                }
                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        lyricDynamicView.setHeight((int) (startHeight + animDelta * interpolatedTime));
                    }
                };
                a.setDuration(350);
                lyricDynamicView.startAnimation(a);
            }
        });
    }

    /**
     * A positive count means a paid download and shows the count, so 5 gives "(5金豆)". Zero means a
     * free download and a negative value means downloading is not allowed. Both of these clear the
     * count text but leave its visibility unchanged.
     */
    private void showDownloadPrice(int gold_bean_num) {
        if (gold_bean_num > 0) {
            payLabel.setText("付费下载");
            payCountView.setVisibility(View.VISIBLE);
            payCountView.setText("(" + uploadInfo.gold_bean_num + "金豆)");
        } else if (gold_bean_num == 0) {
            payLabel.setText("免费下载");
            payCountView.setText("");
        } else {
            payLabel.setText("不许下载");
            payCountView.setText("");
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int type) {

    }


    protected TemplateListLoader loginOneKey() {
        return null;
    }

    // 注册监听
    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    /**
     * Queues the upload and moves to the works list. When fire_path is set, the image is wrapped
     * in [img]…[/img] plus a newline and placed before the fire text ahead of
     * UploadUtils.startUpload, so path p and text "hi" become "[img]p[/img]\nhi".
     */
    private void goPasswordLogin() {
        if (!TextUtils.isEmpty(uploadInfo.fire_path)) {
            uploadInfo.fire = "[img]" + uploadInfo.fire_path + "[/img]\n" + uploadInfo.fire;
        }
        UploadUtils.startUpload(uploadInfo);

        // MyWorkActivity receives fixed extra values plus the user id from UserApi.
        Intent intent = new Intent();
        intent.setClass(this, MyWorkActivity.class);
        intent.putExtra("com.dalvotix.client.type_home",2);
        intent.putExtra(MyWorkActivity.ZP_TYPE,4);
        intent.putExtra("to", 0);
        intent.putExtra("ID", UserApi.getUserId());
        // The saved sign data in "signsx.data" is optional. "mc" is added only when both that data
        // and its user load.
        UserSign usersObj = ToolUtils.loadObjectFromFile(
                this,
                "signsx.data");
        if (usersObj != null) {
            User user = usersObj.getUser();
            if (user != null)
                intent.putExtra("mc", user.getMC());
        }
        // The click is logged before the new activity starts.
        UploadEventLogger.logClick();
        startActivity(intent);
        // Result code 110 is set before finish, so the caller receives it when this screen closes.
        setResult(110);
        finish();
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void beginAction() {

    }

    /**
     * The upload_preview layout must contain every id bound in findViews and goPhoneLogin.
     */
    @Override
    protected int createContetntView() {
        return R.layout.upload_preview;
    }
}
