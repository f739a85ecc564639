/*
 * Stores, reads and clears an operation ID in the SLF4J MDC under one fixed key, so the value is
 * scoped to the current thread.
 */
package com.vmware.srm.client.utilities;

import com.vmware.srm.client.utilities.threadcontexthelpers.LogContextSetter;

import org.slf4j.MDC;

public class OpIdAccessor {

   private static final String KEY = "operationID";

   public static void set(String opId) {
      MDC.put(KEY, opId);
   }

   public static String get() {
      return MDC.get(KEY);
   }

   public static void remove() {
      MDC.remove(KEY);
   }

   public static LogContextSetter getLCS(String opId) {
      return new LogContextSetter(KEY, opId);
   }

}
