// Stand-in for the vmomi client library's class of this name, which no registry serves.
package com.vmware.vim.vmomi.client.exception;

public class SslException extends ConnectionException {

   private static final long serialVersionUID = 1L;

   public SslException(String message) {
      super(message);
   }
}
