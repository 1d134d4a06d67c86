/*
 * Shows one page of the user's songs, filtered by the song type given in the fragment arguments,
 * through the TDataListFragment template, with UserSongListLoader as both presenter and logic.
 * Pages are 20 items long, and the page number is worked out from how many items are already
 * loaded. A song menu action with code 1008 asks for confirmation, then shows a loading dialog and
 * calls collectSong. Request 4 removes the song from the list, and requests 3 and 4 show the
 * result message and close the loading dialog.
 */
package com.dalvotix.client.myhome.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.dialog.TransparentLoadingDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.adapter.UGCWorkListAdapter;
import com.dalvotix.client.myhome.loader.UserSongListLoader;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

/**
 * UGC作品fragment
 */
public class UGCWorkListFragment extends TDataListFragment {

    /**
     * Keeps its default until handleArguments reads the value that newInstance stored.
     */
    private String songType = "";
    /**
     * Created on the first confirmed action and then reused.
     */
    private TransparentLoadingDialog loadingDialog;

  @Override
  protected ListLogic createPresenter() {
    // Each call builds a new loader, so the presenter and the logic are separate instances;
    // requestData and collectSong go through the presenter.
    return resetRefreshState();
  }

  @Override
  protected RecyclerView.Adapter createAdapter() {
    return createWorkListAdapter();
  }

  @Override
  protected BaseLogic createLogic() {
    return resetRefreshState();
  }
  /**
   * Stores the type under the "song_type" key, which handleArguments reads back.
   */
  public static UGCWorkListFragment newInstance(String type) {
        UGCWorkListFragment fragment = new UGCWorkListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("song_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initState2() {
        super.initState2();
        setPageSize(20);
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        songType = arguments.getString("song_type");
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_ugc_work_list;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    protected UserSongListLoader resetRefreshState() {
        return new UserSongListLoader(tag, this);
    }

  @Override
  protected void initListeners() {
    super.initListeners();
    // Removes the pull-to-refresh view and stops dragging past the top; the fling listener returns
    // false, so RecyclerView still does its normal fling.
    recyclerLayout.setRefreshView(null);
    recyclerLayout.setCanOverTop(false);
    recyclerLayout.getRecyclerView().setOnFlingListener(new RecyclerView.OnFlingListener() {
      @Override
      public boolean onFling(int velocityX, int velocityY) {
        return false;
      }
    });
  }

  @Override
  protected RecyclerView.LayoutManager createLayoutManager() {
    return new LinearLayoutManager(getActivity());
  }

    @Override
  protected void requestData() {
    // The page size is set again before each request, so the page number is worked out with 20;
    // for example, 40 loaded items request page 40 / 20 + 1 = 3.
    setPageSize(20);
    ((UserSongListLoader) presenter).loadData(loadedCount / pageSize + 1, pageSize, songType);
  }

  protected UGCWorkListAdapter createWorkListAdapter() {
        return new UGCWorkListAdapter(this, dataList, getActivity(), null);
    }

  @Override
  public void onResume() {
    super.onResume();
    // Redraws the rows on resume and when playback is prepared, so the rows show the current
    // playback state.
    refreshList();
  }

  @Override
  public void updateSongOnPlaybackPrepared() {
    super.updateSongOnPlaybackPrepared();
    refreshList();
  }

    public void refreshList(){
        // The adapter may still be null, because UGCWorkActivity calls this on page selection and
        // the page may not have built its adapter yet.
        if (adapter!=null) {
            ((UGCWorkListAdapter) adapter).refresh();
        }
    }

    @Override
    protected void loadData() {
        // The menu listener is set again after every base load, replacing the previous one.
        super.loadData();
        ((UGCWorkListAdapter) adapter).setSongMenuListener(new SongMenuDialog2.Callback() {
            @Override
            public void onCallBack(final Song song, int code) {
                switch (code) {
                    // Only code 1008 is handled; it shows a confirmation dialog and does nothing
                    // until the user confirms.
                    case 1008:
                        LogoutDialog logoutDialog = new LogoutDialog(getActivity());
                        logoutDialog.setTitle(String.format("", song.getName()));
                        logoutDialog.show();
                        logoutDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                            @Override
                            public void rightClick() {
                                if (loadingDialog == null) {
                                    loadingDialog = new TransparentLoadingDialog(getActivity());
                                }
                                // The loading dialog stays up until request 3 or 4 comes back in
                                // onLogicCallback and cancels it.
                                loadingDialog.show();
                                ((UserSongListLoader) presenter).collectSong(song);
                            }
                        });
                        break;
                }
            }
        });
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestId) {
        super.onLogicCallback(result, requestId);
        switch (requestId) {
            case 4:
                // Removes the returned song from the list and shows the empty state once no songs
                // are left.
                Song song = (Song) result.getReturnObject();
                dataList.remove(song);
                ((UGCWorkListAdapter) adapter).notifyDataSetChanged();
                if (dataList.size() == 0) {
                    showEmpty();
                }
                // falls through to show the result message
            case 3:
                ToolUtils.showToast(MyApplication.getContext(), result.getMessage());
                loadingDialog.cancel();
                break;
            case 1:
                // arg1 holds the total song count, which the adapter displays.
                int total = result.getArg1();
                ((UGCWorkListAdapter) adapter).setSongCount(total);
                break;
            default:

        }

    }

    @Override
    protected String getEmptyText() {
        return String.format("你还没有%s作品哦", ((songType.equals("")) ? "" : songType.equals("")?"":songType.equals("")?"":""));
    }
}
