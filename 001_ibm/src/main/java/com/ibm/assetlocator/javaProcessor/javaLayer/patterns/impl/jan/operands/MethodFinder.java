/*
 * Finds a method in a parsed class file from a Java-style signature: the signature is converted
 * once with Utils.java2MID, then compared against the id MID.getMID computes for each method, in
 * list order.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl.jan.operands;

import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation.Utils;
import com.ibm.toad.cfparse.ClassFile;
import com.ibm.toad.cfparse.MethodInfo;
import com.ibm.toad.cfparse.MethodInfoList;
import com.ibm.toad.jan.coreapi.MID;

/**
 * This class provides access to a method in a class by its signature
 */
public class MethodFinder {
    public MethodFinder() {

    }

    public static MethodInfo findMethod(ClassFile classfile,
                                        String methodSignature) {
        String mid = Utils.java2MID(methodSignature);
        MethodInfoList methodList = classfile.getMethods();

        for (int i = 0; i < methodList.length(); i++) {
            MethodInfo method = methodList.get(i);

            if ((MID.getMID(classfile, method)).equals(mid)) {
                return methodList.get(i);
            }
        }

        // Null means no method in this class file has a matching id, so callers must check before
        // use.
        return null;
    }
}
