/*
 * Shows the recommendations in a RecyclerView made in code, which is itself the fragment's root
 * view. The base class calls createLogic, initAdapter, initListeners and loadData. Requests go
 * through the loader, and results come back in onLogicCallback. Paging uses three fields: page is
 * the count of pages loaded, loading blocks overlapping requests, and hasMore stops requests after
 * a short or empty page. The host passes scroll events to handleScrollState and onPageLoaded. A
 * row tap hands the whole loaded list and the row's index to PlayerController.
 */
package com.dalvotix.client.farm;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.loader.FarmSongLoader;

import java.util.ArrayList;

/**
 * The body of the home tab (MainHomeFragment): the recommended songs, 20 a page, loaded through
 * FarmSongLoader. A row tap plays the list from that row. The next page loads when the list is
 * scrolled to its end.
 */
public class FarmFragment3 extends SingBaseSupportFragment<FarmSongLoader> {

    /**
     * Used both as the request size and as the end test: a page with fewer rows than this marks
     * the last page.
     */
    private static final int PAGE_SIZE = 20;

    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    private final ArrayList<Song> songs = new ArrayList<>();
    private SongRowAdapter adapter;
    /**
     * The number of pages loaded so far, so the next request asks for page + 1; after two
     * successful loads it is 2 and the next request is for page 3.
     */
    private int page;
    private boolean loading;
    private boolean hasMore = true;

    public static FarmFragment3 newInstance() {
        return new FarmFragment3();
    }

    /** The host's listener; it is added to the list as soon as the list exists. */
    public void setScrollListener(RecyclerView.OnScrollListener listener) {
        scrollListener = listener;
        // When the listener comes after the view exists it is added here; when it comes earlier,
        // initListeners adds it.
        if (recyclerView != null && listener != null) {
            recyclerView.addOnScrollListener(listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // FarmFragment2.getAdapterCount casts getView() to RecyclerView, so the root view must
        // stay this list.
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return recyclerView;
    }

    @Override
    protected FarmSongLoader createLogic() {
        // This fragment is passed as the receiver of the loader's results, which arrive in
        // onLogicCallback.
        return new FarmSongLoader(tag, this);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
    }

    @Override
    protected void initState2() {
    }

    @Override
    protected void initViews(View view) {
    }

    @Override
    protected void initListeners() {
        // There is no null check here, so this needs onCreateView to have run first.
        if (scrollListener != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    protected void initAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SongRowAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        loadSubListIfNeeded();
    }

    private void loadPage(int pageNo) {
        // Dropped while a request is running or before the logic exists; loading stays false then,
        // so a later call can try again.
        if (loading || logic == null) {
            return;
        }
        loading = true;
        logic.loadData(pageNo, PAGE_SIZE);
    }

    /** Loads the first page when nothing is shown yet (first show, or after a failed load). */
    public void loadSubListIfNeeded() {
        // Only when nothing is shown: if rows are already there, the list is not reloaded. After a
        // failure or an empty first page the list is still empty, so the next call retries page 1.
        if (songs.isEmpty()) {
            // Set to 0 so the first successful load makes it 1.
            page = 0;
            hasMore = true;
            loadPage(1);
        }
    }

    /** The list stopped: at its end the next page loads. */
    public void handleScrollState(int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            loadMoreIfAtEnd(0);
        }
    }

    /** While scrolling down, the next page loads a few rows before the end. */
    public void onPageLoaded(int dx, int dy) {
        if (dy > 0) {
            // dy > 0 means scrolling down. With 20 rows the test is lastVisible >= 20 - 1 - 3 =
            // 16, so page 2 is requested once row 16 comes into view.
            loadMoreIfAtEnd(3);
        }
    }

    private void loadMoreIfAtEnd(int rowsBefore) {
        // Nothing loads here before the first page arrives; that page comes only through
        // loadSubListIfNeeded.
        if (recyclerView == null || !hasMore || songs.isEmpty()) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (manager != null && manager.findLastVisibleItemPosition() >= songs.size() - 1 - rowsBefore) {
            loadPage(page + 1);
        }
    }

    /** Rebinds the rows when the tab is shown again, so the playing mark follows the player. */
    public void resumeAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Drops the recycled row views, so they are built again with the current skin. */
    public void clearAdapterCache() {
        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
        }
    }

    /** The tab is left: a running fling stops. */
    public void pauseAdapter() {
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
    }

    /** Brings the recommendations to the top of the screen. */
    public void scrollToRecommend() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int code) {
        switch (code) {
            case ListLogic.LOAD_SUCCESS:
                loading = false;
                // page grows only on success, so a page that failed is asked for again under the
                // same number.
                page++;
                @SuppressWarnings("unchecked")
                ArrayList<Song> list = (ArrayList<Song>) result.getReturnObject();
                songs.addAll(list);
                // 20 rows keep hasMore true, while 12 rows set it false and end the scroll
                // loading.
                hasMore = list.size() >= PAGE_SIZE;
                adapter.notifyDataSetChanged();
                break;
            case ListLogic.LOAD_NO_DATA:
                loading = false;
                hasMore = false;
                break;
            case ListLogic.LOAD_FAIL:
            case ListLogic.SERVER_ERROR:
            case ListLogic.NETWORK_ERROR:
                loading = false;
                // A failure may arrive without a result or message; a toast is shown only when
                // there is text.
                if (result != null && result.getMessage() != null) {
                    showToast(result.getMessage());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlaybackStart() {
        super.onPlaybackStart();
        // Rebinds the rows so the selected mark moves to the song now playing.
        resumeAdapter();
    }

    private class SongRowAdapter extends RecyclerView.Adapter<SongRowAdapter.RowVH> {

        @Override
        public RowVH onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            // Converts 12 dp to pixels; on a screen with density 2 the padding is 24 px.
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView name = new TextView(parent.getContext());
            name.setTextSize(15);
            TextView singer = new TextView(parent.getContext());
            singer.setTextSize(12);
            row.addView(name);
            row.addView(singer);
            return new RowVH(row, name, singer);
        }

        @Override
        public void onBindViewHolder(RowVH holder, int position) {
            Song song = songs.get(position);
            holder.name.setText(song.getName());
            holder.singer.setText(song.getSinger());
            // The row of the current song is marked selected; Song.equals decides which row that
            // is.
            holder.name.setSelected(song.equals(PlayerController.fetchCurrentSong()));
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }

        class RowVH extends RecyclerView.ViewHolder implements View.OnClickListener {
            final TextView name;
            final TextView singer;

            RowVH(View itemView, TextView name, TextView singer) {
                super(itemView);
                this.name = name;
                this.singer = singer;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // NO_POSITION can come back while the adapter is changing; such clicks are
                // ignored.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    PlayerController.playSongList(songs, position, true);
                }
            }
        }
    }
}
