// Stands in for com.ibm.toad.jan.construction.Analyze of the class-file analysis library (no
// registry serves it): the whole-program run. It reads the component configuration (the
// ClassFiles_InfoSource entries, the InfoSource of the analyzed member, BlackBoxSources and
// AnalysisScopeType), reads the analyzed (white-box) classes, and sends the reference graph,
// the hierarchy and a class-hierarchy call graph to the ProgressMonitor's watcher. Supertypes are
// looked up on the black-box class path, then in the running JDK.
package com.ibm.toad.jan.construction;

import com.ibm.toad.cfparse.ClassFile;
import com.ibm.toad.cfparse.ConstantPool;
import com.ibm.toad.cfparse.MethodInfo;
import com.ibm.toad.cfparse.utils.CPUtils;
import com.ibm.toad.jan.construction.builders.JavaInfoBuilder;
import com.ibm.toad.jan.construction.builders.javainfoimpl.JavaInfoImpl;
import com.ibm.toad.jan.coreapi.CG;
import com.ibm.toad.jan.coreapi.EHG;
import com.ibm.toad.jan.coreapi.MID;
import com.ibm.toad.jan.coreapi.RG;
import com.ibm.toad.utils.Strings;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipFile;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;

public class Analyze {

    private static final Pattern SOURCE = Pattern.compile(
        "ClassFiles_InfoSource\\(\\s*Name\\s*=\\s*\"([^\"]*)\";\\s*ClassPath\\s*=\\s*\\[([^\\]]*)\\]");
    private static final Pattern MEMBER_SOURCE = Pattern.compile("\\bInfoSource\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern BLACK_BOX = Pattern.compile("BlackBoxSources\\s*=\\s*\\[([^\\]]*)\\]");
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");
    private static final List<String> PRIMITIVES = Arrays.asList(
        "boolean", "char", "byte", "short", "int", "float", "long", "double", "void");

    public static void run(String config, Object a, JANConfiguration jc, Object b, Object c)
        throws JANExceptions.NoClassFilesToProcessFound, JANExceptions.MissingClasses, IOException {
        Map<String, List<String>> paths = new HashMap<String, List<String>>();
        for (Matcher m = SOURCE.matcher(config); m.find(); ) {
            paths.put(m.group(1), quoted(m.group(2)));
        }
        Map<String, String> whiteIndex = new LinkedHashMap<String, String>();
        for (Matcher m = MEMBER_SOURCE.matcher(config); m.find(); ) {
            for (String p : paths.getOrDefault(m.group(1), new ArrayList<String>())) {
                index(p, whiteIndex);
            }
        }
        Map<String, String> blackIndex = new HashMap<String, String>();
        for (Matcher m = BLACK_BOX.matcher(config); m.find(); ) {
            for (String name : quoted(m.group(1))) {
                for (String p : paths.getOrDefault(name, new ArrayList<String>())) {
                    index(p, blackIndex);
                }
            }
        }

        Map<String, ClassFile> white = new LinkedHashMap<String, ClassFile>();
        for (Map.Entry<String, String> e : whiteIndex.entrySet()) {
            ClassFile cf = read(e.getKey(), e.getValue());
            if (cf != null) {
                white.putIfAbsent(cf.getName(), cf);
            }
        }
        if (white.isEmpty()) {
            throw new JANExceptions.NoClassFilesToProcessFound("no class files to process");
        }
        ProgressMonitor.send(new ProgressMonitor.Msg("analyzing " + white.size() + " class files"));
        ProgressMonitor.send(new ProgressMonitor.DoneProcessingAllClassFiles(
            new JavaInfoBuilder(new JavaInfoImpl.Directory(white))));

        Map<String, ClassFile> found = new HashMap<String, ClassFile>();
        EHG ehg = new EHG(white, name -> found.computeIfAbsent(name, n -> {
            String entry = n.replace('.', '/') + ".class";
            return blackIndex.containsKey(entry) ? read(entry, blackIndex.get(entry)) : read(entry, null);
        }));
        missing(config, white, ehg);
        ProgressMonitor.send(new ProgressMonitor.Done(referenceGraph(white), ehg, jc.noCG ? null : callGraph(white, ehg)));
    }

    private static List<String> quoted(String s) {
        List<String> l = new ArrayList<String>();
        for (Matcher m = QUOTED.matcher(s); m.find(); ) {
            l.add(m.group(1));
        }
        return l;
    }

    /** Adds the class-file entries of a directory or archive to index (entry name to path). */
    private static void index(String path, Map<String, String> index) throws IOException {
        File f = new File(path);
        if (f.isDirectory()) {
            try (Stream<Path> s = Files.walk(f.toPath())) {
                s.filter(p -> p.toString().endsWith(".class")).forEach(p -> index.putIfAbsent(
                    f.toPath().relativize(p).toString().replace(File.separatorChar, '/'), path));
            }
        } else if (f.isFile()) {
            try (ZipFile z = new ZipFile(f)) {
                z.stream().filter(e -> e.getName().endsWith(".class"))
                    .forEach(e -> index.putIfAbsent(e.getName(), path));
            }
        }
    }

