/*
 * Shows a medal celebration page and, on request, a second page laid out as a shareable card that
 * is saved as an image and sent to a share channel. type picks the wording: 1 for a medal just
 * obtained, 2 for a level-up. Call setType before bindUpgrade, and bindUpgrade before the second
 * page opens, because both pages read upgradeBean. On show the medal scales up, then two
 * decorative images spin and fade. Tapping the sport text reports an event and swaps to the second
 * page. Share buttons capture that page to a file, store its path in the bean, report the channel
 * and call ShareHelper; the shared listener toasts the outcome.
 */
package com.dalvotix.client.doki.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.share2.ShareHelper;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.doki.entity.UpgradeBean;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.QRCodeUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.XmlSaveImageUtil;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.MedalLevelMaxBigView;

public class ShareDialog2 extends Dialog implements View.OnClickListener {

    /**
     * Supplies resources and the application context used when saving the share image.
     */
    private Activity activity;
    private LinearLayout shareLayout,twoLayout;
    private RelativeLayout oneLayout;
    private ImageView gradeGifOne,gradeGifTwo,closeIv2,qrCodeIv;
    private TextView sportTv,levelNameTv,levelTv,tipTv,getTv,rankTv,timeTv,nameTv;
    private MedalLevelMaxBigView medalView,medalView2;
    private LinearLayout rankLayout;
    private FrescoDraweeView headImg;
    /**
     * Read from the saved sign-in file in the constructor. It stays null when the file or its user
     * is absent, and then the second page leaves avatar and name unset.
     */
    private User signedUser;
    private UpgradeBean upgradeBean;
    private User user;
    //1:勋章获得页
    private int type = 1;

    public ShareDialog2(Activity activity) {
        super(activity,R.style.dialog_play_feature);
        this.activity = activity;
        setContentView(R.layout.dialog_doki_share);
        initViews();
        // ToolUtils reads a UserSign object back from the file "signsx.data".
        UserSign sign = ToolUtils.loadObjectFromFile(this.getContext(), "signsx.data");
        if (sign != null && sign.getUser() != null){
            signedUser = sign.getUser();
        }
    }

