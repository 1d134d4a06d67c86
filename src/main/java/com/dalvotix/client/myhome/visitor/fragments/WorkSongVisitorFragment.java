/*
 * Shows a visited user's works in a pull-refresh RecyclerView whose rows are built by
 * WorkSongVisitorAdapter. Arguments give the user, visitType and keyType, and onPostCreateHook
 * builds the adapter from those fields, so handleArguments must run first. loadVisitorData starts
 * several presenter requests. Each result callback stores its part in the shared entity and
 * increments loadedCount, and checkAllLoaded hands the entity to the adapter once the count equals
 * the number expected for visitType and keyType. Error, gift wall, actives and delete results
 * update the adapter directly. Event handlers restart loading, replace the lead entity, or sync
 * the follow state of recommended users.
 */
package com.dalvotix.client.myhome.visitor.fragments;

import android.os.Bundle;
import android.widget.TextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.SongListAdapter;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.event.LeadEvent;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.myhome.visitor.VisitorPresenter;
import com.dalvotix.client.myhome.visitor.adapter.WorkSongVisitorAdapter;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFansParse;
import com.dalvotix.client.myhome.visitor.entity.LeadEntity;
import com.dalvotix.client.myhome.visitor.entity.VisitorWorkSongEntity;
import com.dalvotix.client.myhome.visitor.event.VisitorStats;
import com.dalvotix.client.myhome.visitor.stats.VisitorHomeStats;
import com.dalvotix.client.myhome.visitor.stats.VisitorSongStats;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;
import java.util.List;

public class WorkSongVisitorFragment extends SingBaseSupportFragment implements ScrollableViewHelper.ScrollableViewProvider {

    protected PullRefreshLoadRecyclerViewFor5sing recyclerView;
    private WorkSongVisitorAdapter adapter;
    /** The label of the "all works" row, handed over by the row when it is made. */
    private TextView allWorksText;

    private int userId;
    private String userName;
    private int userMc;

    private int page = 1;
    private int pageSize = 20;

    /**
     * Holds the partial results until all have arrived. A reload resets loadedCount but not this
     * object, so earlier parts stay until a new callback overwrites or clears them.
     */
    private VisitorWorkSongEntity entity = new VisitorWorkSongEntity();
    /**
     * Counts the callbacks that count toward completion. It is compared for exact equality in
     * checkAllLoaded.
     */
    private int loadedCount = 0;

    private int visitType = 0;
    private int keyType;
    private Song selectedSong;