    /** Reads an entry from a directory or archive, or with a null path from the running JDK. */
    private static ClassFile read(String entry, String path) {
        try {
            if (path == null) {
                try (InputStream in = ClassLoader.getSystemResourceAsStream(entry)) {
                    return in == null ? null : new ClassFile(in);
                }
            }
            File f = new File(path);
            if (f.isDirectory()) {
                try (InputStream in = new FileInputStream(new File(f, entry))) {
                    return new ClassFile(in);
                }
            }
            try (ZipFile z = new ZipFile(f); InputStream in = z.getInputStream(z.getEntry(entry))) {
                return new ClassFile(in);
            }
        } catch (IOException e) {
            ProgressMonitor.send(new ProgressMonitor.Notice("cannot read " + entry + ": " + e));
            return null;
        }
    }

    /** Supertypes found nowhere: a notice in an open world, MissingClasses in a closed one. */
    private static void missing(String config, Map<String, ClassFile> white, EHG ehg)
        throws JANExceptions.MissingClasses {
        Set<String> seen = new LinkedHashSet<String>();
        List<String> todo = new ArrayList<String>();
        for (ClassFile cf : white.values()) {
            todo.addAll(EHG.supers(cf));
        }
        Strings.List missing = null;
        while (!todo.isEmpty()) {
            String t = todo.remove(todo.size() - 1);
            if (seen.add(t)) {
                ClassFile cf = ehg.find(t);
                if (cf == null) {
                    missing = new Strings.List(t, missing);
                    ProgressMonitor.send(new ProgressMonitor.Notice("class not found: " + t));
                } else {
                    todo.addAll(EHG.supers(cf));
                }
            }
        }
        if (missing != null && config.matches("(?s).*AnalysisScopeType\\s*=\\s*Closed\\(\\).*")) {
            throw new JANExceptions.MissingClasses(missing);
        }
    }

    /** Each analyzed class references the classes its constant pool names. */
    private static RG referenceGraph(Map<String, ClassFile> white) {
        RG rg = new RG();
        for (ClassFile cf : white.values()) {
            RG.Node from = rg.getOrAdd(cf.getName(), false);
            ConstantPool cp = cf.getCP();
            for (int i = 0; i < cp.length(); i++) {
                if (cp.getType(i) == 7) {
                    String t = cp.getAsJava(i);
                    t = t.indexOf('[') >= 0 ? t.substring(0, t.indexOf('[')) : t;
                    RG.Node to = PRIMITIVES.contains(t) ? from : rg.getOrAdd(t, !white.containsKey(t));
                    if (to != from && !from.refs.contains(to)) {
                        from.refs.add(to);
                    }
                }
            }
        }
        return rg;
    }

    /**
     * A call reaches the method it resolves to; a virtual or interface call also reaches every
     * override in the analyzed subtypes of its owner.
     */
    private static CG callGraph(Map<String, ClassFile> white, EHG ehg) {
        CG cg = new CG();
        for (ClassFile cf : white.values()) {
            for (int i = 0; i < cf.getMethods().length(); i++) {
                cg.add(new CG.Method(MID.getMID(cf, cf.getMethods().get(i))));
            }
        }
        for (ClassFile cf : white.values()) {
            for (int i = 0; i < cf.getMethods().length(); i++) {
                MethodInfo m = cf.getMethods().get(i);
                CG.Node caller = cg.getNode(MID.getMID(cf, m));
                for (AbstractInsnNode insn : m.getMethodNode().instructions) {
                    if (!(insn instanceof MethodInsnNode)) {
                        continue;
                    }
                    MethodInsnNode mi = (MethodInsnNode) insn;
                    String owner = CPUtils.internal2java(mi.owner);
                    String id = ehg.resolve(owner, mi.name, mi.desc) + "." + mi.name + mi.desc;
                    CG.Node target = cg.getNode(id) != null ? cg.getNode(id) : cg.add(new CG.SummaryNode(id));
                    caller.addEdge(target);
                    if (mi.getOpcode() != Opcodes.INVOKEVIRTUAL && mi.getOpcode() != Opcodes.INVOKEINTERFACE) {
                        continue;
                    }
                    for (String sub : ehg.subtypes(owner)) {
                        if (EHG.declares(white.get(sub), mi.name, mi.desc)) {
                            CG.Node override = cg.getNode(sub + "." + mi.name + mi.desc);
                            caller.addEdge(override);
                            if (target instanceof CG.SummaryNode) {
                                target.addEdge(override);
                            }
                        }
                    }
                }
            }
        }
        return cg;
    }
}
