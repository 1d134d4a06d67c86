/*
 * Persists cloud solutions in the registry's PrefsStore and reads them back. saveSolution stores
 * each payload as Base64 of its JSON encoding, under the solution prefix plus the payload's cmd.
 * loadSolution reverses this for one key and converts the entries into a DualSimInfo. The
 * remaining getters read timing values and fall back to fixed defaults when reading throws. Every
 * method is static, so the lazily created instance carries no state.
 */
package dualsim.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import sdk.PlainHelloAlt;
import sdk.SdkMark;
import pelmelix.common.core.ServiceRegistry;
import pelmelix.common.core.callback.PrefsStore;

@SdkMark(code = 58)
public class SolutionConfigCache {

    private static volatile SolutionConfigCache instance = null;
    private static String name = null;
    private static String prefix = null;

    static {
        PlainHelloAlt.printHello();
    }

    private SolutionConfigCache() {
    }

    /**
     * The argument is the same value saveSolution appends, the payload cmd; loadSolution(1006)
     * reads what was saved for cmd 1006. Returns null when nothing is stored, when decoding yields
     * no bytes or no payload, or when anything throws.
     */
    public static DualSimInfo loadSolution(int slot) {

        DualSimInfo info = null;
        try {
            String payloadString = getStorage().getString(SolutionConfigPrefs.AdapterInfo.KEY_SOLUTION_PREFIX + slot, null);
            if (payloadString == null) {
                return null;
            }
            byte[] bytes = Base64Codec.decode(payloadString);
            // Bytes that decode to a payload whose map is null, or has no entries, leave info
            // null.
            if (bytes != null && bytes.length != 0) {
                SolutionPayload payload = (SolutionPayload) JsonParser.decode(bytes, new SolutionPayload());
                if (payload == null) {
                    return null;
                }
                // The payload's content is itself JSON holding the entry map, so it is decoded a
                // second time.
                SolutionMapPayload mapPayload = (SolutionMapPayload) JsonParser.decode(payload.content, new SolutionMapPayload());
                if (mapPayload != null && mapPayload.entries != null) {
                    Map<String, DualSimInfo.ParamItem> map = new HashMap<String, DualSimInfo.ParamItem>();
                    Set<String> keys = mapPayload.entries.keySet();
                    for (String key : keys) {
                        SolutionEntryPayload solutionEntryPayload = (SolutionEntryPayload) mapPayload.entries.get(key);
                        int cmd;
                        // Entry types 1 to 6 each map to a pair of command codes: the first for
                        // simIndex 0, the second for any other index. For example type 2 with
                        // simIndex 1 gives 2102278, and other types get -1. A null entry throws,
                        // which makes the whole load return null.
                        switch (solutionEntryPayload.type) {
                            case 1:
                                cmd = solutionEntryPayload.simIndex == 0 ? 2102273 : 2102274;
                                break;
                            case 2:
                                cmd = solutionEntryPayload.simIndex == 0 ? 2102277 : 2102278;
                                break;
                            case 3:
                                cmd = solutionEntryPayload.simIndex == 0 ? 2102275 : 2102276;
                                break;
                            case 4:
                                cmd = solutionEntryPayload.simIndex == 0 ? 2102279 : 2102280;
                                break;
                            case 5:
                                cmd = solutionEntryPayload.simIndex == 0 ? 2102281 : 2102288;
                                break;
                            case 6:
                                cmd = solutionEntryPayload.simIndex == 0 ? 2102289 : 2102290;
                                break;
                            default:
                                cmd = -1;
                                break;
                        }
                        String value = solutionEntryPayload.value;

                        DualSimInfo.ParamItem paramItem = new DualSimInfo.ParamItem(cmd, value);
                        // Entries keep their original map keys.
                        map.put(key, paramItem);
                    }
                    // The DualSimInfo takes its command, id, version and type from the outer
                    // payload.
                    info = new DualSimInfo(payload.cmd, payload.solutionId, payload.solutionVersion, payload.solutionType, map);
                }
            }
        } catch (Throwable t) {

        }
        return info;
    }

    /**
     * Double-checked locking, as for the other singletons.
     */
    public static SolutionConfigCache getInstance() {
        if (instance == null) {
            synchronized (SolutionConfigCache.class) {
                if (instance == null) {
                    instance = new SolutionConfigCache();
                }
            }
        }
        return instance;
    }

