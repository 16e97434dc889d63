/*
 * Holds settings for AssetUnzipper.unzipAssets. The assets name and output directory are required,
 * and either one empty makes the unzip return -1. forced bypasses the up-to-date check, and
 * provider supplies extra prefixes.
 */
package com.sec.engine.core.data;

import java.util.List;
import java.util.Map;

public final class UnzipConfig {
    /**
     * When true, unzipping happens even if the stored version matches and all check files exist.
     */
    public boolean forced = false;
    public String assetsName;
    public String outputDir;
    /**
     * Asset prefixes to unzip; unzipAssets may append to this list, so it must accept additions.
     */
    public List<String> firstList;
    /**
     * Paths, relative to the output directory, that must all exist for the unzip to be skipped.
     */
    public List<String> secondList;
    public Map<String, String> extraMap;
    public Map<String, List<String>> extraLists;
    public AssetUnzipper.ExtraFilesProvider provider;

    public final String getAssetsName() {
        return assetsName;
    }

    public final String getOutputDir() {
        return outputDir;
    }

    public final List<String> getFirstList() {
        return firstList;
    }

    public final List<String> getSecondList() {
        return secondList;
    }

    public final boolean isForced() {
        return forced;
    }

    public final AssetUnzipper.ExtraFilesProvider getProvider() {
        return provider;
    }

    public final Map<String, String> getExtraMap() {
        return extraMap;
    }

    public final Map<String, List<String>> getExtraLists() {
        return extraLists;
    }

    public final void setAssetsName(String assetsName) {
        this.assetsName = assetsName;
    }

    public final void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    public final void setFirstList(List<String> firstList) {
        this.firstList = firstList;
    }

    public final void setSecondList(List<String> secondList) {
        this.secondList = secondList;
    }
}
