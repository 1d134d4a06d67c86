/*
 * Lists web notifications in a RecyclerView, each row showing a relative time, a title and an HTML
 * body, with a detail area shown only when the notification has a URL. Body images come from an
 * ImageGetter that checks the image loader's memory cache, then its disk cache, and otherwise
 * starts a download and shows a placeholder. When a download finishes, the body is rendered again
 * so the getter runs once more. Tapping a row inspects its URL and opens the matching screen (song
 * comments, video, song list, user page, community block or post, album), with a web topic screen
 * as the fallback.
 */
package com.dalvotix.client.myhome.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.message.entity.WebMsgBean;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.KGLinkify;
import com.dalvotix.client.util.TextViewUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.report.UmsEventReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.XMLReader;

public class WebNotificationAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * 60dp converted to pixels once. The image getter below computes the same 60dp inset
     * separately.
     */
    private final int margin;
    private ArrayList<WebMsgBean.DataEntity> notifications;

    private TextViewUtil textUtil;

    public WebNotificationAdapter(Context context, ArrayList<WebMsgBean.DataEntity> notifications) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.textUtil = new TextViewUtil(context);
        margin = DisplayUtil.dip2px(context, 60);
        setNotifications(notifications);
    }

    /**
     * Unlike setReplys in the reply adapter, this does not call notifyDataSetChanged, so a caller
     * replacing the list after construction must refresh the adapter itself. A null list becomes
     * an empty one, and the list is kept by reference.
     */
    public void setNotifications(ArrayList<WebMsgBean.DataEntity> notifications) {
        if (null == notifications) {
            this.notifications = new ArrayList<>();
        } else {
            this.notifications = notifications;
        }
    }

    @Override
    public WebNotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public WebNotificationHolder createHolder(ViewGroup parent, int viewType) {
        return new WebNotificationHolder(inflater.inflate(R.layout.item_web_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((WebNotificationHolder) holder, position);
    }

    public void bindHolder(WebNotificationHolder holder, int position) {
        holder.bind();

    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public class WebNotificationHolder extends RecyclerView.ViewHolder {

        private TextView timeView;
        private TextView titleView;
        private TextView contentView;
        private LinearLayout detailLayout;

        private WebMsgBean.DataEntity data;

        /**
         * This handler only logs and adds nothing to the output, so tags that Html does not handle
         * leave just their inner text.
         */
        Html.TagHandler tagHandler = new Html.TagHandler() {
            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                KGLog.i("RG", "url---?" + "opening:" + opening + " tag:" + tag + " output:" + output);
            }
        };

        /**
         * Images are sized to fill the row width (screen width minus 60dp), with the height scaled
         * to keep the aspect ratio. Only when neither cache has the image is a placeholder
         * returned at its own size.
         */
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                int containerWidth = ToolUtils.getWidth(MyApplication.getContext()) - DisplayUtil.dip2px(MyApplication.getContext(), 60);
                //先从内存缓存中找图片
                Bitmap bitmap = ImageLoaderManager.getInstance().getImageLoader().getMemoryCache().get(source);
                if (bitmap != null) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                    int tempw = bitmapDrawable.getMinimumWidth();
                    // Height is minimumHeight × containerWidth / minimumWidth in integer math. For
                    // example, a 400×300 bitmap in a 1000px container gets bounds 1000×750, since
                    // 300 × 1000 / 400 = 750.
                    bitmapDrawable.setBounds(0, 0, containerWidth, bitmapDrawable.getMinimumHeight() * containerWidth / bitmapDrawable.getMinimumWidth());
                    return bitmapDrawable;
                } else {
                    //如果内存缓存中没有再从磁盘缓中取
                    File file = ImageLoaderManager.getInstance().getImageLoader().getDiskCache().get(source);
                    // decodeFile returns null when the cached file cannot be decoded, which sends
                    // control to the download branch.
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                    if (bitmap != null) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                        KGLog.i("RG", "url---?" + "w:" + bitmap.getWidth() + " h:" + bitmap.getHeight());
                        int tempw = bitmapDrawable.getMinimumWidth();
                        bitmapDrawable.setBounds(0, 0, containerWidth, bitmapDrawable.getMinimumHeight() * containerWidth / bitmapDrawable.getMinimumWidth());
                        return bitmapDrawable;
                    } else {

                        // Each image missing from both caches starts its own asynchronous load.
                        // When any of them completes, imageLoadListener renders the whole body
                        // again.
                        ImageLoaderManager.getInstance().getImageLoader().loadImage(source, imageLoadListener);
                        //先设置一张默认的图，然后等下载完成后再刷新TextView
                        drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.cover_default_pic, null);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    }
                }
                return drawable;
            }
        };

        com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failCause) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The body is rebuilt from the holder's current data, so if the holder was rebound
                // in the meantime, the new row's content is drawn. No tag handler is passed on
                // this render.
                contentView.setText(Html.fromHtml(data.getContent(), imageGetter, null));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };

        public WebNotificationHolder(View itemView) {
            super(itemView);
            bindViews(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows without a URL ignore taps; bind also hides their detail area.
                    if (TextUtils.isEmpty(data.getUrl())) return;

                    // All URL checks run before branching, and the first match in the chain below
                    // wins: song, then video id, song list, user id, community block, community
                    // post, album, and otherwise the web page.
                    Song song = KGLinkify.getMusicDetailUrl(data.getUrl());
                    int userId = KGLinkify.getUserDetailUrl(data.getUrl());
                    String songListId = KGLinkify.getSonglistUrl(data.getUrl());
                    boolean isAlbumUrl = data.getUrl().contains("5sing.zaltatro.com/") && data.getUrl().contains("/zj/");
                    boolean isFarmBlockUrl = data.getUrl().contains("5sing.zaltatro.com/") && data.getUrl().contains("/block?");
                    boolean isFarmPostUrl = data.getUrl().contains("5sing.zaltatro.com/") && data.getUrl().contains("/post?");
                    int videoId = KGLinkify.getUserDetailUrl(data.getUrl());
                    if (null != song) {
                        ActivityUtils.toMusicCommentActivity(context, song);
                    } else if (videoId > 0) {
                        // A URL containing "type=1" opens the recorded-video player after
                        // reporting an event; any other URL opens the MV detail screen.
                        if (data.getUrl().contains("type=1")) {
                            UmsEventReporter.reportWholeVideoDetail(16);
                            ActivityUtils.toVideoRecordPlayerActivity(context, videoId, "");
                        } else {
                            ActivityUtils.toMvDetail(context, String.valueOf(videoId));
                        }
                    } else if (null != songListId && !TextUtils.isEmpty(songListId)) {
                        ToolUtils.toSongListDetail(context, new DJSongList(songListId));
                    } else if (userId != -1) {
                        ToolUtils.toUserPage(context, userId);
                    } else if (isFarmBlockUrl){
                        // Block and post ids are read from the blockId and postId query parameters
                        // and parsed as ints.
                        String blockIdStr = Uri.parse(data.getUrl()).getQueryParameter("blockId") ;
                        ActivityUtils.toCmyInfoListActivity(context, "", Integer.parseInt(blockIdStr), "", 13) ;
                    } else if(isFarmPostUrl) {
                        String postIdStr = Uri.parse(data.getUrl()).getQueryParameter("postId") ;
                        ActivityUtils.toCmyPostDetailActivity(context, Integer.parseInt(postIdStr), null, 8) ;
                    } else if (isAlbumUrl){
                        String data1 = data.getUrl() ;
                        //解析专辑id
                        String aid = data1.substring(data1.indexOf("/zj/") + 4, data1.lastIndexOf(".")) ;
                        //是否销售中
                        String saleStr = Uri.parse(data1).getQueryParameter("sale") ;
                        boolean isSell = false ;
                        // Integer.parseInt throws NumberFormatException for a missing (null) or
                        // non-numeric sale value; it is caught here, so isSell stays false.
                        try {
                            isSell = Integer.parseInt(saleStr) == 1 ? true : false ;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        int aidInt = 0 ;
                        try {
                            aidInt = Integer.parseInt(aid) ;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // A numeric id above zero goes to the int overloads. Otherwise the raw id
                        // text is passed to the String overloads.
                        if (aidInt > 0) {
                            if (isSell) {
                                ActivityUtils.toBuyAlbumActivity(context, aidInt, "");
                            } else {
                                ActivityUtils.toAlbumDetailActivity(context, aidInt);
                            }
                        } else {
                            if (isSell) {
                                ActivityUtils.toBuyAlbumActivity(context, aid, "");
                            } else {
                                ActivityUtils.toAlbumDetailActivity(context, aid) ;
                            }
                        }
                    } else {
                        // Any other URL opens FarmTopicActivity with a Topic built from the
                        // notification's title and URL, tagged with the same web-to-app action on
                        // both the intent and the topic.
                        Intent intent = new Intent();
                        intent.setClass(context, FarmTopicActivity.class);
                        intent.putExtra("com.client.sing.web.to.action", "com.client.sing.web.to.app");
                        Topic topic = new Topic<>("-1", data.getTitle(), data.getUrl(), "", -1, "-1");
                        topic.setFromType("com.client.sing.web.to.app");
                        topic.setImgUrl("https://5sstatic.zaltatro.com/images/app.png");
                        topic.setShareImageUrl("https://5sstatic.zaltatro.com/images/app.png");
                        intent.putExtra("topic", topic);
                        context.startActivity(intent);
                    }
                }
            });
        }

        private void bindViews(View itemView) {
            timeView = (TextView) itemView.findViewById(R.id.time);
            titleView = (TextView) itemView.findViewById(R.id.title);
            contentView = (TextView) itemView.findViewById(R.id.content);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.detail);
        }


        public void bind() {
            // The row is looked up with getAdapterPosition; the position given to bindHolder is
            // not passed down. The data field is also what the click and image listeners read.
            data = notifications.get(getAdapterPosition());

            if (TextUtils.isEmpty(data.getUrl())) {
                detailLayout.setVisibility(View.GONE);
            } else {
                detailLayout.setVisibility(View.VISIBLE);
            }
            // createTime is in seconds and is multiplied by 1000L to get the milliseconds Date
            // expects. For example, 1,000 s becomes 1,000,000 ms; the long literal keeps the
            // product from overflowing int.
            timeView.setText(DateUtil.twoDateDistance(context, new Date(data.getCreateTime() * 1000L), new Date()));
            titleView.setText(data.getTitle());
            // The first render passes the logging tag handler; later re-renders after image loads
            // pass none.
            contentView.setText(Html.fromHtml(data.getContent(), imageGetter, tagHandler));
        }
    }
}
