package com.dalvotix.client.interaction.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.share3.ShareListener;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.CommentActionDialog;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.interaction.DynamicUmsReporter;
import com.dalvotix.client.interaction.InteractionUmengStats;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.PointWidget;
import com.dalvotix.client.widget.SnapScrollListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 动态列表
 */
public class DynamicAdapter extends BasePathAdapter implements ShareListener {
    private final WeakReference<Activity> activityRef;
    protected final LayoutInflater inflater;
    private final int fromType;
    private int lastPosition = 0;
    protected long lastId;
    private boolean hideFooter;
    private ArrayList<Dynamic> dynamics;
    private DynamicActionListener listener;

    public interface DynamicActionListener {
        void onItemClick(Dynamic dynamic, int position);

        void onDelete(Dynamic dynamic, int position);

        void onDynamicReport(Dynamic dynamic, int position);
    }

    // 分享音乐
    public class SongVH extends BaseVH {

        private FrescoDraweeView playBgImage;
        private ImageView playButton;
        private ViewGroup itemLayout;
        private ProgressBar loadingView;
        private TextView songNameView;
        private TextView singerNameView;
        private CommentActionDialog songMenuDialog;
        private RecyclerView photoRecyclerView;
        private DynamicSongPhotoAdapter photoAdapter;
        private PointWidget pointWidget;
        private PagerSnapHelper snapHelper;
        private TextView bigPhotoButton;

        public SongVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            // initViews must run first, because the next two calls attach listeners to the views
            // it looks up.
            initViews(itemView);
            updateLikeText();
            bindViews(itemView);
        }

        @Override
        protected void bindImages() {
            // This layout shows photos in its own pager, so the shared photo grid always stays
            // hidden.
            photosList.setVisibility(View.GONE);
            if(dynamic.getImages() == null || dynamic.getImages().size() <= 0){
                //显示分享歌曲背景图片
                photoAdapter.setImages((ArrayList<Dynamic.DynamicImage>) null);
                photoAdapter.notifyDataSetChanged();
                photoRecyclerView.setVisibility(View.GONE);
                pointWidget.setVisibility(View.GONE);
                playBgImage.setVisibility(View.VISIBLE);
                // Without a background image, the user's avatar is shown instead and the
                // view-original button is hidden.
                if(TextUtils.isEmpty(dynamic.getBgImage())){
                    playBgImage.setCustomImgUrl(dynamic.getUser().getPhoto());
                    bigPhotoButton.setVisibility(View.GONE);
                }else {
                    playBgImage.setCustomImgUrl(dynamic.getBgImage());
                    bigPhotoButton.setVisibility(View.VISIBLE);
                }
            }else {
                //显示分享音乐图片
                playBgImage.setVisibility(View.GONE);
                bigPhotoButton.setVisibility(View.GONE);
                photoRecyclerView.setVisibility(View.VISIBLE);
                photoAdapter.setImages(dynamic.getImages());
                photoAdapter.notifyDataSetChanged();
                //点指示器。
                if(dynamic.getImages().size() > 1){
                    pointWidget.setVisibility(View.VISIBLE);
                    pointWidget.clearPoints();
                    pointWidget.setPointCount(dynamic.getImages().size());
                    pointWidget.setItemPadding(ToolUtils.dip2px(getContext(),2), 0, 0, 0);
                    pointWidget.setImageResource(R.drawable.song_photo_point_selector);
                    //默认切换到第一个图片
                    int currPoint = 0;
                    RecyclerView.LayoutManager lm = photoRecyclerView.getLayoutManager();
                    // A recycled holder may already be scrolled to another photo, so reading the
                    // snapped view keeps the indicator on the visible page. Before layout there is
                    // no snap view, and the indicator starts at 0.
                    View currSnapView = snapHelper.findSnapView(lm);
                    if (currSnapView != null) {
                        currPoint = lm.getPosition(currSnapView);
                    }
                    pointWidget.setPoint(currPoint);
                }else {
                    pointWidget.setVisibility(View.GONE);
                }
            }
        }