    public static void saveTime(int slot, long time) {
        getStorage().putLong(SolutionConfigPrefs.AdapterInfo.KEY_TIME_PREFIX + slot, time);
    }

    /**
     * A null batch, or one without payloads, leaves stored solutions untouched.
     */
    public static void saveSolution(SolutionBatch solution) {
        if (solution == null || solution.payloads == null) {
            return;
        }

        // Nine known keys are blanked first, so a key missing from the new batch no longer yields
        // an old solution. Other keys, such as 10005 or the slot-state keys, change only when the
        // batch holds a payload for them.
        getStorage().putString(SolutionConfigPrefs.AdapterInfo.KEY_SOLUTION_PREFIX + "1022", null);
        getStorage().putString(SolutionConfigPrefs.AdapterInfo.KEY_SOLUTION_PREFIX + "1033", null);
        getStorage().putString(SolutionConfigPrefs.AdapterInfo.KEY_SOLUTION_PREFIX + "1006", null);
        getStorage().putString(SolutionConfigPrefs.AdapterInfo.KEY_SOLUTION_PREFIX + "1007", null);
        getStorage().putString(SolutionConfigPrefs.AdapterInfo.KEY_SOLUTION_PREFIX + "1008", null);
        getStorage().putString(SolutionConfigPrefs.AdapterInfo.KEY_SOLUTION_PREFIX + "1003", null);
        getStorage().putString(SolutionConfigPrefs.AdapterInfo.KEY_SOLUTION_PREFIX + "1004", null);
        getStorage().putString(SolutionConfigPrefs.AdapterInfo.KEY_SOLUTION_PREFIX + "1005", null);
        getStorage().putString(SolutionConfigPrefs.AdapterInfo.KEY_SOLUTION_PREFIX + "1001", null);

        // Null payloads and payloads whose encoding returns null are skipped. A later payload with
        // the same cmd overwrites an earlier one.
        for (SolutionPayload payload : solution.payloads) {
            if (payload != null) {
                byte[] bytes = JsonParser.encode(payload);
                if (bytes != null) {
                    String payloadString = Base64Codec.encode(bytes);
                    getStorage().putString(SolutionConfigPrefs.AdapterInfo.KEY_SOLUTION_PREFIX + payload.cmd, payloadString);
                }
            }
        }

        // The batch version is written last, after every payload.
        int s = solution.version;
        getStorage().putInt(SolutionConfigPrefs.AdapterInfo.KEY_VERSION, s);
    }

    /**
     * Computes prefix and name once, on the first call, from the registry context. The returned
     * store is looked up in the registry on every call.
     */
    public static PrefsStore getStorage() {

        if (prefix == null) {
            prefix = IdentityHelper.identityOf(ServiceRegistry.getInstance().getContext());
        }
        if (name == null) {
            name = prefix + SolutionConfigPrefs.AdapterInfo.NAME_SUFFIX;
        }
        return (PrefsStore) ServiceRegistry.getInstance().get(PrefsStore.class);
    }

    public static long getLastFetchTime() {
        // Defaults to 0 when nothing is stored. The time since the last fetch then looks very
        // large, so a first fetch is not held back by the retry interval.
        return getStorage().getLong(SolutionConfigPrefs.AdapterInfo.KEY_LAST_FETCH, 0L);
    }

    public static long getFetchInterval() {
        // The default 43200000 ms is 12 hours; it is also used if reading throws.
        long interval = 43200000L;
        try {
            interval = getStorage().getLong(SolutionConfigPrefs.AdapterInfo.KEY_FETCH_INTERVAL, 43200000L);
        } catch (Throwable t) {

        }
        return interval;
    }

    public static long getExpireInterval() {
        // The default 604800000 ms is 7 days; it is also used if reading throws.
        long interval = 604800000L;
        try {
            interval = getStorage().getLong(SolutionConfigPrefs.AdapterInfo.KEY_EXPIRE_INTERVAL, 604800000L);
        } catch (Throwable t) {

        }
        return interval;
    }

    public static long getRetryInterval() {
        // The default 86400000 ms is 24 hours. fetchSolutionSafely compares it with the time since
        // the last fetch.
        long interval = 86400000L;
        try {
            interval = getStorage().getLong(SolutionConfigPrefs.AdapterInfo.KEY_RETRY_INTERVAL, 86400000L);
        } catch (Throwable t) {

        }
        return interval;
    }
}
