/*
 * Builds a JSON list of the active rule records and sends it to the server when the report
 * interval has passed or the list differs from the last one sent. schedule posts pollTask to a
 * Handler on the ThreadService looper. Three seconds later pollTask builds the list with
 * buildReportJson, checks the switch and timing through shouldReport, and sends a request. Its
 * ReportCallback stores the sent list and the time under the lastReport and lastReportTime keys.
 * shouldReport reads those same keys on the next run.
 */
package dualsim.internal;

import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.SdkMark;
import pelmelix.common.core.ServiceRegistry;

/**
 * Reports the list of active rules (id, version, state) to the server.
 * {@link #schedule()} posts the report three seconds later; it is sent when the
 * switch is on and either the report interval has passed or the check against
 * the last sent list in {@link Preferences} asks for it.
 */
@SdkMark(code = 58)
public class GourdReporter {

    static {
        sdk.PlainHelloAlt.printHello();
    }

    private static volatile GourdReporter instance = null;
    private Handler handler = null;

    private GourdReporter() {
    }

    public static String buildReportJson() {
        String str = null;
        // Called only for its side effect: the first RecordManager construction seeds the default
        // records before the active query runs.
        RecordManager.getInstance();
        List<ConfigItem> queryActive = RecordManager.queryActive((String) null);
        // With no active rows the method returns null, which pollTask treats as nothing to send.
        // If every row is filtered out it still returns "[]". Example: one allowed record with id
        // 12, version 11 and state 3 gives [{"id":12,"ver":11,"state":3}].
        if (!(queryActive == null || queryActive.size() == 0)) {
            JSONArray jSONArray = new JSONArray();
            try {
                for (ConfigItem configItem : queryActive) {
                    if (ServiceRegistry.isAllowed(configItem.sdkVersion)) {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("id", configItem.id);
                        jSONObject.put("ver", configItem.version);
                        jSONObject.put("state", configItem.state);
                        jSONArray.put(jSONObject);
                    }
                }
            } catch (Throwable th) {
                // A throw mid-loop keeps the objects added so far, and they are still serialized
                // below.
                Logger.error();
            }
            str = jSONArray.toString();
        }
        return str;
    }

    private static boolean shouldReport(String str) {
        boolean z = false;
        try {
            if (isSwitchOn()) {
                Preferences prefs = ServiceLocator.get(ConfigService.class).defaultPrefs();
                long lastTime = prefs.readLong(PrefKeys.GourdList.lastReportTime);
                long interval = prefs.getLong(PrefKeys.GourdList.reportInterval, 86400000);
                // Example: with the default interval of 86400000 ms, a last report one hour ago
                // gives 3600000. That is not above the interval, so the decision falls to whether
                // str differs from the stored last report. Any exception leaves the result false.
                if (System.currentTimeMillis() - lastTime > interval) {
                    z = true;
                } else {
                    z = StringDecoder.differs(str, prefs.readString(PrefKeys.GourdList.lastReport));
                }
            }
        } catch (Throwable th) {
            Logger.error();
        }
        return z;
    }

    public static GourdReporter getInstance() {
        if (instance == null) {
            synchronized (GourdReporter.class) {
                if (instance == null) {
                    instance = new GourdReporter();
                }
            }
        }
        return instance;
    }

    private static boolean isSwitchOn() {
        // Defaults to on both when the key is unset and when reading it throws.
        boolean z = true;
        try {
            z = ServiceLocator.get(ConfigService.class).defaultPrefs().getBoolean(PrefKeys.GourdList.reportSwitch, true);
        } catch (Throwable th) {
            Logger.error();
        }
        Logger.log("GourdListInfo", "gourd list info report switch: ".concat(String.valueOf(z)));
        return z;
    }

    public final void schedule() {
        try {
            if (isSwitchOn()) {
                if (this.handler == null) {
                    this.handler = new Handler(ServiceLocator.get(ThreadService.class).getLooper());
                }
                // Removing before posting collapses calls made within three seconds into one run.
                this.handler.removeCallbacks(this.pollTask);
                this.handler.postDelayed(this.pollTask, 3000);
            }
        } catch (Throwable th) {
            Logger.error();
        }
    }

    public Runnable pollTask = new Runnable() {

        @Override
        public final void run() {
            String buildReportJson = GourdReporter.buildReportJson();
            // "[]" is not empty, so a fully filtered list still goes on to shouldReport.
            if (TextUtils.isEmpty(buildReportJson)) {
                return;
            }
            if (!GourdReporter.shouldReport(buildReportJson)) {
                return;
            }
            CaptchaPanel request = new CaptchaPanel();
            request.type = 270;
            ReportEntry entry = new ReportEntry();
            HashMap hashMap = new HashMap();
            // Map keys 6 to 11 carry, in order: the host app's version code, its version name, an
            // empty value, the SDK version, a fixed "221" and the JSON list.
            hashMap.put(6, "" + IdentityHelper.getVersionCode(SdkEnv.getAppContext(), SdkEnv.getAppContext().getPackageName()));
            hashMap.put(7, "" + IdentityHelper.getVersionName(SdkEnv.getAppContext(), SdkEnv.getAppContext().getPackageName()));
            hashMap.put(8, "");
            hashMap.put(9, SdkEnv.getVersion());
            hashMap.put(10, "221");
            hashMap.put(11, String.valueOf(buildReportJson));
            entry.values = hashMap;
            request.entries = new ArrayList<>();
            request.entries.add(entry);
            // ReportCallback keeps buildReportJson and writes it, with the current time, only when
            // the second result code it receives is 0.
            ServiceLocator.get(TransportService.class).sendRequest(4060, request, null, 0, new ReportCallback(GourdReporter.this, buildReportJson));
        }
    };
}
