/*
 * Shows a share dialog in three stages: a loading view, a first view with floating music-note
 * animations and a button, and a share card. The card is filled from the musician given to
 * setUser, the signed-in user read from a saved file, and a DokiShareEntity. Tapping a channel
 * saves the card view as an image, stores its path on the entity and hands the entity to
 * SharePlatforms. A successful first share can open DokiShareRewardDialog with the listener given
 * to setResultCallback. setShareEntity must be called before the card is shown, because the card,
 * rule and share code read the entity without null checks.
 */
package com.dalvotix.client.doki.dialog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.share.callback.ShareCallback;
import com.zaltatro.common.share.callback.ShareCancelInfo;
import com.zaltatro.common.share.callback.ShareChannelCallback;
import com.zaltatro.common.share.callback.ShareChannelResult;
import com.zaltatro.common.share.dialog.SharePlatforms;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReporter;
import com.dalvotix.client.doki.entity.DokiShareEntity;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.live_audio.widget.flower.FlowerLayout;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.prefs.PreferenceHelper;
import com.dalvotix.client.util.DateUtil;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.QRCodeUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.XmlSaveImageUtil;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.FrescoDraweeView;

/**
 * 爱豆的送礼分享
 */

public class DokiShareDialog extends Dialog implements View.OnClickListener {
    /**
     * loadingLayout, oneLayout and twoLayout are the three stage roots. showLoading,
     * showMainContent and showShareLayout switch which one is visible.
     */
    private LinearLayout loadingLayout;
    private RelativeLayout oneLayout;
    private TextView descTv;
    private FrescoDraweeView headImg;
    private ImageView userVIcon;
    private ImageView closeIv;
    /**
     * Ten note icons, each given its own delayed, repeating animation by startMusicAnimations.
     */
    private ImageView musicAnimIv, musicAnimIv2, musicAnimIv3, musicAnimIv4, musicAnimIv5;
    private ImageView musicAnimIvA, musicAnimIv2A, musicAnimIv3A, musicAnimIv4A, musicAnimIv5A;

    private FlowerLayout flowerLayout;
    private Activity activity;

    private LinearLayout twoLayout;
    /**
     * These second-stage views, from shareContainer through viewStub, stay null until
     * initShareViews binds them on the first showShareLayout call.
     */
    private LinearLayout shareContainer;
    private ImageView twoCloseIv;
    private RelativeLayout headLayout;
    private FrescoDraweeView headImg2;
    private TextView musicNameTv;
    private TextView myNameTv;
    private FrescoDraweeView musicHeadImg;
    private TextView rankTv;
    private TextView fansNumTv;
    private TextView workNumTv;
    private TextView timeTv;
    private TextView grandTotalTv;
    private TextView recommendSongTv;
    private TextView musicNameTv2;
    private ImageView qrCodeIv;

    private ViewStub viewStub;

    /**
     * Its getters supply the card's numbers, song name, rule text, QR content and first-share
     * flag. shareToPlatform writes the saved image path back into it.
     */
    private DokiShareEntity shareEntity;
    /**
     * The view captured as the shared picture. initShareViews assigns it and shareContainer from
     * the same layout id.
     */
    private LinearLayout shareLayout;

    /**
     * signUser is loaded in the constructor and fills the "my" name and photo; currentUser comes
     * from setUser and fills the musician fields. Either may stay null, which leaves its card
     * fields empty.
     */
    private User signUser;
    private User currentUser;


    /**
     * activity is assigned before initViews runs, because initViews reads resources through it.
     * The sign data is read synchronously; if it is null or has no user, signUser stays null.
     */
    public DokiShareDialog(@NonNull Activity context) {
        super(context, R.style.dialog_play_feature);
        this.activity = context;
        setContentView(R.layout.dialog_doki_carryon);
        initViews();
        UserSign sign = ToolUtils.loadObjectFromFile(getContext(), "signsx.data");
        if (sign != null && sign.getUser() != null) {
            signUser = sign.getUser();
        }
    }

