/*
 * Hands out a new DefaultProvider as the Provider each time create is called.
 */
package com.meldador.support;

import com.meldador.provider.Provider;

public final class ProviderFactory {
    public static final byte[] constantBytes = new byte[]{18, 24, 34, 117, 98, 47, 74, 101};

    public static Provider create() {
        return new DefaultProvider();
    }
}
