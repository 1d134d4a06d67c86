/*
 * Shows a paged grid of song lists, either the recommended set or those for a tag picked in
 * SelectSongListTypeActivity. Each load is a 65537 message on the background handler, which
 * fetches the next page through DJSongListRepository and posts a result code to the UI handler.
 * The UI handler appends lists to the list shared with SonglistAdapter or shows a state view,
 * choosing a full-screen state over a toast while page is still 1. A tag from the picker resets
 * page and the list and reloads; fetches finished for an old tag or page are dropped.
 */
package com.dalvotix.client.musicbox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.DJSongListRepository;
import com.dalvotix.client.dj.DJStatisticsUtils;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.util.TimeUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.XGridView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

public class SonglistFragment extends SingBaseWorkerFragment implements View.OnClickListener {

    private ArrayList<DJSongList> songLists;
    private SonglistAdapter adapter;
    private XGridView gridView;
    private ViewFlipper flipper;
    private TextView noDataView;
    private TextView netErrorView;
    private View noWifiView;
    private TextView tagView;
    private TextView typeTitleView;
    private RelativeLayout songlistLayout;
    /**
     * Passed to the repository and compared before and after a fetch; at 1, with lists already
     * loaded, the request also carries the creation time of the last list.
     */
    int loadState = 0;
    /**
     * Next page to request, starting at 1; raised only after a successful fetch and reset when a
     * new tag arrives.
     */
    int page = 1;
    int pageSize = 20;
    String currentTag;