        private void initViews(View itemView) {
            itemLayout = (ViewGroup) itemView.findViewById(R.id.layout_song_item);
            playBgImage = (FrescoDraweeView) itemView.findViewById(R.id.play_bg);
            playButton = (ImageView) itemView.findViewById(R.id.play);
            loadingView = (ProgressBar) itemView.findViewById(R.id.loading_song);
            songNameView = (TextView) itemView.findViewById(R.id.song_name);
            singerNameView = (TextView) itemView.findViewById(R.id.tv_singer);
            photoRecyclerView = itemView.findViewById(R.id.rv_song_photos);
            pointWidget = itemView.findViewById(R.id.pointWidget);
            bigPhotoButton = itemView.findViewById(R.id.look_big_photo);

            photoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            // PagerSnapHelper settles the horizontal list on one photo per swipe. Its snapped
            // position drives the dot indicator.
            snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(photoRecyclerView);
            // The adapter starts with no images. bindImages fills or clears it for each dynamic.
            photoAdapter = new DynamicSongPhotoAdapter(this, null);
            photoAdapter.setOnImageClickListener(new DynamicImageAdapter.OnImageClickListener(){
                @Override
                public void onImageClick(Dynamic.DynamicImage image) {
                    // fromType 1004 reports without the previous source path. Every other origin
                    // includes it.
                    if (DynamicAdapter.this.fromType == 1004) {
                        DynamicUmsReporter.reportViewOriginalOnly(dynamic.getId());
                    } else {
                        DynamicUmsReporter.reportViewOriginal(dynamic.getId(), SourcePathHelper.getPrePath(SongVH.this));
                    }
                }
            });
            photoRecyclerView.setAdapter(photoAdapter);
        }

