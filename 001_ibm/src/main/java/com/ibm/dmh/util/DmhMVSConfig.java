/*
 * Looks up host settings by name, either from ConfigMgr or, when the current request is
 * post-processed on MVS, from a map filled by a single "getSettings" remote request. Each get
 * first calls initialize, which builds the static map under the class lock on first MVS use; later
 * calls reuse it.
 */
package com.ibm.dmh.util;

import com.ibm.wsaa.util.ConfigMgr;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * Host settings/configuration
 */
public class DmhMVSConfig {

    /**
     * Maps each setting element's tag name to its value; stays null until the first lookup in MVS
     * mode.
     */
    static Map settings = null;

    
    private DmhMVSConfig() {
    }

    
    private static synchronized void initialize() {
        
        // Off MVS, get reads ConfigMgr instead, so no remote request is made.
        if (!DmhRequest.currentRequest().isPostProcessingOnMVS()) {
            return;
        }

        if (settings == null) {

            // Get the values from the host
            DmhRemoteRequest request = new DmhRemoteRequest();
            request.setRemoteRequest("getSettings");
            Document doc = request.getDocument();
            
            settings = new HashMap();
            NodeList settingsList = doc.getElementsByTagName("Settings");
            for (int sl=0; sl<settingsList.getLength(); sl++) {               

                NodeList settingNodes = settingsList.item(sl).getChildNodes();
                for (int s=0; s<settingNodes.getLength(); s++) {
                    Node node = settingNodes.item(s);
                    if (node.getNodeType() != Node.ELEMENT_NODE)
                        continue;
                    
                    Element setting = (Element)node;

                    String name = setting.getTagName();
                    Node value = setting.getFirstChild();

                    // Use the nested CDATA section if it exists
                    if ((value != null) && (value.getFirstChild() != null) && (value.getFirstChild().getNodeType() == Node.CDATA_SECTION_NODE)) {
                        value = value.getFirstChild();
                    }

                    String v = (value != null) ? value.getNodeValue() : null;
                    settings.put(name, v);
                }
            }
        }
    }
    
    
    public static String get(String name) {
        initialize();
        String value = null;
        if (DmhRequest.currentRequest().isPostProcessingOnMVS()) {
            // Names missing from the host's reply give null, so the two-argument get returns its
            // default.
            value = (String)settings.get(name);
        } else {
            value = ConfigMgr.get(name, (String) null);
        }
        return value;
    }
    
    public static String get(String name, String defaultValue) {
        initialize();
        String value = get(name);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

}
