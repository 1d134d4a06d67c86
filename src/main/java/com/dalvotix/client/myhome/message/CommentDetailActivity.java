/*
 * Shows one comment (the Related passed in the intent), what it was written on, and its reply
 * thread, and lets the user answer it. initViews picks a layout from the belong category (song,
 * song list or dynamic), fills the header and loads any replies the Related already carries.
 * Sending goes through CommomSendHelper to RelatedReplyList. Its callback adds a locally built
 * Replys to the list, so a new reply shows without refetching. For song comments, a play button
 * mirrors the global player state; it is refreshed on resume and on every player callback.
 */
package com.dalvotix.client.myhome.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.model.Related;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.adapter.ReplysAdapter;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.myhome.message.list.RelatedReplyList;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.util.CommomSendHelper;
import com.dalvotix.client.util.DateUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.ReplysView;

import java.util.ArrayList;

public class CommentDetailActivity extends SingBaseCompatActivity {

    /**
     * The comment being shown. It is read in readIntentData and used by most views and click
     * handlers, so it must be set before initViews runs.
     */
    private Related related;


    /**
     * Replies handed to the adapter. It starts as the Related's replies, or stays null when there
     * are none, and grows as sends succeed.
     */
    private ArrayList<Replys> replies;

    /**
     * The reply the user last chose to answer through the adapter; case 3 of onLogicCallback only
     * appends a local reply when this is set.
     */
    private Replys replyTarget;

    private ImageView playButton;

    private ProgressBar loadingView;

    private RecyclerView replyRecyclerView;

    private ImageView vIconView;

    private FrescoDraweeView photoView,coverView;

    private TextView nameView, timeView,typeView;

    private ReplysView contentView;

    private LinearLayout songlistHeadLayout,songItemLayout,headLayout, sourceLayout;

    private TextView songlistNameView,songlistUserView;

    private TextView songNameView,sourceNameView;

    private FrescoDraweeView songlistCoverView;

    private CommomSendHelper sendHelper;

    private ReplysAdapter replyAdapter;

    private View replyLayout;

    private View itemView;

    /**
     * Song built from the comment's target; its id decides whether updatePlayButton does anything.
     */
    private Song song;
    private int myUserId;

    /**
     * Null until setState runs. It stays null for belong categories that initViews does not
     * handle, and then the head click does nothing.
     */
    private ContentKind contentKind;

    public enum ContentKind {
        SONG,DYNAMIC,SONGLIST
    }

