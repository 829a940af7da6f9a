// Stands in for com.ibm.toad.jan.coreapi.MID of the class-file analysis library (no registry
// serves it): method ids. One format everywhere: "<class in Java form>.<name><descriptor>", e.g.
// "p.C.m(ILjava/lang/String;)V".
package com.ibm.toad.jan.coreapi;

import com.ibm.toad.cfparse.ClassFile;
import com.ibm.toad.cfparse.MethodInfo;
import com.ibm.toad.cfparse.utils.CPUtils;
import org.objectweb.asm.Type;

public class MID {

    public static String getMID(ClassFile cf, MethodInfo m) {
        return cf.getName() + "." + m.getName() + m.getDesc();
    }

    /** The id of a method named in bytecode by its owner's internal name, its name and descriptor. */
    public static String make(String owner, String name, String desc) {
        return CPUtils.internal2java(owner) + "." + name + desc;
    }

    private static int dot(String mid) {
        return mid.lastIndexOf('.', mid.indexOf('('));
    }

    public static String getClass(String mid) {
        return mid.substring(0, dot(mid));
    }

    public static String getMethodName(String mid) {
        return mid.substring(dot(mid) + 1, mid.indexOf('('));
    }

    /** The parameter types as descriptors, e.g. "I", "Ljava/lang/String;". */
    public static String[] getParamTypes(String mid) {
        Type[] t = Type.getArgumentTypes(mid.substring(mid.indexOf('(')));
        String[] s = new String[t.length];
        for (int i = 0; i < t.length; i++) {
            s[i] = t[i].getDescriptor();
        }
        return s;
    }

    /** The return type in Java form, e.g. "void". */
    public static String getReturnType(String mid) {
        return Type.getReturnType(mid.substring(mid.indexOf('('))).getClassName();
    }
}
