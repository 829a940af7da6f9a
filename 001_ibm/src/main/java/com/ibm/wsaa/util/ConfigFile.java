package com.ibm.wsaa.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * One .cfg file (format: see ConfigMgr). Values are kept under "Section.key", or "key" for the
 * keys before the first section; the lines are kept as read so that save() only changes the
 * lines of the values that were set.
 */
public class ConfigFile {

    final String name;
    final File file;
    private final List lines;
    private final Map values = new LinkedHashMap();
    private final Map sections = new LinkedHashMap();   // section name (null for none) -> its last line
    private final Map lineOf = new HashMap();           // "Section.key" -> its line
    private boolean changed;

    /** Reads the file; each line that is not a comment, a section or a key=value is added to errors. */
    ConfigFile(File file, List errors) throws IOException {
        this.file = file;
        this.name = file.getName().substring(0, file.getName().length() - ".cfg".length());
        this.lines = new ArrayList(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        String section = null;
        for (int i = 0; i < lines.size(); i++) {
            String line = ((String) lines.get(i)).trim();
            if (line.length() == 0 || line.startsWith("#") || line.startsWith(";")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).trim();
                sections.put(section, Integer.valueOf(i));
            }
            else if (line.indexOf('=') > 0) {
                int eq = line.indexOf('=');
                String key = qualify(section, line.substring(0, eq).trim());
                values.put(key, line.substring(eq + 1).trim());
                lineOf.put(key, Integer.valueOf(i));
                sections.put(section, Integer.valueOf(i));
            }
            else {
                errors.add(file.getPath() + " line " + (i + 1) + ": not a [Section] or a key=value: " + line);
            }
        }
    }

    private static String qualify(String section, String key) {
        return section == null ? key : section + "." + key;
    }

    /** The value under "Section.key" (or "key"), or defaultValue. */
    public String getValue(String key, String defaultValue) {
        String v = (String) values.get(key);
        return v == null ? defaultValue : v;
    }

    /** The section names in file order; null stands for the keys before the first section. */
    public Collection getSectionNames() {
        return new LinkedHashSet(sections.keySet());
    }

    boolean hasSection(String section) {
        return sections.containsKey(section);
    }

    /** The keys of one section (without the section name) and their values. */
    Hashtable getSection(String section) {
        Hashtable h = new Hashtable();
        String prefix = section + ".";
        for (Iterator i = values.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            String key = (String) e.getKey();
            if (key.startsWith(prefix)) h.put(key.substring(prefix.length()), e.getValue());
        }
        return h;
    }

    Map getValues() {
        return values;
    }

    /** Sets "Section.key": its line is rewritten, or a line is added at the end of its section. */
    void set(String key, String value) {
        Integer at = (Integer) lineOf.get(key);
        if (at != null) {
            String l = (String) lines.get(at.intValue());
            lines.set(at.intValue(), l.substring(0, l.indexOf('=') + 1) + value);
        }
        else {
            int dot = key.lastIndexOf('.');
            String section = dot == -1 ? null : key.substring(0, dot);
            Integer last = (Integer) sections.get(section);
            if (last == null && section != null) {
                lines.add("[" + section + "]");
            }
            at = Integer.valueOf(last != null ? last.intValue() + 1 : section != null ? lines.size() : 0);
            shift(lineOf, at.intValue());
            shift(sections, at.intValue());
            lines.add(at.intValue(), key.substring(dot + 1) + "=" + value);
            lineOf.put(key, at);
            sections.put(section, at);
        }
        values.put(key, value);
        changed = true;
    }

    private static void shift(Map indexes, int from) {
        for (Iterator i = indexes.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            int v = ((Integer) e.getValue()).intValue();
            if (v >= from) e.setValue(Integer.valueOf(v + 1));
        }
    }

    void save() throws IOException {
        if (changed) Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        changed = false;
    }
}
