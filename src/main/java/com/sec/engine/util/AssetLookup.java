package com.sec.engine.util;

import android.content.res.AssetManager;

import java.util.List;

/**
 * Reads and unpacks files of the SDK's asset archive.
 */
public interface AssetLookup {
    int listAssets(AssetManager assetManager, String dirPath, String filePath, List<String> fileList);

    String readAsset(AssetManager assetManager, String filePath, String md5Tag);
}
