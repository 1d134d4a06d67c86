// Stand-in for the vivo push SDK (not served; push service): only the members this project calls.
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
