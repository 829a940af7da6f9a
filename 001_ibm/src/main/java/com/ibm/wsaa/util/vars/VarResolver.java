package com.ibm.wsaa.util.vars;

import com.ibm.wsaa.util.ExpressionSolver;
import com.ibm.wsaa.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Resolves ${name{arg,...}} references with the variable added under name, and ${arg,...} with
 * the one added under "". References may be nested (${A{${x}}}); the inner ones are resolved
 * first. A reference that cannot be resolved stays as it is and is reported by
 * getTrackerWarnings(), with the misses recorded by the trackers.
 */
public class VarResolver {

    private final Map vars = new HashMap();       // name -> AbstractVar
    private final Map trackers = new HashMap();   // name -> VarTracker
    private final VarTracker ownTracker = new VarTracker(false, true);

    public VarResolver() {
    }

    /** Adds a variable; vt receives its misses (when null, they are warnings of this resolver). */
    public void addVar(String name, AbstractVar var, VarTracker vt) {
        vars.put(name, var);
        trackers.put(name, vt == null ? ownTracker : vt);
    }

    /** The warnings of this resolver and of the trackers of its variables. */
    public Collection getTrackerWarnings() {
        List l = new ArrayList(ownTracker.warnings);
        List seen = new ArrayList();
        for (Iterator i = trackers.values().iterator(); i.hasNext();) {
            VarTracker vt = (VarTracker) i.next();
            if (vt != ownTracker && !seen.contains(vt)) {
                seen.add(vt);
                l.addAll(vt.warnings);
            }
        }
        return l;
    }

    /** Solves s, once resolved, with ExpressionSolver.solveBoolean. */
    public boolean resolveBoolean(String s) {
        return ExpressionSolver.solveBoolean(resolveString(s));
    }

    public String resolveString(String s) {
        if (s == null || s.indexOf("${") == -1) return s;
        StringBuffer sb = new StringBuffer(s.length());
        int pos = 0;
        int start;
        while ((start = s.indexOf("${", pos)) != -1) {
            // find the matching '}'
            int depth = 0;
            int end = -1;
            for (int i = start + 2; i < s.length() && end == -1; i++) {
                if (s.charAt(i) == '{') depth++;
                else if (s.charAt(i) == '}' && depth-- == 0) end = i;
            }
            if (end == -1) break;
            sb.append(s, pos, start);
            sb.append(resolveRef(s.substring(start, end + 1), resolveString(s.substring(start + 2, end))));
            pos = end + 1;
        }
        sb.append(s.substring(pos));
        return sb.toString();
    }

    /** The value of one reference, given its text and its resolved content. */
    private String resolveRef(String ref, String content) {
        String name = "";
        String args = content;
        int brace = content.indexOf('{');
        if (brace != -1 && content.endsWith("}")) {
            name = content.substring(0, brace);
            args = content.substring(brace + 1, content.length() - 1);
        }
        AbstractVar var = (AbstractVar) vars.get(name);
        if (var == null) {
            ownTracker.warnings.add("Unknown variable " + ref + ".");
            return ref;
        }
        try {
            return var.resolve(name, StringUtils.split(args, ','), (VarTracker) trackers.get(name));
        }
        catch (VarException e) {
            ownTracker.warnings.add(e.getMessage());
            return ref;
        }
    }
}