    /**
     * Shows the dialog with only the loading stage visible. hideLoading and then showMainContent
     * move it on to the first stage.
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        oneLayout.setVisibility(View.GONE);
        closeIv.setVisibility(View.GONE);
        twoLayout.setVisibility(View.GONE);
        show();
    }

    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each call posts another full set of ten delayed animations, since startMusicAnimations keeps
     * no started flag.
     */
    public void showMainContent() {
        if (oneLayout != null) {
            oneLayout.setVisibility(View.VISIBLE);
            closeIv.setVisibility(View.VISIBLE);
            startMusicAnimations();
        }
    }

    public void setShareEntity(DokiShareEntity entity) {
        this.shareEntity = entity;
    }

    public DokiShareEntity getShareEntity(){
        return this.shareEntity;
    }


    /**
     * Only the first-stage photo and VIP icon are set here. The card reads currentUser later in
     * initShareViews, so this must run before showShareLayout. A null user is stored but changes
     * no view.
     */
    public void setUser(User user) {
        this.currentUser = user;
        if (user != null) {
            headImg.setImageURI(user.getPhoto());

            VipIconHelper.setVipIcon(user.getBigv(), userVIcon);
        }
    }

    /**
     * Binds only the first-stage views and the close and carry buttons, and builds the styled tip
     * sentence.
     */
    private void initViews() {
        oneLayout = (RelativeLayout) findViewById(R.id.one_layout);
        twoLayout = (LinearLayout) findViewById(R.id.two_layout);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        descTv = (TextView) findViewById(R.id.desc_tv);
        headImg = (FrescoDraweeView) findViewById(R.id.head_img);
        userVIcon = (ImageView) findViewById(R.id.user_v);
        closeIv = (ImageView) findViewById(R.id.close_iv);
        musicAnimIv = (ImageView) findViewById(R.id.music_anim_iv);
        musicAnimIv2 = (ImageView) findViewById(R.id.music_anim_iv2);
        musicAnimIv3 = (ImageView) findViewById(R.id.music_anim_iv3);
        musicAnimIv4 = (ImageView) findViewById(R.id.music_anim_iv4);
        musicAnimIv5 = (ImageView) findViewById(R.id.music_anim_iv5);

        musicAnimIvA = (ImageView) findViewById(R.id.music_anim_iv_a);
        musicAnimIv2A = (ImageView) findViewById(R.id.music_anim_iv2_a);
        musicAnimIv3A = (ImageView) findViewById(R.id.music_anim_iv3_a);
        musicAnimIv4A = (ImageView) findViewById(R.id.music_anim_iv4_a);
        musicAnimIv5A = (ImageView) findViewById(R.id.music_anim_iv5_a);
        flowerLayout = (FlowerLayout) findViewById(R.id.flower_layout);
        findViewById(R.id.close_iv).setOnClickListener(this);
        findViewById(R.id.carry_tv).setOnClickListener(this);
        SpannableString spannableText = new SpannableString("悄悄告诉你，每日首次分享爱豆给小伙伴，可随机获得1~50 的 奖励哦");
        Drawable icon = activity.getResources().getDrawable(R.drawable.list_homepage_music_icon_h);
        // ImageSpan draws the drawable within its bounds, so without setBounds it would render at
        // zero size; here it gets 17×14 dp.
        icon.setBounds(0, 0, DisplayUtil.dip2px(activity, 17), DisplayUtil.dip2px(activity, 14));
        ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BASELINE);
        // Both spans count back from the end of the text, whose last ten characters are "1~50 的
        // 奖励哦". The colour covers length-10 to length-1, which is "1~50 的 奖励" without the final 哦.
        // The image replaces the single 的 at length-5. Editing the end of the sentence shifts both
        // spans.
        spannableText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.b_color_c8)), spannableText.length() - 10, spannableText.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(imageSpan, spannableText.length() - 5, spannableText.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descTv.setText(spannableText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ToolUtils.getWidth(getContext());//设置宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);


    }


    /**
     * Each icon gets a different start delay, from 200 to 1800 ms, so the notes set off staggered
     * rather than together.
     */
    private void startMusicAnimations() {
        animateDelayed(musicAnimIv, 500);
        animateDelayed(musicAnimIv2, 200);
        animateDelayed(musicAnimIv3, 1200);
        animateDelayed(musicAnimIv4, 800);
        animateDelayed(musicAnimIv5, 1500);


        animateDelayed(musicAnimIvA, 1500);
        animateDelayed(musicAnimIv2A, 1800);
        animateDelayed(musicAnimIv3A, 300);
        animateDelayed(musicAnimIv4A, 1300);
        animateDelayed(musicAnimIv5A, 500);
    }

    /**
     * The second argument is the delay in ms before the animation starts, not its length; each
     * cycle lasts 2500 ms.
     */
    private void animateDelayed(final View view, final int duration) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // In one cycle a note swings from 60° to -60° and back, sways 20 px to either
                // side, rises 300 px and fades from opaque to invisible. setRepeatCount(100)
                // restarts it 100 more times.
                PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("rotation", 60f, 0f, -60f, 0f, 60f);
                PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", 0f, 20f, 0f, -20f, 0f);
                PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", 0f, -300f);
                PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.75f, 0.5f, 0.3f, 0.0f);
                // Each run overwrites the shared animator field, so the field holds only the most
                // recently started animation, and that is the one showShareLayout cancels.
                animator = ObjectAnimator.ofPropertyValuesHolder(view, rotation, translationX, translationY, alpha).setDuration(2500);
                animator.setRepeatCount(100);
                animator.start();
            }
        }, duration);
    }

    @Override
    public void onClick(View v) {
        // Clicks from the share and rule buttons only arrive after initShareViews has registered
        // this listener on them.
        switch (v.getId()) {
            case R.id.close_iv:
            case R.id.two_close_iv:
                dismiss();
                break;
            case R.id.carry_tv:
                //弹幕点击
                DokiEventReporter.reportMusicianHomepageNoteClick();
                // Switches to the card stage after the click event has been reported.
                showShareLayout();
                break;
            case R.id.wechat_iv://微信
            case R.id.wechat_friend_iv://朋友圈
            case R.id.weibo_iv://微博
            case R.id.qq_iv://qq
            case R.id.qzong_iv://qq空间
                shareToPlatform(v.getId());
                break;
            case R.id.rule_tv://规则
                showRuleDialog();
                break;
        }
    }

    /**
     * Shows the entity's rule text left-aligned (gravity 3 is Gravity.LEFT) in a one-button
     * ConfirmDialog that outside taps also close.
     */
    private void showRuleDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage(shareEntity.getRule());
        dialog.setRightText("确定");
        dialog.setMessageGravity(3);
        dialog.setSingleButton(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    //分享到第三方平台
    private void shareToPlatform(int viewId) {
        // The close button and a visible tip are hidden before saveImg captures shareLayout, so
        // they stay out of the shared picture. Both are restored right after the capture.
        twoCloseIv.setVisibility(View.INVISIBLE);
        if (tipView != null && tipView.getVisibility() == View.VISIBLE)
            tipView.setVisibility(View.INVISIBLE);//去掉分享结果之外的内容
        String path = XmlSaveImageUtil.saveImg(activity.getApplicationContext(), shareLayout);
        twoCloseIv.setVisibility(View.VISIBLE);
        if (tipView != null && tipView.getVisibility() == View.INVISIBLE)
            tipView.setVisibility(View.VISIBLE);//恢复，把这些去除不要的变成可见的
        // An empty or null path shows a toast and shares nothing. Otherwise the path is stored on
        // the entity before the channel call, so SharePlatforms receives it with the entity.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.show(activity, "保存图片失败");
        } else {
            shareEntity.setSaveImgPath(path);
            // Each button first reports its channel code (WeChat 1, Moments 2, Weibo 3, QQ 4,
            // QZone 5) and then starts the share. The event is sent even if the share is later
            // cancelled or fails.
            switch (viewId) {
                case R.id.wechat_iv:
                    reportSharePlatform(1);
                    SharePlatforms.shareToWechat(shareEntity, shareListener);
                    break;
                case R.id.wechat_friend_iv:
                    reportSharePlatform(2);
                    SharePlatforms.shareToWechatMoments(shareEntity, shareListener);
                    break;
                case R.id.weibo_iv:
                    reportSharePlatform(3);
                    SharePlatforms.shareToWeibo(shareEntity, shareListener);
                    break;
                case R.id.qq_iv:
                    reportSharePlatform(4);
                    SharePlatforms.shareToQQ(shareEntity, shareListener);
                    break;
                case R.id.qzong_iv:
                    reportSharePlatform(5);
                    SharePlatforms.shareToQZone(shareEntity, shareListener);
                    break;
            }
        }
    }


    private void reportSharePlatform(int pos){
        DokiEventReporter.reportSharePageShare(pos);
    }


    /**
     * The listener is passed to DokiShareRewardDialog only on a successful first share. If this
     * method is never called, null is passed instead.
     */
    public void setResultCallback(DokiShareRewardDialog.RewardSelectListener callback) {
        this.resultCallback = callback;
    }

    /**
     * Result, cancel and success each toast the message from the channel; only success goes
     * further.
     */
    ShareCallback shareListener = new ShareCallback() {
        @Override
        public void onShareStart(int i) {

        }

        @Override
        public void onShareResult(int i, ShareChannelResult shareChannelResult) {
            ToolUtils.showToast(getContext(), shareChannelResult.getMessage());
        }

        @Override
        public void onShareSuccess(int i, ShareChannelCallback shareChannelCallback) {
            ToolUtils.showToast(MyApplication.getContext(), shareChannelCallback.getMessage());
            // The reward dialog opens only while the activity is still alive and the entity marks
            // this as a first share. In every case this dialog then dismisses itself.
            if (activity != null && !activity.isFinishing()) {
                if (shareEntity.isIf_first()) {
                    // Locks on the anonymous callback object itself.
                    synchronized (this) {
                        DokiShareRewardDialog dialog = new DokiShareRewardDialog(activity);

                        dialog.setRewardListener(resultCallback);
                        dialog.show();
                        //乐迷分享页-礼物抽卡弹窗出现量
                        DokiEventReporter.reportSharePageLotteryCardShow();
                    }
                }
            }
            dismiss();
        }

        @Override
        public void onShareCancel(int i, ShareCancelInfo shareCancelInfo) {
            ToolUtils.showToast(getContext(), shareCancelInfo.getMessage());
        }
    };
    ObjectAnimator animator;
    //第一个分享
    private DokiShareRewardDialog.RewardSelectListener resultCallback;

    //显示分享的layout
    public void showShareLayout() {
        if (animator != null && animator.isRunning()) animator.cancel();
        oneLayout.setVisibility(View.GONE);
        closeIv.setVisibility(View.GONE);
        twoLayout.setVisibility(View.VISIBLE);
        twoLayout.setMinimumHeight(ToolUtils.getHeight(activity) - ToolUtils.dip2px(activity, 30));
        initShareViews();
    }

    /**
     * shareEntity must be set, because its getters are called here without a guard. Musician
     * fields fill only if setUser received a user, and the "my" fields only if sign data was
     * loaded.
     */
    private void initShareViews() {
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        findViewById(R.id.two_close_iv).setOnClickListener(this);
        findViewById(R.id.wechat_iv).setOnClickListener(this);
        findViewById(R.id.wechat_friend_iv).setOnClickListener(this);
        findViewById(R.id.weibo_iv).setOnClickListener(this);
        findViewById(R.id.qq_iv).setOnClickListener(this);
        findViewById(R.id.qzong_iv).setOnClickListener(this);
        findViewById(R.id.rule_tv).setOnClickListener(this);


        shareContainer = (LinearLayout) findViewById(R.id.share_layout);
        twoCloseIv = (ImageView) findViewById(R.id.two_close_iv);
        headLayout = (RelativeLayout) findViewById(R.id.head_layout);
        headImg2 = (FrescoDraweeView) findViewById(R.id.head_img2);
        musicNameTv = (TextView) findViewById(R.id.music_name_tv);
        myNameTv = (TextView) findViewById(R.id.my_name_tv);
        musicHeadImg = (FrescoDraweeView) findViewById(R.id.music_head_img);
        rankTv = (TextView) findViewById(R.id.rank_tv);
        fansNumTv = (TextView) findViewById(R.id.fans_num_tv);
        workNumTv = (TextView) findViewById(R.id.work_num_tv);
        timeTv = (TextView) findViewById(R.id.time_tv);
        grandTotalTv = (TextView) findViewById(R.id.grand_total_tv);
        recommendSongTv = (TextView) findViewById(R.id.recommend_song_tv);
        musicNameTv2 = (TextView) findViewById(R.id.music_name_tv2);
        qrCodeIv = (ImageView) findViewById(R.id.rcode_iv);
        viewStub = (ViewStub) findViewById(R.id.view_stub);

        if (currentUser != null) {
            musicHeadImg.setImageURI(currentUser.getPhoto());
            musicNameTv.setText(currentUser.getName());
            musicNameTv2.setText(currentUser.getName());
            fansNumTv.setText(ToolUtils.getVisitorFormatNumber(currentUser.getTotalFans()));
        }
        if (signUser != null) {
            myNameTv.setText(signUser.getName());
            headImg2.setImageURI(signUser.getPhoto());
        }
        workNumTv.setText(ToolUtils.getVisitorFormatNumber(shareEntity.getTotal_music()));

        grandTotalTv.setText(shareEntity.getTotal_send());
        rankTv.setText(shareEntity.getDoki_rank());
        timeTv.setText(DateUtil.getDateForDokiShare());

        if (TextUtils.isEmpty(shareEntity.getMusic_name())) {
            recommendSongTv.setText("长按识别，带你认识下我家爱豆");
        } else {
            // The colour starts at index 12, right after the 5 characters of "长按识别，" and the 7 of
            // "向你安利TA的", so it covers 《title》. For example, song "Ab" gives a 16-character string
            // coloured from index 12 to 16.
            SpannableString spannableString = new SpannableString("长按识别，" + "向你安利TA的" + "《" + shareEntity.getMusic_name() + "》");
            spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.b_color_c8)), 12, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            recommendSongTv.setText(spannableString);
            // The first-time tip is considered only when the entity has a song name.
            showFirstShareTip();
        }

        // The QR code encodes the entity's music_qrcode value as a 124 dp square bitmap.
        qrCodeIv.setImageBitmap(QRCodeUtil.createQRCodeBitmap(shareEntity.getMusic_qrcode(), DisplayUtil.dip2px(activity, 124)));
    }

    View tipView;

    /**
     * The preference flag defaults to true, so the tip is inflated once and the flag is then saved
     * as false. The tipView null check also keeps the ViewStub from being inflated a second time,
     * which Android does not allow. On later calls, a visible tip is hidden instead.
     */
    private void showFirstShareTip() {
        boolean needShow = PreferenceHelper.getBoolean(getContext(), "is_first_doki_share_song_tip", true);
        if (needShow && tipView == null) {
            tipView = viewStub.inflate();
            PreferenceHelper.putBoolean(getContext(), "is_first_doki_share_song_tip", false);
        } else if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            tipView.setVisibility(View.GONE);
        }

    }

}
