// Stands in for com.ibm.toad.cfparse.utils.CPUtils of the class-file analysis library (no
// registry serves it): conversions between class-file (internal) and Java text.
package com.ibm.toad.cfparse.utils;

import java.util.Arrays;
import java.util.List;
import org.objectweb.asm.Type;

public class CPUtils {

    private static final List<String> PRIMITIVES = Arrays.asList(
        "void", "boolean", "char", "byte", "short", "int", "float", "long", "double");

    /**
     * "I" gives "int", "[Ljava/lang/String;" "java.lang.String[]", "java/lang/Object"
     * "java.lang.Object", and a method descriptor "(IJ)V" gives "void (int, long)".
     */
    public static String internal2java(String s) {
        if (s.startsWith("(")) {
            StringBuilder sb = new StringBuilder(Type.getReturnType(s).getClassName()).append(" (");
            Type[] args = Type.getArgumentTypes(s);
            for (int i = 0; i < args.length; i++) {
                sb.append(i > 0 ? ", " : "").append(args[i].getClassName());
            }
            return sb.append(")").toString();
        }
        boolean desc = s.length() == 1 ? "VZCBSIFJD".indexOf(s.charAt(0)) >= 0
            : s.startsWith("[") || (s.startsWith("L") && s.endsWith(";"));
        return desc ? Type.getType(s).getClassName() : s.replace('/', '.');
    }

    /**
     * A Java signature "<return type> <class>.<name>(<type>,<type>)" to
     * "<internal class> <name> <descriptor>", e.g. "void a.B.m(int)" gives "a/B m (I)V".
     * Without a return type the method is taken as returning void.
     */
    public static String java2method(String javaMethod) {
        String s = javaMethod.trim();
        int p = s.indexOf('(');
        String head = s.substring(0, p).trim();
        int sp = head.lastIndexOf(' ');
        String target = head.substring(sp + 1);
        int dot = target.lastIndexOf('.');
        StringBuilder d = new StringBuilder("(");
        for (String t : s.substring(p + 1, s.lastIndexOf(')')).split(",")) {
            if (t.trim().length() > 0) {
                d.append(java2internal(t.trim()));
            }
        }
        d.append(')').append(java2internal(sp < 0 ? "void" : head.substring(0, sp).trim()));
        return target.substring(0, dot).replace('.', '/') + " " + target.substring(dot + 1) + " " + d;
    }

    private static String java2internal(String t) {
        StringBuilder sb = new StringBuilder();
        while (t.endsWith("[]")) {
            sb.append('[');
            t = t.substring(0, t.length() - 2).trim();
        }
        int k = PRIMITIVES.indexOf(t);
        if (k >= 0) {
            return sb.append("VZCBSIFJD".charAt(k)).toString();
        }
        return sb.append('L').append(t.replace('.', '/')).append(';').toString();
    }
}
