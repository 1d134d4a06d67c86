/*
 * Fetches dual-SIM adaptation solutions for this device from the server and turns the answer into
 * a dual-SIM verdict. fetchAdapterInfo respects a fetch interval from SolutionConfigCache and
 * sends a QueryAdaptInfo describing the manufacturer, model, API level, hardware and build
 * fingerprint. It then waits up to 20 seconds on a latch that the reply callback counts down. A
 * good reply is saved, empties DualSimDataManager's bundle cache and stamps the fetch time.
 * detectDualSim calls it and sets the two volatile flags; when solutions came back, it also stores
 * both slots' IMSI and the dual-SIM flag in SharedPrefsConfig.
 */
package dualsim.internal;

import android.content.Context;
import android.os.Build;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sdk.PlainHelloAlt;
import sdk.SdkMark;
import pelmelix.common.core.ServiceRegistry;
import pelmelix.common.core.callback.ResponseHandler;
import pelmelix.common.core.callback.result.DataCallback;
import pelmelix.common.core.prefs.SharedPrefsConfig;

/**
 * 获取服务端配置
 */
@SdkMark(code = 58)
public final class DualSimFetchHelper {
    public static volatile boolean adapterInfoFetched;
    public static volatile boolean fetched;

    static {
        PlainHelloAlt.printHello();
        adapterInfoFetched = false;
        fetched = false;
    }

    public static SolutionBatch fetchAdapterInfo() {
        //From server
        final SolutionBatch[] solutionBatches = new SolutionBatch[1];
        
        SolutionConfigCache.getInstance();
        long interval = SolutionConfigCache.getFetchInterval();
        // An interval of -1 turns fetching off. Otherwise, a call made within interval ms of the
        // stored last fetch time returns null; for example, an interval of 3600000 with the last
        // fetch 1000000 ms ago is skipped.
        if (interval == -1) {
        	return solutionBatches[0];
        }
        else {
            long curtime = System.currentTimeMillis();
            SolutionConfigCache.getInstance();
            long last = SolutionConfigCache.getLastFetchTime();
            if ((curtime - last) < interval)
            {
                Logger.warn("DualSimFetchHelper", "fetchAdapterInfo:: too frequently, ignore:" + interval);
                return solutionBatches[0];
            }
        }
        
        QueryAdaptInfo info = new QueryAdaptInfo();
        String manufacturer = Build.MANUFACTURER;
        info.manufacturer = (manufacturer == null) ? "UNKNOWN" : manufacturer;
        info.phoneModel = com.zaltatro.android.qmethod.pandoraex.c.e.c();
        info.sdkVersion = Build.VERSION.SDK_INT;
        info.hardware = PlatformDetector.getPlatform();
        info.rom = SystemPropertyReader.get("ro.build.fingerprint");
        info.modelVer = 42003;
        SolutionConfigCache.getInstance();
        info.solutionTimestamp = 0;
        
        String str = "CSQueryAdaptInfo [manufacturer=" + info.manufacturer + ", phoneModel=" + info.phoneModel
        		+ ", sdkVersion=" + info.sdkVersion + ", hardware=" + info.hardware + ", rom=" + info.rom
        		+ ", modelVer=" + info.modelVer + ", solutionTimestamp=" + info.solutionTimestamp + "]";
        Logger.info("DualSimFetchHelper", "rqInfo: time=" + str);
        
        ResponseHandler sRespHandler = ServiceRegistry.getInstance().get(ResponseHandler.class);
        if (sRespHandler == null) {
            // Without a ResponseHandler nothing is sent, and null is returned at once with no
            // wait.
            return null;
        }
        
        final CountDownLatch latch = new CountDownLatch(1);
        sRespHandler.onResponse(3010, JsonParser.toBytes(info), new DataCallback() {
			@Override
			public final void onData(int type, int dataFlag,int retCode, int dataRetCode, byte[] data) {				
				try {
					Logger.info("DualSimFetchHelper", "shark onFinish, retCode:[" + retCode + "],dataRetcode:[" + dataRetCode + "]");

					if (retCode == 0 && data != null) {
						SolutionBatch batch = new SolutionBatch();
						batch = JsonParser.fromBytes(data, batch);
						Object solCount = batch.solutions != null ? batch.solutions.size() : "null";
						Logger.info("DualSimFetchHelper", "onFinish() size="+solCount+" solutionTimestamp="+batch.solutionTimestamp);
						// Written from the callback through the one-element array, which is how
						// the parsed batch reaches the return statement of the enclosing method.
						solutionBatches[0] = batch;
						
						SolutionConfigCache.getInstance();
						SolutionConfigCache.saveSolution(batch);
						DualSimDataManager manager = DualSimDataManager.getInstance();
						// Clearing makes DualSimDataManager.queryBundle rebuild each bundle from
						// the newly saved solutions.
						if (manager.entries != null) {
							manager.entries.size();
							manager.entries.clear();
						}
						
						SolutionConfigCache.getInstance();
						long now = System.currentTimeMillis();
						// Only a reply with retCode 0 and non-null data writes this time; a failed
						// reply leaves the stored time unchanged.
						SolutionConfigCache.getStorage().putLong(Keys.Prefs.LAST_FETCH_TIME, now); //记录获取时间
					}
					DualSimManager.getInstance().isDualSim();
					DualSimManager.getInstance().isSingleSim();
					
					// Counted down even for a failed reply. An exception earlier in the block
					// is handled by the catch below, which clears the result and counts down.
					if (latch != null) {
						latch.countDown();
					}
				}
				catch (Throwable e) {
					Logger.warn("DualSimFetchHelper", "onFinish failed: " + e);
					solutionBatches[0] = null;
					latch.countDown();
				}
			}
		});

		try {
			// The wait result is ignored. After 20 seconds without a reply, or on interruption,
			// whatever the array holds at that moment is returned.
			latch.await(20, TimeUnit.SECONDS);
		}
		catch (InterruptedException e) {
			// ignore
		}

		return solutionBatches[0];
	}

	/**
	 * 检测是否有双卡可能。
	 */
	public static final boolean detectDualSim() {
		try {
			boolean flag = false;
			SolutionBatch batch = fetchAdapterInfo();

			// Solutions count only when the fetch returned a batch with at least one entry; a
			// skipped or failed fetch gives null and so false.
			if (batch != null && batch.solutions != null && batch.solutions.size() > 0) {
				flag = true;
			}
			if (flag || DualSimManager.getInstance().hasSimCards()) {
				adapterInfoFetched = true;
			}
			// Set after any attempt that finishes without an exception, even one that found no
			// solutions.
			fetched = true;
			if (flag) {
				Context context = ServiceRegistry.getInstance().getContext();
				SharedPrefsConfig.getInstance().putFirstString(DualSimManager.getInstance().getImsi(0, context));
				SharedPrefsConfig.getInstance().putSecondString(DualSimManager.getInstance().getImsi(1, context));
				SharedPrefsConfig.getInstance().putFlag(DualSimManager.getInstance().isDualSim());
			}
			return flag;
		}
		catch (Exception e) {
			return false;
		}
	}
}
