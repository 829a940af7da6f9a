/*
 * Loads analyzer definitions from an XML resource and answers lookups by analyzer type, each one
 * an XPath evaluated from the loaded root. A type T is defined by an analyzer[@type="T"] element
 * that carries element-name and presentation-name-xpath attributes plus property, property-set,
 * indexed-property and child entries. All state is one static root element that init replaces, and
 * most lookups assert that it has been set. The generate methods and main walk every analyzer
 * element and print configuration sections and i18n lines built from those same lookups.
 */
package com.ibm.assetlocator.analyzer.was;

import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.xml.XMLParser;
import com.ibm.assetlocator.util.xml.XPathUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

/**
 * 
 * Class that encapsulates XMLConfigAnalyzer tool configuration
 *
 */
public class XMLConfigAnalyzerConfiguration {
	/**
	 * Shared by every caller in the process. It is null until init succeeds and is cleared again
	 * at the start of each init call.
	 */
	private static Element rootElement = null;
	
	/**
	 * Returns the element name that identifies the descriptor 
	 * of the analyzer instance of the specified analyzer type.
	 */ 
	public static String getElementNameFor(String analyzerType) throws AssetLocatorException {
		AssertUtil.pre(null != rootElement);
		AssertUtil.pre(null != rootElement);
		// For type T this selects the element-name attribute of analyzer[@type="T"].
		// XMLConfigAnalyzer compares that value with the node name of each element it analyzes.
		String xpath = "analyzer[@type=\"" + analyzerType + "\"]" + "/@element-name";
		return XPathUtil.getStringProperty(rootElement, xpath);
	}

	public static String getPresentationNameXPath(String analyzerType) throws AssetLocatorException {
		String xpath = "analyzer[@type=\"" + analyzerType + "\"]" + "/@presentation-name-xpath";
		return XPathUtil.getStringProperty(rootElement, xpath);                         
	}	
	
	public static Property[] getProperties(String analyzerType) throws AssetLocatorException {
		AssertUtil.pre(null != rootElement);
		String xpath = "analyzer[@type=\"" + analyzerType + "\"]" + "/property";
		// Each property element yields one row of [name, xpath], in document order.
		String[] propertyXPath = { "@name", "@xpath" };
		List valueSets = XPathUtil.getStringPropertySet(rootElement, xpath, propertyXPath);
		int len = valueSets.size();
		Property[] parray = new Property[len];
		for(int i=0;i<len;i++) {
			String[] s=(String[]) valueSets.get(i);
			parray[i] = new Property(s[0], s[1]);
		}
        return parray;
	}
	
	public static Property getProperty(String analyzerType, String propName) throws AssetLocatorException {
		AssertUtil.pre(null != rootElement);
		// Combines the given name with the xpath attribute of the single matching property
		// element.
		String xpath = "analyzer[@type=\"" + analyzerType + "\"]" + "/property[@name=\"" + propName + "\"]/@xpath";
		String pxpath = XPathUtil.getStringProperty(rootElement, xpath);
		return new Property(propName, pxpath);
	}
	
	/**
	 * The base-xpath, table and nested property entries are read relative to each property-set
	 * element, not the root. This keeps every set's members separate.
	 */
	public static PropertySet[] getPropertySets(String analyzerType) throws AssetLocatorException {
		AssertUtil.pre(null != rootElement);
		String childxpath = "analyzer[@type=\"" + analyzerType + "\"]" + "/property-set";
		Element[] plist = XPathUtil.getChildren(rootElement, childxpath);
		PropertySet[] plistArray = new PropertySet[plist.length];
		for(int i=0;i<plist.length;i++) {
			String basePath = XPathUtil.getStringProperty(plist[i], "@base-xpath");
			String table = XPathUtil.getStringProperty(plist[i], "@table");
			List properties = XPathUtil.getStringPropertySet(plist[i], "property", new String[] {"@name", "@xpath"});
			int plen = properties.size();
			Property[] pArray = new Property[plen];
			for(int j=0;j<plen;j++) {
				String[] s = (String[]) properties.get(j);
				String name = s[0];
				String xpath = s[1];
				pArray[j] = new Property(name, xpath);
			}
			plistArray[i] = new PropertySet(table, basePath, pArray);
		}
        return plistArray;
	}

	
	public static IndexedProperty[] getIndexedProperties(String analyzerType) throws AssetLocatorException {
		AssertUtil.pre(null != rootElement);
		String xpath = "analyzer[@type=\"" + analyzerType + "\"]" + "/indexed-property";
		// The attribute order table, name, xpath matches the argument order of the IndexedProperty
		// constructor.
		String[] propertyXPath = { "@table", "@name", "@xpath" };
		List valueSets = XPathUtil.getStringPropertySet(rootElement, xpath, propertyXPath);
		int len = valueSets.size();
		IndexedProperty[] parray = new IndexedProperty[len];
		for(int i=0;i<len;i++) {
			String[] s=(String[]) valueSets.get(i);
			parray[i] = new IndexedProperty(s[0], s[1], s[2]);
		}
        return parray;
	}

