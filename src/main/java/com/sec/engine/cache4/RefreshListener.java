/*
 * Callback that CacheManager registers for module setup. Each invoke reloads the manager's
 * configuration and re-syncs its flags.
 */
package com.sec.engine.cache4;

import com.sec.engine.core.SdkCallback;

public final class RefreshListener implements SdkCallback {
    public final CacheManager manager;

    public RefreshListener(CacheManager m) {
        this.manager = m;
    }

    @Override
    public final void invoke() {
        CacheManager.reload(this.manager);
    }
}
