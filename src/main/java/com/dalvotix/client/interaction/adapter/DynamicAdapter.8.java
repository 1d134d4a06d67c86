package com.dalvotix.client.interaction.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.api.AlbumSongsLoader;
import com.dalvotix.client.api.PlaylistSongsLoader;
import com.dalvotix.client.dialog.CommentActionDialog;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.interaction.DynamicUmsReporter;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Feed adapter for Dynamic items. Each holder below binds the item at its position from dynamics
 * and sends delete and essence actions to the optional DynamicActionListener.
 */
public class DynamicAdapter extends BasePathAdapter implements ShareListener {
    protected long timestamp;
    private ArrayList<Dynamic> dynamics;
    private boolean hideFooter;
    private DynamicActionListener listener;
    /**
     * Held weakly, so get() returns null once the activity has been collected; intents and dialogs
     * built from it must tolerate that.
     */
    private final WeakReference<Activity> activityRef;
    protected final LayoutInflater inflater;
    private final int fromType;

    public interface DynamicActionListener {
        void onItemClick(Dynamic dynamic, int position);

        void onDelete(Dynamic dynamic, int position);

        void onDynamicReport(Dynamic dynamic, int position);
    }

    // ------------------------------------------------------------------
    //  歌单/专辑VH
    // ------------------------------------------------------------------
    public class SongListVH extends BaseVH implements AlbumSongsLoader.AlbumSongsCallback, PlaylistSongsLoader.PlaylistSongsCallback {
        private TextView nameText2;
        private TextView ownerText;
        private ViewGroup itemLayout;
        private FrescoDraweeView bgImage;
        private ImageView albumImage;
        private TextView typeText;
        private TextView createTimeText;

        private ImageView playButton;
        private FrescoDraweeView playBg;

        private RelativeLayout playLayout;

        private CommentActionDialog menuDialog;

        public SongListVH(View itemView, PathInfo pi) {
            super(itemView, pi);
            // Views must be found before updateLikeText attaches click listeners to playLayout and
            // itemLayout.
            bindViews8(itemView);
            updateLikeText();
            bindViews(itemView);
        }

        @Override
        public void onSongsLoaded(ArrayList<Song> songs, String tag) {
            // Songs are cached on the Dynamic so later taps skip the loader. currentSongFrom is
            // set after playback starts so isCurrentSongFrom matches this row from then on.
            updateSongs(songs);
            dynamic.setSonglistSongs(songs);
            PlayerController.playSongList(songs, 0, true);
            MyApplication.getInstance().currentSongFrom = dynamic.getBelongId();
        }

        @Override
        public void onShowToast(String code, String message) {
            ToastUtils.show(getContext(), message);
        }

        // 当前正在播放的歌曲是否来自该歌单/专辑
        private boolean isCurrentSongFrom(String songBelongId) {
            String type = MyApplication.getInstance().currentSongFrom;
            Song song = MyApplication.getInstance().getCurrentPlaySong();
            if (song == null || TextUtils.isEmpty(type)) {
                return false;
            }
            return songBelongId.equals(MyApplication.getInstance().currentSongFrom);
        }