	public static IndexedProperty getIndexedProperty(String analyzerType, String propName) throws AssetLocatorException {
		AssertUtil.pre(null != rootElement);
		// The path ends in "/@" so that both attributes of the same indexed-property element can
		// be read by appending their names.
		String xpath = "analyzer[@type=\"" + analyzerType + "\"]" + "/indexed-property[@name=\"" + propName + "\"]/@";
		String pxpath = XPathUtil.getStringProperty(rootElement, xpath+"xpath");
		String pTableName = XPathUtil.getStringProperty(rootElement, xpath+"table");
		return new IndexedProperty(pTableName, propName, pxpath);
	}
	
	
	public static Child[] getChildren(String analyzerType) throws AssetLocatorException {
		AssertUtil.pre(null != rootElement);
		String xpath = "analyzer[@type=\"" + analyzerType + "\"]" + "/child";
		// The child's type becomes the analyzer type of the XMLConfigDescriptor that
		// XMLConfigAnalyzer queues for the matched sub-elements.
		String[] propertyXPath = { "@type", "@xpath" };
		List valueSets = XPathUtil.getStringPropertySet(rootElement, xpath, propertyXPath);
		Child[] ca = new Child[valueSets.size()]; 
		int len = ca.length;
		for(int i=0;i<len;i++) {
			String[] s=(String[]) valueSets.get(i);
			ca[i] = new Child(s[0], s[1]);
		}
        return ca;
	}
	
	public static Child getChild(String analyzerType, String childType) throws AssetLocatorException {
		AssertUtil.pre(null != rootElement);
		String xpath = "analyzer[@type=\"" + analyzerType + "\"]" + "/child[@type=\"" + childType + "\"]" + "/@xpath";
		String cxpath = XPathUtil.getStringProperty(rootElement,xpath);
		return new Child(childType, cxpath);
	}

	
	/**
	 * Prints every defined type on one line, separated by spaces, with no final newline.
	 */
	static void generateAnalyzerTypes() throws AssetLocatorException {
		AssertUtil.pre(null != rootElement);
		Element[] elements = XPathUtil.getChildren(rootElement, "analyzer");
		for(int i=0;i<elements.length;i++) {
			String analyzerType = elements[i].getAttribute("type");
			System.out.print(analyzerType+" ");
		}
	}

	public static void generateAnalyzerCfgSections() throws AssetLocatorException {
		AssertUtil.pre(null != rootElement);
		
		Element[] elements = XPathUtil.getChildren(rootElement, "analyzer");

		for(int i=0;i<elements.length;i++) {
			String name = elements[i].getAttribute("element-name");
			StringBuffer sb = new StringBuffer(String.valueOf(name.charAt(0)).toUpperCase());
			for(int ci=1;ci<name.length();ci++){
				char c = name.charAt(ci);
				if(c=='-') {
					c = name.charAt(ci+1);
					c =String.valueOf(c).toUpperCase().charAt(0);
					ci++;
				}
				sb.append(c);
			}
			String analyzerType = elements[i].getAttribute("type");
			Property[] prop = getProperties(analyzerType);
			PropertySet[] ipropset = getPropertySets(analyzerType);
			IndexedProperty[] iprop = getIndexedProperties(analyzerType);
			// numOfFields counts plain properties, indexed properties and every member of every
			// property set, but not the key. For example, 2 properties, 1 indexed property and one
			// set of 3 give 6. Fields are then numbered Field1 to Field6 in that same order.
			int len = prop.length+iprop.length;
			for(int p=0;p<ipropset.length;p++)
				len += ipropset[p].getProperties().length;
			System.out.println("\n#================================================================================");
			System.out.println("#"+analyzerType); 
			System.out.println("#================================================================================");
			System.out.println("["+analyzerType+"]");
			System.out.println("description = "+name.replace('-',' '));
			System.out.println("contentMIMEType = text/xml");
			System.out.println("numIndexes = 0");
			System.out.println("hasKey = true");
			// The class is loaded once and cached in xmlConfigAnalyzerClass. Class.toString
			// returns "class " followed by the name, so removing that prefix leaves the fully
			// qualified name.
			System.out.println("implementingClass = " + (xmlConfigAnalyzerClass==null ? (xmlConfigAnalyzerClass = loadClass("com.ibm.assetlocator.analyzer.was.XMLConfigAnalyzer")) : xmlConfigAnalyzerClass).toString().substring("class ".length()));
			// The leading "//" selects every element with this name at any depth of an analyzed
			// document.
			System.out.println("xpath = //"+name);
			System.out.println("numOfFields = " + len + "\n");
			System.out.println("#================================================================================");
			System.out.println("#Crawler filled fields");
			System.out.println("#================================================================================");
			int f=0;
			for(int p=0;p<prop.length;p++) {
				f++;
				System.out.println("["+analyzerType+"_Field"+f+"]");
				System.out.println("Name = " + prop[p].getName());
				// Plain properties hold a single value and are declared VARCHAR(200). Indexed and
				// set properties are declared CLOB(32672).
				System.out.println("Type = VARCHAR(200)");
				System.out.println("Description = "+prop[p].getName().toLowerCase().replace('_',' ')+"\n");
			}			
			for(int p=0;p<iprop.length;p++) {
				f++;
				System.out.println("["+analyzerType+"_Field"+f+"]");
				System.out.println("Name = " + iprop[p].getName());
				System.out.println("Type = CLOB(32672)");
				System.out.println("Description = "+iprop[p].getName().replace('_',' ').toLowerCase()+"\n");
			}			
			for(int p=0;p<ipropset.length;p++) {
				Property[] parray = ipropset[p].getProperties();
				for(int pi=0;pi<parray.length;pi++) {
					f++;
					System.out.println("["+analyzerType+"_Field"+f+"]");
					System.out.println("Name = " + parray[pi].getName());
					System.out.println("Type = CLOB(32672)");
					System.out.println("Description = "+parray[pi].getName().replace('_',' ').toLowerCase()+"\n");
				}
			}			
			// Every section ends with the same integer key field, UNIQUE_CODE.
			System.out.println("["+analyzerType+"_Key"+"]");
			System.out.println("Name = UNIQUE_CODE");
			System.out.println("Type = INTEGER");
			System.out.println("Description = unique key\n");
		}
	}

