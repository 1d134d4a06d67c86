/*
 * Fills the song header of the play page (title, uploader name, avatar, type and style labels, and
 * an MV button) from a `Song`. Views are looked up in `initView`, and every other method uses
 * them. `setupLogic` then starts the header in the empty state through `resetViews`. Songs arrive
 * through `EventBus` in `onEventMainThread`, which hands them to `bindSong`: it picks a header
 * variant, tags `userLayout` with the song for the avatar click handler, and then runs `bindUser`
 * and `bindStyle`. `setMvTag` drives the MV button on its own, gated by `lastMvKey`. Registration
 * in the constructor is paired with unregistration in `onDestroy`.
 */
package com.dalvotix.client.play.ui.controls;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.zaltatro.framework.component.base.BaseApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.core.view.MarqueeTextView;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.play.model.SongTextPair;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

/**
 * 歌曲信息区域
 */
public class PlayerInfoLayer extends PlayBaseLogic implements ViewPager.OnPageChangeListener {
    protected MarqueeTextView titleText;
    protected ImageView backButton;
    protected FrescoDraweeView coverIcon;
    protected TextView songName;
    protected TextView typeText,styleText,mvText;

    private ViewGroup unlockLayout;
    private ViewGroup styleLayout;
    private ViewGroup userLayout;

    /**
     * Key of the last MV applied with a positive id; it is null after `resetViews` or after a
     * non-positive id, so the next `setMvTag` call is never skipped.
     */
    private String lastMvKey;
    /**
     * Set to true by `resetViews` or by a nameless song, and to false once a named song is bound.
     */
    private boolean isEmptyState = true;
    private ImageView vipIcon;

