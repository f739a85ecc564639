/*
 * Checks that purge removes and returns every node no root reaches along outgoing edges, that
 * removing a node drops its edges, and that getAll returns a snapshot.
 */
package com.vmware.srm.client.utilities;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class GraphTest {

   private final Graph<String> _graph = new Graph<>();

   private static Set<String> set(String... values) {
      return new HashSet<>(Arrays.asList(values));
   }

   @Test
   public void purgeDropsAndReturnsWhatNoRootReaches() {
      _graph.addRoot("a");
      _graph.addNeighbour("a", "b");
      _graph.addNeighbour("b", "a");
      // c points to a, but nothing points to c, so no root reaches c.
      _graph.addNeighbour("c", "a");
      _graph.addNode("d");
      assertEquals(set("c", "d"), _graph.purge());
      assertEquals(set("a", "b"), _graph.getAll());
      assertEquals(set("a"), _graph.getRoots());
   }

   @Test
   public void removedNodesLoseTheirEdges() {
      _graph.addRoot("a");
      _graph.addNeighbour("a", "b");
      _graph.addNeighbour("a", "c");
      _graph.removeNode("b");
      assertEquals(set("c"), _graph.getNeighbours("a"));

      _graph.addNode("b");
      // purge below returns only b and c, so after removeRoot, a is no longer among the nodes.
      _graph.removeRoot("a");
      assertEquals(set(), _graph.getRoots());
      assertEquals(set("b", "c"), _graph.purge());
   }

   @Test
   public void getAllIsACopyThatSurvivesChanges() {
      _graph.addRoot("a");
      _graph.addNeighbour("a", "b");
      Set<String> all = _graph.getAll();
      for (String value : all) {
         // Removing nodes while looping over all does not disturb the loop, and all still holds
         // both values afterwards.
         _graph.removeNode(value);
      }
      assertEquals(set(), _graph.getAll());
      assertEquals(set("a", "b"), all);
   }
}
