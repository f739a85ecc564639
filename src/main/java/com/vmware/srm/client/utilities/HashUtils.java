/*
 * Provides hashing and equality that compare arrays by content, including primitive arrays, by
 * viewing them through HelperList, a read-only List that reads elements reflectively.
 */
package com.vmware.srm.client.utilities;

import java.lang.reflect.Array;
import java.util.AbstractList;

public class HashUtils {

   public static class HelperList<T> extends AbstractList<T> {

      final Object _array;

      final int _len;

      HelperList(Object array) {
         if (array == null) {
            throw new IllegalArgumentException("array is null");
         }
         if (!array.getClass().isArray()) {
            throw new IllegalArgumentException(array.getClass() + " is not an array.");
         }
         _array = array;
         _len = Array.getLength(_array);
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get(int index) {
         return (T) Array.get(_array, index);
      }

      @Override
      public int size() {
         return _len;
      }
   }

   private static int PRIME = 31;
   private static int NULL_HASH = 0;

   public static int getHashCode(Object ... members) {
      int result = 1;
      for (Object m : members) {
         // Same 31-based scheme as List.hashCode, with wrapping int overflow; for example,
         // getHashCode("a") is 31 * 1 + 97 = 128, and no arguments give 1.
         result *= PRIME;
         result += m == null ? NULL_HASH : getHash(m);
      }
      return result;
   }

   public static <T> boolean areEqual(T first, T second) {
      if (first == second) {
         return true;
      }
      if (first == null) {
         return second == null;
      }
      if (first.getClass().isArray()) {
         if (second != null && second.getClass().isArray()) {
            // List equality compares element by element after boxing, so an int[] {1, 2} equals an
            // Integer[] {1, 2}; nested arrays inside are compared with their own equals, that is
            // by reference.
            return new HelperList<>(first).equals(
               new HelperList<>(second));
         } else {
            return false;
         }
      }
      return first.equals(second);
   }

   private static int getHash(Object o) {
      if (o.getClass().isArray()) {
         return new HelperList<>(o).hashCode();
      } else {
         return o.hashCode();
      }
   }
}
