/*
 * Empty abstract generic base; its only behavior is the printHello call on class load.
 */
package dualsim.internal;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

@SdkMark(code = 58)
public abstract class GenericBase<T> {

    static {
        PlainHelloAlt.printHello();
    }

    public GenericBase() {
    }

}
