// Stands in for com.ibm.toad.jan.construction.builders.javainfoimpl.JavaInfoImpl of the
// class-file analysis library (no registry serves it): only its Directory, the analyzed classes
// by name.
package com.ibm.toad.jan.construction.builders.javainfoimpl;

import com.ibm.toad.cfparse.ClassFile;
import java.util.Map;

public class JavaInfoImpl {

    public static class Directory {
        public final Map<String, ClassFile> classes;

        public Directory(Map<String, ClassFile> classes) {
            this.classes = classes;
        }
    }
}
