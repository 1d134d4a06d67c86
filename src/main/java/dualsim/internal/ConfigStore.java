/*
 * Wraps one Preferences handle and forwards typed reads and writes to it. getInstance lazily opens
 * the shared "roach_prfs" store through ConfigService, using double-checked locking on the
 * volatile instance field. edit and openStore do not cache: each builds a fresh wrapper around the
 * store ConfigService opens for the given name. When the wrapped Preferences is null, the getters
 * return 0L, null or false whatever default is passed, and every put returns false.
 */
package dualsim.internal;

import sdk.SdkMark;
import pelmelix.common.core.callback.PrefsStore;

/**
 * Key-value store on top of the SDK {@link Preferences}.
 * {@link #getInstance()} holds the "roach_prfs" store; {@link #openStore} opens other stores by name.
 */
@SdkMark(code = 58)
public class ConfigStore implements PrefsStore {

    static {
        sdk.PlainHelloAlt.printHello();
    }

    private static volatile ConfigStore instance = null;
    private Preferences store = null;

    private ConfigStore(Preferences store) {
        this.store = store;
    }

    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    // The store is opened once, inside the lock, so every caller of getInstance
                    // shares this one wrapper.
                    Preferences pref = ServiceLocator.get(ConfigService.class).openPrefs("roach_prfs");
                    instance = new ConfigStore(pref);
                }
            }
        }
        return instance;
    }

    @Override
    public long getLong(String key, long def) {
        // def reaches the underlying getLong only when a store exists.
        return this.store == null ? 0L : this.store.getLong(key, def);
    }

    @Override
    public String getString(String key, String def) {
        return this.store == null ? null : this.store.getString(key, def);
    }

    @Override
    public PrefsStore edit(String name) {
        return openStore(name, 0);
    }

    /**
     * perm is not used. Each call creates a new ConfigStore, so two calls with the same name give
     * two separate wrappers.
     */
    public PrefsStore openStore(String name, int perm) {
        return new ConfigStore(ServiceLocator.get(ConfigService.class).openPrefs(name));
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        return this.store == null ? false : this.store.getBoolean(key, def);
    }

    @Override
    public boolean putBoolean(String key, boolean value) {
        return this.store == null ? false : this.store.putBoolean(key, value);
    }

    @Override
    public boolean putInt(String key, int value) {
        return this.store == null ? false : this.store.putInt(key, value);
    }

    @Override
    public boolean putLong(String key, long value) {
        return this.store == null ? false : this.store.putLong(key, value);
    }

    @Override
    public boolean putString(String key, String value) {
        return this.store == null ? false : this.store.putString(key, value);
    }
}
