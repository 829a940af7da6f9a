// Stands in for com.ibm.toad.cfparse.utils.Access of the class-file analysis library (no registry
// serves it): class access flags as text and as tests.
package com.ibm.toad.cfparse.utils;

import java.lang.reflect.Modifier;

public class Access {

    /** The modifiers of a class, e.g. "public abstract interface". */
    public static String getClassAsString(int access) {
        return Modifier.toString(access & (Modifier.PUBLIC | Modifier.PRIVATE | Modifier.PROTECTED
            | Modifier.STATIC | Modifier.FINAL | Modifier.INTERFACE | Modifier.ABSTRACT));
    }

    public static boolean isClass(int access) {
        return (access & Modifier.INTERFACE) == 0;
    }
}
