/*
 * Reads a cached check result from preferences, decides whether it is still worth reporting, and
 * sends it as a command-4060 request. checkAndReport parses and filters the stored record.
 * reportOrder builds a comparison string shaped by a field mask and asks shouldReport whether the
 * interval has passed or the content has changed. On a success code the send time and comparison
 * string are saved, and shouldReport reads them on the next call.
 */
package dualsim.internal;

import android.text.TextUtils;

import java.util.HashMap;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

/**
 * 王卡检测结果上报
 */
@SdkMark(code= 58)
public final class KingCardReporter {

    static {
        PlainHelloAlt.printHello();
    }

    /**
     * Any lookup or parsing failure, such as a record with fewer than six parts or a non-numeric
     * field, lands in the catch and reports nothing.
     */
    public static synchronized void checkAndReport() {
        try
        {
            Preferences prefs = ServiceLocator.get(ConfigService.class).getPreferences();
            if (prefs.getBoolean(CacheKeys.Keys.reportEnabled, true)) {
                String result = prefs.getString(CacheKeys.Keys.checkResult, null);
                if (!TextUtils.isEmpty(result)) {
                    // The record is '&'-separated in the order isKingCard, errCode, phone, imsi,
                    // numberFrom, reportTime, where "0" for phone or imsi means absent. Example:
                    // "true&0&0&0&2&1000" gives isKingCard true, errCode 0, no phone, no imsi,
                    // numberFrom 2, reportTime 1000.
                    String str[] = result.split("&");
                    if (str == null || str.length <= 0) {
                        return;
                    }
                    boolean isKingCard = Boolean.parseBoolean(str[0]);
                    int errCode = Integer.parseInt(str[1]);
                    String phoneNumber = "0".equals(str[2]) ? null : str[2];
                    String requestImsi = "0".equals(str[3]) ? null : str[3];
                    int numberFrom = Integer.parseInt(str[4]);
                    long reportTime = Long.parseLong(str[5]);

                    if (!isKingCard) {
                        // A non-King-card result is reported only when skipNonKingCard is set to
                        // false; the default true skips it.
                        boolean errorCodeCheck = prefs.getBoolean(CacheKeys.Keys.skipNonKingCard, true);
                        if (errorCodeCheck) {
                            return;
                        }

                    }

                    // The record expires after resultValidHours, default 72. Example: 72 × 3600000
                    // = 259200000 ms, so an older record is dropped.
                    long deltaTime = System.currentTimeMillis() - reportTime;
                    long maxHour = prefs.getLong(CacheKeys.Keys.resultValidHours, 72L);
                    if (deltaTime > maxHour * 3600000) { // 时间过期
                        return;
                    }
                    reportOrder(isKingCard, errCode, phoneNumber, requestImsi, numberFrom);
                    new StringBuilder("report:isKingCard:").append(isKingCard).append(", errCode:").append(errCode).append(", phoneNumber:")
                            .append(phoneNumber).append(",requestImsi:").append(requestImsi).append(",numberFrom").append(numberFrom);
                }
            }
        } catch (Throwable e)
        {
            return;
        }
    }

