/*
 * Builds the drama detail screen as a list of up to four sectioned cells: collected songs (type
 * 1), cast (type 2), top supporters (type 3) and recommendations (type 4). The setters store data
 * in outer fields and call notifyDataSetChanged. Each inner holder reads those fields in bind and
 * passes them to its own nested horizontal or vertical adapter. setRadioInfo also adds or removes
 * the type 1 and type 2 cells depending on whether their lists have content. The song set through
 * setSong is shared by the support cell and its nested adapter to open the full support list.
 */
package com.dalvotix.client.drama.adapter;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BaseApartAdapter;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.R;
import com.dalvotix.client.drama.entity.RadioInfo;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.play.SongUmsReporter;
import com.dalvotix.client.play.ui.SupportListActivity;

import java.util.ArrayList;

public class RadioInfoAdapter extends BaseApartAdapter {

    /**
     * Read by the collections and cast holders at bind time; it keeps its previous value when
     * setRadioInfo receives null.
     */
    private RadioInfo radioInfo;

    /**
     * Never null after construction and always holds one to three entries, because every
     * assignment goes through setSupportUsers.
     */
    private ArrayList<User> supportUsers;

    /**
     * Full recommendation list; RECVH shows it ten items per page, and null or empty leaves that
     * cell unbound.
     */
    private ArrayList<RadioInfo> recRadios;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public RadioInfoAdapter(PathInfo pathInfo) {
        super(pathInfo);
        // Seeds the support cell with a single placeholder entry so it shows an open slot before
        // real data arrives.
        setSupportUsers(null);
    }

    @Override
    protected Integer[] getDefaultTypes() {
        // These type ids must match the cases in createItemViewHolder; an id with no case gets a
        // null holder.
        return new Integer[]{1, 2, 3, 4};
    }

    /**
     * 设置收录广播剧及人员列表
     */
    public void setRadioInfo(RadioInfo radioInfo) {
        // Null is ignored, so the cells and data set earlier stay as they were.
        if (radioInfo == null) {
            return;
        }
        this.radioInfo = radioInfo;
        //插入收录广播剧cell
        if (radioInfo.getRelated_songs() == null || radioInfo.getRelated_songs().isEmpty()) {
            removeType(1);
        } else {
            insertAt(1, 0);
        }
        //插入人员列表cell
        if (radioInfo.getCv_list() == null || radioInfo.getCv_list().isEmpty()) {
            removeType(2);
        } else {
            insertAfter(1, 2);
        }
        // Holders read radioInfo only when bound, so this refresh is what makes the new lists
        // appear.
        notifyDataSetChanged();
    }

    /**
     * 设置推荐广播剧列表
     */
    public void setRecRadios(ArrayList<RadioInfo> recRadios) {
        this.recRadios = recRadios;
        notifyDataSetChanged();
    }

    /**
     * 设置支持前3名，不足3名时补一个空位
     */
    public void setSupportUsers(ArrayList<User> supportUsers) {
        // The given list is used and changed in place, not copied. For example, null becomes one
        // placeholder, two users become three with the placeholder last, and five users are cut to
        // the first three.
        this.supportUsers = supportUsers;
        if (this.supportUsers == null) {
            this.supportUsers = new ArrayList<>();
        }
        if (this.supportUsers.size() < 3) {
            User emptyUser = new User();
            // An id of -1 marks the placeholder; RadioInfoSupportUserAdapter treats negative ids
            // as a link to the full support list and hides their badge.
            emptyUser.setId(-1);
            emptyUser.setName("虚位以待");
            this.supportUsers.add(emptyUser);
        }
        if (this.supportUsers.size() > 3) {
            ArrayList<User> removeUsers = new ArrayList<>();
            for (int i = 3; i < this.supportUsers.size(); ++i) {
                removeUsers.add(this.supportUsers.get(i));
            }
            // Collects the entries from index 3 onward and removes them, leaving only the first
            // three.
            this.supportUsers.removeAll(removeUsers);
        }
        notifyDataSetChanged();
    }

