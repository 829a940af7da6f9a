// Stands in for com.ibm.toad.jan.construction.JANExceptions of the class-file analysis library
// (no registry serves it): the failures of a whole-program run.
package com.ibm.toad.jan.construction;

import com.ibm.toad.utils.Strings;

public class JANExceptions {

    public static class NoClassFilesToProcessFound extends Exception {
        public NoClassFilesToProcessFound(String msg) {
            super(msg);
        }
    }

    /** Supertypes of analyzed classes found nowhere, in a closed-world run. */
    public static class MissingClasses extends Exception {
        public final Strings.List classes;

        public MissingClasses(Strings.List classes) {
            super("missing classes");
            this.classes = classes;
        }
    }
}
