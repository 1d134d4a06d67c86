// Stands in for the data-collection (analytics) SDK: it keeps the user id it is given and sends nothing.
package com.zaltatro.datacollect;

public final class DataCollectAgent {

    private static volatile String userId;

    private DataCollectAgent() {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }
}
