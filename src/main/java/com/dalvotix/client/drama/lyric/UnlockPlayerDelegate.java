/*
 * Puts a lock overlay over the player for songs whose unlock flag is set. The overlay and its
 * title come from two ViewStubs inflated on first need, and while shown they replace the lyric
 * layout, pager, user layout and indicator. Results from onResult drive it: action 2 updates a
 * trial countdown, 10 hides the overlay, and 12 to 14 reapply the current song's state.
 * updateUnlock does the same for a matching SongToggle. When the song changes to one without the
 * flag, a visible overlay fades out.
 */
package com.dalvotix.client.drama.lyric;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.delegate.SingBaseDelegateActivity;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.newplay.widget.LyricRootLayout;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.HackyViewPager;

/**
 * 歌曲未解锁的UI
 */
public class UnlockPlayerDelegate extends SongPlaybackDelegate {

    private ViewGroup userLayout;
    /**
     * A ViewStub inflates only once, so unlockLayout and unlockTitleView stay null until
     * ensureUnlockViews runs, and later code checks them for null.
     */
    private ViewStub unlockPlayerStub;
    private ViewStub unlockTitleStub;
    private View unlockLayout;
    private View unlockTitleView;

    private View circleIndicator;
    private HackyViewPager viewPager;
    private LyricRootLayout lyricLayout;

    private TextView unlockTimeText;
    private FrescoDraweeView unlockPhoto;
    private LottieAnimationView unlockAnimationView;
    /**
     * Built once by startFadeAnimation and reused for later fades.
     */
    private com.nineoldandroids.animation.ValueAnimator fadeAnimator;

    @Override
    protected BaseLogic createModel() {
        return createPresenter();
    }

    public UnlockPlayerDelegate(SingBaseDelegateActivity activity) {
        super(activity);
    }

    @Override
    public void onSongSet(Song song) {

    }

    @Override
    public void onSongChanged(Song song) {
        if (song != null) {
            boolean unlock = song.unlock;
            // startFadeAnimation only builds the animator; the next line runs it. The fade happens
            // only if the overlay is currently visible.
            if (!unlock && unlockLayout != null && unlockLayout.getVisibility() == View.VISIBLE) {
                startFadeAnimation();
                fadeAnimator.start();
            }
        }
    }

    @Override
    protected void initView(View parentView) {
        userLayout = (ViewGroup) parentView.findViewById(R.id.userLayout);
        unlockPlayerStub = (ViewStub) parentView.findViewById(R.id.unlock_player_vs);
        unlockTitleStub = (ViewStub) parentView.findViewById(R.id.unlock_title_vs);
        circleIndicator = parentView.findViewById(R.id.circleIndicator);
        // Taken from the activity rather than parentView.
        viewPager = (HackyViewPager) activity.findViewById(R.id.viewPager);
        lyricLayout = (LyricRootLayout) parentView.findViewById(R.id.lyricInspiration);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

    }

    protected TemplateListLoader createPresenter() {
        return null;
    }

    @Override
    public void onLogicCallback(LogicResult result, int action) {

    }

    @Override
    public void onResult(LogicResult result, int action) {
        super.onResult(result, action);
        switch (action) {
            case 2:
                updateCountdown(result);
                break;
            case 10:
                hideUnlockViews();
                break;
            case 12:
            case 13:
            case 14:
                applyUnlockState(song);
                break;
        }
    }

    /**
     * The stubs are inflated here only when the result carries a Song with the flag set. The
     * countdown uses arg1 in milliseconds against ConfigManager.tryduration. For example, with a
     * duration of 60000 and arg1 15500, the remaining time is 44500 / 1000 = 44, shown as "00:44";
     * with arg1 70000 the result is -10, which falls back to the full 60, shown as "01:00".
     * Minutes wrap at 60.
     */
    private void updateCountdown(LogicResult result) {
        if (result != null && result.getReturnObject() != null && (result.getReturnObject() instanceof Song)) {
            Song song = (Song) result.getReturnObject();
            if (song.unlock) {
                ensureUnlockViews();
            }
        }
        if (unlockLayout != null && result != null) {
            int current = result.getArg1();
            result.getArg2();
            if (unlockLayout.getVisibility() == View.VISIBLE) {
                int remaining = ((int) ConfigManager.tryduration - current) / 1000;
                if (remaining < 0) {
                    remaining = (int) ConfigManager.tryduration / 1000;
                }
                int seconds = remaining % 60;
                int minutes = (remaining / 60) % 60;
                unlockTimeText.setText(String.format("%02d:%02d", minutes, seconds));
            }
        }
    }

    private void ensureUnlockViews() {
        if (unlockLayout == null) {
            unlockLayout = unlockPlayerStub.inflate();
            unlockAnimationView = (LottieAnimationView) unlockLayout.findViewById(R.id.animation_view);
            unlockTimeText = (TextView) unlockLayout.findViewById(R.id.unlockTime);
            unlockPhoto = (FrescoDraweeView) unlockLayout.findViewById(R.id.unlockPhoto);
        }
        if (unlockTitleView == null) {
            unlockTitleView = unlockTitleStub.inflate();
        }
    }

    /**
     * With the flag set, the overlay replaces the player content, the photo falls back to the
     * user's photo when the song has none, and the pager returns to page 0 without animation.
     * Without the flag, the overlay hides, and the content is restored only for songs where
     * isDrama() is false.
     */
    private void applyUnlockState(Song song) {
        if (song == null) {
            return;
        }
        if (song.unlock) {
            ensureUnlockViews();
            if (unlockLayout != null) {
                unlockLayout.setVisibility(View.VISIBLE);
                unlockTitleView.setVisibility(View.VISIBLE);
            }
            lyricLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            userLayout.setVisibility(View.INVISIBLE);
            circleIndicator.setVisibility(View.INVISIBLE);
            unlockPhoto.setImageURI(TextUtils.isEmpty(song.getPhoto()) ? song.getUser().getPhoto() : song.getPhoto());
            viewPager.setCurrentItem(0, false);
        } else {
            hideUnlockViews();
            if (!song.isDrama()) {
                lyricLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                userLayout.setVisibility(View.VISIBLE);
                circleIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checking unlockLayout alone is enough, because ensureUnlockViews inflates both stubs in the
     * same call.
     */
    private void hideUnlockViews() {
        if (unlockLayout != null) {
            unlockLayout.setVisibility(View.GONE);
            unlockTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Fades both overlay views from alpha 1 to 0 over 250 ms. When it ends, they are hidden and
     * reset to alpha 1, so the next time they are shown they are opaque.
     */
    private void startFadeAnimation() {
        if (fadeAnimator == null) {
            fadeAnimator = com.nineoldandroids.animation.ValueAnimator.ofFloat(1F, 0F);
            fadeAnimator.setDuration(250L);
            fadeAnimator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    hideUnlockViews();
                    unlockLayout.setAlpha(1);
                    unlockTitleView.setAlpha(1);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

                }
            });
            fadeAnimator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    unlockLayout.setAlpha(value);
                    unlockTitleView.setAlpha(value);
                }
            });
        }
    }

    @Override
    public void updateUnlock(SongToggle songToggle) {
        // Matches the toggle to the current song by comparing getKey() with songToggle.songId,
        // then copies enabled into the unlock flag.
        if (song != null && song.getKey().equals(songToggle.songId)) {
            song.unlock = songToggle.enabled;
            applyUnlockState(song);
        }
    }
}
