package com.ibm.wsaa.util;

import com.ibm.wsaa.util.vars.VarResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Loads an XML file: reads its text, resolves its ${...} variables with a VarResolver, then
 * parses it (no external entities are loaded).
 */
public class XmlLoader {

    private final Document document;

    /** Loads the file (a path). A null encoding means the one the XML declaration names, else UTF-8. */
    public XmlLoader(String fileName, String encoding, VarResolver vr) throws Exception {
        this(fileName, new String[0], encoding, vr, true);
    }

    /** Loads the file, found as it is or in the first directory of searchPaths that holds it. */
    public XmlLoader(String fileName, String[] searchPaths, String encoding, VarResolver vr) throws Exception {
        this(fileName, searchPaths, encoding, vr, true);
    }

    /** As above; without resolveVars the text is parsed as it is. */
    public XmlLoader(String fileName, String[] searchPaths, String encoding, VarResolver vr, boolean resolveVars)
        throws Exception {
        File file = new File(fileName);
        for (int i = 0; !file.isFile() && searchPaths != null && i < searchPaths.length; i++) {
            file = new File(searchPaths[i], fileName);
        }
        if (!file.isFile()) {
            throw new FileNotFoundException(fileName + " not found in ["
                + StringUtils.join(searchPaths == null ? new String[0] : searchPaths, File.pathSeparator) + "]");
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (encoding == null) {
            Matcher m = Pattern.compile("^<\\?xml[^>]*encoding=[\"']([^\"']+)").matcher(new String(bytes, StandardCharsets.ISO_8859_1));
            encoding = m.find() ? m.group(1) : "UTF-8";
        }
        String text = new String(bytes, encoding);
        if (text.startsWith("\uFEFF")) text = text.substring(1);
        if (resolveVars && vr != null) text = vr.resolveString(text);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
    }

    public Document getDocument() {
        return document;
    }

    public Element getRootElement() {
        return document.getDocumentElement();
    }
}
