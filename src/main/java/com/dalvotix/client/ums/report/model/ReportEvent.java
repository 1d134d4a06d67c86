/*
 * Abstract serializable event record whose fields are fixed at construction. toQueryString renders
 * it as eight '&'-separated values. Numbers are normalized through toIntString and toSeconds. Free
 * text passes through CommonParams.stripLastSegment and then escapeParam. getKind translates short
 * codes, getDuration clamps negatives, and hasContent reports whether the record carries any
 * payload.
 */
package com.dalvotix.client.ums.report.model;

import android.text.TextUtils;

import com.dalvotix.client.ums.params.CommonParams;

import java.io.Serializable;

public abstract class ReportEvent implements Serializable {

    private String action;
    private String sender;
    private String receiver;
    private String content;
    private String source;
    private String reason;
    private String kind;
    private String extra;
    private int duration;

    public ReportEvent(String action, String kind, String sender,String receiver, String content, String source, String reason,String extra, int duration) {
        this.sender = sender;
        this.receiver = receiver;
        this.content = content;
        this.source = source;
        this.reason = reason;
        this.action = action;
        this.kind =kind;
        this.extra=extra;
        this.duration = duration;
    }
    
    public String getAction() {
  		return action;
  	}

    public String getKind() {
    	// Maps "yc" to "1", "fc" to "2" and "bz" to "3"; any other value, including null or empty,
    	// is returned unchanged.
    	if (!TextUtils.isEmpty(kind)) {
			if ("yc".equals(kind)) {
				return "1";
			} else if ("fc".equals(kind)) {
				return "2";
			} else if ("bz".equals(kind)) {
				return "3";
			}
		}
        return this.kind ;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getContent() {
        return content;
    }

    public String getSource() {
        return source;
    }

    public String getReason() {
        return reason;
    }

    public String getExtra(){
        return extra;
    }

    public int getDuration() {
        // Negative durations read as 0, so callers never see a value below zero.
        return duration < 0 ? 0 : duration;
    }

    public String getPlaceholder() {
        return "";
    }

    /**
     * 格式为receiver&timeSpan&content&source&reason&isExtra&extra&duration
     */
    public String toQueryString(){
        // This local actually holds the reason: null, empty or "0" become "", and anything else
        // passes through without parsing.
        String kind=TextUtils.isEmpty(getReason()) ? "" : (getReason().equals("0") ? "" : getReason());
        String isextra = !TextUtils.isEmpty(getExtra()) && !getExtra().equals("0") ? "1" : "0";
    	String extra=toIntString(getExtra());
        // Milliseconds are converted to whole seconds and then filtered to positive ints. For
        // example, a placeholder of "5500" gives "5", while an unparseable placeholder comes back
        // unchanged from toSeconds and then becomes "" in toIntString.
        String timeSpan=toIntString(toSeconds(getPlaceholder()));
        // The first slot is the receiver, despite the local name, and a non-numeric receiver
        // becomes "".
        String sender=toIntString(getReceiver());
        // Because getDuration clamps, a stored duration of -3 is printed as "0".
        String duration = getDuration() < 0 ? "" :getDuration() +"";
        // Sender and action are not part of the output.
        return  String.format("%s&%s&%s&%s&%s&%s&%s&%s", sender, timeSpan, CommonParams.escapeParam(CommonParams.stripLastSegment(getContent())), CommonParams.escapeParam(CommonParams.stripLastSegment(getSource())), kind,isextra,extra,duration);
    }


    public boolean hasContent() {
        // An event without an action counts as having content; otherwise at least one of sender,
        // receiver, content or source must be non-empty.
        return TextUtils.isEmpty(getAction()) ? true : (!TextUtils.isEmpty(getSender()) || !TextUtils.isEmpty(getReceiver())
                || !TextUtils.isEmpty(getContent()) || !TextUtils.isEmpty(getSource()));
    }
    
    // 毫秒转秒；无法解析时原样返回
    private String toSeconds(String orign){
    	// Unlike toIntString, unparseable input is returned as is, while zero or negative becomes
    	// "". For example, "2999" gives "2" because integer division truncates.
    	String result = orign;
    	try {
			int oi = Integer.parseInt(orign);
			if (oi <= 0) {
				result = "";
			} else {
				result = String.valueOf(oi / 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
    }
    
    public String toIntString(String orign) {
		String result = "";
		// Null or empty input returns "" without attempting to parse, so no stack trace is printed
		// for those cases.
		if (!TextUtils.isEmpty(orign)) {
			try {
				int iorign = Integer.parseInt(orign);
				if (iorign <= 0) {
					result = "";
				} else {
					result = String.valueOf(iorign);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
