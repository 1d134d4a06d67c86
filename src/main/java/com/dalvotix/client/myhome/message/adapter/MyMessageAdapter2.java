/*
 * Feeds a RecyclerView with comment and reply messages (Related items). Each row's VH first
 * decides whether to show a reply addressed to the viewer or the top-level comment, then fills the
 * avatar, name, body and a source line and shows the controls that suit the target's
 * belongCategory. The clicks go through the same category strings to open the matching detail,
 * comment or profile screen, and rows about songs also get a play button whose icon follows the
 * player state. The adapter's list, listener and the viewer id read at construction are shared by
 * all holders, while each holder keeps the related, comment and commentUserId left by its last
 * bind for its click handlers, so bind must run before any click is handled.
 */
package com.dalvotix.client.myhome.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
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

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.live.util.HonorPicLoader;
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
import com.dalvotix.client.vlog.VlogEntity;
import com.dalvotix.client.vlog.play.VlogReplyActivity;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.ReplysView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyMessageAdapter2 extends BasePathAdapter {

    /**
     * Held through a WeakReference so the adapter does not keep the context alive; every use reads
     * it again with get().
     */
    private final WeakReference<Context> contextRef;
    private final LayoutInflater inflater;
    /**
     * Never null once the constructor has run, because setRelateds swaps a null argument for an
     * empty list; getItemCount and bind rely on that.
     */
    private ArrayList<Related> relateds;
    /**
     * Read once at construction; bind and bindReply compare reply authors and recipients against
     * it to pick the row's reply.
     */
    private final int currentUserId;
    /**
     * Optional; the reply and long-click handlers check it for null, so clicks do nothing for the
     * listener until setListener is called.
     */
    private OnReplyActionListener listener;

    
    public MyMessageAdapter2(Context context, ArrayList<Related> relateds, PathInfo pathInfo) {
        super(pathInfo);
        this.contextRef = new WeakReference<>(context);
        // The inflater is built before setRelateds runs, and createHolder needs it for every row.
        this.inflater = LayoutInflater.from(contextRef.get());
        this.currentUserId = UserApi.getUserId();
        setRelateds(relateds);
    }

    public void setListener(OnReplyActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replacing the list refreshes the whole view. The check uses ArrayList.equals, which compares
     * element by element, so passing the same instance again (even after changing it in place) or
     * an equal list returns early with no notifyDataSetChanged. A null argument always resets to
     * an empty list and refreshes.
     */
    public void setRelateds(ArrayList<Related> relateds) {
        if (relateds == null) {
            this.relateds = new ArrayList<>();
        } else if (this.relateds != null && this.relateds.equals(relateds)) {
            return;
        } else {
            this.relateds = relateds;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only VH holders.
        bindHolder((VH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public VH createHolder(ViewGroup parent, int viewType) {
        // The adapter itself is passed as the holder's PathInfo, and every row uses the same
        // item_my_comment layout whatever the viewType.
        return new VH(inflater.inflate(R.layout.item_my_comment, parent, false), this);
    }

    public void bindHolder(VH holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return relateds.size();
    }

    /**
     * Binds one Related row. Its click handlers read the fields that bind set last, so a recycled
     * holder always acts on the item it shows now.
     */
    public class VH extends BasePathVH<Related> {

        private ContentType contentType;
        /**
         * One Song per holder, rewritten in place by bindComment and openSource. The play button
         * and updatePlayState compare it with the player's current song, so its id, name, type and
         * user must match the bound item.
         */
        private Song song = new Song();

        private FrescoDraweeView avatarView;
        private ImageView vipIconView;
        private ImageView replyIconView;
        private TextView nameView;
        private ReplysView contentView;
        private FrescoDraweeView coverView;
        private TextView songNameView;
        private ReplysView sourceView;
        private TextView timeView;
        private ImageView playButton;
        private ProgressBar loadingView;
        private View songItemLayout;
        private View sourceLayout;

        /**
         * Every assignment in this class sets it to false, so the song-row and source-line clicks
         * go through onSongItemClick.
         */
        private boolean expanded = false;
        private Related related;
        /**
         * Either the Comments object from related.toComments() (set by bindComment) or the chosen
         * Replys (set by bindReply). commentUserId holds the author of whichever one was shown,
         * and both go to the long-click listener.
         */
        private Deleteable comment;
        private int commentUserId;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);

            // Called on the holder's song before it is filled or played here and in each play or
            // navigation path below.
            markPlayPage(song);
            bindViews(itemView);

            // A click on the row or on the comment body opens the target the message belongs to,
            // chosen by category in openSource.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSource();
                }
            });
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSource();
                }
            });
            // A click on the song row or the source line goes to onSongItemClick, which opens
            // album or song-list detail screens and falls back to openSource for other categories.
            songItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expanded) {
                        openSource();
                    } else {
                        onSongItemClick();
                    }
                }
            });
            sourceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expanded) {
                        openSource();
                    } else {
                        onSongItemClick();
                    }
                }
            });
            replyIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onReplyClick(related);
                }
            });
            // Returns true even when no listener is set, so the long press is always consumed and
            // no click follows it.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) listener.onReplyLongClick(related, comment, commentUserId);
                    return true;
                }
            });
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile of related's reply user, passing the User object along
                    // with its id.
                    ActivityUtils.toVisitorActivity(VH.this, related.getReplyUser().getId(), related.getReplyUser());
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Java && binds tighter than ||, so the test reads (a current song exists and
                    // differs from this one) or (the mode is not 5). For example, if this song is
                    // already current in mode 5, the detail screen is skipped and play is called
                    // directly. If another song is current, the detail screen opens first and then
                    // this song plays.
                    markPlayPage(song);

                    // 5: currently playing
                    if (MyApplication.getInstance().getCurrentPlaySong() != null
                            && !MyApplication.getInstance().getCurrentPlaySong().equals(song)
                            || PlayerFacade.getPlayMode() != 5) {
                        /* 跳转到播放页 */
                        ToolUtils.toMusicDetailOrPlayer(contextRef.get(), song);
                    }
                    PlayerFacade.play(song);
                }
            });


        }

        /**
         * Sends the user to the screen for the commented target, chosen by belongCategory, which
         * must be non-null. The id-based branches parse belongId with Integer.parseInt/valueOf, so
         * a non-numeric id throws NumberFormatException. A category that no branch matches does
         * nothing.
         */
        private void openSource() {
            if (related.getBelongCategory().equals("yc")
                    || related.getBelongCategory().equals("fc")
                    || related.getBelongCategory().equals("bz")) {
                markPlayPage(song);
                // The shared song is refilled from the item here, so a click works even if
                // bindComment did not take the song branch for this row.
                song.setId(Integer.parseInt(related.getBelongId()));
                song.setName(related.getBelongName());
                song.setType(related.getBelongCategory());
                song.setUser(related.getBelongUser());
                ActivityUtils.toMusicCommentActivity(this, song, related.toComments());

                // The comment screen opens first. Playback starts only when this song is not
                // already the player's current song, so it is not restarted.
                if (!song.equals(PlayerFacade.getCurrentSong())) {
                    PlayerFacade.play(song);
                }

            } else if (related.getBelongCategory().equals("dynamicSongList")
                    || related.getBelongCategory().equals("dynamicGD")) {/*跳dj电台*/
                final DJSongList dj = new DJSongList();
                dj.setId(related.getBelongId());
                dj.setName(related.getBelongName());
                dj.setPhotoUrl(related.getBelongFile());
                ActivityUtils.toDJComments(this, dj, related.toComments());
            } else if (related.getBelongCategory().equals("dynamicPhoto")
                    || related.getBelongCategory().equals("dynamicWord")) {
                ActivityUtils.toDynamicDetail(this, related.getBelongId(), related.getCategory(), related.toComments());
            } else if (related.getBelongCategory().equals("dynamicVideo")) {
                // Inside dynamicVideo, type "videos" goes to the dynamic-detail screen and any
                // other type goes to the MV detail screen.
                if (related.getType().equals("videos")) {
                    ActivityUtils.toDynamicDetail(this, related.getBelongId(), related.getCategory(), related.toComments());
                } else {
                    ActivityUtils.toMvDetail(this, related.getBelongId(), related.toComments());
                }
            } else if (related.getBelongCategory().equals("guestBook")) {
                // For guest-book items nothing happens unless the user is logged in. When logged
                // in, a stats report is sent before the visitor page opens with the belongId
                // parsed as the user id.
                if (MyApplication.getInstance().isLogin) {
                    CommunityStats.reportGuestAll(7);
                    ActivityUtils.toVisitorActivity(this, Integer.valueOf(related.getBelongId()), null, 4, related.toComments());
                }
            } else if (related.getBelongCategory().equals("dynamicZj") || related.getBelongCategory().equals("dynamicAlbum")) {
                final AlbumInfo albumInfo = new AlbumInfo();
                albumInfo.setAlbumCode(related.getBelongId());
                albumInfo.setTitle(related.getBelongName());
                ActivityUtils.toAlbumCommendActivity(this, albumInfo, related.toComments());
            } else if (related.getBelongCategory().equals("vlog")) {
                final VlogEntity vlogEntity = new VlogEntity();
                // Integer.parseInt on belongId; the vlog screen receives the comments and this
                // partly filled VlogEntity as the two intent extras.
                vlogEntity.setPid(Integer.parseInt(related.getBelongId()));
                vlogEntity.setTitle(related.getBelongName());
                vlogEntity.setCover_url(related.getBelongFile());
                vlogEntity.setUser_info(related.getBelongUser());

                Intent intent = new Intent(getContext(), VlogReplyActivity.class);
                intent.putExtra("key_comments", related.toComments());
                intent.putExtra("key_object", vlogEntity);

                startActivity(intent);
            }
        }


        /**
         * Opens detail screens for song lists (DJ detail, with the DJSongList under the bundle
         * key) and albums (album detail by code). Every other category goes to openSource instead.
         */
        private void onSongItemClick() {
            if (related.getBelongCategory().equals("dynamicSongList") || related.getBelongCategory().equals("dynamicGD")) {/*dj列表item跳dj详情*/
                DJSongList dj = new DJSongList();
                dj.setId(related.getBelongId());
                dj.setName(related.getBelongName());
                dj.setPhotoUrl(related.getBelongFile());
                Intent intent = new Intent(contextRef.get(), DjListDetailActivity2.class);
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("djsonglist_bundle_data", dj);
                intent.putExtras(bundle2);
                startActivity(intent);
            } else if (related.getBelongCategory().equals("dynamicZj") || related.getBelongCategory().equals("dynamicAlbum")) {
                ActivityUtils.toAlbumDetailActivity(contextRef.get(), related.getBelongId());
            } else {
                openSource();
            }
        }


        /**
         * Looks up the row's views once per holder; bind and setContentType use the fields later,
         * so the ids must exist in item_my_comment.
         */
        private void bindViews(View view) {
            avatarView = (FrescoDraweeView) view.findViewById(R.id.photo);
            vipIconView = (ImageView) view.findViewById(R.id.user_v);
            replyIconView = (ImageView) view.findViewById(R.id.iv_reply);
            nameView = (TextView) view.findViewById(R.id.name);
            contentView = (ReplysView) view.findViewById(R.id.content);
            coverView = (FrescoDraweeView) view.findViewById(R.id.cover);
            songNameView = (TextView)view.findViewById(R.id.song_name);
            sourceView = (ReplysView)view.findViewById(R.id.src_name);
            timeView = (TextView) view.findViewById(R.id.time);
            playButton = (ImageView) view.findViewById(R.id.play);
            loadingView = (ProgressBar) view.findViewById(R.id.loading_song);
            songItemLayout = view.findViewById(R.id.layout_song_item);
            sourceLayout = view.findViewById(R.id.layourt_sorce);
        }

        /**
         * Picks what the row shows. If the viewer owns the target or wrote the comment, the loop
         * walks the replies from the end and takes the first one written by someone else.
         * Otherwise it takes the last reply addressed to the viewer and not written by the viewer.
         * If there is no match, or the list is null or empty, the top-level comment is shown.
         * Example: viewer owns the song, replies [A, viewer, B] gives index 2, B's reply.
         */
        public void bind(int position) {
            related = relateds.get(position);
            // This local list has the same name as the adapter's field, so inside bind relateds
            // means the item's reply list.
            ArrayList<Replys> relateds = related.getReplys();
            if (related.getReplys() != null && related.getReplys().size() > 0) {
                expanded = false;
                Replys reply;
                // Owner branch. Comparing with currentUserId means the viewer's own replies are
                // skipped, so the newest reply from another user is shown.
                if (related.getBelongUser().getId() == currentUserId) {
                    boolean replyMe = false;
                    for (int i = relateds.size() - 1; i >= 0; i--) {
                        if (relateds.get(i).getUser().getId() != currentUserId) {
                            replyMe = true;
                            reply = relateds.get(i);
                            bindReply(related, currentUserId, reply);
                            break;
                        }
                    }
                    if (!replyMe) bindComment();
                } else if (related.getUser().getId() == currentUserId) {
                    boolean replyMe = false;
                    for (int i = relateds.size() - 1; i >= 0; i--) {
                        if (relateds.get(i).getUser().getId() != currentUserId) {
                            replyMe = true;
                            reply = relateds.get(i);
                            bindReply(related, currentUserId, reply);
                            break;
                        }
                    }
                    if (!replyMe) bindComment();
                } else {
                    boolean replyMe = false;
                    for (int i = relateds.size() - 1; i >= 0; i--) {
                        // Third-party item: the row shows a reply only if it was sent to the
                        // viewer by someone else.
                        if (relateds.get(i).getReplyUser().getId() == currentUserId &&
                                relateds.get(i).getUser().getId() != UserApi.getUserId()) {
                            replyMe = true;
                            reply = relateds.get(i);
                            bindReply(related, currentUserId, reply);
                            break;
                        }
                    }
                    if (!replyMe) bindComment();
                }
            } else {
                bindComment();
            }
        }

        /**
         * Shows the top-level comment and records it as the long-click target. The owner label is
         * the plain text "我" when the viewer owns the target. Otherwise it is the owner's name
         * with a click span that opens the profile and a skin colour. Each category branch then
         * sets the content type, the common avatar, badge, name, body and time, plus a source line
         * made for that category.
         */
        private void bindComment() {
            comment = related.toComments();
            // The cast assumes toComments() returns a Comments instance; its user becomes
            // commentUserId for the long-click listener.
            commentUserId = ((Comments) comment).getUser().getId();
            expanded = false;
            User belongUser = related.getBelongUser();
            SpannableString belong = null;
            if (belongUser.getId() == UserApi.getUserId()) {
                belong = SpannableString.valueOf("我");
            } else {
                belong = SpannableString.valueOf(belongUser.getName());
                // Span ranges use the full name length, so getName() must be non-null here.
                belong.setSpan(new UserClickSpan(belongUser), 0, belongUser.getName().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                belong.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), 0,
                        belongUser.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Only the song categories use ContentType.SONG, which shows the song row with the
            // play button. The source line reads "<owner>的歌曲：" and the song title goes into its
            // own view.
            if (related.getBelongCategory().equals("yc")
                    || related.getBelongCategory().equals("fc")
                    || related.getBelongCategory().equals("bz")) {
                setContentType(ContentType.SONG);
                avatarView.setCustomImgUrl(ToolUtils.getPhoto(related.getUser().getPhoto(), 100, 100));
                HonorPicLoader.loadHonorPic(related.getUser().getBigv(), vipIconView);
                nameView.setText(related.getUser().getName());
                contentView.setReplyTextNoMe(related.getContent());
                sourceView.setText(belong);
                sourceView.append("的歌曲：");
                songNameView.setText(related.getBelongName());
                timeView.setText(related.getCreatetime());

                markPlayPage(song);
                song.setId(Integer.parseInt(related.getBelongId()));
                song.setName(related.getBelongName());
                song.setType(related.getBelongCategory());
                song.setUser(related.getBelongUser());
                // Runs after the song is refilled so the play icon reflects this row's song, not
                // the one the recycled holder showed before.
                updatePlayState();
            } else if (related.getBelongCategory().equals("dynamicSongList")
                    || related.getBelongCategory().equals("dynamicGD")) {/*动态歌单、dj恒天*/
                setContentType(ContentType.SONGLIST);
                avatarView.setCustomImgUrl(ToolUtils.getPhoto(related.getUser().getPhoto(), 100, 100));
                HonorPicLoader.loadHonorPic(related.getUser().getBigv(), vipIconView);
                nameView.setText(related.getUser().getName());
                contentView.setReplyTextNoMe(related.getContent());
                sourceView.setText(belong);
                sourceView.append("的歌单－");
                sourceView.append(buildHighlight(related.getBelongName()));
                timeView.setText(related.getCreatetime());
            } else if (related.getBelongCategory().equals("dynamicZj")
                    || related.getBelongCategory().equals("dynamicAlbum")) {/*动态专辑*/
                setContentType(ContentType.SONGLIST);
                avatarView.setCustomImgUrl(ToolUtils.getPhoto(related.getUser().getPhoto(), 100, 100));
                HonorPicLoader.loadHonorPic(related.getUser().getBigv(), vipIconView);
                nameView.setText(related.getUser().getName());
                contentView.setReplyTextNoMe(related.getContent());
                sourceView.setText(belong);
                sourceView.append("的专辑－");
                sourceView.append(buildHighlight(related.getBelongName()));
                timeView.setText(related.getCreatetime());
            } else if (related.getBelongCategory().equals("dynamicPhoto")
                    || related.getBelongCategory().equals("dynamicWord")) {/*动态，图片/文字*/
                setContentType(ContentType.DYNAMIC);
                avatarView.setCustomImgUrl(ToolUtils.getPhoto(related.getUser().getPhoto(), 100, 100));
                HonorPicLoader.loadHonorPic(related.getUser().getBigv(), vipIconView);
                nameView.setText(related.getUser().getName());
                contentView.setReplyTextNoMe(related.getContent());
                // A category of 17 picks the forwarded-post wording and any other value picks the
                // published-post wording; an empty belongName falls back to a fixed text instead
                // of a name.
                if (related.getCategory() == 17) {
                    sourceView.buildContentText(TextUtils.isEmpty(related.getBelongName()) ? "我转发的动态:转发" : "我转发的动态:" + related.getBelongName());

                } else {
                    sourceView.buildContentText(TextUtils.isEmpty(related.getBelongName()) ? "我的动态:我分享的音乐心情" : "我发布的动态:" + related.getBelongName());
                }
                timeView.setText(related.getCreatetime());
            } else if (related.getBelongCategory().equals("dynamicVideo")) {/*动态,mv*/
                setContentType(ContentType.MV);
                avatarView.setCustomImgUrl(ToolUtils.getPhoto(related.getUser().getPhoto(), 100, 100));
                HonorPicLoader.loadHonorPic(related.getUser().getBigv(), vipIconView);
                nameView.setText(related.getUser().getName());
                contentView.setReplyTextNoMe(related.getContent());
                sourceView.setText(belong);
                if (related.getType().equals("videos")) {
                    sourceView.append("的合拍视频－");
                } else {
                    sourceView.append("的视频－");
                }
                sourceView.append(buildHighlight(related.getBelongName()));
                timeView.setText(related.getCreatetime());
            } else if (related.getBelongCategory().equals("guestBook")) {
                // REPLY hides the cover, the song row and the source layout, although the source
                // line is still filled below.
                setContentType(ContentType.REPLY);
                avatarView.setCustomImgUrl(ToolUtils.getPhoto(related.getUser().getPhoto(), 100, 100));
                HonorPicLoader.loadHonorPic(related.getUser().getBigv(), vipIconView);
                nameView.setText(related.getUser().getName());
                contentView.setReplyTextNoMe(related.getContent());
                if (related.getCategory() == 17) {

                    sourceView.buildContentText(TextUtils.isEmpty(related.getBelongName()) ? "我转发的动态:转发" : "我转发的动态:" + related.getBelongName());
                } else {
                    sourceView.buildContentText(TextUtils.isEmpty(related.getBelongName()) ? "我的动态:我分享的音乐心情" : "我发布的动态:" + related.getBelongName());
                }
                timeView.setText(related.getCreatetime());
            } else if (related.getBelongCategory().equals("vlog")) {
                setContentType(ContentType.VLOG);
                avatarView.setCustomImgUrl(ToolUtils.getPhoto(related.getUser().getPhoto(), 100, 100));
                HonorPicLoader.loadHonorPic(related.getUser().getBigv(), vipIconView);
                nameView.setText(related.getUser().getName());
                contentView.setReplyTextNoMe(related.getContent());
                sourceView.setText(belong);
                sourceView.append("的Vlog－");
                sourceView.append(buildHighlight(related.getBelongName()));
                timeView.setText(related.getCreatetime());
            } else {
                setContentType(ContentType.DYNAMIC);
                avatarView.setCustomImgUrl(ToolUtils.getPhoto(related.getUser().getPhoto(), 100, 100));
                HonorPicLoader.loadHonorPic(related.getUser().getBigv(), vipIconView);
                nameView.setText(related.getUser().getName());
                contentView.setReplyTextNoMe(related.getContent());
                sourceView.buildContentText("不支持的评论消息");
                timeView.setText(related.getCreatetime());
            }
        }

        /**
         * Shows the chosen reply instead of the comment. The avatar, badge, name, body and time
         * come from the reply's author, while the source line names the comment's author and the
         * target owner. The reply becomes the long-click target, and the related parameter is the
         * same object as the field, since bind passes it in.
         */
        private void bindReply(Related related, int currentUserId, Replys reply) {

            User user = related.getUser();
            comment = reply;
            commentUserId = reply.getUser().getId();
            SpannableString nick;
            // The comment author's label is "我" for the viewer and otherwise a clickable, coloured
            // name, built the same way as the owner label below.
            if (user.getId() == UserApi.getUserId()) {
                nick = SpannableString.valueOf("我");
            } else {
                nick = SpannableString.valueOf(user.getName());
                nick.setSpan(new UserClickSpan(user), 0, user.getName().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nick.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), 0,
                        user.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            User belongUser = related.getBelongUser();
            SpannableString belong = null;
            if (belongUser.getId() == UserApi.getUserId()) {
                belong = SpannableString.valueOf("我");
            } else {
                belong = SpannableString.valueOf(belongUser.getName());
                belong.setSpan(new UserClickSpan(belongUser), 0, belongUser.getName().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                belong.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), 0,
                        belongUser.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            avatarView.setCustomImgUrl(ToolUtils.getPhoto(reply.getUser().getPhoto(), 100, 100));
            HonorPicLoader.loadHonorPic(reply.getUser().getBigv(), vipIconView);
            nameView.setText(reply.getUser().getName());
            // The body is rendered with the viewer id so ReplysView can format the reply relative
            // to the viewer.
            contentView.setReplyTo(reply, currentUserId);
            timeView.setText(reply.getCreateTime());
            // GUESTBOOK keeps the source layout visible and hides the song row, so reply rows
            // never show a play button.
            setContentType(ContentType.GUESTBOOK);

            if (related.getBelongCategory().equals("guestBook")) {
                // When author and owner are the same user, the short form with a single name is
                // used. Otherwise the line reads "author 给 owner". guestBook items use 留言 and all
                // other categories use 评论.
                if (user.getId() == belongUser.getId()) {
                    sourceView.setText(nick);
                    sourceView.append("的留言:");
                }else{
                    sourceView.setText(nick);
                    sourceView.append("给");
                    sourceView.append(belong);
                    sourceView.append("的留言:");
                }
            } else {
                if (user.getId() == belongUser.getId()) {
                    sourceView.setText(nick);
                    sourceView.append("的评论:");
                }else{
                    sourceView.setText(nick);
                    sourceView.append("给");
                    sourceView.append(belong);
                    sourceView.append("的评论:");
                }
            }
            // The original comment text follows the prefix. For example, author A commenting on
            // B's song produces "A给B的评论:" and then A's comment.
            sourceView.append(related.getContent());
        }

        /**
         * Chooses among loading, pause and play icons. The state codes apply only when this row's
         * song equals the app's current song; any other song shows the play icon.
         */
        private void updatePlayState() {
            if (MyApplication.getInstance().getCurrentPlaySong() != null && MyApplication.getInstance().getCurrentPlaySong().equals(song)) {
                // 3: buffering, 5: playing
                switch (PlayerFacade.getPlayMode()) {
                    case 3:
                        showLoading();
                        break;
                    case 5:
                        showPauseIcon();
                        break;
                    default:
                        showPlayIcon();
                }
            } else {
                showPlayIcon();
            }
        }

        private void showPlayIcon() {
            loadingView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            // The play icon comes from the skin manager, while the pause icon below uses the plain
            // resource.
            playButton.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.operation_icon_play));
        }

        private void showPauseIcon() {
            loadingView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.operation_icon_pause);
        }

        /**
         * INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
         * while loading.
         */
        private void showLoading() {
            loadingView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.INVISIBLE);
        }

        /**
         * Colours the whole text with the skin highlight colour; the SpannableString constructor
         * needs a non-null text.
         */
        private SpannableString buildHighlight(String text) {
            SpannableString src = new SpannableString(text);
            src.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)),
                    0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return src;
        }


        /**
         * Stores the type and sets visibility: only SONG shows the song row, REPLY hides the
         * source layout as well, and every type hides the cover. All seven enum values are
         * handled, so each call sets all three views.
         */
        public void setContentType(ContentType contentType) {
            this.contentType = contentType;
            switch (contentType) {
                case SONG:
                    coverView.setVisibility(View.GONE);
                    songItemLayout.setVisibility(View.VISIBLE);
                    sourceLayout.setVisibility(View.VISIBLE);
                    break;
                case DYNAMIC:
                case MV:
                case GUESTBOOK:
                case SONGLIST:
                case VLOG:
                    coverView.setVisibility(View.GONE);
                    songItemLayout.setVisibility(View.GONE);
                    sourceLayout.setVisibility(View.VISIBLE);
                    break;
                case REPLY:
                    coverView.setVisibility(View.GONE);
                    songItemLayout.setVisibility(View.GONE);
                    sourceLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Makes a user name inside the source text clickable. The click opens VisitorActivity with the
     * user's id and the serialized User in the intent extras.
     */
    public class UserClickSpan extends ClickableSpan {

        private User user;

        public UserClickSpan(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent();
            intent.setClass(contextRef.get(), VisitorActivity.class);
            intent.putExtra("com.dalvotix.client.userId", user.getId());
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.dalvotix.client.userInfo", user);
            intent.putExtras(bundle);
            // Starts the activity from the adapter's stored context rather than from the clicked
            // widget's context.
            contextRef.get().startActivity(intent);
        }

        @Override
        public CharacterStyle getUnderlying() {
            // Only logs and then returns the superclass value.
            KGLog.d("lc", "getUnderlying");
            return super.getUnderlying();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces ClickableSpan's default link styling: without calling super, the text gets
            // the fixed c8 colour from resources and no underline.
            ds.setColor(contextRef.get().getResources().getColor(R.color.b_color_c8));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Row layouts chosen by bindComment and bindReply; setContentType maps each value to the
     * visibility of the cover, song row and source layout.
     */
    public enum ContentType {
        SONG, DYNAMIC, SONGLIST, REPLY, MV, GUESTBOOK,VLOG
    }

    /**
     * Callbacks for the reply icon and the long press; both receive the row's current Related.
     */
    public interface OnReplyActionListener {
        void onReplyClick(Related reply);

        /**
         * The reply and id passed here are the comment or reply chosen by the row's last bind, not
         * always the top-level comment.
         */
        void onReplyLongClick(Related related, Deleteable reply, int commentUserId);
    }
}
