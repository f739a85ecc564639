package com.vmware.srm.client.utilities;

import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Runs tasks with a per-thread value (a locale, a log context entry) changed for their duration.
 */
public class ThreadContext {

   /**
    * Calls the setter, which changes the context and returns the previous value, runs the task,
    * and then hands that previous value to the restorer, also when the task throws.
    */
   public static <T> T extendContext(Callable<T> task, Supplier<Object> setter,
         Consumer<Object> restorer) throws Exception {
      Object prev = setter.get();
      try {
         return task.call();
      } finally {
         restorer.accept(prev);
      }
   }
}
