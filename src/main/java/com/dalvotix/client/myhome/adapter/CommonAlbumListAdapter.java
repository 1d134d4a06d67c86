/*
 * Lists AlbumInfo entries in a single row layout and lets the host switch between browsing and
 * selecting. The host sets display flags and an OnAlbumActionListener. Each row reads selectMode
 * and showArrow in setupListeners, and reads the count flags on every bind. In browse mode a tap
 * opens album detail with the playPage and playSource strings stored through the SongPlaySource
 * methods, and the arrow posts an ItemPositionEvent on the default EventBus. In select mode a tap
 * hands the album to the listener.
 */
package com.dalvotix.client.myhome.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.model.SongPlaySource;
import com.dalvotix.client.myhome.event.ItemPositionEvent;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class CommonAlbumListAdapter extends TempletRecyclerViewAdapter3 implements SongPlaySource {

    private boolean showBoughtCount = false;//显示专辑已购数量
    private boolean showArrow = false;//显示箭头按钮
    private boolean showSongCount = false;

    private String playPage;
    private String playSource;

    private boolean selectMode = false; //选择模式
    private OnAlbumActionListener listener6;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public CommonAlbumListAdapter(PathInfo pathInfo, ArrayList mlist) {
        super(pathInfo, mlist);
    }

    public void setListener(OnAlbumActionListener listener) {
        this.listener6 = listener;
    }

    public void setShowSongCount(boolean showSongCount) {
        this.showSongCount = showSongCount;
    }

    public void setShowBoughtCount(boolean showBoughtCount) {
        this.showBoughtCount = showBoughtCount;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and holder; viewType is ignored.
        return new AlbumViewHolder(pathInfo, inflate3(parent, R.layout.item_buy_album_info, false));
    }

    @Override
    public String getPlaySource() {
        return playSource;
    }

    @Override
    public void setPlaySource(String playSourceStr) {
        this.playSource = playSourceStr;
    }

    @Override
    public String getPlayPage() {
        return playPage;
    }

    @Override
    public void setPlayPage(String playPageStr) {
        this.playPage = playPageStr;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * 专辑面板事件回调
     */
    public interface OnAlbumActionListener {

        void onArrowClick();

        void onAlbumClick();

        /**
         * 选择专辑
         */
        void onAlbumSelected(AlbumInfo album);
    }

    private class AlbumViewHolder extends TempletBaseVH2<AlbumInfo> implements View.OnClickListener {

        private FrescoDraweeView cover;//封面
        private TextView nameText;//名字
        private ImageView arrowIcon;//箭头
        private TextView countText;//歌曲数量
        private TextView authorText;//作者

        public AlbumViewHolder(PathInfo pathInfo, View itemView) {
            super(itemView, pathInfo);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // An arrow click always notifies onArrowClick first. In select mode it then
                // forwards to the row's own click, which reports the selection. Otherwise it posts
                // the row position that bindView stored in the arrow's tag.
                case R.id.arrow://箭头事件
                    if (listener6 != null) {
                        listener6.onArrowClick();
                    }

                    if (selectMode) {
                        itemView.performClick();
                    } else {
                        // The tag is unboxed from the Integer position set in bindView.
                        postEvent((int)view.getTag());
                    }
                    break;
                default:
                    if (!selectMode) {//非选择模式
                        if (listener6 != null) {
                            listener6.onAlbumClick();
                        }
                        ActivityUtils.toAlbumDetailActivity(view.getContext(), data.getId(), getPlayPage(), getPlaySource());
                    } else {//选择模式
                        if (listener6 != null) {
                            listener6.onAlbumSelected(data);
                        }
                    }
                    break;

            }
        }


        /**
         * Posts an ItemPositionEvent whose position is always 1 and whose count carries the given
         * value. Here that value is the arrow's row position: an arrow bound at position 2 posts
         * count 2.
         */
        private void postEvent(int count) {
            ItemPositionEvent event = new ItemPositionEvent();
            event.setPosition(1);
            event.setCount(count);
            EventBus.getDefault().post(event);
        }

        @Override
        protected void initViews(View view) {
            cover = view.findViewById(R.id.iv_songlist);
            nameText = view.findViewById(R.id.songlist_name);
            arrowIcon = view.findViewById(R.id.arrow);
            countText = view.findViewById(R.id.album_count_tv);
            authorText = view.findViewById(R.id.album_author_tv);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(this);
            // In select mode the arrow is shown with a fixed drawable, and no listener is attached
            // to it here. Outside select mode it is shown and clickable only when showArrow is
            // set; otherwise it is hidden and its listener is cleared.
            if (selectMode) {
                arrowIcon.setVisibility(View.VISIBLE);
                arrowIcon.setImageResource(R.drawable.arrow_6970);
            } else {
                if (showArrow) {
                    arrowIcon.setVisibility(View.VISIBLE);
                    arrowIcon.setOnClickListener(this);
                } else {
                    arrowIcon.setVisibility(View.GONE);
                    arrowIcon.setOnClickListener(null);
                }
            }
        }

        @Override
        protected void bindView(int position) {
            arrowIcon.setTag(position);
            cover.setImageURI(data.getCover());
            nameText.setText(data.getTitle());
            //显示作者或贡献者，显示已购专辑数量或歌曲数量
            if (showBoughtCount) {
                authorText.setText(data.getAlbumUser().getName());
                countText.setText(String.format("已购%s张", data.getUserBuyNum()));
            } else {
                if (showSongCount) {
                    authorText.setText(data.getAlbumUser().getName());
                    countText.setText(String.format("%s首", data.getTotal()));
                } else {
                    authorText.setText(data.getCompany());
                    countText.setText(String.format("%s首", data.getTotal()));
                }
            }
        }
    }

}
