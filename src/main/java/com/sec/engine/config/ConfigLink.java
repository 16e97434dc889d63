/*
 * Base for a source inside a ChainedConfig tier: setChain stores the back-reference, and checkTier
 * returns true when the source is unlinked or when that tier's number differs from the argument.
 */
package com.sec.engine.config;

public abstract class ConfigLink implements ConfigSource {
    public ChainedConfig chain;

    public final void setChain(ChainedConfig chain) {
        this.chain = chain;
    }

    public final boolean checkTier(int tier) {
        if (chain == null) {
            return true;
        }

        return chain.isNotTier(tier);
    }
}
