/*
 * Holds the outcome of one operation that another thread completes: the first call to setResult or
 * setError wins, and get or getError block until then.
 */
package com.vmware.srm.client.utilities;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class OperationWaiter<T> {

   public static class OperationWaiterException extends RuntimeException {
      private static final long serialVersionUID = 6960647080618900088L;

      public OperationWaiterException(Exception cause) {
         super(cause);

      }

   }

   protected volatile T _result;

   protected volatile Exception _error;

   protected final AtomicBoolean _complete = new AtomicBoolean(false);

   private final CountDownLatch _latch = new CountDownLatch(1);

   public T get() throws OperationWaiterException {
      waitToComplete();
      if (_error != null) {
         throw new OperationWaiterException(_error);
      }
      return _result;
   }

   public Exception getError() {
      waitToComplete();
      return _error;
   }

   public boolean getComplete() {
      // Checks the latch rather than _complete, which flips before the value is written, so true
      // means the value is already visible.
      return _latch.getCount() == 0;
   }

   public boolean setResult(T result) {
      if (_complete.compareAndSet(false, true)) {
         _result = result;
         _latch.countDown();
         return true;
      }
      return false;
   }

   public boolean setError(Exception e) {
      // Null is refused because get tells an error from a result by a non-null _error; a null
      // result, by contrast, is allowed.
      if (e == null) {
         throw new IllegalArgumentException("error");
      }
      if (_complete.compareAndSet(false, true)) {
         _error =  e;
         _latch.countDown();
         return true;
      }
      return false;
   }

   private void waitToComplete() {
      if (_latch.getCount() == 0) {
         return;
      }
      try {
         _latch.await();
      } catch (InterruptedException ie) {
         Thread.currentThread().interrupt();
         throw Exceptions.getRuntimeException(ie);
      }
   }
}