    /**
     * These flags are set and then cleared only when the adapter already exists. A call made
     * before onPostCreateHook leaves the flag true.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;

    private LogoutDialog deleteDialog;

    @Override
    protected BaseLogic createLogic() {
        return buildPresenter();
    }

    public void refreshAdapterStart() {
        // If there is no adapter yet, refreshing stays true, and the later 10014 result calls
        // requestRefresh.
        refreshing = true;
        if (adapter != null) {
            adapter.requestRefresh();
            refreshing = false;
        }
    }

    public void setAllWorksText(TextView allWorksText) {
        this.allWorksText = allWorksText;
    }

    public void showLoadMoreHint() {
        loadingMore = true;
        if (adapter != null) {
            adapter.enableCircleHint();
            loadingMore = false;
        }
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int callbackCode) {
        // Codes 1010, 10031, 10028 and 10029 end the loading state and show an error without
        // counting toward completion. The other codes that carry a data part, successful or
        // failed, increment loadedCount.
        if (callbackCode == 15) {
            loadedCount++;
            checkAllLoaded();
        } else if (callbackCode == 1010) {
            adapter.setLoading(false);
            adapter.setErrorCode(callbackCode);
            adapter.notifyDataSetChanged();
        } else if (callbackCode == 1033) {
            ArrayList entities = (ArrayList) logicResult.getReturnObject();
            adapter.setJoinActives(entities);
        } else if (callbackCode == 10031) {
            adapter.setLoading(false);
            adapter.setErrorCode(callbackCode);
            adapter.notifyDataSetChanged();
        } else if (callbackCode == 10067) {
            if (logicResult != null && logicResult.getReturnObject() != null) {
                final GiftWallFansParse fansParse = (GiftWallFansParse) logicResult.getReturnObject();
                adapter.setGiftWall(fansParse);
            }
        } else if (callbackCode == 2201) {
            Song song = (Song) logicResult.getReturnObject();
            // Removal relies on Song equality between the returned song and the adapter's item.
            adapter.getItems().remove(song);
            adapter.notifyDataSetChanged();
        } else if (callbackCode == 2202) {
            showToast(logicResult.getMessage());
        } else if (callbackCode == 10028 || callbackCode == 10029) {
            adapter.setLoading(false);
            adapter.setErrorCode(callbackCode);
            adapter.notifyDataSetChanged();
        } else if (callbackCode == 1002) {
            // With visitType 1 the MV result is not stored, but it is still counted toward
            // completion.
            if (visitType != 1) {
                List mMvEntities = (List) logicResult.getReturnObject();
                // An empty MV list leaves the earlier list and count in place, but the result
                // still counts.
                if (mMvEntities.size() > 0) {
                    entity.setMvEntityList(mMvEntities);
                    entity.setMvCount(logicResult.getArg1());
                }
                loadedCount++;
                checkAllLoaded();

            } else {
                loadedCount++;
                checkAllLoaded();
            }

        } else if (callbackCode == 1003 || callbackCode == 1004) {

            // Failure codes clear this part and still count, so one failed request does not block
            // the list from showing.
            entity.setMvEntityList(null);
            loadedCount++;
            checkAllLoaded();
        } else if (callbackCode == 10010) {
            LeadEntity leadAlbumEntity = (LeadEntity) logicResult.getReturnObject();

            entity.setLeadEntity(leadAlbumEntity);

            loadedCount++;

            checkAllLoaded();
        } else if (callbackCode == 10011) {
            entity.setLeadEntity(null);
            loadedCount++;

            checkAllLoaded();
        } else if (callbackCode == 10012) {
            ArrayList<User> userList = (ArrayList<User>) logicResult.getReturnObject();
            // An empty recommendation list keeps any earlier recommendations.
            if (userList.size() > 0) {
                entity.setRecommend(userList);
            }
            loadedCount++;

            checkAllLoaded();
        } else if (callbackCode == 10013) {
            loadedCount++;

            checkAllLoaded();
        } else if (callbackCode == 10014) {
            List<Song> songList = (List<Song>) logicResult.getReturnObject();
            attachPlayPage(songList);
            if (songList.size() > 0) {
                entity.setHotSong(songList);
                entity.setFcCount(logicResult.getArg1());
            }

            // Applies a refresh that was asked for in refreshAdapterStart before the adapter
            // existed.
            if (adapter != null) {
                // 刷新adapter
                if (refreshing) {
                    adapter.requestRefresh();
                }
            }


            loadedCount++;
            checkAllLoaded();
        } else if (callbackCode == 10079) {
            List albumEntityList = (List) logicResult.getReturnObject();
            if (albumEntityList.size() > 0) {
                entity.setAlbumEntityList(albumEntityList);
                entity.setAlbumCunt(logicResult.getArg1());
            }
            loadedCount++;
            checkAllLoaded();
        } else if (callbackCode == 10080 || callbackCode == 10081) {
            entity.setAlbumEntityList(null);
            loadedCount++;
            checkAllLoaded();
        }
    }

    private void checkAllLoaded() {
        // number of requests that must have returned before the list is shown
        int expectedCount = 5 - visitType - (keyType == 3 ? 0 : 3);
        if (loadedCount == expectedCount) {
            KGLog.d(tag, "条件:" + expectedCount);
            adapter.setLoading(false);
            adapter.setWorkSongEntity(entity);
            adapter.notifyDataSetChanged();

            // A second full redraw is posted 500 ms later on the list view.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 500L);

        } else {
            KGLog.d(tag, "不足条件");
        }
    }

    protected VisitorPresenter buildPresenter() {
        return new VisitorPresenter(tag, this);
    }

    @Override
    protected void handleArguments(Bundle savedInstanceState) {
        // The bundle must hold a User under "User". If it is missing, mUser is null and getId
        // throws. A missing "type" or "key_type" reads as 0.
        User mUser = (User) savedInstanceState.getSerializable("User");
        userId = mUser.getId();
        userName = mUser.getName();
        userMc = mUser.getMC();
        visitType = savedInstanceState.getInt("type");
        keyType = savedInstanceState.getInt("key_type");
        // Only keyType 3 stores the user in the entity, and loadVisitorData then passes it to
        // loadGenreMatches.
        if (keyType == 3) {
            entity.setUser(mUser);
        }
    }

    @Override
    protected void initViews(View view) {
        recyclerView = (PullRefreshLoadRecyclerViewFor5sing) view.findViewById(R.id.ptr_recycle_parent);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initAdapter() {
        // Pauses Fresco and the image loader while the list is dragged and resumes them when it is
        // idle. The settling state leaves them as they are.
        recyclerView.getRecyclerView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (Fresco.getImagePipeline().isPaused()) {
                        Fresco.getImagePipeline().resume();
                        ImageLoaderManager.getInstance().getImageLoader().resume();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (!Fresco.getImagePipeline().isPaused()) {
                        Fresco.getImagePipeline().pause();
                        ImageLoaderManager.getInstance().getImageLoader().pause();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    protected void onPostCreateHook() {
        adapter = new WorkSongVisitorAdapter(getActivity(), this, this);
        // Passes userId, userName, userMc and keyType to the adapter through these setters.
        adapter.setSubTabIndex(userId);
        adapter.setActiveTitle(userName);
        adapter.setAlbumOffset(userMc);
        adapter.setLeadSongIndex(keyType);
        adapter.setSongCallback(new SongMenuDialog2.Callback() {
            @Override
            public void onCallBack(Song song, int type) {
                // Type 1008 asks to confirm a delete. The dialog is created once and reused, and
                // its listener reads selectedSong, so confirming deletes the most recently chosen
                // song. The result comes back as callback 2201 or 2202.
                if (type == 1008) {
                    selectedSong = song;
                    if (deleteDialog == null) {
                        deleteDialog = new LogoutDialog(getActivity());
                        deleteDialog.setTitle("确定删除歌曲?")
                                .setConfirmListener(new LogoutDialog.ConfirmListener() {
                                    @Override
                                    public void rightClick() {
                                        ArrayList<Song> songs=new ArrayList<>();
                                        songs.add(selectedSong);
                                        ((VisitorPresenter) logic).deleteSongs(songs);
                                    }
                                });
                    }
                    deleteDialog.show();
                }
            }
        });
        adapter.setEventListener(new WorkSongVisitorAdapter.EventReporter() {
            @Override
            public void report(String id, String type, String pagePath) {
                // keyType 1 and 3 report to different stats helpers; any other keyType reports
                // nothing.
                if (keyType == 1) {
                    VisitorSongStats.reportSongMixClick(id, type, pagePath);
                } else if (keyType == 3) {
                    VisitorHomeStats.reportMixSongClick(id, type, pagePath);
                }

            }
        });
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.getRecyclerView().setAdapter(adapter);
        // Turns off overscroll at both ends and removes the refresh and load-more views.
        recyclerView.setCanOverTop(false);
        recyclerView.setCanOverBottom(false);
        recyclerView.setRefreshView(null);
        recyclerView.setLoadMoreView(null);
        adapter.setPlayListener(new SongListAdapter.OnSongActionListener() {
            @Override
            public void onSongPlayed(Song song, int relPosition) {
                if (keyType == 1) {
                    VisitorSongStats.reportSongPlay();
                } else if (keyType == 3) {
                    VisitorHomeStats.reportCloseHome();
                }
            }

            @Override
            public void onSongsPlayed(ArrayList<Song> songs) {

            }

            @Override
            public void onHeaderPlayed() {

            }

            @Override
            public void onMoreClicked(ArrayList<Song> songs) {
                // Reports multi-select use.
                MyHomeReport.reportGuestProductionMultiselect(getActivity());
            }
        });
    }


    @Override
    protected void loadData() {
        attachPlayPage(logic);
        loadVisitorData();
    }


    private void loadVisitorData() {
        ((VisitorPresenter) logic).loadLeadEntity(userId);
        // The adapter shows its loading state until checkAllLoaded or an error callback clears it.
        adapter.setLoading(true);
        adapter.notifyDataSetChanged();
        ((VisitorPresenter) logic).loadSummary(userId);
        ((VisitorPresenter) logic).loadActives(userId);

        // keyType 3 adds genre matches and the gift wall to the lead, summary and actives
        // requests.
        if (keyType == 3) {
            ((VisitorPresenter) logic).loadGenreMatches(entity.getUser());
            ((VisitorPresenter) logic).loadGiftWall(userId, 1, 3);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row on resume and again when playback is prepared.
        notifyAdapter();
    }

    @Override
    public void updateSongOnPlaybackPrepared() {
        super.updateSongOnPlaybackPrepared();
        notifyAdapter();
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(VisitorStats stats) {
        // Only count 2 restarts loading. loadedCount is reset first so the completion check starts
        // from zero.
        if (stats.count == 2) {
            loadedCount = 0;
            loadVisitorData();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_worksong_visitor;
    }

    @Override
    public View getScrollableView() {
        // Returns null until initViews has found the pull-refresh view.
        return recyclerView != null ? recyclerView.getRecyclerView() : null;
    }

    public void onEventMainThread(LeadEvent leadEvent) {
        if (leadEvent != null && leadEvent.lead != null) {
            // Acts only when the current lead equals the incoming one. It stores the event's
            // instance and re-runs the check, which redraws only if loadedCount still equals the
            // expected count.
            if (entity != null && entity.getLeadEntity() != null && entity.getLeadEntity().equals(leadEvent.lead)) {
                entity.setLeadEntity(leadEvent.lead);
                checkAllLoaded();
            }
        }
    }

    public void onEventMainThread(IntStringHolder stringHolder) {
        if (stringHolder != null) {
            if (entity == null) {
                return;
            }

            List<User> userList = entity.getRecommend();
            if (userList != null && userList.size() > 0) {
                for (int i = 0, size = userList.size(); i < size; i++) {
                    User user = userList.get(i);
                    if (user == null) {
                        continue;
                    }
                    // Matches the user's id, as a string, against the holder's message and sets
                    // the follow state to its code.
                    if (String.valueOf(user.getId()).equals(stringHolder.message)) {
                        user.setIsFollow(stringHolder.code);
                    }
                }

                // Redraws only when there are recommended users to update.
                adapter.notifyDataSetChanged();

            }

        }
    }

    @Override
    protected void initState2() {

    }

    @Override
    protected boolean shouldRegisterPlayer() {
        // Returns true so that this fragment registers with the player.
        return true;
    }
}