    public PlayerInfoLayer(String mPlayMusic, SingBaseCompatActivityWithLogicView activity, View rootView) {
        super(mPlayMusic, activity, rootView);
        // Without this registration, `SongTextPair` events never reach `onEventMainThread`, so the
        // header would not follow song changes.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView(View rootView) {
        titleText = (MarqueeTextView) rootView.findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) rootView.findViewById(R.id.client_layer_back_button);
        userLayout = (RelativeLayout) rootView.findViewById(R.id.userLayout);
        unlockLayout = (ViewGroup) rootView.findViewById(R.id.unlockTitleLayout);
        songName = (TextView) rootView.findViewById(R.id.songName);
        coverIcon = (FrescoDraweeView) rootView.findViewById(R.id.icon);
        styleLayout = (LinearLayout) rootView.findViewById(R.id.styleLayout);
        typeText = (TextView) rootView.findViewById(R.id.styleType);
        styleText = (TextView) rootView.findViewById(R.id.styleStyle);
        mvText = (TextView) rootView.findViewById(R.id.styleMv);
        vipIcon = (ImageView) rootView.findViewById(R.id.user_v);
    }

    @Override
    protected void setupLogic() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.player_back);
        mvText.setVisibility(View.GONE);
        // Starts with all text blank and the layouts hidden until a song is bound.
        resetViews();
    }

    @Override
    protected void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        coverIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayPageStatistics.reportPortrait(BaseApplication.getBaseContext());
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getResources().getString(R.string.http_net_unavailable));
                    return;
                }
                // The tag is written only by `bindSong`, so before any named song the avatar click
                // does nothing beyond the statistics report and network check. `resetViews` does
                // not clear it.
                if (userLayout.getTag(R.id.userLayout) == null) return;
                if (userLayout.getTag(R.id.userLayout) instanceof Song) {
                    Song song = (Song) userLayout.getTag(R.id.userLayout);
                    if (song.isLocal()) return;//本地歌曲没有用户信息可查看
                    if(song.isKugou()) return;
                    ActivityUtils.toVisitorActivity(getActivity(), song.getUserId(), null);
                }
            }
        });
        mvText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the boxed id stored by `setMvTag`, and it is null whenever the
                // button was hidden there.
                if (v.getTag(R.id.styleMv) != null) {
                    int mvId = (int) v.getTag(R.id.styleMv);
                    if (mvId > 0) {
                        PlayPageStatistics.reportMvClick();
                        ActivityUtils.toMvDetail(getActivity(), String.valueOf(mvId));
                    }
                }
            }
        });
    }

    /**
     * Clears texts and hides the user, unlock, style and MV views. It also nulls `lastMvKey`, so a
     * repeat of the previous key is applied again. The cover image, VIP icon and `userLayout` tag
     * are left as they were.
     */
    public void resetViews() {
        isEmptyState = true;
        titleText.setText("");
        songName.setText("");
        typeText.setText("");
        styleText.setText("");
        userLayout.setVisibility(View.INVISIBLE);
        unlockLayout.setVisibility(View.INVISIBLE);
        styleLayout.setVisibility(View.INVISIBLE);
        mvText.setVisibility(View.GONE);
        lastMvKey = null;
    }

    public void setMvTag(String key, int mvId) {
        // The null check makes calls that come before `initView` do nothing.
        if (mvText != null) {
            // Repeats of the last key return early. lastMvKey is set only on positive ids and
            // cleared when the button is hidden: after
            // ("a", 5), a call with ("a", 0) leaves the MV button visible, while ("b", 0) hides it
            // and clears "a".
            if (!TextUtils.isEmpty(lastMvKey) && lastMvKey.equals(key)) {
                return;
            }
            if (mvId > 0) {
                lastMvKey = key;
                mvText.setTag(R.id.styleMv, mvId);
                mvText.setVisibility(View.VISIBLE);
            } else {
                lastMvKey = null;
                mvText.setTag(R.id.styleMv, null);
                mvText.setVisibility(View.GONE);
            }
        }
    }

    public void bindSong(Song song) {
        // A null song blanks the header rather than keeping the previous one.
        if (song == null) {
            resetViews();
            return;
        }
        // A song with an empty name is treated like a null song and resets the header.
        if (!TextUtils.isEmpty(song.getName())) {
            styleLayout.setVisibility(View.VISIBLE);
            isEmptyState = false;
            // Locked songs show a fixed placeholder title and the unlock layout in place of the
            // uploader row. They are still tagged and still have user and style bound below.
            if (song.unlock) {
                titleText.setText("神秘歌曲");
                userLayout.setVisibility(View.INVISIBLE);
                unlockLayout.setVisibility(View.VISIBLE);
            } else if (song.isPostUGC()) {
                titleText.setText(song.getName());
                showUserLayout();
            } else {
                titleText.setText(song.getName());
                showUserLayout();
                // Only this branch forces the cover visible; the other two keep whatever
                // visibility it already had.
                coverIcon.setVisibility(View.VISIBLE);
            }
            // This tag is read back by the cover click handler to open the uploader's page.
            userLayout.setTag(R.id.userLayout, song);
            bindUser(song);
            bindStyle(song);
        } else {
            isEmptyState = true;
            resetViews();
        }
    }

    private void showUserLayout() {
        userLayout.setVisibility(View.VISIBLE);
        unlockLayout.setVisibility(View.GONE);
    }

    private void bindUser(Song song) {
        User u = song.getUser();
        HonorPicLoader.loadHonorPic(u.getBigv(), vipIcon);
        // Yields the user name, or an empty string when the name is null or empty.
        songName.setText(String.format("%s", !TextUtils.isEmpty(u.getName()) ? u.getName() : ""));
        // Posted UGC songs show a fixed local icon; all others load the user's photo at 800 by
        // 800.
        if (song.isPostUGC()) {
            coverIcon.setImageResId(R.mipmap.sing_player_icon);
        } else {
            coverIcon.setCustomImgUrl(ToolUtils.getPhoto(u.getPhoto(), 800, 800));
        }
    }

    /**
     * The checks run in order: local, UGC, posted UGC or the other flag, then an exact type match,
     * and each returns early. A local song that is also UGC therefore gets the local label. UGC
     * types match by substring, so "fc_x" shows the cover label, while the final branch needs an
     * exact "yc", "fc" or "bz". For any other type that branch changes neither label, so the
     * previous song's labels stay.
     */
    private void bindStyle(Song song) {
        if (song.isLocal()) {
            styleText.setVisibility(View.GONE);
            typeText.setText("本地");
            typeText.setVisibility(View.VISIBLE);
            return;
        }
        if (song.isUGC()) {
            styleText.setVisibility(View.GONE);

            if (song.getType().indexOf("yc") >= 0) {
                typeText.setText("原创");
                typeText.setVisibility(View.VISIBLE);
            } else if (song.getType().indexOf("fc") >= 0) {
                typeText.setText("翻唱");
                typeText.setVisibility(View.VISIBLE);
            } else if (song.getType().indexOf("bz") >= 0) {
                typeText.setText("伴奏");
                typeText.setVisibility(View.VISIBLE);
            } else {
                typeText.setVisibility(View.GONE);
            }
            return;
        }
        if (song.isPostUGC() || song.isKugou()) {
            typeText.setVisibility(View.GONE);
            String onlySytle = song.getOnlyStyle();
            // The literal text "null" is treated the same as a missing style.
            if (!TextUtils.isEmpty(onlySytle) && !onlySytle.equals("null")) {
                styleText.setText(onlySytle);
                styleText.setVisibility(View.VISIBLE);
            } else {
                styleText.setVisibility(View.GONE);
            }
            return;
        }
        if (song.getType().equals("yc")) {
            typeText.setText("原创");
            typeText.setVisibility(View.VISIBLE);
            String onlySytle = song.getOnlyStyle();
            // The style label is shown only when the style is non-empty and not the text "null";
            // otherwise it is hidden.
            if (TextUtils.isEmpty(onlySytle) || onlySytle.equals("null")) {
                styleText.setVisibility(View.GONE);
            } else {
                styleText.setText(onlySytle);
                styleText.setVisibility(View.VISIBLE);
            }
        } else if (song.getType().equals("fc")) {
            typeText.setText("翻唱");
            typeText.setVisibility(View.VISIBLE);
            String onlySytle = song.getOnlyStyle();
            if (TextUtils.isEmpty(onlySytle) || onlySytle.equals("null")) {
                styleText.setVisibility(View.GONE);
            } else {
                styleText.setText(onlySytle);
                styleText.setVisibility(View.VISIBLE);
            }
        } else if (song.getType().equals("bz")) {
            typeText.setText("伴奏");
            typeText.setVisibility(View.VISIBLE);
            String onlySytle = song.getOnlyStyle();
            if (TextUtils.isEmpty(onlySytle) || onlySytle.equals("null")) {
                styleText.setVisibility(View.GONE);
            } else {
                styleText.setText(onlySytle);
                styleText.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Page-change callbacks are required by the listener interface but have no effect here.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }


    @Override
    public void onProgress() {
        super.onProgress();
    }

    @Override
    public void onLoad() {
        // Hides the VIP icon; `bindUser` reloads it for the next song.
        hideVipIcon();
    }

    private void hideVipIcon() {
        if (this.vipIcon != null) {
            this.vipIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs on the main thread by `EventBus` naming convention. Pairs without a song are ignored,
     * leaving the current header unchanged.
     */
    public void onEventMainThread(SongTextPair pair) {
        if (pair.song != null) {
            bindSong(pair.song);
        }
    }
}
