/*
 * Keeps a directed graph of values, each wrapped in a Node that maps neighbour values to neighbour
 * Nodes, plus a set of root Nodes. Every public method that touches shared state locks _lock, and
 * lookups go through _nodeByValue, so one value maps to one Node. purge runs a breadth-first
 * IteratorImpl walk from the roots and drops every node it cannot reach, returning their values.
 */
package com.vmware.srm.client.utilities;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Set;

public class Graph<T> {

   private class Node {

      private final T _value;

      private final Map<T, Node> _neighbourByValue;

      Node(T value) {
         _neighbourByValue = new HashMap<>();
         if (value == null) {
            throw new IllegalArgumentException("value");
         }
         _value = value;
      }

      public T getValue() {
         return _value;
      }

      public Collection<Node> getNeighbours() {
         return Collections.unmodifiableCollection(_neighbourByValue.values());
      }

      boolean addNeighbour(Node node) {
         if (node == null) {
            throw new IllegalArgumentException("node");
         }
         // Returns false when an edge to a node with the same value already exists, so duplicate
         // edges are not stored.
         if (_neighbourByValue.containsKey(node._value)) {
            return false;
         }
         _neighbourByValue.put(node._value, node);
         return true;
      }

      boolean removeNeighbour(Node n) {
         // Node does not override equals, so this removes only entries holding this exact Node
         // instance.
         return _neighbourByValue.values().remove(n);
      }
   }

   private class IteratorImpl implements Iterator<Node> {

      private final Set<Node> _visited;

      private final Queue<Node> _toVisit;

      IteratorImpl() {
         _visited = Collections.newSetFromMap(new IdentityHashMap<Node, Boolean>());
         _toVisit = new LinkedList<>();
         _toVisit.addAll(_roots);
      }

      @Override
      public boolean hasNext() {
         Node node = null;
         // A node can be queued once per incoming edge, so already-visited copies are discarded
         // here before reporting whether anything is left.
         while((node = _toVisit.peek()) != null && _visited.contains(node)) {
            _toVisit.poll();
         }
         return !_toVisit.isEmpty();
      }

      @Override
      public Node next() {
         if (!hasNext()) {
            throw new NoSuchElementException();
         }
         Node node = _toVisit.poll();
         // Neighbours are queued without checking visits; cycles still end because hasNext skips
         // visited nodes.
         _toVisit.addAll(node.getNeighbours());
         _visited.add(node);
         return node;
      }

      @Override
      public void remove() {
         throw new UnsupportedOperationException();
      }
   }

   private final Set<Node> _roots = new HashSet<>();

   private final Map<T, Node> _nodeByValue = new HashMap<>();

   private final Object _lock = new Object();

   public void addRoot(T value) {
      if (value == null) {
         throw new IllegalArgumentException("value");
      }
      synchronized (_lock) {
         Node node = _nodeByValue.get(value);
         if (node == null) {
            node = new Node(value);
            _nodeByValue.put(value, node);
         }
         _roots.add(node);
      }
   }

   /**
    * Removes the value's node from the whole graph, not only its root status, along with every
    * edge pointing to it.
    */
   public void removeRoot(T value) {
      removeNode(value);
   }

   public final Set<T> getRoots() {
      synchronized (_lock) {
         if (_roots.isEmpty()) {
            return Collections.emptySet();
         } else {
            Set<T> result = new HashSet<>();
            for (Node root : _roots) {
               result.add(root.getValue());
            }
            return result;
         }
      }
   }

   public void addNode(T value) {
      if (value == null) {
         throw new IllegalArgumentException("value");
      }
      synchronized (_lock) {
         Node node = _nodeByValue.get(value);
         if (node == null) {
            node = new Node(value);
            _nodeByValue.put(value, node);
         }
      }
   }

   public void removeNode(T value) {
      if (value == null) {
         throw new IllegalArgumentException("value");
      }
      synchronized (_lock) {
         Node node = _nodeByValue.remove(value);
         if (node == null) {
            return;
         }
         _roots.remove(node);
         // Edges are stored only on the source node, so every remaining node must be scanned to
         // drop edges into the removed one.
         for (Node n : _nodeByValue.values()) {
            n.removeNeighbour(node);
         }
      }
   }

   public void addNeighbour(T from, T to) {
      if (from == null) {
         throw new IllegalArgumentException("from");
      }
      if (to == null) {
         throw new IllegalArgumentException("to");
      }
      synchronized (_lock) {
         Node fromNode = _nodeByValue.get(from);
         if (fromNode == null) {
            fromNode = new Node(from);
            _nodeByValue.put(from, fromNode);
         }
         Node toNode = _nodeByValue.get(to);
         if (toNode == null) {
            toNode = new Node(to);
            _nodeByValue.put(to, toNode);
         }
         // Adding an existing edge is a no-op; missing endpoints are created as non-root nodes.
         fromNode.addNeighbour(toNode);
      }
   }

   public void removeNeighbour(T from, T to) {
      if (from == null) {
         throw new IllegalArgumentException("from");
      }
      if (to == null) {
         throw new IllegalArgumentException("to");
      }
      synchronized (_lock) {
         Node fromNode = _nodeByValue.get(from);
         if (fromNode == null) {
            return;
         }
         Node toNode = _nodeByValue.get(to);
         if (toNode == null) {
            return;
         }
         fromNode.removeNeighbour(toNode);
      }
   }

   public Set<T> getNeighbours(T value) {
      if (value == null) {
         throw new IllegalArgumentException("value");
      }
      synchronized (_lock) {
         // Unknown values yield an empty set rather than an error; otherwise a fresh copy is
         // returned, so later edge changes do not show through it.
         Node node = _nodeByValue.get(value);
         if (node == null) {
            return Collections.emptySet();
         }
         Set<T> result = new HashSet<>();
         for (Node neighbour : node.getNeighbours()) {
            result.add(neighbour.getValue());
         }
         return result;
      }
   }

   public Set<T> getAll() {
      synchronized (_lock) {
         if (_nodeByValue.isEmpty()) {
            return Collections.emptySet();
         }
         // A copy taken under the lock, so callers may read it while the graph changes.
         return Collections.unmodifiableSet(new HashSet<>(_nodeByValue.keySet()));
      }
   }

   /**
    * Example: roots {A}, edges A to B and C to A. The walk reaches A and B, so C is removed and
    * {C} returned. Survivors need no edge cleanup, since anything a reachable node points to is
    * itself reachable.
    */
   public Set<T> purge() {
      Set<T> reachable = new HashSet<>();
      Set<T> unreachable = new HashSet<>();
      synchronized (_lock) {
         unreachable.addAll(_nodeByValue.keySet());
         Iterator<Node> iter = new IteratorImpl();
         // The walk stays inside the lock because IteratorImpl reads the live neighbour maps.
         while (iter.hasNext()) {
            Node node = iter.next();
            reachable.add(node.getValue());
         }
         _nodeByValue.keySet().retainAll(reachable);
      }
      unreachable.removeAll(reachable);
      return unreachable;
   }
}
