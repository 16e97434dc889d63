package com.sec.engine.cloud.avl;

import com.sec.engine.core.SdkModule;
import com.sec.engine.security.scanner.PathProvider;

/**
 * Path provider for the scanner, pointing at the module's AVL directory.
 */
public final class AvlPathProvider implements PathProvider {

    public final String avlPath;

    public AvlPathProvider(SdkModule module) {
        this.avlPath = module.getPath("av") + "/avl";
    }

}
