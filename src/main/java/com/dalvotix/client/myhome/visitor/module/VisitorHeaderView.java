/*
 * Shows a masked "privacy" header over a visited user's home page in place of the activity's
 * normal title bar. The constructor looks up the common title layout and a ViewStub in the
 * activity, so the activity's content must already be set. On the first show(User) the stub is
 * inflated, its child views are bound, and the user's name and avatar are filled in. The same call
 * also wires the share, play-page and back listeners. Later show and hide calls only swap
 * visibility between the inflated view and the original title. The help button's bar animation is
 * kept in step with the global player state.
 */
package com.dalvotix.client.myhome.visitor.module;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.share.HorizontalShareDialog;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.myhome.visitor.stats.VisitorHomeStats;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.RectAnimationParentView;

import java.lang.ref.WeakReference;

public class VisitorHeaderView {

    /**
     * A weak reference, so this helper does not keep the activity from being collected; each
     * listener re-reads it with get().
     */
    private WeakReference<SingBaseCompatActivity> activityRef;

    private View titleLayout;
    /**
     * Lookups come from the activity in the constructor, while the inflated children are bound
     * only once the stub has been inflated in show.
     */
    private ViewStub privacyStub;
    private ViewGroup privacyView;
    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;
    private RectAnimationParentView helpButton;

    private FrescoDraweeView avatar;
    private BoldTextView nameText;
    private TextView fansText, followText;

    /**
     * Created lazily on the first share with that call's user, then reused for later shares.
     */
    HorizontalShareDialog shareHelper;

    public VisitorHeaderView(SingBaseCompatActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        bindPrivacy(activity);
    }

    private void bindViews(View root) {
        backButton = root.findViewById(R.id.client_layer_back_button);
        titleText = root.findViewById(R.id.client_layer_title_text);
        moreButton = root.findViewById(R.id.more_iv);
        helpButton = root.findViewById(R.id.client_layer_help_button);

        avatar = root.findViewById(R.id.iv_head);
        nameText = root.findViewById(R.id.name_tv);
        fansText = root.findViewById(R.id.fansTv);
        followText = root.findViewById(R.id.followTv);
    }

    private void bindPrivacy(Activity activity) {
        privacyStub = activity.findViewById(R.id.view_visitor_privacy);
        titleLayout = activity.findViewById(R.id.client_common_title_layout);
    }

    /* 处理隐私内容显示 */
    public void show(User user) {
        //隐藏原有顶部
        titleLayout.setVisibility(View.GONE);
        // Only the first call inflates and fills data; a later call with a different User just
        // shows the existing view, so the first user's data and listeners stay in place.
        if (privacyView != null) {
            privacyView.setVisibility(View.VISIBLE);
        } else {
            privacyView = (ViewGroup) privacyStub.inflate();
            bindViews(privacyView);
            fillData(user);
            bindListeners(user);
        }
        // Runs on every show so the help button reflects whether playback is currently running.
        updateHelpAnimation(PlayerController.isPlaying());
    }

    public void hide() {
        // Before the first show nothing is inflated, so hide leaves the title layout as it is.
        if (privacyView != null) {
            privacyView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    private void fillData(User user) {
        titleText.setText("");
        moreButton.setImageResource(R.drawable.visitor_share_6990);
        backButton.setVisibility(View.VISIBLE);
        // A musician identity wins only when it has a non-empty name; otherwise the plain user
        // name and photo are used.
        User.MusicianSttleInfo role = user.getMusicianSttleInfo();
        if (role != null && !TextUtils.isEmpty(role.getName())) {
            nameText.setText(role.getName());
            avatar.setImageURI(role.getAvatar());
        } else {
            nameText.setText(user.getName());
            avatar.setImageURI(user.getPhoto());
        }
        // Fan and follow counts are always shown masked here, whatever the user's real numbers
        // are.
        fansText.setText("***粉丝");
        followText.setText("***关注");
    }

    private void bindListeners(User user) {
        //设置分享
        moreButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                share(user);
            }
        });
        //进入播放页
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the exposure with the activity's pre-path before navigating to the play
                // activity.
                StatisticsReporter.reportExposure33(activityRef.get().buildPrePath());
                ToolUtils.toPlayActivity(activityRef.get());
            }
        });
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                activityRef.get().finish();
            }
        });
    }

    private void share(User user) {
        VisitorHomeStats.reportOpenHome();
        if (user != null) {
            // Sets the user's web-page share type before the dialog is built or shown with it.
            user.shareWebpageType = 1;
            if (shareHelper == null) {
                shareHelper = new HorizontalShareDialog(activityRef.get(), user);
            }
            // The listener is replaced on every share, so only the latest one reports.
            shareHelper.setShareListener(new ShareListener() {
                @Override
                public void onStart(int i) {
                    String type = "";
                    // Maps the channel code to a report label, for example 104 gives
                    // "SHARE_ITEM_QQ"; an unlisted code reports an empty string.
                    switch (i) {
                        case 102:
                            type = "SHARE_ITEM_WINXIN";
                            break;
                        case 103:
                            type = "SHARE_ITEM_WINXIN_FRIEND";
                            break;
                        case 104:
                            type = "SHARE_ITEM_QQ";
                            break;
                        case 105:
                            type = "SHARE_ITEM_QZONE";
                            break;
                        case 106:
                            type = "SHARE_ITEM_SINA";
                            break;
                        case 107:
                            type = "SHARE_ITEM_COPY";
                            break;
                    }
                    MyHomeReport.reportHomepageShare(type);
                }

                @Override
                public void onCancel(int i, ShareCancel shareCancel) {
                }

                @Override
                public void onComplete(int i, ShareCompleteInfo shareCompleteInfo) {
                }

                @Override
                public void onError(int i, ShareError shareError) {
                }
            });
            shareHelper.show();
        }
    }

    public void updateHelpAnimation(boolean isPlay) {
        // Null until the stub has been inflated, so calls made before the first show do nothing.
        if (helpButton == null)
            return;

        // When the bars are hidden, the animation flag is left unchanged; otherwise the button is
        // first marked as a music-play page.
        if (helpButton.isBarsVisible()) {
            helpButton.setIsMusicPlayPage(true);
        } else {
            return;
        }

        if (isPlay) {
            helpButton.setShowanimation(true);
        } else {
            helpButton.setShowanimation(false);
        }
    }

}
