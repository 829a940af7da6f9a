// Stands in for com.ibm.toad.cfparse.MethodInfo of the class-file analysis library (no registry
// serves it): one method of a class file.
package com.ibm.toad.cfparse;

import com.ibm.toad.cfparse.attributes.AttrInfoList;
import com.ibm.toad.cfparse.utils.CPUtils;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.MethodNode;

public class MethodInfo {

    private final ClassFile owner;
    private final int index;
    private final int access;
    private final String name;
    private final String desc;
    private final AttrInfoList attrs;

    MethodInfo(ClassFile owner, int index, int access, String name, String desc, AttrInfoList attrs) {
        this.owner = owner;
        this.index = index;
        this.access = access;
        this.name = name;
        this.desc = desc;
        this.attrs = attrs;
    }

    public AttrInfoList getAttrs() { return attrs; }
    public String getDesc() { return desc; }
    public String getName() { return name; }
    public int getAccess() { return access; }

    /** The return type in Java form, e.g. "void" or "java.lang.String". */
    public String getReturnType() {
        return CPUtils.internal2java(Type.getReturnType(desc).getDescriptor());
    }

    public ClassFile getClassFile() { return owner; }

    /** The ASM tree of this method, for the analyses of the stand-in. */
    public MethodNode getMethodNode() {
        return owner.getClassNode().methods.get(index);
    }
}
