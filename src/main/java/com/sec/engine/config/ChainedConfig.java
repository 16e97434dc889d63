/*
 * Links configuration tiers into a chain where each tier holds three sources (gate, store and
 * fallback) and answers through whichever one is active, starting with the gate. A ConfigException
 * from the active source, or a tier whose active source is its fallback, passes the query on to
 * the next tier; the last tier answers false or null. Sources are switched through useStore,
 * useFallback and resetToGate, which the links can also call through the back-reference that the
 * constructor installs. Each tier's monitor guards its active field, and a query keeps holding it
 * while it asks later tiers.
 */
package com.sec.engine.config;

import com.sec.engine.core.SdkCallback;

import java.util.Map;

public abstract class ChainedConfig implements ConfigSource {

    public final ConfigLink gate;
    public final ConfigLink store;
    public final ConfigLink fallback;
    /**
     * The source that currently answers queries; outside the constructor it is read and written
     * under this object's monitor.
     */
    public ConfigLink active;
    public final int tier;
    /**
     * The next tier to consult when this one cannot answer; null marks the end of the chain.
     */
    public ChainedConfig next;

    public ChainedConfig(ConfigLink gate, ConfigLink store, ConfigLink fallback, int tier) {
        this.gate = gate;
        this.store = store;
        this.fallback = fallback;
        active = gate;

        // Each link gets this tier as its chain, so it can compare tier numbers and switch the
        // active source.
        this.gate.setChain(this);
        this.store.setChain(this);
        this.fallback.setChain(this);

        this.tier = tier;
    }

    private boolean isUsingStore() {
        synchronized (this) {
            if (active == null) {
                return false;
            }

            return active.equals(store);
        }
    }

    private boolean isUsingFallback() {
        synchronized (this) {
            if (active == null) {
                return false;
            }

            return active.equals(fallback);
        }
    }


    public final void setNext(ChainedConfig next) {
        this.next = next;
    }

    /**
     * Retrieve which tier we're using.
     */
    public final int activeTier() {
        // Returns the tier number of the first tier, from this one on, whose active source is its
        // store, or 0 if there is none; since every tier starts on its gate, this is 0 until some
        // tier calls useStore.
        ChainedConfig chain = this;
        do {
            if (chain.isUsingStore()) {
                return chain.tier;
            }
            chain = chain.next;
        } while (chain != null);

        return 0;
    }

    public final void useStore() {
        synchronized (this) {
            active = store;
        }
    }

    public final void useFallback() {
        synchronized (this) {
            active = fallback;
        }
    }

    /**
     * Finds the tier 2 link in the chain and, if it is using its fallback,
     * switches it back to the gate.
     */
    public final void resetToGate() {
        ChainedConfig chain = this;
        do {
            // Tiers other than 2 are skipped and the loop ends when next is null; only the first
            // tier-2 tier found is examined.
            if (chain.isNotTier(2)) {
                chain = chain.next;
                continue;
            }

            if (!chain.isUsingFallback()) {
                return; // nothing to reset
            }

            // Only a tier on its fallback goes back to its gate; a tier on its store or gate is
            // left as it is.
            synchronized (chain) {
                chain.active = chain.gate;
                return;
            }
        } while (chain != null);
    }

    @Override
    public final boolean isReady() {
        synchronized (this) {
            // If current tier is using fallback, ask the next tier.
            if (isUsingFallback() && (next != null)) {
                return next.isReady();
            }

            // The next tier is asked only when the active source throws; a false answer is
            // returned as it is.
            try {
                return active.isReady();
            } catch (ConfigException e) {
                /* falls */
            }

            if (next == null) {
                return false;
            }

            return next.isReady();
        }
    }

    public final boolean isNotTier(int tier) {
        return this.tier != tier;
    }

    @Override
    public final Object get(String key) {
        // The app.server override takes precedence over every tier for the keys that
        // localServerValue knows.
        String local = localServerValue(key);
        if (local != null) {
            return local;
        }
        ChainedConfig self = this;

        // Skips the tiers that are on their fallback, as isReady does; the last tier is used even
        // if it is on its fallback.
        while (self.isUsingFallback() && (self.next != null)) {
            self = self.next;
        }

        // Locks only the tier that answers; on a ConfigException it recurses into the next tier,
        // which locks itself in turn.
        synchronized (self) {
            try {
                return self.active.get(key);
            } catch (ConfigException e) {
                /* fall */
            }

            if (self.next == null) {
                return null; // give up as this is the last configuration tier
            }

            return self.next.get(key);
        }
    }

    /**
     * The setting app.server (a system property, as read by app.base.BaseUrlProvider.serverUrl) points the engine's
     * servers named by config keys at that host (the local server of stubs/).
     */
    private static String localServerValue(String key) {
        // If app.server is S, get("sdk.logUrl") returns "S/sdk/log" and both update URL keys
        // return "S/av/update"; any other key, or an unset property, gives null so that the chain
        // is consulted.
        String server = System.getProperty("app.server");
        if (server == null) {
            return null;
        }
        switch (key) {
            case "av.cloudScan.request.url":
            case "av.cloudScan.securityRequest.url":
                return server + "/av/cloudscan";
            case "av.updateUrl.engine":
            case "av.updateUrl.siglib":
                return server + "/av/update";
            case "sdk.logUrl":
                return server + "/sdk/log";
            case "sdk.updateConfUrl":
                return server + "/conf/sdk/update";
            default:
                return null;
        }
    }

    @Override
    public final boolean isEnabled(int option) {
        synchronized (this) {
            try {
                // Unlike get and isReady, this asks the active source even when it is the
                // fallback, which lets LocalFileConfig switch this tier to its store; re-entering
                // this method then works because the monitor is reentrant.
                return active.isEnabled(option);
            } catch (ConfigException e) {
                /* fall */
            }

            if (next == null) {
                return false;
            }

            return next.isEnabled(option);
        }
    }

    @Override
    public final void addListener(SdkCallback callback) {
        ChainedConfig self = this;

        // Registers on later tiers first, so the tail's store gets the callback first; each tier
        // registers on its store whichever source is active.
        if (self.next != null) {
            self.next.addListener(callback);
        }

        synchronized (self) {
            try {
                // A ConfigException from the store is swallowed, so the callback stays registered
                // only with the stores that accepted it.
                self.store.addListener(callback);
            } catch (ConfigException e) {
                /* fall */
                if (self.next == null) {
                    return;
                }
            }
        }
    }

    @Override
    public final boolean applyUpdate(int tier, Map<String, Object> conf) {
        ChainedConfig self = this;

        // Selects the tier the same way get does; the tier argument is passed through unchanged,
        // so a store can refuse an update aimed at another tier number.
        while (self.isUsingFallback() && (self.next != null)) {
            self = self.next;
        }
        synchronized (self) {
            try {
                return self.active.applyUpdate(tier, conf);
            } catch (ConfigException e) {
                /* fall */
            }

            if (self.next == null) {
                return false; // give up as this is the last configuration tier
            }

            return self.next.applyUpdate(tier, conf);
        }
    }
}
