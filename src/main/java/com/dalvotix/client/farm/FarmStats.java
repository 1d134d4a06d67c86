package com.dalvotix.client.farm;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmsDataReportUtil;

/**
 * Analytics events of the funding (众筹) entries on the activity pages.
 */
public class FarmStats {

    /** The funding tab of the activity page was opened. */
    public static void recordFundingView() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_funding_view");
    }

    /** "发起众筹" (apply for a funding project) was tapped. */
    public static void recordApplyClick() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_funding_apply");
    }
}
