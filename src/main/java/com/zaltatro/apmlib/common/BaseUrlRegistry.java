/*
 * Keeps a static name-to-URL map that RetrofitClient's interceptor reads to redirect requests;
 * refresh must run before lookups, since the map starts empty and getDomain then returns null.
 */
package com.zaltatro.apmlib.common;

import java.util.HashMap;

/**
 * 专用于集成切量多域名配置管理
 */

public class BaseUrlRegistry {
    private static HashMap<String, String> domains = new HashMap<>();

    public static String getDomain(String name) {
        return domains.get(name);
    }

    public static void refresh() {
        domains.clear();
        domains.put("domain1", ApmConfig.getInstance().getDomain1());
        domains.put("domain2", ApmConfig.getInstance().getDomain2());
        domains.put("domain3", ApmConfig.getInstance().getDomain3());
    }
}
