package com.vmware.srm.client.utilities;

import com.vmware.vim.vmomi.client.common.UnexpectedStatusCodeException;
import com.vmware.vim.vmomi.client.exception.ConnectionException;
import com.vmware.vim.vmomi.client.exception.SslException;
import com.vmware.vim.vmomi.client.exception.TransportProtocolException;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the wrapped call unless it recently failed with a back-off error. While backing off it
 * rethrows that error without calling. Once the window expires, a limited number of probe calls
 * decide whether to resume (Running) or back off again (Error).
 */
public class ExpBackOffCallable<T> implements Callable<T> {

   private static final Logger LOGGER = LoggerFactory.getLogger(ExpBackOffCallable.class);

   private interface State<T> extends Callable<T> {}

   /**
    * The call that should be executed with back off.
    */
   private final Callable<T> _call;

   /**
    * The current state of the callable.
    */
   private final AtomicReference<State<T>> _current;

   /**
    * Creates a callable that executes the specified call with back off.
    */
   public ExpBackOffCallable(Callable<T> call) {
      _call = call;
      _current = new AtomicReference<>(new Running());
   }

   @Override
   public T call() throws Exception {
      // Each state replaces itself with compareAndSet, so concurrent callers all follow one
      // transition.
      return _current.get().call();
   }

   /**
    * Determines whether back off should be performed for the specified exception.
    */
   public static boolean shouldDoBackOff(Exception exc) {
      // SSL failures never trigger back off, even if they also match one of the types checked
      // below.
      if (exc instanceof SslException) {
         return false;
      }
      return exc instanceof ConnectionException
            || exc instanceof TransportProtocolException
            || exc instanceof UnexpectedStatusCodeException;
   }

   /**
    * {@link ExpBackOffCallable} execution initial state.
    */
   private final class Running implements State<T> {
      @Override
      public T call() throws Exception {
         State<T> current = _current.get();
         // A caller may have read _current just before another thread changed it. Re-dispatch so
         // that caller obeys the newer state.
         if (this != current) {
            return current.call();
         }
         try {
            return _call.call();
         } catch (Exception exc) {
            if (shouldDoBackOff(exc)) {
               Error newState = new Error(exc);
               // Only the thread that wins the transition schedules the reset. Every caller still
               // rethrows its own exception.
               if (_current.compareAndSet(Running.this, newState)) {
                  newState.scheduleReset();
               }
            }
            throw exc;
         }
      }
   }

   /**
    * The state of the callable object to indicate that an error occurred recently and the callable is backing off. The
    * error includes connection, transport and unexpected status code errors.
    */
   private final class Error implements State<T> {

      private final Exception _err;

      /**
       * Scheduler to decide how long should the current callable back off.
       */
      private final ExpBackOffCalculator _calc;

      /**
       * The expiration time until when the callable will be backing off.
       */
      private volatile Date _expTime = new Date(Long.MAX_VALUE);

      Error(Exception err) {
         this(err, new ExpBackOffCalculator());
      }

      /**
       * Probe passes in its calculator, so the next interval continues from that calculator rather
       * than from a fresh one.
       */
      Error(Exception err, ExpBackOffCalculator calc) {
         _err = err;
         _calc = calc;
      }

      @Override
      public T call() throws Exception {
         Date now = new Date();
         // If the expTime is in the future then throw the latest error.
         if (_expTime.after(now)) {
            throw _err;
         } else {
            // If current time is past the expTime, switch to the probing state
            // and make a probe call.
            Probe probe = new Probe(_calc);
            // Only one thread creates the active Probe. Losers re-dispatch to whichever state won.
            if (_current.compareAndSet(Error.this, probe)) {
               return probe.call();
            }
            return _current.get().call();
         }
      }

      void scheduleReset() {
         long backOff = _calc.nextBackOffInterval();
         _expTime = new Date(System.currentTimeMillis() + backOff);
         LOGGER.warn("Back off the execution of {} for {} milliseconds.", _call, backOff);
      }

   }

   /**
    * The probing state, in which the callable is in while attempting to make several calls to test whether the error
    * has been fixed.
    */
   private final class Probe implements State<T> {

      /**
       * Both probe calls must end without a back-off error before returning to Running.
       */
      private static final int PROBE_CALLS = 2;

      private final ExpBackOffCalculator _calc;

      /**
       * Probe calls left until the probe is over.
       */
      private final AtomicInteger _probeCallsLeft;

      /**
       * Released once when this probe ends, waking callers that got no probe slot.
       */
      private final CountDownLatch _currentStateChanged;

      /**
       * Number of succeeded calls.
       */
      private final AtomicInteger _succeededCalls;

      Probe(ExpBackOffCalculator calc) {
         _calc = calc;
         _probeCallsLeft = new AtomicInteger(PROBE_CALLS);
         _currentStateChanged = new CountDownLatch(1);
         _succeededCalls = new AtomicInteger(0);
      }

      @Override
      public T call() throws Exception {
         // Callers beyond the PROBE_CALLS quota wait here for the probe outcome.
         if (shouldDoProbe()) {
            return doProbe();

         } else {
            // Block until the current state changes to a new Running or Error state.
            _currentStateChanged.await();
            return _current.get().call();
         }
      }

      private T doProbe() throws Exception {
         try {
            T result = _call.call();

            // A probe call succeeded
            if (_succeededCalls.incrementAndGet() == PROBE_CALLS) {
               _current.set(new Running());
               _currentStateChanged.countDown();
            }
            return result;

         } catch (Exception exc) {
            if (shouldDoBackOff(exc)) {
               // Probing detected that conditions are still bad
               Error newState = new Error(exc, _calc);
               if (_current.compareAndSet(Probe.this, newState)) {
                  newState.scheduleReset();
                  _currentStateChanged.countDown();
               }

            } else {
               // reset state if the callable is no longer in error state.
               if (_succeededCalls.incrementAndGet() == PROBE_CALLS) {
                  _current.set(new Running());
                  _currentStateChanged.countDown();
               }
            }
            throw exc;
         }
      }

      /**
       * Atomically claims one remaining probe slot and returns false once all are taken. For
       * example, with 3 concurrent callers, two get true and the third waits on the latch.
       */
      private boolean shouldDoProbe() {
         boolean succeeded = false;
         int left = 0;
         while(!succeeded && (left = _probeCallsLeft.get()) > 0) {
            succeeded = _probeCallsLeft.compareAndSet(left, left - 1);
         }
         return succeeded;
      }
   }

}
