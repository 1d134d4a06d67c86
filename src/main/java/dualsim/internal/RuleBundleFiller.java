/*
 * Converts a DualSimInfo into Bundle entries. The four ids are written first, then each params
 * entry goes in under its own key, with paramId choosing the Java type and parser. The first
 * missing or unparsable entry stops the loop and returns -4. The ids and any entries already
 * written stay in the Bundle, so callers should not use a partly filled Bundle after -4. The text
 * "dual_sim_cloud_string_null" marks a null value for strings and an empty value for arrays.
 */
package dualsim.internal;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

import sdk.SdkMark;

/**
 * Copies a {@link DualSimInfo} into a {@link Bundle}: the ids plus each parameter
 * parsed by its type (int, boolean, float, double, byte, String and their arrays,
 * split on "||"). Returns 0, or -4 when the info is missing or a parameter is
 * missing or cannot be parsed.
 */
@SdkMark(code = 58)
public final class RuleBundleFiller {

    static {
        sdk.PlainHelloAlt.printHello();
    }

    public static int fillBundle(DualSimInfo info, Bundle out) {
        if (info == null) {
            // A null info returns before out is touched. out itself is not checked and must not be
            // null.
            return -4;
        }
        out.putInt("adapter_id", info.aid);
        out.putInt("model_case_id", info.modelId);
        out.putInt("solution_id", info.solutionId);
        out.putInt("rule_id", info.ruleId);
        // A null params map is treated as having no parameters, and the call returns 0.
        if (info.params != null) {
            Map<String, DualSimInfo.ParamItem> params = info.params;
            for (String key : params.keySet()) {
                DualSimInfo.ParamItem item = params.get(key);
                // A null item or value aborts the whole fill, even when later keys are fine.
                if (item == null || item.paramValue == null) {
                    return -4;
                }
                try {
                    switch (item.paramId) {
                        case 2102273: // int
                            // An empty scalar value is skipped, so the key stays absent rather
                            // than being set to zero or false. A non-number such as "12a" throws
                            // and returns -4.
                            if (!TextUtils.isEmpty(item.paramValue)) {
                                out.putInt(key, Integer.parseInt(item.paramValue));
                            }
                            break;
                        case 2102274: // int array
                            // Empty text, or the null marker compared ignoring case, gives an
                            // empty array. Otherwise the value is split on the literal "||":
                            // "1||2||3" gives {1, 2, 3}, while "1||x" throws and returns -4.
                            if (item.paramValue.length() != 0 && !"dual_sim_cloud_string_null".equalsIgnoreCase(item.paramValue)) {
                                // String.split drops trailing empty parts, so "1||2||" parses as
                                // {1, 2}. "1||||2" keeps an empty middle part, which
                                // Integer.parseInt rejects.
                                String[] strArray = item.paramValue.split("\\|\\|");
                                int[] intArray = new int[strArray.length];
                                for (int i = 0; i < intArray.length; i++) {
                                    intArray[i] = Integer.parseInt(strArray[i]);
                                }
                                out.putIntArray(key, intArray);
                            } else {
                                out.putIntArray(key, new int[0]);
                            }
                            break;
                        case 2102275: // boolean
                            if (!TextUtils.isEmpty(item.paramValue)) {
                                // Boolean.parseBoolean never throws. Anything other than "true",
                                // in any letter case, becomes false; "yes" gives false.
                                out.putBoolean(key, Boolean.parseBoolean(item.paramValue));
                            }
                            break;
                        case 2102276: // boolean array
                            if (item.paramValue.length() != 0 && !"dual_sim_cloud_string_null".equalsIgnoreCase(item.paramValue)) {
                                String[] strArray = item.paramValue.split("\\|\\|");
                                boolean[] boolArray = new boolean[strArray.length];
                                for (int i = 0; i < boolArray.length; i++) {
                                    boolArray[i] = Boolean.parseBoolean(strArray[i]);
                                }
                                out.putBooleanArray(key, boolArray);
                            } else {
                                out.putBooleanArray(key, new boolean[0]);
                            }
                            break;
                        case 2102277: // string
                            // Here the marker is compared exactly, so only the lowercase marker
                            // becomes null, and "" is stored as an empty string.
                            if ("dual_sim_cloud_string_null".equals(item.paramValue)) {
                                out.putString(key, null);
                            } else {
                                out.putString(key, item.paramValue);
                            }
                            break;
                        case 2102278: {
                            // string array
                            if (item.paramValue.length() != 0 && !"dual_sim_cloud_string_null".equalsIgnoreCase(item.paramValue)) {
                                String[] strArray = item.paramValue.split("\\|\\|");
                                for (int i = 0; i < strArray.length; i++) {
                                    // Single elements equal to the marker become null entries:
                                    // "a||dual_sim_cloud_string_null" gives {"a", null}.
                                    if ("dual_sim_cloud_string_null".equals(strArray[i])) {
                                        strArray[i] = null;
                                    }
                                }
                                out.putStringArray(key, strArray);
                            } else {
                                out.putStringArray(key, new String[0]);
                            }
                            break;
                        }
                        case 2102279: // float
                            if (!TextUtils.isEmpty(item.paramValue)) {
                                // "1.5" gives 1.5f. Float.parseFloat accepts surrounding
                                // whitespace, unlike Integer.parseInt.
                                out.putFloat(key, Float.parseFloat(item.paramValue));
                            }
                            break;
                        case 2102280: // float array
                            if (item.paramValue.length() != 0 && !"dual_sim_cloud_string_null".equalsIgnoreCase(item.paramValue)) {
                                String[] strArray = item.paramValue.split("\\|\\|");
                                float[] fArray = new float[strArray.length];
                                for (int i = 0; i < fArray.length; i++) {
                                    fArray[i] = Float.parseFloat(strArray[i]);
                                }
                                out.putFloatArray(key, fArray);
                            } else {
                                out.putFloatArray(key, new float[0]);
                            }
                            break;
                        case 2102281: // double
                            if (!TextUtils.isEmpty(item.paramValue)) {
                                out.putDouble(key, Double.parseDouble(item.paramValue));
                            }
                            break;
                        case 2102288: // double array
                            if (item.paramValue.length() != 0 && !"dual_sim_cloud_string_null".equalsIgnoreCase(item.paramValue)) {
                                String[] strArray = item.paramValue.split("\\|\\|");
                                double[] dArray = new double[strArray.length];
                                for (int i = 0; i < dArray.length; i++) {
                                    dArray[i] = Double.parseDouble(strArray[i]);
                                }
                                out.putDoubleArray(key, dArray);
                            } else {
                                out.putDoubleArray(key, new double[0]);
                            }
                            break;
                        case 2102289: // byte
                            if (!TextUtils.isEmpty(item.paramValue)) {
                                // Byte.parseByte accepts only -128 to 127, so "200" throws and
                                // returns -4.
                                out.putByte(key, Byte.parseByte(item.paramValue));
                            }
                            break;
                        case 2102290: // byte array
                            if (item.paramValue.length() != 0 && !"dual_sim_cloud_string_null".equalsIgnoreCase(item.paramValue)) {
                                String[] strArray = item.paramValue.split("\\|\\|");
                                byte[] bArray = new byte[strArray.length];
                                for (int i = 0; i < bArray.length; i++) {
                                    bArray[i] = Byte.parseByte(strArray[i]);
                                }
                                out.putByteArray(key, bArray);
                            } else {
                                out.putByteArray(key, new byte[0]);
                            }
                            break;
                        default:
                            // Unknown paramId values are skipped without error, and their keys
                            // stay absent.
                            break;
                    }
                } catch (Exception e) {
                    // Any parse exception ends the whole call with -4.
                    return -4;
                }
            }
        }
        return 0;
    }
}
