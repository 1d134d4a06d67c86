package com.zaltatro.apmlib.apm.netquality;

import java.io.Serializable;

/**
 * Which network quality a NetQualityEntity measures, and whether that measure may be reported.
 * Travels through a Parcel as a Serializable.
 */
public class NetQualityType implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int type;
    private final boolean available;

    public NetQualityType(int type, boolean available) {
        this.type = type;
        this.available = available;
    }

    public int getType() {
        return type;
    }

    public boolean isAvailable() {
        return available;
    }
}
