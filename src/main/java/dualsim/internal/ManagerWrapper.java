/*
 * Exposes DualSimManager through CommandDispatcher.invoke, which maps integer action codes to
 * queries and returns the boxed answer, or null for unknown codes. Construction probes every query
 * once while DualSimStatCollector collects records. It then stops collection, clears the shared
 * record lists and, for a random sample of runs, schedules a report task with a copy of the
 * records. The context comes from ServiceRegistry and is shared by all calls.
 */
package dualsim.internal;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

import sdk.PlainHelloAlt;
import sdk.SdkMark;
import pelmelix.common.core.ServiceRegistry;
import pelmelix.common.core.callback.CommandDispatcher;
import pelmelix.common.core.callback.TaskScheduler;
import pelmelix.common.core.callback.ValueChecker;

@SdkMark(code = 58)
public final class ManagerWrapper implements CommandDispatcher {

    private Context context = null;
    private int dualsim;

    static {
        PlainHelloAlt.printHello();
    }

    {
        // Instance initializers run before the constructor body, so context is already set when
        // the probes below use it.
        context = ServiceRegistry.getInstance().getContext();
        // Passed as a string to the ValueChecker when action 1002 runs.
        dualsim = 11;
    }

    public ManagerWrapper() {
        DualSimManager i = DualSimManager.getInstance();
        // Start collecting stat records while every query is probed once
        DualSimStatCollector collector = DualSimStatCollector.getInstance();
        // Clears old records only when collection is off. If it is already on, earlier records
        // stay and go into this run's report.
        if (!collector.collecting) {
            collector.records.clear();
            collector.recordKeys.clear();
            collector.collecting = true;
        }
        // Probes the five slot-state types, dual and single SIM, available slots, IMSI for slot 0,
        // the active SIM and telephony for slot 0. Each probe records its events into the
        // collector.
        i.getSlotState(context, 7);
        i.getSlotState(context, 24);
        i.getSlotState(context, 11);
        i.getSlotState(context, 21);
        i.getSlotState(context, 14);
        i.isDualSim();
        i.isSingleSim();
        i.getAvailableSlots(context);
        i.getImsi(0, context);
        i.getActiveSim(context);
        DualSimManager.getTelephony(context, 0);
        // Stop collecting and report a random sample of the records
        DualSimStatCollector statCollector = DualSimStatCollector.getInstance();
        // The snapshot is copied before the clear below, so the report task keeps its own list.
        ArrayList records = new ArrayList<>(statCollector.records);
        statCollector.collecting = false;
        synchronized (statCollector.records) {
            statCollector.records.clear();
        }
        synchronized (statCollector.recordKeys) {
            statCollector.recordKeys.clear();
        }
        // Reports only non-empty runs, with probability 1 in sampleRate. For a sampleRate of 10,
        // nextInt(10) returns 0 one time in ten.
        if (records.size() != 0 && statCollector.random.nextInt(statCollector.sampleRate) == 0) {
            ((TaskScheduler) ServiceRegistry.getInstance().get(TaskScheduler.class))
                    .addTask(new DualSimStatCollector.ReportTask(statCollector, records), "Report Adapter Data");
        }
    }

    /**
     * Cases that need a parameter take params[0] and unbox it, so a missing or wrongly typed
     * parameter throws out of invoke. Unknown codes leave result null.
     */
    @Override
    public final Object invoke(int action, Object... params) {

        Object result = null;
        switch (action) {
            case 1001:
                result = DualSimManager.getInstance().hasSimCards();
                break;
            case 1002:
                result = DualSimManager.getInstance().isDualSim();
                ValueChecker checker = (ValueChecker) ServiceRegistry.getInstance().get(ValueChecker.class);
                if (checker != null) {
                    checker.isValidName(399346, String.valueOf(dualsim));
                }
                break;
            case 1003:
                result = DualSimManager.getInstance().isSingleSim();
                break;
            case 1004:
            // Codes 1004 to 1006 all fetch the telephony object for the slot in params[0];
            // getTelephony picks the key from the slot.
            case 1005:
            case 1006:
                int slot = (int) Arrays.asList(params).get(0);
                DualSimManager.getInstance();
                result = DualSimManager.getTelephony(context, slot);
                break;
            case 1007:
            // Codes 1007 to 1009 likewise share one IMSI query for the slot in params[0].
            case 1008:
            case 1009:
                int s = (int) Arrays.asList(params).get(0);
                result = DualSimManager.getInstance().getImsi(s, context);
                break;
            case 1010:
                result = DualSimManager.getInstance().getActiveSim(context);
                break;
            case 1011:
                result = DualSimManager.getInstance().getAvailableSlots(context);
                break;
            case 1012:
                // getInstance creates the singleton if it does not exist yet; its result is not
                // used.
                DualSimManager.getInstance();
                result = DualSimManager.isSolutionReady();
                break;
            case 1013:
                DualSimManager.getInstance();
                result = DualSimManager.isSolutionValid();
                break;
            case 1014:
                DualSimManager.getInstance();
                result = DualSimManager.fetchSolutionSafely();
                break;
            case 1015:
                boolean enabled = (boolean) Arrays.asList(params).get(0);
                DualSimManager.getInstance();
                result = DualSimManager.setCloudEnabled(enabled);
                break;
            case 1016:
                int type = (int) Arrays.asList(params).get(0);
                result = DualSimManager.getInstance().getSlotState(context, type);
                break;
            case 1017:
                DualSimManager.getInstance();
                DualSimManager.reportEvent(399378, "is_location_warning");
                // Location-warning query on key 1164, with the same event, stat and report steps
                // as DualSimManager's queries. With no stored Bundle the answer defaults to true.
                Bundle bundle = DualSimManager.fetchBundle(1164);
                if (bundle != null) {
                    DualSimManager.reportEvent(399379, "is_location_warning");
                    CallResult<Boolean> callResult = DualSimQueryFactory.newBooleanCall(bundle);
                    if (callResult.code == 0) {
                        DualSimServiceHelper.reportStat("is_location_warning");
                    }
                    DualSimDataReport.reportFromBundle(bundle, callResult.code, null);
                    // A null cloud value makes booleanValue throw out of invoke.
                    result = callResult.value.booleanValue();
                    break;
                }
                result = true;
                break;
            case 1018:
                DualSimManager.getInstance();
                // Always answers false.
                result = Boolean.FALSE;
                break;
            default:
                break;
        }
        Logger.i("ManagerWrapper", "IAdapter call: " + action + " result:" + result);
        return result;
    }

    /**
     * The given callback is ignored.
     */
    @Override
    public final void setCallback(CommandDispatcher Callback) {

    }
}
