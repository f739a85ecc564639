/*
 * Runs the first-success executor, a graph purge, array equality, a localized lookup and an
 * operation-ID scope from main, and prints each result.
 */
package com.vmware.srm.client.utilities;

import com.vmware.srm.client.utilities.threadcontexthelpers.LogContextSetter;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uses a few of the library's jobs as a caller would and prints what they return.
 */
public class Example {

   public static void main(String[] args) throws Exception {
      ExecutorService pool = Executors.newFixedThreadPool(2);
      // The first task always throws, so the printed value is the second task's "primary".
      FirstSuccessExecutor.FirstResult<String> first = FirstSuccessExecutor.execute(pool, () -> {
         throw new IllegalStateException("mirror down");
      }, () -> "primary");
      System.out.println("First success: " + first.get());
      pool.shutdown();

      Graph<String> graph = new Graph<>();
      graph.addRoot("site");
      graph.addNeighbour("site", "vm");
      graph.addNode("orphan");
      // Nothing reaches "orphan" from the root "site", so purge returns it and getAll keeps site
      // and vm.
      System.out.println("Purged: " + graph.purge() + ", kept: " + graph.getAll());

      System.out.println("int[] equals Integer[]: "
            + HashUtils.areEqual(new int[] {1, 2}, new Integer[] {1, 2}));

      // Inside the task the locale is France, so the localize call without a locale argument reads
      // the French entry.
      String greeting = L10NHelper.executeWithLocale(Locale.FRANCE,
            () -> L10NHelper.localize("messages", Example.class.getClassLoader(), "greeting", "Ann"));
      System.out.println("French greeting: " + greeting);

      LogContextSetter lcs = OpIdAccessor.getLCS("op-42");
      // lcs serves as both setter and restorer: op-42 holds only while the task runs, and
      // afterwards the value from before comes back.
      String inTask = ThreadContext.extendContext(OpIdAccessor::get, lcs, lcs);
      System.out.println("Operation ID in task: " + inTask + ", after: " + OpIdAccessor.get());
   }
}
