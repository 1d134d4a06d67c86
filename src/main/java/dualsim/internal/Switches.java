package dualsim.internal;

import sdk.SdkMark;

/**
 * Global flag, off by default.
 */
@SdkMark(code = 58)
public final class Switches {

    static {
        sdk.PlainHelloAlt.printHello();
    }

    /**
     * Plain static field, not volatile; starts false each time the class loads.
     */
    public static boolean enabled = false;
}
