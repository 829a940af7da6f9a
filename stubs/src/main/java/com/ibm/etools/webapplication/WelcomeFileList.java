package com.ibm.etools.webapplication;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;

/** Stand-in for the web application model's welcome file list: a welcome-file-list element. */
public class WelcomeFileList extends DescriptorNode {
  public WelcomeFileList(Element element) {
    super(element);
  }

  public EList getFile() {
    return list("welcome-file", WelcomeFile::new);
  }
}
