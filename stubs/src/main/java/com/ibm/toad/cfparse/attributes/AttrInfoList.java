// Stands in for com.ibm.toad.cfparse.attributes.AttrInfoList of the class-file analysis library
// (no registry serves it): the attributes of a method that its callers read, "Code" and
// "Exceptions", by name (case ignored).
package com.ibm.toad.cfparse.attributes;

import com.ibm.toad.cfparse.utils.CPUtils;
import java.util.ArrayList;
import java.util.List;
import org.objectweb.asm.ClassReader;

public class AttrInfoList {

    private final List<AttrInfo> attrs = new ArrayList<AttrInfo>();

    /** Keeps the attribute found at data (length len) if it is one the callers read. */
    public void read(String name, ClassReader cr, int data, int len, char[] buf) {
        if (name.equals("Code")) {
            int codeLen = cr.readInt(data + 4);
            byte[] code = new byte[codeLen];
            for (int i = 0; i < codeLen; i++) {
                code[i] = (byte) cr.readByte(data + 8 + i);
            }
            attrs.add(new CodeAttrInfo(name, code));
        } else if (name.equals("Exceptions")) {
            String[] ex = new String[cr.readUnsignedShort(data)];
            for (int i = 0; i < ex.length; i++) {
                ex[i] = CPUtils.internal2java(cr.readClass(data + 2 + 2 * i, buf));
            }
            attrs.add(new ExceptionAttrInfo(name, ex));
        }
    }

    public AttrInfo get(String name) {
        for (AttrInfo a : attrs) {
            if (a.getName().equalsIgnoreCase(name)) {
                return a;
            }
        }
        return null;
    }
}
