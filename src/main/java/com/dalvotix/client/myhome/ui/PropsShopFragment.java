/*
 * Lists props in one of two modes set by the "type" argument: type 1 loads all props into a
 * two-column grid whose first item spans both columns, and type 2 loads the user's own props into
 * a single column. The list template calls loadData or requestData, both of which go through
 * loadByType. A use click records the row in selectedPosition, shows a loading dialog and sends
 * useProp. Tags 12 and 16 close the dialog and reset selectedPosition; tag 16 also updates every
 * row's enable flag. When NotifyPropsEvent arrives, type 2 puts its refresh view into LOADING.
 */
package com.dalvotix.client.myhome.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.LoadingDialog2;
import com.dalvotix.client.myhome.adapter.PropsListAdapter;
import com.dalvotix.client.myhome.entity.NotifyPropsEvent;
import com.dalvotix.client.myhome.entity.PropsEntity;
import com.dalvotix.client.myhome.presenter.PropsPresenter;
import com.dalvotix.client.myhome.visitor.PropsTracker;

public class PropsShopFragment extends TDataListFragment<PropsPresenter, PropsEntity, PropsListAdapter> implements PropsListAdapter.OnUseClickListener {

    /**
     * Defaults to 1 until handleArguments reads the argument.
     */
    private int type = 1;
    /**
     * Tag for useProp requests; those requests are cancelled when the dialog is dismissed or the
     * fragment is destroyed.
     */
    private String propTag = "toUseProp";
    private LoadingDialog2 confirmDialog;

    public static PropsShopFragment newInstance(int type) {
        PropsShopFragment fragment = new PropsShopFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected String getEmptyText() {
        // Type 1 says no props are on sale yet; any other type says the user has bought none.
        return type == 1?"还未上架任何道具哦！":"您还未购买任何道具哦！";
    }

    protected PropsPresenter createPresenter() {
        return new PropsPresenter(tag,this);
    }

    protected PropsListAdapter createAdapter() {
        // The adapter receives the type and reports use clicks back to this fragment.
        PropsListAdapter adapter = new PropsListAdapter(getActivity(),dataList,type);
        adapter.setOnUseClickListener(this);
        return adapter;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        // Overwrites the default type with the "type" argument.
        type = bundle.getInt("type");
    }

    protected boolean isAutoLoad() {
        return true;
    }

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    protected ListLogic initListPresenter() {
        return createPresenter();
    }

    protected boolean isLoadMoreEnabled() {
        // Load more is off and the page size is set to 100 in initState2, so each load is a single
        // request.
        return false;
    }

    @Override
    public void onLogicCallback(LogicResult msg, int targetTag) {
        switch (targetTag) {
            // Reports the message and clears the selection without touching the rows.
            case 12:

                showToast(msg.getMessage());

                dismissDialog();

                selectedPosition = -1;

                break;
            case 16:

                showToast(msg.getMessage());

                dismissDialog();

                // Only non-expired rows change: the selected one flips between 1 and 0 and all
                // others drop to 0. Example: enable flags [1,0,0] and a click on row 2 give
                // [0,0,1]; a click on row 0 gives [0,0,0]. Rows with getExpired() != 0 keep their
                // flags.
                if (selectedPosition >= 0 && selectedPosition < dataList.size()){
                    for (int i = 0;i < dataList.size();i++){
                        PropsEntity entity = dataList.get(i);

                        if (entity.getExpired() == 0) {
                            if (i == selectedPosition) {
                                entity.setEnable(entity.getEnable() == 1?0:1);
                            } else {
                                entity.setEnable(0);
                            }
                        }
                    }

                    ((PropsListAdapter)adapter).notifyDataSetChanged();
                }

                selectedPosition = -1;

                break;
            default:
                super.onLogicCallback(msg, targetTag);
                break;
        }
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pros_list;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Grid for type 1, vertical list for any other type.
        return type == 1? new GridLayoutManager(getActivity(),2): new LinearLayoutManager(getActivity());
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // The cast is valid only when the grid manager from createLayoutManager is in use, so it
        // runs only for type 1.
        if (type == 1) {

            ((GridLayoutManager) recyclerLayout.getRecyclerView().getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Item 0 takes the whole row; items 1 and 2 then share the next row, and so
                    // on.
                    return position == 0?2:1;
                }
            });

        }
    }

    @Override
    protected void initState2() {
        super.initState2();
        setPageSize(100);
    }

    @Override
    protected void loadData() {
        loadByType();
    }

    @Override
    protected void requestData() {
        loadByType();
    }

    /**
     * 根据类型加载不同的数据
     */
    private void loadByType() {
        // Any type other than 1 or 2 sends no request.
        if (type == 1) { // all
            presenter.getPropList();
        } else if (type == 2) { // my props
            presenter.getUserProps();
        }
    }

    // 选中的index
    int selectedPosition;

    @Override
    public void onUseClick(int position) {
        // Records the row before the request so tag 16 knows which row to flip; the tracker gets
        // "取消装扮" (undress) when the row is enabled and "装扮" (dress up) otherwise.
        selectedPosition = position;

        PropsEntity entity = dataList.get(position);

        PropsTracker.trackDressUp(entity != null && entity.getEnable() == 1 ? "取消装扮" : "装扮");

        showDialog();

        presenter.useProp(entity.getId(), propTag);
    }

    public void onTabShown() {

    }

    private void showDialog() {
        if (confirmDialog == null) {
            confirmDialog = new LoadingDialog2(getActivity());

            // This dialog can be closed by touch or back, unlike the one in PropsDetailsActivity;
            // any dismissal clears the selection and cancels requests under propTag.
            confirmDialog.setCanceledOnTouchOutside(true);
            confirmDialog.setCancelable(true);
            confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        confirmDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    selectedPosition = -1;
                    MyApplication.getInstance().cancelPendingRequests(propTag);
                }
            });
        }

        confirmDialog.show();
    }

    private void dismissDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any use request still pending under propTag.
        MyApplication.getInstance().cancelPendingRequests(propTag);
    }

    public void onEventMainThread(NotifyPropsEvent event) {
        // NotifyPropsEvent is posted by PropsDetailsActivity after a buy; only the type 2 list
        // reacts, by putting its refresh view into the LOADING state.
        if (type == 2) {
            recyclerLayout.getRefreshView().setState(com.linfaxin.recyclerview.headfoot.RefreshView.a_2.LOADING);
        }
    }
}
