/*
 * Supplies the host side of the sandbox hack framework: fixed answers that turn debugging, gray
 * release and process hacking on, logging through android.util.Log, background threads, toasts and
 * reflective helpers. Traced calls arrive in process and are posted as instructions to
 * traceHandler. TraceRecorder then filters and rate-limits them before they are reported as a
 * monitoring event and logged. It counts type 1 traces per content and the other types per caller
 * id, and passes a key only when its count reaches 1, 2, 4, 8 and so on. Its maps have no locking
 * and are used only from traceHandler.
 */
package com.zaltatro.tracing;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zaltatro.apmlib.report.ReportManager;
import com.zaltatro.apmlib.report.ReportEvent;
import com.zaltatro.apmlib.report.ReportData;
import com.zaltatro.common.instruction.FlingHelper;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.permission.PermissionChecker;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.hack.ISandBoxHostBridge;
import com.zaltatro.framework.hack.SystemHackerManager;
import com.zaltatro.framework.hack.trace.InvokeTracer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sdk.SdkMark;

public class HackTraceBridge implements ISandBoxHostBridge {

    @Override
    public boolean isApkDebuggable() {
        return true;
    }

    @Override
    public boolean isDebug() {
        return true;
    }

    @Override
    public void logI(String verbose, String content) {
        Log.i(verbose, content);
    }

    @Override
    public void logD(String verbose, String content) {
        Log.d(verbose, content);
    }

    @Override
    public void logE(String verbose, String content) {
        Log.e(verbose, content);
    }

    @Override
    public boolean isGrayPackage() {
        return true;
    }

    @Override
    public void schedule(Runnable task) {
        // Each task gets a new thread of its own; nothing limits how many run at once.
        new Thread(task).start();
    }

    @Override
    public String getSandBoxSwitchConfig() {
        return "";
    }

    @Override
    public boolean isPicked(int randomScope) {
        // Always picked, whatever randomScope is.
        return true;
    }

    @Override
    public boolean canHackerProcess() {
        return true;
    }

    @Override
    public void process(Object arg) {
        // Hands the trace to traceHandler rather than handling it on the calling thread; the
        // handler casts arg to InvokeTracer.TraceArgs.
        Instruction.obtain(traceHandler, 0, arg).send();
    }

    @Override
    public void challengeGrayApi() {
        exemptHiddenApi("");
    }

