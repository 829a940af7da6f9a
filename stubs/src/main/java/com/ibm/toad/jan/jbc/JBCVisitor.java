// Stands in for com.ibm.toad.jan.jbc.JBCVisitor of the class-file analysis library (no registry
// serves it): only its Iterator, the handle on one method's bytecode that CFGFactory reads.
package com.ibm.toad.jan.jbc;

import com.ibm.toad.cfparse.ConstantPool;
import com.ibm.toad.cfparse.MethodInfo;

public class JBCVisitor {

    public static class Iterator {
        public final ConstantPool cp;
        public final MethodInfo method;

        public Iterator(ConstantPool cp, MethodInfo method) {
            this.cp = cp;
            this.method = method;
        }
    }
}