        private void updateLikeText() {
            //查看大图
            bigPhotoButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ImagePagerActivity.class);
                    ArrayList<String> images = new ArrayList<>();
                   // Same fallback as bindImages: the avatar stands in when there is no background
                   // image. It is the only entry, so index 0 opens it.
                   if(TextUtils.isEmpty(dynamic.getBgImage())){
                       images.add(dynamic.getUser().getPhoto());
                   }else {
                       images.add(dynamic.getBgImage());
                   }
                    intent.putExtra("image_urls", images);
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                    if (DynamicAdapter.this.fromType == 1004) {
                        DynamicUmsReporter.reportViewOriginalOnly(dynamic.getId());
                    } else {
                        DynamicUmsReporter.reportViewOriginal(dynamic.getId(), SourcePathHelper.getPrePath(SongVH.this));
                    }
                }
            });
            photoRecyclerView.addOnScrollListener(new SnapScrollListener(snapHelper, new SnapScrollListener.SnapListener() {
                @Override
                public void onSnapped(int position) {
                    //更新点指示
                    pointWidget.setPoint(position);
                }

                @Override
                public void onStateChanged(RecyclerView recyclerView, int newState) {

                }

                @Override
                public void onScrolled2(RecyclerView recyclerView, int dx, int dy) {

                }
            }));
            photoAdapter.setListener(new AdapterListener() {
                @Override
                public void itemCallBack(ItemHolder holder) {
                    //播放歌曲
                    itemLayout.performClick();
                }
            });
            itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dynamic == null) {
                        return;
                    }
                    Song song = dynamic.getSong();
                    // 开始播放
                    if (song == null) {
                        return;
                    }
                    reportPlay(song);
                    // A song without a user gets an empty User, so later code reading
                    // song.getUser() receives an object rather than null.
                    if (song.getUser() == null) {
                        song.setUser(new User());
                    }
                    // The Umeng play event is sent only when fromType is 0.
                    if (DynamicAdapter.this.fromType == 0) {
                        InteractionUmengStats.reportMasterSongPlay();
                    }
                    ActivityUtils.toPlayerActivity(SongVH.this);
                    // The player screen opens on every tap, but playback starts only when this
                    // song differs from the current one, so tapping the song already playing does
                    // not restart it.
                    if (!song.equals(PlayerController.fetchCurrentSong())) {
                        DynamicAdapter.this.playSong(song, dynamic);
                    }
                }

            });

            playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dynamic == null) {
                        return;
                    }
                    Song song = dynamic.getSong();
                    reportPlay(song);
                    // 开始播放
                    if (song == null) {
                        return;
                    }
                    if (song.getUser() == null) {
                        song.setUser(new User());
                    }

                    // Unlike the item tap, the play button always calls playSong, even for the
                    // song that is already current.
                    DynamicAdapter.this.playSong(song, dynamic);
                    if (DynamicAdapter.this.fromType == 0) {
                        InteractionUmengStats.reportMasterSongPlay();
                    }
                }
            });

        }

        @Override
        public void updateExpandState(int position) {
            // This method only ever hides the delete text. It never makes it visible again.
            if (DynamicAdapter.this.hideFooter) {
                deleteText.setVisibility(View.GONE);
            }

            // The dynamic field must be set before bindItem and the calls below, which read it for
            // this position.
            dynamic = DynamicAdapter.this.dynamics.get(position);

            bindItem(position);
            setFrom(DynamicAdapter.this.fromType);
            setListeners();
            hideSignLayout(dynamic.getUser().getSignDays());
            bindSupport(DynamicAdapter.this.processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);
            updatePlayIcon(dynamic.getSong());

            final String singer;
            // Type 16 is a shared single and shows its own singer text. The singer local is
            // assigned and read only in the other branch.
            if (dynamic.getDynamicType() == 16) {
                actionText.setText("分享单曲");
                songNameView.setText(dynamic.getDynamicName());
                if (TextUtils.isEmpty(dynamic.getSinger())) {
                    singerNameView.setVisibility(View.GONE);
                } else {
                    singerNameView.setText(dynamic.getSinger());
                    singerNameView.setVisibility(View.VISIBLE);
                }
            } else {
                songNameView.setText(dynamic.getDynamicName());
                // "fc", "yc" and "bz" show the uploader's name and choose the action label. For
                // example, "yc" gives "发布原创". Any other type hides the name and reads "发布单曲".
                if ("fc".equals(dynamic.getType())) {
                    singerNameView.setVisibility(View.VISIBLE);
                    singerNameView.setText(dynamic.getUser().getName());
                    singer = "翻唱";
                } else if ("yc".equals(dynamic.getType())) {
                    singerNameView.setVisibility(View.VISIBLE);
                    singerNameView.setText(dynamic.getUser().getName());
                    singer = "原创";
                } else if ("bz".equals(dynamic.getType())) {
                    singerNameView.setVisibility(View.VISIBLE);
                    singerNameView.setText(dynamic.getUser().getName());
                    singer = "伴奏";
                } else {
                    singerNameView.setVisibility(View.GONE);
                    singer = "单曲";
                }
                actionText.setText("发布" + singer);
            }
        }

        @Override
        public void onDynamicBoundAt(final Dynamic dynamic, final int position) {
            super.onDynamicBoundAt(dynamic, position);
            Song song = dynamic.getSong();
            if (song == null) {
                return;
            }
            reportPlay(song);
            if (song.getUser() == null) {
                song.setUser(new User());
            }
            String playDynamicId;
            // Types 1, 2, 3, 5 and 15 always pass "1" as the dynamic id to the song menu. Any
            // other type passes its own dynamic id, and falls back to "1" when that id is empty.
            if(dynamic.getDynamicType() == 1 || dynamic.getDynamicType() == 2 || dynamic.getDynamicType() == 3 || dynamic.getDynamicType() == 5 || dynamic.getDynamicType() == 15){
                playDynamicId = "1";
            }else if(!TextUtils.isEmpty(dynamic.getDynamicId())){
                playDynamicId = dynamic.getDynamicId();
            }else {
                playDynamicId = "1";
            }
            // A new menu dialog is built on every call. Because show() runs before the visibility
            // setters below, those setters change a dialog that is already on screen.
            songMenuDialog = new CommentActionDialog(DynamicAdapter.this.activityRef.get(), song, playDynamicId, 1, "0", false);
            songMenuDialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {

                @Override
                public void onClick4(Song lastSong) {
                    SongVH.this.playSong(lastSong, dynamic);
                }
            });
            songMenuDialog.setReportListener(new CommentActionDialog.OnReportListener() {

                @Override
                public void onClick5() {
                    reportComplaint(dynamic, position);
                }
            });
            songMenuDialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {

                @Override
                public void onClick3() {
                    if (DynamicAdapter.this.listener != null && dynamic != null) {
                        // The position is looked up again when the menu item is chosen, not taken
                        // from bind time, so it matches the list as it stands at that moment.
                        DynamicAdapter.this.listener.onDynamicReport(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            songMenuDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {

                @Override
                public void onClick2() {
                    if (DynamicAdapter.this.listener != null && dynamic != null) {
                        // Same as for the report action: the position is resolved at click time.
                        DynamicAdapter.this.listener.onDelete(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            songMenuDialog.update(song, playDynamicId, 1, "0");
            songMenuDialog.show();
            songMenuDialog.updateEssence(dynamic);
            // The owner of the dynamic gets Delete instead of Report. Everyone else gets Report.
            if (dynamic.getUser() != null && dynamic.getUser().getId() == UserApi.getUserId()) {
                songMenuDialog.setDeleteVisible(true);
                songMenuDialog.setReportVisible(false);
            } else {
                songMenuDialog.setDeleteVisible(false);
                songMenuDialog.setReportVisible(true);
            }
            songMenuDialog.setInsertPlayVisible(true);
        }

        private void updatePlayIcon(Song song) {
            if (song == null) {
                return;
            }

            // Songs are compared with equals, so an equal Song instance returned by the player
            // counts as this one.
            Song curSong = PlayerController.fetchCurrentSong();
            if (curSong == null || !curSong.equals(song)) {
                updateLikeState();
                return;
            }

            // The pause icon shows only when this song is the current one and the player state is
            // 3 or 5. Any other state, or a different or absent current song, shows the play icon.
            switch (PlayerController.getPlayerState()) {
                case 3:
                    updateLikedUsers();
                    break;
                case 5:
                    updateLikedUsers();
                    break;
                default:
                    updateLikeState();
            }
        }

        private void updateLikeState() {
            loadingView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.play_dynamic_44_6999);
        }

        private void updateLikedUsers() {
            loadingView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.pause_dynamic_44_6999);
        }
    }
}
