// Stands in for com.ibm.toad.jan.construction.builders.JavaInfoBuilder of the class-file analysis
// library (no registry serves it): holds the directory of the analyzed classes.
package com.ibm.toad.jan.construction.builders;

import com.ibm.toad.jan.construction.builders.javainfoimpl.JavaInfoImpl;

public class JavaInfoBuilder {

    public final JavaInfoImpl.Directory dir;

    public JavaInfoBuilder(JavaInfoImpl.Directory dir) {
        this.dir = dir;
    }
}