    /**
     * builder becomes the comparison string for shouldReport and the content saved after success;
     * the request itself is built from the raw values.
     */
    private static synchronized void reportOrder(final boolean isKingCard, final int errCode, final String phoneNumber, final String requestImsi,
            final int numberFrom) {
        try
        {
            final StringBuilder builder = new StringBuilder();
            try
            {
                // The mask is comma-separated flags. A "1" at positions 0 to 5 includes
                // isKingCard, errCode, phone, numberFrom, imsi and a literal true, and the commas
                // are written regardless. Example: mask "1,0,0,0,0,0" gives "true,,,,,". A mask
                // with fewer than six parts throws partway through, and the catch then appends the
                // default fields after whatever was already written.
                final String format = ServiceLocator.get(ConfigService.class).getPreferences().getString(CacheKeys.Keys.reportFieldMask, null);
                if (!TextUtils.isEmpty(format)) {
                    final String[] split = format.split(",");
                    if ("1".equals(split[0])) {
                        builder.append(isKingCard);
                    }
                    builder.append(",");
                    if ("1".equals(split[1])) {
                        builder.append(errCode);
                    }
                    builder.append(",");
                    if ("1".equals(split[2])) {
                        builder.append(phoneNumber);
                    }
                    builder.append(",");
                    if ("1".equals(split[3])) {
                        builder.append(numberFrom);
                    }
                    builder.append(",");
                    if ("1".equals(split[4])) {
                        builder.append(requestImsi);
                    }
                    builder.append(",");
                    if ("1".equals(split[5])) {
                        builder.append(true);
                    }
                    new StringBuilder("OrderCheckReport - param: ").append(builder.toString());
                } else {
                    builder.append(isKingCard);
                    builder.append(",");
                    builder.append(errCode);
                    builder.append(",");
                    builder.append(phoneNumber);
                    builder.append(",");
                    builder.append(numberFrom);
                    builder.append(",");
                    builder.append(requestImsi);
                    new StringBuilder("OrderCheckReport - param: DEFAULT: ").append(builder.toString());
                }
            } catch (Exception e)
            {
                builder.append(isKingCard);
                builder.append(",");
                builder.append(errCode);
                builder.append(",");
                builder.append(phoneNumber);
                builder.append(",");
                builder.append(numberFrom);
                builder.append(",");
                builder.append(requestImsi);
            }
            // When shouldReport is false, nothing is sent and no state changes.
            if (!shouldReport(builder.toString())) {
                return;
            }
            // Example: numberFrom 2 becomes type 12, sent as "12" under key 10.
            int type = numberFrom + 10;

            CaptchaPanel request = new CaptchaPanel(191, new java.util.ArrayList<ReportEntry>());
            ReportEntry orderInfo = new ReportEntry(new HashMap<Integer, String>());
            // Phone and IMSI keys are left out when empty or null. The errCode and the King-card
            // flag ("1" or "0") are always present.
            if (!TextUtils.isEmpty(phoneNumber)) {
                orderInfo.fields.put(7, phoneNumber);
            }
            orderInfo.fields.put(8, String.valueOf(errCode));
            orderInfo.fields.put(9, isKingCard ? "1" : "0");
            orderInfo.fields.put(10, String.valueOf(type));
            if (!TextUtils.isEmpty(requestImsi)) {
                orderInfo.fields.put(12, requestImsi);
            }
            request.entries.add(orderInfo);
            if (request.entries.size() > 0) {
                ServiceLocator.get(RemoteService.class).sendRequest(4060, request, null, 0, new RequestCallback() {
                    @Override
                    public final void onFinish(int seq, int code, int what, JceStruct rsp) {
                        // Only a zero code saves the time and comparison string. After any other
                        // code, the next call sees the old values and may send again.
                        if (code == 0) { // success
                            try
                            {
                                CacheManager.init();
                                CacheManager.getStore().putLong(CacheKeys.ReportState.lastReportTime, System.currentTimeMillis());
                                CacheManager.init();
                                CacheManager.getStore().putString(CacheKeys.ReportState.lastReportContent, builder.toString());
                            } catch (Exception e)
                            {
                            }
                        }
                    }
                });
            }

        } catch (Exception e)
        {
        }
    }

    /**
     * 是否要上报，规则：间隔时间外，或者上报的内容不一致
     */
    private static boolean shouldReport(String needReportStr) {
        // Returns true when at least reportIntervalHours (default 24) have passed since the last
        // success, or when the string differs from the last saved one. Example: a success 25 hours
        // ago with the same content gives 25 × 3600000 ≥ 24 × 3600000, so true; 2 hours ago with
        // the same content gives false. Any exception yields false.
        if (needReportStr == null) {
            return false;
        }
        try
        {
            CacheManager.init();
            long lastReportTime = CacheManager.getStore().getLong(CacheKeys.ReportState.lastReportTime, 0L);
            CacheManager.init();
            String lastReportContent = CacheManager.getStore().getString(CacheKeys.ReportState.lastReportContent, null);
            long reportInterval = ServiceLocator.get(ConfigService.class).getPreferences().getLong(CacheKeys.Keys.reportIntervalHours, 24L);
            return System.currentTimeMillis() - lastReportTime >= reportInterval * 3600000 || !needReportStr.equals(lastReportContent);
        } catch (Exception e)
        {
        }
        return false;
    }
}
