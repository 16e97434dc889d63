/*
 * Abstract searcher whose includeSuffix returns the public suffix field, which stays null until
 * something assigns it.
 */
package com.sec.engine.security;

public abstract class SuffixFileSearcher extends StoppableSearcher {

    public String suffix;

    @Override
    public String includeSuffix() {
        return this.suffix;
    }
}
