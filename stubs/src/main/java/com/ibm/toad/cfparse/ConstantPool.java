// Stands in for com.ibm.toad.cfparse.ConstantPool of the class-file analysis library (no registry
// serves it): the constant pool by index, each entry with its Java text. Read through ASM's
// ClassReader.
//   Class "java.lang.String", "int[]"; Fieldref "<type> <class>.<name>";
//   NameAndType "<name>.<Java text of the descriptor>", a method descriptor being
//   "<return type> (<param>, <param>)"; Methodref "<class>.<NameAndType text>".
package com.ibm.toad.cfparse;

import com.ibm.toad.cfparse.utils.CPUtils;
import org.objectweb.asm.ClassReader;

public class ConstantPool {

    private final ClassReader cr;

    ConstantPool(ClassReader cr) {
        this.cr = cr;
    }

    public int length() {
        return cr.getItemCount();
    }

    private int offset(int i) {
        return i > 0 && i < length() ? cr.getItem(i) : 0;
    }

    /** The tag of entry i, 0 for index 0 and the second slot of long and double entries. */
    public int getType(int i) {
        int off = offset(i);
        return off == 0 ? 0 : cr.readByte(off - 1);
    }

    public ConstantPoolEntry get(int i) {
        return getType(i) == 0 ? null : new ConstantPoolEntry(this, i);
    }

    int[] getIndices(int i) {
        int off = offset(i);
        switch (getType(i)) {
            case 7: case 8: case 16: case 19: case 20:
                return new int[] {cr.readUnsignedShort(off)};
            case 9: case 10: case 11: case 12: case 17: case 18:
                return new int[] {cr.readUnsignedShort(off), cr.readUnsignedShort(off + 2)};
            case 15:
                return new int[] {cr.readUnsignedShort(off + 1)};
            default:
                return new int[0];
        }
    }

    private String utf8(int i) {
        int off = offset(i);
        int len = cr.readUnsignedShort(off);
        char[] buf = new char[len];
        int n = 0;
        for (int p = off + 2, end = p + len; p < end; ) {
            int c = cr.readByte(p++);
            if ((c & 0x80) == 0) {
                buf[n++] = (char) c;
            } else if ((c & 0xE0) == 0xC0) {
                buf[n++] = (char) (((c & 0x1F) << 6) | (cr.readByte(p++) & 0x3F));
            } else {
                buf[n++] = (char) (((c & 0xF) << 12) | ((cr.readByte(p++) & 0x3F) << 6) | (cr.readByte(p++) & 0x3F));
            }
        }
        return new String(buf, 0, n);
    }

    public String getAsJava(int i) {
        int[] ix = getIndices(i);
        switch (getType(i)) {
            case 0:
                return null;
            case 1:
                return utf8(i);
            case 7:
                return CPUtils.internal2java(utf8(ix[0]));
            case 8: case 16: case 19: case 20:
                return utf8(ix[0]);
            case 9: {
                int[] nt = getIndices(ix[1]);
                return CPUtils.internal2java(utf8(nt[1])) + " " + getAsJava(ix[0]) + "." + utf8(nt[0]);
            }
            case 10: case 11:
                return getAsJava(ix[0]) + "." + getAsJava(ix[1]);
            case 12: case 17: case 18: {
                int[] nt = getType(i) == 12 ? ix : getIndices(ix[1]);
                return utf8(nt[0]) + "." + CPUtils.internal2java(utf8(nt[1]));
            }
            case 15:
                return getAsJava(ix[0]);
            default:
                return String.valueOf(cr.readConst(i, new char[cr.getMaxStringLength()]));
        }
    }

    /** Owner (internal name), name and descriptor of a field or method reference. */
    public String[] getRef(int i) {
        int[] ix = getIndices(i);
        int[] nt = getIndices(ix[1]);
        return new String[] {utf8(getIndices(ix[0])[0]), utf8(nt[0]), utf8(nt[1])};
    }
}
