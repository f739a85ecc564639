// Stand-in for the vmomi client library's class of this name, which no registry serves.
package com.vmware.vim.vmomi.client.common;

public class UnexpectedStatusCodeException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   public UnexpectedStatusCodeException(String message) {
      super(message);
   }
}