    /**
     * Text of the last sent reply, kept so the success callback can show it at once.
     */
    private String replyText;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_comment_detail;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    /**
     * Returns a new RelatedReplyList on each call; creatLogic uses it for the logic that
     * sendMessage later casts back.
     */
    protected RelatedReplyList loginOneKey() {
        return new RelatedReplyList(TAG, this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        // The cast assumes the extra is a Related; a missing extra leaves related null.
        related = (Related) intent.getSerializableExtra
                ("Related");
    }

    @Override
    protected void initClass() {
        myUserId = UserApi.getUserId();
        // Starts with id 0, so updatePlayButton changes nothing until the song branch of initViews
        // fills it in.
        song = new Song();
    }


    @Override
    protected void findViews() {
        findLayerViews();
        headLayout = (LinearLayout)this.findViewById(R.id.head);
        typeView = (TextView)this.findViewById(R.id.type);
        sourceLayout = (LinearLayout)this.findViewById(R.id.layourt_sorce);
        sourceNameView = (TextView)this.findViewById(R.id.src_name);
        coverView = (FrescoDraweeView)this.findViewById(R.id.cover);
        vIconView = (ImageView) this.findViewById(R.id.user_v);
        songItemLayout = (LinearLayout)this.findViewById(R.id.layout_song_item);
        songNameView = (TextView)this.findViewById(R.id.song_name);
        songlistHeadLayout = (LinearLayout)this.findViewById(R.id.head_songlist);
        songlistCoverView = (FrescoDraweeView)this.findViewById(R.id.songlist_cover);
        songlistNameView = (TextView)this.findViewById(R.id.songlist_name);
        songlistUserView = (TextView)this.findViewById(R.id.songlist_username);
        photoView = (FrescoDraweeView) this.findViewById(R.id.photo);
        nameView = (TextView) this.findViewById(R.id.name);
        contentView = (ReplysView) this.findViewById(R.id.content);
        timeView = (TextView) this.findViewById(R.id.time);
        replyRecyclerView = (RecyclerView) this.findViewById(R.id.rv_reply);
        replyLayout = this.findViewById(R.id.layout_reply);
        itemView = this.findViewById(R.id.itemView);
        playButton=(ImageView)this.findViewById(R.id.play);
        loadingView=(ProgressBar)this.findViewById(R.id.loading_song);
    }

    @Override
    protected void setAdapter() {
    }

    /**
     * 初始化页面
     */
    @Override
    protected void initViews() {

        helpButton.setVisibility(View.VISIBLE);
        titleView.setText("评论");
        helpButton.setVisibility(View.INVISIBLE);
        User belongUser = related.getBelongUser();
        // The owner's name becomes one clickable, coloured span over its full length; song and
        // dynamic comments use it as their source line.
        SpannableString spannableString = SpannableString.valueOf(belongUser.getName());
        spannableString.setSpan(new UserClickSpan(belongUser),
                0, belongUser.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)),
                0, belongUser.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Categories not listed here skip setState, which leaves contentKind null and the header
        // unfilled.
        switch (related.getBelongCategory()) {
            case "yc":case "fc":case "bz":
                setState(ContentKind.SONG);

                HonorPicLoader.loadHonorPic(related.getUser().getBigv(), vIconView);
                photoView.setImageURI(related.getUser().getPhoto());
                nameView.setText(related.getUser().getName());
                contentView.setContentText(related.getContent());
                sourceNameView.setText(spannableString);
                sourceNameView.append("的歌曲：");
                songNameView.setText(related.getBelongName());
                timeView.setText(related.getCreatetime());
                //设置歌曲item
                song.setId(Integer.parseInt(related.getBelongId()));
                song.setName(related.getBelongName());
                song.setType(related.getBelongCategory());
                song.setUser(related.getBelongUser());
                // The id was just set from belongId, which must parse as an int or parseInt
                // throws. With a non-zero id, this first call can show play, pause or loading for
                // the song.
                updatePlayButton();
                break;
            case "dynamicSongList":
            case "dynamicGD":
                setState(ContentKind.SONGLIST);
                HonorPicLoader.loadHonorPic(related.getUser().getBigv(), vIconView);
                photoView.setImageURI(related.getUser().getPhoto());
                nameView.setText(related.getUser().getName());
                contentView.setContentText(related.getContent());
                songlistCoverView.setImageURI(related.getBelongFile());
                songlistNameView.setText(related.getBelongName());
                songlistUserView.setText("by "+related.getBelongUser().getName());
                timeView.setText(related.getCreatetime());
                break;
            case "dynamicPhoto":
            case "dynamicWord":
                setState(ContentKind.DYNAMIC);
                // The cover is loaded only when a file is given; otherwise setState has already
                // hidden the view.
                if (!TextUtils.isEmpty(related.getBelongFile())){
                    coverView.setImageURI(related.getBelongFile());
                }

                HonorPicLoader.loadHonorPic(related.getUser().getBigv(), vIconView);
                photoView.setImageURI(related.getUser().getPhoto());
                nameView.setText(related.getUser().getName());
                contentView.setContentText(related.getContent());
                sourceNameView.setText(spannableString);
                sourceNameView.append("的动态："+related.getBelongName());
                timeView.setText(related.getCreatetime());
                break;
        }

        // reply list view
        replyAdapter = new ReplysAdapter(this, null,related);
        // The adapter starts with no list; setReplys below fills it if the comment already has
        // replies.
        replyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        replyRecyclerView.setAdapter(replyAdapter);
        replyAdapter.setListener(new ReplysAdapter.OnReplyActionListener() {
            @Override
            public void onReplyClick(Replys reply) {
                // Remembered for onLogicCallback case 3, which names this reply's user as the one
                // answered.
                replyTarget = reply;
                // sendHelper is only created further down in initViews, but this code runs on a
                // click, after it exists.
                sendHelper.setCurrentSendable(reply);
                sendHelper.setinHintText("@" + reply.getUser().getName());
                sendHelper.show();
            }

            @Override
            public void onReplyLongClick(Replys replys) {

            }

        });

        // With no replies the whole reply section is hidden; the first successful send in case 1
        // makes it visible again.
        if (related.getReplys() != null && related.getReplys().size() > 0) {
            replyAdapter.setReplys(related.getReplys());
            replies = related.getReplys();
            replyAdapter.notifyDataSetChanged();
        } else {
            replyLayout.setVisibility(View.GONE);
        }

        // send helper
        sendHelper = new CommomSendHelper(this);
        sendHelper.setOnSendListener(new CommomSendHelper.OnSendListener() {

            @Override
            public void sendMessage(String s, Sendable sendable) {
                // Empty text is rejected with a toast, and the input stays open.
                if (TextUtils.isEmpty(s)) {
                    showToast("回复不能为空哦");
                    return;
                }
                // Stored before the request goes out, so the success callback can echo the text.
                replyText = s;
                ((RelatedReplyList) logic).sendReply(sendable, s);
                sendHelper.hide();
            }
        });
        // The input starts hidden and opens only from a reply click or an item click.
        sendHelper.hide();

    }
    /**
     * Records the kind and switches which header parts are visible. SONGLIST only reveals its
     * header and leaves typeView and the cover untouched.
     */
    public void setState(ContentKind state){
        contentKind = state;
        switch (state){
            case SONG:
                songItemLayout.setVisibility(View.VISIBLE);
                typeView.setText("歌曲");
                coverView.setVisibility(View.GONE);
                break;
            case SONGLIST:
                songlistHeadLayout.setVisibility(View.VISIBLE);
                break;
            case DYNAMIC:
                typeView.setText("动态");
                songItemLayout.setVisibility(View.GONE);
                // The cover is shown only when the dynamic carries a file.
                if (TextUtils.isEmpty(related.getBelongFile())){
                    coverView.setVisibility(View.GONE);
                }else {
                    coverView.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs the play button, since the player may have changed while this screen was in the
        // background.
        updatePlayButton();
    }

    @Override
    protected void addListeners() {
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No kind means an unhandled category, so the click is ignored.
                if (contentKind == null) {
                    return;
                }
                switch (contentKind){
                    case SONG:
                        // A fresh Song is built from the same Related values instead of reusing
                        // the field; belongId must again parse as an int.
                        Song s = new Song();
                        //设置歌曲item
                        s.setId(Integer.parseInt(related.getBelongId()));
                        s.setName(related.getBelongName());
                        s.setType(related.getBelongCategory());
                        s.setUser( related.getBelongUser());
                        ToolUtils.toMusicDetail(CommentDetailActivity.this, s);
                        break;
                    case SONGLIST:
                        break;
                    case DYNAMIC:
                        break;
                }



            }
        });
        songlistHeadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the song list page with a DJSongList holding the belong id, name and cover
                // file under djsonglist_bundle_data.
                DJSongList data = new DJSongList();
                data.setId(related.getBelongId());
                data.setName(related.getBelongName());
                data.setPhotoUrl(related.getBelongFile());
                Intent djIntent = new Intent(CommentDetailActivity.this, DjListDetailActivity2.class);
                Bundle args = new Bundle();
                args.putSerializable("djsonglist_bundle_data",
                        data);
                djIntent.putExtras(args);

