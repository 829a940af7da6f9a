package com.ibm.wsaa.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * The text of a file, with $TYPE{key} references that can be replaced from a map or a bundle.
 */
public class FileContents {

    private String contents;

    public FileContents() {
    }

    public void readFile(String fileName, String encoding) throws IOException {
        readFile(new File(fileName), encoding);
    }

    public void readFile(File file, String encoding) throws IOException {
        contents = new String(Files.readAllBytes(file.toPath()), Charset.forName(encoding));
    }

    public String getContents() {
        return contents;
    }

    public void insertVars(String varType, ResourceBundle rb, boolean toValidXml, boolean mustExist)
        throws IOException {
        Map m = new HashMap();
        for (Enumeration e = rb.getKeys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            m.put(key, rb.getString(key));
        }
        insertVars(varType, m, toValidXml, mustExist);
    }

    /**
     * Replaces each $varType{key} with the value of key in values. toValidXml escapes the values
     * for XML text. A key without a value is an IOException when mustExist is set and is left as
     * it is otherwise.
     */
    public void insertVars(String varType, Map values, boolean toValidXml, boolean mustExist)
        throws IOException {
        String start = "$" + varType + "{";
        StringBuffer sb = new StringBuffer(contents.length());
        int pos = 0;
        int i;
        while ((i = contents.indexOf(start, pos)) != -1) {
            int end = contents.indexOf('}', i + start.length());
            if (end == -1) break;
            Object val = values.get(contents.substring(i + start.length(), end));
            sb.append(contents, pos, i);
            if (val != null) {
                sb.append(toValidXml ? StringUtils.toValidXml(val.toString()) : val.toString());
            }
            else if (mustExist) {
                throw new IOException("No value for " + contents.substring(i, end + 1));
            }
            else {
                sb.append(contents, i, end + 1);
            }
            pos = end + 1;
        }
        sb.append(contents.substring(pos));
        contents = sb.toString();
    }
}
