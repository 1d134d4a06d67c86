package com.dalvotix.client.interaction.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.api.AlbumSongsLoader;
import com.dalvotix.client.api.PlaylistSongsLoader;
import com.dalvotix.client.dialog.CommentActionDialog;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.mv.ui.custom_view.Dynamic_MV_JZVideoPlayerStandard;
import com.dalvotix.client.mv.support.NotchUtils;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Feed adapter for dynamics. It holds the host activity only through a WeakReference, so holders
 * do not keep it alive. Every activityRef.get() call here can return null once the activity is
 * collected.
 */
public class DynamicAdapter extends BasePathAdapter implements ShareListener {
    private final int fromType;
    protected long lastId;
    private boolean hideFooter;
    private ArrayList<Dynamic> dynamics;
    private DynamicActionListener listener;
    private final WeakReference<Activity> activityRef;
    protected final LayoutInflater inflater;

    /**
     * Essence and delete report a position recomputed at click time through
     * getDataPosition(getAdapterPosition()). Report uses the position captured when the dialog was
     * built.
     */
    public interface DynamicActionListener {
        void onDynamicReport(Dynamic item, int position);

        void onDelete(Dynamic item, int position);

        void onItemClick(Dynamic dynamic, int position);
    }

    /**
     * Holder for a forwarded video dynamic. bindViews2 runs first so videoPlayer and titleView
     * exist before the shared binders and updateExpandState use them.
     */
    public class ForwardMV extends BaseVH {
        private Dynamic_MV_JZVideoPlayerStandard videoPlayer;
        private CommentActionDialog shareDialog2;
        private TextView titleView;

        public ForwardMV(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            bindViews2(itemView);
            updateLikeText();
            bindViews(itemView);
            bindForwardView(itemView);
        }

        private void updateLikeText() {
        }

