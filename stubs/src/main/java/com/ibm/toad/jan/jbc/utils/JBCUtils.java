// Stands in for com.ibm.toad.jan.jbc.utils.JBCUtils of the class-file analysis library (no
// registry serves it).
package com.ibm.toad.jan.jbc.utils;

import com.ibm.toad.cfparse.ConstantPool;
import com.ibm.toad.cfparse.MethodInfo;
import com.ibm.toad.jan.jbc.JBCVisitor;

public class JBCUtils {

    public static JBCVisitor.Iterator makeIterator(ConstantPool cp, MethodInfo m) {
        return new JBCVisitor.Iterator(cp, m);
    }
}
