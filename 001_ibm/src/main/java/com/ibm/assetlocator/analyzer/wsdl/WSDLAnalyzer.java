/*
 * Analyzes one WSDL document and returns a single analyzed resource. The import locations and
 * namespaces, a MAIN_WSDL flag and a scope-space registration are attached to it. Each service,
 * SOAP binding, defined port type and defined schema type is queued on it as a further analysis,
 * each with its own cloned context. The content is read twice: once into a JWSDL Definition with
 * import loading disabled, and once into a DOM for the symbol table that supplies the types.
 */
package com.ibm.assetlocator.analyzer.wsdl;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.ScopeSpaceRegFunctor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.scopespace.ConcreteScopeSpace;
import com.ibm.assetlocator.scopespace.JavaClassScopeSpace;
import com.ibm.assetlocator.tables.analyzers.wsdl.WSDLSOAPBindingTable;
import com.ibm.assetlocator.tables.analyzers.wsdl.WSDLTable;
import com.ibm.ws.webservices.engine.utils.XMLUtils;
import com.ibm.ws.webservices.tools.resource.ToolEnv;
import com.ibm.ws.webservices.wsdl.GeneratorFactory;
import com.ibm.ws.webservices.wsdl.NoopFactory;
import com.ibm.ws.webservices.wsdl.symbolTable.MetaInfo;
import com.ibm.ws.webservices.wsdl.symbolTable.SymbolTable;
import com.ibm.ws.webservices.wsdl.symbolTable.TypeEntry;
import com.ibm.ws.webservices.wsdl.symbolTable.UndefinedElement;
import com.ibm.ws.webservices.wsdl.symbolTable.UndefinedType;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.xml.WSDLReader;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.xml.sax.InputSource;

public class WSDLAnalyzer extends Analyzer
{

  public WSDLAnalyzer(AnalyzerDescriptor ad)
  {
    super(ad);
  }

  public boolean isAnalyzerChangingContext()
  {
    // Reports false, meaning this analyzer does not change the analysis context.
    return false;
  }
  /**
   * A single static instance shared by all analyzers. It only supplies the base type mapping for
   * the symbol table's MetaInfo.
   */
  private static final GeneratorFactory generatorFactory = new NoopFactory();