        private void updateLikeText() {

            playLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (dynamic == null) {
                        return;
                    }
                    // An empty or missing cache means the first tap. "zj" loads album songs and
                    // any other type loads playlist songs, and onSongsLoaded then starts playback
                    // from index 0.
                    if (dynamic.getSongListSongs() == null || dynamic.getSongListSongs().isEmpty()) {
                        if ("zj".equals(dynamic.getType())) {
                            AlbumSongsLoader.getInstance().loadAlbumSongs(dynamic.getBelongId(), "MyApplication", SongListVH.this);
                        } else {
                            PlaylistSongsLoader.getInstance().loadPlaylistSongs(dynamic.getBelongId(), "MyApplication", SongListVH.this);
                        }
                    } else if (isCurrentSongFrom(dynamic.getBelongId())){
                        if (PlayerController.hasPrevious()) {
                            PlayerController.next();
                        } else {
                            PlayerController.play();
                            DynamicAdapter.this.reportPlayEvent(dynamic);
                        }
                        MyApplication.getInstance().currentSongFrom = dynamic.getBelongId();
                    } else {
                        // This reports before the list restarts at index 0 and the source moves to
                        // this row.
                        DynamicAdapter.this.reportPlayEvent(dynamic);
                        PlayerController.playSongList(dynamic.getSongListSongs(), 0, true);
                        MyApplication.getInstance().currentSongFrom = dynamic.getBelongId();
                    }
                }
            });

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Albums use only the id. The playlist screen takes the whole DJSongList
                    // through the "djsonglist_bundle_data" bundle key.
                    DJSongList djSongList = new DJSongList();
                    djSongList.setId(dynamic.getBelongId());
                    djSongList.setPhotoUrl(dynamic.getFileName());
                    djSongList.setName(dynamic.getDynamicName());
                    if ("zj".equals(dynamic.getType())) {
                        ActivityUtils.toAlbumDetailActivity(SongListVH.this, djSongList.getId(), "互动", "互动动态");
                    } else {
                        Intent intent = new Intent(activityRef.get(), DjListDetailActivity2.class);
                        SingBaseCompatActivity.putPlayData(intent, "互动", "互动动态");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("djsonglist_bundle_data", djSongList);
                        intent.putExtras(bundle);
                        intent.putExtra("fromWhere", "Dynamic");
                        startActivity(intent);
                    }
                }
            });

        }


        @Override
        public void updateExpandState(int position) {
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }
            // dynamic must be set first, because bindItem, setListeners and everything below read
            // it. getUser() is assumed non-null here.
            dynamic = dynamics.get(position);
            bindItem(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(dynamic.getUser().getSignDays());
            bindSupport(DynamicAdapter.this.processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(),verifiedIcon);

            nameText2.setText(dynamic.getDynamicName());

            playBg.setImageURI(dynamic.getFileName());
            bgImage.loadResizedImage(dynamic.getFileName(),20);

            // Only "gd" and "zj" are handled. Any other type leaves these views as the recycled
            // row last bound them.
            if ("gd".equals(dynamic.getType())) {
                typeText.setText("歌单");
                createTimeText.setVisibility(View.GONE);
                albumImage.setVisibility(View.GONE);
            } else if ("zj".equals(dynamic.getType())) {
                createTimeText.setVisibility(View.GONE);
                albumImage.setVisibility(View.VISIBLE);
                if (dynamic.getAlbumCreateTime() > 0) {
                    // The cast to long comes before the multiply, so seconds to milliseconds
                    // cannot overflow int. Example: 1500000000 * 1000 = 1500000000000 ms.
                    createTimeText.setText(DateUtil.getFormatedTime("yyyy-MM-dd", (long) dynamic.getAlbumCreateTime() * 1000));
                } else {
                    createTimeText.setText("");
                }
                typeText.setText("专辑");
            }

            // Type 16 shows the "share" labels and prefers the owner name, falling back to the
            // poster's name. All other types show the "create" labels and the poster.
            if (dynamic.getDynamicType() == 16) {
                if ("gd".equals(dynamic.getType())) {
                    actionText.setText("分享歌单");
                } else if ("zj".equals(dynamic.getType())) {
                    actionText.setText("分享专辑");
                }
                if (TextUtils.isEmpty(dynamic.getOwner())) {
                    ownerText.setText(dynamic.getUser().getName());
                } else {
                    ownerText.setText(dynamic.getOwner());
                }
            } else {
                ownerText.setText(dynamic.getUser().getName());
                if ("gd".equals(dynamic.getType())) {
                    actionText.setText("创建歌单");
                } else if ("zj".equals(dynamic.getType())) {
                    actionText.setText("创建专辑");
                }
            }


            if (isCurrentSongFrom(dynamic.getBelongId())) {
                if (PlayerController.hasPrevious()) {
                    playButton.setImageResource(R.drawable.pause_dynamic_shadow_6999);
                } else {
                    playButton.setImageResource(R.drawable.play_dynamic_shadow_6999);
                }
                // This switch overrides the icon set just above. Player states 3 and 5 show pause
                // and every other state shows play.
                switch (PlayerController.getPlayerState()) {
                    case 3:
                        playButton.setImageResource(R.drawable.pause_dynamic_shadow_6999);
                        break;
                    case 5:
                        playButton.setImageResource(R.drawable.pause_dynamic_shadow_6999);
                        break;
                    default:
                        playButton.setImageResource(R.drawable.play_dynamic_shadow_6999);
                        break;
                }
            } else {
                playButton.setImageResource(R.drawable.play_dynamic_shadow_6999);
            }
        }

        private void bindViews8(View itemView) {
            itemLayout =  itemView.findViewById(R.id.layout_song_item);
            playBg =  itemView.findViewById(R.id.play_bg);
            nameText2 =  itemView.findViewById(R.id.songlist_name);
            ownerText =  itemView.findViewById(R.id.tv_owner);
            typeText =  itemView.findViewById(R.id.musicTv);
            bgImage =  itemView.findViewById(R.id.songlist_bg);
            createTimeText =  itemView.findViewById(R.id.tv_album_create_time);
            albumImage =  itemView.findViewById(R.id.album_img);
            playButton = itemView.findViewById(R.id.play);
            playLayout = itemView.findViewById(R.id.playLayout);
        }

        @Override
        public void onDynamicBoundAt(Dynamic dynamic, int position) {
            super.onDynamicBoundAt(dynamic, position);
            // sourceId stays "1" for dynamic types 1, 2, 3, 5 and 15 and when the dynamic id is
            // empty. Otherwise the dialog is keyed by the dynamic id.
            int type = 1;
            String sourceId = "1";
            if (dynamic.getDynamicType() == 1
                    || dynamic.getDynamicType() == 2
                    || dynamic.getDynamicType() == 3
                    || dynamic.getDynamicType() == 5
                    || dynamic.getDynamicType() == 15
                    || TextUtils.isEmpty(dynamic.getDynamicId())) {
                sourceId = "1";
            } else {
                sourceId = dynamic.getDynamicId();
            }

            // A new dialog is built on every call. Its listeners capture this call's dynamic and
            // position.
            menuDialog = new CommentActionDialog(activityRef.get(), null, sourceId, type, "0", false);
            menuDialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onInsertPlay(Song song) {
                    reportNextPlay(song, dynamic);
                }
            });
            menuDialog.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onReport() {
                    reportComplaint(dynamic, position);
                }
            });
            menuDialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onEssenceClick() {
                    if (DynamicAdapter.this.listener != null && dynamic != null) {
                        // Essence and delete resolve the position again from the holder's current
                        // adapter position, while report uses the position captured at bind time.
                        DynamicAdapter.this.listener.onDynamicReport(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            menuDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onDelete() {
                    if (DynamicAdapter.this.listener != null && dynamic != null) {
                        DynamicAdapter.this.listener.onDelete(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            // Visibility is set after show(), which leaves the delete and report options depending
            // on ownership. The insert-play option is always hidden.
            menuDialog.update(null, sourceId, type, "0");
            menuDialog.show();

            menuDialog.updateEssence(dynamic);

            // Only the poster gets delete. A null user counts as someone else's dynamic and gets
            // report.
            if (dynamic.getUser() != null && dynamic.getUser().getId() == UserApi.getUserId()) {
                menuDialog.setDeleteVisible(true);
                menuDialog.setReportVisible(false);
            } else {
                menuDialog.setDeleteVisible(false);
                menuDialog.setReportVisible(true);
            }
            menuDialog.setInsertPlayVisible(false);
        }

    }

    // ------------------------------------------------------------------
    //  众筹VH
    // ------------------------------------------------------------------
    public class FundingVH extends BaseVH {
        private FrescoDraweeView coverImage;
        private TextView lookBigPhotoText;
        private TextView joinCountText;
        private CommentActionDialog menuDialog;

        public FundingVH(View itemView, PathInfo pi) {
            super(itemView, pi);
            bindViews5(itemView);
            // bindViews must run before updateLikeText, which clears shareLayout's click listener.
            bindViews(itemView);
            updateLikeText();
        }

        @Override
        protected void bindImages() {
            coverImage.setImageURI(dynamic.getFileName());
        }


        private void bindViews5(View itemView) {
            coverImage =  itemView.findViewById(R.id.cover);
            lookBigPhotoText =  itemView.findViewById(R.id.look_big_photo);
            joinCountText =  itemView.findViewById(R.id.join_count);
        }

        private ClickableSpan topicSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (dynamic != null) {
                    // The topic is built locally with placeholder id "-1" and -1L, using the
                    // dynamic's name, url and image.
                    Topic topic = new Topic<>("-1", dynamic.getDynamicName(), dynamic.getUrl(), dynamic.getFileName(), -1L, null);
                    topic.setShareImageUrl(dynamic.getFileName());
                    Intent intent = new Intent();
                    intent.setClass(getContext(), FarmTopicActivity.class);
                    intent.putExtra("topic", topic);
                    intent.putExtra("type", 21301);
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // ClickableSpan would otherwise repaint in the link colour with an underline.
                // Reapplying the skin colour keeps the bracket text matching the
                // ForegroundColorSpan.
                ds.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c10b));
                ds.setUnderlineText(false);
            }
        };

        @Override
        protected void bindContent(int position) {
            contentView.setText(dynamic.getContent());
            // Both spans cover the whole bracketed name. Example: a name of "ABC" gives "【ABC】",
            // length 5, with spans from 0 to 5.
            SpannableString spannableString = new SpannableString("【" + dynamic.getDynamicName() + "】");
            spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c10b)),
                    0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(topicSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // setText comes first and replaces any text from a previous bind, then the clickable
            // name is appended after the content.
            contentView.append(spannableString);
        }

        private void updateLikeText() {
            // Clearing the listener disables sharing for funding rows. The share count is dimmed
            // to 0.4 alpha when the row is bound.
            shareLayout.setOnClickListener(null);

            lookBigPhotoText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ImagePagerActivity.class);
                    ArrayList<String> bigUrls = new ArrayList<String>();
                    // Falls back to the poster's photo when there is no background image. The
                    // pager always opens a single image at index 0.
                    if (TextUtils.isEmpty(dynamic.getBgImage())) {
                        bigUrls.add(dynamic.getUser().getPhoto());
                    } else {
                        bigUrls.add(dynamic.getBgImage());
                    }
                    intent.putExtra("image_urls", bigUrls);
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                    // For fromType 1004 the view is reported without a source path.
                    if (fromType == 1004) {
                        DynamicUmsReporter.reportViewOriginalOnly(dynamic.getId());
                    } else {
                        DynamicUmsReporter.reportViewOriginal(dynamic.getId(), SourcePathHelper.getPrePath(FundingVH.this));
                    }
                }
            });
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
            bindSupport(DynamicAdapter.this.processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(),verifiedIcon);
            // Example: an order count of 12 gives "12人".
            joinCountText.setText(String.format("%s人", dynamic.getOrderNum()));
            actionText.setText("发布众筹");
            shareCountText.setAlpha(0.4f);
        }

        @Override
        public void onDynamicBoundAt(Dynamic dynamic, int position) {
            super.onDynamicBoundAt(dynamic, position);
            int type = 1;
            String sourceId = "1";
            // Auto dynamics, and dynamics with an empty id, key the dialog with "1".
            if (dynamic.isAutoDynamic() || TextUtils.isEmpty(dynamic.getDynamicId())) {
                sourceId = "1";
            } else {
                sourceId = dynamic.getDynamicId();
            }
            menuDialog = new CommentActionDialog(activityRef.get(), null, sourceId, type, "0", false);
            menuDialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onInsertPlay(Song s) {
                    reportNextPlay(s, dynamic);
                }
            });
            menuDialog.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onReport() {
                    reportComplaint(dynamic, position);
                }
            });
            menuDialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onEssenceClick() {
                    if (DynamicAdapter.this.listener != null && dynamic != null) {
                        DynamicAdapter.this.listener.onDynamicReport(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            menuDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onDelete() {
                    if (DynamicAdapter.this.listener != null && dynamic != null) {
                        DynamicAdapter.this.listener.onDelete(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            menuDialog.update(null, sourceId, type, "0");
            menuDialog.show();
            menuDialog.updateEssence(dynamic);
            if (dynamic.getUser() != null && dynamic.getUser().getId() == UserApi.getUserId()) {
                menuDialog.setDeleteVisible(true);
                menuDialog.setReportVisible(false);
            } else {
                menuDialog.setDeleteVisible(false);
                menuDialog.setReportVisible(true);
            }
            menuDialog.setInsertPlayVisible(false);
        }
    }


}
