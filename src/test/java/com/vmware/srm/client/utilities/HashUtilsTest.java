/*
 * Checks content-based equality and hashing of arrays, whether primitive or boxed.
 */
package com.vmware.srm.client.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HashUtilsTest {

   @Test
   public void arraysCompareAndHashByContent() {
      assertTrue(HashUtils.areEqual(new int[] {1, 2}, new Integer[] {1, 2}));
      assertFalse(HashUtils.areEqual(new int[] {1, 2}, new int[] {2, 1}));
      assertFalse(HashUtils.areEqual(new int[] {1}, 1));
      assertFalse(HashUtils.areEqual(null, "a"));
      assertEquals(HashUtils.getHashCode(new int[] {1, 2}), HashUtils.getHashCode(new int[] {1, 2}));
      // The hash starts at 1, and for each value it multiplies by 31 and adds that value's hash,
      // with null counting 0: (1*31 + h("a"))*31 + 0.
      assertEquals((31 + "a".hashCode()) * 31, HashUtils.getHashCode("a", null));
   }
}
