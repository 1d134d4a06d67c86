package com.dalvotix.client.interaction.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.CommentActionDialog;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.mv.ui.custom_view.Dynamic_MVS_JZVideoPlayerStandard;
import com.dalvotix.client.mv.ui.custom_view.Dynamic_MV_JZVideoPlayerStandard;
import com.dalvotix.client.mv.support.NotchUtils;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.entity.VideoRecordEntity;
import com.dalvotix.client.vlog.VlogEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Adapter for the dynamic feed. Its view holders share the list, the footer flag, the source type,
 * the action listener and the activity. The activity is held through a WeakReference, so
 * activityRef.get() returns null once the activity has been collected, and that null is handed on
 * as is.
 */
public class DynamicAdapter extends BasePathAdapter implements ShareListener {
    protected final LayoutInflater inflater;
    protected long lastId;
    private ArrayList<Dynamic> dynamics;
    private boolean hideFooter;
    private final int fromType;
    private DynamicActionListener listener;
    private final WeakReference<Activity> activityRef;

    /**
     * Callbacks for feed actions. Delete and the essence action report the data position computed
     * at click time.
     */
    public interface DynamicActionListener {
        void onItemClick(Dynamic dynamic, int position);

        void onDelete(Dynamic dynamic, int position);

        void onDynamicReport(Dynamic dynamic, int position);
    }

    /**
     * View holder for an MV dynamic. It plays the URL built from belongId by
     * NotchUtils.buildMvPlayUrl and, unlike MVS and VLOG, sets no width-to-height ratio on the
     * player.
     */
    public class MV extends BaseVH {


        private Dynamic_MV_JZVideoPlayerStandard videoPlayer;
        private TextView titleView;

        private CommentActionDialog actionDialog;

        public MV(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            bindViews6(itemView);
            updateLikeText();
            bindViews(itemView);

        }

        private void bindViews6(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            videoPlayer = (Dynamic_MV_JZVideoPlayerStandard) itemView.findViewById(R.id.videoplayer2);
        }

        private void updateLikeText() {
        }

