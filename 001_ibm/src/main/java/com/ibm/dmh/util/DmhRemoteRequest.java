package com.ibm.dmh.util;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A request to the remote request server on the host (the Common.RemoteRequest settings:
 * protocol, hostname, port and webPath, each falling back to Common.WsaaWebApp). The request name
 * is the last part of the path; the query items are posted form encoded. The answer is an XML
 * document, read on first use:
 * <ul>
 * <li>a Message element (attribute number, Token children with attribute name and the token as
 * text) reports an error, as getResponseMessage();</li>
 * <li>other elements hold the results, read by getDocument(), nodeInt() and, for a file, as
 * Base64 text, by getFile() / getFileContents().</li>
 * </ul>
 */
public class DmhRemoteRequest {

    private String request = null;
    private StringBuffer query = new StringBuffer();
    private Document document = null;

    public void setRemoteRequest(String request) {
        this.request = request;
    }

    public void addQueryItem(String name, String value) {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(DmhURLEncoder.dmhEncode(name)).append('=').append(DmhURLEncoder.dmhEncode(value));
    }

    /**
     * The answer of the server, sent on first use. A failure to reach the server throws
     * DmhException.
     */
    public Document getDocument() {
        if (document == null) {
            try {
                String base = "Common.RemoteRequest.";
                String webApp = "Common.WsaaWebApp.";
                int port = ConfigMgr.getInt(base + "port", ConfigMgr.getInt(webApp + "port", -1));
                URL url = new URL(ConfigMgr.get(base + "protocol", ConfigMgr.get(webApp + "protocol", "http")),
                    ConfigMgr.get(base + "hostname", ConfigMgr.get(webApp + "hostname")), port,
                    "/" + ConfigMgr.get(base + "webPath", ConfigMgr.get(webApp + "webPath", "")) + "/" + request);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = c.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
                InputStream in = c.getInputStream();
                try {
                    document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                throw new DmhException("Remote request " + request, e);
            }
        }
        return document;
    }

    /**
     * The message of the answer, or null when the request succeeded.
     */
    public WsaaMessage getResponseMessage() {
        NodeList nl = getDocument().getElementsByTagName("Message");
        if (nl.getLength() == 0) {
            return null;
        }
        Element m = (Element) nl.item(0);
        NodeList tokens = m.getElementsByTagName("Token");
        String[] names = new String[tokens.getLength()];
        String[] values = new String[tokens.getLength()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Element) tokens.item(i)).getAttribute("name");
            values[i] = tokens.item(i).getTextContent();
        }
        return MsgMgr.getDmhMessage(Integer.valueOf(m.getAttribute("number").trim()), names, values);
    }

    /**
     * The integer in the first element of that name, or defaultValue if there is none.
     */
    public int nodeInt(String name, int defaultValue) {
        NodeList nl = getDocument().getElementsByTagName(name);
        try {
            return nl.getLength() == 0 ? defaultValue : Integer.parseInt(nl.item(0).getTextContent().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The file in the element of that name, its bytes decoded with the given encoding (the
     * platform's when it is empty, as the member's default is off MVS).
     */
    public String getFileContents(String name, String encoding) throws IOException {
        NodeList nl = getDocument().getElementsByTagName(name);
        if (nl.getLength() == 0) {
            throw new IOException("No " + name + " in the answer to " + request);
        }
        byte[] bytes = Base64.getMimeDecoder().decode(nl.item(0).getTextContent());
        return encoding.length() == 0 ? new String(bytes) : new String(bytes, encoding);
    }

    public Reader getFile(String name, String encoding) {
        try {
            return new StringReader(getFileContents(name, encoding));
        } catch (IOException e) {
            throw new DmhException("Reading " + name, e);
        }
    }

    /**
     * Asks the server whether a container (a library or directory of the resource manager type
     * rmType) exists: null if it does, else the message of the server (5156 when it is missing).
     */
    public static WsaaMessage containerExists(String name, String rmType) {
        DmhRemoteRequest r = new DmhRemoteRequest();
        r.setRemoteRequest("containerExists");
        r.addQueryItem("name", name);
        r.addQueryItem("type", rmType);
        return r.getResponseMessage();
    }
}
