// Stands in for com.ibm.toad.jan.coreapi.CG of the class-file analysis library (no registry
// serves it): the call graph of a whole-program run. A Method node is a method of an analyzed
// (white-box) class, its edges lead to the methods it may call. A SummaryNode stands for a method
// outside them; its targets are the analyzed methods that override it.
package com.ibm.toad.jan.coreapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CG {

    public abstract static class Node {
        private final String id;
        public final List<Node> edges = new ArrayList<Node>();

        Node(String id) {
            this.id = id;
        }

        public String getID() { return id; }

        public void addEdge(Node n) {
            if (!edges.contains(n)) {
                edges.add(n);
            }
        }
    }

    public static class Method extends Node {
        public Method(String id) { super(id); }
    }

    public static class SummaryNode extends Node {
        public SummaryNode(String id) { super(id); }

        public Nodes getTargets() { return new Nodes(edges.iterator()); }
        public int getNumTargets() { return edges.size(); }
    }

    public static class Nodes implements Enumeration<Object> {
        private final Iterator<? extends Node> it;

        public Nodes(Iterator<? extends Node> it) { this.it = it; }
        public boolean hasMoreElements() { return it.hasNext(); }
        public Object nextElement() { return it.next(); }
    }

    private final Map<String, Node> nodes = new LinkedHashMap<String, Node>();

    /** The node of a method id (MID), null if there is none. */
    public Node getNode(String id) { return nodes.get(id); }

    public Collection<Node> getNodes() { return nodes.values(); }

    public Node add(Node n) {
        nodes.put(n.getID(), n);
        return n;
    }
}