  public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context)
    throws BadResourceException, PersistencyHelperException
  {
    // Starts as imported. It becomes main below only if the document declares at least one
    // service.
    Integer wsdl_is_main = WSDLTable.WSDL_IS_IMPORTED;
    // The descriptor must also be a Resource. Any other kind fails here with ClassCastException.
    Resource resource = (Resource)resourceDesc;
    AnalyzedResourceCollection arc = new AnalyzedResourceCollection();
    AnalyzedResourceDO wsdlResource = new AnalyzedResourceDO(this, getURI(resourceDesc),
      getPhysicalID(resourceDesc, context), context);

    Definition def = null;
    // Because imports are not followed, the Definition holds only this document's own bindings,
    // port types and services.
    NoImportWSDLFactoryImpl implReader = new NoImportWSDLFactoryImpl();
    WSDLReader reader = implReader.newWSDLReader();

    try
    {
      BufferedReader bufferedReader = resource.getContentsReader(getCrawlRoot(context));
      // A null base URI is passed. Parse and read failures are all rethrown as
      // BadResourceException, so def is non-null after this block.
      def = reader.readWSDL(null, new InputSource(bufferedReader));
    }
    catch (WSDLException e)
    {
      throw new BadResourceException(e);
    }
    catch (IOException e)
    {
      throw new BadResourceException(e);
    }
    catch (ParseException e)
    {
      throw new BadResourceException(e);
    }

    // imported wsdls
    List importLocations = new ArrayList();
    // Filled in step with importLocations, so entry i of each list describes the same import.
    List importNamespaces = new ArrayList();
    Iterator importsIterator = def.getImports().values().iterator(); // mapping
    // nsURI
    // ->
    // (vector of imports)
    while (importsIterator.hasNext())
    {
      // Each map value is a Vector holding every import declared for one namespace.
      Iterator importIterator = ((Vector)importsIterator.next()).iterator();
      while (importIterator.hasNext())
      {
        Import imp = (Import)importIterator.next();
        importLocations.add(imp.getLocationURI());
        importNamespaces.add(imp.getNamespaceURI());
      }
    }
    // When the document has no imports, no DMH_WSDL_IMPORT feature is set at all, not even one
    // with empty lists.
    if (def.getImports().values().size() > 0)
    {
      // one semantic feature holding the lists of import locations and namespaces
      Map map = new HashMap();
      map.put("LOCATION", importLocations);
      map.put("NAMESPACE", importNamespaces);
      wsdlResource.setExternalSemanticFeature("DMH_WSDL_IMPORT", map);
    }

    Iterator serviceIterator = def.getServices().values().iterator();
    String wsdlLocation = getURI(resourceDesc);
    // Only a WSDL with services is marked main, and its location is cut after the last archive
    // entry separator, so "a.ear$x/s.wsdl" becomes "x/s.wsdl".
    if (serviceIterator.hasNext())
    {
      // Only the first character of the configured separator is used, and it defaults to "$". A
      // location with no separator, such as "s.wsdl", is kept whole.
      int index = wsdlLocation.lastIndexOf(ConfigMgr.get("InternalConfiguration.SeparatingChars.EXTRACTOR_SEPARATOR", "$").charAt(0));
      if (index != -1)
        wsdlLocation=wsdlLocation.substring(index+1);
      wsdl_is_main=WSDLTable.WSDL_IS_MAIN;
    }
    while (serviceIterator.hasNext())
    {
      Service service = (Service)serviceIterator.next();

      // Each queued analysis gets its own clone, so work on one child does not share a context
      // object with its siblings.
      AnalysisContext newContext = context.getClone();
      ServiceResourceDescriptor serviceDcr = new ServiceResourceDescriptor(
        resourceDesc.getUniqueID(), service,wsdlLocation);
      wsdlResource.addSemanticAdditionalAnalysis("WSDLService", serviceDcr, LinksTypes.LINK_WSDL_SERVICE, newContext);
    }

    // bindings
    Iterator iBindings = def.getBindings().values().iterator(); // mapping
    // QName
    // ->
    // Binding
    while (iBindings.hasNext())
    {
      Binding binding = (Binding)iBindings.next();
      // Bindings that are only referenced, for example from an import that was not loaded, are
      // skipped.
      if (binding.isUndefined())
        continue;

      List ext = binding.getExtensibilityElements();
      // Only a binding with exactly one extensibility element, which must be a soap:binding, is
      // queued. A binding carrying any other extension is skipped.
      if (ext.size() == 1 && ext.get(0) instanceof SOAPBinding)
      {
        SOAPBinding soapBinding = (SOAPBinding)ext.get(0);
        Integer style;
        String styleStr = soapBinding.getStyle();
        // A missing style becomes null, while "document" and "rpc" map to table constants. Any
        // other value, such as "RPC", aborts the whole resource, including children already
        // queued.
        if (styleStr == null)
          style = null;
        else if (styleStr.equals("document"))
          style = WSDLSOAPBindingTable.DOCUMENT_STYLE;
        else if (styleStr.equals("rpc"))
          style = WSDLSOAPBindingTable.RPC_STYLE;
        else throw new BadResourceException("ILLEGAL_BINDING");

        AnalysisContext newContext = context.getClone();
        BindingResourceDescriptor bindingDcr = new BindingResourceDescriptor(
          resourceDesc.getUniqueID(), binding, style);
        wsdlResource.addSemanticAdditionalAnalysis("WSDLSOAPBinding", bindingDcr,
          LinksTypes.LINK_WSDL_SOAP_BINDING, newContext);
      }
    }

    // Port Types
    Iterator iPortType = def.getPortTypes().values().iterator();
    while (iPortType.hasNext())
    {
      PortType portType = (PortType)iPortType.next();
      // Port types that are referenced but not defined in this document are skipped, in the same
      // way as bindings.
      if (portType.isUndefined())
        continue;

      AnalysisContext newContext = context.getClone();
      PortTypeResourceDescriptor ptDcr = new PortTypeResourceDescriptor(
        resourceDesc.getUniqueID(), portType);
      wsdlResource.addSemanticAdditionalAnalysis("WSDLPortType", ptDcr,
        LinksTypes.LINK_WSDL_PORTTYPE, newContext);
    }

    // Types
    MetaInfo metaInfo = new MetaInfo();
    metaInfo.setBaseTypeMapping(generatorFactory.getBaseTypeMapping());
    // The tool environment reports that no files exist and returns null for all streams and
    // writers. It disallows Java introspection and prints only warnings, to stderr, so building
    // the symbol table neither reads nor writes files.
    SymbolTable wsdlSymbolTable = new SymbolTable(new ToolEnv()
    {

      public boolean fileExists(String fileName)
      {
        return false;
      }

      public PrintWriter getPrintWriter(String fileName) throws IOException
      {
        return null;
      }

      public OutputStream getOutputStream(String fileName) throws IOException
      {
        return null;
      }

      public InputStream getInputStream(String fileName) throws IOException
      {
        return null;
      }

      public char getSeparatorChar()
      {
        return 0;
      }

      public void mkdir(String dirName) throws IOException
      {
      }

      public void report(String message)
      {
      }

      public void reportWarning(String message)
      {
        System.err.println(message);
      }

      public void reporterr(String message)
      {
      }

      public boolean isJavaIntrospectionAllowed()
      {
        return false;
      }

      public void setJavaContext(ResourceSet context)
      {
      }

      public ResourceSet getJavaContext()
      {
        return null;
      }

    }, metaInfo, false, false);
    try
    {
      // This parses a fresh input stream of the resource into a DOM. An IOException is ignored,
      // and the loop below then works on whatever types the table holds. Any other exception
      // aborts with BadResourceException.
      wsdlSymbolTable.populateUsingDefinition(getURI(resourceDesc), XMLUtils
        .newDocument(resource.getContentsInputStream()), null);
    }
    catch (IOException e)
    {
    }
    catch (Exception e)
    {
      throw new BadResourceException(e);
    }

    Vector types = wsdlSymbolTable.getTypes();
    Iterator iTypes = types.iterator();
    while (iTypes.hasNext())
    {
      TypeEntry type = (TypeEntry)iTypes.next();
      // Types and elements that are referenced but have no definition are not queued.
      if (type instanceof UndefinedType || type instanceof UndefinedElement)
        continue;

      AnalysisContext newContext = context.getClone();
      WSDLTypeResourceDescriptor typeDcr = new WSDLTypeResourceDescriptor(
        resourceDesc.getUniqueID(), type);
      wsdlResource.addSemanticAdditionalAnalysis("WSDLType", typeDcr, LinksTypes.LINK_WSDL_TYPE, newContext);
    }

    // set wsdl_is_main
    wsdlResource.setSemanticFeature("MAIN_WSDL",wsdl_is_main);

    // scopespace
    ConcreteScopeSpace scopeSpace = (ConcreteScopeSpace)context
      .getContext("CURRENT_SCOPE_SPACE");
    // The context must hold a ConcreteScopeSpace under CURRENT_SCOPE_SPACE. The extra info is
    // derived from the physical asset ID computed at construction.
    String extra_info = JavaClassScopeSpace.formatExtraInfo(wsdlResource
      .getPhysicalAssetID());
    ScopeSpaceRegFunctor functor = new ScopeSpaceRegFunctor(wsdlResource, resource
      .getName(), extra_info, scopeSpace);
    // The functor is stored on the resource to run after storing, and it registers the resource's
    // name with the scope space.
    wsdlResource.addPostStoringFunctor(functor);

    // The collection holds only the WSDL resource. Services, bindings, port types and types travel
    // inside it as queued analyses.
    arc.addAnalyzedResource(wsdlResource);

    return arc;
  }

}
