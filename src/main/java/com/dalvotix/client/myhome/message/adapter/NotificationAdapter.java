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

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.community.CommunityEventReporter;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.interaction.DynamicDetailActivity;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.message.MessageDetailActivity;
import com.dalvotix.client.message.MessageInfo;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.entity.BlockManagerMessage;
import com.dalvotix.client.myhome.entity.BlockMessage;
import com.dalvotix.client.myhome.helper.MessageCleanupHelper;
import com.dalvotix.client.myhome.message.BlockMessageActivity;
import com.dalvotix.client.myhome.message.WebNotificationActivity;
import com.dalvotix.client.myhome.message.entity.Notification;
import com.dalvotix.client.myhome.message.entity.WebMsgBean;
import com.dalvotix.client.myhome.message.values.IntTriple;
import com.dalvotix.client.polling.PollingService;
import com.dalvotix.client.prefs.PreferenceHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.TextViewUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.ReplysView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private TextViewUtil textViewUtil;
    private ArrayList<Notification> notifications = new ArrayList<>();
    private MessageInfo privateMessage = null;
    private WebMsgBean webMessage = null;
    private BlockMessage blockMessage;
    private BlockManagerMessage blockManagerMessage;
    private Context context;

    // View types of the header rows shown above the notification list
    private ArrayList<Integer> itemTypes;
    public NotificationAdapter(Context ctx) {
        textViewUtil = new TextViewUtil(ctx);
        context = ctx;
        itemTypes = new ArrayList<>();
    }

    public class NotificationItemHolder extends RecyclerView.ViewHolder {
        private ReplysView msgView;
        private TextView typeIconView;
        private TextView typeDescView;
        private TextView nameView;
        private TextView timeView;
        private FrescoDraweeView headImageView;
        private ImageView userVIcon;

        public NotificationItemHolder(View itemView) {
            super(itemView);
            msgView = (ReplysView) itemView.findViewById(R.id.msg_tv);
            typeIconView = (TextView) itemView.findViewById(R.id.type_img);
            typeDescView = (TextView) itemView.findViewById(R.id.type_desc_tv);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);
            headImageView = (FrescoDraweeView) itemView.findViewById(R.id.user_head_img);
            userVIcon = (ImageView) itemView.findViewById(R.id.user_v);
        }

        public void bind(final Notification notification, int position) {
            ToolUtils.setFirstMarginsInAdapter(itemView, position, 10, 0);
            switch (notification.getType()) {
                case "6":
                    String atPeople = "";
                    if ("zf".equals(notification.getDynamictype())) {
                        atPeople = "我转发的动态:";
                    }
                    String text = atPeople + notification.getContent();
                    msgView.setContentText(text);
                    break;
                default:
                    msgView.setContentText(notification.getContent());

                    msgView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                    break;
            }

            headImageView.setImageURI(notification.getImage());
            headImageView.setCustomImgUrl(ToolUtils.getPhoto(notification.getImage(), 200, 200));
            headImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (notification != null && ToolUtils.isNumeric(notification.getUserId())) {
                        CommunityEventReporter.reportGuestAll(7);
                        ActivityUtils.toVisitorActivity(context, Integer.valueOf(notification.getUserId()), null);

                    }
                }
            });
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (notification != null && ToolUtils.isNumeric(notification.getUserId())) {
                        CommunityEventReporter.reportGuestAll(7);
                        ActivityUtils.toVisitorActivity(context, Integer.valueOf(notification.getUserId()), null);
                    }
                }
            });
            VipIconHelper.setVipIcon(notification.getBigv(), userVIcon);
            timeView.setText(notification.getTime());
            nameView.setText(notification.getNickName());
            typeDescView.setText(" " + notification.getTitle());//typeDesc

            switch (notification.getType()) {
                case "1":
                    typeIconView.setVisibility(View.VISIBLE);
                    typeIconView.setText("歌单");
                    typeIconView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c10));
                    typeIconView.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_round_stroke_rank_devote_songlist));
                    break;
                case "2":
                    typeIconView.setText("歌曲");
                    typeIconView.setVisibility(View.VISIBLE);
                    typeIconView.setTextColor(SkinManager.getInstance().getInteger(R.color.colorPriceNum));
                    typeIconView.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_round_stroke_rank_devote_song));
                    break;
                case "4":
                    typeIconView.setVisibility(View.GONE);
                    break;
                case "8":
                    typeIconView.setVisibility(View.VISIBLE);
                    typeIconView.setText("专辑");
                    typeIconView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                    typeIconView.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_round_stroke_rank_devote_album));
                    break;
                default:
                    typeIconView.setVisibility(View.GONE);
                    break;
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();


                    if ("4".equals(notification.getAction())) {
                        MessageCleanupHelper.cleanup();
                        Intent intent = new Intent(context, DynamicDetailActivity.class);
                        intent.putExtra("id", notification.getContentId());
                        int dynamicType = TextUtils.equals("zf", notification.getDynamictype()) ? 17 : 16;
                        DynamicDetailActivity.startActivity(context, notification.getDynamicid(), null, dynamicType);
                        return;
                    }
                    switch (notification.getType()) {
                        case "1":
                            DJSongList djSongList = new DJSongList();
                            djSongList.setId(notification.getContentId());
                            bundle.putSerializable("djsonglist_bundle_data", djSongList);
                            startTargetActivity(DjListDetailActivity2.class, bundle);
                            break;

                        case "6":
                        case "7":
                            if ("7".equals(notification.getDynamictype()) || "16".equals(notification.getDynamictype())) {
                                ActivityUtils.toMvDetail(context, notification.getContentId());
                            } else {
                                Intent intent = new Intent(context, DynamicDetailActivity.class);
                                intent.putExtra("id", notification.getContentId());
                                try {
                                    if (TextUtils.equals("zf", notification.getDynamictype())) {
                                        intent.putExtra("dynamicType", 17);
                                    } else {

                                        intent.putExtra("dynamicType", 16);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                context.startActivity(intent);
                            }

                            break;


                        case "9":
                            AlbumInfo album = new AlbumInfo();
                            album.setId(notification.getContentId());
                            ActivityUtils.toAlbumCommendActivity(context, album, notification.getDynamicid());
                            break;
                        case "11":
                            int dynamicType11;
                            try {
                                dynamicType11 = Integer.parseInt(notification.getDynamictype());
                            } catch (NumberFormatException e) {
                                dynamicType11 = 0;
                            }
                            if (dynamicType11 == 0) {
                                ToolUtils.showToast(context, "因版本兼容问题，该条消息不可跳转");
                            } else {
                                ActivityUtils.toDynamicDetail(context, notification.getContentId(), dynamicType11, notification.getDynamicid());
                            }

                            break;
                        case "12":
                            if (!TextUtils.isEmpty(notification.getTitle())) {
                                if (notification.getTitle().equals("点赞你的合拍视频")) {
                                    UmsEventReporter.reportWholeVideoDetail(15);
                                } else if (notification.getTitle().equals("收藏你的合拍视频")) {
                                    UmsEventReporter.reportWholeVideoDetail(14);
                                }
                            }
                            ActivityUtils.toVideoRecordPlayerActivity(context, Integer.parseInt(notification.getContentId()), "");
                            break;
                        case "2":
                            int songType = -1;
                            Song song2 = new Song();
                            try {
                                song2.setId(Integer.parseInt(notification.getContentId()));
                            } catch (Exception e) {
                                e.printStackTrace();
                                song2.setId(0);
                            }
                            switch (notification.getSongKind()) {
                                case "1":
                                    songType = 0;
                                    break;
                                case "2":
                                    songType = 1;
                                    break;
                                case "3":
                                    songType = 2;
                                    break;
                                default:
                                    break;
                            }

                            switch (songType) {
                                case 0:
                                    song2.setType("yc");
                                    break;
                                case 1:
                                    song2.setType("fc");
                                    break;
                                case 2:
                                    song2.setType("bz");
                                    break;
                                default:
                                    break;
                            }
                            bundle.putSerializable("Song", song2);
                            ToolUtils.playToActivity(context, song2);
                            break;
                        case "3":
                            Song song = new Song();
                            try {
                                song.setId(Integer.parseInt(notification.getContentId()));
                            } catch (Exception e) {
                                e.printStackTrace();
                                song.setId(0);
                            }
                            switch (notification.getSongKind()) {
                                case "1":
                                    song.setType("yc");
                                    break;
                                case "2":
                                    song.setType("fc");
                                    break;
                                case "3":
                                    song.setType("bz");
                                    break;
                                default:
                                    break;
                            }
                            ActivityUtils.toMusicCommentActivity(context, song, notification.getDynamicid());
                            break;
                        case "4":
                            DJSongList djSongList2 = new DJSongList();
                            djSongList2.setId(notification.getContentId());
                            ActivityUtils.toDJComments(context, djSongList2, notification.getDynamicid());
                            break;
                        case "5":
                            break;
                        case "10":
                            ActivityUtils.toMvDetail(context, notification.getContentId(), notification.getDynamicid());
                            break;
                        case "8":
                            ActivityUtils.toAlbumDetailActivity(context, notification.getContentId());
                            break;
                        case "14":
                            ActivityUtils.toCmyPostDetailActivity(context, Integer.parseInt(notification.getContentId()), null, 8);

                            break;
                        case "15":
                            ActivityUtils.toCmyCommentDetail(context, Integer.parseInt(notification.getContentId()), "", null, 1);
                            break;
                    }
                }
            });
        }

    }

    public void setNotifications(ArrayList<Notification> notification) {
        this.notifications = notification;
    }

    public void setPrivateMessage(MessageInfo privateMessage) {
        this.privateMessage = privateMessage;
        refreshItemTypes();
        notifyDataSetChanged();
    }

    public void setWebMessage(WebMsgBean message) {
        this.webMessage = message;
        refreshItemTypes();
        notifyDataSetChanged();
    }

    private void refreshItemTypes() {
        itemTypes.clear();
        if (privateMessage != null) {
            itemTypes.add(1);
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
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 1:
                View privateMessageHolderContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_notice, parent, false);
                holder = new PrivateMessageHolder(privateMessageHolderContainer);
                break;
            case 3:
                View webNotificationViewHolderContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_notice, parent, false);
                holder = new WebNotificationHolder(webNotificationViewHolderContainer);
                break;
            case 4:
                View circleMessageHolderContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_notice, parent, false);
                holder = new CircleMessageHolder(circleMessageHolderContainer);
                break;
            case 5:
                View managerMessageHolderContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_notice, parent, false);
                holder = new ManagerMessageHolder(managerMessageHolderContainer);
                break;
            default:
                View itemContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_notice, parent, false);
                holder = new NotificationItemHolder(itemContainer);
                break;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PrivateMessageHolder) {
            ((PrivateMessageHolder) holder).bind(privateMessage, position);
        } else if (holder instanceof WebNotificationHolder) {
            ((WebNotificationHolder) holder).bind(webMessage, position);
        } else if (holder instanceof CircleMessageHolder) {
            ((CircleMessageHolder) holder).bind(blockMessage, position);
        } else if (holder instanceof ManagerMessageHolder) {
            ((ManagerMessageHolder) holder).bind(blockManagerMessage, position);
        } else if (holder instanceof NotificationItemHolder) {
            ((NotificationItemHolder) holder).bind(notifications.get(position - itemTypes.size()), position);
        }
    }

    @Override
    public int getItemCount() {
        return notifications.size() + itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < itemTypes.size()) {
            return itemTypes.get(position);
        } else {
            return 2;
        }
    }

    public class PrivateMessageHolder extends RecyclerView.ViewHolder {
        private TextView newsNumView;
        private TextView msgView;
        private FrescoDraweeView imageView;
        private ImageView userVIcon;

        public PrivateMessageHolder(View itemView) {
            super(itemView);
            newsNumView = (TextView) itemView.findViewById(R.id.news_num_tv);
            msgView = (TextView) itemView.findViewById(R.id.msg_tv);
            userVIcon = (ImageView) itemView.findViewById(R.id.user_v);
            imageView = (FrescoDraweeView) itemView.findViewById(R.id.sytem_img);
            imageView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.system_notice_icon));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), MessageDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msg", privateMessage);
                    bundle.putInt("position", 0);
                    intent.putExtras(bundle);
                    v.getContext().startActivity(intent);
                    int messageCount = 0;
                    if (!TextUtils.isEmpty(privateMessage.getRead())) {
                        messageCount = Integer.parseInt(privateMessage.getRead());
                    }
                    if (!privateMessage.getRead().equals("") && !privateMessage.getRead().equals("0")) {
                        IntTriple intTriple = new IntTriple();
                        intTriple.setFirst(4);
                        intTriple.setThird(0);
                        intTriple.setSecond(messageCount);
                        EventBus.getDefault().post(intTriple);
                        privateMessage.setRead("");
                        notifyItemChanged(0);
                    }

                }
            });
        }

        public void bind(MessageInfo message, int position) {
            if (message == null) {
                return;
            }
            if (message.getContent() == null) {
                return;
            }
            ToolUtils.setFirstMarginsInAdapter(itemView, position, 10, 0);
            String messageText = message.getContent();

            if (messageText.contains("[type=1]")) {
                messageText = messageText.replace("[type=1]", "");
            } else if (messageText.contains("[type=2]")) {
                messageText = messageText.replace("[type=2]", "");
            }

            msgView.setText(Html.fromHtml(messageText));
            textViewUtil.parseImageAndUrl(msgView, null, false);
            if (!message.getRead().equals("") && !message.getRead().equals("0")) {
                newsNumView.setVisibility(View.VISIBLE);
                newsNumView.setText(message.getRead());
            } else {
                newsNumView.setVisibility(View.GONE);
            }

            VipIconHelper.setVipIcon(message.getRelationUser().getStatus(), userVIcon);
        }
    }

    public class WebNotificationHolder extends RecyclerView.ViewHolder {
        private TextView newsNumView;
        private TextView msgView;
        private FrescoDraweeView imageView;
        private TextView nameView;

        public WebNotificationHolder(View itemView) {
            super(itemView);
            newsNumView = (TextView) itemView.findViewById(R.id.news_num_tv);
            msgView = (TextView) itemView.findViewById(R.id.msg_tv);
            imageView = (FrescoDraweeView) itemView.findViewById(R.id.sytem_img);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ArrayList<WebMsgBean.DataEntity> list = webMessage.getData();
                    Intent intent = new Intent(v.getContext(), WebNotificationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("webnotification", list);
                    intent.putExtras(bundle);
                    v.getContext().startActivity(intent);

                    newsNumView.setVisibility(View.GONE);

                    int messageCount = PreferenceHelper.getInt(MyApplication.getContext(), PollingService.KEY_WEB_NOTIFICATION_COUNT, 0);
                    if (messageCount != 0) {
                        PreferenceHelper.putInt(MyApplication.getContext(), PollingService.KEY_WEB_NOTIFICATION_COUNT, 0);
                        PreferenceHelper.putInt(MyApplication.getContext(), "web_notification_first_id", list.get(0).getID());
                        notifyItemChanged(1);
                        IntTriple intTriple = new IntTriple();
                        intTriple.setFirst(4);
                        intTriple.setThird(0);
                        intTriple.setSecond(messageCount);
                        EventBus.getDefault().post(intTriple);
                    }

                }
            });
        }

        public void bind(WebMsgBean message, int position) {
            ToolUtils.setFirstMarginsInAdapter(itemView, position, 10, 0);
            nameView.setText(message.getUser().getNN());
            imageView.setImageURI(message.getUser().getI());
            msgView.setText(message.getData().get(0).getTitle());
            textViewUtil.parseImageAndUrl(msgView, null, false);
            int webNotificationcount = PreferenceHelper.getInt(MyApplication.getContext(), PollingService.KEY_WEB_NOTIFICATION_COUNT, 0);
            if (webNotificationcount == 0) {
                newsNumView.setVisibility(View.GONE);
            } else {
                newsNumView.setVisibility(View.VISIBLE);
                newsNumView.setText("" + webNotificationcount);
            }
        }
    }

    public class CircleMessageHolder extends RecyclerView.ViewHolder {
        private TextView newsNumView;
        private TextView msgView;
        private FrescoDraweeView imageView;
        private TextView nameView;

        public CircleMessageHolder(View itemView) {
            super(itemView);
            newsNumView = (TextView) itemView.findViewById(R.id.news_num_tv);
            msgView = (TextView) itemView.findViewById(R.id.msg_tv);
            imageView = (FrescoDraweeView) itemView.findViewById(R.id.sytem_img);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
            nameView.setText("圈子消息");
            imageView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.system_notice_icon));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), BlockMessageActivity.class);
                    intent.putExtra("category", 10);
                    v.getContext().startActivity(intent);

                    newsNumView.setVisibility(View.GONE);

                    int messageCount = PreferenceHelper.getInt(MyApplication.getContext(), PollingService.KEY_BLOCK_MESSAGE_COUNT, 0);
                    if (messageCount != 0) {
                        PreferenceHelper.putInt(MyApplication.getContext(), PollingService.KEY_BLOCK_MESSAGE_COUNT, 0);
                        notifyItemChanged(1);
                        IntTriple intTriple = new IntTriple();
                        intTriple.setFirst(4);
                        intTriple.setThird(0);
                        intTriple.setSecond(messageCount);
                        EventBus.getDefault().post(intTriple);
                    }

                }
            });
        }

        public void bind(BlockMessage message, int position) {
            ToolUtils.setFirstMarginsInAdapter(itemView, position, 10, 0);
            msgView.setText(message.getContent());
            textViewUtil.parseImageAndUrl(msgView, null, false);
            int circleMessageCount = PreferenceHelper.getInt(MyApplication.getContext(), PollingService.KEY_BLOCK_MESSAGE_COUNT, 0);

            if (circleMessageCount == 0) {
                newsNumView.setVisibility(View.GONE);
            } else {
                newsNumView.setVisibility(View.VISIBLE);
                newsNumView.setText("" + circleMessageCount);
            }
        }
    }

    public class ManagerMessageHolder extends RecyclerView.ViewHolder {
        private TextView newsNumView;
        private ReplysView replysView;
        private FrescoDraweeView imageView;
        private TextView nameView;

        public ManagerMessageHolder(View itemView) {
            super(itemView);
            newsNumView = (TextView) itemView.findViewById(R.id.news_num_tv);
            replysView = (ReplysView) itemView.findViewById(R.id.msg_tv);
            imageView = (FrescoDraweeView) itemView.findViewById(R.id.sytem_img);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
            nameView.setText("管理员消息");
            imageView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.system_notice_icon));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), BlockMessageActivity.class);
                    intent.putExtra("category", 11);
                    v.getContext().startActivity(intent);
                    newsNumView.setVisibility(View.GONE);
                    int managerMessageCount = PreferenceHelper.getInt(MyApplication.getContext(), PollingService.KEY_BLOCK_MANAGER_MESSAGE_COUNT, 0);
                    if (managerMessageCount != 0) {
                        PreferenceHelper.putInt(MyApplication.getContext(), PollingService.KEY_BLOCK_MANAGER_MESSAGE_COUNT, 0);
                        notifyItemChanged(1);
                        IntTriple intTriple = new IntTriple();
                        intTriple.setFirst(4);
                        intTriple.setThird(0);
                        intTriple.setSecond(managerMessageCount);
                        EventBus.getDefault().post(intTriple);
                    }
                }
            });
        }

        public void bind(BlockManagerMessage message, int position) {
            ToolUtils.setFirstMarginsInAdapter(itemView, position, 10, 0);
            String content = message.getContent();
            replysView.setContentText(content);
            textViewUtil.parseImageAndUrl(replysView, null, false);
            int managerMessageCount = PreferenceHelper.getInt(MyApplication.getContext(), PollingService.KEY_BLOCK_MANAGER_MESSAGE_COUNT, 0);

            if (managerMessageCount == 0) {
                newsNumView.setVisibility(View.GONE);
            } else {
                newsNumView.setVisibility(View.VISIBLE);
                newsNumView.setText("" + managerMessageCount);
            }

        }

    }

    public void setBlockMessage(BlockMessage blockMessage) {
        this.blockMessage = blockMessage;
        refreshItemTypes();
        notifyDataSetChanged();
    }

    public void setBlockManagerMessage(BlockManagerMessage blockManagerMessage) {
        this.blockManagerMessage = blockManagerMessage;
        refreshItemTypes();
        notifyDataSetChanged();
    }

    private void startTargetActivity(Class activity, Bundle bundle) {
        Intent intent = new Intent(context, activity);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
