package com.ibm.etools.jca;

import com.ibm.etools.j2ee.common.DescriptorNode;
import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the connector model's ResourceAdapter: a resourceadapter element. Its settings are
 * read wherever they sit below it: as its children (1.0) or in its outbound-resourceadapter and
 * connection-definition (1.5); the first one found counts.
 */
public class ResourceAdapter extends DescriptorNode {
  public ResourceAdapter(Element element) {
    super(element);
  }

  private List<Element> below(String name) {
    List<Element> found = new ArrayList<>();
    NodeList nodes = element.getElementsByTagNameNS("*", name);
    for (int i = 0; i < nodes.getLength(); i++) {
      found.add((Element) nodes.item(i));
    }
    return found;
  }

  private String setting(String name) {
    List<Element> found = below(name);
    return found.isEmpty() ? null : text(found.get(0));
  }

  public String getManagedConnectionFactoryClass() {
    return setting("managedconnectionfactory-class");
  }

  public String getConnectionFactoryInterface() {
    return setting("connectionfactory-interface");
  }

  public String getConnectionFactoryImplClass() {
    return setting("connectionfactory-impl-class");
  }

  public String getConnectionInterface() {
    return setting("connection-interface");
  }

  public String getConnectionImplClass() {
    return setting("connection-impl-class");
  }

  public TransactionSupportKind getTransactionSupport() {
    return literal(TransactionSupportKind.class, setting("transaction-support"));
  }

  public boolean isReauthenticationSupport() {
    return "true".equalsIgnoreCase(setting("reauthentication-support"));
  }

  public EList getConfigProperties() {
    return list(below("config-property"), ConfigProperty::new);
  }
}
