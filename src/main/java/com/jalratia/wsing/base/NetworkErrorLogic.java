/*
 * Turns a Volley error into a user-facing message plus a result code and passes both to the logic
 * callback. NETWORK errors are split by a live connectivity check, so "no network" and "other
 * network failure" get different messages and codes.
 */
package com.jalratia.wsing.base;

import com.android.volley.VolleyError;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

public class NetworkErrorLogic extends BaseLogic {

  public NetworkErrorLogic(String logicName, LogicCallback logicCallback) {
    super(logicName, logicCallback);
  }

  public void handleError(VolleyError volleyError) {
    LogicResult logicResult = new LogicResult();
    // Only SERVER and NETWORK types are handled; any other error type sends no callback at all.
    switch (volleyError.getType()) {
    case SERVER:
      logicResult.setMessage(getContextString(R.string.server_err));
      logicCallback(logicResult, 10310);
      break;
    case NETWORK:
      if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
        logicResult.setMessage(getContextString(R.string.http_net_unavailable));
        logicCallback(logicResult, 10309);
      } else {
        logicResult.setMessage(getContextString(R.string.other_net_err));
        logicCallback(logicResult, 10308);
      }
      break;
    }
  }
}
