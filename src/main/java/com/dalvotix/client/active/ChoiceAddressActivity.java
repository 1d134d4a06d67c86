/*
 * Shows the user's delivery addresses in a list, marks one as selected and hands the chosen
 * address back to the calling screen. The starting selection comes from the intent as an Address,
 * an ID and a location-plus-street text, and is matched against the rows when the list callback
 * with code 32500 arrives. The user can then tap a row, delete one, or add one through
 * AddOrEditAddressAcitvity with request 101, which empties the list and marks the data as changed.
 * The back button, the back key and a row tap all decide the result the same way: code 325 for an
 * empty list, otherwise the rules in setSelectionResult.
 */
package com.dalvotix.client.active;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.active.adapter.AddressAdapter;
import com.dalvotix.client.active.entity.Address;
import com.dalvotix.client.active.logic.AddressListTask;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.widget.LogoutDialog;

import java.io.Serializable;

/**
 * 收货地址
 */

public class ChoiceAddressActivity extends TDataListActivity implements AddressAdapter.AddressActionListener {
    private TextView addAddressView;//添加
    private TextView helpView;
    private LogoutDialog deleteDialog;

    private Address selectedAddress; // 点选之后，的地址
    /**
     * Set after a successful add; it makes setSelectionResult return the address even when its ID
     * and text match the initial values.
     */
    private boolean addressChanged = false; // 地址是否被修改

    private String initialAddressText; // 初始的地址，是文本
    private String initialAddressId;//初始地址id

    private MessageLoadingDialog loadingDialog;// 加载对话框

    public enum AddressEditMode {
        NORMAL,
        EDIT
    }

    private AddressEditMode mode = AddressEditMode.NORMAL; // 编辑模式，可编辑，可点选

    /**
     * Both creatLogic and provideListLogic build their own new AddressListTask on each call.
     */
    @Override
    protected BaseLogic creatLogic() {
        return createAddressLogic();
    }

    @Override
    protected ListLogic provideListLogic() {
        return createAddressLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAddressAdapter();
    }


