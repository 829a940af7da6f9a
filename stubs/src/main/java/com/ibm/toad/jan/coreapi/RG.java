// Stands in for com.ibm.toad.jan.coreapi.RG of the class-file analysis library (no registry
// serves it): the reference graph of a whole-program run, from each analyzed class to the classes
// its constant pool names. Classes outside the analyzed ones are external and have no edges.
package com.ibm.toad.jan.coreapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RG {

    public static class Node {
        private final String name;
        private final boolean external;
        public final List<Node> refs = new ArrayList<Node>();

        Node(String name, boolean external) {
            this.name = name;
            this.external = external;
        }

        public String getName() { return name; }
        public boolean isExternal() { return external; }
        public NodeEnumeration getReferencedNodes() { return new NodeEnumeration(refs.iterator()); }
    }

    public static class NodeEnumeration implements Enumeration<Object> {
        private final Iterator<Node> it;

        public NodeEnumeration(Iterator<Node> it) { this.it = it; }
        public boolean hasMoreElements() { return it.hasNext(); }
        public Object nextElement() { return it.next(); }
        public Node nextNode() { return it.next(); }
    }

    private final Map<String, Node> nodes = new LinkedHashMap<String, Node>();

    /** The node of a class (Java name), null if the run saw no such class. */
    public Node getNode(String name) { return nodes.get(name); }

    public Collection<Node> getNodes() { return nodes.values(); }

    public Node getOrAdd(String name, boolean external) {
        Node n = nodes.get(name);
        if (n == null) {
            nodes.put(name, n = new Node(name, external));
        }
        return n;
    }
}
