/*
 * Collects distinct statistic records in memory and sends lists of them to the server. While the
 * enabled flag is set, addRecord keeps one StatRecord per type-and-data pair, stamped in seconds.
 * sendRecords copies a given list into a DatabaseHelper and posts it through the registered
 * ResponseHandler, ignoring the reply and any error. ReportTask wraps sendRecords so that a list
 * can be sent from a Runnable.
 */
package dualsim.internal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import sdk.PlainHelloAlt;
import sdk.SdkMark;
import pelmelix.common.core.ServiceRegistry;
import pelmelix.common.core.callback.ResponseHandler;
import pelmelix.common.core.callback.result.DataCallback;

@SdkMark(code = 58)
public class DualSimStatCollector {
    boolean enabled = false;
    final List<StatRecord> records = new ArrayList<StatRecord>();
    /**
     * Holds the type-plus-data strings already recorded; addRecord adds to it before creating a
     * record, so each pair is stored once.
     */
    final Set<String> recordKeys = new HashSet<String>();
    int maxRecords = 5000;
    Random random = new Random();
    private static volatile DualSimStatCollector instance;

    static {
        PlainHelloAlt.printHello();
    }

    private DualSimStatCollector() {

    }

    public static DualSimStatCollector getInstance() {
        if (instance == null) {
            synchronized (DualSimStatCollector.class) {
                if (instance == null) {
                    instance = new DualSimStatCollector();
                }
            }
        }
        return instance;
    }

    // 上报统计信息
    void sendRecords(ArrayList list) {
        // An empty list or a missing ResponseHandler sends nothing. Every Throwable, including a
        // ClassCastException from a list with other element types, is swallowed.
        try {
            DatabaseHelper helper = new DatabaseHelper();
            helper.records = new ArrayList<>();
            for (StatRecord record : (ArrayList<StatRecord>) list) {
                helper.records.add(record);
            }
            if (helper.records.size() > 0) {
                ResponseHandler handler = ServiceRegistry.getInstance().get(ResponseHandler.class);
                if (handler == null) {
                    return;
                }
                handler.onResponse(3651, JsonParser.toBytes(helper), new DataCallback() {
                    @Override
                    public final void onData(int taskType, int reqId, int errorCode, int dataRetCode, byte[] data) {
                    }
                });
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Synchronized because records and recordKeys are plain collections shared between callers.
     */
    public final synchronized void addRecord(int type, String data) {
        if (!this.enabled) {
            return;
        }
        String key = String.valueOf(type) + data;
        if (this.recordKeys.add(key)) {
            StatRecord record = new StatRecord();
            record.type = type;
            // Seconds since the epoch, cast to int; for example, 1700000000123 ms becomes
            // 1700000000.
            record.timestamp = (int) (System.currentTimeMillis() / 1000);
            record.count = 1;
            record.values = new ArrayList<String>();
            record.values.add(data);
            this.records.add(record);
        }
    }
}
