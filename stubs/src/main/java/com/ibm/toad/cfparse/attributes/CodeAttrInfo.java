// Stands in for com.ibm.toad.cfparse.attributes.CodeAttrInfo of the class-file analysis library
// (no registry serves it): the bytecode of a method.
package com.ibm.toad.cfparse.attributes;

public class CodeAttrInfo extends AttrInfo {

    private final byte[] code;

    CodeAttrInfo(String name, byte[] code) {
        super(name);
        this.code = code;
    }

    public byte[] getCode() { return code; }
}
