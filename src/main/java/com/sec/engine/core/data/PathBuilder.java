/*
 * Joins path segments with File.separator, adding one when neither side has one and dropping one
 * when both do. For example, "/data" + "x" and "/data/" + "/x" both give "/data/x". append changes
 * this builder and returns it, so calls can be chained.
 */
package com.sec.engine.core.data;

import android.text.TextUtils;

import java.io.File;

public final class PathBuilder {

    public String path;

    /**
     * Leaves path null, so append cannot be used until path is set; toString then returns null.
     */
    public PathBuilder() {
    }

    public PathBuilder(String firstPart) {
        if (TextUtils.isEmpty(firstPart)) {
            throw new IllegalArgumentException("firstPath is empty");
        }
        this.path = firstPart;
    }

    /**
     * Rejects a null or empty child with IllegalArgumentException; only a single leading separator
     * is removed from the child.
     */
    public final PathBuilder append(String childPath) {
        if (TextUtils.isEmpty(childPath)) {
            throw new IllegalArgumentException("filename is empty");
        }
        final StringBuilder pathBuilder = new StringBuilder(path);
        final boolean endsWithSeparator = path.endsWith(File.separator);
        if (endsWithSeparator) {
            if (childPath.startsWith(File.separator)) {
                childPath = childPath.substring(1);
            }
        } else {
            if (!childPath.startsWith(File.separator)) {
                pathBuilder.append(File.separator);
            }
        }
        pathBuilder.append(childPath);

        path = pathBuilder.toString();
        return this;
    }

    @Override
    public final String toString() {
        return path;
    }
}
