/*
 * Holds timing, place, source, error and message details for one event and formats them into an
 * ampersand-separated line, while isValid decides whether a titled record carries enough data.
 * Values are normalised on the way out: non-positive or unparsable numbers become empty slots, the
 * duration is clamped at 0, and three short type codes are mapped to digits.
 */
package com.dalvotix.client.ums.model2;

import android.text.TextUtils;

import com.dalvotix.client.ums.util.ReportParams;

import java.io.Serializable;

public abstract class DetailRecord implements Serializable {

    private String startTime;
    private String endTime;
    private String location;
    private String provider;
    private String errorCode;
    private String message;
    private int durationMs;

    private String type;
    private String title;

    public DetailRecord(String title, String type, String startTime,
                        String endTime,
                        String location,
                        String provider,
                        String errorCode,
                        String message,
                        int durationMs) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.location = location;
        this.provider = provider;
        this.errorCode = errorCode;
        this.title = title;
        this.type = type;
        this.message = message;
        this.durationMs = durationMs;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeCode() {
        if(!TextUtils.isEmpty(type)){
            // Maps the three known codes to "1", "2" and "3"; any other value, including empty or
            // null, is returned unchanged.
            if("yc".equals(type)){
                return "1";
            }else if("fc".equals(type)){
                return "2";
            }else if("bz".equals(type)){
                return "3";
            }
        }
        return type;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getLocation() {
        return location;
    }

    public String getProvider() {
        return provider;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getDurationMs() {
        // Negative durations are reported as 0.
        return durationMs < 0? 0: durationMs;
    }

    /**
     * Produces eight fields: endTime, the placeholder in seconds, cleaned location, cleaned
     * provider, errorCode, a message flag, message and duration. startTime, title and type are not
     * included.
     */
    public String toReportString() {
        StringBuilder builder = new StringBuilder();
        builder.append(parsePositiveInt(getEndTime()))
               .append("&")
               .append(parsePositiveInt(parseSeconds(placeholder())))
               .append("&")
               .append(ReportParams.sanitizeContentId(ReportParams.stripLastSegment(getLocation())))
               .append("&")
               .append(ReportParams.sanitizeContentId(ReportParams.stripLastSegment(getProvider())))
               .append("&")
               .append(TextUtils.isEmpty(getErrorCode()) || getErrorCode().equals("0")?"":getErrorCode())
               .append("&");
        // The flag marks any message other than empty or "0", so a non-numeric message such as
        // "abc" gives flag 1 with an empty value slot.
        String type =  (!TextUtils.isEmpty(getMessage()) && !getMessage().equals("0")) ? "1" : "0";
        builder.append(type)
               .append("&")
               .append(parsePositiveInt(getMessage()))
               .append("&")
               .append(getDurationMs() >= 0? getDurationMs():"");

        return builder.toString();
    }


    public String parsePositiveInt(String value) {
        if(TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            int i = Integer.parseInt(value);
            if (i <= 0) {
                return "";
            }
            return String.valueOf(i);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Supplies the value that fills the seconds slot of toReportString; being public and not
     * final, subclasses can override it.
     */
    public String placeholder() {

        return "";
    }


    // 毫秒转为秒，无法解析时原样返回
    private String parseSeconds(String value) {
        try {
            int iValue = Integer.parseInt(value);
            if (iValue <= 0) {
                return "";
            }
            // Integer division drops the remainder, so 1999 becomes "1".
            return String.valueOf(iValue/1000);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }



    public boolean isValid() {
        boolean hasTitle = !TextUtils.isEmpty(getTitle()); // 标题
        boolean hasStartTime = !TextUtils.isEmpty(getStartTime());// 开始时间
        boolean hasEndTime = !TextUtils.isEmpty(getEndTime());// 结束时间
        boolean hasLocation = !TextUtils.isEmpty(getLocation());
        boolean hasProvide = !TextUtils.isEmpty(getProvider());

        // A record without a title always passes, while a titled one fails only when startTime,
        // endTime, location and provider are all empty.
        return !hasTitle || hasStartTime || hasEndTime || hasLocation || hasProvide;
    }
}
