package com.vmware.srm.client.utilities.threadcontexthelpers;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang.Validate;
import org.slf4j.MDC;

/**
 * Sets a key-value pair to the logging context and asks the caller to put back
 * the previous value when done.
 */
public final class LogContextSetter 
                 implements Supplier<Object>, Consumer<Object> {

   private final String _key;
   
   private final Object _value;
   
   public LogContextSetter(String key, Object value) {
      
      Validate.notEmpty(key, "key");
      _key = key;
      _value = value;
   }
   
   @Override
   public void accept(Object prev) {
      
      // Null means the key was absent before get(), so it is removed.
      if (prev == null) {
         
         MDC.remove(_key);
         
      } else {
         
         // The cast holds for values returned by get(), which come from MDC as strings.
         MDC.put(_key, (String) prev);
      }
   }
   
   @Override
   public Object get() {

      // Read before changing the entry so that the value passed back to accept restores the
      // earlier state.
      String prev = MDC.get(_key);
      
      if (_value == null) {
         
         MDC.remove(_key);
         
      } else {

         MDC.put(_key, _value.toString());
      }
      
      return prev;
   }
}
