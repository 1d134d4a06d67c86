/*
 * Shows a fixed list of five funding status labels in a drop-down popup and reports the tapped
 * label, with its numeric status code, to a TypeSelectListener before dismissing itself. The
 * labels feed a ChoiceFundingTypeAdapter whose click callback is handled here. statusCodes maps
 * each label to its code, and showWithStatus runs the reverse lookup to highlight the matching row
 * before showing. The listener must be set through setOnSelectListener before the user taps a row,
 * or the choice is dropped.
 */
package com.dalvotix.client.active.funding.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FundingTypePopup extends PopupWindow {
    public Context context;
    private View contentView;
    private TypeSelectListener listener;
    private RecyclerView recyclerView;
    private ChoiceFundingTypeAdapter adapter;
    private ArrayList<String> fundingTypes = new ArrayList<>();

    // Display label to funding status code
    private static HashMap<String,Integer> statusCodes = new HashMap<>();
    static{
        statusCodes.put("全部",-99);
        statusCodes.put("进行中",7);
        statusCodes.put("预热中",6);
        statusCodes.put("兑现中",3);
        statusCodes.put("已结束",4);
    }

    public static int getStatusCode(String statusType){
        // Labels not in the map, including null, yield -99, which is also the first label's code.
        return statusCodes != null && statusCodes.get(statusType) != null ? statusCodes.get(statusType) : -99;
    }

    public FundingTypePopup(ContextProvider contextProvider, PathInfo pathInfo) {
        context = contextProvider.getContext();
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_funding_type_select, null);
        setContentView(contentView);
        setOutsideTouchable(true);
        setFocusable(true);
        setWidth(DisplayUtil.dip2px(context, 96.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));

        // This order fixes each label's row position. Every label must also be a key of
        // statusCodes so the index lookup in showWithStatus finds it.
        fundingTypes.add("全部");
        fundingTypes.add("进行中");
        fundingTypes.add("预热中");
        fundingTypes.add("兑现中");
        fundingTypes.add("已结束");

        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ChoiceFundingTypeAdapter(pathInfo, fundingTypes);
        adapter.setListener(new AdapterListener() {
            @Override
            public void itemCallBack(ItemHolder itemHolder) {
                String fundingType = (String) itemHolder.getData();
                if (!TextUtils.isEmpty(fundingType)) {
                    if (FundingTypePopup.this.listener != null){
                        FundingTypePopup.this.listener.onTypeSelected(fundingType, getStatusCode(fundingType));
                    }
                }
                // The popup closes on every tap, even when the label is empty or no listener is
                // set.
                dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
    }



    public void setOnSelectListener(TypeSelectListener listener){
        this.listener = listener;
    }

    public interface TypeSelectListener{
        public void onTypeSelected(String type, int status);
    }

    public void showWithStatus(View anchor, int status) {
        if (adapter != null) {
            Iterator iterator = statusCodes.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // The int status is compared with the unboxed map value. For example, status 3
                // matches the fourth label, so row 3 becomes selected. If no label matches, the
                // previous selection is kept.
                if (statusCodes.get(key) == status) {
                    adapter.setSelectedIndex(fundingTypes.indexOf(key));
                    adapter.notifyDataSetChanged();
                }
            }
        }
        showAsDropDown(anchor);
    }
}
