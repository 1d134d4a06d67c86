/*
 * Holds one update-check reply, its display fields, force flag, download URL and server code;
 * Serializable so it can ride in an Intent extra.
 */
package com.studio.autoupdate;

import java.io.Serializable;

public class UpdateInfo implements Serializable {

    public String name;
    public String versionName;
    public String versionCode;
    public int forceUpdate = 0;
    public String desc;
    public String url;
    public int code;

    @Override
    public String toString() {
        return "{name:" + name + ",versionName:" + versionName + ",\n versionCode:" + versionCode
                + ",url:" + url + ",code:" + code + "}";
    }
}
