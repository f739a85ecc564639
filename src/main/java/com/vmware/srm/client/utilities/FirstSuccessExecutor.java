/*
 * Runs several callables in parallel on a caller-supplied Executor and reports the first one to
 * succeed. Each task is wrapped in a TaskAdapter that routes its outcome to taskComplete or
 * taskFailed. A shared ResultImpl keeps only the first outcome it is given and releases blocked
 * readers through a latch. A failure is reported only once every task has failed, so with three
 * tasks where two fail and one succeeds, readers see the successful result.
 */
package com.vmware.srm.client.utilities;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class FirstSuccessExecutor<T> {

   private static class TaskException extends RuntimeException {

      private static final long serialVersionUID = -3804056528269526911L;

      public TaskException(Throwable cause) {
         super(cause);
      }
   }

   public interface FirstResult<T> {
      <S extends Callable<T>> S getFirstSuccessTask() throws TaskException;
      T get() throws TaskException;
      Exception getError();
   }

   /**
    * Synchronizing flow between the result available and result requested coming from different threads.
    */
   private static class ResultImpl<T> implements FirstResult<T> {

      /**
       * Counted down at most once, by whichever of setResult or setError wins the compareAndSet;
       * every getter blocks on it, and the countdown also publishes the plain _result and _error
       * fields to the waiting threads.
       */
      private CountDownLatch _latch = new CountDownLatch(1);

      private final AtomicReference<Callable<T>> _taskRef = new AtomicReference<>(null);

      private T _result;

      private Exception _error;

      @SuppressWarnings("unchecked")
      @Override
      public <S extends Callable<T>> S getFirstSuccessTask() {
         waitForResult();
         if (_error != null) {
            throw new TaskException(_error);
         }
         // The cast to S is unchecked, so a caller that names the wrong callable type gets a
         // ClassCastException where it uses the value.
         return (S) _taskRef.get();
      }

      @Override
      public T get() {
         waitForResult();
         if (_error != null) {
            throw new TaskException(_error);
         }
         return _result;
      }

      @Override
      public Exception getError() {
         waitForResult();
         return _error;
      }

      private void waitForResult() {
         try {
            _latch.await();
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw Exceptions.getRuntimeException(e);
         }
      }

      void setResult(Callable<T> task, T result) {
         // First writer wins: later successes, or an error arriving after a success, leave the
         // recorded task and value untouched.
         if (_taskRef.compareAndSet(null, task)) {
            _result = result;
            _latch.countDown();
         }
      }

      void setError(Callable<T> task, Exception error) {
         if (_taskRef.compareAndSet(null, task)) {
            _error = error;
            _latch.countDown();
         }
      }
   }

   private class TaskAdapter implements Runnable {

      private final Callable<T> _task;

      TaskAdapter(Callable<T> task) {
         _task = task;
      }

      @Override
      public void run() {
         try {
            taskComplete(_task, _task.call());
         } catch (Exception e) {
            taskFailed(_task, e);
         }
      }
   }

   @SafeVarargs
   public static <T> FirstResult<T> execute(Executor exec, Callable<T> ... tasks) {
      if (tasks.length == 0) {
         throw new IllegalArgumentException("tasks");
      }
      return new FirstSuccessExecutor<T>(tasks).start(exec);
   }

   private final Callable<T>[] _tasks;

   private final AtomicInteger _failedTasks;

   private final ResultImpl<T> _result;

   FirstSuccessExecutor(Callable<T>[] tasks) {
      _tasks = tasks;
      _failedTasks = new AtomicInteger(0);
      _result = new ResultImpl<>();
   }

   FirstResult<T> start(Executor exec) {
      for (Callable<T> call : _tasks) {
         exec.execute(new TaskAdapter(call));
      }
      return _result;
   }

   private void taskComplete(Callable<T> task, T result) {
       _result.setResult(task, result);
   }

   private void taskFailed(Callable<T> task, Exception error) {
      // Only the failure that brings the count up to the task total records an error, so the
      // reported exception comes from whichever task failed last; earlier failures are dropped.
      if (_failedTasks.incrementAndGet() == _tasks.length) {
         _result.setError(task, error);
      }
   }
}
