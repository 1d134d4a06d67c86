/*
 * Stores integer and string values in StatsService by id. The two interface checks forward to
 * writeInt and writeString with both flags false, and neither method reads the flags.
 */
package dualsim.internal;

import sdk.SdkMark;
import pelmelix.common.core.callback.ValueChecker;

/**
 * Forwards integer and string values to the {@link StatsService}; always reports success.
 */
@SdkMark(code = 58)
public final class LogWriter implements ValueChecker {

    static {
        sdk.PlainHelloAlt.printHello();
    }

    @Override
    public final boolean isValidPair(int i, int i2) {
        return writeInt(i, i2, false, false);
    }

    public final boolean writeInt(int i, int i2, boolean z, boolean z2) {
        // Unlike writeString there is no catch here, so a throw from saveInt reaches the caller
        // instead of returning true.
        ServiceLocator.get(StatsService.class).saveInt(i, i2);
        return true;
    }

    @Override
    public final boolean isValidName(int i, String str) {
        return writeString(i, str, false, false);
    }

    public final boolean writeString(int i, String str, boolean z, boolean z2) {
        try {
            // Any Throwable is swallowed, and true is returned either way.
            ServiceLocator.get(StatsService.class).saveString(i, str);
            return true;
        } catch (Throwable th) {
            return true;
        }
    }
}
