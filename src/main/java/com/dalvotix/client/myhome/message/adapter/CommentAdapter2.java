/*
 * Renders a list of Related comment records as RecyclerView rows, each showing either the original
 * comment or one reply to it, chosen by who the logged-in user is. setItems holds the list, and
 * onBindViewHolder passes a position to CommentViewHolder.bind, which picks bindComment or
 * bindReply. Both of those call setItemType to show or hide sections of the row. Row clicks route
 * by belong category to comment, detail or player screens, while the reply button and long clicks
 * go out through OnItemActionListener. The holder fields related, deleteable, replyUserId,
 * expanded and song are written by bind and read by the click handlers, so a row must be bound
 * before its clicks mean anything.
 */
package com.dalvotix.client.myhome.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.community.CommunityEventReporter;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Related;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.entity.Deleteable;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.ReplysView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 评论适配器2
 */

public class CommentAdapter2 extends RecyclerView.Adapter<CommentAdapter2.CommentViewHolder>{
    /**
     * Held weakly so the adapter does not keep the context alive; every click handler reads it
     * again through get() at click time.
     */
    private final WeakReference<Context> contextRef;
    private final LayoutInflater inflater;
    /**
     * Captured once at construction; bind compares owners, commenters and reply targets against
     * this value, while bindComment and bindReply call UserApi.getUserId() afresh to decide where
     * to show "我".
     */
    private final int currentUserId;
    /**
     * Never null once the constructor returns, because setItems swaps a null argument for an empty
     * list; getItemCount relies on this when it calls size().
     */
    private ArrayList<Related> items;
    /**
     * Optional; every call site checks it for null before use.
     */
    private OnItemActionListener listener;

    public CommentAdapter2(Context context, ArrayList<Related> items) {
        this.contextRef = new WeakReference<>(context);
        this.inflater = LayoutInflater.from(contextRef.get());
        this.currentUserId = UserApi.getUserId();
        // On this first call this.items is still null, so setItems always adopts the list (or an
        // empty one) and calls notifyDataSetChanged.
        setItems(items);
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * A null argument becomes a new empty list. A list that differs by ArrayList.equals, which
     * compares elements in order, is stored as the same instance, not a copy. A list with equal
     * elements returns early with no refresh, so re-passing the current instance after changing it
     * in place triggers no redraw.
     */
    public void setItems(ArrayList<Related> items) {
        if (items == null){
            this.items = new ArrayList<>();
        }else if (this.items == null  || !this.items.equals(items)){
            this.items = items;
        }else {
            // items没有发生变化
            return;
        }
        notifyDataSetChanged();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        bindItemHolder(holder, position);
    }

    /**
     * Every view type uses the same item_my_comment layout, inflated without attaching so the
     * RecyclerView can add it itself.
     */
    public CommentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(inflater.inflate(R.layout.item_my_comment, parent, false));
    }

