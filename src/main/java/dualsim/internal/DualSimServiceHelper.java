/*
 * Lazily created singleton that keeps the DualSimQueryFactory instance and the ValueChecker looked
 * up in ServiceRegistry at construction. Its static method forwards rule strings to
 * DualSimStatCollector as statistics of type 399380.
 */
package dualsim.internal;

import sdk.PlainHelloAlt;
import sdk.SdkMark;
import pelmelix.common.core.ServiceRegistry;
import pelmelix.common.core.callback.ValueChecker;

@SdkMark(code = 58)
public class DualSimServiceHelper {
    private static DualSimServiceHelper instance;

    private DualSimServiceHelper() {
        factory = DualSimQueryFactory.getInstance();
        service = ServiceRegistry.getInstance().get(ValueChecker.class);
    }
    /**
     * Field initializers run before the constructor body, so these nulls do not overwrite the
     * values set there.
     */
    private ValueChecker service = null;
    private DualSimQueryFactory factory = null;

    public static DualSimServiceHelper getInstance() {
        if (instance == null) {
            synchronized (DualSimServiceHelper.class) {
                if (instance == null) {
                    instance = new DualSimServiceHelper();
                }
            }
        }
        return instance;
    }
    
    public static void reportStat(String rule)
    {
        // Dropped unless the collector is enabled; a rule string that was already recorded is
        // ignored.
        DualSimStatCollector.getInstance().addRecord(399380, rule);
    }

    static {
        PlainHelloAlt.printHello();
        instance = null;
    }
}
