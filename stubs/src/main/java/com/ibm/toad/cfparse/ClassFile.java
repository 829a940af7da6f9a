// Stands in for com.ibm.toad.cfparse.ClassFile, the class-file reader of the class-file analysis
// library (no registry serves it). ASM's ClassReader reads the file; this class walks its fields,
// methods and attributes and keeps the constant pool by index.
package com.ibm.toad.cfparse;

import com.ibm.toad.cfparse.attributes.AttrInfoList;
import com.ibm.toad.cfparse.utils.CPUtils;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

/**
 * Parses a class file from a stream once, in the constructor: ASM's ClassReader supplies the
 * constant pool and the header, and the constructor then walks the field and method tables by raw
 * offset, giving each method its attribute list. Of the class attributes it keeps only SourceFile.
 * Any RuntimeException during parsing is rethrown as an IOException. The ASM ClassNode is built on
 * the first getClassNode call and cached under the object's lock.
 */
public class ClassFile {

    private final ClassReader reader;
    private final ConstantPool cp;
    private final int access;
    private final String name;
    private final String superName;
    private final InterfaceList interfaces;
    private final FieldInfoList fields;
    private final MethodInfoList methods;
    private String sourceFile;
    private ClassNode node;

    public ClassFile(InputStream in) throws IOException {
        try {
            reader = new ClassReader(in.readAllBytes());
            cp = new ConstantPool(reader);
            char[] buf = new char[reader.getMaxStringLength()];
            int off = reader.header;
            access = reader.getAccess();
            name = CPUtils.internal2java(reader.getClassName());
            superName = reader.getSuperName() == null ? null : CPUtils.internal2java(reader.getSuperName());
            String[] ifs = reader.getInterfaces();
            for (int i = 0; i < ifs.length; i++) {
                ifs[i] = CPUtils.internal2java(ifs[i]);
            }
            interfaces = new InterfaceList(ifs);
            off += 8 + 2 * ifs.length;
            List<FieldInfo> fl = new ArrayList<FieldInfo>();
            List<MethodInfo> ml = new ArrayList<MethodInfo>();
            for (int kind = 0; kind < 2; kind++) {
                int count = reader.readUnsignedShort(off);
                off += 2;
                for (int i = 0; i < count; i++) {
                    int acc = reader.readUnsignedShort(off);
                    String n = reader.readUTF8(off + 2, buf);
                    String d = reader.readUTF8(off + 4, buf);
                    AttrInfoList attrs = new AttrInfoList();
                    off = readAttributes(off + 6, buf, attrs);
                    if (kind == 0) {
                        fl.add(new FieldInfo(acc, n, d));
                    } else {
                        ml.add(new MethodInfo(this, ml.size(), acc, n, d, attrs));
                    }
                }
            }
            fields = new FieldInfoList(fl);
            methods = new MethodInfoList(ml);
            readAttributes(off, buf, null);
        } catch (RuntimeException e) {
            throw new IOException("not a readable class file", e);
        }
    }

    /** Reads an attribute table; returns the offset after it. */
    private int readAttributes(int off, char[] buf, AttrInfoList into) {
        int count = reader.readUnsignedShort(off);
        off += 2;
        for (int i = 0; i < count; i++) {
            String an = reader.readUTF8(off, buf);
            int len = reader.readInt(off + 2);
            int data = off + 6;
            if (into != null) {
                into.read(an, reader, data, len, buf);
            } else if (an.equals("SourceFile")) {
                sourceFile = reader.readUTF8(data, buf);
            }
            off = data + len;
        }
        return off;
    }

    /** The ASM tree of this class, for the analyses of the stand-in. */
    public synchronized ClassNode getClassNode() {
        if (node == null) {
            node = new ClassNode();
            reader.accept(node, 0);
        }
        return node;
    }

    public ConstantPool getCP() { return cp; }
    public FieldInfoList getFields() { return fields; }
    public InterfaceList getInterfaces() { return interfaces; }
    public MethodInfoList getMethods() { return methods; }
    public String getName() { return name; }
    public String getSuperName() { return superName; }
    public String getSourceFilename() { return sourceFile; }
    public int getAccess() { return access; }
}
