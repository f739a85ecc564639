/*
 * Runs tasks on one worker thread and checks that the first task to succeed supplies the result,
 * and that an error is reported only when every task has failed.
 */
package com.vmware.srm.client.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.vmware.srm.client.utilities.FirstSuccessExecutor.FirstResult;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;

public class FirstSuccessExecutorTest {

   /**
    * One thread runs the tasks in the order given, so which one ends first is known.
    */
   private final ExecutorService _pool = Executors.newSingleThreadExecutor();

   @After
   public void shutdown() {
      // shutdownNow stops the worker so that its thread does not outlive the test.
      _pool.shutdownNow();
   }

   @Test
   public void firstSuccessWinsOverFailuresAndLaterSuccesses() {
      Callable<String> failing = () -> {
         throw new IOException("down");
      };
      Callable<String> first = () -> "first";
      Callable<String> second = () -> "second";
      FirstResult<String> result = FirstSuccessExecutor.execute(_pool, failing, first, second);
      assertEquals("first", result.get());
      // The result names the exact Callable instance that won.
      assertSame(first, result.getFirstSuccessTask());
      assertNull(result.getError());
   }

   @Test
   public void errorOnlyOnceEveryTaskFailed() {
      IOException last = new IOException("last");
      FirstResult<String> result = FirstSuccessExecutor.execute(_pool, () -> {
         throw new IOException("first");
      }, () -> {
         throw last;
      });
      // On one thread "last" fails last, and that failure becomes the error; get wraps it as the
      // cause of a RuntimeException.
      assertSame(last, result.getError());
      assertSame(last, assertThrows(RuntimeException.class, result::get).getCause());
      // An empty task list is refused.
      assertThrows(IllegalArgumentException.class, () -> FirstSuccessExecutor.execute(_pool));
   }
}
