/*
 * Caches one Bundle per data key, built from stored dual-SIM solutions, so callers do not rebuild
 * it on each query. The single instance keeps CacheEntry objects in a ConcurrentHashMap.
 * queryBundle loads a DualSimInfo from SolutionConfigCache, lets RuleBundleFiller fill a fresh
 * Bundle and stores the entry. DualSimFetchHelper clears the map after a successful server fetch,
 * so later queries reload. When Switches.enabled is false, construction also posts a task that
 * warms the cache for a fixed set of keys.
 */
package dualsim.internal;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import sdk.PlainHelloAlt;
import sdk.SdkMark;
import pelmelix.common.core.ServiceRegistry;
import pelmelix.common.core.callback.TaskScheduler;

/**
 * 双卡数据管理类
 */
@SdkMark(code = 58)
public final class DualSimDataManager {
	private static DualSimDataManager instance;
    private final String tag = "DualSimDataManager";
    /**
     * Package-visible so that DualSimFetchHelper can clear it; an entry whose bundle is null marks
     * a key that was already tried.
     */
    ConcurrentHashMap<Integer, CacheEntry> entries;
    private boolean useSparseCache = false;
    private SparseArray<Bundle> sparseCache = new SparseArray<>();
    
    @SdkMark(code = 58)
    static final class CacheEntry {
        public boolean failed = false;
        public Bundle bundle = null;
    }
    
    private volatile boolean ready = true;
    
    private DualSimDataManager() {
        this.entries = new ConcurrentHashMap<>();
        
        ready = true;
        
        if (!Switches.enabled) {
        	// Warms the cache for seven keys with sync set to true, handed to the TaskScheduler
        	// instead of running inside the constructor.
        	ServiceRegistry.getInstance().get(TaskScheduler.class).post(new Runnable() {
        		@Override
        		public void run() {
        			System.currentTimeMillis();
        			
        			queryBundle(1001,true);
        			queryBundle(1033,true);
        			queryBundle(1006,true);
        			queryBundle(1007,true);
        			queryBundle(1003,true);
        			queryBundle(1004,true);
        			queryBundle(1022,true);
        			
        			ready = true;
                    
                    return;
                }
            },"DualSim_asynchronize_init");
    	}
	}
    
    static {
        PlainHelloAlt.printHello();
        instance = null;
    }
    
    /**
     * Synchronized so that two threads cannot each build an instance and post the warm-up task
     * twice.
     */
    public static synchronized DualSimDataManager getInstance() {
    	if(instance==null){
    		instance = new DualSimDataManager();
    	}
        return instance;
    }
    
    public final Bundle queryBundle(int dataKey, boolean sync) {
        Bundle bundle = null;
        if (useSparseCache && sparseCache != null) {
            return sparseCache.get(dataKey);
        }
        CacheEntry entry = entries.get(dataKey);
        if (entry != null && entry.bundle != null && !entry.failed) {
            bundle = entry.bundle;
        }
        else if (sync || ready) {
            // Only a key seen for the first time is loaded. If its solution is missing or the fill
            // fails, the stored entry keeps a null bundle, and later calls return null without
            // reloading until the map is cleared.
            if (entry == null) {
                entry = new CacheEntry();
                
                SolutionConfigCache.getInstance();
                DualSimInfo simInfo = SolutionConfigCache.loadSolution(dataKey);
                if (simInfo != null) {
                	StringBuilder sb = new StringBuilder();
                	sb.append(String.format("queryData::aid=%d modelid=%d", simInfo.aid, simInfo.modelId));
                	if(simInfo.params!=null){
                		Set<String> set= simInfo.params.keySet();
                		for (String key : set) {
                			sb.append("key=" + key + " value=" + simInfo.params.get(key));
                		}
                	}
                }
                
                if (simInfo != null) {
                    Bundle fillBundle = new Bundle();
                    int result = RuleBundleFiller.fillBundle(simInfo, fillBundle);
                    // A negative fill result is sent to DualSimDataReport with the solution's ids
                    // and no extra text, and the bundle is discarded.
                    if (result < 0) {
                        DualSimDataReport.reportResult(simInfo.aid, simInfo.solutionId, simInfo.ruleId, result, null);
                    }
                    else {
                        entry.bundle = fillBundle;
                        bundle = fillBundle;
                    }
                }
                entries.put(dataKey, entry);
            }
        }
        return bundle;
    }
}
