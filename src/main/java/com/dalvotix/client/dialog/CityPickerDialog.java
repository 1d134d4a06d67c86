/*
 * Shows a dialog for choosing a province and then one of its cities, read from a local SQLite
 * database through CityDbHelper. The constructor fills the province spinner. Each time a province
 * is selected, loadCities reloads the city spinner with that province's code, so the city list
 * follows the province. Each load opens the database, reads all matching rows into DirectoryItem
 * entries (name as title, code as detail) and closes it. Confirming reports trimmed names and a
 * flag to the listener; either button dismisses the dialog.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.setting.CityDbHelper;
import com.dalvotix.client.setting.DirectoryItem;
import com.dalvotix.client.setting.SettingItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class CityPickerDialog extends Dialog implements View.OnClickListener {
    private Spinner provinceSpinner;
    private Spinner citySpinner;
    private String selectedProvince = null;
    private String selectedCity = null;
    private CityDbHelper cityDbHelper;
    private SQLiteDatabase database;
    private TextView titleText;
    private Button cancelButton;
    private Button exitButton;
    private OnLocationListener listener;

    public CityPickerDialog(Context context) {
        super(context, R.style.dialogStyle);
        initViews();
    }

    public void setOnLocationListener(OnLocationListener l) {
        listener = l;
    }

    private void initViews() {
        setContentView(R.layout.dialog_city);
        cancelButton = (Button) findViewById(R.id.bt_logout_dailog_cancle);
        exitButton = (Button) findViewById(R.id.bt_logout_dailog_exit);
        cancelButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_logoutdialog_title);
        titleText.setText("修改所在地");

        provinceSpinner = (Spinner) findViewById(R.id.spinner1);
        citySpinner = (Spinner) findViewById(R.id.spinner2);
        provinceSpinner.setPrompt("选择省");
        citySpinner.setPrompt("选择市");
        loadProvinces();
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button reports a choice. The cancel button just falls through to
        // dismiss().
        if (v.getId() == R.id.bt_logout_dailog_exit) {
            if (listener != null) {
                DirectoryItem provinceItem = (DirectoryItem) provinceSpinner.getSelectedItem();
                DirectoryItem cityItem = (DirectoryItem) citySpinner.getSelectedItem();
                // Nothing is reported if either spinner has no selected item, for example when its
                // list is empty.
                if (provinceItem != null && cityItem != null) {
                    String province = provinceItem.getTitle().trim();
                    // The flag is 1 when the province name is one of these four, otherwise 0. For
                    // example, "北京市" gives 1 and any other province gives 0.
                    boolean isSpecialCity = province.equals("北京市")
                            || province.equals("天津市")
                            || province.equals("重庆市")
                            || province.equals("上海市");
                    listener.onLocationChosen(isSpecialCity ? 1 : 0, province,
                            cityItem.getTitle().trim());
                }
            }
        }
        dismiss();
    }

    /**
     * The loop reads every row except the last, stopping once the cursor is on it. The block after
     * the loop then reads that last row, so n rows give n items. For an empty result the first
     * read throws, the catch logs it, and the list stays empty.
     */
    public void loadProvinces() {
        cityDbHelper = new CityDbHelper(getContext());
        cityDbHelper.openDatabase();
        database = cityDbHelper.getDatabase();
        List<DirectoryItem> provinceList = new ArrayList<DirectoryItem>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from province", null);
            cursor.moveToFirst();
            while (!cursor.isLast()) {
                int fieldIndex;

                fieldIndex = cursor.getColumnIndex("code");
                String code = cursor.getString(fieldIndex);
                // the name column is stored as a GBK-encoded blob
                int fieldIndex1 = 2;
                byte[] names = cursor.getBlob(fieldIndex1);
                String Mothername = new String(names, "gbk");

                DirectoryItem item = new DirectoryItem();
                item.setTitle(Mothername);
                item.setDetail(code);
                provinceList.add(item);
                cursor.moveToNext();

            }

            // Reads the row the loop stopped on.
            int fieldIndex;

            fieldIndex = cursor.getColumnIndex("code");
            String code = cursor.getString(fieldIndex);
            int fieldIndex1 = 2;
            byte[] names = cursor.getBlob(fieldIndex1);
            String Mothername = new String(names, "gbk");
            DirectoryItem item = new DirectoryItem();
            item.setTitle(Mothername);
            item.setDetail(code);
            provinceList.add(item);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
            cityDbHelper.closeDatabase();
        }
        // The adapter is set even when the list is empty. The province listener is attached only
        // after the adapter.
        SettingItemAdapter adapter = new SettingItemAdapter(getContext(), provinceList);
        provinceSpinner.setAdapter(adapter);
        provinceSpinner.setOnItemSelectedListener(new ProvinceSelectedListener());
    }

    /**
     * Uses the same row-reading pattern as loadProvinces, but only for cities whose pcode matches
     * the given province code. Exceptions are dropped without logging, and whatever items were
     * read before the failure are shown.
     */
    public void loadCities(String code) {
        cityDbHelper = new CityDbHelper(getContext());
        cityDbHelper.openDatabase();
        database = cityDbHelper.getDatabase();

        List<DirectoryItem> cityList = new ArrayList<DirectoryItem>();
        Cursor cursor = null;
        try {
            String query = "select * from city where pcode=?";
            // The code is bound through the ? placeholder rather than joined into the SQL text.
            cursor = database.rawQuery(query, new String[]{String.valueOf(code)});
            cursor.moveToFirst();
            while (!cursor.isLast()) {

                int fieldIndex;

                fieldIndex = cursor.getColumnIndex("code");
                String nodeCode = cursor.getString(fieldIndex);
                int fieldIndex1 = 2;
                byte[] names = cursor.getBlob(fieldIndex1);
                String Mothername = new String(names, "gbk");

                DirectoryItem item = new DirectoryItem();
                item.setTitle(Mothername);
                item.setDetail(nodeCode);
                cityList.add(item);
                cursor.moveToNext();
            }
            int fieldIndex;

            fieldIndex = cursor.getColumnIndex("code");
            String nodeCode = cursor.getString(fieldIndex);
            int fieldIndex1 = 2;
            byte[] names = cursor.getBlob(fieldIndex1);
            String Mothername = new String(names, "gbk");
            DirectoryItem item = new DirectoryItem();
            item.setTitle(Mothername);
            item.setDetail(nodeCode);
            cityList.add(item);
            cursor.close();
        } catch (Exception e) {

        }
        if (cursor != null) {
            cursor.close();
        }
        cityDbHelper.closeDatabase();
        database.close();
        SettingItemAdapter adapter = new SettingItemAdapter(getContext(), cityList);
        // Replacing the adapter swaps the city spinner over to the newly selected province's
        // cities.
        citySpinner.setAdapter(adapter);
    }

    class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // Records the province name and uses its detail, the province code, to reload the
            // cities.
            selectedProvince = ((DirectoryItem) parent.getItemAtPosition(position)).getTitle();
            String code = ((DirectoryItem) parent.getItemAtPosition(position)).getDetail();
            loadCities(code);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }

    public interface OnLocationListener {
        /**
         * @param provinceOrCity 0是省，1是市
         * @param province       省名称
         * @param city           市名称
         */
        void onLocationChosen(int provinceOrCity, String province, String city);
    }
}
