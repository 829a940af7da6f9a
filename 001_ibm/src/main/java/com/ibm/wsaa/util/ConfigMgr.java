package com.ibm.wsaa.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The configuration registry: the values of the <code>&lt;File&gt;.cfg</code> files found in the
 * directories of the search path given to {@link #load(String)}.
 * <p>
 * <b>File format.</b> A .cfg file is UTF-8 text, read line by line:
 * <pre>
 * # a comment (so is a line starting with ';'); blank lines are ignored
 * key=value            a key before the first section: read as File.key
 * [Section]
 * key=value            read as File.Section.key
 * password={xor}...    an encoded value (see PasswordUtil), returned decoded by get()
 * </pre>
 * Keys and values are trimmed; there is no quoting or continuation. A key may itself contain dots:
 * <code>[A]</code> + <code>b.c=1</code> and <code>[A.b]</code> + <code>c=1</code> both give
 * <code>File.A.b.c</code>. When two directories of the search path hold a file of the same name,
 * the one in the earlier directory is used. Lines that cannot be read are reported through
 * {@link #loadErrorsException}.
 */
public class ConfigMgr {

    /** The problems of the last load or reload, or null when there were none. */
    public static ConfigRuntimeException loadErrorsException;

    private static volatile String[] searchPaths = new String[0];
    private static volatile Map files = new LinkedHashMap();     // file name (without .cfg) -> ConfigFile

    /** Sets the search path (directories separated by File.pathSeparator) and loads it. */
    public static synchronized void load(String pathList) {
        List l = new ArrayList();
        String[] parts = pathList.split(File.pathSeparator);
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].trim().length() > 0) l.add(parts[i].trim());
        }
        searchPaths = (String[]) l.toArray(new String[l.size()]);
        reload();
    }

    /** Reads the .cfg files of the search path again. */
    public static synchronized void reload() {
        Map m = new LinkedHashMap();
        List errors = new ArrayList();
        for (int i = 0; i < searchPaths.length; i++) {
            File[] cfgs = new File(searchPaths[i]).listFiles((d, n) -> n.endsWith(".cfg"));
            if (cfgs == null) {
                errors.add("Not a readable directory: " + searchPaths[i]);
                continue;
            }
            Arrays.sort(cfgs);
            for (int j = 0; j < cfgs.length; j++) {
                try {
                    ConfigFile cf = new ConfigFile(cfgs[j], errors);
                    if (!m.containsKey(cf.name)) m.put(cf.name, cf);
                }
                catch (IOException e) {
                    errors.add("Cannot read " + cfgs[j] + ": " + e);
                }
            }
        }
        files = m;
        loadErrorsException = errors.isEmpty() ? null : new ConfigRuntimeException(StringUtils.join(errors.iterator(), "\n"));
    }

    public static String[] getConfigSearchPaths() {
        return searchPaths.clone();
    }

    /** The file named, without ".cfg" (ConfigRuntimeException if there is none). */
    public static ConfigFile getConfigFile(String name) {
        ConfigFile cf = (ConfigFile) files.get(name);
        if (cf == null) {
            throw new ConfigRuntimeException("Configuration file [" + name + ".cfg] not found in ["
                + StringUtils.join(searchPaths, File.pathSeparator) + "]");
        }
        return cf;
    }

    /** The values of one file ("Common.cfg" or "Common") under their keys without the file name. */
    public static Map getConfigMap(String fileName) {
        String name = fileName.endsWith(".cfg") ? fileName.substring(0, fileName.length() - 4) : fileName;
        return new LinkedHashMap(getConfigFile(name).getValues());
    }

    /** Every value, under its full key File.Section.key (encoded values as stored). */
    public static Hashtable getAllValues() {
        Hashtable h = new Hashtable();
        for (Iterator i = files.values().iterator(); i.hasNext();) {
            ConfigFile cf = (ConfigFile) i.next();
            for (Iterator j = cf.getValues().entrySet().iterator(); j.hasNext();) {
                Map.Entry e = (Map.Entry) j.next();
                h.put(cf.name + "." + e.getKey(), e.getValue());
            }
        }
        return h;
    }

    /** The keys and values of the section "File.Section" (ConfigRuntimeException if there is none). */
    public static Hashtable getSection(String name) {
        int dot = name.indexOf('.');
        ConfigFile cf = dot == -1 ? null : (ConfigFile) files.get(name.substring(0, dot));
        if (cf == null || !cf.hasSection(name.substring(dot + 1))) {
            throw new ConfigRuntimeException("Configuration section [" + name + "] not found");
        }
        return cf.getSection(name.substring(dot + 1));
    }

    private static String getRaw(String key) {
        int dot = key.indexOf('.');
        ConfigFile cf = dot == -1 ? null : (ConfigFile) files.get(key.substring(0, dot));
        return cf == null ? null : cf.getValue(key.substring(dot + 1), null);
    }

    public static boolean isEncoded(String key) {
        String v = getRaw(key);
        return v != null && v.startsWith(PasswordUtil.PREFIX);
    }

    /** The value of File.Section.key or File.key, decoded if encoded; ConfigRuntimeException if missing. */
    public static String get(String key) {
        String v = get(key, (String) null);
        if (v == null) throw new ConfigRuntimeException("Configuration value [" + key + "] not found");
        return v;
    }

    public static String get(String key, String defaultValue) {
        String v = getRaw(key);
        if (v == null) return defaultValue;
        if (!v.startsWith(PasswordUtil.PREFIX)) return v;
        try {
            return PasswordUtil.decode(v);
        }
        catch (SecurityException e) {
            throw new ConfigRuntimeException("Configuration value [" + key + "]: " + e.getMessage());
        }
    }

    /** True only for "true" (any case). */
    public static boolean getBoolean(String key) {
        return get(key).trim().equalsIgnoreCase("true");
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String v = get(key, (String) null);
        return v == null ? defaultValue : v.trim().equalsIgnoreCase("true");
    }

    public static int getInt(String key) {
        String v = get(key);
        try {
            return Integer.parseInt(v.trim());
        }
        catch (NumberFormatException e) {
            throw new ConfigRuntimeException("Configuration value [" + key + "] is not a number: [" + v + "]");
        }
    }

    public static int getInt(String key, int defaultValue) {
        return get(key, (String) null) == null ? defaultValue : getInt(key);
    }

    /**
     * A time span in milliseconds: numbers with units d, h, m, s or ms ("1d 12h", "90s"), a bare
     * number being milliseconds; "never" gives Long.MAX_VALUE.
     */
    private static final long[] TIME_UNITS = { 1, 86400000L, 3600000L, 60000L, 1000L, 1 };

    public static long getTime(String key) {
        String v = get(key);
        try {
            if (v.trim().equalsIgnoreCase("never")) return Long.MAX_VALUE;
            Matcher m = Pattern.compile("\\s*(\\d+)\\s*(ms|d|h|m|s|)").matcher(v);
            long t = 0;
            int end = 0;
            while (m.find() && m.start() == end) {
                t += Long.parseLong(m.group(1)) * TIME_UNITS[Arrays.asList("ms", "d", "h", "m", "s", "").indexOf(m.group(2))];
                end = m.end();
            }
            if (end == 0 || v.substring(end).trim().length() > 0) throw new NumberFormatException(v);
            return t;
        }
        catch (NumberFormatException e) {
            throw new ConfigRuntimeException("Configuration value [" + key + "] is not a time: [" + v + "]");
        }
    }

    /** Sets File.Section.key (or File.key) in its loaded file, encoded if encode is set; see save(). */
    public static synchronized void set(String key, String value, boolean encode) {
        int dot = key.indexOf('.');
        getConfigFile(dot == -1 ? key : key.substring(0, dot))
            .set(key.substring(dot + 1), encode ? PasswordUtil.encode(value) : value);
    }

    /** Writes the files changed by set() back to where they were read from. */
    public static synchronized void save() {
        for (Iterator i = files.values().iterator(); i.hasNext();) {
            ConfigFile cf = (ConfigFile) i.next();
            try {
                cf.save();
            }
            catch (IOException e) {
                throw new ConfigRuntimeException("Cannot write " + cf.file + ": " + e);
            }
        }
    }
}
