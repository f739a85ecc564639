package com.vmware.srm.client.utilities;

/**
 * Exponential back-off intervals for {@link ExpBackOffCallable}: the first interval is one second
 * and each further one doubles, up to a cap. Not thread-safe; only the thread that wins a state
 * change calls it.
 */
public class ExpBackOffCalculator {

   private static final long INITIAL_INTERVAL_MILLIS = 1000L;

   private static final long MAX_INTERVAL_MILLIS = 5 * 60 * 1000L;

   private long _nextInterval = INITIAL_INTERVAL_MILLIS;

   /**
    * Returns the next back-off interval in milliseconds.
    */
   public long nextBackOffInterval() {
      long interval = _nextInterval;
      _nextInterval = Math.min(interval * 2, MAX_INTERVAL_MILLIS);
      return interval;
   }
}