        @Override
        public void onDynamicBoundAt(final Dynamic item, final int position) {
            super.onDynamicBoundAt(item, position);

            // The comment target id defaults to "1". The item's own dynamicId is used only when
            // its type is outside the listed set and the id is non-empty. A null or empty id
            // always falls back to "1".
            String id = "1";
            if (item.getDynamicType() != 7
                    &&item.getDynamicType() != 1
                    &&item.getDynamicType() != 2
                    &&item.getDynamicType() != 3
                    &&item.getDynamicType() != 5
                    &&item.getDynamicType() != 15
                    &&!TextUtils.isEmpty(item.getDynamicId())) {
                id = item.getDynamicId();
            }

            // A new dialog replaces the previous actionDialog on every call. Its listeners capture
            // this call's item and position.
            actionDialog = new CommentActionDialog(activityRef.get(), null, id, 1, "0", false);
            // 添加下一首播放
            actionDialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onClick4(Song song) {
                    reportNextPlay(song, item);
                }
            });
            // 投诉
            actionDialog.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onClick5() {
                    // The complaint uses the position captured when the dialog was built, unlike
                    // delete and essence, which recompute it on click.
                    reportComplaint(item, position);
                }
            });
            // 加精
            actionDialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onClick3() {
                    if (listener != null && item != null) {
                        // The position is recomputed from getAdapterPosition() at click time
                        // rather than taken from the captured position, so it still matches if
                        // rows moved after binding. The essence entry is routed to
                        // onDynamicReport.
                        listener.onDynamicReport(item, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            // 删除
            actionDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onClick2() {
                    if (listener != null && item != null) {
                        listener.onDelete(item, getDataPosition(getAdapterPosition()));
                    }

                }
            });
            // update() repeats the constructor's id and arguments before show(). Both use the id
            // chosen above.
            actionDialog.update(null, id, 1, "0");
            actionDialog.show();
            // 更新加精
            actionDialog.updateEssence(item);
            // Only the author of the item, matched against UserApi.getUserId(), gets delete
            // instead of report. An item with no user falls to the report branch.
            if (item.getUser() != null && item.getUser().getId() == UserApi.getUserId()) {
                actionDialog.setDeleteVisible(true);
                actionDialog.setReportVisible(false);
            } else {
                actionDialog.setDeleteVisible(false);
                actionDialog.setReportVisible(true);
            }
            // The next-play entry is hidden for every item, even though its listener is set above.
            actionDialog.setInsertPlayVisible(false);
        }

        @Override
        public void updateExpandState(int position) {
            // This only hides the delete text. When hideFooter is false, the visibility is left as
            // it already was.
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }
            // position must be a valid index into dynamics. The dynamic field is assigned first
            // because the rest of this method reads it. Here getUser() must not be null, since
            // nothing checks it before getSignDays().
            dynamic = dynamics.get(position);
            bindItem(position);
            setFrom(fromType);
            setListeners();

            hideSignLayout(dynamic.getUser().getSignDays());
            bindSupport(processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);
            String url = NotchUtils.buildMvPlayUrl(dynamic.getBelongId());
            videoPlayer.setMvReportInfo(dynamic);
            videoPlayer.setFo(SourcePathHelper.getPrePath(MV.this));
            videoPlayer.setCanStartActivity(MV.this);
            videoPlayer.setUp(url, 0, 0, dynamic.getDynamicName());
            videoPlayer.setMVid(dynamic.getBelongId());
            if (!TextUtils.isEmpty(dynamic.getFileName())) {
                videoPlayer.setThrumImg(dynamic.getFileName());
            }
            String playNumber = ToolUtils.getFormatNumber(dynamic.getPlay());
            videoPlayer.setPlayNum(playNumber);
            videoPlayer.setPlayDuration(dynamic.getDuration());
            // Auto-play is turned on only when the global video setting allows it and the player's
            // currentState equals 3. Every other case sets it off explicitly, so a recycled player
            // does not keep an old value.
            if (com.dalvotix.client.setting.VideoSettings.isAutoPlay() && videoPlayer.currentState == 3) {
                videoPlayer.setAutoPlay(true);
            } else {
                videoPlayer.setAutoPlay(false);
            }

            hideSignLayout(dynamic.getUser().getSignDays());
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);


            // Type 16 hides the title and uses the "分享" (share) caption. All other types show the
            // name as the title and use "发布" (publish).
            if (16==dynamic.getDynamicType()){
                titleView.setVisibility(View.GONE);
            }else   {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(dynamic.getDynamicName());
            }

            if (16==dynamic.getDynamicType()){
                actionText.setText("分享视频");
            }else {
                actionText.setText("发布视频");
            }
        }
    }

    /**
     * View holder for a co-shot video dynamic. A jump from the player opens the video record
     * player for the current item.
     */
    public class MVS extends BaseVH {

        private Dynamic_MVS_JZVideoPlayerStandard videoPlayer;
        private TextView titleView;

        private CommentActionDialog actionDialog;

        public MVS(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            bindViews7(itemView);
            updateLikeText();
            bindViews(itemView);

        }

        private void bindViews7(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            videoPlayer = (Dynamic_MVS_JZVideoPlayerStandard) itemView.findViewById(R.id.videoplayer2);
        }

        /**
         * This must run after bindViews7 in the constructor, because videoPlayer stays null until
         * bindViews7 has looked it up. Swapping the two calls throws a NullPointerException.
         */
        private void updateLikeText() {
            videoPlayer.setJumpInterface(new Dynamic_MVS_JZVideoPlayerStandard.JumpCallback() {
                @Override
                public void onJump(int SeekTo) {
                    // The callbacks read the holder's dynamic field when the jump happens, not
                    // when they are created. A recycled holder therefore opens whatever item it is
                    // bound to at that moment. onJump passes -1L where onJumpWithPosition passes
                    // replaySecond. SeekTo is not used.
                    ActivityUtils.toVideoRecordPlayerActivity(activityRef.get(), new VideoRecordEntity(dynamic), -1l);
                    reportFromType();
                }

                @Override
                public void onJumpWithPosition(int SeekTo, long replaySecond) {
                    ActivityUtils.toVideoRecordPlayerActivity(activityRef.get(), new VideoRecordEntity(dynamic), replaySecond);
                    reportFromType();
                }
            });

        }

        @Override
        public void onDynamicBoundAt(final Dynamic item, final int position) {
            super.onDynamicBoundAt(item, position);
            String id = "1";
            if (item.getDynamicType() != 7
                &&item.getDynamicType() != 1
                &&item.getDynamicType() != 2
            &&item.getDynamicType() != 3
            &&item.getDynamicType() != 5
            &&item.getDynamicType() != 15
                &&!TextUtils.isEmpty(item.getDynamicId())
            ) {
                id = item.getDynamicId();
            }

            actionDialog = new CommentActionDialog(activityRef.get(), null, id, 1, "0", false);
            // 添加下一首播放
            actionDialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onClick4(Song song) {
                    reportNextPlay(song, item);
                }
            });
            // 投诉
            actionDialog.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onClick5() {
                    reportComplaint(item, position);
                }
            });
            // 加精
            actionDialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onClick3() {
                    if (listener != null && item != null) {
                        listener.onDynamicReport(item, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            // 删除
            actionDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onClick2() {
                    if (listener != null && item != null) {
                        listener.onDelete(item, getDataPosition(getAdapterPosition()));
                    }

                }
            });
            actionDialog.update(null, id, 1, "0");
            actionDialog.show();
            // 更新加精
            actionDialog.updateEssence(item);
            if (item.getUser() != null && item.getUser().getId() == UserApi.getUserId()) {
                actionDialog.setDeleteVisible(true);
                actionDialog.setReportVisible(false);
            } else {
                actionDialog.setDeleteVisible(false);
                actionDialog.setReportVisible(true);
            }
            actionDialog.setInsertPlayVisible(false);
        }

        @Override
        public void updateExpandState(int position) {
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }
            dynamic = dynamics.get(position);
            bindItem(position);
            setFrom(fromType);
            setListeners();

            hideSignLayout(dynamic.getUser().getSignDays());
            bindSupport(processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);
            String url = NotchUtils.buildMvPlayUrl(dynamic.getBelongId());
            videoPlayer.setMvReportInfo(dynamic);
            videoPlayer.setFo(SourcePathHelper.getPrePath(MVS.this));
            videoPlayer.setCanStartActivity(MVS.this);
            videoPlayer.setUp(url, 0, 0, dynamic.getDynamicName());
            videoPlayer.setMVid(dynamic.getBelongId());
            if (!TextUtils.isEmpty(dynamic.getFileName())) {
                videoPlayer.setThrumImg(dynamic.getFileName());
            }
            String playNumber = ToolUtils.getFormatNumber(dynamic.getPlay());
            videoPlayer.setPlayNum(playNumber);
            videoPlayer.setPlayDuration(dynamic.getDuration());
            // The width-to-height ratio is clamped to at least 1. A ratio of 0.75 is drawn as 1,
            // and 1.5 stays 1.5.
            float widthToHeight = VideoModel.getRate(dynamic.getScreenType());
            videoPlayer.setWH(widthToHeight < 1f ? 1f : widthToHeight);
            if (com.dalvotix.client.setting.VideoSettings.isAutoPlay() && videoPlayer.currentState == 3) {
                videoPlayer.setAutoPlay(true);
            } else {
                videoPlayer.setAutoPlay(false);
            }

            hideSignLayout(dynamic.getUser().getSignDays());
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);


            if (16==dynamic.getDynamicType()){
                titleView.setVisibility(View.GONE);
            }else   {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(dynamic.getDynamicName());
            }

            if (16==dynamic.getDynamicType()){
                actionText.setText("分享合拍视频");
            }else {
                actionText.setText("发布合拍视频");
            }
        }
    }

    /**
     * View holder for a vlog dynamic. The play URL comes from VlogEntity.getPlayUrl, and the
     * duration is converted from milliseconds to seconds before display.
     */
    public class VLOG extends BaseVH {

        private Dynamic_MVS_JZVideoPlayerStandard videoPlayer;
        private TextView titleView;

        private CommentActionDialog actionDialog;

        public VLOG(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            bindViews9(itemView);
            updateLikeText();
            bindViews(itemView);

        }

        private void bindViews9(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            videoPlayer = (Dynamic_MVS_JZVideoPlayerStandard) itemView.findViewById(R.id.videoplayer2);
        }

        /**
         * Like MVS, this needs videoPlayer from bindViews9 first, so the constructor order must
         * stay as it is.
         */
        private void updateLikeText() {
            videoPlayer.setJumpInterface(new Dynamic_MVS_JZVideoPlayerStandard.JumpCallback() {
                @Override
                public void onJump(int SeekTo) {
                    // Integer.parseInt throws NumberFormatException when belongId is null, empty,
                    // not a decimal number, or beyond the int range. The jump then fails instead
                    // of opening the player.
                    ActivityUtils.toVlogPlayActivity(VLOG.this,new VlogEntity(Integer.parseInt(dynamic.getBelongId())));
                }

                @Override
                public void onJumpWithPosition(int SeekTo, long replaySecond) {
                    ActivityUtils.toVlogPlayActivity(VLOG.this,new VlogEntity(Integer.parseInt(dynamic.getBelongId())),replaySecond);
                }
            });

        }

        @Override
        public void onDynamicBoundAt(final Dynamic item, final int position) {
            super.onDynamicBoundAt(item, position);
            String id = "1";
            // Same rule as the other holders, with type 20 also excluded for vlogs.
            if (item.getDynamicType() != 20
                    && item.getDynamicType() != 7
                    &&item.getDynamicType() != 1
                    &&item.getDynamicType() != 2
                    &&item.getDynamicType() != 3
                    &&item.getDynamicType() != 5
                    &&item.getDynamicType() != 15
                    &&!TextUtils.isEmpty(item.getDynamicId())) {
                id = item.getDynamicId();
            }
            actionDialog = new CommentActionDialog(activityRef.get(), null, id, 1, "0", false);
            // 添加下一首播放
            actionDialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onClick4(Song song) {
                    reportNextPlay(song, item);
                }
            });
            // 投诉
            actionDialog.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onClick5() {
                    reportComplaint(item, position);
                }
            });
            // 加精
            actionDialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onClick3() {
                    if (listener != null && item != null) {
                        listener.onDynamicReport(item, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            // 删除
            actionDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onClick2() {
                    if (listener != null && item != null) {
                        listener.onDelete(item, getDataPosition(getAdapterPosition()));
                    }

                }
            });
            actionDialog.update(null, id, 1, "0");
            actionDialog.show();
            // 更新加精
            actionDialog.updateEssence(item);
            if (item.getUser() != null && item.getUser().getId() == UserApi.getUserId()) {
                actionDialog.setDeleteVisible(true);
                actionDialog.setReportVisible(false);
            } else {
                actionDialog.setDeleteVisible(false);
                actionDialog.setReportVisible(true);
            }
            actionDialog.setInsertPlayVisible(false);
        }

        @Override
        public void updateExpandState(int position) {
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }
            dynamic = dynamics.get(position);
            bindItem(position);
            setFrom(fromType);
            setListeners();

            hideSignLayout(dynamic.getUser().getSignDays());
            bindSupport(processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);
            String url = VlogEntity.getPlayUrl(dynamic.getBelongId());
            videoPlayer.setMvReportInfo(dynamic);
            videoPlayer.setFo(SourcePathHelper.getPrePath(VLOG.this));
            videoPlayer.setCanStartActivity(VLOG.this);
            videoPlayer.setUp(url, 0, 0, dynamic.getDynamicName());
            videoPlayer.setMVid(dynamic.getBelongId());
            if (!TextUtils.isEmpty(dynamic.getFileName())) {
                videoPlayer.setThrumImg(dynamic.getFileName());
            }
            String playNumber = ToolUtils.getFormatNumber(dynamic.getPlay());
            videoPlayer.setPlayNum(playNumber);
            // the vlog duration is in milliseconds
            videoPlayer.setPlayDuration(dynamic.getDuration()/1000L);
            float widthToHeight = VideoModel.getRate(dynamic.getScreenType());
            videoPlayer.setWH(widthToHeight < 1f ? 1f : widthToHeight);
            if (com.dalvotix.client.setting.VideoSettings.isAutoPlay() && videoPlayer.currentState == 3) {
                videoPlayer.setAutoPlay(true);
            } else {
                videoPlayer.setAutoPlay(false);
            }

            hideSignLayout(dynamic.getUser().getSignDays());
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);


            if (16==dynamic.getDynamicType()){
                titleView.setVisibility(View.GONE);
            }else   {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(dynamic.getDynamicName());
            }

            if (16==dynamic.getDynamicType()){
                actionText.setText("分享Vlog视频");
            }else {
                actionText.setText("发布Vlog视频");
            }
        }
    }

    /**
     * View holder for a text and picture dynamic. It has no video player, and its images come
     * either from the image list or from a single fileName.
     */
    public class WordVH extends BaseVH {

        private CommentActionDialog actionDialog;


        public WordVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            bindViews10(itemView);
            updateLikeText();
            bindViews(itemView);
        }

        private void bindViews10(View itemView) {
        }

        private void updateLikeText() {
        }

        @Override
        public void onDynamicBoundAt(final Dynamic item, final int position) {
            super.onDynamicBoundAt(item, position);

            String id = "1";
            // This list leaves out 7, unlike the video holders, so type 7 items with a non-empty
            // id use their own dynamicId here.
            if (
            item.getDynamicType()!=1
            && item.getDynamicType()!=2
            &&item.getDynamicType()!=3
            &&item.getDynamicType()!=5
            &&item.getDynamicType()!=15
            &&!TextUtils.isEmpty(item.getDynamicId())) {
                id = item.getDynamicId();
            }

            actionDialog = new CommentActionDialog(activityRef.get(), null, id, 1, "0", false);
            // 添加下一首播放
            actionDialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onClick4(Song song) {
                    reportNextPlay(song, item);
                }
            });
            // 投诉
            actionDialog.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onClick5() {
                    reportComplaint(item, position);
                }
            });
            // 加精
            actionDialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onClick3() {
                    if (listener != null && item != null) {
                        listener.onDynamicReport(item, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            // 删除
            actionDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onClick2() {
                    if (listener != null && item != null) {
                        listener.onDelete(item, getDataPosition(getAdapterPosition()));
                    }

                }
            });
            actionDialog.update(null, id, 1, "0");
            actionDialog.show();
            // 更新加精
            actionDialog.updateEssence(item);
            if (item.getUser() != null && item.getUser().getId() == UserApi.getUserId()) {
                actionDialog.setDeleteVisible(true);
                actionDialog.setReportVisible(false);
            } else {
                actionDialog.setDeleteVisible(false);
                actionDialog.setReportVisible(true);
            }
            actionDialog.setInsertPlayVisible(false);
        }

        @Override
        public void updateExpandState(int position) {
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }
            dynamic = dynamics.get(position);
            bindItem(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(dynamic.getUser().getSignDays());
            bindSupport(processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);



            // A non-empty image list gives the share-picture caption. Otherwise a non-empty
            // fileName is shown as a one-image list, and with neither the caption is cleared and
            // the list is hidden.
            ArrayList<Dynamic.DynamicImage> images = dynamic.getImages();
            if (images != null && !images.isEmpty()) {
                actionText.setText("分享图片");
            } else {

                if (!TextUtils.isEmpty(dynamic.getFileName())) {
                    actionText.setText("分享图片");
                    photosList.setVisibility(View.VISIBLE);
                    // There is a single image built from fileName, so the grid has one column.
                    photosList.setLayoutManager(new GridLayoutManager(activityRef.get(), 1));
                    ArrayList<Dynamic.DynamicImage> list = new ArrayList<>();
                    list.add(new Dynamic.DynamicImage(dynamic.getFileName()));
                    photosAdapter.setImages(list);
                } else {
                    actionText.setText("");
                    photosList.setVisibility(View.GONE);
                }
            }

        }

        @Override
        protected void bindImages() {
            ArrayList<Dynamic.DynamicImage> images = dynamic.getImages();
            if (images != null && !images.isEmpty()) {
                photosList.setVisibility(View.VISIBLE);
                // One image gets a single-column grid, and more get three columns. For example, 4
                // images lay out as a row of 3 and then a row of 1.
                if (images.size() == 1) {
                    photosList.setLayoutManager(new GridLayoutManager(activityRef.get(), 1));
                } else {
                    photosList.setLayoutManager(new GridLayoutManager(activityRef.get(), 3));
                }
                // The adapter is set editable before its images are replaced.
                photosAdapter.setEditable(true);
                photosAdapter.setImages(images);
                photosAdapter.notifyDataSetChanged();
            } else {
                photosList.setVisibility(View.GONE);
            }
        }
    }

}
