/*
 * Builds the combined search results page as a vertical list with at most one row per result type,
 * each row hosting its own nested list. Six section types, 0 to 5, are tracked in tabChecked. Each
 * setter stores its result list and switches its type on or off, and refreshVisibleTypes rebuilds
 * the sorted visibleTypes list that drives getItemCount, getItemViewType and getItem.
 * createItemViewHolder picks a holder per type, and each holder binds the adapter's list for that
 * type into a child adapter together with the current keyword. Tapping a section's more area posts
 * a ChangeTabEvent with that type on EventBus, and song menu actions post SongClickEvent.
 */
package com.dalvotix.client.search.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.search.entity.ChangeTabEvent;
import com.dalvotix.client.search.entity.SearchAlbumEntity;
import com.dalvotix.client.search.entity.SearchMVEntity;
import com.dalvotix.client.search.entity.SearchTopEntity;
import com.dalvotix.client.search.session.item.SongClickEvent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class SearchAllAdapter extends BaseSearchAdapter {
    private ArrayList<SearchTopEntity> topList;
    private ArrayList<SearchMVEntity> mvList;
    private ArrayList<DJSongList> songListList;
    private ArrayList<SearchAlbumEntity> albumList;
    private ArrayList<User> userList;
//    全部 歌曲 视频 歌单 专辑 歌手 所有 顺序
    private Integer[] tabTypes = {0, 1, 2, 3, 4, 5};
    /**
     * Shown state per section type, keyed 0 to 5 in insertion order; each entry stays false until
     * a setter receives a non-empty list for that type.
     */
    private LinkedHashMap<Integer, Boolean> tabChecked = new LinkedHashMap<>();
    /**
     * Types currently shown, in ascending order; a type's index here is its adapter position, e.g.
     * with types 0, 2 and 5 shown, the type 2 section (mvList) sits at position 1.
     */
    private ArrayList<Integer> visibleTypes = new ArrayList<>();

    @Override
    public TempletBaseVH2 onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Every section starts hidden, so getItemCount is 0 until a setter supplies data; the data
     * argument goes to the base and later serves as the type 1 list.
     */
    public SearchAllAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
        for (int i = 0; i < tabTypes.length; i++) {
            tabChecked.put(tabTypes[i], false);
        }
    }
    /**
     * True only when all six lists are null or empty, with the inherited data field standing for
     * type 1. Setters given empty input only hide the section and leave the stored list as it was,
     * so this reflects the last non-empty list for each type.
     */
    public boolean isAllEmpty() {
        return isListEmpty(topList) &&
                isListEmpty(data)&&
                isListEmpty(mvList)&&
                isListEmpty(songListList)&&
                isListEmpty(albumList)&&
                isListEmpty(userList);
    }
    private boolean isListEmpty(ArrayList list) {
        return list==null || list.isEmpty();
    }
    /**
     * Marks a known type hidden and recomputes visibleTypes, returning false for types outside 0
     * to 5. It does not notify the RecyclerView, so callers must call a notify method afterwards.
     */
    public boolean hideTab(int type) {
        if (tabChecked == null) {
            return false;
        }
        if (tabChecked.get(type) != null) {
            tabChecked.put(type, false);
            refreshVisibleTypes();
            return true;
        }
        return false;
    }
    /**
     * Counterpart of hideTab: marks a known type shown and recomputes visibleTypes without
     * notifying; a type that is already shown stays shown and still returns true.
     */
    public boolean showTab(int type) {
        if (tabChecked == null) {
            return false;
        }
        if (tabChecked.get(type) != null) {
            tabChecked.put(type, true);
            refreshVisibleTypes();
            return true;
        }
        return false;
    }
    /**
     * Rebuilds visibleTypes from scratch out of the entries set to true and sorts them, so
     * sections appear in ascending type order whatever order the setters ran in.
     */
    private void refreshVisibleTypes() {
        visibleTypes.clear();
        Iterator<Integer> iterator = tabChecked.keySet().iterator();
        while (iterator.hasNext()) {
            Integer type = iterator.next();
            if (tabChecked.get(type)) {
                visibleTypes.add(type);
            }
        }
        Collections.sort(visibleTypes);
    }


    /**
     * Replaces the type 2 list. Null or empty input hides the section and redraws everything.
     * Otherwise the contents are copied into mvList; if the section was already visible only its
     * row is refreshed, at its index in visibleTypes. If it was hidden, it is shown and the whole
     * list redrawn, because a new row shifts the positions of later sections.
     */
    public void setMvData(ArrayList<SearchMVEntity> data) {
        // Created before any showTab, so a holder built for type 2 never receives a null list.
        if (mvList == null) {
            mvList = new ArrayList<>();
        }
        if (data == null || data.isEmpty()) {
            hideTab(2);
            notifyDataSetChanged();
        } else {
            mvList.clear();
            mvList.addAll(data);
            if (visibleTypes.contains(2)) {
                notifyItemChanged(visibleTypes.indexOf(2));
            } else {
                showTab(2);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Same flow as setMvData for type 0 using topList, which getTopList returns and which stays
     * null until the first call.
     */
    public void setTopData(ArrayList<SearchTopEntity> data) {
        if (topList == null) {
            topList = new ArrayList<>();
        }
        if (data == null || data.isEmpty()) {
            hideTab(0);
            notifyDataSetChanged();
        } else {
            topList.clear();
            topList.addAll(data);
            if (visibleTypes.contains(0)) {
                notifyItemChanged(visibleTypes.indexOf(0));
            } else {
                showTab(0);
                notifyDataSetChanged();
            }
        }
    }
    public ArrayList<SearchTopEntity> getTopList() {
        return topList;
    }

    /**
     * Same flow as setMvData for type 3 using songListList.
     */
    public void setSongListData(ArrayList<DJSongList> data) {
        if (songListList == null) {
            songListList = new ArrayList<>();
        }
        if (data == null || data.isEmpty()) {
            hideTab(3);
            notifyDataSetChanged();
        } else {
            songListList.clear();
            songListList.addAll(data);
            if (visibleTypes.contains(3)) {
                notifyItemChanged(visibleTypes.indexOf(3));
            } else {
                showTab(3);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Same flow as setMvData for type 4 using albumList.
     */
    public void setAlbumData(ArrayList<SearchAlbumEntity> data) {
        if (albumList == null) {
            albumList = new ArrayList<>();
        }
        if (data == null || data.isEmpty()) {
            hideTab(4);
            notifyDataSetChanged();
        } else {
            albumList.clear();
            albumList.addAll(data);
            if (visibleTypes.contains(4)) {
                notifyItemChanged(visibleTypes.indexOf(4));
            } else {
                showTab(4);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Same flow as setMvData for type 5 using userList.
     */
    public void setUserData(ArrayList<User> data) {
        if (userList == null) {
            userList = new ArrayList<>();
        }
        if (data == null || data.isEmpty()) {
            hideTab(5);
            notifyDataSetChanged();
        } else {
            userList.clear();
            userList.addAll(data);
            if (visibleTypes.contains(5)) {
                notifyItemChanged(visibleTypes.indexOf(5));
            } else {
                showTab(5);
                notifyDataSetChanged();
            }
        }
    }
    /**
     * Same flow for type 1 using the inherited data list; here a full redraw is also requested
     * between clearing and refilling.
     */
    @Override
    public void setData(ArrayList data) {
        if (this.data == null) {
            this.data = new ArrayList<>();
        }
        if (data == null || data.isEmpty()) {
            hideTab(1);
            notifyDataSetChanged();
        } else {
            this.data.clear();
            notifyDataSetChanged();
            this.data.addAll(data);
            if (visibleTypes.contains(1)) {
                notifyItemChanged(visibleTypes.indexOf(1));
            } else {
                showTab(1);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Maps each section type to its holder, passing this adapter as path info. Type 0 uses its own
     * parent layout, and types 1 to 5 share item_search_all_parent. Any other type yields null,
     * which cannot occur while view types come from visibleTypes.
     */
    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int layoutType) {
        TempletBaseVH2 vh=null;
        switch (layoutType) {
            case 2:
                vh = new MVVH(inflate3(parent, R.layout.item_search_all_parent, false), this);
                break;
            case 0:
                vh = new RECVH(inflate3(parent, R.layout.item_search_all_parent_top, false), this);
                break;
            case 3:
                vh = new SonglistVH(inflate3(parent, R.layout.item_search_all_parent, false), this);
                break;
            case 4:
                vh = new AlbumVH(inflate3(parent, R.layout.item_search_all_parent, false), this);
                break;
            case 5:
                vh = new MusicianVH(inflate3(parent, R.layout.item_search_all_parent, false), this);
                break;

            case 1:
                vh = new SongVH(inflate3(parent, R.layout.item_search_all_parent, false), this);
                break;
        }
        return vh;
    }

    @Override
    public int getItemCount() {
        // One row per visible section, not per result item.
        return visibleTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the section type itself, so position n shows the section
        // visibleTypes.get(n).
        return visibleTypes.get(position);
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole list for the section at this position, not a single result; type 1
        // maps to the inherited data list.
        int type = getItemViewType(position);
        switch (type) {
            case 2:
                return mvList;
            case 0:
                return topList;
            case 3:
                return songListList;
            case 4:
                return albumList;
            case 5:
                return userList;
            case 1:
                return data;

            default:
                return null;
        }
    }

    /**
     * Calls every setter with null, which hides all six sections and requests a full redraw once
     * per setter; the stored lists keep their contents.
     */
    public void clearAll() {
        setTopData(null);
        setData(null);
        setMvData(null);
        setSongListData(null);
        setAlbumData(null);
        setUserData(null);
    }

    /**
     * Posts on the default EventBus so that subscribers to ChangeTabEvent can switch to the given
     * type's tab; each section's more area passes its own type.
     */
    private void postChangeTabEvent(final int tabType) {
        EventBus.getDefault().post(new ChangeTabEvent(tabType));
    }

    /**
     * Type 4 row, binding albumList into a nested album adapter.
     */
    class AlbumVH extends BaseVH<SearchAlbumEntity> {
        private SearchAlbumAdapter6990 albumAdapter;

        public AlbumVH(View v, PathInfo pathInfo) {
            super(v, pathInfo);
        }

        @Override
        protected void initContent() {
            titleView.setText("");
            // Built with this holder as path info; bindView hands the same albumList over again,
            // together with the keyword, before each refresh.
            albumAdapter = new SearchAlbumAdapter6990(this, albumList);
            recyclerView.setAdapter(albumAdapter);
            moreView.setText("");
        }

        @Override
        protected void setupListeners() {
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postChangeTabEvent(4);
                }
            });
        }

        /**
         * Ignores position: the row always shows the adapter's current albumList and keyword,
         * redrawn in full.
         */
        @Override
        protected void bindView(int position) {
            albumAdapter.setKeyword(keyword);
            albumAdapter.setData(albumList);
            albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Type 5 row, built like AlbumVH but over userList.
     */
    class MusicianVH extends BaseVH<User> {
        private SearchUserRecyclerAdapter userAdapter;

        public MusicianVH(View v, PathInfo pathInfo) {
            super(v, pathInfo);
        }

        @Override
        protected void initContent() {
            titleView.setText("");
            userAdapter = new SearchUserRecyclerAdapter(this, userList);
            recyclerView.setAdapter(userAdapter);
            moreView.setText("");
        }

        @Override
        protected void setupListeners() {
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postChangeTabEvent(5);
                }
            });
        }

        @Override
        protected void bindView(int position) {
            userAdapter.setKeyword(keyword);
            userAdapter.setData(userList);
            userAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Type 3 row, built like AlbumVH but over songListList.
     */
    class SonglistVH extends BaseVH<DJSongList> {
        private SearchSongListRecyclerAdapter songListAdapter;

        public SonglistVH(View v, PathInfo pathInfo) {
            super(v, pathInfo);
        }

        @Override
        protected void initContent() {
            titleView.setText("");
            songListAdapter = new SearchSongListRecyclerAdapter(this, songListList);
            recyclerView.setAdapter(songListAdapter);
            moreView.setText("");
        }

        @Override
        protected void setupListeners() {
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postChangeTabEvent(3);
                }
            });
        }

        @Override
        protected void bindView(int position) {
            songListAdapter.setKeyword(keyword);
            songListAdapter.setData(songListList);
            songListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shared holder for one section row: it finds the title, nested list and more views in the
     * parent layout and gives the nested list a vertical LinearLayoutManager.
     */
    abstract class BaseVH<T> extends TempletBaseVH2<T> {
        protected TextView titleView;
        protected RecyclerView recyclerView;
        protected TextView moreView;
        protected View moreLayout;

        public BaseVH(View v, PathInfo pathInfo) {
            super(v, pathInfo);
        }

        @Override
        protected void initViews(View view) {
            titleView = (TextView) view.findViewById(R.id.title);
            recyclerView = (RecyclerView) view.findViewById(R.id.rv);
            moreView = (TextView) view.findViewById(R.id.tv_more);
            moreLayout = view.findViewById(R.id.lo_more);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Runs last because subclasses use the views found above when they attach their child
            // adapter.
            initContent();
        }

        /**
         * Subclasses create their child adapter here and attach it to recyclerView.
         */
        protected abstract void initContent();
    }

    /**
     * Type 2 row, built like AlbumVH but over mvList.
     */
    class MVVH extends BaseVH<SearchMVEntity> {
        private SearchMvAdapter mvAdapter;

        public MVVH(View v, PathInfo pathInfo) {
            super(v, pathInfo);
        }

        @Override
        protected void initContent() {
            titleView.setText("");
            mvAdapter = new SearchMvAdapter(this, mvList);
            recyclerView.setAdapter(mvAdapter);
            moreView.setText("");
        }

        @Override
        protected void setupListeners() {
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postChangeTabEvent(2);
                }
            });
        }

        @Override
        protected void bindView(int position) {
            mvAdapter.setKeyword(keyword);
            mvAdapter.setData(mvList);
            mvAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Type 0 row over topList; it leaves the title and more views untouched and registers no more
     * listener, so this section never posts a ChangeTabEvent.
     */
    class RECVH extends BaseVH<Song> {
        private SearchTopAdapter topAdapter;

        public RECVH(View v, PathInfo pathInfo) {
            super(v, pathInfo);
        }

        @Override
        protected void initContent() {
            topAdapter = new SearchTopAdapter(this, topList);
            recyclerView.setAdapter(topAdapter);
        }

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(int position) {
            topAdapter.setKeyword(keyword);
            topAdapter.setData(topList);
            topAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Type 1 row over the inherited data list, and the only section that handles song menu
     * callbacks.
     */
    class SongVH extends BaseVH<Song> {
        private SearchSongAdapter6990 songAdapter;

        public SongVH(View v, PathInfo pathInfo) {
            super(v, pathInfo);
        }

        @Override
        protected void initContent() {
            titleView.setText("");
            songAdapter = new SearchSongAdapter6990(this, SearchAllAdapter.this.data);
            recyclerView.setAdapter(songAdapter);
            moreView.setText("");
        }

        @Override
        protected void setupListeners() {
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postChangeTabEvent(1);
                }
            });
            // songAdapter must already exist here, so this relies on initViews, and with it
            // initContent, running before setupListeners.
            songAdapter.setListener(new SongMenuDialog2.Callback() {
                @Override
                public void onCallBack(Song song, int id) {
                    // indexOf gives -1 when the song is no longer in the list, so such a song is
                    // reported at position 0, while a song at index 2 is reported as 3.
                    int pos = SearchAllAdapter.this.data.indexOf(song);
                    // report the chosen menu action with the song's 1-based position
                    switch (id) {
                        // Only these four menu ids post an event, each with its own SongClickEvent
                        // type; any other id is ignored.
                        case 1001:
                            EventBus.getDefault().post(new SongClickEvent(song, 3, ++pos));
                            break;
                        case 1002:
                            EventBus.getDefault().post(new SongClickEvent(song, 2, ++pos));
                            break;
                        case 1004:
                            EventBus.getDefault().post(new SongClickEvent(song, 4, ++pos));
                            break;
                        case 1009:
                            EventBus.getDefault().post(new SongClickEvent(song, 5, ++pos));
                            break;
                    }
                }
            });

        }

        @Override
        protected void bindView(int position) {
            // Hands the current data list and keyword to the child adapter and redraws it in full
            // on every bind.
            songAdapter.setKeyword(keyword);
            songAdapter.setData(SearchAllAdapter.this.data);
            songAdapter.notifyDataSetChanged();
        }
    }
}
