// Stands in for com.ibm.toad.jan.coreapi.EHG of the class-file analysis library (no registry
// serves it): the hierarchy of a whole-program run: the analyzed classes, their supertypes found
// on the class path or in the running JDK, and the analyzed subtypes of each type.
package com.ibm.toad.jan.coreapi;

import com.ibm.toad.cfparse.ClassFile;
import com.ibm.toad.cfparse.MethodInfoList;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class EHG {

    private final Map<String, ClassFile> analyzed;
    private final Function<String, ClassFile> classPath;
    private final Map<String, List<String>> children = new HashMap<String, List<String>>();

    /** classPath finds a class (Java name) outside the analyzed ones, or gives null. */
    public EHG(Map<String, ClassFile> analyzed, Function<String, ClassFile> classPath) {
        this.analyzed = analyzed;
        this.classPath = classPath;
        for (ClassFile cf : analyzed.values()) {
            for (String s : supers(cf)) {
                children.computeIfAbsent(s, k -> new ArrayList<String>()).add(cf.getName());
            }
        }
    }

    public ClassFile find(String name) {
        ClassFile cf = analyzed.get(name);
        return cf != null ? cf : classPath.apply(name);
    }

    public boolean isAnalyzed(String name) {
        return analyzed.containsKey(name);
    }

    public static List<String> supers(ClassFile cf) {
        List<String> l = new ArrayList<String>();
        if (cf.getSuperName() != null) {
            l.add(cf.getSuperName());
        }
        for (int i = 0; i < cf.getInterfaces().length(); i++) {
            l.add(cf.getInterfaces().getInterfaceName(i));
        }
        return l;
    }

    public static boolean declares(ClassFile cf, String name, String desc) {
        MethodInfoList ml = cf.getMethods();
        for (int i = 0; i < ml.length(); i++) {
            if (ml.get(i).getName().equals(name) && ml.get(i).getDesc().equals(desc)) {
                return true;
            }
        }
        return false;
    }

    /** The class declaring the method that a call of name+desc on type resolves to, else type. */
    public String resolve(String type, String name, String desc) {
        Deque<String> todo = new ArrayDeque<String>();
        Set<String> seen = new LinkedHashSet<String>();
        todo.add(type);
        while (!todo.isEmpty()) {
            String t = todo.poll();
            ClassFile cf = seen.add(t) ? find(t) : null;
            if (cf != null) {
                if (declares(cf, name, desc)) {
                    return t;
                }
                todo.addAll(supers(cf));
            }
        }
        return type;
    }

    /** The analyzed classes below type, at any depth. */
    public Set<String> subtypes(String type) {
        Set<String> result = new LinkedHashSet<String>();
        Deque<String> todo = new ArrayDeque<String>();
        todo.add(type);
        while (!todo.isEmpty()) {
            for (String c : children.getOrDefault(todo.poll(), new ArrayList<String>())) {
                if (result.add(c)) {
                    todo.add(c);
                }
            }
        }
        return result;
    }
}
