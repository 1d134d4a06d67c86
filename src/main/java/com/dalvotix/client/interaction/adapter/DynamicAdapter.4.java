package com.dalvotix.client.interaction.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.CommentActionDialog;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.interaction.entity.InAD;
import com.dalvotix.client.interaction.entity.SongObject;
import com.dalvotix.client.interaction.InteractionUmengStats;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.mv.support.NotchUtils;
import com.dalvotix.client.mv.ui.custom_view.Dynamic_MVS_JZVideoPlayerStandard;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.entity.VideoRecordEntity;
import com.dalvotix.client.vlog.VlogEntity;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

// Adapter for the dynamic feed.
public class DynamicAdapter extends BasePathAdapter implements ShareListener {

    private ArrayList<Dynamic> dynamics;
    protected final LayoutInflater inflater;
    /**
     * The activity is held weakly so this adapter does not keep it alive. get() can return null
     * once the activity has been collected.
     */
    private final WeakReference<Activity> activityRef;
    private final int fromType;
    private boolean hideFooter;
    protected long lastId;
    /**
     * This may be null, and every call on it is guarded.
     */
    private DynamicActionListener listener;

    /**
     * Positions passed to these callbacks come from getDataPosition(getAdapterPosition()) at the
     * time of the click.
     */
    public interface DynamicActionListener {

        void onItemClick(Dynamic dynamic, int position);

        void onDynamicReport(Dynamic dynamic, int position);

        void onDelete(Dynamic dynamic, int position);
    }

    /**
     * Views shared by ad rows: the slogan text, the close button and the top title.
     */
    public abstract class AdBaseVH extends BaseVH {

        protected TextView contentTv, titleView;
        protected ImageView closeButton;

