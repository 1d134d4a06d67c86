/*
 * Form screen for adding or editing a shipping address, saved through AddressSaveTask.
 * readIntentData switches to edit mode when an Address arrives as the "address" extra, and
 * initViews then prefills the four fields from it. Saving validates the fields, builds a fresh
 * Address from them and calls saveAddress or updateAddress by mode, carrying the original ID over
 * for updates. The location row opens a province and city picker fed by CityUtils. onLogicCallback
 * closes the loading dialog and either finishes with RESULT_OK or shows the server message.
 */
package com.dalvotix.client.active;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.Address;
import com.dalvotix.client.active.logic.AddressSaveTask;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.setting.entity.ChooseCityBean;
import com.dalvotix.client.util.CityUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 添加或修改收货地址
 */
public class AddOrEditAddressAcitvity extends SingBaseCompatActivity {
    private TextView helpButton;
    private TextView saveButton;

    /**
     * Mode starts as ADD and becomes EDIT only when readIntentData receives an "address" extra.
     */
    public enum AddressMode{ADD,EDIT}

    /**
     * Set only in edit mode, and initViews and the update branch of save both read it. Through
     * readIntentData, edit mode is never reached without it.
     */
    private Address address;
    private EditText nameEdit, addressEdit, phoneEdit;
    private LinearLayout provinceLayout;
    private TextView provinceText;
    private AddressMode mode = AddressMode.ADD;
    /**
     * province and city are stored on picker selection, but the saved location is read back from
     * provinceText rather than from these fields.
     */
    private String province;
    private String city;
    private MessageLoadingDialog loadingDialog;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected AddressSaveTask loginOneKey() {
        return new AddressSaveTask(TAG, this);
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void readIntentData(Intent intent) {
        // Any non-null extra is cast to Address, so a different Serializable under this key throws
        // ClassCastException.
        Serializable serializableExtra = intent.getSerializableExtra("address");
        if(serializableExtra != null){
            address = (Address) serializableExtra;
            mode = AddressMode.EDIT;
        }
    }

    @Override
    protected void findViews() {
        // Binds the title bar views directly, without calling super.findViews, and then bindViews
        // binds the form fields.
        titleView = findViewById(R.id.client_layer_title_text);
        saveButton = findViewById(R.id.save_address);
        backButton = findViewById(R.id.client_layer_back_button);
        helpButton = findViewById(R.id.client_layer_help_button);
        bindViews();
    }

    @Override
    protected int createContetntView() {

        return R.layout.activity_edit_address;
    }

    @Override
    protected void initClass() {

    }

    private void bindViews() {
        nameEdit = findViewById(R.id.et_name);
        provinceLayout = findViewById(R.id.choice_provice);
        provinceText = findViewById(R.id.et_provice);
        addressEdit = findViewById(R.id.et_address);
        phoneEdit = findViewById(R.id.et_phone);
    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        // Edit mode shows the stored location string as is; the picker is only needed to change
        // it.
        if(mode == AddressMode.EDIT){
            titleView.setText("修改收货地址");
            nameEdit.setText(address.getConsignee());
            provinceText.setText(address.getLocation());
            addressEdit.setText(address.getStreetAddress());
            phoneEdit.setText(address.getMobile());

        }else{
            titleView.setText("添加收货地址");
        }
        helpButton.setVisibility(View.INVISIBLE);
        // Created here and used by the save handler and onLogicCallback, so both rely on initViews
        // having run.
        loadingDialog = new MessageLoadingDialog(this);
    }

    @Override
    protected void addListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input stops here, before the loading dialog or any request.
                if(!validateInput()){
                    return;
                }
                if(!loadingDialog.isShowing()){
                    loadingDialog.show();
                }
                // A new Address is built rather than editing the one passed in. This local shadows
                // the field, which is why the original is reached through
                // AddOrEditAddressAcitvity.this below.
                Address address = new Address();
                address.setConsignee(nameEdit.getText().toString());
                address.setLocation(provinceText.getText().toString());
                address.setStreetAddress(addressEdit.getText().toString());
                address.setMobile(phoneEdit.getText().toString());
                if(mode == AddressMode.ADD){
                    ((AddressSaveTask)logic).saveAddress(address);
                }else{
                    // Only the ID comes from the original, so updateAddress targets the existing
                    // record with every other value taken from the form.
                    address.setID(AddOrEditAddressAcitvity.this.address.getID());
                    ((AddressSaveTask)logic).updateAddress(address);
                }
            }
        });
        provinceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap reloads city data and builds a new picker.
                loadCities();
            }
        });
    }

    private void loadCities() {
        CityUtils.loadCityData(new CityUtils.CityCallBackListener() {
            @Override
            public void onSuccess(ArrayList<ChooseCityBean> provinces, ArrayList<ArrayList<String>> cities, ArrayList<ArrayList<ArrayList<String>>> districts) {
                // View.post queues the picker setup on the UI thread, wherever onSuccess is
                // delivered.
                provinceText.post(new Runnable() {
                    @Override
                    public void run() {
                        OptionsPickerView pickerView = new OptionsPickerBuilder(AddOrEditAddressAcitvity.this, new OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                // options1 indexes the province and option2 the city within it.
                                // For example, 3 and 1 give provinces[3] and cities[3][1], shown
                                // as the two names separated by two spaces.
                                province = provinces.get(options1).getPickerViewText();
                                city = cities.get(options1).get(option2);
                                provinceText.setText(String.format("%s  %s", province, city));
                            }
                        }).setTitleText("城市选择")
                                .setSubmitColor(SkinManager.getInstance().getInteger(R.color.b_color_c8))
                                .setCancelColor(SkinManager.getInstance().getInteger(R.color.b_color_c8))
                                .setContentTextSize(20).setOutSideCancelable(true)
                                .setTitleColor(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                                .setTextColorCenter(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                                .setTextColorOut(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                                .setDividerColor(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                                .setBgColor(SkinManager.getInstance().getInteger(R.color.b_color_c6))
                                .build();
                        // Two levels: each province's city list sits at the same index in cities.
                        pickerView.setPicker(provinces, cities);
                        pickerView.show();
                    }
                });


            }
        });
    }

    /**
     * Checks name, location, street address and phone in that order and stops at the first empty
     * one, so only one toast shows. Whitespace-only text passes because TextUtils.isEmpty only
     * tests for null or zero length.
     */
    private boolean validateInput() {
        if(TextUtils.isEmpty(nameEdit.getText().toString())){
            showToast("请输入收件人姓名");
            return false;
        }
        if(TextUtils.isEmpty(provinceText.getText().toString())){
            showToast("请选择省市");
            return false;
        }
        if(TextUtils.isEmpty(addressEdit.getText().toString())){
            showToast("请输入详细地址");
            return false;
        }
        if(TextUtils.isEmpty(phoneEdit.getText().toString())){
            showToast("请输入手机号码");
            return false;
        }
        return true;
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int task) {
        // Closed before the switch so it goes away for every task code.
        if(loadingDialog.isShowing()){
            loadingDialog.cancel();
        }
        switch (task) {
            // Task 1 means saved: RESULT_OK lets a caller that started this screen for a result
            // react, and then the screen closes.
            case 1:
                showToast("保存成功");
                setResult(Activity.RESULT_OK);
                finish();
                break;
            // Tasks 2 and 3 only show the server message, leaving the form open with its input.
            case 2:
                showToast(logicResult.getMessage());
                break;
            case 3:
                showToast(logicResult.getMessage());
                break;
        }
    }
}
