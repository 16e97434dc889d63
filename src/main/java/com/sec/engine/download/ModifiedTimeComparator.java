/*
 * Sorts File objects by their last-modified time, so that the oldest file comes first.
 */
package com.sec.engine.download;

import java.io.File;
import java.util.Comparator;

/**
 * Orders cache files by last modified time, oldest first.
 *
 */

public final class ModifiedTimeComparator implements Comparator {

    public final ResumeCache cache;

    public ModifiedTimeComparator(ResumeCache cache) {
        this.cache = cache;
    }

    @Override
    public int compare(Object o1, Object o2) {
        long last1;
        long last2;
        // Both arguments must be File instances, or the cast throws ClassCastException. A missing
        // file reports 0, so it sorts first.
        last1 = ((File) o1).lastModified();
        last2 = ((File) o2).lastModified();
        // The sign of the difference picks the result. For example, 2000 against 1500 gives 500,
        // so the method returns 1 and the first file sorts after the second.
        if (last1 - last2 > 0) {
            return 1;
        } else if (last1 - last2 == 0) {
            return 0;
        } else {
            return -1;
        }
    }
}
