/*
 * Expands variables of the form $type{args} in strings, handing each to the Var registered for
 * that type, first in this instance's map, then in the shared defaults. Arguments are split on
 * commas, and nested variables inside them are expanded first by recursion. resolveBoolean wraps
 * its input in $MB so the expanded text is evaluated as a condition.
 */
package com.ibm.dmh.ui.vars;

import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class VarResolver {
    
    private Map varMap = new HashMap();
    
    /**
     * Built-in types shared by all instances; setVar entries with the same key take precedence
     * over these.
     */
    private static Map defaultVarMap;
    
    static {
        Map map = new HashMap();
        map.put("MF", MFVar.singleton);
        map.put("MI", MIVar.singleton);
        map.put("MB", MBVar.singleton);
        map.put("E", new MapVar(System.getProperties()));
        map.put("A", new AVar());
        map.put("AT", new ATVar());
        map.put("UE", new UEVar());
        // Config values are added last and on their own, so a failure there is logged and leaves
        // the other defaults in place.
        try {
            map.put("C", new MapVar(ConfigMgr.getAllValues()));
        }
        catch (Exception e) {
            LoggerMgr.getMainLogger().logErr(1, e);
        }
        defaultVarMap = map;
    }
    
    public void setVar(String varString, Var v) {
        varMap.put(varString, v);
    }
    
    public boolean resolveBoolean(String s, Map runtimeArgs) throws WsaaException {
        // A null or empty condition counts as true.
        if (s == null || s.equals("")) {
            return true;
        }
        else {
            // The condition is nested in $MB, so its own variables are expanded first: with an
            // empty-named Var mapping n to 5, '${n} > 2' becomes '5 > 2' before evaluation.
            return resolveString( "$MB{"+s+"}", runtimeArgs ).equals("true");
        }
    }
    
    public String resolveString(String s, Map runtimeArgs) throws WsaaException {
        if ( s == null ) {
            return s;
        }
        if ( s.indexOf('$') == -1 ) {
            return s;
        }
        final int LOOK_FOR_DOLLAR_SIGN = 1;
        final int LOOK_FOR_START_BRACE = 2;
        final int LOOK_FOR_END_BRACE   = 3;
        
        // The state machine copies plain text, records the type between $ and {, then scans to the
        // matching }; x marks where uncopied text starts and x2 the $ of the current variable.
        int state = 1;
        StringBuffer sb = new StringBuffer(s.length());
        char[] chars = s.toCharArray();
        boolean hasInternalVar = false;
        String varType = null;
        String varVal = null;
        int x = 0;
        int x2 = 0;
        int depth = 0;
        // For 'a $AT{T,Name} b': at $ the text 'a ' is copied, at { the type AT is read, at } the
        // value T,Name goes to ATVar and its result is appended, and ' b' is added after the loop.
        for (int i = 0; i < chars.length; i++) {
            switch ( state ) {
                case LOOK_FOR_DOLLAR_SIGN:
                    if ( chars[i] == '$' ) {
                        sb.append(chars, x, i-x);
                        x = i;
                        x2 = i;
                        state = LOOK_FOR_START_BRACE;
                    }
                    break;
                case LOOK_FOR_START_BRACE:
                    if ( chars[i] == '{' ) {
                        varType = new String(chars,x+1,i-x-1);
                        x = i;
                        state = LOOK_FOR_END_BRACE;
                    }
                    break;
                case LOOK_FOR_END_BRACE:
                    // Inner braces raise depth so the variable ends at its own closing brace, and
                    // mark the value for recursive expansion.
                    if ( chars[i] == '{' ) {
                        depth++;
                        hasInternalVar = true;
                    }
                    else if ( chars[i] == '}' ) {
                        if ( depth > 0 ) {
                            depth--;
                        }
                        else {
                            varVal = new String(chars, x+1, i-x-1);
                            // Inner variables are expanded before the comma split, so commas they
                            // produce become argument separators.
                            varVal = hasInternalVar ? resolveString(varVal, runtimeArgs) : varVal;
                            Var resolver = (Var)varMap.get(varType);
                            if (resolver == null) {
                                resolver = (Var)defaultVarMap.get(varType);
                            }
                            // Unknown variable types are copied through unchanged
                            sb.append(resolver == null ? new String(chars,x2,i-x2+1) : resolver.resolve(StringUtils.split(varVal, ','), runtimeArgs));
                            x = i+1;
                            state = LOOK_FOR_DOLLAR_SIGN;
                        }
                    }
                    break;
            }
        }
        // Copies the text after the last complete variable.
        sb.append(chars, x, chars.length-x);
        return sb.toString();
    }
    
    
    /**
     * Demonstration: registers a MapVar under the empty type name so ${tschema} expands to the
     * configured database schema.
     */
    public static void main(String[] args) {
        
        Map map = new HashMap();
        map.put("tschema", ConfigMgr.get("Common.Database.schema"));
        Var xVar = new MapVar(map);
        VarResolver resolver = new VarResolver();
        resolver.setVar("", xVar);
        
        String s = "test ${tschema} test";
        try {
            System.out.println(resolver.resolveString(s, null));
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
}