    @Override
    public Object getCurrentActivityThread(Context context) {
        // Tries ActivityThread.currentActivityThread first. If that gives null and a context is
        // given, it reads mActivityThread from the application's mLoadedApk. Any reflective
        // failure, including a missing field or an application context that is not an Application,
        // returns null.
        try {
            Class<?> ActivityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = ActivityThread.getMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            if (activityThread == null && context != null) {
                Application app = (Application) context.getApplicationContext();
                Field mLoadedApk = app.getClass().getField("mLoadedApk");
                mLoadedApk.setAccessible(true);
                Object apk = mLoadedApk.get(app);
                Field mActivityThreadField = apk.getClass().getDeclaredField("mActivityThread");
                mActivityThreadField.setAccessible(true);
                activityThread = mActivityThreadField.get(apk);
            }
            return activityThread;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 通过 VMRuntime.setHiddenApiExemptions 解除隐藏 API 的反射限制
     */
    public static void exemptHiddenApi(String... names) {
        // Reaches forName and getDeclaredMethod by reflection on Class itself, so the VMRuntime
        // lookups are made through the system's own methods, then applies the names to the runtime
        // instance. Any failure is only printed, never thrown.
        try {
            Method forName = Class.class.getDeclaredMethod("forName", new Class[]{String.class});
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", new Class[]{String.class, Class[].class});
            Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, new Object[]{"dalvik.system.VMRuntime"});
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, new Object[]{"getRuntime", null});
            Method setHiddenApiExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass, new Object[]{"setHiddenApiExemptions", new Class[]{String[].class}});
            Object sVmRuntime = getRuntime.invoke(null, new Object[0]);
            setHiddenApiExemptions.invoke(sVmRuntime, new Object[]{names});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The counters only grow; no key is ever removed, so limits hold for the life of this bridge.
     */
    private final TraceRecorder recorder = new TraceRecorder();
    /**
     * Caches a positive READ_PHONE_STATE check. Once true it is not queried again, while a false
     * result is checked again on the next report.
     */
    private volatile boolean permissionGranted;
    private final FlingHelper traceHandler = new FlingHelper() {
        @Override
        public void handleInstruction(Instruction instruction) {
            // Caller info is read before the ignore check: index 0 is the caller text, 1 its id
            // (the per-caller counting key) and 2 what it belongs to.
            InvokeTracer.TraceArgs args = (InvokeTracer.TraceArgs) instruction.obj;

            String[] mCallerInfo = args.genCaller();
            String caller = mCallerInfo[0];
            String callerId = mCallerInfo[1];
            String callerBelong = mCallerInfo[2];
            if (recorder.shouldIgnoreTrace(args)) {
                return;
            }
            // msg only carries checkAndCount's outputs: arg1 gets the count to report, and obj may
            // get an ErrorReport when the trace is refused.
            Message msg = Message.obtain();
            if (!recorder.checkAndCount(args.type, args.genContentKey(), callerId, msg)) {
                // obj is set only the first time an overflow condition is reported, so this error
                // log appears at most once per key and once for a full content map.
                if (msg.obj != null) {
                    TraceRecorder.ErrorReport erm = (TraceRecorder.ErrorReport) msg.obj;
                    Log.e("Hack.Trace", "send ERM, info : " + erm.info);
                }
                return;
            }
            // pass, report
            String type = args.getTypeDesc();
            String content = Arrays.toString(args.contents);
            // num is the call count at which this trace passed, e.g. 8 for the eighth call of one
            // content, or 1 for type 4.
            int num = msg.arg1;
            ReportEvent event = new ReportEvent(new ReportData("20288", ""));
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("svar1", type);
            map.put("svar2", content);
            map.put("svar3", caller);
            map.put("svar4", callerId);
            map.put("svar5", callerBelong);
            map.put("ivar1", num);
            map.put("ivar2", SdkMark.SdkMarkRegistry.getStamp());
            map.put("", "敏感调用监控");
            map.put("", "");

            event.setParams(map);
            // API 28 及以下需要 READ_PHONE_STATE 权限才上报
            boolean lowVersion = Build.VERSION.SDK_INT <= 28;
            // On API 29 and above the event is always reported; on 28 and below only while
            // READ_PHONE_STATE is granted. The assignment in the condition caches a grant, and the
            // log line below runs either way.
            if (!lowVersion || lowVersion && (permissionGranted || (permissionGranted = PermissionChecker.isGranted(BaseApplication.getBaseContext(), "android.permission.READ_PHONE_STATE")))) {
                ReportManager.getInstance().report(event);
            }
            Log.i("Hack.Trace", "type = " + args.type + ", content = " + content + ", num = " + num + ", callerBelong = " + callerBelong + ", callerId = " + callerId + ", caller = \n" + caller);
        }
    };

    /**
     * Decides which traces are worth reporting; its maps and overflowKeys have no synchronization
     * of their own.
     */
    private static class TraceRecorder {
        // 统计同一个content, 调用的次数
        // key = content
        private HashMap<String, CallCounter> countsByContent = new HashMap<>();
        // 统计同一个Caller, 调用的次数
        // key = callerId
        private HashMap<String, CallCounter> countsByCaller = new HashMap<>();

        /**
         * Created on the first overflow. It records which overflow conditions have already
         * produced an ErrorReport: "KeyOverflow" for a full content map, or the key itself for a
         * count past the cap.
         */
        private List<String> overflowKeys;

        /**
         * Only type 1 traces can be ignored, judged by the text of their first content element,
         * which must be non-null.
         */
        final boolean shouldIgnoreTrace(InvokeTracer.TraceArgs args) {
            if (args.type == 1) {
                String number = args.contents[0].toString();
                if (!TextUtils.isEmpty(number)) {
                    if (number.contains("") || number.contains("") || number.contains("")) {
                        SystemHackerManager.getSandBoxHostBridge().logI("Hack.Trace", "connecting to 5sing host, ignore");
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Returns true to report the trace and false to drop it. Type 4 skips counting and passes
         * with count 1. Type 1 counts by content and each other type by caller id. An empty key is
         * dropped without counting.
         */
        final boolean checkAndCount(int type, String content, String caller, Message msg) {
            if (type == 4) {
                msg.arg1 = 1;
                return true;
            }
            HashMap<String, CallCounter> map;
            String key;
            if (type == 1) {
                key = content;
                map = countsByContent;
            } else {
                map = countsByCaller;
                key = caller;
            }
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            // 约束限制: 一个类或一个content调用的次数只限1024次
            CallCounter counter = map.get(key);
            if (counter == null) {
                // New keys are still accepted while the map has 300 or fewer entries, so it can
                // reach 301 keys. After that each unseen key is refused, while existing keys keep
                // counting.
                if (map.size() > 300) {
                    Log.e("Hack.Trace", "map is too big, refuse new key");
                    if (overflowKeys == null) {
                        overflowKeys = new ArrayList<>();
                    }
                    msg.obj = ErrorReport.overflowReport(overflowKeys, type, map);
                    return false; // 直接拦截
                }
                counter = new CallCounter();
                map.put(key, counter);
            }
            // Checked before the increment, so a key passes this test up to count 1024 and goes on
            // to 1025; from the next call on it is always refused.
            if (counter.count > 1024) {
                Log.e("Hack.Trace", "requested count is too much, refuse.");
                if (overflowKeys == null) {
                    overflowKeys = new ArrayList<>();
                }
                msg.obj = ErrorReport.keyReport(overflowKeys, key);
                return false;
            }
            counter.count++;
            // 1 2 4 8 16 ...
            if (counter.count == counter.limit) {
                Log.e("Hack.Trace", "pass >> " + counter.toString());
                msg.arg1 = counter.count;
                counter.limit <<= 1;
                return true;
            }
            Log.i("Hack.Trace", "refuse >> " + counter.toString());
            return false;
        }

        /**
         * Describes the first time an overflow happens: code 1001 means the content map is full,
         * 1002 means one key went past its call cap.
         */
        static class ErrorReport {
            public int code;
            public String info;

            /**
             * Runs only for type 1 and only once. It counts each dot-separated piece across all
             * stored content keys and lists the 20 most frequent as "piece=count;". For keys
             * "a.b.c" and "a.b.d" that gives a=2, b=2, c=1, d=1, with ties in no set order. Other
             * types and repeat calls get null.
             */
            static ErrorReport overflowReport(List<String> codes, int type, Map<String, CallCounter> counter) {
                if (type == 1 && !codes.contains("KeyOverflow")) {
                    codes.add("KeyOverflow");
                    ErrorReport report = new ErrorReport();
                    report.code = 1001;
                    Set<String> keys = counter.keySet();
                    Map<String, Integer> countByPkg = new HashMap<>();
                    for (String key : keys) {
                        if (TextUtils.isEmpty(key)) {
                            continue;
                        }
                        for (String piece : key.split("\\.")) {
                            Integer value = countByPkg.get(piece);
                            value = (value == null) ? 1 : value + 1;
                            countByPkg.put(piece, value);
                        }
                    }
                    ArrayList<Map.Entry<String, Integer>> infoList = new ArrayList<>(countByPkg.entrySet());
                    Collections.sort(infoList, new Comparator<Map.Entry<String, Integer>>() {
                        @Override
                        public int compare(Map.Entry<String, Integer> entry1, Map.Entry<String, Integer> entry2) {
                            // Sorts by count in descending order; the values are small positive
                            // counts, so the subtraction cannot overflow.
                            return entry2.getValue() - entry1.getValue();
                        }
                    });
                    StringBuilder builder = new StringBuilder();
                    int number = 0;
                    for (Map.Entry<String, Integer> entry : infoList) {
                        number++;
                        if (number > 20) {
                            break;
                        }
                        builder.append(entry.getKey());
                        builder.append("=");
                        builder.append(entry.getValue());
                        builder.append(";");
                    }
                    report.info = builder.toString();
                    return report;
                }
                return null;
            }

            /**
             * Reports a key past its cap only once; later refusals of the same key get null, and
             * overflowKeys keeps each such key.
             */
            static ErrorReport keyReport(List<String> codes, String key) {
                if (!codes.contains(key)) {
                    codes.add(key);
                    ErrorReport report = new ErrorReport();
                    report.code = 1002;
                    report.info = key;
                    return report;
                }
                return null;
            }
        }

        /**
         * count is the number of calls counted so far; limit is the next count that will be
         * reported, and it doubles after each pass.
         */
        static class CallCounter {
            int count = 0;
            int limit = 1;

            @Override
            public String toString() {
                return "{" + count + "," + limit + "}";
            }
        }
    }
}
