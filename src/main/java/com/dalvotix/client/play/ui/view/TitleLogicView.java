/*
 * Drives the player page's title bar: the song title, the uploader's name, avatar and verified
 * icon, the style and type tags, an unlock notice and an MV button. The constructor registers on
 * the default EventBus and onDestroy unregisters. Each LyricEvent that carries a song is rendered
 * by showSong, and a missing or nameless song clears the bar instead. The current song is kept as
 * a tag on userLayout for the avatar click, and the MV id as a tag on mvView for its own click.
 * showMv changes the MV button only when the song key changes.
 */
package com.dalvotix.client.play.ui.view;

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
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.play.event.LyricEvent;
import com.dalvotix.client.play.stats.PlayStats;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

public class TitleLogicView extends BasePlayerLogicView implements ViewPager.OnPageChangeListener {

    /**
     * Key of the song whose MV state is shown. showMv ignores repeated calls with this key, and
     * clearInfo resets it to null.
     */
    private String currentMvKey;

    //上方标题栏部分
    protected MarqueeTextView titleText; //歌名
    protected ImageView backButton; //返回按钮
    private ViewGroup userLayout;
    protected TextView songNameView; //用户名
    protected FrescoDraweeView icon; //用户头像
    private ViewGroup unlockLayout;

    private ViewGroup styleLayout; //歌曲风格
    protected TextView styleTypeView; //风格
    protected TextView styleStyleView; //风格
    protected TextView mvView;
    private ImageView vIcon;
    /**
     * Set true by clearInfo and false once showSong renders a named song.
     */
    private boolean cleared = true;

    public TitleLogicView(String name, SingBaseCompatActivityWithLogicView activity, View layoutView) {
        super(name, activity, layoutView);
        // Lets onEventMainThread receive LyricEvent posts. It is paired with the unregister in
        // onDestroy.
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
        // Cast through RelativeLayout, so the layout must declare userLayout as one.
        userLayout = (RelativeLayout) rootView.findViewById(R.id.userLayout);
        unlockLayout = (ViewGroup) rootView.findViewById(R.id.unlockTitleLayout);
        songNameView = (TextView) rootView.findViewById(R.id.songName);
        icon = (FrescoDraweeView) rootView.findViewById(R.id.icon);
        styleLayout = (LinearLayout) rootView.findViewById(R.id.styleLayout);
        styleTypeView = (TextView) rootView.findViewById(R.id.styleType);
        styleStyleView = (TextView) rootView.findViewById(R.id.styleStyle);
        mvView = (TextView) rootView.findViewById(R.id.styleMv);
        vIcon = (ImageView) rootView.findViewById(R.id.user_v);
    }

