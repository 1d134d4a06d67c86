/*
 * Handles cloud-config results that arrive through the ListResultCallback interface, and saves
 * three numeric values from them. One lazily created instance takes the StatsReporter from
 * ServiceRegistry when it is constructed. For a cmdId 6050 result, onResult parses the first three
 * strings as longs and writes each non-empty one to SolutionConfigCache storage under its own key.
 * It then calls the reporter with a last argument of 2 for a missing or short list, and 1 after
 * storing.
 */
package dualsim.internal;

import android.text.TextUtils;

import java.util.List;

import sdk.PlainHelloAlt;
import sdk.SdkMark;
import pelmelix.common.core.ServiceRegistry;
import pelmelix.common.core.callback.StatsReporter;
import pelmelix.common.core.callback.result.ListResultCallback;

/**
 * 云控回调接口
 */
@SdkMark(code = 58)
public class CloudConfigListener implements ListResultCallback {
	public StatsReporter reporter;
	/**
	 * Volatile so that the double-checked getInstance gives other threads a fully constructed
	 * object.
	 */
	private static volatile CloudConfigListener instance;
	private CloudConfigListener() {
		reporter = ServiceRegistry.getInstance().get(StatsReporter.class);
	}

	static {
		PlainHelloAlt.printHello();
		instance = null;
	}

	public static CloudConfigListener getInstance() {
		if (instance == null) {
			synchronized (CloudConfigListener.class)
			{
				if (instance == null) {
					instance = new CloudConfigListener();
				}
			}
		}
		return instance;
	}


	@Override
	public void onResult(long taskId, long taskSeqNo, int cmdId, int cmdSeqNo, List<String> results){
		// A non-numeric entry makes Long.parseLong throw into the outer catch. For example, ["10",
		// "", "x"] stores 10, skips the empty second value and stops at "x", so the success report
		// is never sent.
		try{
			if (cmdId != 6050) {
				Logger.debug("adpater_conch", "other cmdIds: " + cmdId);
			}
			else if ((results == null) || (results.size() < 3)) {
				reporter.report(taskId, taskSeqNo, cmdId, cmdSeqNo, 3, 2);
			}
			else {
				Logger.debug("adpater_conch", "cloud params: " + results);
				String result1 = results.get(0);
				String result2 = results.get(1);
				String result3 = results.get(2);

				if (!TextUtils.isEmpty(result1))
				{
					SolutionConfigCache.getInstance();
					long l1 = Long.parseLong(result1);
					try {
						SolutionConfigCache.getStorage().putLong(Keys.Prefs.CONCH_FIRST_VALUE, l1);
					} catch(Throwable th){}
				}
				if (!TextUtils.isEmpty(result2)) {
					SolutionConfigCache.getInstance();
					long l2 = Long.parseLong(result2);
					try {
						SolutionConfigCache.getStorage().putLong(Keys.Prefs.CONCH_SECOND_VALUE, l2);
					} catch(Throwable th){}
				}
				if (!TextUtils.isEmpty(result3)) {
					SolutionConfigCache.getInstance();
					long l3 = Long.parseLong(result3);
					try {
						SolutionConfigCache.getStorage().putLong(Keys.Prefs.CONCH_THIRD_VALUE, l3);
					} catch(Throwable th){}
				}
				this.reporter.report(taskId, taskSeqNo, cmdId, cmdSeqNo, 3, 1);
			}
		} catch (Throwable th){
			Logger.error("adpater_conch", th);
		}
	}
}
