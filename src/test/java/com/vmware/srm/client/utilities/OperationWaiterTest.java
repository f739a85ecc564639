/*
 * Checks a one-shot result holder: get blocks until a result or error is set, only the first one
 * is kept, and get turns an error or an interrupt into an exception.
 */
package com.vmware.srm.client.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.vmware.srm.client.utilities.OperationWaiter.OperationWaiterException;

import java.io.IOException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class OperationWaiterTest {

   private final OperationWaiter<String> _waiter = new OperationWaiter<>();

   @Test
   public void blockedGetReceivesTheFirstResultOnly() throws Exception {
      FutureTask<String> reader = new FutureTask<>(_waiter::get);
      new Thread(reader).start();
      // The pause gives the reader time to block in get before the result is set.
      Thread.sleep(50);
      assertFalse(reader.isDone());
      assertTrue(_waiter.setResult("done"));
      // The five-second limit keeps the test from hanging if the reader is never woken.
      assertEquals("done", reader.get(5, TimeUnit.SECONDS));

      assertFalse(_waiter.setResult("again"));
      assertFalse(_waiter.setError(new IOException()));
      assertEquals("done", _waiter.get());
   }

   @Test
   public void errorIsThrownByGetAndNullErrorIsRefused() {
      assertThrows(IllegalArgumentException.class, () -> _waiter.setError(null));
      // A refused null error does not complete the waiter.
      assertFalse(_waiter.getComplete());
      IOException error = new IOException("failed");
      assertTrue(_waiter.setError(error));
      assertSame(error, assertThrows(OperationWaiterException.class, _waiter::get).getCause());
      assertSame(error, _waiter.getError());
   }

   @Test
   public void interruptedWaiterGetsRuntimeExceptionAndKeepsItsFlag() {
      Thread.currentThread().interrupt();
      RuntimeException e = assertThrows(RuntimeException.class, _waiter::get);
      // Thread.interrupted both reads and clears the flag, so later tests on this thread start
      // uninterrupted.
      boolean stillInterrupted = Thread.interrupted();
      assertTrue(e.getCause() instanceof InterruptedException);
      assertTrue(stillInterrupted);
   }
}