                startActivity(djIntent);

            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Replying to the comment itself: every id comes from the Related, which tells the
                // sender which comment is being answered.
                sendHelper.setCurrentSendable(new Sendable() {
                    @Override
                    public String getRootId() {
                        return related.getRootId();
                    }

                    @Override
                    public String getRootKind() {
                        return related.getRootKind();
                    }

                    @Override
                    public String getCommentId() {
                        return related.getCommentId();
                    }

                    @Override
                    public String getCommentUserId() {
                        return related.getCommentUserId();
                    }

                    @Override
                    public String getReplyId() {
                        return related.getReplyId();
                    }

                    @Override
                    public String getReplyUserId() {
                        return String.valueOf(related.getUser().getId());
                    }

                    @Override
                    public int getRootOwnerUserId() {
                        // Returns -1 when the Related has no user.
                        return related.getUser() == null ? -1 : related.getUser().getId();
                    }
                });
                sendHelper.setinHintText("@" + related.getUser().getName());
                sendHelper.show();

            }
        });
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a file there is nothing to preview.
                if (TextUtils.isEmpty(related.getBelongFile())){
                    return;
                }
                Intent imageIntent = new Intent();
                imageIntent.setClass(CommentDetailActivity.this,
                        ImagePagerActivity.class);
                // The image pager gets a one-item list holding the belong file.
                ArrayList<String> list = new ArrayList<String>();
                list.add(related.getBelongFile());
                imageIntent.putExtra("image_urls",
                        list);
                imageIntent
                        .putExtra("image_index", 1);

                startActivity(imageIntent);

            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the song unless it is the one already playing
                if (MyApplication.getInstance().getCurrentPlaySong() != null
                        && !MyApplication.getInstance().getCurrentPlaySong().equals(song)
                        || PlayerFacade.getPlayMode() != 5) {
                    // Because && binds tighter than ||, this opens when another song is current or
                    // when the play mode is not 5, the mode updatePlayButton shows as pause. If
                    // this song is current in mode 5 the page is skipped; with no current song in
                    // mode 0 it opens.
                    ToolUtils.toMusicDetailOrPlayer(CommentDetailActivity.this, song);
                }
                // play is called on every click; the branch above only decides whether to open the
                // detail or player page first.
                PlayerFacade.play(song);
            }
        });
    }
    /**
     * Does nothing while the song id is 0, as for song-list and dynamic comments. If this song is
     * current, mode 3 shows the spinner, mode 5 the pause icon and any other mode the play icon.
     * If another song or none is current, the play icon shows.
     */
    private void updatePlayButton(){
        if (song.getId()!=0){
            if (MyApplication.getInstance().getCurrentPlaySong()!=null&&MyApplication.getInstance().getCurrentPlaySong().equals(song)){
                int state= PlayerFacade.getPlayMode();
                switch (state){
                    case 3:
                        showLoading();
                        break;
                    case 5:
                        showPauseButton();
                        break;
                    default:
                        showPlayButton();
                }
            }else{
                showPlayButton();
            }
        }
    }
    private void showPlayButton(){
        loadingView.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.musician_play);
    }
    private void showPauseButton(){
        loadingView.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.musician_pause);
    }
    /**
     * The spinner takes the button's place, and the button keeps its last image.
     */
    private void showLoading(){
        loadingView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        // Success results build the new Replys locally from replyText and from the signed-in user
        // stored in signsx.data, so the list updates without a new request.
        switch (what) {
            case 1:
                showToast("发送成功");
                Replys replys = new Replys();
                // The new reply's id comes back as the result's return object.
                replys.setId((String) result.getReturnObject());
                replys.setContent(replyText);
                replys.setCreateTime(DateUtil.getStrTime(System.currentTimeMillis()));
                User user = ToolUtils.loadObjectFromFile(CommentDetailActivity.this, "signsx.data").getUser();
                replys.setUser(user);
                // Case 1 names the Related's reply user as the one answered, while case 3 uses
                // replyTarget.
                replys.setReplyUser(related.getReplyUser());
                // The comment may have had no replies yet, so the list is created on first use.
                if (replies == null) {
                    replies = new ArrayList<>();
                }
                replies.add(replys);

                // Shown again in case initViews hid the section for having no replies.
                replyLayout.setVisibility(View.VISIBLE);
                replyAdapter.setReplys(replies);
                replyAdapter.notifyDataSetChanged();

                break;
            case 2:
                showToast(result.getMessage());
                break;
            case 3:
                showToast("发送成功");
                // Only a reply chosen through the adapter supplies an answered user; without one
                // nothing is added.
                if (replyTarget != null) {
                    showToast("发送成功");
                    Replys replys1 = new Replys();
                    replys1.setId((String) result.getReturnObject());
                    replys1.setContent(replyText);
                    replys1.setCreateTime(DateUtil.getStrTime(System.currentTimeMillis()));
                    User user1 = ToolUtils.loadObjectFromFile(CommentDetailActivity.this, "signsx.data").getUser();
                    replys1.setUser(user1);
                    replys1.setReplyUser(replyTarget.getUser());
                    replies.add(replys1);

                    replyAdapter.setReplys(replies);
                    replyAdapter.notifyDataSetChanged();
                }
                break;
            // Cases 4 and 6 show the server's message; case 5 confirms a deletion.
            case 4:
                showToast(result.getMessage());

                break;
            case 5:
                showToast("删除成功");
                break;
            case 6:
                showToast(result.getMessage());

                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The input is hidden after the default back handling has run.
        sendHelper.hide();
    }


    /**
     * Each player-state callback from here on re-syncs the play button after the base handling.
     */
    @Override
    public void OnPlayStateError() {
        super.OnPlayStateError();
        updatePlayButton();
    }

    @Override
    public void OnPlayStatePrepared() {
        super.OnPlayStatePrepared();
        updatePlayButton();
    }

    @Override
    public void OnPlayOnResume() {
        super.OnPlayOnResume();
        updatePlayButton();
    }

    @Override
    public void OnPlayStatePaused() {
        super.OnPlayStatePaused();
        updatePlayButton();
    }

    @Override
    public void OnPlayStateStart() {
        super.OnPlayStateStart();
        updatePlayButton();
    }

    @Override
    public void OnPlayStateStoped() {
        super.OnPlayStateStoped();
        updatePlayButton();
	}


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // emojiMap belongs to the application object, so clearing it here empties it for every
        // other screen as well.
        MyApplication.getInstance().emojiMap.clear();
    }


    /**
     * Opens the visitor page, passing the user id under "com.dalvotix.client.userId" and the whole
     * User under "com.dalvotix.client.userInfo".
     */
    public class UserClickSpan extends ClickableSpan {
        private User user;

        public UserClickSpan(User user) {
            this.user = user;
        }

        @Override
        public CharacterStyle getUnderlying() {
            // Only logs, then defers to the base implementation.
            KGLog.d("lc", "getUnderlying");
            return super.getUnderlying();
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(CommentDetailActivity.this,
                    VisitorActivity.class);
            intent.putExtra("com.dalvotix.client.userId",
                    user.getId());
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.dalvotix.client.userInfo", user);
            intent.putExtras(bundle);
            startActivity(intent);

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Uses the same colour as the ForegroundColorSpan set in initViews and turns off the
            // underline, so the name reads as plain coloured text.
            ds.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            ds.setUnderlineText(false);

        }
    }
}
