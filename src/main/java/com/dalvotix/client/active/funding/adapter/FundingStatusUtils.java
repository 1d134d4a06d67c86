/*
 * Turns funding projects and orders into display labels for Android TextViews. getOrderState maps
 * an order's raw status, delivery status and invalid time to one of eight derived state codes.
 * setStatusLabel and the order list adapter switch on those codes to pick text, color and buttons.
 * isExpired parses a "yyyy-MM-dd HH:mm:ss" string and compares it with the current clock, and
 * getOrderState uses it for unpaid orders. All methods are static and keep no state.
 */
package com.dalvotix.client.active.funding.adapter;

import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.NewFunding;
import com.dalvotix.client.active.entity.NewFundingOrder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FundingStatusUtils {

    /**
     * 待付款   orderStatus = 0
     * 已失效   orderStatus = 0, invalid_time 已过期
     * 待发货   orderStatus = 1, orderShipStatus 非 1、2
     * 待收货   orderStatus = 1, orderShipStatus = 1
     * 已完成   orderStatus = 1, orderShipStatus = 2
     * 待退款   orderStatus = 3
     * 已退款   orderStatus = 4
     * 已取消   其他 orderStatus
     */
    //待付款   orderStatus = 0
    public static final int ORDER_STATE_AWAIT_PAY = 201;
    //待发货
    public static final int ORDER_STATE_HAVE_PAY_AWAIT_SEND = 202;
    //待收货
    public static final int ORDER_STATE_AWAIT_RECEIVE = 203;
    //待退款
    public static final int ORDER_STATE_AWAIT_REFUND = 204;
    //已失效
    public static final int ORDER_STATE_HAVE_EXPIRE = 205;
    //已取消
    public static final int ORDER_STATE_HAVE_CANCEL = 206;
    //已完成
    public static final int ORDER_STATE_HAVE_FINISH = 207;
    //已退款
    public static final int ORDER_STATE_HAVE_REFUND = 208;

    /**
     * 设置类型标签
     *
     * @param funding
     * @param textView
     */
    public static void setTypeLabel(NewFunding funding, TextView textView) {
        // The type string is compared case-sensitively against four known keys, and any other
        // value falls to the last branch. Each branch sets both text and background, so a reused
        // TextView never keeps a previous project's label.
        if (funding.getType().equals("album")) {
            textView.setText("专辑");
            textView.setBackgroundResource(R.drawable.shape_fund_type_album);
        } else if (funding.getType().equals("show")) {
            textView.setText("演出");
            textView.setBackgroundResource(R.drawable.shape_fund_type_show);
        } else if (funding.getType().equals("activity")) {
            textView.setText("活动");
            // The "activity" type uses the salon-named shape and "periphery" uses the around-named
            // one; this pairing is defined only here.
            textView.setBackgroundResource(R.drawable.shape_fund_type_salon);
        } else if (funding.getType().equals("periphery")) {
            textView.setText("周边");
            textView.setBackgroundResource(R.drawable.shape_fund_type_around);
        } else {
            textView.setText("其他");
            textView.setBackgroundResource(R.drawable.shape_fund_type_other);
        }
    }

    /**
     * 设置订单状态标签
     *
     * @param funding
     * @param textView
     */
    public static void setStatusLabel(NewFundingOrder funding, TextView textView) {
        // getOrderState returns only the eight codes handled below, each with its own case, so
        // every call sets both text and color. Pending and refund states use b_color_c12d, while
        // canceled, expired and finished use b_color_t2.
        switch (getOrderState(funding)) {
            case ORDER_STATE_AWAIT_PAY:
                textView.setText("待付款");
                textView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c12d));
                break;
            case ORDER_STATE_HAVE_PAY_AWAIT_SEND:
                textView.setText("待发货");
                textView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c12d));
                break;
            case ORDER_STATE_AWAIT_RECEIVE:
                textView.setText("待收货");
                textView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c12d));
                break;
            case ORDER_STATE_HAVE_CANCEL:
                textView.setText("已取消");
                textView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t2));
                break;
            case ORDER_STATE_HAVE_EXPIRE:
                textView.setText("已失效");
                textView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t2));
                break;
            case ORDER_STATE_HAVE_FINISH:
                textView.setText("已完成");
                textView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t2));
                break;
            case ORDER_STATE_HAVE_REFUND:
                textView.setText("已退款");
                textView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c12d));
                break;
            case ORDER_STATE_AWAIT_REFUND:
                textView.setText("待退款");
                textView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c12d));
                break;
            default:
                break;
        }
    }

    /**
     * Derives the display state in two levels: first the raw status, then the delivery status only
     * when status is 1. For example, status 1 with delivery status 2 gives ORDER_STATE_HAVE_FINISH
     * (207), and status 1 with delivery status 0 gives ORDER_STATE_HAVE_PAY_AWAIT_SEND (202).
     * Status 2, or any unlisted value, gives ORDER_STATE_HAVE_CANCEL (206).
     */
    public static int getOrderState(NewFundingOrder data) {
        int status = data.getStatus();
        int state;
        switch (status) {
            case 0:
                //未付款 显示是否过期
                String invalid_time = data.getInvalid_time();
                // An unpaid order turns expired once its invalid time is in the past. Because
                // isExpired returns true for a string it cannot parse, such an order also shows as
                // expired rather than awaiting payment.
                if (isExpired(invalid_time)) {
                    //已失效
                    state = FundingStatusUtils.ORDER_STATE_HAVE_EXPIRE;
                } else {
                    //待付款
                    state = FundingStatusUtils.ORDER_STATE_AWAIT_PAY;
                }
                break;
            case 1:
                int shipStatus = data.getDelivery_status();
                switch (shipStatus) {
                    case 1:
                        //待收货
                        state = FundingStatusUtils.ORDER_STATE_AWAIT_RECEIVE;
                        break;
                    case 2:
                        //已完成
                        state = FundingStatusUtils.ORDER_STATE_HAVE_FINISH;
                        break;
                    // This case covers any delivery status other than 1 and 2.
                    default:
                        //默认待发货
                        state = FundingStatusUtils.ORDER_STATE_HAVE_PAY_AWAIT_SEND;
                }
                break;
            case 3:
                //待退款
                state = FundingStatusUtils.ORDER_STATE_AWAIT_REFUND;
                break;
            case 4:
                //已退款
                state = FundingStatusUtils.ORDER_STATE_HAVE_REFUND;
                break;
            default:
                //已取消
                state = FundingStatusUtils.ORDER_STATE_HAVE_CANCEL;
        }
        return state;
    }

    //yyyy-MM-dd HH:mm:ss 时间是否过期
    public static boolean isExpired(String date_str) {
        // Starts as true, so a string that fails to parse leaves the result expired; only a
        // successful parse can clear it.
        boolean isExpired = true;
        // A new formatter is built on each call. It reads the string in the device's default time
        // zone, so the same text can mean different instants on devices set to different zones.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(date_str);
            if (date != null) {
                // Only a time strictly earlier than now counts as expired, so a time equal to the
                // current millisecond is still valid. For example, a deadline one hour ahead
                // returns false and one a minute ago returns true.
                if (date.getTime() < System.currentTimeMillis()) {
                    isExpired = true;
                } else {
                    isExpired = false;
                }
            }

        } catch (ParseException e) {
            // A parse failure is only logged, and the method falls through with the initial true.
            e.printStackTrace();
        }
        return isExpired;
    }

}
