/*
 * Checks the per-thread operation ID and the LogContextSetter, which installs an ID for a task and
 * then restores the previous one.
 */
package com.vmware.srm.client.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.vmware.srm.client.utilities.threadcontexthelpers.LogContextSetter;

import org.junit.After;
import org.junit.Test;

public class OpIdAccessorTest {

   @After
   public void clear() {
      // The ID stays on the thread, so each test clears it for the next.
      OpIdAccessor.remove();
   }

   @Test
   public void setGetRemove() {
      OpIdAccessor.set("op-1");
      assertEquals("op-1", OpIdAccessor.get());
      OpIdAccessor.remove();
      assertNull(OpIdAccessor.get());
   }

   @Test
   public void taskRunsUnderTheIdAndThePreviousOneComesBack() throws Exception {
      // The setter holds op-2 from construction, whatever is set later.
      LogContextSetter lcs = OpIdAccessor.getLCS("op-2");
      OpIdAccessor.set("op-1");
      assertEquals("op-2", ThreadContext.extendContext(OpIdAccessor::get, lcs, lcs));
      assertEquals("op-1", OpIdAccessor.get());

      OpIdAccessor.remove();
      // With no ID set before, none is present after the task either.
      assertEquals("op-2", ThreadContext.extendContext(OpIdAccessor::get, lcs, lcs));
      assertNull(OpIdAccessor.get());
   }

   @Test
   public void nullIdRemovesTheKeyAndEmptyKeyIsRefused() throws Exception {
      LogContextSetter lcs = OpIdAccessor.getLCS(null);
      OpIdAccessor.set("op-1");
      // A null ID removes the entry while the task runs; op-1 returns afterwards.
      assertNull(ThreadContext.extendContext(OpIdAccessor::get, lcs, lcs));
      assertEquals("op-1", OpIdAccessor.get());
      assertThrows(IllegalArgumentException.class, () -> new LogContextSetter("", "x"));
   }
}
