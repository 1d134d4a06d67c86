/*
 * Supplies the rows of a RecyclerView of home-page entries. Each row pairs a title from a
 * string-array resource with an icon from a fixed drawable array at the same position. The host
 * builds the adapter with a context and a login callback, then pushes counts and the current user
 * through the setters, and bind reads them when a row is drawn. A tap checks the user first and
 * hands off to the login callback if there is none. Otherwise it picks the target activity from
 * the row's icon resource, fills and starts the intent, and makes a report call.
 */
package com.dalvotix.client.myhome.visitor;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.callback.LoginCallback;
import com.dalvotix.client.community.CommunityReportUtils;
import com.dalvotix.client.community.MyPostActivity;
import com.dalvotix.client.dj.DJCollectionActivity;
import com.dalvotix.client.localmusic.LocalMusicActivity2;
import com.dalvotix.client.localmusic.LocalMusicReportUtils;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.DownloadActivity;
import com.dalvotix.client.myhome.MyCollectActivity;
import com.dalvotix.client.myhome.MyWorkActivity;
import com.dalvotix.client.myhome.RecentActivity2;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.ui.AlbumBuyedActivity;
import com.dalvotix.client.util.ToolUtils;

public class MyHomeCenterAdapter extends RecyclerView.Adapter {

    /**
     * Counts shown beside some rows. They are read only inside CenterItemHolder.bind, so a new
     * value appears once that row is bound again.
     */
    private long downloadCount;
    private long localMusicCount;
    private long playedCount;
    private long worksCount;
    private long collectCount;
    /**
     * Null means no user is set; every row tap then goes to the login callback instead of opening
     * a page.
     */
    private User user;
    private Context context;
    /**
     * Titles and icons are parallel arrays indexed by row position; getItemCount uses the title
     * count, so every title index needs an icon at the same index.
     */
    private String[] itemTitles;
    private int[] itemIcons;


    /**
     * May be null; the click handler checks it before calling toLogin.
     */
    private LoginCallback loginListener;

    public MyHomeCenterAdapter(Context context, LoginCallback callback) {
        // The order here fixes both the icon each row shows and, because clicks dispatch on the
        // icon id, the page it opens. bind's count cases 4 to 7 assume the works, collection,
        // download and local-music icons sit at exactly those indices.
        itemIcons = new int[]{R.drawable.my_enter_dynamic_icon,
                R.drawable.my_enter_played_icon,
                R.drawable.my_enter_songliset_icon,
                R.drawable.my_enter_purchased_icon,
                R.drawable.my_enter_works_icon,
                R.drawable.my_enter_collection_icon,
                R.drawable.my_enter_download_icon,
                R.drawable.my_enter_nativeplace_icon,
                R.drawable.my_post_icon,
        };
        this.context = context;
        loginListener = callback;
        // The row count and titles come from this resource, read once at construction.
        itemTitles = context.getResources().getStringArray(R.array.myhome_item_strings);
    }

    /**
     * These setters and setUser only store the value and do not notify the adapter; the caller
     * must refresh the rows for the change to show.
     */
    public void setLocalMusicCount(long count) {
        localMusicCount = count;
    }

    public void setDownloadCount(long count) {
        downloadCount = count;
    }

    public void setWorksCount(long count) {
        worksCount = count;
    }

    public void setCollectCount(long count) {
        collectCount = count;
    }

    public void setPlayedCount(long count) {
        playedCount = count;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same holder class, which is what lets onBindViewHolder cast
        // without checking.
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((CenterItemHolder) holder, position);
    }

