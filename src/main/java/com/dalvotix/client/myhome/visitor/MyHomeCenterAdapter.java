/*
 * Supplies the rows of the personal-area entry list: each row shows a title from a string resource
 * array, an icon from iconIds at the same position and, for positions 4 to 7, a count set by the
 * caller. The caller pushes counts and the current user through the setters and then refreshes the
 * adapter; the nested holder reads these adapter fields directly when binding and when clicked. A
 * click with no user set asks the login callback instead; otherwise the clicked row's icon id
 * selects which screen to open and which usage report to send.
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
import com.dalvotix.client.community.MyPostActivity;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.dj.DJCollectionActivity;
import com.dalvotix.client.listener.LoginRedirect;
import com.dalvotix.client.localmusic.LocalMusicActivity2;
import com.dalvotix.client.localmusic.LocalMusicStatistics;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.DownloadActivity;
import com.dalvotix.client.myhome.MyCollectActivity;
import com.dalvotix.client.myhome.MyWorkActivity;
import com.dalvotix.client.myhome.SelfDynamicActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.ui.AlbumBuyedActivity;
import com.dalvotix.client.util.ToolUtils;

public class MyHomeCenterAdapter extends RecyclerView.Adapter<MyHomeCenterAdapter.CenterItemHolder> {
    /**
     * Loaded once in the constructor; its length is the item count, and bind indexes iconIds with
     * the same position, so the array must not hold more entries than iconIds.
     */
    private String[] titles;
    private long dynamicCount;
    private long worksCount;
    private long collectCount;
    private long downloadCount;
    private long nativeCount;
    private Context context;
    private User user;
    private LoginRedirect loginCallback;
    /**
     * Order matters twice: bind picks the icon by position, and the click handler switches on the
     * icon id at the clicked position. Moving an entry here therefore moves both its picture and
     * its destination, while the count positions 4 to 7 in bind stay fixed.
     */
    private int[] iconIds = {
            R.drawable.my_enter_dynamic_icon,
            R.drawable.my_enter_played_icon,
            R.drawable.my_enter_songliset_icon,
            R.drawable.my_enter_purchased_icon,
            R.drawable.my_enter_works_icon,
            R.drawable.my_enter_collection_icon,
            R.drawable.my_enter_download_icon,
            R.drawable.my_enter_nativeplace_icon,
            R.drawable.my_post_icon
    };

    /**
     * The login callback may be null; clicks made while no user is set then do nothing.
     */
    public MyHomeCenterAdapter(Context context, LoginRedirect loginCallback) {
        this.context = context;
        this.loginCallback = loginCallback;
        titles = context.getResources().getStringArray(R.array.myhome_item_strings);
    }
    /**
     * Each count setter only stores the value and nothing here notifies the RecyclerView, so the
     * caller must call a notify method before the new number is shown.
     */
    public void setNativeCount(long nativeCount) {
        this.nativeCount = nativeCount;
    }

    public void setDownloadCount(long downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setWorksCount(long worksCount) {
        this.worksCount = worksCount;
    }

    public void setCollectCount(long collectCount) {
        this.collectCount = collectCount;
    }

    public void setDynamicCount(long dynamicCount) {
        this.dynamicCount = dynamicCount;
    }

    /**
     * While the user is null, every row click goes to the login callback instead of opening a
     * screen; once set, the user is passed to the dynamic screen and supplies the works screen's
     * mc extra.
     */
    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public MyHomeCenterAdapter.CenterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MyHomeCenterAdapter.CenterItemHolder holder, int position) {
        bindItemHolder(holder, position);
    }

    public CenterItemHolder createItemHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses this one layout; it is inflated against
        // parent for its layout params but not attached, as RecyclerView expects.
        return new CenterItemHolder(LayoutInflater.from(context).inflate(R.layout.item_myhome_center_item, parent, false));
    }

    public void bindItemHolder(final CenterItemHolder holder, int position) {
        holder.bind(position);
    }


    @Override
    public int getItemCount() {
        return titles.length;
    }

    /**
     * Non-static so that it reads the adapter's titles, icons, counts, user and context at bind
     * and click time instead of holding copies.
     */
    public class CenterItemHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView countView, titleView;

        public CenterItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            countView = (TextView) itemView.findViewById(R.id.tv);
            titleView = (TextView) itemView.findViewById(R.id.textView);
            // One listener per holder, set at creation; it looks up the current adapter position
            // on each click, so it stays correct after the holder is rebound to another row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user == null) {
                        if (loginCallback != null) {
                            loginCallback.toLogin();
                        }
                        return;
                    }
                    Intent it = new Intent();
                    // Dispatches on the drawable id rather than the position, so the mapping
                    // follows the iconIds order; every id in iconIds has a case below.
                    switch (iconIds[getAdapterPosition()]) {
                        case R.drawable.my_enter_dynamic_icon:
                            MyHomeReport.reportRecent(context);
                            it.setClass(context, SelfDynamicActivity.class);
                            // putPlayData tags the intent with the source page and the entry
                            // label; every entry that tags uses the same page label.
                            SingBaseCompatActivity.putPlayData(it, "我页面", "我的动态");
                            it.putExtra("com.dalvotix.client.userInfo", user);
                            context.startActivity(it);
                            break;
                        case R.drawable.my_enter_played_icon:
                            it.setClass(context, LatelyPlaylistActivity.class);
                            SingBaseCompatActivity.putPlayData(it, "我页面", "我的最近播放");
                            context.startActivity(it);
                            MyHomeReport.reportMyHomeRecentPlay();
                            break;
                        case R.drawable.my_enter_nativeplace_icon:
                            it.setClass(context, LocalMusicActivity2.class);
                            context.startActivity(it);
                            LocalMusicStatistics.trackLocalMusic();
                            break;

                        case R.drawable.my_enter_songliset_icon:
                            it.setClass(context, DJCollectionActivity.class);
                            context.startActivity(it);
                            MyHomeReport.reportMySongSheets(context);
                            break;
                        case R.drawable.my_enter_works_icon:
                            it.setClass(context, MyWorkActivity.class);
                            // The works screen receives a fixed home type of 2 and work type of 4,
                            // the user id taken from UserApi rather than from the user object, and
                            // the user's MC value.
                            it.putExtra("com.dalvotix.client.type_home", 2);
                            it.putExtra(MyWorkActivity.ZP_TYPE, 4);
                            SingBaseCompatActivity.putPlayData(it, "我页面", "我的作品");
                            it.putExtra("ID", UserApi.getUserId());
                            if (user != null) {
                                it.putExtra("mc", user.getMC());
                            }
                            context.startActivity(it);
                            MyHomeReport.reportProductions(context);
                            break;
                        case R.drawable.my_enter_collection_icon:
                            MyHomeReport.reportMyCollection(context);
                            it.setClass(context, MyCollectActivity.class);
                            SingBaseCompatActivity.putPlayData(it, "我页面", "我的收藏");
                            context.startActivity(it);
                            break;
                        case R.drawable.my_enter_download_icon:
                            it.setClass(context, DownloadActivity.class);
                            SingBaseCompatActivity.putPlayData(it, "我页面", "我的下载管理");
                            context.startActivity(it);
                            MyHomeReport.reportDownload(context);
                            break;
                        case R.drawable.my_enter_purchased_icon:
                            MyHomeReport.reportPurchasedMusic();
                            it.setClass(context, AlbumBuyedActivity.class);
                            SingBaseCompatActivity.putPlayData(it, "我页面", "我的已购项目");
                            context.startActivity(it);
                            break;
                        case R.drawable.my_post_icon:
                            CommunityStats.reportHomepageMyCircle(0);
                            it.setClass(context, MyPostActivity.class);
                            SingBaseCompatActivity.putPlayData(it, "我页面", "我的帖子");
                            context.startActivity(it);
                            break;
                    }
                }
            });
        }

        /**
         * Sets title and icon for the position, then shows a count only on the rows whose icons
         * are works, collection, download and local. Those positions are hard-coded: position 6,
         * for example, shows downloadCount formatted by ToolUtils with the 首 suffix.
         */
        public void bind(int position) {
            titleView.setText(titles[position]);
            icon.setImageResource(iconIds[position]);
            switch (position) {
                case 4:
                    //作品
                    countView.setText(String.format("%s首", ToolUtils.getFormatNumber(worksCount)));
                    countView.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    //收藏
                    countView.setText(String.format("%s首", ToolUtils.getFormatNumber(collectCount)));
                    countView.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    //下载
                    countView.setText(String.format("%s首", ToolUtils.getFormatNumber(downloadCount)));
                    countView.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    //本地
                    countView.setText(String.format("%s首", ToolUtils.getFormatNumber(nativeCount)));
                    countView.setVisibility(View.VISIBLE);
                    break;
                // INVISIBLE rather than GONE keeps the count's space in the layout; clearing the
                // text also drops a count left over from the row this holder showed before.
                default:
                    countView.setText("");
                    countView.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }
}