    @Override
    protected void setupLogic() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.player_back);
        mvView.setVisibility(View.GONE);
        // The bar starts blank and hidden until showSong gets a named song.
        clearInfo();
    }


    @Override
    protected void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // 点击头像跳转到用户主页
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayStats.onUserIconClick(BaseApplication.getBaseContext());
                //检测网络，无网络提示；有网络跳转
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getResources().getString(R.string.http_net_unavailable));
                    return;
                }
                // The tag holds the last song passed to showSong. Local songs and songs for which
                // isKugou() is true are skipped.
                if (userLayout.getTag(R.id.userLayout) != null && userLayout.getTag(R.id.userLayout) instanceof Song) {
                    Song song = (Song) userLayout.getTag(R.id.userLayout);
                    if (!song.isLocal() && !song.isKugou()) {
                        ActivityUtils.toVisitorActivity(getActivity(), song.getUserId(), null);
                    }
                }
            }
        });

        mvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag(R.id.styleMv) != null) {
                    // The tag is the MV id stored by showMv. A null tag or an id of zero or less
                    // does nothing.
                    int posId = (Integer) v.getTag(R.id.styleMv);
                    if (posId > 0) {
                        PlayStats.onMvClick();
                        ActivityUtils.toMvDetail(getActivity(), String.valueOf(posId));

                    }
                }
            }
        });
    }

    public void clearInfo() {
        // Forgetting the MV key means the next showMv call applies whatever key it gets.
        cleared = true;
        //上方标题栏部分
        titleText.setText("");
        songNameView.setText("");
        styleTypeView.setText("");
        styleStyleView.setText("");
        // INVISIBLE keeps the space of the user, unlock and style rows so the bar's layout holds,
        // while the MV button is GONE and takes none.
        userLayout.setVisibility(View.INVISIBLE);
        unlockLayout.setVisibility(View.INVISIBLE);
        styleLayout.setVisibility(View.INVISIBLE);
        mvView.setVisibility(View.GONE);
        currentMvKey = null;
    }

    public void showMv(String key, int mvId){
        // Guards calls made before initView has found the views.
        if(mvView == null){
            return;
        }
        // Runs only when no key is held or the key differs. After showMv("a", 5), a call to
        // showMv("a", 0) is ignored and the button stays, while showMv("b", 0) hides it.
        if(TextUtils.isEmpty(currentMvKey) || !currentMvKey.equals(key)){
            if(mvId > 0){
                currentMvKey = key;
                mvView.setTag(R.id.styleMv, mvId);
                mvView.setVisibility(View.VISIBLE);
            }else{
                currentMvKey = null;
                mvView.setTag(R.id.styleMv, null);
                mvView.setVisibility(View.GONE);
            }
        }
    }

    public void showSong(Song song) {

        if (song == null) {
            clearInfo();
            return;
        }
        // A song without a name is treated like no song, and the whole bar is cleared.
        if (TextUtils.isEmpty(song.getName())) {
            cleared = true;
            clearInfo();
            return;
        }
        styleLayout.setVisibility(View.VISIBLE);
        cleared = false;
        // Unlock songs blank the title, hide the user row and show the unlock row. The user and
        // style data are still bound below.
        if (song.unlock) {
            titleText.setText("");
            userLayout.setVisibility(View.INVISIBLE);
            unlockLayout.setVisibility(View.VISIBLE);
        } else if (song.isPostUGC()) {
            titleText.setText(song.getName());
            showUserLayout();
        } else {
            titleText.setText(song.getName());
            showUserLayout();
            icon.setVisibility(View.VISIBLE);
        }

        // Kept for the avatar click, which reads it back later.
        userLayout.setTag(R.id.userLayout, song);

        bindUser(song);
        bindStyle(song);
    }

    private void showUserLayout() {
        userLayout.setVisibility(View.VISIBLE);
        unlockLayout.setVisibility(View.GONE);
    }

    /**
     * 作者信息
     *
     * @param song
     */
    private void bindUser(Song song) {
        // getUser() is used directly, so every song that reaches this point needs a user.
        User u = song.getUser();
        VipIconHelper.setVipIcon(u.getBigv(), vIcon);
        songNameView.setText(String.format("", !TextUtils.isEmpty(u.getName()) ? u.getName() : ""));
        // Post-UGC songs get a fixed icon. Others load the user's photo requested at 800 by 800.
        if (song.isPostUGC()) {
            icon.setImageResId(R.mipmap.sing_player_icon);
        } else {
            icon.setCustomImgUrl(ToolUtils.getPhoto(u.getPhoto(), 800, 800));
        }
    }

    /**
     * 歌曲风格
     *
     * @param song
     */
    private void bindStyle(Song song) {

        // Branch order decides the tags: local first, then isUGC, then post-UGC or isKugou, then
        // the rest. A song that matches several branches takes the first one.
        if (song.isLocal()) {
            styleStyleView.setVisibility(View.GONE);
            styleTypeView.setText("");
        } else if (song.isUGC()) {
            styleStyleView.setVisibility(View.GONE);
            if (song.getType().indexOf("") >= 0) {
                styleTypeView.setText("");
                styleTypeView.setVisibility(View.VISIBLE);
            } else if (song.getType().indexOf("") >= 0) {
                styleTypeView.setText("");
                styleTypeView.setVisibility(View.VISIBLE);
            } else if (song.getType().indexOf("") >= 0) {
                styleTypeView.setText("");
                styleTypeView.setVisibility(View.VISIBLE);
            } else {
                styleTypeView.setVisibility(View.GONE);
            }
        } else if (song.isPostUGC() || song.isKugou()) {
            styleTypeView.setVisibility(View.GONE);
            String style = song.getOnlyStyle();
            // A literal "null" string is treated the same as an empty style.
            if (!TextUtils.isEmpty(style) && !style.equals("null")) {
                styleStyleView.setText(style);
                styleStyleView.setVisibility(View.VISIBLE);
            } else {
                styleStyleView.setVisibility(View.GONE);
            }
        } else {
            // The last three branches compare the type exactly. A type that matches none leaves
            // both tag views as the previous song left them.
            if (song.getType().equals("")) {
                styleTypeView.setText("");
                styleTypeView.setVisibility(View.VISIBLE);
                String style = song.getOnlyStyle();
                if (!TextUtils.isEmpty(style) && !style.equals("null")) {
                    styleStyleView.setText(style);
                    styleStyleView.setVisibility(View.VISIBLE);
                } else {
                    styleStyleView.setVisibility(View.GONE);
                }
            } else if (song.getType().equals("")) {
                styleTypeView.setText("");
                styleTypeView.setVisibility(View.VISIBLE);
                String style = song.getOnlyStyle();
                if (!TextUtils.isEmpty(style) && !style.equals("null")) {
                    styleStyleView.setText(style);
                    styleStyleView.setVisibility(View.VISIBLE);
                } else {
                    styleStyleView.setVisibility(View.GONE);
                }
            } else if (song.getType().equals("")) {
                styleTypeView.setText("");
                styleTypeView.setVisibility(View.VISIBLE);
                String style = song.getOnlyStyle();
                if (!TextUtils.isEmpty(style) && !style.equals("null")) {
                    styleStyleView.setText(style);
                    styleStyleView.setVisibility(View.VISIBLE);
                } else {
                    styleStyleView.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void OnPlayStateInit() {
        super.OnPlayStateInit();
    }

    @Override
    public void OnPlayStatePrepared() {
        // Hides the verified icon each time playback reports it is prepared.
        hideVerifiedIcon();
    }

    private void hideVerifiedIcon() {
        if (vIcon != null) {
            vIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * EventBus calls this on the main thread for each posted LyricEvent. Events without a song are
     * ignored, so the bar keeps its current content.
     */
    public void onEventMainThread(LyricEvent event) {
        if (event.song != null) {
            showSong(event.song);
        }
    }
}
