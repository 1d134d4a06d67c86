/*
 * Abstract serializable holder of device and environment strings, all set once through the
 * constructor. toEncodedString joins six values with '&'. Numeric values are normalized through
 * positiveIntOrEmpty. Text values pass through CommonParams.stripLastSegment and then escapeParam.
 */
package com.dalvotix.client.ums.report.model;

import android.text.TextUtils;

import com.dalvotix.client.ums.params.CommonParams;

import java.io.Serializable;

public abstract class ReportDetail implements Serializable {
    private String brand;
    private String model;
    private String provider;
    private String network;
    private String screen;
    private String osVersion;
    private String channel;

    /**
     * The parameter order differs from the field order, so callers must pass brand, model,
     * osVersion, provider, network, channel, screen in that sequence.
     */
    public ReportDetail(String brand, String model, String osVersion, String provider, String network, String channel, String screen) {
        this.provider = provider;
        this.model = model;
        this.screen = screen;
        this.network = network;
        this.brand = brand;
        this.channel = channel;
        this.osVersion = osVersion;
    }

    public String getProvider() {
        return provider;
    }

    public String getModel() {
        return model;
    }

    public String getBrand() {
        return brand;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getNetwork() {
        return network;
    }

    public String getChannel() {
        return channel;
    }

    public String getScreen() {
        return screen;
    }


    /**
     * 格式为osversion&provider&network&channel&plugin&screen
     */
    public String toEncodedString(){
        // The local names do not match their sources: the first slot comes from osVersion and the
        // second from provider, and brand and model never appear in the output.
        String brand=positiveIntOrEmpty(getOsVersion());
        String osversion=positiveIntOrEmpty(getProvider());
        // The fifth slot is "1" when screen is non-empty and not "0". For example, screen "720"
        // gives "1&720" at the end, and screen "-5" gives "1&" because the last slot drops
        // non-positive numbers.
        String plugin = !TextUtils.isEmpty(getScreen()) && !getScreen().equals("0") ? "1" : "0";
        String screen=positiveIntOrEmpty(getScreen());
        return String.format("%s&%s&%s&%s&%s&%s", brand,osversion,CommonParams.escapeParam(CommonParams.stripLastSegment(getNetwork())),CommonParams.escapeParam(CommonParams.stripLastSegment(getChannel())), plugin, screen );
    }
    
    /**
     * Returns the decimal form of a positive int, and "" for zero, negatives, null or non-numeric
     * input. For example, "007" gives "7", and "abc" gives "" after printing the stack trace.
     */
    public String positiveIntOrEmpty(String value) {
		String v = "";
		try {
			int vi = Integer.parseInt(value);
			if (vi <= 0) {
				v = "";
			} else {
				v = String.valueOf(vi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
}