    /**
     * Fills the first page from the bean. The type in effect at this call picks the wording, so a
     * later setType does not rewrite these texts, and any other type leaves them as they were. For
     * type 1, the fixed 5-character suffix gets one colour and the nickname before it another.
     * Example: a 3-character nickname makes an 8-character string coloured 0 to 3 and 3 to 8. For
     * type 2, level number, nickname and level name follow "LV" with no separator, and the rank
     * line is emptied.
     */
    public void bindUpgrade(UpgradeBean upgradeBean) {
        this.upgradeBean = upgradeBean;
        medalView.setMedal(upgradeBean.getLevelNumber(),upgradeBean.getLevelImg());
        if (type == 1){
            tipTv.setText("恭喜获得");
            SpannableString ss = new SpannableString(upgradeBean.getNN()+"的粉丝勋章");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.b_color_c8));
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(activity.getResources().getColor(R.color.b_color_c4));
            ss.setSpan(colorSpan,0,ss.length()-5,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(colorSpan1,ss.length()-5,ss.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            levelNameTv.setText(ss);
            // The prefix is 3 characters and the suffix 4, so only the rank between them is
            // coloured. Example: rank "12" gives 9 characters and a span of 3 to 5.
            SpannableString ss2 = new SpannableString("你是第"+upgradeBean.getRankNum()+"位获得者");
            ss2.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.b_color_c8)),3,ss2.length()-4,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            levelTv.setText(ss2);
        } else if (type == 2){
            tipTv.setText("恭喜升级为");
            levelNameTv.setText(String.format("LV%s%s%s",upgradeBean.getLevelNumber(),upgradeBean.getNN(),upgradeBean.getLevelName()));
            levelTv.setText("");
        }
    }

    public void setUser(User user){this.user = user;}

    public void setType(int type){this.type = type;}

    /**
     * Same full-width, full-height window and outside-touch cancelling as the reward dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ToolUtils.getWidth(getContext());
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Only first-page views are found here. Second-page views and share buttons are found in
     * fillSharePage, so their clicks do nothing until that page has been opened.
     */
    private void initViews() {
        findViewById(R.id.close_iv).setOnClickListener(this);
        medalView = (MedalLevelMaxBigView)findViewById(R.id.gradle_img);
        levelNameTv = (TextView)findViewById(R.id.level_name_tv);
        levelTv = (TextView)findViewById(R.id.level_tv);
        sportTv = (TextView)findViewById(R.id.sport_tv);
        gradeGifOne = (ImageView)findViewById(R.id.grade_gif_one_iv);
        gradeGifTwo = (ImageView)findViewById(R.id.grade_gif_two_iv);
        oneLayout = (RelativeLayout)findViewById(R.id.one_layout);
        twoLayout = (LinearLayout)findViewById(R.id.two_layout);
        tipTv = (TextView)findViewById(R.id.one_tip_tv);
        sportTv.setOnClickListener(this);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                playIntroAnimation();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // two_close_iv and the share ids get this listener only after fillSharePage has registered
        // it. Both close ids dismiss directly, skipping any cancel listener.
        switch (v.getId()){
            case R.id.sport_tv:
                showResultPage();
                break;
            case R.id.close_iv:
            case R.id.two_close_iv:
                dismiss();
                break;
            case R.id.wechat_iv:
            case R.id.wechat_friend_iv:
            case R.id.qq_iv:
            case R.id.qzong_iv:
            case R.id.weibo_iv:
                shareTo(v.getId());
                break;
        }
    }

    /**
     * Reports the show event for the current type (other types report nothing), hides page one,
     * shows page two, then fills it.
     */
    private void showResultPage(){
        if (type == 1) {
            DokiEventReport.reportMedalGetShow();
        }else if (type == 2){
            DokiEventReport.reportMedalUpgradeShow();
        }
        oneLayout.setVisibility(View.GONE);
        twoLayout.setVisibility(View.VISIBLE);
        fillSharePage();
    }

    /**
     * Looks views up again and re-registers listeners on every call.
     */
    private void fillSharePage(){
        getTv = (TextView)findViewById(R.id.get_tv);
        medalView2 = (MedalLevelMaxBigView)findViewById(R.id.gradle_img2);
        headImg = (FrescoDraweeView)findViewById(R.id.head_img2);
        nameTv = (TextView)findViewById(R.id.name_tv);
        rankTv = (TextView)findViewById(R.id.rank_tv);
        rankLayout = (LinearLayout)findViewById(R.id.rank_layout);
        timeTv = (TextView)findViewById(R.id.time_tv);
        qrCodeIv = (ImageView)findViewById(R.id.rcode_iv);
        shareLayout = (LinearLayout)findViewById(R.id.share_layout);
        closeIv2 = (ImageView)findViewById(R.id.two_close_iv);
        closeIv2.setOnClickListener(this);
        findViewById(R.id.wechat_iv).setOnClickListener(this);
        findViewById(R.id.wechat_friend_iv).setOnClickListener(this);
        findViewById(R.id.weibo_iv).setOnClickListener(this);
        findViewById(R.id.qq_iv).setOnClickListener(this);
        findViewById(R.id.qzong_iv).setOnClickListener(this);
        if (type == 1) {
            SpannableString ss = new SpannableString("恭喜获得" + upgradeBean.getNN() + "的粉丝勋章");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.b_color_c8));
            // "恭喜获得" is 4 characters, so the span from 4 to length-5 covers only the nickname,
            // enlarged 1.3 times and coloured.
            ss.setSpan(new RelativeSizeSpan(1.3f), 4, ss.length() - 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(colorSpan, 4, ss.length() - 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            getTv.setText(ss);
            rankTv.setText(upgradeBean.getRankNum());
        }else if(type == 2){
            SpannableString ss = new SpannableString("恭喜！升级为\n"+String.format("LV%s%s%s",upgradeBean.getLevelNumber(),upgradeBean.getNN(),upgradeBean.getLevelName()));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.b_color_c8));
            // The prefix before the level text is 7 characters including the line break. Starting
            // at 6, the span also covers the break, then the whole LV line.
            ss.setSpan(new RelativeSizeSpan(1.3f),6,ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(colorSpan,6,ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            getTv.setText(ss);
            // INVISIBLE hides the rank row but keeps its space, so the card layout does not shift
            // between types.
            rankLayout.setVisibility(View.INVISIBLE);
        }

        if (signedUser != null){
            headImg.setImageURI(signedUser.getPhoto());
            nameTv.setText(signedUser.getName());
        }
        medalView2.setMedal(upgradeBean.getLevelNumber(),upgradeBean.getLevelImg());
        timeTv.setText(upgradeBean.getTime());
        // The bean's QR content becomes a square bitmap 124 dp wide, converted to pixels for this
        // screen.
        qrCodeIv.setImageBitmap(QRCodeUtil.createQRCodeBitmap(upgradeBean.getQr_code(), DisplayUtil.dip2px(activity,124)));
    }

    /**
     * The second close icon is hidden while the share layout is saved, so it stays out of the
     * image, then shown again. If no path comes back, a toast shows and nothing is reported or
     * shared. Otherwise the path goes into the bean that each share call receives.
     */
    private void shareTo(int id) {
        closeIv2.setVisibility(View.INVISIBLE);
        String path = XmlSaveImageUtil.saveImg(activity.getApplicationContext(), shareLayout);
        closeIv2.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(path)) {
            ToastUtils.show(activity,"保存图片失败");
            return;
        }
        upgradeBean.setSaveImgPath(path);
        switch (id){
            case R.id.wechat_iv:
                reportShare(1);
                //微信
                ShareHelper.shareToWeixin(getContext(),upgradeBean,shareListener);
                break;
            case R.id.wechat_friend_iv:
                reportShare(2);
                //朋友圈，
                ShareHelper.shareToWeixinCircle(getContext(),upgradeBean,shareListener);
                break;
            case R.id.weibo_iv:
                //微博
                reportShare(3);
                ShareHelper.shareToWeibo(getContext(),upgradeBean,shareListener);
                break;
            case R.id.qq_iv:
                //qq
                reportShare(4);
                ShareHelper.shareToQq(getContext(),upgradeBean,shareListener);
                break;
            case R.id.qzong_iv:
                //qq空间
                reportShare(5);
                ShareHelper.shareToQzone(getContext(),upgradeBean,shareListener);
                break;
        }
    }

    /**
     * Channel numbers used: 1 WeChat chat, 2 WeChat moments, 3 Weibo, 4 QQ, 5 Qzone. A type other
     * than 1 or 2 reports nothing.
     */
    private void reportShare(int channel) {
        if (type == 1){
            DokiEventReport.reportMedalGetShare(channel);
        }else if(type == 2){
            DokiEventReport.reportMedalUpgradeShare(channel);
        }
    }

    private void playIntroAnimation(){
        // Both axes scale from 0.2 to 1 together over 800 ms, linear. The medal becomes visible at
        // start, so it grows from small.
        final ObjectAnimator bigAnim = ObjectAnimator.ofFloat(medalView,"scaleX",new float[]{0.2f,1});
        final ObjectAnimator bigAnim2 = ObjectAnimator.ofFloat(medalView,"scaleY",new float[]{0.2f,1});
        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                medalView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The halo animation is chained here, so it starts only after the medal has
                // reached full size.
                playRotateAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.playTogether(bigAnim,bigAnim2);
        set.setDuration(800);
        set.setInterpolator(new LinearInterpolator());
        set.start();
    }

    private void playRotateAnimation(){
        // The two images turn 180 degrees in opposite directions while fading to transparent over
        // 2 seconds, then become GONE.
        ObjectAnimator anim = ObjectAnimator.ofFloat(gradeGifOne,"rotation",new float[]{0,-180});
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(gradeGifTwo,"rotation",new float[]{0,180});
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(gradeGifOne,"alpha",new float[]{1,0});
        ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(gradeGifTwo,"alpha",new float[]{1,0});
        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim,anim2,alphaAnim,alphaAnim2);
        set.setDuration(2000);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                gradeGifOne.setVisibility(View.VISIBLE);
                gradeGifTwo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                gradeGifOne.setVisibility(View.GONE);
                gradeGifTwo.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.setInterpolator(new LinearInterpolator());
        set.start();
    }

    /**
     * On success the message is toasted and the dialog closes. Errors and cancels only toast, so
     * the user can try another channel.
     */
    ShareListener shareListener = new ShareListener() {
        @Override
        public void onStart(int shareType) {

        }

        @Override
        public void onComplete(int shareType, ShareCompleteInfo info) {
            ToolUtils.showToast(getContext(), info.getMsg());
            dismiss();
        }

        @Override
        public void onError(int shareType, ShareError error) {
            ToolUtils.showToast(getContext(), error.getMessage());
        }

        @Override
        public void onCancel(int shareType, ShareCancel shareCancel) {
            ToolUtils.showToast(getContext(), shareCancel.getMsg());
        }
    };
}
