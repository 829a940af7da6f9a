// Stands in for com.ibm.toad.utils.Strings of the class-file analysis library (no registry serves
// it): only its linked list of strings.
package com.ibm.toad.utils;

public class Strings {

    public static class List {
        public String head;
        public List tail;

        public List(String head, List tail) {
            this.head = head;
            this.tail = tail;
        }
    }
}