        @Override
        public void onDynamicBoundAt(final Dynamic dynamic, final int position) {
            super.onDynamicBoundAt(dynamic, position);
            String belongId = "1";
            if (dynamic.getDynamicType() == 7 || dynamic.getDynamicType() == 1 || dynamic.getDynamicType() == 2 || dynamic.getDynamicType() == 3 || dynamic.getDynamicType() == 5 || dynamic.getDynamicType() == 15 || TextUtils.isEmpty(dynamic.getDynamicId())) {
                belongId = "1";
            } else {
                belongId = dynamic.getDynamicId();
            }
            shareDialog2 = new CommentActionDialog(activityRef.get(), null, belongId, 1, "0", false);
            shareDialog2.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onClick4(Song song) {
                    playSong(song, dynamic);
                }
            });
            shareDialog2.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onClick5() {
                    reportComplaint(dynamic, position);
                }
            });
            shareDialog2.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onClick3() {
                    // Position is resolved when tapped, not when bound, so it follows any inserts
                    // or removals made while the dialog was open.
                    if (listener != null && dynamic != null) {
                        listener.onItemClick(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            shareDialog2.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onClick2() {
                    if (listener != null && dynamic != null) {
                        listener.onDelete(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            shareDialog2.update(null, belongId, 1, "0");
            // The dialog is shown before the essence state and the button visibility are applied,
            // so these calls act on a visible dialog.
            shareDialog2.show();
            shareDialog2.updateEssence(dynamic);
            // Only the author gets delete; everyone else gets report. A dynamic with no user is
            // treated as someone else's.
            if (dynamic.getUser() != null && dynamic.getUser().getId() == UserApi.getUserId()) {//判断一下是否是自己的动态
                shareDialog2.setDeleteVisible(true);
                shareDialog2.setReportVisible(false);
            } else {
                shareDialog2.setDeleteVisible(false);
                shareDialog2.setReportVisible(true);
            }
            // Insert-play is hidden in every case, so the onClick4 listener above is not reachable
            // from this dialog as configured.
            shareDialog2.setInsertPlayVisible(false);
        }

        @Override
        public void updateExpandState(int position) {
            // This only ever hides deleteText; nothing in this method makes it visible again.
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }
            Dynamic dynamic = dynamics.get(position);
            currentDynamic = dynamic;
            bindItem(position);

            bindForwardImages(position);

            //绑定监听事件

            setFrom(fromType);
            setListeners();

            hideSignLayout(dynamics.get(position).getUser().getSignDays());
            bindSupport(DynamicAdapter.this.processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamics.get(position).getUser().getBigv(), verifiedIcon);

            // Without a forward source, the player and forwardSrcContent keep whatever the
            // previous binding left in them.
            if (dynamic.getForwardSrc() != null) {

                videoPlayer.setMvReportInfo(dynamic);
                videoPlayer.setFo(SourcePathHelper.getPrePath(this));
                videoPlayer.setCanStartActivity(this);
                videoPlayer.a(NotchUtils.buildMvPlayUrl(dynamic.getForwardSrc().getBelongId()), 0, 0,
                        dynamic.getForwardSrc().getDynamicName());
                videoPlayer.setMVid(dynamic.getForwardSrc().getBelongId());
                // An empty file name leaves the previous thumbnail in place.
                if (!TextUtils.isEmpty(dynamic.getForwardSrc().getFileName())) {
                    videoPlayer.setThrumImg(dynamic.getForwardSrc().getFileName());
                }
                videoPlayer.setPlayNum(ToolUtils.getFormatNumber(dynamic.getForwardSrc().getPlay()));
                videoPlayer.setPlayDuration(dynamic.getForwardSrc().getDuration());
                String userText = "";
                if (dynamic.getForwardSrc().getUser() != null) {
                    String userName = dynamic.getForwardSrc().getUser().getName();
                    // Mention token, e.g. id 42 and name abc give @{{"id":42,"name":"abc"}}@. With
                    // no forward user the text starts with no mention.
                    userText = "@{{\"id\":" + dynamic.getForwardSrc().getUser().getId() + ",\"name\":\"" + userName + "\"}}@";
                }
                // Strips 《 and 》 so the label wraps the title in exactly one pair, e.g. 《abc》
                // becomes abc and then 发布视频《abc》. getDynamicName() must be non-null here.
                String content = dynamic.getForwardSrc().getDynamicName().replace("《", "").replace("》", "");
                // Both branches show forwardSrcContent. Type 16 picks the 分享视频 wording, or just
                // "user: content" when content exists. Other types always use 发布视频《title》.
                if (TextUtils.isEmpty(dynamic.getForwardSrc().getContent())) {
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    if (16 == dynamic.getForwardSrc().getDynamicType()) {
                        buildContentText(forwardSrcContent, userText + "分享视频" + "《" + content + "》", dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    } else {
                        buildContentText(forwardSrcContent, userText + "发布视频" + "《" + content + "》", dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    }
                } else {
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    if (16 == dynamic.getForwardSrc().getDynamicType()) {
                        buildContentText(forwardSrcContent, userText + ": " + dynamic.getForwardSrc().getContent(), dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    } else {
                        // Example: mention + 发布视频《abc》- hello.
                        buildContentText(forwardSrcContent, userText + "发布视频" + "《" + content + "》" + "- " + dynamic.getForwardSrc().getContent(), dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    }
                }
            }
            actionText.setText("转发动态");
        }

        private void bindViews2(View view) {
            titleView = (TextView) view.findViewById(R.id.title_tv);
            videoPlayer = (Dynamic_MV_JZVideoPlayerStandard) view.findViewById(R.id.videoplayer2);

        }
    }

    /**
     * Holder for a forwarded album ("zj") or playlist ("gd"). It is its own loader callback, so a
     * play tap can fetch the songs first and start playback when they arrive.
     */
    public class ForwardSongListVH extends BaseVH implements AlbumSongsLoader.AlbumSongsCallback, PlaylistSongsLoader.PlaylistSongsCallback {
        private TextView songListNameView;
        private ViewGroup songItemLayout;
        private TextView musicTextView;
        private FrescoDraweeView songListBg;
        private TextView ownerView;
        private TextView createTimeView;
        private ImageView albumImage;
        private ImageView playButton;
        private FrescoDraweeView playBgView;
        private CommentActionDialog shareDialog4;
        private RelativeLayout playLayout;

        /**
         * bindViews3 must run before updateLikeText, which attaches click listeners to playLayout
         * and songItemLayout. Reversing the order would hit null views.
         */
        public ForwardSongListVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            bindViews3(itemView);
            bindViews(itemView);
            bindForwardView(itemView);
            updateLikeText();
        }

        @Override
        public void onDynamicBoundAt(final Dynamic dynamic, final int position) {
            super.onDynamicBoundAt(dynamic, position);

            String belongId = "1";
            if (dynamic.getDynamicType() == 1 || dynamic.getDynamicType() == 2 || dynamic.getDynamicType() == 3 || dynamic.getDynamicType() == 5 || dynamic.getDynamicType() == 15 || TextUtils.isEmpty(dynamic.getDynamicId())) {
                belongId = "1";
            } else {
                belongId = dynamic.getDynamicId();
            }

            shareDialog4 = new CommentActionDialog(activityRef.get(), null, belongId, 1, "0", false);
            //播放
            shareDialog4.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onClick4(Song song) {
                    playSong(song, dynamic);
                }
            });
            //举报
            shareDialog4.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onClick5() {
                    reportComplaint(dynamic, position);

                }
            });

            shareDialog4.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onClick3() {
                    if (listener != null && dynamic != null) {
                        listener.onItemClick(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            //删除
            shareDialog4.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onClick2() {
                    if (listener != null && dynamic != null) {
                        listener.onDelete(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });

            shareDialog4.update(null, belongId, 1, "0");
            shareDialog4.show();
            shareDialog4.updateEssence(dynamic);
            if (dynamic.getUser() != null && dynamic.getUser().getId() == UserApi.getUserId()) {//判断一下是否是自己的动态
                shareDialog4.setDeleteVisible(true);
                shareDialog4.setReportVisible(false);
            } else {
                shareDialog4.setDeleteVisible(false);
                shareDialog4.setReportVisible(true);
            }
            shareDialog4.setInsertPlayVisible(false);

        }

        @Override
        public void updateExpandState(int position) {
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }
            Dynamic dynamic = dynamics.get(position);
            currentDynamic = dynamic;
            bindItem(position);
            bindForwardImages(position);
            //绑定监听事件
            setFrom(fromType);
            setListeners();

            hideSignLayout(dynamics.get(position).getUser().getSignDays());
            bindSupport(DynamicAdapter.this.processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamics.get(position).getUser().getBigv(), verifiedIcon);

            if (dynamic.getForwardSrc() != null) {
                String userText = "";
                if (dynamic.getForwardSrc().getUser() != null) {
                    String userName = dynamic.getForwardSrc().getUser().getName();
                    userText = "@{{\"id\":" + dynamic.getForwardSrc().getUser().getId() + ",\"name\":\"" + userName + "\"}}@";
                }
                songListBg.setUrlSimpleBlurView(dynamic.getForwardSrc().getFileName(), 20);
                // Any type other than "gd" or "zj" leaves musicTextView, createTimeView and
                // albumImage as the last binding set them.
                if ("gd".equals(dynamic.getForwardSrc().getType())) {
                    musicTextView.setText("歌单");
                    createTimeView.setVisibility(View.GONE);
                    albumImage.setVisibility(View.GONE);
                } else if ("zj".equals(dynamic.getForwardSrc().getType())) {
                    createTimeView.setVisibility(View.GONE);
                    albumImage.setVisibility(View.VISIBLE);
                    // The stored time is multiplied by 1000 before yyyy-MM-dd formatting. Zero or
                    // negative clears the text.
                    if (dynamic.getForwardSrc().getAlbumCreateTime() > 0) {
                        createTimeView.setText(DateUtil.getFormatedTime("yyyy-MM-dd", dynamic.getForwardSrc().getAlbumCreateTime() * 1000));
                    } else {
                        createTimeView.setText("");
                    }
                    musicTextView.setText("专辑");
                }

                if (TextUtils.isEmpty(dynamic.getForwardSrc().getContent())) {

                    String tip = getForwardTypeLabel(false);
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    buildContentText(forwardSrcContent, userText + tip, dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                } else {
                    String tip = getForwardTypeLabel(true);
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    buildContentText(forwardSrcContent, userText + tip + dynamic.getForwardSrc().getContent(), dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                }
                songListNameView.setText(dynamic.getForwardSrc().getDynamicName());
                // The owner text is used only for type 16 with a non-empty owner. The fallback
                // reads getForwardSrc().getUser() without the check used above, so a forward
                // source reaching this line needs a user.
                if (dynamic.getForwardSrc().getDynamicType() == 16 && !TextUtils.isEmpty(dynamic.getForwardSrc().getOwner())) {
                    ownerView.setText(dynamic.getForwardSrc().getOwner());
                } else {
                    ownerView.setText(dynamic.getForwardSrc().getUser().getName());
                }
                // Falls back to the forward user's photo when there is no background image.
                playBgView.setImageURI(TextUtils.isEmpty(dynamic.getForwardSrc().getBgImage()) ? dynamic.getForwardSrc().getUser().getPhoto() : dynamic.getForwardSrc().getBgImage());
                // The pause icon appears only when this source is the recorded song source and
                // PlayerController.hasPrevious() is true. Every other case shows play.
                if (isCurrentSongFrom(dynamic.getForwardSrc().getBelongId())) {
                    if (PlayerController.hasPrevious()) {
                        playButton.setImageResource(R.drawable.pause_dynamic_shadow_6999);
                    } else {
                        playButton.setImageResource(R.drawable.play_dynamic_shadow_6999);
                    }
                } else {
                    playButton.setImageResource(R.drawable.play_dynamic_shadow_6999);
                }

            }
            actionText.setText(new StringBuilder("转发动态"));
        }

        @Override
        public void onSongsLoaded(ArrayList<Song> songs, String category) {
            if (currentDynamic.getForwardSrc() == null) {
                return;
            }
            markPlayPages(songs);
            currentDynamic.getForwardSrc().setSonglistSongs(songs);
            PlayerController.playSongList(songs, 0, true);
            MyApplication.getInstance().currentSongFrom = currentDynamic.getForwardSrc().getBelongId();
        }

        @Override
        public void onShowToast(String text, String songname) {
            ToastUtils.show(getContext(), songname);
        }

        /**
         * False when nothing is playing or no source was recorded. belongId must be non-null.
         */
        private boolean isCurrentSongFrom(String belongId) {
            String currentSongFrom = MyApplication.getInstance().currentSongFrom;
            if (MyApplication.getInstance().getCurrentPlaySong() == null || TextUtils.isEmpty(currentSongFrom)) {
                return false;
            }

            if (belongId.equals(MyApplication.getInstance().currentSongFrom)) {
                return true;
            }

            return false;
        }

        private void bindViews3(View view) {
            songItemLayout = (ViewGroup) view.findViewById(R.id.layout_song_item);
            playBgView = (FrescoDraweeView) view.findViewById(R.id.play_bg);
            songListNameView = (TextView) view.findViewById(R.id.songlist_name);
            ownerView = (TextView) view.findViewById(R.id.tv_owner);
            musicTextView = (TextView) view.findViewById(R.id.musicTv);
            songListBg = (FrescoDraweeView) view.findViewById(R.id.songlist_bg);
            createTimeView = (TextView) view.findViewById(R.id.tv_album_create_time);
            albumImage = (ImageView) view.findViewById(R.id.album_img);
            playButton = (ImageView) view.findViewById(R.id.play);
            playLayout = (RelativeLayout) view.findViewById(R.id.playLayout);

        }

        private void updateLikeText() {
            // Debounced play tap with three paths. Cached songs from the current source call
            // next(), or call isPreparing() and report the play. Cached songs from another source
            // report the play and start the list at index 0. With no cache the songs are loaded
            // asynchronously and playback happens in onSongsLoaded.
            playLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (currentDynamic == null) {
                        return;
                    }
                    if (currentDynamic.getForwardSrc() == null) {
                        return;
                    }
                    if (currentDynamic.getForwardSrc().getSongListSongs() != null && !currentDynamic.getForwardSrc().getSongListSongs().isEmpty()) {
                        if (isCurrentSongFrom(currentDynamic.getForwardSrc().getBelongId())) {
                            if (PlayerController.hasPrevious()) {
                                PlayerController.next();
                            } else {
                                PlayerController.isPreparing();
                                DynamicAdapter.this.reportPlayEvent(currentDynamic.getForwardSrc());
                            }
                            // Re-records the same source so later taps and rebinding still treat
                            // it as current.
                            MyApplication.getInstance().currentSongFrom = currentDynamic.getForwardSrc().getBelongId();
                            return;
                        }
                        DynamicAdapter.this.reportPlayEvent(currentDynamic.getForwardSrc());
                        PlayerController.playSongList(currentDynamic.getForwardSrc().getSongListSongs(), 0, true);
                        MyApplication.getInstance().currentSongFrom = currentDynamic.getForwardSrc().getBelongId();

                    } else {

                        // Only "zj" uses the album loader; "gd" and any other type go to the
                        // playlist loader.
                        if ("zj".equals(currentDynamic.getForwardSrc().getType())) {
                            AlbumSongsLoader.getInstance().loadAlbumSongs(currentDynamic.getForwardSrc().getBelongId(), "MyApplication", ForwardSongListVH.this);
                        } else {
                            PlaylistSongsLoader.getInstance().loadPlaylistSongs(currentDynamic.getForwardSrc().getBelongId(), "MyApplication", ForwardSongListVH.this);
                        }
                    }
                }
            });
            // Opens the detail screen: album detail for "zj", otherwise DjListDetailActivity2. The
            // DJSongList is passed serialized under "djsonglist_bundle_data", along with fromWhere
            // "Dynamic".
            songItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentDynamic == null) {
                        return;
                    }

                    if (currentDynamic.getForwardSrc() == null) {
                        return;
                    }
                    DJSongList jSongList = new DJSongList();
                    jSongList.setId(currentDynamic.getForwardSrc().getBelongId());
                    jSongList.setPhotoUrl(currentDynamic.getForwardSrc().getFileName());
                    jSongList.setName(currentDynamic.getForwardSrc().getDynamicName());

                    if ("zj".equals(currentDynamic.getForwardSrc().getType())) {
                        ActivityUtils.toAlbumDetailActivity(ForwardSongListVH.this, jSongList.getId(), new String[]{"互动", "互动动态"});
                    } else {

                        // activityRef.get() may be null here if the activity has been collected.
                        Intent intent = new Intent(activityRef.get(), DjListDetailActivity2.class);
                        SingBaseCompatActivity.putPlayData(intent,"互动","互动动态");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("djsonglist_bundle_data", jSongList);
                        intent.putExtras(bundle);
                        intent.putExtra("fromWhere", "Dynamic");
                        startActivity(intent);
                    }
                }
            });

        }
    }

    /**
     * Holder for a forwarded text or image dynamic. It overrides both image binders to size the
     * grid by image count.
     */
    public class ForwardWordVH extends BaseVH {
        private CommentActionDialog shareDialog6;

        public ForwardWordVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            bindViews4(itemView);
            bindViews(itemView);
            bindForwardView(itemView);
            updateLikeText();
        }

        private void bindViews4(View view) {
        }

        private void updateLikeText() {
        }

        @Override
        public void onDynamicBoundAt(final Dynamic dynamic, final int position) {
            super.onDynamicBoundAt(dynamic, position);

            String belongId = "1";
            if (dynamic.getDynamicType() == 1 || dynamic.getDynamicType() == 2 || dynamic.getDynamicType() == 3 || dynamic.getDynamicType() == 5 || dynamic.getDynamicType() == 15 || TextUtils.isEmpty(dynamic.getDynamicId())) {
                belongId = "1";
            } else {
                belongId = dynamic.getDynamicId();
            }

            shareDialog6 = new CommentActionDialog(activityRef.get(), null, belongId, 1, "0", false);
            //播放
            shareDialog6.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onClick4(Song song) {
                    playSong(song, dynamic);
                }
            });
            //举报
            shareDialog6.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onClick5() {
                    reportComplaint(dynamic, position);

                }
            });

            shareDialog6.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onClick3() {
                    if (listener != null && dynamic != null) {
                        listener.onItemClick(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            //删除
            shareDialog6.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onClick2() {
                    if (listener != null && dynamic != null) {
                        listener.onDelete(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });

            shareDialog6.update(null, belongId, 1, "0");
            shareDialog6.show();
            shareDialog6.updateEssence(dynamic);
            if (dynamic.getUser() != null && dynamic.getUser().getId() == UserApi.getUserId()) {//判断一下是否是自己的动态
                shareDialog6.setDeleteVisible(true);
                shareDialog6.setReportVisible(false);
            } else {
                shareDialog6.setDeleteVisible(false);
                shareDialog6.setReportVisible(true);
            }
            shareDialog6.setInsertPlayVisible(false);

        }

        @Override
        protected void bindImages() {
            ArrayList<Dynamic.DynamicImage> images = currentDynamic.getImages();
            if (images == null || images.isEmpty()) {
                photosList.setVisibility(View.GONE);
                return;
            }
            photosList.setVisibility(View.VISIBLE);
            if (images.size() == 1) {
                photosList.setLayoutManager(new GridLayoutManager(activityRef.get(), 1));
            } else {
                photosList.setLayoutManager(new GridLayoutManager(activityRef.get(), 3));
            }
            photosAdapter.setEditable(true);
            photosAdapter.setImages(images);
            photosAdapter.notifyDataSetChanged();
        }

        @Override
        protected void bindForwardImages(int position) {
            // Skipped when the layout has no forward photo list. When it exists, getForwardSrc()
            // is dereferenced without a check, and updateExpandState calls this before its own
            // forward-source null check.
            if (forwardPhotosList != null) {
                ArrayList<Dynamic.DynamicImage> images = currentDynamic.getForwardSrc().getImages();
                if (images == null || images.isEmpty()) {
                    forwardPhotosList.setVisibility(View.GONE);
                    return;
                }
                forwardPhotosList.setVisibility(View.VISIBLE);
                if (images.size() == 1) {
                    forwardPhotosList.setLayoutManager(new GridLayoutManager(activityRef.get(), 1));
                } else {
                    forwardPhotosList.setLayoutManager(new GridLayoutManager(activityRef.get(), 3));
                }
                forwardPhotosAdapter.setEditable(true);
                forwardPhotosAdapter.setImages(images);
                forwardPhotosAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void updateExpandState(int position) {
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }
            Dynamic dynamic = dynamics.get(position);
            currentDynamic = dynamic;
            bindItem(position);
            bindForwardImages(position);
            //绑定监听事件
            setFrom(fromType);
            setListeners();

            hideSignLayout(dynamics.get(position).getUser().getSignDays());
            bindSupport(DynamicAdapter.this.processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamics.get(position).getUser().getBigv(), verifiedIcon);

            if (dynamic.getForwardSrc() != null) {
                String userText = "";
                if (dynamic.getForwardSrc().getUser() != null) {
                    String userName = dynamic.getForwardSrc().getUser().getName();
                    userText = "@{{\"id\":" + dynamic.getForwardSrc().getUser().getId() + ",\"name\":\"" + userName + "\"}}@";
                }

                // The label variant depends on whether the forward source has content. When it
                // does, the content is appended directly after the label.
                if (TextUtils.isEmpty(dynamic.getForwardSrc().getContent())) {
                    String tip = getForwardTypeLabel(false);

                    forwardSrcContent.setVisibility(View.VISIBLE);
                    buildContentText(forwardSrcContent, userText + tip, dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                } else {
                    String tip = getForwardTypeLabel(true);
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    buildContentText(forwardSrcContent, userText + tip + dynamic.getForwardSrc().getContent(), dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                }
            }
            actionText.setText(new StringBuilder("转发动态"));
        }
    }
}