        public AdBaseVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            contentTv = (TextView) itemView.findViewById(R.id.content);
            closeButton = (ImageView) itemView.findViewById(R.id.close);
            titleView = (TextView) itemView.findViewById(R.id.tv_top_title);
        }
    }

    /**
     * Ad row whose ad data is a song. It shows the song's title, cover and singer plus a
     * play/pause control.
     */
    public class ADSongVH extends AdBaseVH {
        private SongObject songObject;
        private FrescoDraweeView playBgView;
        private ImageView playIv;
        private ProgressBar loadingPb;
        private TextView songNameTv, singerTv;
        private InAD adData;

        public ADSongVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            findViews(itemView);
            bindClicks(itemView);
        }

        private void bindClicks(View itemView) {
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is recomputed when the click happens, so it reflects any shift
                    // since the row was bound.
                    confirmRemoveInAd(dynamic, adData, getDataPosition(getAdapterPosition()));
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is counted before the song checks, so it is recorded even when no
                    // song can be played.
                    InteractionUmengStats.reportContentRecommendClick(adData.getContent_name());
                    if (songObject == null) return;
                    Song song = songObject.toSong();
                    reportSongPlay(song);

                    // toSong can yield null. reportSongPlay has already been called with that
                    // value by this point.
                    if (song == null) return;
                    // A song without a user gets an empty User before it is passed on.
                    if (song.getUser() == null)
                        song.setUser(new User());

                    ToolUtils.toMusicDetailOrPlayer(activityRef.get(), song);

                    // The detail or player screen opens first. Playback starts only if this song
                    // is not already the current one, so clicking the current song does not
                    // restart it.
                    if (!song.equals(PlayerController.fetchCurrentSong())) {
                        DynamicAdapter.this.playSong(song, dynamic);
                    }
                }
            });

            playIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (songObject == null) return;

                    Song song = songObject.toSong();

                    reportSongPlay(song);
                    if (song == null) return;

                    if (song.getUser() == null)
                        song.setUser(new User());

                    // Unlike the row click, this passes no dynamic, and it calls playSong even
                    // when the song is already current.
                    DynamicAdapter.this.playSong(song, null);

                }
            });
        }

        private void findViews(View view) {
            playBgView = (FrescoDraweeView) view.findViewById(R.id.play_bg);
            playIv = (ImageView) view.findViewById(R.id.play);
            loadingPb = (ProgressBar) view.findViewById(R.id.loading_song);
            songNameTv = (TextView) view.findViewById(R.id.song_name);
            singerTv = (TextView) view.findViewById(R.id.tv_singer);
        }

        @Override
        public void updateExpandState(int position) {
            // The row's dynamic, ad data and song object are cached here, because the click
            // handlers set in the constructor read these fields.
            dynamic = dynamics.get(position);
            adData = dynamic.getmInAD();
            titleView.setText(adData.getTitle());
            // The cast assumes the ad data of a song ad is a SongObject. Any other type throws
            // ClassCastException.
            songObject = (SongObject) adData.getData();

            // An empty slogan hides the content line rather than leaving a blank gap.
            if (TextUtils.isEmpty(adData.getSlogan())) {
                contentTv.setVisibility(View.GONE);
            } else {
                contentTv.setVisibility(View.VISIBLE);
                contentTv.setText(adData.getSlogan());
            }

            songNameTv.setText(songObject.getTitle());
            playBgView.setImageURI(songObject.getImg());

            // With no singer name, the singer line is hidden.
            if (TextUtils.isEmpty(songObject.getUser())) {
                singerTv.setVisibility(View.GONE);
            } else {
                singerTv.setVisibility(View.VISIBLE);
                singerTv.setText(songObject.getUser());
            }

            updatePlayState(songObject.toSong());
        }

        private void updatePlayState(Song song) {
            if (song == null) return;

            Song currentSong = PlayerController.fetchCurrentSong();

            if (currentSong != null) {
                if (currentSong.equals(song)) {

                    // The pause icon appears only when this same song is current and the player
                    // state is 3 or 5. Any other state, another song, or no current song shows the
                    // play icon.
                    int state = PlayerController.getPlayerState();

                    switch (state) {
                        case 3:
                        case 5:
                            showPauseIcon();
                            break;
                        default:
                            showPlayIcon();
                            break;
                    }
                } else {
                    showPlayIcon();
                }
            } else {
                showPlayIcon();
            }
        }

        private void showPlayIcon() {
            // INVISIBLE rather than GONE keeps the loading bar's space in the layout, so the play
            // icon does not shift.
            loadingPb.setVisibility(View.INVISIBLE);
            playIv.setVisibility(View.VISIBLE);
            playIv.setImageResource(R.drawable.play_dynamic_44_6999);
        }

        private void showPauseIcon() {
            loadingPb.setVisibility(View.INVISIBLE);
            playIv.setVisibility(View.VISIBLE);
            playIv.setImageResource(R.drawable.pause_dynamic_44_6999);
        }

    }

    /**
     * Row for a forwarded dynamic whose source is a co-shot video, played inline.
     */
    public class ForwardMVS extends BaseVH {

        private Dynamic_MVS_JZVideoPlayerStandard videoPlayer;
        private TextView titleTv;
        private CommentActionDialog actionDialog;

        /**
         * findViews must run before initVideoJump, because initVideoJump calls methods on
         * videoPlayer. Reversing them leaves videoPlayer null there.
         */
        public ForwardMVS(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);

            findViews(itemView);
            initVideoJump();
            bindViews(itemView);
            bindForwardView(itemView);
        }

        @Override
        public void onDynamicBoundAt(final Dynamic dynamic, final int position) {
            super.onDynamicBoundAt(dynamic, position);

            // 以下类型之外且有动态 id 时，使用该 id
            String originId = "1";
            // The id defaults to "1"; only dynamic types other than 7, 1, 2, 3, 5 and 15 that
            // carry a non-empty dynamic id pass their own id. For example, type 4 with id "88"
            // gives "88", while type 3 with id "88" still gives "1".
            if (dynamic.getDynamicType() != 7 && dynamic.getDynamicType() != 1 && dynamic.getDynamicType() != 2 && dynamic.getDynamicType() != 3
                    && dynamic.getDynamicType() != 5 && dynamic.getDynamicType() != 15 && !TextUtils.isEmpty(dynamic.getDynamicId())) {
                originId = dynamic.getDynamicId();
            }
            // A new dialog is built on every call, so its listeners capture this call's dynamic
            // and position. Complaint uses that captured position, while delete and report
            // recompute the position at click time.
            actionDialog = new CommentActionDialog(activityRef.get(), null, originId, 1, "0", false);
            actionDialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {

                @Override
                public void onInsertPlay(Song song) {
                    insertPlay(song, dynamic);
                }
            });
            actionDialog.setComplaintListener(new CommentActionDialog.OnComplaintListener() {

                @Override
                public void onComplaint() {
                    reportComplaint(dynamic, position);
                }
            });
            actionDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {

                @Override
                public void onDelete() {
                    if (listener != null && dynamic != null) {
                        listener.onDelete(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            actionDialog.setDynamicReportListener(new CommentActionDialog.OnDynamicReportListener() {

                @Override
                public void onDynamicReport() {
                    if (listener != null && dynamic != null) {
                        listener.onDynamicReport(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            actionDialog.update(null, originId, 1, "0");
            actionDialog.show();
            actionDialog.updateEssence(dynamic);
            // Delete is shown only on the signed-in user's own dynamic, and report is shown
            // otherwise, so exactly one of the two is visible.
            if (dynamic.getUser() != null && dynamic.getUser().getId() == UserApi.getUserId()) {
                actionDialog.setDeleteVisible(true);
                actionDialog.setReportVisible(false);
            } else {
                actionDialog.setDeleteVisible(false);
                actionDialog.setReportVisible(true);
            }
            actionDialog.setInsertPlayVisible(false);
        }

        private void initVideoJump() {
            videoPlayer.setJumpInterface(new Dynamic_MVS_JZVideoPlayerStandard.JumpCallback() {

                @Override
                public void onJump(int i) {
                    // onJump passes -1L, while onJumpAt passes the position it was given.
                    ActivityUtils.toVideoRecordPlayerActivity(activityRef.get(), new VideoRecordEntity(dynamic.getForwardSrc()), -1L);
                    reportFromType();
                }

                @Override
                public void onJumpAt(int i, long position) {
                    ActivityUtils.toVideoRecordPlayerActivity(activityRef.get(), new VideoRecordEntity(dynamic.getForwardSrc()), position);
                    reportFromType();
                }
            });
        }

        @Override
        public void updateExpandState(int position) {
            // This method never makes the delete text visible again.
            if (hideFooter)
                deleteText.setVisibility(View.GONE);
            dynamic = dynamics.get(position);
            bindItem(position);
            bindForwardImages(position);
            setFrom(fromType);
            setListeners();

            // getUser() is dereferenced without a check, so every dynamic bound here must have a
            // user.
            hideSignLayout(dynamic.getUser().getSignDays());
            bindSupport(processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);
            if (dynamic.getForwardSrc() != null) {

                videoPlayer.setMvReportInfo(dynamic);
                videoPlayer.setFo(SourcePathHelper.getPrePath(this));
                videoPlayer.setCanStartActivity(this);
                // The MV play URL is built from the forwarded source's belongId.
                videoPlayer.setUp(NotchUtils.buildMvPlayUrl(dynamic.getForwardSrc().getBelongId()), 0, 0, dynamic.getForwardSrc().getDynamicName());
                videoPlayer.setMVid(dynamic.getForwardSrc().getBelongId());
                if (!TextUtils.isEmpty(dynamic.getForwardSrc().getFileName())) {
                    // When the file name is empty, the player's thumbnail is left unchanged.
                    videoPlayer.setThrumImg(dynamic.getForwardSrc().getFileName());
                }
                videoPlayer.setPlayNum(ToolUtils.getFormatNumber(dynamic.getForwardSrc().getPlay()));
                videoPlayer.setPlayDuration(dynamic.getForwardSrc().getDuration());

                float rate = VideoModel.getRate(dynamic.getForwardSrc().getScreenType());
                // The ratio is never allowed below 1. For example, 0.75 becomes 1, and 1.78 is
                // kept as it is.
                rate = rate < 1 ? 1 : rate;
                videoPlayer.setWH(rate);

                String forwardNameString = "";
                if (dynamic.getForwardSrc().getUser() != null) {
                    String name = dynamic.getForwardSrc().getUser().getName();
                    // The mention is written as @{{"id":<id>,"name":"<name>"}}@. For example, id
                    // 42 and name Ann give @{{"id":42,"name":"Ann"}}@. It stays empty when the
                    // forwarded source has no user.
                    forwardNameString = "@{{\"id\":" + dynamic.getForwardSrc().getUser().getId() + ",\"name\":" + "\"" + name + "\"" + "}}@";
                }
                // Any 《 》 already in the name are stripped, because the texts below add their own
                // pair around it. For example, 《Song》 shows as 《Song》, not 《《Song》》.
                String dynamicName = dynamic.getForwardSrc().getDynamicName().replace("《", "").replace("》", "");
                if (TextUtils.isEmpty(dynamic.getForwardSrc().getContent())) {
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    // Type 16 uses the "share" wording and every other type uses the "publish"
                    // wording. When content exists, type 16 shows only the mention and the
                    // content, with no video name.
                    if (16 == dynamic.getForwardSrc().getDynamicType()) {
                        buildContentText(forwardSrcContent, forwardNameString + "分享合拍视频《" + dynamicName + "》", dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    } else {
                        buildContentText(forwardSrcContent, forwardNameString + "发布合拍视频《" + dynamicName + "》", dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    }
                } else {
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    if (16 == dynamic.getForwardSrc().getDynamicType()) {
                        buildContentText(forwardSrcContent, forwardNameString + ": " + dynamic.getForwardSrc().getContent(), dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    } else {
                        buildContentText(forwardSrcContent, forwardNameString + "发布合拍视频《" + dynamicName + "》" + "- " + dynamic.getForwardSrc().getContent(), dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    }
                }
            }
            actionText.setText("转发动态");
        }

        private void findViews(View view) {
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            videoPlayer = (Dynamic_MVS_JZVideoPlayerStandard) view.findViewById(R.id.videoplayer2);
        }
    }

    /**
     * Row for a forwarded dynamic whose source is a Vlog, played inline.
     */
    public class ForwardVLOG extends BaseVH {

        private Dynamic_MVS_JZVideoPlayerStandard videoPlayer;
        private TextView titleTv;
        private CommentActionDialog actionDialog;

        /**
         * findViews must run before initVlogJump, for the same reason as in the MV holder.
         */
        public ForwardVLOG(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);

            findViews(itemView);
            initVlogJump();
            bindViews(itemView);
            bindForwardView(itemView);
        }

        @Override
        public void onDynamicBoundAt(final Dynamic dynamic, final int position) {
            super.onDynamicBoundAt(dynamic, position);

            // 以下类型之外且有动态 id 时，使用该 id
            String originId = "1";
            // Same rule as for forwarded MVs, except that type 20 is also excluded here and so
            // always gets "1".
            if (dynamic.getDynamicType() != 20
                    && dynamic.getDynamicType() != 7
                    && dynamic.getDynamicType() != 1
                    && dynamic.getDynamicType() != 2
                    && dynamic.getDynamicType() != 3
                    && dynamic.getDynamicType() != 5
                    && dynamic.getDynamicType() != 15
                    && !TextUtils.isEmpty(dynamic.getDynamicId())) {
                originId = dynamic.getDynamicId();
            }
            actionDialog = new CommentActionDialog(activityRef.get(), null, originId, 1, "0", false);
            actionDialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onInsertPlay(Song song) {
                    insertPlay(song, dynamic);
                }
            });
            actionDialog.setComplaintListener(new CommentActionDialog.OnComplaintListener() {
                @Override
                public void onComplaint() {
                    reportComplaint(dynamic, position);
                }
            });
            actionDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onDelete() {
                    if (listener != null && dynamic != null) {
                        listener.onDelete(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            actionDialog.setDynamicReportListener(new CommentActionDialog.OnDynamicReportListener() {
                @Override
                public void onDynamicReport() {
                    if (listener != null && dynamic != null) {
                        listener.onDynamicReport(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            actionDialog.update(null, originId, 1, "0");
            actionDialog.show();
            actionDialog.updateEssence(dynamic);
            if (dynamic.getUser() != null && dynamic.getUser().getId() == UserApi.getUserId()) {
                actionDialog.setDeleteVisible(true);
                actionDialog.setReportVisible(false);
            } else {
                actionDialog.setDeleteVisible(false);
                actionDialog.setReportVisible(true);
            }
            actionDialog.setInsertPlayVisible(false);
        }

        private void initVlogJump() {
            videoPlayer.setJumpInterface(new Dynamic_MVS_JZVideoPlayerStandard.JumpCallback() {

                @Override
                public void onJump(int i) {
                    // Integer.valueOf throws NumberFormatException unless belongId is a decimal
                    // integer string. It is parsed again on every jump.
                    ActivityUtils.toVlogPlayActivity(ForwardVLOG.this, new VlogEntity(Integer.valueOf(dynamic.getForwardSrc().getBelongId()).intValue()), -1L);
                }

                @Override
                public void onJumpAt(int i, long position) {
                    ActivityUtils.toVlogPlayActivity(ForwardVLOG.this, new VlogEntity(Integer.valueOf(dynamic.getForwardSrc().getBelongId()).intValue()), position);
                }
            });
        }

        @Override
        public void updateExpandState(int position) {
            if (hideFooter)
                deleteText.setVisibility(View.GONE);
            dynamic = dynamics.get(position);
            bindItem(position);
            bindForwardImages(position);
            setFrom(fromType);
            setListeners();

            hideSignLayout(dynamic.getUser().getSignDays());
            bindSupport(processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);
            if (dynamic.getForwardSrc() != null) {

                videoPlayer.setMvReportInfo(dynamic);
                videoPlayer.setFo(SourcePathHelper.getPrePath(this));
                videoPlayer.setCanStartActivity(this);
                // The Vlog play URL is built from the same belongId through VlogEntity.
                videoPlayer.setUp(VlogEntity.getPlayUrl(dynamic.getForwardSrc().getBelongId()), 0, 0, dynamic.getForwardSrc().getDynamicName());
                videoPlayer.setMVid(dynamic.getForwardSrc().getBelongId());
                if (!TextUtils.isEmpty(dynamic.getForwardSrc().getFileName())) {
                    videoPlayer.setThrumImg(dynamic.getForwardSrc().getFileName());
                }
                videoPlayer.setPlayNum(ToolUtils.getFormatNumber(dynamic.getForwardSrc().getPlay()));
                videoPlayer.setPlayDuration(dynamic.getForwardSrc().getDuration());

                float rate = VideoModel.getRate(dynamic.getForwardSrc().getScreenType());
                rate = rate < 1 ? 1 : rate;
                videoPlayer.setWH(rate);

                String forwardNameString = "";
                if (dynamic.getForwardSrc().getUser() != null) {
                    String name = dynamic.getForwardSrc().getUser().getName();
                    forwardNameString = "@{{\"id\":" + dynamic.getForwardSrc().getUser().getId() + ",\"name\":" + "\"" + name + "\"" + "}}@";
                }
                // The 《 》 are stripped for the same reason as for forwarded MVs, because the Vlog
                // texts also add their own pair.
                String dynamicName = dynamic.getForwardSrc().getDynamicName().replace("《", "").replace("》", "");
                if (TextUtils.isEmpty(dynamic.getForwardSrc().getContent())) {
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    if (16 == dynamic.getForwardSrc().getDynamicType()) {
                        buildContentText(forwardSrcContent, forwardNameString + "分享Vlog视频《" + dynamicName + "》", dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    } else {
                        buildContentText(forwardSrcContent, forwardNameString + "发布Vlog视频《" + dynamicName + "》", dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    }
                } else {
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    if (16 == dynamic.getForwardSrc().getDynamicType()) {
                        buildContentText(forwardSrcContent, forwardNameString + ": " + dynamic.getForwardSrc().getContent(), dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    } else {
                        buildContentText(forwardSrcContent, forwardNameString + "发布Vlog视频《" + dynamicName + "》" + "- " + dynamic.getForwardSrc().getContent(), dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    }
                }
            }
            actionText.setText("转发动态");
        }

        private void findViews(View view) {
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            videoPlayer = (Dynamic_MVS_JZVideoPlayerStandard) view.findViewById(R.id.videoplayer2);
        }
    }

    /**
     * Fallback row for ad types without a dedicated holder. It binds nothing.
     */
    public class ADUnknowVH extends BaseVH {

        public ADUnknowVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        public void updateExpandState(int position) {
        }
    }
}
