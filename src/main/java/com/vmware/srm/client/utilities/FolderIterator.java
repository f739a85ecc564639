/*
 * Walks the files under a root directory breadth first, yielding only regular files that pass an
 * optional filter. Pending entries sit in a FIFO queue; hasNext pulls from it, expanding
 * directories when recursive, and caches the next match in _next for next to hand out. Each
 * directory is listed at most once, tracked in _traversed.
 */
package com.vmware.srm.client.utilities;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;

public class FolderIterator implements Iterator<File> {

   public interface Filter {
      boolean accept(File file);
   }

   private final Queue<File> _queue = new LinkedList<>();

   private final Set<File> _traversed = new HashSet<>();

   private final Filter _filter;

   private File _next = null;

   private final boolean _recursive;

   public FolderIterator(String path, Filter filter, boolean recursive) {
      if (path == null) {
         throw new IllegalArgumentException("path");
      }
      _filter = filter;
      _recursive = recursive;
      File root = new File(path);
      // Throws IllegalArgumentException if the path is not an existing directory, since the root
      // is listed right away.
      expandDirectory(root);
   }

   public FolderIterator(String path, boolean recursive) {
      this(path, null, recursive);
   }

   @Override
   public boolean hasNext() {
      while (_next == null && !_queue.isEmpty()) {
         File next = _queue.poll();
         // Without recursion, subdirectories found under the root are discarded here, as are
         // entries that are neither files nor directories.
         if (next.isDirectory() && _recursive) {
            expandDirectory(next);
         } else if (next.isFile() && doFilter(next)) {
            _next = next;
         }
      }
      return _next != null;
   }

   @Override
   public File next() {
      if (_next == null && !hasNext()) {
         throw new NoSuchElementException();
      }
      File next = _next;
      _next = null;
      return next;
   }

   @Override
   public void remove() {
      throw new NotImplementedException();
   }

   private boolean doFilter(File file) {
      return _filter == null || _filter.accept(file);
   }

   private void expandDirectory(File dir) {
      if (dir == null || !dir.isDirectory()) {
         throw new IllegalArgumentException("dir");
      }
      if (_traversed.add(dir)) {
         File[] files = dir.listFiles();
         // listFiles returns null on an I/O error, in which case the directory contributes
         // nothing.
         if (files != null) {
            _queue.addAll(Arrays.asList(files));
         }
      }
   }

}
