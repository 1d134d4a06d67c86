/*
 * Runs a staged share dialog for a musician. It starts with a loading view, then shows a first
 * page with the avatar and floating music-note animations. After the carry button, it shows a
 * share card with fan, work and rank figures, a date and a QR code. A channel button renders the
 * card to an image file, stores the path in the DokiShareEntity, reports the channel and hands the
 * entity to ShareHelper with shareCallback. A completed first share opens ShareRewardDialog with
 * the listener from setCallback. setShareEntity must be called before the share page opens,
 * because initShareViews, saveAndShare and showRule read the entity without a null check.
 */
package com.dalvotix.client.doki.dialog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.share2.ShareHelper;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.doki.entity.DokiShareEntity;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.live_audio.widget.flower.FlowerLayout;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.DateUtil;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.QRCodeUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.XmlSaveImageUtil;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;

/**
 * Acts as its own click listener, and onClick dispatches on view id for buttons on both pages.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * These five note views and the five A views below are each started with their own delay by
     * startMusicAnimations.
     */
    private ImageView musicAnimView1;
    private ImageView musicAnimView2;
    private ImageView musicAnimView3;
    private ImageView musicAnimView4;
    private ImageView musicAnimView5;
    private ImageView closeButton;
    private ImageView musicAnimViewA1;
    private ImageView musicAnimViewA2;
    private ImageView musicAnimViewA3;
    private ImageView musicAnimViewA4;
    private ImageView musicAnimViewA5;
    private RelativeLayout oneLayout;
    private LinearLayout twoLayout;
    private FlowerLayout flowerLayout;
    private LinearLayout loadingLayout;
    private FrescoDraweeView headImage;
    private ImageView userVerifyIcon;
    private Activity activity;
    private TextView descText;
    private DokiShareEntity shareEntity;
    private LinearLayout shareLayout;

    private ImageView twoCloseIcon;
    private RelativeLayout headLayout;
    private FrescoDraweeView headImage2;
    private TextView myNameText;
    private TextView musicNameText;
    private FrescoDraweeView musicHeadImage;
    private TextView rankText;
    private TextView fansNumText;
    private TextView workNumText;
    private TextView timeText;
    //总礼物值
    private TextView grandTotalText;
    //推荐歌曲
    private TextView recommendSongText;
    private TextView musicNameText2;
    private ImageView qrCodeImage;
    private LinearLayout shareContentLayout;
    /**
     * user is the musician being shared, set through setUser; myUser is the signed-in user read in
     * the constructor and stays null when no saved user is found.
     */
    private User user;
    private User myUser;
    /**
     * Handed to ShareRewardDialog when a first share completes; it is null if setCallback was
     * never called.
     */
    private ShareRewardDialog.ShareRewardListener callback;

    public void setCallback(ShareRewardDialog.ShareRewardListener callback) {
        this.callback = callback;
    }

    /**
     * The stub is inflated at most once, by showFirstShareTip; tipView stays null until then, and
     * saveAndShare checks for that before touching it.
     */
    private ViewStub tipViewStub;
    View tipView;

    public ShareDialog(Activity context) {
        // Views are bound here, right after setContentView, so setUser and showLoading work before
        // the dialog is first shown.
        super(context, R.style.dialog_play_feature);
        activity = context;
        setContentView(R.layout.dialog_doki_carryon);
        initViews();

        // Reads the signed-in user from a locally saved object; if the object or its user is
        // missing, the card leaves the own-name and own-photo views untouched.
        UserSign userSign = ToolUtils.loadObjectFromFile(getContext(), "signsx.data");
        if (userSign != null && userSign.getUser() != null) {
            myUser = userSign.getUser();
        }
    }

    /**
     * Shows only the loading view and makes the dialog visible; showContent later reveals the
     * first page, and hideLoading must be called separately to hide the loading view.
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        oneLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        twoLayout.setVisibility(View.GONE);
        show();
    }

    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each call starts a fresh set of ten delayed animators.
     */
    public void showContent() {
        if (oneLayout != null) {
            oneLayout.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            startMusicAnimations();
        }
    }

    public void setShareEntity(DokiShareEntity shareEntity) {
        this.shareEntity = shareEntity;
    }

    public DokiShareEntity getShareEntity() {
        return shareEntity;
    }


    /**
     * Fills the first-page avatar and verification badge at once; initShareViews reads the same
     * user again later. A null user leaves both views as they are.
     */
    public void setUser(User user) {
        this.user = user;
        if (user != null) {
            headImage.setImageURI(user.getPhoto());
            HonorPicLoader.loadHonorPic(user.getBigv(), userVerifyIcon);
        }
    }

    private void initViews() {
        oneLayout = (RelativeLayout) findViewById(R.id.one_layout);
        twoLayout = (LinearLayout) findViewById(R.id.two_layout);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        descText = (TextView) findViewById(R.id.desc_tv);
        headImage = (FrescoDraweeView) findViewById(R.id.head_img);
        userVerifyIcon = (ImageView) findViewById(R.id.user_v);
        closeButton = (ImageView) findViewById(R.id.close_iv);
        musicAnimView1 = (ImageView) findViewById(R.id.music_anim_iv);
        musicAnimView2 = (ImageView) findViewById(R.id.music_anim_iv2);
        musicAnimView3 = (ImageView) findViewById(R.id.music_anim_iv3);
        musicAnimView4 = (ImageView) findViewById(R.id.music_anim_iv4);
        musicAnimView5 = (ImageView) findViewById(R.id.music_anim_iv5);
        musicAnimViewA1 = (ImageView) findViewById(R.id.music_anim_iv_a);
        musicAnimViewA2 = (ImageView) findViewById(R.id.music_anim_iv2_a);
        musicAnimViewA3 = (ImageView) findViewById(R.id.music_anim_iv3_a);
        musicAnimViewA4 = (ImageView) findViewById(R.id.music_anim_iv4_a);
        musicAnimViewA5 = (ImageView) findViewById(R.id.music_anim_iv5_a);
        flowerLayout = (FlowerLayout) findViewById(R.id.flower_layout);
        findViewById(R.id.close_iv).setOnClickListener(this);
        findViewById(R.id.carry_tv).setOnClickListener(this);

        descText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_b5));

        SpannableString spannableString = new SpannableString("悄悄告诉你，每日首次分享爱豆给小伙伴，可随机获得1~50 的 奖励哦");

        Drawable drawable = activity.getResources().getDrawable(R.drawable.list_homepage_music_icon_h);
        // The drawable gets explicit bounds of 17 by 14 dp, converted to pixels, before it goes
        // into the ImageSpan, because an ImageSpan draws its drawable at its bounds.
        drawable.setBounds(0,0, DisplayUtil.dip2px(activity,17), DisplayUtil.dip2px(activity,14));
        ImageSpan imageSpan = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
        // Offsets are counted back from the end of the fixed text. With 34 characters, the colour
        // runs from index 24 (the digit 1) up to index 33, so only the last character stays
        // uncoloured. Any edit to the text moves these offsets.
        spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.b_color_c8)),spannableString.length()-10,spannableString.length()-1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Index 29 is the character between the two spaces, and the ImageSpan draws the icon in
        // its place.
        spannableString.setSpan(imageSpan,spannableString.length()-5,spannableString.length()-4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        descText.setText(spannableString);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window size is set here, after the content view exists: full screen width taken from
        // ToolUtils, and full height.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ToolUtils.getWidth(getContext());
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        // Both the back key and a touch outside close the dialog, and neither reports an event.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void startMusicAnimations() {
        // Staggered delays from 200 to 1800 ms keep the ten notes out of step with one another.
        animateView(musicAnimView1, 500);
        animateView(musicAnimView2, 200);
        animateView(musicAnimView3, 1200);
        animateView(musicAnimView4, 800);
        animateView(musicAnimView5, 1500);

        animateView(musicAnimViewA1, 1500);
        animateView(musicAnimViewA2, 1800);
        animateView(musicAnimViewA3, 300);
        animateView(musicAnimViewA4, 1300);
        animateView(musicAnimViewA5, 500);
    }

    /**
     * Holds only the animator that animateView created most recently; showShareView cancels that
     * one when it switches pages.
     */
    ObjectAnimator animator;

    private void animateView(final View view, int startDelay) {
        // postDelayed delays creating the animator, not only starting it; musicAnimView2, for
        // example, begins moving about 200 ms after showContent.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each cycle swings from 60 to -60 degrees and back, drifts 20 px each way, rises
                // 300 px and fades out. With 2500 ms per cycle and 100 repeats, a view runs 101
                // cycles, about 252.5 seconds.
                PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("rotation", 60f, 0f, -60f, 0f, 60f);
                PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", 0f, 20f, 0f, -20f, 0f);
                PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", 0f, -300f);
                PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.75f, 0.5f, 0.3f, 0f);
                animator = ObjectAnimator.ofPropertyValuesHolder(view, rotation, translationX, translationY, alpha).setDuration(2500);
                animator.setRepeatCount(100);
                animator.start();
            }
        }, startDelay);
    }

    @Override
    public void onClick(View v) {
        // two_close_iv, the five channel buttons and rule_tv only reach this switch after
        // initShareViews has registered them.
        switch (v.getId()) {
            case R.id.close_iv:
            case R.id.two_close_iv:
                dismiss();
                break;
            case R.id.carry_tv:
                // The note-click event is reported before the page switch happens.
                DokiEventReport.reportMusicianHomepageNoteClick();
                showShareView();
                break;
            case R.id.wechat_iv:
            case R.id.wechat_friend_iv:
            case R.id.weibo_iv:
            case R.id.qq_iv:
            case R.id.qzong_iv:
                saveAndShare(v.getId());
                break;
            case R.id.rule_tv:
                showRule();
                break;
            default:
                break;
        }
    }

    private void showRule() {
        LogoutDialog dialog = new LogoutDialog(getContext());
        // The rule text from the entity becomes the dialog title, aligned left.
        dialog.setTitle(shareEntity.getRule());
        dialog.setExitText("确定");
        dialog.setTitleGravity(Gravity.LEFT);
        dialog.hideButtons(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void saveAndShare(int id) {
        // The close icon and any visible tip are hidden while the card is rendered, so they are
        // left out of the saved image, and are restored right after.
        twoCloseIcon.setVisibility(View.INVISIBLE);
        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            tipView.setVisibility(View.INVISIBLE);
        }
        // Renders shareContentLayout to an image file on the calling thread; an empty path means
        // saving failed.
        String localPic = XmlSaveImageUtil.saveImg(activity.getApplicationContext(), shareContentLayout);
        twoCloseIcon.setVisibility(View.VISIBLE);
        if (tipView != null && tipView.getVisibility() == View.INVISIBLE) {
            tipView.setVisibility(View.VISIBLE);
        }

        // On failure the method shows a toast and returns, so no channel is reported and nothing
        // is shared.
        if (TextUtils.isEmpty(localPic)) {
            ToastUtils.show(activity, "保存图片失败");
            return;
        }
        // The ShareHelper calls below receive the entity with this image path already set.
        shareEntity.setSaveImgPath(localPic);
        // Each button reports its channel code before the share call, so the event counts even if
        // the share later fails or is cancelled; qq_iv, for example, reports 4.
        switch (id) {
            case R.id.wechat_iv:
                reportShareChannel(1);
                ShareHelper.shareToWeixin(getContext(), shareEntity, shareCallback);
                break;
            case R.id.wechat_friend_iv:
                reportShareChannel(2);
                ShareHelper.shareToWeixinCircle(getContext(), shareEntity, shareCallback);
                break;
            case R.id.weibo_iv:
                reportShareChannel(3);
                ShareHelper.shareToWeibo(getContext(), shareEntity, shareCallback);
                break;
            case R.id.qq_iv:
                reportShareChannel(4);
                ShareHelper.shareToQq(getContext(), shareEntity, shareCallback);
                break;
            case R.id.qzong_iv:
                reportShareChannel(5);
                ShareHelper.shareToQzone(getContext(), shareEntity, shareCallback);
                break;
            default:
                break;
        }
    }

    /**
     * 分享渠道报送 , 1-微信；2-朋友圈；3-微博；4-qq；5-qq空间
     */
    private void reportShareChannel(int type) {
        DokiEventReport.reportSharePageShare(type);
    }

    /**
     * Used for every channel. onStart does nothing, while onError and onCancel only show a toast
     * and leave the dialog open.
     */
    ShareListener shareCallback = new ShareListener() {

        @Override
        public void onStart(int shareChannel) {

        }

        @Override
        public void onError(int shareChannel, ShareError shareError) {
            ToolUtils.showToast(getContext(), shareError.getMessage());
        }

        @Override
        public void onComplete(int shareChannel, ShareCompleteInfo shareCompleteInfo) {
            try {
                ToolUtils.showToast(MyApplication.getContext(), shareCompleteInfo.getMsg());
                // A reward dialog is only opened while the activity is alive; otherwise the share
                // dialog is dismissed without one.
                if (activity != null && !activity.isFinishing()) {
                    //开启抽奖
                    if (shareEntity.isIf_first()) {
                        // Locks on this listener object while the reward dialog is created, shown
                        // and reported.
                        synchronized (this) {
                            ShareRewardDialog dialog = new ShareRewardDialog(activity);
                            dialog.setListener(callback);
                            dialog.show();
                            DokiEventReport.reportSharePageLotteryCardShow();
                        }
                    }
                }
                // Dismisses whether or not a reward dialog opened; if anything above throws, the
                // exception is caught and printed, and this dismiss is skipped.
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel(int shareChannel, ShareCancel shareCancel) {
            ToolUtils.showToast(getContext(), shareCancel.getMsg());
        }
    };

    public void showShareView() {
        // Stops the running note animator before the first page is hidden.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        oneLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        twoLayout.setVisibility(View.VISIBLE);
        // The share page is made at least as tall as the screen minus 30 dp.
        twoLayout.setMinimumHeight(ToolUtils.getHeight(activity) - ToolUtils.dip2px(activity, 30));
        // Binding runs on every call, so listeners are registered again and the data is reapplied
        // each time.
        initShareViews();
    }

    private void initShareViews() {
        shareContentLayout = (LinearLayout) findViewById(R.id.share_layout);
        findViewById(R.id.two_close_iv).setOnClickListener(this);
        findViewById(R.id.wechat_iv).setOnClickListener(this);
        findViewById(R.id.wechat_friend_iv).setOnClickListener(this);
        findViewById(R.id.weibo_iv).setOnClickListener(this);
        findViewById(R.id.qq_iv).setOnClickListener(this);
        findViewById(R.id.qzong_iv).setOnClickListener(this);
        findViewById(R.id.rule_tv).setOnClickListener(this);

        // Looks up the same share_layout id as shareContentLayout, so both fields refer to the
        // same view.
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);

        twoCloseIcon = (ImageView) findViewById(R.id.two_close_iv);

        headLayout = (RelativeLayout) findViewById(R.id.head_layout);
        headImage2 = (FrescoDraweeView) findViewById(R.id.head_img2);
        musicNameText = (TextView) findViewById(R.id.music_name_tv);

        myNameText = (TextView) findViewById(R.id.my_name_tv);
        musicHeadImage = (FrescoDraweeView) findViewById(R.id.music_head_img);

        rankText = (TextView) findViewById(R.id.rank_tv);
        fansNumText = (TextView) findViewById(R.id.fans_num_tv);
        workNumText = (TextView) findViewById(R.id.work_num_tv);
        timeText = (TextView) findViewById(R.id.time_tv);
        //总礼物值
        grandTotalText = (TextView) findViewById(R.id.grand_total_tv);
        //推荐歌曲
        recommendSongText = (TextView) findViewById(R.id.recommend_song_tv);
        musicNameText2 = (TextView) findViewById(R.id.music_name_tv2);
        qrCodeImage = (ImageView) findViewById(R.id.rcode_iv);

        tipViewStub = (ViewStub) findViewById(R.id.view_stub);

        // The musician's photo, names and fan count come from user, and the signed-in name and
        // photo from myUser; each block is skipped when its user is null.
        if (user != null) {
            musicHeadImage.setImageURI(user.getPhoto());
            musicNameText.setText(user.getName());
            musicNameText2.setText(user.getName());
            fansNumText.setText(ToolUtils.getVisitorFormatNumber(user.getTotalFans()));
        }
        if (myUser != null) {
            myNameText.setText(myUser.getName());
            headImage2.setImageURI(myUser.getPhoto());
        }
        // These lines read shareEntity directly, so it must already be set when the share page
        // opens.
        workNumText.setText(ToolUtils.getVisitorFormatNumber(shareEntity.getTotal_music()));
        grandTotalText.setText(shareEntity.getTotal_send());
        rankText.setText(shareEntity.getDoki_rank());

        timeText.setText(DateUtil.getDateForDokiShare());

        // With no song name, a fixed line is shown and the first-share tip is never offered.
        if (TextUtils.isEmpty(shareEntity.getMusic_name())) {
            recommendSongText.setText("长按识别，带你认识下我家爱豆");
        } else {
            SpannableString spannableString = new SpannableString("长按识别，向你安利TA的《" + shareEntity.getMusic_name() + "》");
            // Index 12 is the opening title mark, so the highlight covers both marks and the song
            // name between them.
            spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.b_color_c8)), 12, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            recommendSongText.setText(spannableString);
            showFirstShareTip();
        }
        // The QR code is built from the entity's music QR content, with 124 dp converted to pixels
        // as the size.
        qrCodeImage.setImageBitmap(QRCodeUtil.createQRCodeBitmap(shareEntity.getMusic_qrcode(), DisplayUtil.dip2px(activity, 124)));
    }

    private void showFirstShareTip() {
        // The flag defaults to true, so the tip appears the first time a song line is shown on
        // this device; the stored flag then turns false.
        boolean isFirstShare = PrefsHelper.getBoolean(getContext(),"is_first_doki_share_song_tip",true);
        // The tipView check keeps ViewStub.inflate from running twice, because a stub leaves its
        // parent when inflated and a second inflate throws.
        if (isFirstShare && tipView == null) {
            tipView = tipViewStub.inflate();
            PrefsHelper.putBoolean(getContext(), "is_first_doki_share_song_tip", false);
        }else {
            // On a later call with the tip already inflated, a visible tip is hidden again.
            if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                tipView.setVisibility(View.GONE);
            }
        }
    }
}