	public static void generateAnalyzerI18NSections() throws AssetLocatorException {
		AssertUtil.pre(null != rootElement);
		
		Element[] elements = XPathUtil.getChildren(rootElement, "analyzer");

		for(int i=0;i<elements.length;i++) {
			String analyzerType = elements[i].getAttribute("type");
			Property[] prop = getProperties(analyzerType);
			PropertySet[] ipropset = getPropertySets(analyzerType);
			IndexedProperty[] iprop = getIndexedProperties(analyzerType);
			for(int p=0;p<prop.length;p++) {
				String s = prop[p].getName().toLowerCase().replace('_',' ');
				StringBuffer sb = new StringBuffer(s);
				// Capitalizing by subtracting 'a' and adding 'A' works only when the first
				// character is a letter from a to z. For example, PORT_NAME becomes "port name"
				// and then "Port name".
				sb.setCharAt(0, (char) (s.charAt(0)-'a'+'A'));
				s = sb.toString();
				// Printed as i18n.T.PORT_NAME=Port name, keyed by the analyzer type and the
				// unchanged property name.
				System.out.println("i18n."+analyzerType+"."+prop[p].getName()+"="+s);
			}			
			for(int p=0;p<iprop.length;p++) {
				String s = iprop[p].getName().toLowerCase().replace('_',' ');
				StringBuffer sb = new StringBuffer(s);
				sb.setCharAt(0, (char) (s.charAt(0)-'a'+'A'));
				s = sb.toString();
				System.out.println("i18n."+analyzerType+"."+iprop[p].getName()+"="+s);
			}			
			for(int p=0;p<ipropset.length;p++) {
				Property[] parray = ipropset[p].getProperties();
				for(int pi=0;pi<parray.length;pi++) {
					String s = parray[pi].getName().toLowerCase().replace('_',' ');
					StringBuffer sb = new StringBuffer(s);
					sb.setCharAt(0, (char) (s.charAt(0)-'a'+'A'));
					s = sb.toString();
					System.out.println("i18n."+analyzerType+"."+parray[pi].getName()+"="+s);
				}
			}			
		}
	}
	
	
	// load the XML definitions
	public static void init(Class baseClass, String fileName) throws AssetLocatorException {
		// Cleared first, so a failed load leaves no stale definitions. The lookups that assert a
		// non-null root then fail instead.
		rootElement=null;
		try {
			// Class.getResourceAsStream resolves fileName relative to baseClass's package unless
			// the name starts with "/".
			InputStream resource = baseClass.getResourceAsStream(fileName);
			XMLParser parser = new XMLParser(resource);
			parser.setValidating(false);
			parser.configEntityResolver(baseClass, "data");
			rootElement = parser.getRootElement();
		}				
		catch(Exception e) {
			// Every failure, whether the resource is missing or cannot be parsed, is reported as
			// one AssetLocatorException that names the file.
			throw new AssetLocatorException(MsgMgr.dmh5191e(fileName, "XMLConfigAnalyzerConfiguration"), e);
		}

	}
	
	/**
	 * Writes the config sections and then the i18n entries to standard output for the definitions
	 * args[1] read beside the class args[0] (as CellXMLConfigAnalyzer reads them), e.g.
	 * com.ibm.assetlocator.analyzer.was.was5.WAS5CellAnalyzer data/AnalyzerConfigurationWAS5.xml
	 */
	public static void main(String[] args) throws Exception {
		// Class.forName loads and initializes the class named in args[0] before its resources are
		// read. Configuration sections are printed before the i18n lines.
		init(Class.forName(args[0]), args[1]);
		generateAnalyzerCfgSections();
		generateAnalyzerI18NSections();
	}

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so the call can appear
     * inside the expression that prints implementingClass.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
	/**
	 * Cache for loadClass. It stays null until generateAnalyzerCfgSections first needs the class
	 * name.
	 */
	static Class xmlConfigAnalyzerClass;
}