    public BaseVH<?> createItemViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets this adapter as its PathInfo and reads the adapter's fields directly.
        switch (viewType) {
            case 1:
                return new CollectionsVH(inflate(R.layout.item_radio_info_collections, parent, false), this);
            case 2:
                return new CVVH(inflate(R.layout.item_radio_info_cvs, parent, false), this);
            case 3:
                return new SupportRankVH(inflate(R.layout.item_radio_info_support, parent, false), this);
            case 4:
                return new RECVH(inflate(R.layout.item_radio_info_rec, parent, false), this);
            default:
                return null;
        }
    }

    /**
     * 收录广播剧列表
     */
    class CollectionsVH extends BaseVH {

        private RecyclerView recyclerView;

        private RadioInfoCollectionsAdapter collectionsAdapter;

        public CollectionsVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            recyclerView = itemView.findViewById(R.id.rv);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            collectionsAdapter = new RadioInfoCollectionsAdapter(this, null);
            recyclerView.setAdapter(collectionsAdapter);
        }

        @Override
        protected void bind(int position) {
            // Skipped while no detail or related songs exist; the cell keeps whatever its nested
            // adapter last held.
            if (radioInfo == null || radioInfo.getRelated_songs() == null) {
                return;
            }
            collectionsAdapter.setData(radioInfo.getRelated_songs());
            collectionsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 人员列表
     */
    class CVVH extends BaseVH {

        private RecyclerView recyclerView;

        private RadioInfoCVAdapter cvAdapter;

        public CVVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            recyclerView = itemView.findViewById(R.id.rv);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            cvAdapter = new RadioInfoCVAdapter(this, null);
            recyclerView.setAdapter(cvAdapter);
        }

        @Override
        protected void bind(int position) {
            // Same guard as the collections cell, for the cast list.
            if (radioInfo == null || radioInfo.getCv_list() == null) {
                return;
            }
            cvAdapter.setData(radioInfo.getCv_list());
            cvAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 收录广播剧支持排名
     */
    class SupportRankVH extends BaseVH {

        private RecyclerView recyclerView;

        private RadioInfoSupportUserAdapter userAdapter;

        public SupportRankVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            recyclerView = itemView.findViewById(R.id.rv);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            // Lays the supporter avatars out from the end of the row rather than the start.
            layoutManager.setStackFromEnd(true);
            recyclerView.setLayoutManager(layoutManager);
            userAdapter = new RadioInfoSupportUserAdapter(this, null);
            recyclerView.setAdapter(userAdapter);

            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // song comes from setSong; until it is set, tapping the cell does nothing.
                    if (song == null) {
                        return;
                    }
                    startActivity(new Intent(getContext(), SupportListActivity.class).putExtra("id", song.getId()).putExtra("type", song.getType()));
                    SongUmsReporter.reportSongClick20234(song);
                }
            });
        }

        @Override
        protected void bind(int position) {
            if (supportUsers == null) {
                return;
            }
            userAdapter.setData(supportUsers);
            // The current song is passed on each bind so the placeholder entry can open the same
            // support list as this cell.
            userAdapter.setSong(song);
            userAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 推荐列表
     */
    class RECVH extends BaseVH {

        private RecyclerView recyclerView;

        private RadioRecSongsAdapter songsAdapter;

        private View refreshView;
        private View freshView;

        /**
         * One-based page index into recRadios, ten items per page; it persists across binds of
         * this holder.
         */
        private int page = 1;

        /**
         * Reused buffer for the visible page; it is cleared and refilled on every bind.
         */
        private ArrayList<RadioInfo> pageItems;

        public RECVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            recyclerView = itemView.findViewById(R.id.rv);
            refreshView = itemView.findViewById(R.id.tv_refresh);
            freshView = itemView.findViewById(R.id.ic_fresh);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            songsAdapter = new RadioRecSongsAdapter(this, null);
            recyclerView.setAdapter(songsAdapter);

            pageItems = new ArrayList<>();

            refreshView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Advances the page and rebinds in place; bind wraps back to page 1 once the
                    // page runs past the end of the list.
                    page++;
                    bind(getAdapterPosition());
                    SongUmsReporter.reportSongClick20248(PlayerController.fetchCurrentSong());
                }
            });

            freshView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Routes the icon tap through the text button's listener so both share the
                    // same paging and reporting.
                    refreshView.performClick();
                }
            });
        }

        @Override
        protected void bind(int position) {
            if (recRadios == null || recRadios.size() <= 0) {
                return;
            }
            // Ten or fewer items fit on one page, so the refresh controls are hidden.
            if (recRadios.size() <= 10) {
                refreshView.setVisibility(View.GONE);
                freshView.setVisibility(View.GONE);
            } else {
                refreshView.setVisibility(View.VISIBLE);
                freshView.setVisibility(View.VISIBLE);
            }
            // 当前页已无数据时回到第一页
            int remainCount = recRadios.size() - (page - 1) * 10;
            // Example with 23 items: page 3 shows indices 20–22, and page 4 gives 23 - 30 = -7, so
            // it resets to page 1.
            if (remainCount <= 0) {
                page = 1;
            }
            pageItems.clear();
            // Stops at whichever comes first, the page end or the list end, so the last page can
            // be short.
            for (int i = (page - 1) * 10; i < page * 10 && i < recRadios.size(); ++i) {
                pageItems.add(recRadios.get(i));
            }
            songsAdapter.setData(pageItems);
            songsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Set from outside and read by the support cell's click and bind.
     */
    private Song song;

    /**
     * Does not refresh by itself; holders pick the value up on their next bind or click.
     */
    public void setSong(Song song) {
        this.song = song;
    }
}