    /**
     * Protected, so a subclass can supply a different AddressListTask to both logic hooks.
     */
    protected AddressListTask createAddressLogic() {
        return new AddressListTask(TAG, this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_funding_address;
    }

    @Override
    protected void readIntentData(Intent savedInstanceState) {
        // Every extra is optional: a missing address leaves selectedAddress null, and missing
        // strings leave the initial values null, which the 32500 branch treats as empty through
        // TextUtils.isEmpty.
        Serializable serializableExtra = savedInstanceState.getSerializableExtra("address");
        if (null != serializableExtra) {
            selectedAddress = (Address) serializableExtra;
        }
        initialAddressText = savedInstanceState.getStringExtra("addressString");

        initialAddressId = savedInstanceState.getStringExtra("addressId");
    }

    @Override
    protected void findViews() {
        super.findViews();
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        helpView = (TextView) findViewById(R.id.client_layer_help_button);
        addAddressView = (TextView) findViewById(R.id.add_address);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("收货地址");
        helpView.setVisibility(View.INVISIBLE);
        loadingDialog = new MessageLoadingDialog(this);
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back button goes through finishSelection, so it sets the same
                // result as tapping a row.
                finishSelection();
            }
        });
        addAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101 is the one onActivityResult checks before emptying the list and
                // marking the addresses as changed.
                Intent it = new Intent(ChoiceAddressActivity.this, AddOrEditAddressAcitvity.class);
                startActivityForResult(it, 101);
            }
        });
    }

    private void finishSelection() {
        // An empty list reports result code 325 instead of an address; otherwise
        // setSelectionResult may set RESULT_OK or leave the result unset before finish.
        if (items == null || items.size() == 0) {
            setResult(325);
        } else {
            setSelectionResult();
        }
        finish();
    }

    @Override
    protected void setAdapter() {
        // The cast relies on createAdapter returning an AddressAdapter; registering this activity
        // routes the rows' delete and select callbacks to the methods below.
        super.setAdapter();
        ((AddressAdapter) adapter).setListener(this);
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean requiresLogin() {

        return false;
    }

    /**
     * Requests the whole address list; load takes no page index, unlike the paged funding lists.
     */
    @Override
    protected void toGetDataList() {
        ((AddressListTask) logic).load();
    }

    protected AddressAdapter createAddressAdapter() {
        return new AddressAdapter(this, items);

    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        // The loading dialog opened for a delete request is closed on any callback, whatever its
        // code.
        if (loadingDialog.isShowing())
            loadingDialog.cancel();
        super.onLogicCallback(result, what);
        switch (what) {
            // List loaded: start at row 0, then prefer a row whose ID equals initialAddressId, and
            // try the location plus street text only when no ID was passed. Example:
            // initialAddressId "7" with row IDs "3" and "7" selects position 1; with no ID, the
            // text "A区B路1号" matches a row whose location is "A区" and street "B路1号".
            case 32500:
                ((AddressAdapter) adapter).setSelectedPosition(0);
                if (!TextUtils.isEmpty(initialAddressId)) {
                    for (int i = 0; i < items.size(); i++) {
                        Address address = (Address) items.get(i);
                        if (address.getID().equals(initialAddressId)) {
                            ((AddressAdapter) adapter).setSelectedPosition(i);
                            break;
                        }
                    }
                } else if (!TextUtils.isEmpty(initialAddressText)) {
                    for (int i = 0; i < items.size(); i++) {
                        Address address = (Address) items.get(i);
                        if ((new StringBuilder(address.getLocation())
                                .append(address.getStreetAddress())).toString().equals(initialAddressText)) {
                            ((AddressAdapter) adapter).setSelectedPosition(i);
                            break;
                        }
                    }
                }
                // selectedAddress is replaced by the row at the chosen position, overriding any
                // Address from the intent; the loop below then selects the first row carrying that
                // same ID and logs its index.
                selectedAddress = (Address) items.get(((AddressAdapter) adapter).getSelectedPosition());
                for (int i = 0; i < items.size(); i++) {
                    Address address = (Address) items.get(i);
                    if (address.getID().equals(selectedAddress.getID())) {
                        KGLog.d("fund", "check:" + i);
                        ((AddressAdapter) adapter).setSelectedPosition(i);
                        break;
                    }
                }
                break;

            // After this callback the selection is dropped and the list is emptied and put into
            // its loading state.
            case 1:
                showToast("删除成功");
                selectedAddress = null;
                resetAddressList();
                break;
            // Code 3 only shows the message carried by the result.
            case 3:
                showToast(result.getMessage());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add screen counts; the list is emptied and
        // addressChanged is set, so the next result is sent even for an unchanged selection.
        if ((resultCode == RESULT_OK) && (requestCode == 101)) {
            resetAddressList();
            addressChanged = true;
        }
    }

    /**
     * Read by the confirm listener when it is clicked rather than captured, because the dialog and
     * its listener are built once and reused for later rows.
     */
    String deletingAddressId;

    @Override
    public void delete(Address address) {
        deletingAddressId = address.getID();
        if (deleteDialog == null)
            deleteDialog = new LogoutDialog(this).setTitle("确定要删除吗").setCancelText("确定")
                    .setExitText("取消").setCancelListener(new LogoutDialog.CancelListener() {
                @Override
                public void leftClick() {
                    // Shows the loading dialog, which onLogicCallback closes, then sends the
                    // stored ID through the task's loadAddressDetail.
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    ((AddressListTask) logic).loadAddressDetail(deletingAddressId);
                }
            });
        deleteDialog.show();
    }

    @Override
    public void select(Address address) {
        // Tapping a row picks it and leaves at once by the same path as the back button.
        selectedAddress = address;
        finishSelection();
    }

    @Override
    protected void onBackClick() {
        // Same result rules as finishSelection, then the base class carries out the back
        // navigation.
        if (items == null || items.size() == 0) {
            KGLog.d("fund", "mDataList==null");
            setResult(325);
        } else {
            setSelectionResult();
        }
        super.onBackClick();
    }

    /**
     * A result is set only when an address was added, or when the selected ID or location plus
     * street text differs from the initial values. An unchanged selection, or none, leaves the
     * result unset.
     */
    private void setSelectionResult() {
        // No result is set when no row is selected, for example after handleNoMore has cleared it.
        if (selectedAddress == null) {
            return;
        }
        String addressText = (new StringBuilder(selectedAddress.getLocation())
                .append(selectedAddress.getStreetAddress())).toString();
        // Example: initial ID "7" and text "A区B路1号", the user keeps that row and addressChanged is
        // false, so the condition is false and no result is set; picking row "3" sets RESULT_OK
        // with the Address under the "address" extra.
        if (addressChanged
                || (selectedAddress != null &&
                !(selectedAddress.getID().equals(initialAddressId) &&
                        addressText.equals(initialAddressText)))) {
            Intent resultData = new Intent();
            resultData.putExtra("address", selectedAddress);
            setResult(RESULT_OK, resultData);
        }
    }

    @Override
    protected void handleNoMore() {
        super.handleNoMore();
        // With no rows left there is nothing to return, so the selection is dropped and
        // setSelectionResult sets no result.
        selectedAddress = null;
    }

    private void resetAddressList() {
        // Clears the rows and refreshes the adapter, hides the base loading state and sets the
        // load-more footer to LOADING; used after a delete callback and after an add.
        items.clear();
        ((AddressAdapter) adapter).notifyDataSetChanged();
        hideLoadingState();
        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOADING);
    }

    @Override
    protected String getNoDataText() {

        return "您还木有收货地址,点击下方添加吧";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and handled like onBackClick, so the selection result
        // is set before leaving; other keys go to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackClick();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
