package com.ibm.wsaa.util.vars;

import java.util.Iterator;
import java.util.Map;

/**
 * Looks args[0] up in a map; args[1], when given, is the value for a key without one.
 */
public class GenericMapVar extends AbstractVar {

    private final Map map;
    private final String defaultValue;
    private final boolean ignoreCase;

    public GenericMapVar(Map map) {
        this(map, null, false);
    }

    /** defaultValue is the value of every key that the map lacks. */
    public GenericMapVar(Map map, String defaultValue) {
        this(map, defaultValue, false);
    }

    /** With ignoreCase, keys match whatever their case. */
    public GenericMapVar(Map map, boolean ignoreCase) {
        this(map, null, ignoreCase);
    }

    private GenericMapVar(Map map, String defaultValue, boolean ignoreCase) {
        this.map = map;
        this.defaultValue = defaultValue;
        this.ignoreCase = ignoreCase;
    }

    public String resolve(String varName, String[] args, VarTracker vt) throws VarException {
        if (args.length < 1 || args.length > 2) {
            throw new VarException(varName, args, "Invalid number of arguments.  Must be 1-2.");
        }
        Object val = map.get(args[0]);
        for (Iterator i = map.keySet().iterator(); val == null && ignoreCase && i.hasNext();) {
            Object key = i.next();
            if (args[0].equalsIgnoreCase(String.valueOf(key))) val = map.get(key);
        }
        if (val != null) return val.toString();
        if (args.length < 2 && defaultValue == null) {
            throw new VarException(varName, args, "Value not found and default not specified.");
        }
        vt.notifyVarNotFound(varName.length() == 0 ? args[0] : varName + "{" + args[0] + "}");
        return args.length > 1 ? args[1] : defaultValue;
    }
}
