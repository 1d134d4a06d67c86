/*
 * Shows a paged, lazily loaded list of songs for promotion and runs the promotion flow for them.
 * requestData asks the SongListLoader2 presenter for a page. Tapping an item of type 1 whose
 * recommend status is not 1 stores it in pendingSong and calls the presenter. The presenter's
 * replies come back through onLogicCallback, keyed by request id. Reply 5 opens the promotion
 * dialog for pendingSong, its confirm button calls favorite, and reply 1 marks pendingSong as
 * recommended in the list. setUser pushes the current user into the adapter and into the
 * remaining-card line of the dialog.
 */
package com.dalvotix.client.myhome.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.adapter.SongExtensionAdapter;
import com.dalvotix.client.myhome.loader.SongListLoader2;
import com.dalvotix.client.myhome.musiciantask.dialog.MusicianCommonDialog;
import com.dalvotix.client.myhome.object.BaseBean;
import com.dalvotix.client.myhome.object.EmptyBean;
import com.dalvotix.client.myhome.ui.BuyVipActivity;
import com.dalvotix.client.myhome.ui.MyHomeTracker;
import com.ypy.eventbus.EventBus;

/**
 * 歌曲推广列表
 */
public class SongExtensionFragment extends TDataListFragmentLazyLoading<SongListLoader2, Song, SongExtensionAdapter> {


    /**
     * Stays null until setUser is called. While it is null, every page request also posts a
     * BaseBean, and an adapter only receives a user at creation if one is already set.
     */
    private User user;

    private MusicianCommonDialog doneDialog;
    private MusicianCommonDialog vipDialog;
    private MusicianCommonDialog noBeanDialog;
    private MusicianCommonDialog promotionDialog;
    /**
     * Holds the song whose item was tapped last. Reply 5 reads it to open the dialog and reply 1
     * reads it to mark the song, so a second tap before a reply replaces it.
     */
    private Song pendingSong;

