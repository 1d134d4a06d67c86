package com.dalvotix.client.myhome.vip;

import java.io.Serializable;

/**
 * One membership power as the power grid shows it: its name and the address of its icon.
 */
public class PowerItem implements Serializable {
    private String name;
    private String iconUrl;

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
