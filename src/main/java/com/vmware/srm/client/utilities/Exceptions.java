package com.vmware.srm.client.utilities;

/**
 * Exception helpers.
 */
public class Exceptions {

   /**
    * Returns the throwable itself when it is a {@link RuntimeException}, else a new
    * RuntimeException with it as the cause.
    */
   public static RuntimeException getRuntimeException(Throwable t) {
      if (t instanceof RuntimeException) {
         return (RuntimeException) t;
      }
      return new RuntimeException(t);
   }
}
