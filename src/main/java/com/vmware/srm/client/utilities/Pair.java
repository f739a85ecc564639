/*
 * Holds two values, either possibly null; equals is not overridden, so pairs compare by identity.
 */
package com.vmware.srm.client.utilities;

public class Pair<T, S> {

   private final T _first;

   private final S _second;

   public Pair(T first, S second) {
      _first = first;
      _second = second;
   }

   public final T first() {
      return _first;
   }

   public final S second() {
      return _second;
   }

}
