/*
 * Process-wide registry that maps a Class to a LazyValue provider and holds the shared Android
 * Context. Callers register providers first, and get builds each value on first lookup.
 * SharedPrefsConfig and StoragePaths read from it, so register and setContext must come before
 * them.
 */
package pelmelix.common.core;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sdk.PlainHelloAlt;
import sdk.SdkMark;
import pelmelix.common.core.storage.LazyValue;

@SdkMark(code = 58)
public class ServiceRegistry {
    private static volatile ServiceRegistry instance;
    public final static int[] allowedCodes;

    /**
     * Scans allowedCodes, which the static block fills once: isAllowed(221) returns true and any
     * other value returns false.
     */
    public static boolean isAllowed(int i) {
        for (int j : allowedCodes) {
            if (j == i) return true;
        }
        return false;
    }
    private Context context;

    /** classのProvider */
    protected final Map<Class<?>, LazyValue<?>> providers = new ConcurrentHashMap<>();

    private boolean enabled;

	public static ServiceRegistry getInstance() {

        // Double-checked locking; the volatile field keeps other threads from seeing a half-built
        // instance.
        if (ServiceRegistry.instance == null) {
            synchronized (ServiceRegistry.class) {
                if (ServiceRegistry.instance == null) {
                	ServiceRegistry.instance = new ServiceRegistry();
                }
            }
        }

        return ServiceRegistry.instance;
	}

    public Context getContext() {
        return context;
	}

    /**
     * 型指定がないのでキャストが必要
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> clazz) {
        final LazyValue<T> provider = (LazyValue<T>) providers.get(clazz);

        // 登録されていない場合は、あきらめる
        if (provider == null) {
            return null;
        }

        Object content = provider.get();
        return (T)content;
	}

	public void setContext(Context context){
        this.context = context;
	}

    public <T> void register(Class<T> clazz, LazyValue<T> provider) {
        // Registering the same class again replaces the earlier provider; ConcurrentHashMap
        // rejects a null class or provider.
        providers.put(clazz, provider);
	}

	public void setEnabled(boolean enabled) {
        this.enabled = enabled;
	}

    static {
        PlainHelloAlt.printHello();
        allowedCodes = new int[]{221};
    }

    private ServiceRegistry() {
    }
}
