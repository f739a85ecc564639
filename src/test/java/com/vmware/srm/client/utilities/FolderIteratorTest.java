/*
 * Builds a small tree in a temporary folder and walks it with the file iterator, once recursively
 * with a .txt filter and once flat without a filter.
 */
package com.vmware.srm.client.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FolderIteratorTest {

   @Rule
   public final TemporaryFolder _folder = new TemporaryFolder();

   private File _a;

   private File _b;

   private File _c;

   private File _d;

   @Before
   public void createTree() throws Exception {
      _a = _folder.newFile("a.txt");
      _b = _folder.newFile("b.log");
      // Both nested folders must exist before files can be created inside them.
      _folder.newFolder("sub", "deeper");
      _c = _folder.newFile("sub/c.txt");
      _d = _folder.newFile("sub/deeper/d.txt");
   }

   @Test
   public void recursiveWalkIsBreadthFirstAndFiltered() {
      FolderIterator it = new FolderIterator(_folder.getRoot().getPath(),
            file -> file.getName().endsWith(".txt"), true);
      List<File> found = new ArrayList<>();
      while (it.hasNext()) {
         found.add(it.next());
      }
      // b.log fails the filter; the order of the root's file, then sub's, then sub/deeper's shows
      // that each level is finished before the next.
      assertEquals(Arrays.asList(_a, _c, _d), found);
      assertThrows(NoSuchElementException.class, it::next);
      assertThrows(UnsupportedOperationException.class, it::remove);
   }

   @Test
   public void flatWalkYieldsOnlyTheRootsFiles() {
      FolderIterator it = new FolderIterator(_folder.getRoot().getPath(), false);
      List<File> found = new ArrayList<>();
      it.forEachRemaining(found::add);
      // The results are compared as sets because the order in which a directory lists its files is
      // not fixed; sub itself is not yielded.
      assertEquals(new HashSet<>(Arrays.asList(_a, _b)), new HashSet<>(found));
      // A path that names a file rather than a folder is refused.
      assertThrows(IllegalArgumentException.class, () -> new FolderIterator(_a.getPath(), true));
   }
}
