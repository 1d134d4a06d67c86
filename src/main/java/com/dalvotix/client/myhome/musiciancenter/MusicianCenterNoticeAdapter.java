/*
 * Shows at most three musician-center notice entries in a RecyclerView, each with its title and
 * the time since it was created, and turns a tap into navigation based on the entry's URL. The
 * adapter builds NoticeViewHolder instances through createTempletHolder, and each holder reads the
 * data entity that the template base binds to it. On a tap the URL is parsed by several KGLinkify
 * helpers and matched in a fixed order: song, positive detail id (video or MV), song list, user
 * page, block, post and album. A URL that matches none of these opens a generic web topic page,
 * and the click is logged before any navigation.
 */
package com.dalvotix.client.myhome.musiciancenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.message.entity.WebMsgBean;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.KGLinkify;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.report.UmsEventReporter;

import java.util.ArrayList;
import java.util.Date;

public class MusicianCenterNoticeAdapter extends TempletRecyclerViewAdapter<WebMsgBean.DataEntity> {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to createTempletHolder, so every row uses the notice layout whatever the
        // viewType.
        return createTempletHolder(parent, viewType);
    }

    public MusicianCenterNoticeAdapter(Context context, ArrayList dataList, String sourcePrefix) {
        super(context, dataList, sourcePrefix);
    }

    @Override
    public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
        // tag, a field of the base adapter, is handed to each holder as its source prefix.
        return new NoticeViewHolder(inflater.inflate(R.layout.item_musicain_center_notice_item,parent,false),tag);
    }

    @Override
    public int getItemCount() {
        // Caps the row count at three: with five entries only the first three rows exist, and with
        // two entries both are shown.
        return super.getItemCount()<=3?super.getItemCount():3;
    }

    public class NoticeViewHolder extends TempletViewHolder<WebMsgBean.DataEntity> {
        private TextView titleView;
        private TextView createTimeView;

        public NoticeViewHolder(View itemView, String sourcePrefix) {
            super(itemView, sourcePrefix);
        }

        @Override
        protected void initViews(View inflated) {
            titleView = (TextView) inflated.findViewById(R.id.title);
            createTimeView = (TextView) inflated.findViewById(R.id.create_time);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entries without a URL do nothing on tap and are not logged.
                    if(TextUtils.isEmpty(data.getUrl())){
                        return;
                    }
                    // The entry id is reported before navigation, so it is logged even if the
                    // branch below opens nothing.
                    MusicianCenterStats.logIdClick(String.valueOf(data.getID()));
                    // Every parser runs on the same URL; which result wins is decided only by the
                    // order of the if-chain below.
                    Song subStance = KGLinkify.getMusicDetailUrl(data.getUrl());
                    int userDetail = KGLinkify.getUserDetailUrl(data.getUrl());
                    String songlistId = KGLinkify.getSonglistUrl(data.getUrl());
                    boolean isAlbum = data.getUrl().contains("site.example/") && data.getUrl().contains("/zj/");
                    boolean isBlock = data.getUrl().contains("site.example/") && data.getUrl().contains("/block?");
                    boolean isPost = data.getUrl().contains("site.example/") && data.getUrl().contains("/post?");
                    // detailId and userDetail come from the same call, so any positive value is
                    // sent to the video/MV branch before the user-page test is reached.
                    int detailId = KGLinkify.getUserDetailUrl(data.getUrl());

                    if(subStance!=null) {
                        ActivityUtils.toMusicCommentActivity(contextRef.get(), subStance);
                    }else if(detailId>0) {
                        // A "type=1" marker in the URL opens the recorded-video player; otherwise
                        // the id opens an MV detail page.
                        if (data.getUrl().contains("type=1")) {
                            UmsEventReporter.reportWholeVideoDetail(16);
                            ActivityUtils.toVideoRecordPlayerActivity(contextRef.get(),detailId,"");
                        } else {
                            ActivityUtils.toMvDetail(contextRef.get(), String.valueOf( detailId));
                        }
                    }else if(songlistId!=null &&!TextUtils.isEmpty(songlistId)){
                        ToolUtils.toSongListDetail(contextRef.get(),new DJSongList(songlistId));
                    }else if(userDetail!=-1){
                        ToolUtils.toUserPage(contextRef.get(), userDetail);
                    }else if(isBlock){
                        // Block and post ids are read from the blockId and postId query parameters
                        // and parsed as integers.
                        String blockId = Uri.parse(data.getUrl()).getQueryParameter("blockId");
                        ActivityUtils.toCmyInfoListActivity(contextRef.get(), "",Integer.parseInt(blockId), "", 13);
                    }else if(isPost){
                        String postId = Uri.parse(data.getUrl()).getQueryParameter("postId");
                        ActivityUtils.toCmyPostDetailActivity(contextRef.get(), Integer.parseInt(postId), null, 8);
                    }else if(isAlbum){
                        int albumId = 0;
                        String url = data.getUrl();
                        // The album id is the text between "/zj/" and the last dot, e.g. a path
                        // ending in "/zj/123.html" yields "123".
                        String albumIdStr = url.substring(url.indexOf("/zj/")+4,url.lastIndexOf("."));
                        boolean isBuyAlbum = false;
                        String sale = Uri.parse(url).getQueryParameter("sale");//"sale=1",专辑就是购买专辑，否则就是专辑详情
                        // A missing or non-numeric sale value makes parseInt throw, which leaves
                        // isBuyAlbum false, so the album detail page opens.
                        try {
                            isBuyAlbum = Integer.parseInt(sale)==1;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // If the id text is not numeric, albumId stays 0 and the raw text goes to
                        // the String overloads below.
                        try {
                            albumId = Integer.parseInt(albumIdStr);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // Ids above zero use the int overloads; zero, from parse failure or a
                        // literal 0, forwards the substring instead.
                        if(albumId > 0){
                            if (isBuyAlbum) {
                                ActivityUtils.toBuyAlbumActivity(contextRef.get(), albumId, "");
                            } else {
                                ActivityUtils.toAlbumDetailActivity(contextRef.get(), albumId);
                            }
                        }else {
                            if (isBuyAlbum) {
                                ActivityUtils.toBuyAlbumActivity(contextRef.get(), albumIdStr, "");
                            } else {
                                ActivityUtils.toAlbumDetailActivity(contextRef.get(), albumIdStr);
                            }
                        }
                    } else {
                        // Any URL not matched above opens in FarmTopicActivity as a topic built
                        // from the entry's title and URL, with its ids set to -1 and a fixed image
                        // for display and sharing.
                        Intent intent = new Intent();
                        intent.setClass(contextRef.get(), FarmTopicActivity.class);
                        intent.putExtra("com.client.sing.web.to.action", "com.client.sing.web.to.app");
                        Topic topic = new Topic("-1", data.getTitle(), data.getUrl(), "",
                                -1L, "-1");
                        topic.setFromType("com.client.sing.web.to.app");
                        topic.setImgUrl("https://static.example/images/app.png");
                        topic.setShareImageUrl("https://static.example/images/app.png");
                        intent.putExtra("topic", topic);
                        contextRef.get().startActivity(intent);
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            titleView.setText(data.getTitle());
            // createTime is multiplied by 1000 because Date takes milliseconds; 1,600,000,000
            // seconds becomes 1,600,000,000,000 ms before DateUtil formats its distance to now.
            createTimeView.setText(DateUtil.twoDateDistance(contextRef.get(),new Date(data.getCreateTime()*1000L),new Date()));
        }
    }
}
