/*
 * Sorts files newest first by last-modified time and puts null or nonexistent files last; the
 * constructor's store is kept in a field that compare does not read.
 */
package com.sec.engine.log.upload;

import java.io.File;
import java.util.Comparator;

public final class FileRecencyComparator implements Comparator {


    public final LogFileStore store;

    public FileRecencyComparator(LogFileStore store) {
        this.store = store;
    }


    @Override
    public final int compare(Object o1, Object o2) {
        File first = (File) o1;
        File second = (File) o2;
        boolean firstMissing = first == null || !first.exists();
        boolean secondMissing = second == null || !second.exists();
        // Both files missing compare equal, and a missing file ranks after an existing one in
        // either argument order.
        if (firstMissing && secondMissing) {
            return 0;
        } else if (firstMissing && !secondMissing) {
            return 1;
        } else if (!firstMissing && secondMissing) {
            return -1;
        } else {
            Long firstModified = first.lastModified();
            Long secondModified = second.lastModified();
            // The ascending Long comparison is negated so newer files come first: modified times
            // 2000 and 1000 give 1 * -1 = -1, so the first file sorts ahead.
            return firstModified.compareTo(secondModified) * -1;
        }
    }
}