    public CenterItemHolder createItemHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false applies the parent's layout params while
        // leaving RecyclerView to add the view itself.
        return new CenterItemHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_myhome_center_item, parent, false));
    }

    public void bindItemHolder(CenterItemHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Counts titles, not icons, so the resource array length decides how many rows exist.
        return itemTitles.length;
    }

    /**
     * Finds its three views once and installs a click listener that reads the adapter's shared
     * user, context and callback at tap time.
     */
    public class CenterItemHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView iconView;
        private TextView countView;

        public CenterItemHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            countView = ((TextView) itemView.findViewById(R.id.tv));
            titleView = (TextView) itemView.findViewById(R.id.textView);
            // Set once per holder; getAdapterPosition is read on each click, so a recycled holder
            // routes by the row it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Logged-out path: the callback is optional, and with no callback the tap does
                    // nothing.
                    if (user == null) {
                        if (loginListener != null) {
                            loginListener.toLogin();
                        }
                        return;
                    }
                    Intent i = new Intent();
                    // Dispatches on the icon resource id rather than the position. Example:
                    // position 4 maps to my_enter_works_icon and opens MyWorkActivity. An icon
                    // with no case here, such as my_enter_played_icon taken before the switch,
                    // would fall through silently.
                    switch (itemIcons[getAdapterPosition()]) {
                        case R.drawable.my_enter_dynamic_icon:
                            MyHomeReportUtils.reportRecent(context);
                            i.setClass(context, RecentActivity2.class);
                            SingBaseCompatActivity.putPlayData(i, "我页面", "我的动态");
                            // putExtra with a User compiles only because User is Serializable or
                            // Parcelable.
                            i.putExtra("com.dalvotix.client.userInfo", user);
                            context.startActivity(i);
                            break;
                        case R.drawable.my_enter_played_icon:
                            i.setClass(context, LatelyPlaylistActivity.class);
                            SingBaseCompatActivity.putPlayData(i, "我页面", "我的最近播放");
                            context.startActivity(i);
                            MyHomeReportUtils.reportMyHomeRecentPlay();
                            break;

                        case R.drawable.my_enter_download_icon:
                            i.setClass(context, DownloadActivity.class);
                            SingBaseCompatActivity.putPlayData(i, "我页面", "我的下载管理");
                            context.startActivity(i);
                            MyHomeReportUtils.reportDownload(context);
                            break;

                        case R.drawable.my_enter_collection_icon:
                            MyHomeReportUtils.reportMyCollection(context);
                            i.setClass(context, MyCollectActivity.class);
                            SingBaseCompatActivity.putPlayData(i, "我页面", "我的收藏");
                            context.startActivity(i);
                            break;
                        case R.drawable.my_enter_works_icon:
                            i.setClass(context, MyWorkActivity.class);
                            // Opens the works page with type-home 2, ZP_TYPE 4, the id from
                            // UserApi and, when a user is set, the user's MC value.
                            i.putExtra("com.dalvotix.client.type_home", 2);
                            i.putExtra(MyWorkActivity.ZP_TYPE, 4);
                            SingBaseCompatActivity.putPlayData(i, "我页面", "我的作品");
                            i.putExtra("ID", UserApi.getUserId());
                            if (user != null) {
                                i.putExtra("mc", user.getMC());
                            }
                            context.startActivity(i);
                            MyHomeReportUtils.reportProductions(context);
                            break;
                        case R.drawable.my_post_icon:      //我的帖子
                            CommunityReportUtils.reportHomepageMyCircle(0);
                            i.setClass(context, MyPostActivity.class);
                            SingBaseCompatActivity.putPlayData(i, "我页面", "我的帖子");
                            context.startActivity(i);
                            break;
                        case R.drawable.my_enter_nativeplace_icon:   //本地音乐
                            i.setClass(context, LocalMusicActivity2.class);
                            context.startActivity(i);
                            LocalMusicReportUtils.reportLocalMusic();
                            break;
                        case R.drawable.my_enter_songliset_icon://我的歌单
                            i.setClass(context, DJCollectionActivity.class);
                            context.startActivity(i);
                            MyHomeReportUtils.reportMySongSheets(context);
                            break;
                        case R.drawable.my_enter_purchased_icon://我的已购项目
                            MyHomeReportUtils.reportPurchasedMusic();
                            i.setClass(context, AlbumBuyedActivity.class);
                            SingBaseCompatActivity.putPlayData(i, "我页面", "我的已购项目");
                            context.startActivity(i);
                            break;

                    }
                }
            });

        }

        /**
         * Title and icon always follow position. The count label is shown only for positions 4 to
         * 7.
         */
        public void bind(int position) {
            titleView.setText(itemTitles[position]);
            iconView.setImageResource(itemIcons[position]);
            // Example: at position 4 with worksCount 12, the label is ToolUtils' formatted 12
            // followed by the 首 suffix. The played count has no case here.
            switch (position) {
                case 4:
                    countView.setText(String.format("%s首", ToolUtils.getFormatNumber(worksCount)));
                    countView.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    countView.setText(String.format("%s首", ToolUtils.getFormatNumber(collectCount)));
                    countView.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    countView.setText(String.format("%s首", ToolUtils.getFormatNumber(downloadCount)));
                    countView.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    countView.setText(String.format("%s首", ToolUtils.getFormatNumber(localMusicCount)));
                    countView.setVisibility(View.VISIBLE);
                    break;
                // Clearing the text matters because holders are recycled and would otherwise keep
                // a previous row's count. INVISIBLE rather than GONE keeps the row layout the same
                // size.
                default:
                    countView.setText("");
                    countView.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

}
