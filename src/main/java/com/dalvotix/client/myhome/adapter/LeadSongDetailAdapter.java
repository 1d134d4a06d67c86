/*
 * Drives a song-list detail screen. Position 0 is a header card for the list described by a
 * LeadEntity, and every later position is a song row handled by BaseComSongAdapter. The header
 * shows the cover, title, owner, memo, share and collect counts and a play-all label. Its buttons
 * go either to the ActionListener set by the host or to dialogs and activities opened here. The
 * self flag switches the header between owner mode (edit, add) and visitor mode (download,
 * collect), and it is passed to the VisitorListStats reports. Callers set the entity, the flag and
 * the listeners, and only the entity setter triggers a rebind.
 */
package com.dalvotix.client.myhome.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.zaltatro.common.share.HorizontalShareDialog;
import com.zaltatro.common.share3.ShareListener;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseComSongAdapter;
import com.dalvotix.client.album.AlbumMemoActivity;
import com.dalvotix.client.dialog.BatchDownloadDialog;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.ui.LeadSongAmendActivity;
import com.dalvotix.client.myhome.visitor.entity.LeadEntity;
import com.dalvotix.client.myhome.visitor.stats.VisitorListStats;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FlowLayout;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.OverTextView;

import java.util.ArrayList;

public class LeadSongDetailAdapter extends BaseComSongAdapter {

    /**
     * Header callbacks the host implements: onPlay comes from the play label or play icon, onAdd
     * from the add icon, onSelect from the select icon and onCollect from the collect area; each
     * tap does nothing while no listener is set.
     */
    public interface ActionListener{
        void onPlay();

        void onAdd();

        void onCollect();

        void onSelect();
    }

    /**
     * List shown in the header; it is null until setLeadEntity is called, and while it is null the
     * header shows blank placeholders and the share, download, memo and owner-avatar taps do
     * nothing.
     */
    private LeadEntity leadEntity;
    private ActionListener actionListener;
    /**
     * Built on the first download tap and reused afterwards, so its listener is registered only
     * once.
     */
    private BatchDownloadDialog songListDialog;

    /**
     * Built on the first share tap and reused; its content and listener are reset on every tap.
     */
    private HorizontalShareDialog shareDialog;
    private ShareListener shareCallback;
    /**
     * A single builder shared by every header bind; it is cleared before each use so the play
     * label never keeps earlier text or spans.
     */
    private SpannableStringBuilder spanBuilder=new SpannableStringBuilder();
    /**
     * Chooses owner or visitor mode for the header buttons, and is also passed to the memo screen
     * and to the stats reports.
     */
    private boolean self;

    public LeadSongDetailAdapter(PathInfo pathInfo, ArrayList<Song> songs,
                                 Activity activity, Handler mHandler) {
        super(pathInfo, songs, activity, mHandler);
    }

    /**
     * notifyDataSetChanged makes the header rebind from the new entity; the song rows are rebound
     * too.
     */
    public void setLeadEntity(LeadEntity leadEntity){
        this.leadEntity=leadEntity;
        notifyDataSetChanged();
    }

    /**
     * No rebind happens here, and bindView reads this flag, so set it before setLeadEntity or
     * before the next refresh if the header is to match.
     */
    public void setSelf(boolean self) {
        this.self = self;
    }

    /**
     * The header always takes one slot: 20 songs give 21 items, and a null or empty list still
     * gives 1 so the header shows.
     */
    @Override
    public int getItemCount() {
        if(songs!=null&&songs.size()>0){
            return songs.size()+1;
        }
        return 0+1;
    }

    public void setCallback(ActionListener actionListener){
        this.actionListener=actionListener;
    }

