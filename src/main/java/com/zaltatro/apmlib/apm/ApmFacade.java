/*
 * Public entry points that ignore calls made with a null event and otherwise pass every argument
 * unchanged to the matching ApmReporter method.
 */
package com.zaltatro.apmlib.apm;

public class ApmFacade {
    public static void reportPositionValue(ApmDataEnum apmDataEnum, String position, String errorCode, boolean isBasicV) {
        if (apmDataEnum == null) {
            return;
        }

        ApmReporter.reportPositionValue(apmDataEnum, position, errorCode, isBasicV);
    }

    /**
     * The int here is an error reason that ApmReporter.reportPositionFs translates into one of its
     * fixed fs codes. The other methods forward the number or text as it is.
     */
    public static void reportPositionFs(ApmDataEnum apmDataEnum, String position, int errorReason, boolean isBasicV) {
        if (apmDataEnum == null) {
            return;
        }

        ApmReporter.reportPositionFs(apmDataEnum, position, errorReason, isBasicV);
    }

    public static void reportPositionIndex(ApmDataEnum apmDataEnum, String position, int errorCode, boolean isBasicV) {
        if (apmDataEnum == null) {
            return;
        }

        ApmReporter.reportPositionIndex(apmDataEnum, position, errorCode, isBasicV);
    }

    /**
     * Goes through ApmReporter's text path, so the int is stored as its decimal string under the
     * E4 tag. reportPositionIndex uses the E3 tag instead.
     */
    public static void reportPositionIndexAsString(ApmDataEnum apmDataEnum, String position, int errorCode, boolean isBasicV) {
        if (apmDataEnum == null) {
            return;
        }
        ApmReporter.reportPositionIndexAsString(apmDataEnum, position, errorCode, isBasicV);
    }
}
