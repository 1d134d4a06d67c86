// Stand-in for RollingText (com.yy.mobile.rollingtextview, not served by Maven Central): only the members this project calls.
package com.yy.mobile.rollingtextview.a;

/** How a changing character rolls; c() gives the one that rolls through the character order. */
public class g {
    private g() {
    }

    /** Each character rolls up through the characters between its old and new one. */
    public static g c() {
        return new g();
    }
}
