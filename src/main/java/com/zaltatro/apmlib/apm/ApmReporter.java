/*
 * Turns an event outcome into recorder calls. Each position method tags the event with a te marker
 * that identifies which method ran, then adds a position string and an fs value. report then
 * chooses a short or a full closing sequence. Every timestamp in those sequences uses the -2
 * value, so it takes the time of the report call. The position methods return early on a null
 * event.
 */
package com.zaltatro.apmlib.apm;

public class ApmReporter {

    /** A report with no event named: there is nothing to record it under. */
    public static void report() {
    }

    /**
     * Full sequence: clears the flag first, then stamps end, cost, finish, stage and load with the
     * current time, in this order on the caller's thread.
     */
    public static void reportAll(ApmDataEnum apmDataEnum) {
        ApmRecorder.getInstance().setFlag(apmDataEnum, false);
        ApmRecorder.getInstance().recordEnd(apmDataEnum, -2L);
        ApmRecorder.getInstance().recordCost(apmDataEnum, -2L);
        ApmRecorder.getInstance().recordFinish(apmDataEnum, -2L);
        ApmRecorder.getInstance().recordStage(apmDataEnum, -2L);
        ApmRecorder.getInstance().recordLoad(apmDataEnum, -2L);
    }

    /**
     * Short sequence used when isBasicV is true: it clears the flag and stamps only the end time.
     */
    public static void reportBasic(ApmDataEnum apmDataEnum) {
        ApmRecorder.getInstance().setFlag(apmDataEnum, false);
        ApmRecorder.getInstance().recordEnd(apmDataEnum, -2L);
    }

    public static void reportPositionFs(ApmDataEnum apmDataEnum, String position, int errorCode, boolean isBasicV) {
        if (apmDataEnum == null) {
            return;
        }

        ApmRecorder.getInstance().addParam(apmDataEnum, "te", "E1");
        ApmRecorder.getInstance().addParam(apmDataEnum, "position", position);
        // Each listed error code maps to a fixed fs value, so 1000002 gives "3". Both 1000003 and
        // 1000180 give "4". Any unlisted code, such as 0, falls through to "8".
        if (errorCode == 1000001) {
            ApmRecorder.getInstance().addParam(apmDataEnum, "fs", "2");
        } else if (errorCode == 1000002) {
            ApmRecorder.getInstance().addParam(apmDataEnum, "fs", "3");
        } else if (errorCode == 1000003 || errorCode == 1000180) {
            ApmRecorder.getInstance().addParam(apmDataEnum, "fs", "4");
        } else if (errorCode == 1000004) {
            ApmRecorder.getInstance().addParam(apmDataEnum, "fs", "5");
        } else if (errorCode == 1000005) {
            ApmRecorder.getInstance().addParam(apmDataEnum, "fs", "6");
        } else if (errorCode == 1000006) {
            ApmRecorder.getInstance().addParam(apmDataEnum, "fs", "7");
        } else if (errorCode == 1000032) {
            ApmRecorder.getInstance().addParam(apmDataEnum, "fs", "9");
        } else if (errorCode == 1000010) {
            ApmRecorder.getInstance().addParam(apmDataEnum, "fs", "10");
        } else if (errorCode == 1000187) {
            ApmRecorder.getInstance().addParam(apmDataEnum, "fs", "11");
        } else {
            ApmRecorder.getInstance().addParam(apmDataEnum, "fs", "8");
        }

        report(apmDataEnum, isBasicV);
    }

    /**
     * isBasicV true selects reportBasic; false selects reportAll.
     */
    public static void report(ApmDataEnum apmDataEnum, boolean isBasicV) {
        if (isBasicV) {
            reportBasic(apmDataEnum);
        } else {
            reportAll(apmDataEnum);
        }
    }

    public static void reportPositionValue(ApmDataEnum apmDataEnum, String position, String errorCode, boolean isBasicV) {
        if (apmDataEnum == null) {
            return;
        }

        ApmRecorder.getInstance().addParam(apmDataEnum, "te", "E2");
        ApmRecorder.getInstance().addParam(apmDataEnum, "position", position);
        // String concatenation turns a null errorCode into the text "null" instead of failing.
        ApmRecorder.getInstance().addParam(apmDataEnum, "fs", "" + errorCode);

        report(apmDataEnum, isBasicV);
    }

    public static void reportPositionIndex(ApmDataEnum apmDataEnum, String position, int errorCode, boolean isBasicV) {
        if (apmDataEnum == null) {
            return;
        }

        ApmRecorder.getInstance().addParam(apmDataEnum, "te", "E3");
        ApmRecorder.getInstance().addParam(apmDataEnum, "position", position);
        // Stored as the decimal text of the int, so 404 becomes "404".
        ApmRecorder.getInstance().addParam(apmDataEnum, "fs", "" + errorCode);

        report(apmDataEnum, isBasicV);
    }

    public static void reportPositionIndexAsString(ApmDataEnum apmDataEnum, String position, int errorCode, boolean isBasicV) {
        // Converts the int to text and reuses the E4 path, so the result differs from
        // reportPositionIndex only in the te marker.
        reportPositionText(apmDataEnum, position, errorCode + "", isBasicV);
    }

    public static void reportPositionText(ApmDataEnum apmDataEnum, String position, String errorReason, boolean isBasicV) {
        if (apmDataEnum == null) {
            return;
        }

        ApmRecorder.getInstance().addParam(apmDataEnum, "te", "E4");
        ApmRecorder.getInstance().addParam(apmDataEnum, "position", position);
        // errorReason is passed as given, so a null reason reaches addParam as null, unlike in
        // reportPositionValue.
        ApmRecorder.getInstance().addParam(apmDataEnum, "fs", errorReason);

        report(apmDataEnum, isBasicV);
    }

}
