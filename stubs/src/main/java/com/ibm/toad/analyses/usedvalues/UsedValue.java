// Stands in for com.ibm.toad.analyses.usedvalues.UsedValue of the class-file analysis library (no
// registry serves it): a value an instruction uses, by the kind of instruction that produced it.
package com.ibm.toad.analyses.usedvalues;

public class UsedValue {

    public static class Category {
        public static final Category CONSTANT = new Category();
        public static final Category NEW_OBJECT = new Category();
        public static final Category INVOKE_RESULT = new Category();
        public static final Category FIELD_VALUE = new Category();
        public static final Category OTHER = new Category();
    }

    public static class Iterator {
        private final java.util.Iterator<UsedValue> it;

        Iterator(java.util.Iterator<UsedValue> it) { this.it = it; }
        public boolean hasNext() { return it.hasNext(); }
        public UsedValue next() { return it.next(); }
    }

    private final Category category;

    UsedValue(Category category) {
        this.category = category;
    }

    public Category getCategory() { return category; }
}
