/*
 * Declares three static native byte-array operations; each call needs its native implementation
 * bound, or the runtime throws UnsatisfiedLinkError.
 */
package pelmelix.common.lib;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

@SdkMark(code = 58)
public class TccCryptor {
    static {
        PlainHelloAlt.printHello();
    }

    public native static byte[] encrypt(byte[] input, byte[] output);

    public native static byte[] decrypt(byte[] input, byte[] output);

    public native static byte[] makePassword(byte[] time);
}
