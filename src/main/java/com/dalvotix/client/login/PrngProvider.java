package com.dalvotix.client.login;

import java.security.Provider;

/**
 * Supplies the platform's seedable SHA1PRNG under the provider name "Crypto", which Android 7-8
 * no longer registers. With the same seed it gives the same bytes, so a key made from a fixed seed
 * can be made again.
 */
public final class PrngProvider extends Provider {

    public PrngProvider() {
        super("Crypto", 1.0, "SHA1PRNG for seeded key generation");
        put("SecureRandom.SHA1PRNG", "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
        put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
    }
}
