// Stands in for the Huawei Mobile Services availability check of the Huawei push SDK: HMS is not part of this build, so Huawei push is never supported.
package com.zaltatro.cx.common.pushmessage.rom;

final class HuaweiPushChecker {

    private HuaweiPushChecker() {
    }

    static boolean isSupported() {
        return false;
    }
}
