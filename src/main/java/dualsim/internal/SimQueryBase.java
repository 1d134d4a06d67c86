/*
 * Abstract base holding an integer key plus names and values arrays, all set once in the
 * constructor. It implements CloudCallback, which has no methods.
 */
package dualsim.internal;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

@SdkMark(code = 58)
public abstract class SimQueryBase implements CloudCallback {
    public final int key;
    public final String[] names;
    public final int[] values;

    static {
        PlainHelloAlt.printHello();
    }

    public SimQueryBase(int key, String[] names, int[] values) {
        this.key = key;
        this.names = names;
        this.values = values;
    }
}
