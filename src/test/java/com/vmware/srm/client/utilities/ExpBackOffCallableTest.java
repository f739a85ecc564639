/*
 * Tests the back-off wrapper around an inner task that counts its runs and throws whatever
 * _failure holds. After a back-off error, calls inside the window rethrow the last error without
 * running the task, and each failed probe past the window doubles the window. Errors of other
 * kinds pass straight through.
 */
package com.vmware.srm.client.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.vmware.vim.vmomi.client.common.UnexpectedStatusCodeException;
import com.vmware.vim.vmomi.client.exception.ConnectionException;
import com.vmware.vim.vmomi.client.exception.SslException;
import com.vmware.vim.vmomi.client.exception.TransportProtocolException;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class ExpBackOffCallableTest {

   private final AtomicInteger _calls = new AtomicInteger();

   private final AtomicReference<Exception> _failure = new AtomicReference<>();

   /**
    * JUnit builds a fresh instance for each test method, so _calls starts at zero and _failure at
    * null in every test.
    */
   private final ExpBackOffCallable<String> _callable = new ExpBackOffCallable<>(() -> {
      _calls.incrementAndGet();
      if (_failure.get() != null) {
         throw _failure.get();
      }
      return "ok";
   });

   @Test
   public void backsOffLongerWhileProbesFailAndResumesAfterTwoGoodProbes() throws Exception {
      ConnectionException down = new ConnectionException("down");
      _failure.set(down);
      assertSame(down, assertThrows(ConnectionException.class, _callable::call));
      assertSame(down, assertThrows(ConnectionException.class, _callable::call));
      // The second call fell inside the one-second window, so it rethrew the first error without
      // running the task.
      assertEquals(1, _calls.get());

      // Past the first one-second window a probe fails, so the next window is two seconds.
      Thread.sleep(1100);
      ConnectionException stillDown = new ConnectionException("still down");
      _failure.set(stillDown);
      assertSame(stillDown, assertThrows(ConnectionException.class, _callable::call));
      Thread.sleep(1100);
      // 1.1 s after the failed probe is still inside its two-second window, so the count stays at
      // 2.
      assertSame(stillDown, assertThrows(ConnectionException.class, _callable::call));
      assertEquals(2, _calls.get());

      // 2.1 s in total now passes that window, so all three calls run the task: 2 + 3 = 5.
      Thread.sleep(1000);
      _failure.set(null);
      for (int i = 0; i < 3; i++) {
         assertEquals("ok", _callable.call());
      }
      assertEquals(5, _calls.get());
   }

   @Test
   public void backOffIsOnlyForConnectionTransportAndStatusErrors() throws Exception {
      assertTrue(ExpBackOffCallable.shouldDoBackOff(new TransportProtocolException("t")));
      assertTrue(ExpBackOffCallable.shouldDoBackOff(new UnexpectedStatusCodeException("503")));
      // SslException extends ConnectionException, yet it is expected to get no back-off.
      assertFalse(ExpBackOffCallable.shouldDoBackOff(new SslException("ssl")));
      assertFalse(ExpBackOffCallable.shouldDoBackOff(new IllegalStateException()));

      _failure.set(new SslException("ssl"));
      assertThrows(SslException.class, _callable::call);
      _failure.set(null);
      // The SSL error opened no window, so the very next call runs the task at once.
      assertEquals("ok", _callable.call());
   }

   @Test
   public void calculatorDoublesUpToTheCap() {
      ExpBackOffCalculator calc = new ExpBackOffCalculator();
      assertEquals(1000, calc.nextBackOffInterval());
      assertEquals(2000, calc.nextBackOffInterval());
      long last = 0;
      for (int i = 0; i < 20; i++) {
         // The values go 4000, 8000, … 256000, then 512000 is capped to 300000, which is reached
         // well before the twentieth call.
         last = calc.nextBackOffInterval();
      }
      assertEquals(5 * 60 * 1000, last);
   }
}