    public void setShareCallback(ShareListener callback){
        this.shareCallback=callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the header; the adapter passes itself as the PathInfo, and every other
        // view type is built by the base adapter.
        if (viewType == 0) {
            return new HeadViewHolder(inflater
                    .inflate(R.layout.adapter_lead_head_view, null), this);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows past 0 go to the base adapter with the unshifted position.
        if(position>0){
            super.onBindViewHolder(holder, position);
            return;
        }
        // Position 0 is bound only when its holder is a header holder; any other holder there
        // stays unbound.
        if (holder instanceof HeadViewHolder) {
            ((HeadViewHolder)holder).bindView(position);
        }
    }

    /**
     * Header holder; as an inner class it reads the adapter's entity, self flag, listeners and
     * dialogs, and the base adapter's activity and songs, directly.
     */
    public class HeadViewHolder extends TempletBaseVH2 {

        private FrescoDraweeView coverImage;
        private BoldTextView titleText;
        private TextView userName;
        private FrescoDraweeView userIcon;
        private ImageView vIcon;
        private LinearLayout downloadLayout;
        private LinearLayout shareLayout;
        private ImageView downIcon;
        private LinearLayout completeLayout;
        private FlowLayout labelLayout;

        private TextView shareNum;
        private ImageView shareIcon;
        private OverTextView describeText;
        private ImageView describeMore;
        private TextView downText;

        private ImageView playIcon;
        private TextView playName;
        private ImageView selectIcon;
        private ImageView addIcon;
        private LinearLayout collectLayout;
        private ImageView collectIcon;
        private TextView collectNum;

        public HeadViewHolder(View view, PathInfo pathInfo){
            super(view, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            coverImage = (FrescoDraweeView) itemView
                    .findViewById(R.id.iv_dj_icon);
            titleText = (BoldTextView) itemView
                    .findViewById(R.id.songlis_name_tv);
            userIcon = (FrescoDraweeView) itemView
                    .findViewById(R.id.iv_dj_detail_user_icon);
            vIcon = (ImageView) itemView
                    .findViewById(R.id.user_v);
            userName = (TextView) itemView
                    .findViewById(R.id.tv_djdetail_user_name);
            downloadLayout = (LinearLayout) itemView
                    .findViewById(R.id.iv_dj_download_layout);
            downIcon = (ImageView) itemView
                    .findViewById(R.id.iv_dj_down);
            shareLayout = (LinearLayout) itemView
                    .findViewById(R.id.layout_djsonglist_detail_share);
            shareIcon = (ImageView) itemView
                    .findViewById(R.id.iv_dj_share);
            shareNum = (TextView) itemView
                    .findViewById(R.id.tv_di_share_num);
            completeLayout = (LinearLayout) itemView
                    .findViewById(R.id.ll_dj_complete);
            describeText = (OverTextView) itemView
                    .findViewById(R.id.tv_djdetail_describe);
            labelLayout = (FlowLayout) itemView
                    .findViewById(R.id.rl_label);
            describeMore = (ImageView) itemView
                    .findViewById(R.id.iv_djdetail_describe_more);
            downText = (TextView) itemView
                    .findViewById(R.id.tv_dj_down);
            playIcon= (ImageView) itemView.findViewById(R.id.play_icon);
            playName= (TextView) itemView.findViewById(R.id.play_name);
            selectIcon = (ImageView) itemView
                    .findViewById(R.id.play_select);
            addIcon = (ImageView) itemView
                    .findViewById(R.id.play_add);
            collectLayout= (LinearLayout) itemView.findViewById(R.id.iv_dj_collect_layout);
            collectIcon= (ImageView) itemView.findViewById(R.id.iv_dj_collect);
            collectNum= (TextView) itemView.findViewById(R.id.tv_di_collect_num);
        }

        @Override
        protected void setupListeners() {
            // Each tap reports the click and reapplies the current entity and share callback, so a
            // reused dialog never shares an older list.
            shareLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(leadEntity!=null){
                        VisitorListStats.reportListPlayClick(self);
                        if (shareDialog == null) {
                            shareDialog = new HorizontalShareDialog(activity,
                                    leadEntity);
                        }
                        shareDialog.setShareContent(leadEntity);
                        shareDialog.setShareListener(shareCallback);
                        shareDialog.show();
                    }
                }
            });
            // One button with two jobs, matching the icon and label bindView picks from self:
            // owners edit the list and visitors download it.
            downloadLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(leadEntity!=null){
                        if(self){
                            openEditActivity();
                        }else {
                            openDownload();
                        }
                    }
                }
            });
            // Opens the memo page with the entity and the self flag; the describe text and the
            // cover image forward their taps here through performClick, so all three use this one
            // null check.
            describeMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(leadEntity!=null) {
                        Intent i = new Intent(activity, AlbumMemoActivity.class);
                        i.putExtra("key_entity", leadEntity);
                        i.putExtra("isSelf",self);
                        activity.startActivity(i);
                    }
                }
            });
            describeText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    describeMore.performClick();
                }
            });

            selectIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(actionListener!=null){
                        actionListener.onSelect();
                    }
                }
            });

            playName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(actionListener!=null){
                        actionListener.onPlay();
                    }
                }
            });

            // Forwards to the play label so the icon and the label both reach onPlay through the
            // same null check.
            playIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playName.performClick();
                }
            });

            addIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(actionListener!=null){
                        actionListener.onAdd();
                    }
                }
            });

            // Opens the owner's visitor page using only the user id from the entity, with null as
            // the extra argument.
            userIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(leadEntity!=null) {
                        VisitorListStats.reportListClick(self);
                        ActivityUtils.toVisitorActivity(activity, leadEntity.getUser_id(), null);
                    }
                }
            });

            coverImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    describeMore.performClick();
                }
            });

            collectLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(actionListener!=null){
                        actionListener.onCollect();
                    }
                }
            });
        }

        /**
         * Owner path: report the tap, then open the edit screen with the current entity under
         * "key_entity".
         */
        private void openEditActivity() {
            VisitorListStats.reportListTap();
            Intent intent=new Intent(activity, LeadSongAmendActivity.class);
            intent.putExtra("key_entity",leadEntity);
            activity.startActivity(intent);
        }

        /**
         * Checks run in order: a user who is not logged in gets the login prompt and nothing else;
         * a null or empty song list gets a toast; only then is the batch dialog shown.
         */
        private void openDownload() {
            VisitorListStats.reportListSkip();
            if (!MyApplication.getInstance().isLogin) {
                if (activity != null) {
                    LoginPanel.requireLogin(activity);
                }
                return;
            }
            if (songs == null || songs.isEmpty()) {
                ToolUtils.showToast(activity, "亲，当前歌单没有歌曲可以下载哦!");
                return;
            }
            if (songListDialog == null) {
                songListDialog = new BatchDownloadDialog(activity);
                // The download callback only cancels the dialog.
                songListDialog.setOnDownloadListener(new BatchDownloadDialog.OnDownloadListener() {
                    @Override
                    public void onDownload() {
                        songListDialog.cancel();
                    }
                });
            }
            // The songs are set again on every show, so the dialog lists the adapter's current
            // songs rather than those from the first opening.
            songListDialog.setSongs(songs);
            songListDialog.show();
        }

        /**
         * The position is ignored and everything comes from self and leadEntity; the mode switch
         * runs before the null check so it applies even with no entity.
         */
        @Override
        protected void bindView(int position) {
                if(self){
                    downIcon.setImageResource(R.drawable.edit_6980);
                    downText.setText("编辑");
                    collectLayout.setVisibility(View.GONE);
                    addIcon.setVisibility(View.VISIBLE);
                }else{
                    downIcon.setImageResource(R.drawable.download_ffffff_icon);
                    downText.setText("下载");
                    addIcon.setVisibility(View.GONE);
                    collectLayout.setVisibility(View.VISIBLE);
                }

                if(leadEntity!=null){
                    userIcon.setImageURI(leadEntity.getImg());
                    userName.setText(leadEntity.getNick_name());
                    HonorPicLoader.loadHonorPic(leadEntity.getBigV(),vIcon);

                    // A count of zero or less shows the word label instead of a number; the
                    // collect count below follows the same rule.
                    if(leadEntity.getShare_num()>0){
                        shareNum.setText(ToolUtils.getFormatNumber(leadEntity.getShare_num()));
                    }else{
                        shareNum.setText("分享");
                    }

                    coverImage.setImageURI(leadEntity.getCover_img());
                    titleText.setText(leadEntity.getTitle());

                    if(!TextUtils.isEmpty(leadEntity.getMemo())){
                        describeText.setText("简介: "+leadEntity.getMemo());
                    }else{
                        describeText.setText("他有点懒，还没添加简介。");
                    }

                    // A coloured heart marks a collected list and a white heart an uncollected
                    // one.
                    collectIcon.setImageResource(leadEntity.isCollect()?R.drawable.like_fb7272_icon:R.drawable.like_ffffff_icon);

                    if(leadEntity.getCollect_num()>0){
                        collectNum.setText(ToolUtils.getFormatNumber(leadEntity.getCollect_num()));
                    }else{
                        collectNum.setText("收藏");
                    }

                    // A zero or negative count shows the plain label with no count suffix.
                    int songNum=leadEntity.getSong_num();
                    if(songNum<=0){
                        playName.setText("全部播放");
                    }else{
                        spanBuilder.clear();
                        String text=String.format("(共%s首)", songNum);
                        spanBuilder.append("全部播放 "+text);
                        ForegroundColorSpan colorSpan=new ForegroundColorSpan(MyApplication.getContext().getResources().getColor(R.color.text_second));
                        AbsoluteSizeSpan sizeSpan=new AbsoluteSizeSpan(ToolUtils.dip2px(activity,13.0f));
                        // The prefix is four characters plus a space, so the count starts at index
                        // 5; for 12 songs the text is "(共12首)", length 6, so the colour and the
                        // 13dp size cover 5 to 11 and leave the prefix unstyled.
                        spanBuilder.setSpan(colorSpan,5,5+text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanBuilder.setSpan(sizeSpan,5,5+text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        playName.setText(spanBuilder);
                    }

                }else{
                    // With no entity the views are reset to empty text and default labels so a
                    // recycled header does not show an earlier list; vIcon is hidden here, while
                    // the other branch passes it to HonorPicLoader.
                    titleText.setText("");
                    describeText.setText("");
                    userName.setText("");
                    shareNum.setText("分享");
                    playName.setText("全部播放");

                    userIcon.setImageURI("");
                    userName.setText("");
                    vIcon.setVisibility(View.GONE);
                    collectIcon.setImageResource(R.drawable.like_ffffff_icon);
                }

        }

    }

    /**
     * The base menu behaviour runs first, then the long-press is reported with the song id as a
     * string and its type.
     */
    @Override
    public void showSongMenu(Song song) {
        super.showSongMenu(song);
        VisitorListStats.reportListTypeAlt(self,
                String.valueOf(song.getId()),song.getStrType());
    }

    /**
     * The base detail navigation runs first, then the tap is reported with the song id as a string
     * and its type.
     */
    @Override
    public void openSongDetail(Song song) {
        super.openSongDetail(song);
        VisitorListStats.reportListTypeClick(self,
                String.valueOf(song.getId()),song.getStrType());
    }

}
