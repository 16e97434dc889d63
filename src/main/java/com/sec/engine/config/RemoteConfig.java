/*
 * Adds callback listeners and a remote override step to a chain source: loadRemoteConfig reads the
 * "sdk.gsf" object through the whole chain and passes it as a map to the subclass's applyConfig,
 * and subclasses then call notifyListeners.
 */
package com.sec.engine.config;

import com.sec.engine.core.SdkCallback;
import com.sec.engine.core.SdkSettings;
import com.sec.engine.util.ConfParser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RemoteConfig extends ConfigLink {

    // Configuration listeners, can be accessed by multiple threads.
    public final List<SdkCallback> listeners = new CopyOnWriteArrayList<SdkCallback>();

    @Override
    public final void addListener(SdkCallback callback) {
        listeners.add(callback);
    }

    /**
     * Notifies all registered listeners.
     */
    public final void notifyListeners() {
        // Iterates a snapshot of the copy-on-write list, so callbacks added during notification
        // are not invoked in this round.
        for (SdkCallback callback : listeners) {
            callback.invoke();
        }
    }

    public final boolean loadRemoteConfig() {
        // Runs only when the SDK flags equal 1 and requires chain to be set, because the key is
        // read through the chain and may come from any later tier; returns true only when a JSON
        // object was found and applied.
        if (SdkSettings.getFlags() == 1) {
            Object f = this.chain.get("sdk.gsf");
            if (f instanceof JSONObject) {
                JSONObject json = (JSONObject) f;
                try {
                    json.toString(4);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Map<String, Object> gsf = ConfParser.toMap(json);
                for (String k : gsf.keySet()) {
                    if ("sdk.gsf".equals(k)) {
                        gsf.remove(k);
                    }
                }

                applyConfig(gsf);
                return true;
            }
        }

        return false;
    }

    public abstract void applyConfig(Map<String, Object> conf);
}
