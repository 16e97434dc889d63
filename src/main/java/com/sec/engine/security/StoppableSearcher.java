/*
 * Cooperative stop flag for file searchers: stop() sets an atomic flag that isStop() can read from
 * any thread.
 */
package com.sec.engine.security;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class StoppableSearcher implements FileSearcher {
  public final AtomicBoolean stopFlag = new AtomicBoolean(false);

  public final void stop() { stopFlag.set(true); }

  @Override
  public boolean isStop() { return stopFlag.get(); }
}
