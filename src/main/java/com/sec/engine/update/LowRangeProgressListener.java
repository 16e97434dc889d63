/*
 * Converts a download fraction into an overall update percentage in the lower band and passes it
 * to the Updater only when the value rises.
 */
package com.sec.engine.update;

import com.sec.engine.download.ResumeCache;

public final class LowRangeProgressListener implements ResumeCache.ProgressListener {

        public final Updater updater;
        public final UpdateCallback listener;
        public int lastPercent;

        public LowRangeProgressListener(Updater updater,
                UpdateCallback listener) {
            this.updater = updater;
            this.listener = listener;
        }

        @Override
        public void onProgress(float perc) {
            // Maps the fraction onto the 13..27 range.
            int percentage = (int) (perc * 14) + 13;
            // lastPercent starts at 0, so the first report passes; 0.5 gives 7 + 13 = 20, and a
            // repeated 0.5 is then dropped.
            if (percentage > lastPercent) {
                lastPercent = percentage;
                Updater.setProgressFor(updater, listener, lastPercent);
            }
        }
    }
