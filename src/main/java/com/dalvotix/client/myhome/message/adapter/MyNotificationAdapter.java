package com.dalvotix.client.myhome.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.interaction.DynamicDetailActivity;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.message.MessageDetailActivity;
import com.dalvotix.client.message.MessageInfo;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.analytics.UmengEventLogger;
import com.dalvotix.client.myhome.entity.BlockManagerMessage;
import com.dalvotix.client.myhome.entity.BlockMessage;
import com.dalvotix.client.myhome.message.BlockMessageActivity;
import com.dalvotix.client.myhome.message.WebNotificationActivity;
import com.dalvotix.client.myhome.message.event.MessageEvent;
import com.dalvotix.client.myhome.message.entity.Notification;
import com.dalvotix.client.myhome.message.entity.WebMsgBean;
import com.dalvotix.client.polling.PollingService;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.TextViewUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.vlog.VlogEntity;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.ReplysView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Adapter for the notification list: a variable set of header rows (system, ncfc, web, block,
 * block manager) followed by one row per notification.
 */
public class MyNotificationAdapter extends BasePathAdapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Notification> notifications = new ArrayList<>();
    private TextViewUtil textViewUtil;
    private MessageInfo systemMessage = null;
    private MessageInfo ncfcMessage = null;
    private WebMsgBean webMessage = null;

    private ArrayList<Integer> itemTypes;
    private BlockMessage blockMessage;
    private BlockManagerMessage blockManagerMessage;

    public MyNotificationAdapter(Context context, PathInfo pathinfo) {
        super(pathinfo);
        textViewUtil = new TextViewUtil(context);
        this.context = context;
        itemTypes = new ArrayList<>();
    }

    /**
     * Only replaces the list. It neither rebuilds the header types nor refreshes, so the caller
     * must notify the adapter afterwards.
     */
    public void setNotifications(ArrayList<Notification> notifications) {
        this.notifications = notifications;
    }

    /**
     * Each header setter rebuilds the header types and refreshes the whole list, since adding or
     * removing a header shifts every notification row.
     */
    public void setSystemMessage(MessageInfo systemMessage) {
        this.systemMessage = systemMessage;
        updateItemTypes();
        notifyDataSetChanged();
    }

    public void setNcfcMessage(MessageInfo ncfcMessage) {
        this.ncfcMessage = ncfcMessage;
        updateItemTypes();
        notifyDataSetChanged();
    }

    public MessageInfo getSystemMessage() {
        return systemMessage;
    }

    public MessageInfo getNcfcMessage() {
        return ncfcMessage;
    }

    public void setWebMessage(WebMsgBean webMessage) {
        this.webMessage = webMessage;
        updateItemTypes();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the header rows shown above the notifications, one view-type code per row, in a
     * fixed order: system 1, ncfc 6, web 3, block 4, block manager 5. A header appears only while
     * its source is set. Block and block-manager headers also need a non-empty id.
     */
    private void updateItemTypes() {
        itemTypes.clear();
        if (systemMessage != null) {
            itemTypes.add(1);
        }
        if (ncfcMessage != null) {
            itemTypes.add(6);
        }
        if (webMessage != null) {
            itemTypes.add(3);
        }

        if (blockMessage != null && !TextUtils.isEmpty(blockMessage.getId())) {
            itemTypes.add(4);
        }

        if (blockManagerMessage != null && !TextUtils.isEmpty(blockManagerMessage.getId())) {
            itemTypes.add(5);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new SystemNoticeVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_notice, parent, false), this);
            case 3:
                return new WebNoticeVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_notice, parent, false));
            case 4:
                return new CircleNoticeVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_notice, parent, false));
            case 5:
                return new ManagerNoticeVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_notice, parent, false));
            case 6:
                return new NcfcNoticeVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_notice, parent, false), this);
        }
        // Any view type not matched above, including 2 for notification rows, gets the
        // notification layout.
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_notice, parent, false), this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders bind from the adapter fields, not from the position. Only the
        // notification holder uses the position minus the header count as its list index.
        if (holder instanceof SystemNoticeVH) {
            ((SystemNoticeVH) holder).bind(systemMessage, position);
        } else if (holder instanceof WebNoticeVH) {
            ((WebNoticeVH) holder).bind(webMessage, position);
        } else if (holder instanceof CircleNoticeVH) {
            ((CircleNoticeVH) holder).bind(blockMessage, position);
        } else if (holder instanceof ManagerNoticeVH) {
            ((ManagerNoticeVH) holder).bind(blockManagerMessage, position);
        } else if (holder instanceof VH) {
            ((VH) holder).bind(notifications.get(position - itemTypes.size()),position);
        } else if (holder instanceof NcfcNoticeVH) {
            ((NcfcNoticeVH) holder).bind(ncfcMessage, position);
        }
    }

    @Override
    public int getItemCount() {
        // Header rows come first, so the count is headers plus notifications. With 2 headers and 5
        // notifications it is 7.
        return notifications.size() + itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the header count map to header codes. Every later position is a
        // notification row of type 2, which falls through to the default case of
        // onCreateViewHolder. Example: with system and web set, itemTypes is [1, 3], so position 0
        // is 1, position 1 is 3, and position 2 binds notifications.get(0).
        if (position < itemTypes.size()) {
            return itemTypes.get(position);
        } else {
            return 2;
        }
    }

    public void setBlockMessage(BlockMessage blockMessage) {
        this.blockMessage = blockMessage;
        updateItemTypes();
        notifyDataSetChanged();
    }

    public void setBlockManagerMessage(BlockManagerMessage blockManagerMessage) {
        this.blockManagerMessage = blockManagerMessage;
        updateItemTypes();
        notifyDataSetChanged();
    }

    /**
     * Starts the activity from the adapter's context, not from the clicked view's.
     */
    private void launchActivity(Class clz, Bundle bundle) {
        Intent intent = new Intent(this.context, clz);
        intent.putExtras(bundle);
        this.context.startActivity(intent);
    }


    public class VH extends BasePathVH {
        private ReplysView msgText;
        private TextView typeImgText;
        private TextView typeDescText;
        private TextView nameText;
        private TextView timeText;
        private FrescoDraweeView userHeadImg;
        private ImageView userVipIcon;

        public VH(View itemView, PathInfo pathinfo) {
            super(itemView, pathinfo);
            msgText = itemView.findViewById(R.id.msg_tv);
            typeImgText = itemView.findViewById(R.id.type_img);
            typeDescText = itemView.findViewById(R.id.type_desc_tv);
            nameText = itemView.findViewById(R.id.name_tv);
            timeText = itemView.findViewById(R.id.time_tv);
            userHeadImg = itemView.findViewById(R.id.user_head_img);
            userVipIcon = itemView.findViewById(R.id.user_v);

        }

        /**
         * Binds one notification. Type and action are strings compared exactly. An unknown type
         * shows only the common fields and does nothing on click.
         */
        public void bind(Notification item, int position) {
            ToolUtils.setFirstMarginsInAdapter(itemView, position, 10, 0);
            switch (item.getType()) {
                case "6":
                    String dynamicTxt = "";
                    // Only a "zf" dynamic type gets the fixed prefix in front of the content.
                    if ("zf".equals(item.getDynamictype())) {
                        dynamicTxt = dynamicTxt + "我转发的动态:";
                    }
                    msgText.buildContentText(dynamicTxt + item.getContent());
                    break;
                default:
                    msgText.buildContentText(item.getContent());
                    msgText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                    break;
            }

            userHeadImg.setImageURI(item.getImage());
            userHeadImg.setCustomImgUrl(ToolUtils.getPhoto(item.getImage(), 200, 200));
            userHeadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        // Ignores the click when userId is not numeric, since Integer.valueOf
                        // would throw on it.
                        if (!ToolUtils.isNumeric(item.getUserId())) return;
                        CommunityStats.reportGuestAll(7);
                        ActivityUtils.toVisitorActivity(VH.this, Integer.valueOf(item.getUserId()), null);
                    }
                }
            });
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        if (!ToolUtils.isNumeric(item.getUserId())) return;
                        CommunityStats.reportGuestAll(7);
                        ActivityUtils.toVisitorActivity(VH.this, Integer.valueOf(item.getUserId()), null);
                    }
                }
            });
            HonorPicLoader.loadHonorPic(item.getBigv(), userVipIcon);
            timeText.setText(item.getTime());
            nameText.setText(item.getNickName());
            typeDescText.setText(" " + item.getTitle());
            switch (item.getType()) {
                case "2":
                    typeImgText.setVisibility(View.VISIBLE);
                    typeImgText.setText("歌曲");
                    typeImgText.setTextColor(SkinManager.getInstance().getInteger(R.color.colorPriceNum));
                    typeImgText.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_round_stroke_rank_devote_song));
                    break;
                case "1":
                    typeImgText.setVisibility(View.VISIBLE);
                    typeImgText.setText("歌单");
                    typeImgText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c10));
                    typeImgText.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_round_stroke_rank_devote_songlist));
                    break;
                case "8":
                    typeImgText.setVisibility(View.VISIBLE);
                    typeImgText.setText("专辑");
                    typeImgText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                    typeImgText.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_round_stroke_rank_devote_album));
                    break;
                default:
                    typeImgText.setVisibility(View.GONE);
                    break;
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Action "4" takes precedence over the type switch and always opens the
                    // dynamic detail, with dynamic type 17 for "zf" and 16 otherwise.
                    if ("4".equals(item.getAction())) {
                        UmengEventLogger.reportNewsBeRecommended();
                        Intent intent = new Intent(MyNotificationAdapter.this.context, DynamicDetailActivity.class).putExtra("id", item.getContentId());
                        int dynamicType = 16;
                        if (TextUtils.equals("zf", item.getDynamictype())) {
                            dynamicType = 17;
                        }

                        DynamicDetailActivity.startActivity(context, item.getDynamicid(), null, dynamicType);
                        return;
                    }
                    switch (item.getType()) {
                        case "1":
                            DJSongList bean = new DJSongList();
                            bean.setId(item.getContentId());
                            bundle.putSerializable("djsonglist_bundle_data", bean);
                            launchActivity(DjListDetailActivity2.class, bundle);
                            break;
                        case "2":
                            Song song = new Song();
                            markPlayPage(song);
                            // A content id that does not parse falls back to song id 0.
                            try {
                                song.setId(Integer.parseInt(item.getContentId()));
                            } catch (Exception e) {
                                e.printStackTrace();
                                song.setId(0);
                            }
                            // Song kinds "1", "2" and "3" map to types "yc", "fc" and "bz". Any
                            // other kind leaves the type unset.
                            switch (item.getSongKind()) {
                                case "1":
                                    song.setType("yc");
                                    break;
                                case "2":
                                    song.setType("fc");
                                    break;
                                case "3":
                                    song.setType("bz");
                                    break;

                            }
                            bundle.putSerializable("Song", song);
                            ToolUtils.playToActivity(context,song);
                            break;
                        case "3":
                            song = new Song();
                            markPlayPage(song);
                            try {
                                song.setId(Integer.parseInt(item.getContentId()));
                            } catch (Exception e) {
                                e.printStackTrace();
                                song.setId(0);
                            }
                            switch (item.getSongKind()) {
                                case "1":
                                    song.setType("yc");
                                    break;
                                case "2":
                                    song.setType("fc");
                                    break;
                                case "3":
                                    song.setType("bz");
                                    break;

                            }
                            ActivityUtils.toMusicCommentActivity(context, song, item.getDynamicid());
                            break;
                        case "4":
                            bean = new DJSongList();
                            bean.setId(item.getContentId());
                            ActivityUtils.toDJComments(context, bean, item.getDynamicid());
                            break;
                        case "6":
                        case "7":
                            // Dynamic types "7" and "16" open the MV detail instead of the dynamic
                            // detail.
                            if ("7".equals(item.getDynamictype()) || "16".equals(item.getDynamictype())) {
                                ActivityUtils.toMvDetail(context, item.getContentId());
                            } else {
                                Intent intent = new Intent(context, DynamicDetailActivity.class).putExtra("id", item.getContentId());


                                // The dynamicType extra is 17 for "zf", 21 for "ncfc" and 16
                                // otherwise.
                                try {
                                    if (TextUtils.equals("zf", item.getDynamictype())) {
                                        intent.putExtra("dynamicType", 17);
                                    } else if (TextUtils.equals("ncfc", item.getDynamictype())) {
                                        intent.putExtra("dynamicType", 21);
                                    } else {
                                        intent.putExtra("dynamicType", 16);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                context.startActivity(intent);
                            }

                            break;
                        case "8":
                            ActivityUtils.toAlbumDetailActivity(context, item.getContentId());
                            break;
                        case "9":
                            AlbumInfo albumInfo = new AlbumInfo();
                            albumInfo.setAlbumCode(item.getContentId());
                            ActivityUtils.toAlbumCommendActivity(context, albumInfo, item.getDynamicid());
                            break;
                        case "10":
                            ActivityUtils.toMvDetail(context, item.getContentId(), item.getDynamicid());
                            break;
                        case "11":
                            // An empty or non-numeric dynamic type counts as 0. Type 0 shows a
                            // toast and does not navigate.
                            int dynamicType11;
                            try {
                                dynamicType11 = Integer.parseInt(item.getDynamictype());
                            } catch (NumberFormatException e) {
                                dynamicType11 = 0;
                            }
                            if (dynamicType11 == 0) {
                                ToolUtils.showToast(context, "因版本兼容问题，该条消息不可跳转");
                                return;
                            }
                            ActivityUtils.toDynamicDetail(context, item.getContentId(), dynamicType11, item.getDynamicid());
                            break;
                        case "12":
                            // Two fixed titles pick report code 15 or 14. Other titles report
                            // nothing but still navigate.
                            if (!TextUtils.isEmpty(item.getTitle())) {
                                if (item.getTitle().equals("点赞你的合拍视频")) {
                                    UmsEventReporter.reportWholeVideoDetail(15);
                                } else if (item.getTitle().equals("收藏你的合拍视频")) {
                                    UmsEventReporter.reportWholeVideoDetail(14);
                                }
                            }
                            // The content id must be numeric for this case and for cases 14 to 18,
                            // or parseInt throws.
                            ActivityUtils.toVideoRecordPlayerActivity(context, Integer.parseInt(item.getContentId()), "");
                            break;
                        case "14":
                            ActivityUtils.toCmyPostDetailActivity(context, Integer.parseInt(item.getContentId()), null, 8);
                            break;
                        case "15":
                            ActivityUtils.toCmyCommentDetail(context, Integer.parseInt(item.getContentId()), "", null, 1);
                            break;
                        case "16":
                        case "17":
                        case "18":
                            // Types 16, 17 and 18 all open the vlog player, with the content id as
                            // pid.
                            VlogEntity vlogEntity = new VlogEntity();
                            vlogEntity.setPid(Integer.parseInt(item.getContentId()));
                            ActivityUtils.toVlogPlayActivity(VH.this, vlogEntity);
                            break;

                    }

                }
            });
        }

    }

    /**
     * Header row for the system message. Its click handler reads the adapter's systemMessage at
     * click time.
     */
    public class SystemNoticeVH extends BasePathVH {
        private TextView newsNumText;
        private TextView nameText;
        private FrescoDraweeView sysImage;
        private TextView msgText;
        private ImageView userVipIcon;

        public SystemNoticeVH(View itemView, PathInfo pathinfo) {
            super(itemView, pathinfo);
            newsNumText = (TextView) itemView.findViewById(R.id.news_num_tv);
            nameText = itemView.findViewById(R.id.name_tv);
            msgText = (TextView) itemView.findViewById(R.id.msg_tv);
            userVipIcon = (ImageView) itemView.findViewById(R.id.user_v);
            sysImage = (FrescoDraweeView) itemView.findViewById(R.id.sytem_img);
            sysImage.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.system_notice_icon));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), MessageDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msg", systemMessage);

                    bundle.putInt("position", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Unread count to report. It stays 0 when read is empty or not a number.
                    int temp = 0;
                    if (!TextUtils.isEmpty(systemMessage.getRead())) {
                        try {
                            temp = Integer.parseInt(systemMessage.getRead());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // Empty or "0" means nothing is unread, so no event is posted and the row is
                    // not redrawn.
                    if (systemMessage.getRead().equals("") || systemMessage.getRead().equals("0")) {
                        return;
                    }
                    //通知首页减少未读通知数
                    MessageEvent mEvent = new MessageEvent();
                    mEvent.setType(4);
                    mEvent.setSubType(0);
                    mEvent.setCount(temp);
                    EventBus.getDefault().post(mEvent);

                    //更新adapter
                    systemMessage.setRead("");
                    // The system row is always the first header when present, so it sits at
                    // position 0.
                    notifyItemChanged(0);
                }
            });
        }

        public void bind(MessageInfo systemMessage, int position) {
            // Nothing is bound when the message or its content is null, so the row keeps whatever
            // it showed before.
            if (systemMessage == null || systemMessage.getContent() == null) {
                return;
            }
            ToolUtils.setFirstMarginsInAdapter(itemView, position, 10, 0);
            String content = systemMessage.getContent();
            // Only one marker kind is stripped. If "[type=1]" is present, every occurrence of it
            // is removed and "[type=2]" is left alone. Example: "[type=1]hi" becomes "hi".
            if (content.contains("[type=1]")) {
                content = content.replace("[type=1]", "");
            } else if (content.contains("[type=2]")) {
                content = content.replace("[type=2]", "");
            }
            // The content is parsed as HTML before links and images are picked out of the text.
            msgText.setText(Html.fromHtml(content));
            textViewUtil.parseImageAndUrl(msgText, null, false);
            // The read field doubles as the unread badge text; empty or "0" hides the badge.
            if (systemMessage.getRead().equals("") || systemMessage.getRead().equals("0")) {
                newsNumText.setVisibility(View.GONE);
            } else {
                newsNumText.setVisibility(View.VISIBLE);
                newsNumText.setText(systemMessage.getRead());
            }
            // Falls back to a fixed name when there is no related user or its name is empty.
            if (systemMessage.getRelationUser() != null && !TextUtils.isEmpty(systemMessage.getRelationUser().getNickname())) {
                nameText.setText(systemMessage.getRelationUser().getNickname());
            } else {
                nameText.setText("系统消息");
            }
            if (systemMessage.getRelationUser() != null) {
                HonorPicLoader.loadHonorPic(systemMessage.getRelationUser().getStatus(), userVipIcon);
            }
        }
    }

    public class WebNoticeVH extends RecyclerView.ViewHolder {

        private TextView newsNumText;
        private TextView nameText;
        private FrescoDraweeView sysImage;
        private TextView msgText;

        public WebNoticeVH(View itemView) {
            super(itemView);
            newsNumText = (TextView) itemView.findViewById(R.id.news_num_tv);
            msgText = (TextView) itemView.findViewById(R.id.msg_tv);
            nameText = itemView.findViewById(R.id.name_tv);
            sysImage = (FrescoDraweeView) itemView.findViewById(R.id.sytem_img);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the adapter's current web message at click time rather than the one
                    // last bound.
                    ArrayList<WebMsgBean.DataEntity> dataEntities = webMessage.getData();
                    Intent intent = new Intent(v.getContext(), WebNotificationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("webnotification", dataEntities);
                    intent.putExtras(bundle);
                    v.getContext().startActivity(intent);
                    newsNumText.setVisibility(View.GONE);

                    // The unread count for web notices is kept in preferences. When it is already
                    // 0, the badge is hidden and no event is posted.
                    int num = PrefsHelper.getInt(MyApplication.getContext(), PollingService.noReadWebMsgKey, 0);
                    if (num == 0) {
                        return;
                    }
                    // 存储最新的本地消息第一条消息的id
                    PrefsHelper.putInt(MyApplication.getContext(), PollingService.noReadWebMsgKey, 0);
                    // Needs at least one data entry; get(0) throws on an empty list.
                    PrefsHelper.putInt(MyApplication.getContext(), "web_notification_first_id", dataEntities.get(0).getID());
                    notifyItemChanged(1);
                    //通知首页减少未读通知数
                    MessageEvent mEvent = new MessageEvent();
                    mEvent.setType(4);
                    mEvent.setSubType(0);
                    // The event carries the number of unread items just cleared, so the receiver
                    // can subtract it.
                    mEvent.setCount(num);
                    EventBus.getDefault().post(mEvent);

                }
            });
        }

        public void bind(WebMsgBean systemMessage, int position) {
            ToolUtils.setFirstMarginsInAdapter(itemView, position, 10, 0);
            nameText.setText(systemMessage.getUser().getNN());
            sysImage.setImageURI(systemMessage.getUser().getI());
            // Shows only the first data entry's title, so the list must not be empty.
            msgText.setText(systemMessage.getData().get(0).getTitle());
            textViewUtil.parseImageAndUrl(msgText, null, false);
            // The badge shows the stored unread count and is hidden at 0.
            int num = PrefsHelper.getInt(MyApplication.getContext(), PollingService.noReadWebMsgKey, 0);
            if (num == 0) {
                newsNumText.setVisibility(View.GONE);
            } else {
                newsNumText.setVisibility(View.VISIBLE);
                newsNumText.setText(String.valueOf(num));
            }
        }
    }


    public class NcfcNoticeVH extends BasePathVH {
        private TextView newsNumText;
        private TextView nameText;
        private FrescoDraweeView sysImage;
        private TextView msgText;
        private ImageView userVipIcon;

        public NcfcNoticeVH(View itemView, PathInfo pathinfo) {
            super(itemView, pathinfo);
            nameText = itemView.findViewById(R.id.name_tv);
            newsNumText = (TextView) itemView.findViewById(R.id.news_num_tv);
            msgText = (TextView) itemView.findViewById(R.id.msg_tv);
            userVipIcon = (ImageView) itemView.findViewById(R.id.user_v);
            sysImage = (FrescoDraweeView) itemView.findViewById(R.id.sytem_img);
            sysImage.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.system_notice_icon));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), MessageDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msg", ncfcMessage);

                    bundle.putInt("position", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    int temp = 0;
                    if (!TextUtils.isEmpty(ncfcMessage.getRead())) {
                        try {
                            temp = Integer.parseInt(ncfcMessage.getRead());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // Same rule as the system row: empty or "0" ends here without posting an
                    // event.
                    if (ncfcMessage.getRead().equals("") || ncfcMessage.getRead().equals("0")) {
                        return;
                    }
                    //通知首页减少未读通知数
                    MessageEvent mEvent = new MessageEvent();
                    mEvent.setType(4);
                    mEvent.setSubType(0);
                    mEvent.setCount(temp);
                    EventBus.getDefault().post(mEvent);

                    //更新adapter
                    ncfcMessage.setRead("");
                    notifyItemChanged(itemTypes.indexOf(6));
                }
            });

        }

        /**
         * Same flow as the system notice row but for ncfcMessage, with a different fallback name.
         */
        public void bind(MessageInfo systemMessage, int position) {
            if (systemMessage == null || systemMessage.getContent() == null) {
                return;
            }
            ToolUtils.setFirstMarginsInAdapter(itemView, position, 10, 0);
            String s = systemMessage.getContent();
            if (s.contains("[type=1]")) {
                s = s.replace("[type=1]", "");
            } else if (s.contains("[type=2]")) {
                s = s.replace("[type=2]", "");
            }
            msgText.setText(Html.fromHtml(s));
            textViewUtil.parseImageAndUrl(msgText, null, false);
            if (systemMessage.getRead().equals("") || systemMessage.getRead().equals("0")) {
                newsNumText.setVisibility(View.GONE);
            } else {
                newsNumText.setVisibility(View.VISIBLE);
                newsNumText.setText(systemMessage.getRead());
            }
            if (systemMessage.getRelationUser() != null && !TextUtils.isEmpty(systemMessage.getRelationUser().getNickname())) {
                nameText.setText(systemMessage.getRelationUser().getNickname());
            } else {
                nameText.setText("5sing众筹");
            }
            if (systemMessage.getRelationUser() != null) {
                HonorPicLoader.loadHonorPic(systemMessage.getRelationUser().getStatus(), userVipIcon);
            }
        }
        
    }

    /**
     * Header row for block notices, with a fixed name and icon set once at creation.
     */
    public class CircleNoticeVH extends RecyclerView.ViewHolder {

        private TextView newsNumText;
        private TextView nameText;
        private FrescoDraweeView sysImage;
        private TextView msgText;

        public CircleNoticeVH(View itemView) {
            super(itemView);
            newsNumText = (TextView) itemView.findViewById(R.id.news_num_tv);
            msgText = (TextView) itemView.findViewById(R.id.msg_tv);
            nameText = itemView.findViewById(R.id.name_tv);
            nameText.setText("圈子消息");
            sysImage = (FrescoDraweeView) itemView.findViewById(R.id.sytem_img);
            sysImage.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.system_notice_icon));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), BlockMessageActivity.class);
                    // Category 10 opens the block message list; the manager row uses 11.
                    intent.putExtra("category", 10);
                    v.getContext().startActivity(intent);
                    newsNumText.setVisibility(View.GONE);

                    // The unread count for block notices lives in preferences under blockKey. It
                    // is reset to 0 before the event is posted, so a second click returns early.
                    int num = PrefsHelper.getInt(MyApplication.getContext(), PollingService.blockKey, 0);
                    if (num == 0) {
                        return;
                    }
                    PrefsHelper.putInt(MyApplication.getContext(), PollingService.blockKey, 0);
                    notifyItemChanged(1);
                    //通知首页减少未读通知数
                    MessageEvent mEvent = new MessageEvent();
                    mEvent.setType(4);
                    mEvent.setSubType(0);
                    mEvent.setCount(num);
                    EventBus.getDefault().post(mEvent);

                }
            });
        }

        public void bind(BlockMessage systemMessage, int position) {
            ToolUtils.setFirstMarginsInAdapter(itemView, position, 10, 0);
            msgText.setText(systemMessage.getContent());
            textViewUtil.parseImageAndUrl(msgText, null, false);
            // The badge reflects the stored count, not anything in the bound message.
            int num = PrefsHelper.getInt(MyApplication.getContext(), PollingService.blockKey, 0);
            if (num == 0) {
                newsNumText.setVisibility(View.GONE);
            } else {
                newsNumText.setVisibility(View.VISIBLE);
                newsNumText.setText(String.valueOf(num));
            }

        }
    }

    /**
     * Header row for block manager notices. It is laid out like the block row but opens category
     * 11.
     */
    public class ManagerNoticeVH extends RecyclerView.ViewHolder {

        private TextView newsNumText;
        private TextView nameText;
        private FrescoDraweeView sysImage;
        private ReplysView msgText;

        public ManagerNoticeVH(View itemView) {
            super(itemView);
            newsNumText = (TextView) itemView.findViewById(R.id.news_num_tv);
            msgText = itemView.findViewById(R.id.msg_tv);
            nameText = itemView.findViewById(R.id.name_tv);
            nameText.setText("管理员消息");

            sysImage = (FrescoDraweeView) itemView.findViewById(R.id.sytem_img);
            sysImage.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.system_notice_icon));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), BlockMessageActivity.class);
                    intent.putExtra("category", 11);
                    v.getContext().startActivity(intent);
                    newsNumText.setVisibility(View.GONE);

                    // Same flow as block notices, but counted under blockManagerKey.
                    int num = PrefsHelper.getInt(MyApplication.getContext(), PollingService.blockManagerKey, 0);
                    if (num == 0) {
                        return;
                    }
                    PrefsHelper.putInt(MyApplication.getContext(), PollingService.blockManagerKey, 0);
                    notifyItemChanged(1);
                    //通知首页减少未读通知数
                    MessageEvent mEvent = new MessageEvent();
                    mEvent.setType(4);
                    mEvent.setSubType(0);
                    mEvent.setCount(num);
                    EventBus.getDefault().post(mEvent);

                }
            });
        }

        public void bind(BlockManagerMessage systemMessage, int position) {
            ToolUtils.setFirstMarginsInAdapter(itemView, position, 10, 0);
            msgText.buildContentText(systemMessage.getContent());
            textViewUtil.parseImageAndUrl(msgText, null, false);
            int num = PrefsHelper.getInt(MyApplication.getContext(), PollingService.blockManagerKey, 0);
            if (num == 0) {
                newsNumText.setVisibility(View.GONE);
            } else {
                newsNumText.setVisibility(View.VISIBLE);
                newsNumText.setText(String.valueOf(num));
            }

        }
    }


}