    /**
     * Selects the recommended lists; SelectSongListTypeActivity maps this same text to its
     * standalone type view.
     */
    private static final String ALL_TAG = "推荐";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_music_library_songlist, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter pads the grid to an even count, so a tap on the hidden padding cell
                // is ignored here.
                if (position < songLists.size()) {
                    DJStatisticsUtils.reportSongListClick();
                    Intent intent = new Intent(getActivity(),  DjListDetailActivity2.class);
                    Bundle data = new Bundle();
                    data.putSerializable("djsonglist_bundle_data", (Serializable) songLists.get(position));
                    intent.putExtras(data);
                    intent.putExtra("fromWhere", "SonglistFragment");
                    startActivity(intent);
                }
            }
        });
        noDataView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        noWifiView.setOnClickListener(this);
        songlistLayout.setOnClickListener(this);

        gridView.setXScrollViewListener(new XGridView.OnLoadListener() {

            @Override
            public void onLoad() {
                // Removing any queued request first leaves at most one queued load.
                mBackgroundHandler.removeMessages(65537);
                mBackgroundHandler.sendEmptyMessage(65537);
            }
        });
    }


    private void initViews() {
        songLists = new ArrayList<>();
        gridView = (XGridView) getView().findViewById(R.id.gv_songlib_songlist);
        adapter = new SonglistAdapter(songLists, mActivity);
        gridView.setAdapter(adapter);
        flipper = (ViewFlipper) getView().findViewById(R.id.data_error);
        noDataView = (TextView) getView().findViewById(R.id.no_data_tv);
        netErrorView = (TextView) getView().findViewById(R.id.net_error_tv);
        noWifiView = getView().findViewById(R.id.no_wifi);
        tagView = (TextView) getView().findViewById(R.id.tv_songlist_tag);
        typeTitleView = (TextView) getView().findViewById(R.id.tv_type_title);
        songlistLayout = (RelativeLayout) getView().findViewById(R.id.rl_songlist);
        gridView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
        gridView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
        gridView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
        currentTag = ALL_TAG;
    }


    @Override
    protected void handleBackgroundMessage(Message msg) {
        if (msg.what == 65537) {
            if (!ALL_TAG.equals(currentTag)) {
                String lastDate = null;
                // With loadState 1 and data present, the creation time of the last loaded list is
                // sent along with the request.
                if (this.loadState == 1 && !songLists.isEmpty()) {
                    lastDate = TimeUtil.getSongListCreateTime(songLists.get(songLists.size() - 1).getCreateTime());
                    KGLog.d("wqYuan", "lastDate = " + lastDate);
                }
                // Snapshot of loadState, compared again after the blocking request returns.
                final int loadState = this.loadState;
                // The result is read as: [0] success flag, [1] the tag the reply belongs to or
                // null, [2] the lists on success or a UI message code on failure.
                Object[] result =
                        DJSongListRepository.getInstance().loadSongListPage(getActivity(), currentTag, loadState, page, pageSize, lastDate, false);
                // a stale result (tag or load state changed meanwhile) is dropped
                if (result[1] != null && !result[1].equals(currentTag)) {
                    // 196613 has no case in handleUiMessage, so it only ends the footer's loading
                    // state through finishLoad.
                    mUiHandler.sendEmptyMessage(196613);
                    return;
                }
                if (loadState != this.loadState) {
                    mUiHandler.sendEmptyMessage(196613);
                    return;
                }
                Message sucMessage = new Message();
                if ((boolean) result[0]) {
                    sucMessage.what = 131073;
                    sucMessage.obj = result[2];
                    page++;
                } else {
                    sucMessage.what = (int) result[2];
                }
                mUiHandler.sendMessage(sucMessage);
                return;
            }
            try {
                // Snapshot of page; onActivityResult may reset it while this call blocks.
                final int requestedPage = page;
                final ArrayList<DJSongList> songLists = DJSongListRepository.getInstance().fetchSongLists(requestedPage);
                // a stale result (tag or page changed meanwhile) is dropped
                if (!ALL_TAG.equals(currentTag) || requestedPage != page) {
                    mUiHandler.sendEmptyMessage(196613);
                    return;
                }
                if (songLists.size() > 0) {
                    final Message messageSuc = new Message();
                    messageSuc.what = 131073;
                    messageSuc.obj = songLists;
                    page++;
                    mUiHandler.sendMessage(messageSuc);
                } else {
                    // An empty page means no more data: 196612 shows the empty state on page 1 or
                    // turns off load-more later.
                    mUiHandler.sendEmptyMessage(196612);
                }
            } catch (ServerException e) {
                e.printStackTrace();
                // Server and JSON errors both lead to the server error state.
                mUiHandler.sendEmptyMessage(196610);
            } catch (AppException e) {
                e.printStackTrace();
                // 196609 picks between the network error and no-data states by checking
                // connectivity.
                mUiHandler.sendEmptyMessage(196609);
            } catch (JSONException e) {
                e.printStackTrace();
                mUiHandler.sendEmptyMessage(196610);
            }
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        // Every message, including the dropped-result code, ends the footer's loading first.
        gridView.finishLoad();
        switch (msg.what) {
            case 196609:
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showNetworkError();
                } else {
                    showNoDataState();
                }
                break;
            case 196612:
                showLoadFinished();
                break;
            case 196610:
                showServerError();
                break;
            case 196611:
                showNetworkError();
                break;
            case 131073:
                // Both branches append the page to the list the adapter holds and hide the state
                // views.
                if (!ALL_TAG.equals(currentTag)) {
                    ArrayList<DJSongList> songLists = (ArrayList<DJSongList>)msg.obj;
                    this.songLists.addAll(songLists);
                    adapter.notifyDataSetChanged();
                    hideStateViews();
                } else {
                    ArrayList<DJSongList> songLists = (ArrayList<DJSongList>)msg.obj;
                    this.songLists.addAll(songLists);
                    adapter.notifyDataSetChanged();
                    hideStateViews();
                }
                break;
        }
    }

    private void showLoadFinished() {
        // A page still at 1 means nothing has loaded for this tag, so the full-screen state shows;
        // flipper children 0 to 3 are no data, server error, network error and end of data.
        if (page == 1) {
            flipper.setVisibility(View.VISIBLE);
            flipper.setDisplayedChild(3);
        } else {
            gridView.disableLoadMore();
        }
    }

    private void showNetworkError() {
        if (page == 1) {
            flipper.setVisibility(View.VISIBLE);
            flipper.setDisplayedChild(2);
            // Enabling the view lets a tap retry the load; hideStateViews disables it again.
            noWifiView.setEnabled(true);
        } else {
            showToast(R.string.err_no_net);
        }
    }

    public void showServerError() {
        if (page == 1) {
            flipper.setVisibility(View.VISIBLE);
            flipper.setDisplayedChild(1);
            netErrorView.setEnabled(true);
        } else {
            showToast(R.string.server_err);
        }
    }

    public void showNoDataState() {
        if (page == 1) {
            flipper.setVisibility(View.VISIBLE);
            flipper.setDisplayedChild(0);
            noDataView.setEnabled(true);
        } else {
            showToast(R.string.other_net_err);
        }
    }

    public void hideStateViews() {
        flipper.setVisibility(View.GONE);
        noDataView.setEnabled(false);
        netErrorView.setEnabled(false);
        noWifiView.setEnabled(false);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Loads only while the list is empty, so returning to a filled grid fetches nothing.
        if (songLists != null && songLists.size() <= 0) {
            gridView.triggerLoad();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No data, as when the picker closes through its back button, keeps the current tag and
        // list.
        if (data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // This title text goes back to the picker as "currenttag" next time.
        typeTitleView.setText(data.getStringExtra("tag"));
        currentTag = data.getStringExtra("tag");
        if (ALL_TAG.equals(currentTag)) {
        }
        // Page and the list are cleared before enableLoadMore undoes an earlier end-of-data
        // disable and triggerLoad starts again from page 1.
        page = 1;
        songLists.clear();
        adapter.notifyDataSetChanged();
        hideStateViews();
        gridView.enableLoadMore();
        gridView.triggerLoad();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_data_tv:
            case R.id.net_error_tv:
            case R.id.no_wifi:
                hideStateViews();
                gridView.triggerLoad();
                break;
            case R.id.rl_songlist:
                Intent intent = new Intent(getActivity(), SelectSongListTypeActivity.class);
                intent.putExtra("currenttag", typeTitleView.getText().toString());
                // Started from the host activity, so the result reaches this fragment's
                // onActivityResult only if that activity forwards it.
                getActivity().startActivityForResult(intent, SelectSongListTypeActivity.SONGLIST_TAG);
                break;
        }
    }
}