    /**
     * songType is stored under key_song_type and read back in handleArguments, where a missing key
     * yields -1 and disables loading.
     */
    public static SongExtensionFragment newInstance(int songType) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_song_type", songType);
        SongExtensionFragment fragment = new SongExtensionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_data_list;
    }


    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        songType = arguments.getInt("key_song_type", -1);
    }

    private int songType;

    @Override
    protected SongListLoader2 createPresenter() {
        return resetRefreshState();
    }

    /**
     * Each call builds a fresh SongListLoader2 bound to this fragment's tag and callback, so
     * createPresenter and createLogic each get their own instance.
     */
    protected SongListLoader2 resetRefreshState() {
        SongListLoader2 logic = new SongListLoader2(tag, this);
        return logic;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected void requestData() {
        // A songType of 1 requests the yc list, and any other value except -1 requests the fc
        // list. With pageNo 0 and pageSize 20 the loader receives page 1 with size 20.
        if (songType != -1) {
            presenter.loadData(songType == 1 ? "yc" : "fc", pageNo + 1, pageSize);
        }
        // Posted on every request while user is null, so the post repeats for each page until
        // setUser supplies a non-null user.
        if (user == null) {
            EventBus.getDefault().post(new BaseBean());
        }
    }

    @Override
    protected SongExtensionAdapter createAdapter() {
        SongExtensionAdapter adapter = new SongExtensionAdapter(SongExtensionFragment.this, dataList);
        adapter.setListener(new AdapterListener() {
            @Override
            public void itemCallBack(final ItemHolder itemHolder) {
                // Only type 1 callbacks are handled. Songs already at recommend status 1 are
                // ignored, so a promoted song cannot start the flow again.
                int type = itemHolder.getType();
                if (type == 1) {
                    Song song = (Song) itemHolder.getData();
                    if (song == null) {
                        return;
                    }
                    if (song.getRecommendStatus() != 1) {
                        pendingSong = song;
                        presenter.unfavorite(song);
                    }
                }
            }
        });
        // Adapters created before the user arrives get it later through setUser.
        if (user != null) {
            adapter.setUser(user);
        }
        return adapter;
    }

    private void showPromotionDialog(final Song song) {
        if (song == null) {
            return;
        }
        // The dialog and its inflated view are built once; later calls rebind the same content
        // layout with the new song.
        if (promotionDialog == null) {
            promotionDialog = new MusicianCommonDialog(getContext());
            View view = getLayoutInflater().inflate(R.layout.dialog_buy_promotion_card, null, false);
            bindPromotionView(view, song);
            promotionDialog.setCustomView(view).setContentPadding(24,20,24,32).setLeftText("取消").setRightText("确认推广");
        } else {
            bindPromotionView(promotionDialog.getContentLayout(), song);
        }
        // The listener is replaced on every call, so the confirm button acts on the song passed in
        // this time and not the one the dialog was first built for.
        promotionDialog.setRightClickListener(new MusicianCommonDialog.RightClickListener() {
            @Override
            public void onClick() {
                //发送请求
                presenter.favorite(song);
                MyHomeTracker.trackPromotionConfirm(song.getId(), song.getStrType());
            }
        });
        EventBus.getDefault().post(new EmptyBean());
        promotionDialog.show();
        MyHomeTracker.trackPromotionDialogShow(song.getId(), song.getStrType());

    }

    private void bindPromotionView(View view,Song song) {
        if (song == null) {
            return;
        }
        // count_last is hidden on every bind, so the remaining-card line appears only after a
        // later setUser call fills it in.
        TextView names = (TextView) view.findViewById(R.id.name);
        TextView count = (TextView) view.findViewById(R.id.count);
        TextView countLast = (TextView) view.findViewById(R.id.count_last);
        TextView pTime = (TextView) view.findViewById(R.id.p_time);
        names.setText(song.getName());
        countLast.setVisibility(View.GONE);
        pTime.setText(song.getRecommendDate());
    }

    /**
     * Besides storing the user, this refreshes the adapter and, if the promotion dialog exists,
     * shows the remaining-card text. For a user with 3 cards the line reads 当前剩余3张.
     */
    public void setUser(User user) {
        this.user = user;
        if (adapter != null) {
            adapter.setUser(user);
        }
        if (promotionDialog != null && user != null) {
            TextView countLast = (TextView) promotionDialog.getContentLayout().findViewById(R.id.count_last);
            countLast.setText("当前剩余" + user.getCardNumber() + "张");
            countLast.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reply 1 confirms the promotion and marks pendingSong. Replies 2, 6 and 7 show dialogs that
     * are built once and reused. Replies 3 and 4 toast the server message, and reply 5 opens the
     * promotion dialog for pendingSong.
     */
    @Override
    public void onLogicCallback(LogicResult result, int requestId) {
        super.onLogicCallback(result, requestId);
        switch (requestId) {
            case 1:
                showToast("推广设置成功( ^ U ^ )ノ~Y O");
                updateRecommendStatus();
                break;
            case 2:
                if (doneDialog == null) {
                    doneDialog = new MusicianCommonDialog(getContext());
                    View view = getLayoutInflater().inflate(R.layout.dialog_has_ext_done_content, null, false);
                    doneDialog.setCustomView(view).hideRightButton().setLeftText("知道了");
                }
                doneDialog.show();
                break;
            case 3:
                showToast(result.getMessage());
                break;
            case 4:
                showToast(result.getMessage());
                break;
            case 5:
                if (pendingSong != null) {
                    showPromotionDialog(pendingSong);
                }
                break;
            case 6:
                // The memo text is set from each result, including when the dialog is reused, so
                // it shows the message of the current reply.
                if (noBeanDialog == null) {
                    noBeanDialog = new MusicianCommonDialog(getContext());
                    View view = getLayoutInflater().inflate(R.layout.dialog_no_enough_bean_content, null, false);
                    ((TextView)view.findViewById(R.id.tv_memo)).setText(result.getMessage());
                    noBeanDialog.setCustomView(view).setLeftText("知道了").hideRightButton();
                } else {
                    ((TextView)noBeanDialog.getContentLayout().findViewById(R.id.tv_memo)).setText(result.getMessage());
                }
                noBeanDialog.show();
                break;
            case 7:
                // Built once with a fixed message; its right button opens BuyVipActivity with
                // needCard set to true.
                if (vipDialog == null) {
                    vipDialog = new MusicianCommonDialog(getContext());
                    View view = getLayoutInflater().inflate(R.layout.dialog_no_enough_bean_content, null, false);
                    ((TextView)view.findViewById(R.id.tv_memo)).setText("你还不是VIP，赶紧充VIP获推广卡，让更多人听到你的声音！");
                    vipDialog.setCustomView(view).setRightText("充值VIP ").setLeftText("取消").setRightClickListener(new MusicianCommonDialog.RightClickListener() {
                        @Override
                        public void onClick() {
                            Intent intent = new Intent(getContext(),BuyVipActivity.class);
                            intent.putExtra("needCard",true);
                            startActivity(intent);
                            MyHomeTracker.trackBuyVipClick();
                        }
                    });
                }
                vipDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Songs are matched with equals, and only the first match is updated. Setting status 1 also
     * makes itemCallBack ignore later taps on that song. Does nothing if the list or pendingSong
     * is null.
     */
    private void updateRecommendStatus() {
        if (dataList == null) {
            return;
        }
        if (pendingSong == null) {
            return;
        }
        for (int i = 0;i<dataList.size();i++) {
            if (dataList.get(i).equals(pendingSong)) {
                dataList.get(i).setRecommendStatus(1);
                adapter.setData(dataList);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
