/*
 * Reports the outcome of applying a dual-SIM solution, at most once per 24 hours for each adapter
 * id. reportResult compares the last report time kept in SolutionConfigCache storage with the
 * current time and hands the new time to saveTime. It then builds a CaptchaPanel of type 99
 * holding one ReportItem whose numbered values carry the ids, error code and extra text, and sends
 * it, serialised by JsonParser, through the registered ResponseHandler. reportFromBundle takes the
 * ids from a Bundle and formats its extra parameters before delegating.
 */
package dualsim.internal;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import sdk.PlainHelloAlt;
import sdk.SdkMark;
import pelmelix.common.core.ServiceRegistry;
import pelmelix.common.core.callback.ResponseHandler;
import pelmelix.common.core.callback.result.DataCallback;

/**
 * 双卡数据上传
 */
@SdkMark(code = 58)
public final class DualSimDataReport {

	/**
     * 上报解析处理结果
     * @param adapterId adapterId
     * @param solutionId solutionId
     * @param ruleId ruleId
     * @param errorCode 错误码
     * @param param 错误信息
     */
	public static void reportResult(final int adapterId, final int solutionId, final int ruleId, final int errorCode, final String param) {
		SolutionConfigCache.getInstance();
		long lastReportTime = SolutionConfigCache.getStorage().getLong(Keys.Prefs.LAST_REPORT_TIME_PREFIX + adapterId, 0L);
		SolutionConfigCache.getInstance();
        long curTime = System.currentTimeMillis();
        boolean canReport = false;
        // 86400000 ms is 24 hours. With no stored time the default is 0, far in the past, so the
        // first report for an adapter passes; a negative stored time passes too.
        if (lastReportTime < 0 || Math.abs(lastReportTime - curTime) >= 86400000) {
            SolutionConfigCache.getInstance();
            // The new time is handed to saveTime before the send is attempted, whatever the send's
            // outcome.
            SolutionConfigCache.saveTime(adapterId, curTime);
            canReport = true;
        }
        
        Logger.warn("DualSimDataReport",
                "onReport::aId=" + adapterId + " sId=" + solutionId + " rId=" + ruleId + " errorcode=" + errorCode + " extra=" + param +
                 " canReport=" + canReport);
        
        if (!canReport)
        {
            return;
        }
        
	    CaptchaPanel upload = new CaptchaPanel();
	    upload.type = 99;
		
	    ArrayList<ReportItem> values = new ArrayList<ReportItem>();
		HashMap<Integer, String> valueMap = new HashMap<Integer, String>();
		// Keys 1 to 5 carry solution id, rule id, adapter id, error code and extra text; key 6 is
		// sent empty.
		valueMap.put(1, String.valueOf(solutionId));
		valueMap.put(2, (String.valueOf(ruleId)));
		valueMap.put(3, String.valueOf(adapterId));
		valueMap.put(4, String.valueOf(errorCode));
		valueMap.put(5, param);
		valueMap.put(6, "");
		ReportItem imsi = new ReportItem();
		imsi.values = valueMap;
		values.add(imsi);

		upload.items = values;
		Logger.info("DualSimDataReport", "uploadSchemeResult()");
		ResponseHandler handler = ServiceRegistry.getInstance().get(ResponseHandler.class);
		if (handler != null) {
			handler.onResponse(4060, JsonParser.toBytes(upload), new DataCallback() {
				@Override
				public void onData(int reqId, int pkgSeqId, int netRetCode,
						int retCode, byte[] data) {
					Logger.warn("DualSimDataReport", "report shark onFinish, retCode:[" + netRetCode + "],dataRetcode:[" + retCode + "]");
				}
			});
		}
		else {
			return;
		}
	}

	/**
	 * 上报bundle中的解析结果
	 * @param bundle 访问数据使用的bundle
	 * @param errorCode 错误码
	 * @param params 其它参数
	 */
	public static void reportFromBundle(Bundle bundle, int errorCode, Object[] params) {
		int adapterId = bundle.getInt("adapter_id");
		int ruleId = bundle.getInt("rule_id");
		int solutionId = bundle.getInt("solution_id");
		String errorParam = "";
		// With a non-zero code and params {"a", 2}, the extra text becomes "params=/a/2", since
		// File.separator is "/" on Android. A zero code or null params leaves it empty.
		if (errorCode != 0) {
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				sb.append("params=");
				for (Object obj : params) {
					sb.append(File.separator);
					sb.append(obj);
				}
			}
			errorParam = sb.toString();
		}
		reportResult(adapterId, solutionId, ruleId, errorCode, errorParam);
	}
	
	static {
		PlainHelloAlt.printHello();
	}
}