    /**
     * The holder reads items.get(position) itself, so position must be below getItemCount.
     */
    public void bindItemHolder(CommentViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    /**
     * Holds one row's views plus per-row state. Listeners are set once here, but they read the
     * fields at click time, so a recycled holder acts on whatever bind stored last.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        private FrescoDraweeView avatar;
        private TextView nameView;
        private ReplysView contentView;
        private FrescoDraweeView coverView;
        private TextView songNameView;
        private ReplysView sourceView;
        private TextView timeView;
        private ImageView playButton;
        private ProgressBar loadingView;
        private ImageView replyButton;
        private View songItemLayout;
        private View sourceLayout;
        private Related related;
        /**
         * While false, clicks on the song area and on the source text go to onReplyClick instead
         * of onContentClick; bind and bindComment reset it to false.
         */
        private boolean expanded = false;
        /**
         * One Song per holder, overwritten on each bind or click for the yc/fc/bz categories and
         * shared by the play button and updatePlayState.
         */
        private Song song = new Song();
        private ItemType itemType;
        private ImageView vipIcon;
        /**
         * What a long click hands the listener: the Comments from related.toComments() when
         * bindComment ran, or the chosen Replys when bindReply ran.
         */
        private Deleteable deleteable;
        /**
         * Author id of whichever comment or reply deleteable points at, passed along with it on
         * long click.
         */
        private int replyUserId;

        public CommentViewHolder(View itemView) {
            super(itemView);
            // Must run before the listeners below, since they are attached to the fields it fills.
            initViews(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContentClick();
                }
            });
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContentClick();
                }
            });
            // The song area and the source text share one rule: full content navigation when
            // expanded, otherwise the detail page picked by onReplyClick.
            songItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expanded){
                        onContentClick();
                    }else {
                        onReplyClick();
                    }
                }
            });
            sourceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expanded){
                        onContentClick();
                    }else {
                        onReplyClick();
                    }
                }
            });
            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onItemClick(related);
                    }
                }
            });
            // Returning true consumes the long press, so the plain click handler does not also
            // fire.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null){
                        listener.onItemLongClick(related, deleteable, replyUserId);
                    }
                    return true;
                }
            });
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null){
                        listener.onItemLongClick(related, deleteable, replyUserId);
                    }
                    return true;
                }
            });

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the page of the related item's reply user, not the user shown in the
                    // row's name field.
                    ToolUtils.toUserPage(contextRef.get(), related.getReplyUser());
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // && binds tighter than ||, so navigation happens when another song is
                    // current, or whenever the state is not 5. Example: this song is current and
                    // the state is 5, so the condition is false and only playMusic below runs.
                    // playMusic is called in every case.
                    if (MyApplication.getInstance().getCurrentPlaySong() != null
                            && !MyApplication.getInstance().getCurrentPlaySong().equals(song)
                            || PlaybackServiceUtil.getState() != 5){
                        ToolUtils.toMusicDetailOrPlayer(contextRef.get(), song);
                    }
                    PlaybackServiceUtil.playMusic(song);

                }
            });
        }



        /**
         * Routes by belong category. Unknown categories do nothing, and guestBook does nothing
         * unless logged in. Each branch passes related.toComments() so the target screen receives
         * the comment.
         */
        private void onContentClick(){
            if (related.getBelongCategory().equals("yc") || related.getBelongCategory().equals("fc") || related.getBelongCategory().equals("bz")){
                // Integer.parseInt throws NumberFormatException if belongId is not a plain decimal
                // integer.
                song.setId(Integer.parseInt(related.getBelongId()));
                song.setName(related.getBelongName());
                song.setType(related.getBelongCategory());
                song.setUser(related.getBelongUser());
                ActivityUtils.toMusicCommentActivity(contextRef.get(), song,related.toComments());

                // Playback starts only when the player's song differs, so reopening a playing
                // song's comments does not restart it.
                if (!song.equals(PlaybackServiceUtil.getPlayerSong())){
                    PlaybackServiceUtil.playMusic(song);
                }

            }else if (related.getBelongCategory().equals("dynamicSongList") || related.getBelongCategory().equals("dynamicGD")){
                DJSongList list = new DJSongList();
                list.setId(related.getBelongId());
                list.setName(related.getBelongName());
                list.setPhotoUrl(related.getBelongFile());
                ActivityUtils.toDJComments(contextRef.get(), list, related.toComments());
            }else if (related.getBelongCategory().equals("dynamicPhoto") || related.getBelongCategory().equals("dynamicWord")){
                ActivityUtils.toDynamicDetail(contextRef.get(),related.getBelongId(), related.getCategory(), related.toComments());
            }else if (related.getBelongCategory().equals("dynamicVideo")){
                // Within dynamicVideo, the "videos" type opens the dynamic detail screen with the
                // item's category; any other type opens the MV detail screen.
                if (related.getType().equals("videos")){
                    ActivityUtils.toDynamicDetail(contextRef.get(),related.getBelongId(),related.getCategory(), related.toComments());
                }else{
                    ActivityUtils.toMvDetail(contextRef.get(), related.getBelongId(),related.toComments());
                }
            }else if (related.getBelongCategory().equals("guestBook")){
                if (MyApplication.getInstance().isLogin){
                    // The event code 7 is passed through unchanged; the visitor screen gets the
                    // numeric belong id, a null argument and mode 2.
                    CommunityEventReporter.reportGuestAll(7);
                    ActivityUtils.toVisitorActivity(contextRef.get(), Integer.valueOf(related.getBelongId()), null, 2, related.toComments());
                }
            }else if (related.getBelongCategory().equals("dynamicZj") || related.getBelongCategory().equals("dynamicAlbum")){
                AlbumInfo album =new AlbumInfo();
                album.setId(related.getBelongId());
                album.setTitle(related.getBelongName());
                ActivityUtils.toAlbumCommendActivity(contextRef.get(), album, related.toComments());
            }
        }

        /**
         * Song lists and albums open their own detail pages rather than a comment screen; every
         * other category falls back to onContentClick.
         */
        private void onReplyClick(){
            if (related.getBelongCategory().equals("dynamicSongList") || related.getBelongCategory().equals("dynamicGD")){
                DJSongList list = new DJSongList();
                list.setId(related.getBelongId());
                list.setName(related.getBelongName());
                list.setPhotoUrl(related.getBelongFile());
                Intent intent = new Intent(contextRef.get(), DjListDetailActivity2.class);
                Bundle bundle = new Bundle();
                // DjListDetailActivity2 reads the list back as a Serializable under this exact
                // key, so the key and the type must stay in step with that activity.
                bundle.putSerializable("djsonglist_bundle_data", list);
                intent.putExtras(bundle);
                contextRef.get().startActivity(intent);
            }else if (related.getBelongCategory().equals("dynamicZj") || related.getBelongCategory().equals("dynamicAlbum")){
                ActivityUtils.toAlbumDetailActivity(contextRef.get(), related.getBelongId());
            }else {
                onContentClick();
            }
        }


        private void initViews(View itemView){
            avatar = (FrescoDraweeView) itemView.findViewById(R.id.photo);
            vipIcon = (ImageView) itemView.findViewById(R.id.user_v);
            replyButton = (ImageView) itemView.findViewById(R.id.iv_reply);
            nameView = (TextView) itemView.findViewById(R.id.name);
            contentView = (ReplysView) itemView.findViewById(R.id.content);
            coverView = (FrescoDraweeView) itemView.findViewById(R.id.cover);
            songNameView = (TextView) itemView.findViewById(R.id.song_name);
            sourceView = (ReplysView) itemView.findViewById(R.id.src_name);
            timeView = (TextView) itemView.findViewById(R.id.time);
            playButton = (ImageView) itemView.findViewById(R.id.play);
            loadingView = (ProgressBar) itemView.findViewById(R.id.loading_song);
            songItemLayout = itemView.findViewById(R.id.layout_song_item);
            sourceLayout = itemView.findViewById(R.id.layourt_sorce);
        }

        /**
         * Without replies the comment itself is shown. Otherwise three roles are checked in order:
         * owner of the commented content, author of the comment, then target of a reply. Each role
         * scans replies from newest (last index) to oldest.
         */
        public void bind(int position) {
            this.related = items.get(position);
            ArrayList<Replys> replys = related.getReplys();
            if (related.getReplys() == null || related.getReplys().size() <= 0){
                bindComment();
            }else{
                boolean isBinding = false;
                expanded  = false;

                // 如果当前登录人是被评论内容的所有者
                if (related.getBelongUser().getId() == currentUserId){
                    // Picks the newest reply not written by the current user. Example: replies [by
                    // me, by X, by me] skip index 2 and bind index 1; if every reply is mine,
                    // isBinding stays false and the comment is shown.
                    for (int i = replys.size() - 1; i >= 0; i--) {
                        if (replys.get(i).getUser().getId() != currentUserId){
                            bindReply(related, currentUserId, replys.get(i));
                            isBinding = true;
                            break;
                        }
                    }
                    if (!isBinding){
                        bindComment();
                    }
                    return;
                }

                // 如果当前登录人是评论人本人
                if (related.getUser().getId() == currentUserId){
                    for (int i = replys.size() - 1; i >= 0; i--) {
                        if (replys.get(i).getUser().getId() != currentUserId){
                            Replys replys1 = replys.get(i);
                            bindReply(related, currentUserId, replys1);
                            return;
                        }
                    }

                    bindComment();
                    return;
                }

                // 如果当前登录人是被回复人
                for (int i = replys.size() - 1; i >= 0; i--) {
                    // Needs both conditions: the reply is addressed to the current user and was
                    // written by someone else, as judged by the live UserApi id.
                    if (replys.get(i).getReplyUser().getId() == currentUserId && replys.get(i).getUser().getId() != UserApi.getUserId()){
                        Replys replys1 = replys.get(i);
                        bindReply(related, currentUserId, replys1);
                        isBinding = true;
                        break;
                    }
                }

                if (!isBinding){
                    bindComment();
                }


            }
        }

        /**
         * Shows the comment itself. deleteable and replyUserId point at the comment and its
         * author, and the source line names the content owner, as "我" when that is the current
         * user or otherwise as a colored, clickable name.
         */
        private void bindComment() {
            Comments comments = related.toComments();
            deleteable = comments;
            replyUserId = comments.getUser().getId();
            expanded = false;
            User belongUser = related.getBelongUser();
            SpannableString user = null;
            if (belongUser.getId() == UserApi.getUserId()){
                user = SpannableString.valueOf("我");
            }else{
                user = SpannableString.valueOf(belongUser.getName());
                // The clickable span and the color both cover the whole name, from 0 to its
                // length.
                user.setSpan(new UserClickableSpan(belongUser), 0, belongUser.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                user.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)),0,belongUser.getName().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Only these song categories show the song area; the song is refilled here so
            // updatePlayState and the play button act on this row's song.
            if (related.getBelongCategory().equals("yc") || related.getBelongCategory().equals("fc") || related.getBelongCategory().equals("bz")){
                setItemType(ItemType.SONG);
                avatar.setCustomImgUrl(ToolUtils.getPhoto(related.getUser().getPhoto(),100,100));
                VipIconHelper.setVipIcon(related.getUser().getBigv(),vipIcon);
                nameView.setText(related.getUser().getName());
                contentView.setReplyTextNoMe(related.getContent());
                sourceView.setText(user);
                sourceView.append("的歌曲：");
                songNameView.setText(related.getBelongName());

                timeView.setText(related.getCreatetime());
                song.setId(Integer.parseInt(related.getBelongId()));
                song.setName(related.getBelongName());
                song.setType(related.getBelongCategory());
                song.setUser(related.getBelongUser());
                updatePlayState();
            }else if (related.getBelongCategory().equals("dynamicSongList") || related.getBelongCategory().equals("dynamicGD")){
                setItemType(ItemType.SONGLIST);
                avatar.setCustomImgUrl(ToolUtils.getPhoto(related.getUser().getPhoto(),100,100));
                VipIconHelper.setVipIcon(related.getUser().getBigv(),vipIcon);
                nameView.setText(related.getUser().getName());
                contentView.setReplyTextNoMe(related.getContent());
                sourceView.setText(user);
                sourceView.append("的歌单－");
                sourceView.append(buildHighlight(related.getBelongName()));
                timeView.setText(related.getCreatetime());
            }else if (related.getBelongCategory().equals("dynamicZj") || related.getBelongCategory().equals("dynamicAlbum")){
                // Albums reuse the SONGLIST layout and differ only in the "的专辑－" label.
                setItemType(ItemType.SONGLIST);
                avatar.setCustomImgUrl(ToolUtils.getPhoto(related.getUser().getPhoto(),100,100));
                VipIconHelper.setVipIcon(related.getUser().getBigv(),vipIcon);
                nameView.setText(related.getUser().getName());
                contentView.setReplyTextNoMe(related.getContent());
                sourceView.setText(user);
                sourceView.append("的专辑－");
                sourceView.append(buildHighlight(related.getBelongName()));
                timeView.setText(related.getCreatetime());
            }else if (related.getBelongCategory().equals("dynamicPhoto") || related.getBelongCategory().equals("dynamicWord")){
                setItemType(ItemType.DYNAMIC);
                avatar.setCustomImgUrl(ToolUtils.getPhoto(related.getUser().getPhoto(),100,100));
                VipIconHelper.setVipIcon(related.getUser().getBigv(),vipIcon);
                nameView.setText(related.getUser().getName());
                contentView.setReplyTextNoMe(related.getContent());
                // Category 17 switches the label to the forwarded-dynamic wording. An empty belong
                // name falls back to fixed text, so the label is never left blank.
                if (related.getCategory() == 17) {
                    sourceView.setContentText(TextUtils.isEmpty(related.getBelongName()) ? "我转发的动态:转发" : "我转发的动态:" + related.getBelongName());
                }else {
                    sourceView.setContentText(TextUtils.isEmpty(related.getBelongName()) ? "我的动态:我分享的音乐心情" : "我发布的动态:" + related.getBelongName());
                }
                timeView.setText(related.getCreatetime());
            }else if ("dynamicVideo".equals(related.getBelongCategory())) {
                setItemType(ItemType.MV);
                avatar.setCustomImgUrl(ToolUtils.getPhoto(related.getUser().getPhoto(), 100, 100));
                VipIconHelper.setVipIcon(related.getUser().getBigv(), vipIcon);
                nameView.setText(related.getUser().getName());
                contentView.setReplyTextNoMe(related.getContent());
                sourceView.setText(user);
                if (related.getType().equals("videos")) {
                    sourceView.append("的合拍视频－");
                }else {
                    sourceView.append("的视频－");
                }
                sourceView.append(buildHighlight(related.getBelongName()));
                timeView.setText(related.getCreatetime());
            }else if (related.getBelongCategory().equals("guestBook")){
                // REPLY hides sourceLayout in setItemType, so the source text set below is filled
                // in but not shown for guest book entries.
                setItemType(ItemType.REPLY);
                avatar.setCustomImgUrl(ToolUtils.getPhoto(related.getUser().getPhoto(),100,100));
                VipIconHelper.setVipIcon(related.getUser().getBigv(),vipIcon);
                nameView.setText(related.getUser().getName());
                contentView.setReplyTextNoMe(related.getContent());
                if (related.getCategory() == 17) {
                    sourceView.setContentText(TextUtils.isEmpty(related.getBelongName()) ? "我转发的动态:转发" : "我转发的动态:" + related.getBelongName());
                }else {
                    sourceView.setContentText(TextUtils.isEmpty(related.getBelongName()) ? "我的动态:我分享的音乐心情" : "我发布的动态:" + related.getBelongName());
                }
                timeView.setText(related.getCreatetime());
            }else{
                setItemType(ItemType.DYNAMIC);
                avatar.setCustomImgUrl(ToolUtils.getPhoto(related.getUser().getPhoto(),100,100));
                VipIconHelper.setVipIcon(related.getUser().getBigv(),vipIcon);
                nameView.setText(related.getUser().getName());
                contentView.setReplyTextNoMe(related.getContent());
                sourceView.setContentText("不支持的评论消息");
                timeView.setText(related.getCreatetime());
            }
        }

        /**
         * Shows one reply. Avatar, name, time and the deleteable come from the reply and its
         * author. The source line is built from the comment's author (replyUser here) and the
         * content owner. Example: author A on content owned by me gives "A给我的评论:" and then the
         * comment text.
         */
        private void bindReply(Related related1, int loginUserId, Replys replys1) {
            User replyUser = related1.getUser();
            deleteable = replys1;
            replyUserId = replys1.getUser().getId();

            SpannableString user = null;
            if (replyUser.getId() == UserApi.getUserId()){
                user = SpannableString.valueOf("我");
            }else{
                user = SpannableString.valueOf(replyUser.getName());
                user.setSpan(new UserClickableSpan(replyUser), 0, replyUser.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                user.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)),0,replyUser.getName().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            User comment = related1.getBelongUser();
            SpannableString byUser = null;
            if (comment.getId() == UserApi.getUserId()){
                byUser = SpannableString.valueOf("我");
            }else{
                byUser = SpannableString.valueOf(comment.getName());
                byUser.setSpan(new UserClickableSpan(comment), 0, comment.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                byUser.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)),0,comment.getName().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            avatar.setCustomImgUrl(ToolUtils.getPhoto(replys1.getUser().getPhoto(), 100, 100));
            VipIconHelper.setVipIcon(replys1.getUser().getBigv(),vipIcon);
            nameView.setText(replys1.getUser().getName());
            contentView.setReplyTo(replys1, loginUserId);

            timeView.setText(replys1.getCreateTime());

            // GUESTBOOK keeps sourceLayout visible and hides the song area, so no play control
            // appears on reply rows.
            setItemType(ItemType.GUESTBOOK);
            // When the commenter is also the owner, only the first label is shown, without "给".
            if (replyUser.getId() == comment.getId()){
                sourceView.setText(user);
            }else{
                sourceView.setText(user);
                sourceView.append("给");
                sourceView.append(byUser);
            }

            // Only the guest book category is worded as a message; every other category is worded
            // as a comment.
            if (related1.getBelongCategory().equals("guestBook")){
                sourceView.append("的留言:");
            }else{
                sourceView.append("的评论:");
            }
            sourceView.append(related1.getContent());
        }

        /**
         * Player state matters only when the app's current song equals this row's song: state 3
         * shows the spinner, state 5 the pause icon, any other state the play icon.
         */
        private void updatePlayState() {
            if (MyApplication.getInstance().getCurrentPlaySong() != null
                    && MyApplication.getInstance().getCurrentPlaySong().equals(song)){

                switch (PlaybackServiceUtil.getState()) {
                    case 3: showLoading();break;
                    case 5: showPauseIcon();break;
                    default: showPlayIcon();break;
                }

            }else{
                showPlayIcon();
            }
        }

        private void showPlayIcon(){
            // INVISIBLE rather than GONE keeps the spinner's space, so the row layout does not
            // shift when it toggles with the button.
            loadingView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            // The play icon comes from SkinManager, while the pause icon below is set straight
            // from resources.
            playButton.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.operation_icon_play));
        }

        private void showPauseIcon(){
            loadingView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.operation_icon_pause);
        }

        private void showLoading(){
            loadingView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.INVISIBLE);
        }

        /**
         * Colors the whole text with the same skin color used for user names.
         */
        private SpannableString buildHighlight(String text) {
            SpannableString highlight = new SpannableString(text);
            highlight.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)),0,text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return highlight;
        }

        /**
         * Every listed type hides coverView. SONG alone shows the song area, and REPLY alone hides
         * the source area. The default case changes nothing.
         */
        public void setItemType(ItemType itemType){
            this.itemType = itemType;

            switch (itemType){
                case SONG:
                    coverView.setVisibility(View.GONE);
                    songItemLayout.setVisibility(View.VISIBLE);
                    sourceLayout.setVisibility(View.VISIBLE);
                    break;

                case DYNAMIC:
                case GUESTBOOK:
                case MV:
                case SONGLIST:
                    coverView.setVisibility(View.GONE);
                    songItemLayout.setVisibility(View.GONE);
                    sourceLayout.setVisibility(View.VISIBLE);
                    break;

                case REPLY:
                    coverView.setVisibility(View.GONE);
                    songItemLayout.setVisibility(View.GONE);
                    sourceLayout.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Chooses which row sections setItemType shows: SONG for the yc/fc/bz categories, GUESTBOOK
     * for any reply row, REPLY for guest book comments.
     */
    public enum ItemType{
        SONG, DYNAMIC, SONGLIST, REPLY,MV,GUESTBOOK
    }

    /**
     * Makes a user name in the source text open VisitorActivity for that user; the text view must
     * handle link clicks for onClick to fire.
     */
    public class UserClickableSpan extends ClickableSpan{
        private User user;

        public UserClickableSpan(User user){
            this.user = user;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent();
            intent.setClass(contextRef.get(), VisitorActivity.class);
            // The id goes in as a plain extra and the whole user as a Serializable under a second
            // key; the visitor screen reads both keys.
            intent.putExtra("com.dalvotix.client.userId", user.getId());
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.dalvotix.client.userInfo", user);
            intent.putExtras(bundle);
            contextRef.get().startActivity(intent);
        }

        @Override
        public CharacterStyle getUnderlying() {
            KGLog.d("lc", "getUnderlying");
            return super.getUnderlying();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces ClickableSpan's default link color and underline with the skin color and no
            // underline, matching the ForegroundColorSpan set next to it.
            ds.setColor(contextRef.get().getResources().getColor(R.color.b_color_c8));
            ds.setUnderlineText(false);
        }

    }

    /**
     * onItemClick fires from the reply button with the bound item. onItemLongClick adds the
     * comment or reply chosen by bind and the id of its author.
     */
    public interface OnItemActionListener {
        void onItemClick(Related related);
        void onItemLongClick(Related related, Deleteable deleteable, int deleteUserId);
    }
}
