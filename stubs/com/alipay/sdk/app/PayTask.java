// Stand-in for the Alipay SDK (not served; payment service): only the members this project calls.
package com.alipay.sdk.app;

import android.app.Activity;

/** Nothing is ever paid: pay answers with Alipay's "payment failed" status (4000). */
public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};memo={Alipay SDK is not available};result={}";
    }
}
