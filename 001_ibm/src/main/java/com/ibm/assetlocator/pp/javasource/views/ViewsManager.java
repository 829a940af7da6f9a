package com.ibm.assetlocator.pp.javasource.views;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.pp.javasource.RuntimeAsset;
import com.ibm.assetlocator.pp.javasource.ViewMsgConst;
import com.ibm.assetlocator.pp.javasource.ViewResponse;
import com.ibm.assetlocator.pp.javasource.ViewResponseException;
import com.ibm.dmh.CommonInitializer;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.ConfigRuntimeException;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class handles the server side of view navigator. It handles incoming requests,
 * triggers the different views, and prepares the response to the
 * requestor.
 * In addition, this class is responsible for (re)constructing (or: making
 * the views ready for) the views.
 */
public class ViewsManager {
  /**
   * Views in configuration order. null during a rebuild, and stays null when the graph has no
   * assets.
   */
  private ArrayList viewList;
  private static final String VIEWS_PACKAGE 
  		= "com.ibm.assetlocator.pp.javasource.views";
  /**
   * A configured recLimit below this is rejected.
   */
  private static final int MIN_REQ_LIMIT = 5;
  private ALGraph iGraph;
  
  /**
   * -1 until read from configuration in the constructor.
   */
  private int recLimit = -1;
  private boolean activateViews = false;
    
  // The set of accepted analyzer names, in lower case: the views hold the Java analyzer's classes.
  private HashSet analyzers = new HashSet(Collections.singleton("java"));
  private Logger logger = null;
  /**
   * When true, reconstruct returns at once and the graph is rebuilt on a background thread.
   */
  private boolean reconstructInNewThread = true;

  /**
   * recLimit is read before reconstruct because getRequest gives it to every Request.
   */
  public ViewsManager(CrawlRootResourceDO crawlRoot, boolean reconstructInNewThread) throws UnavailableViewException, PersistencyHelperException {
	  logger = LoggerMgr.getMainLogger(); 
	  this.reconstructInNewThread = reconstructInNewThread;
	  activateViews = true;
	  if (!activateViews) {
		logger.log(2, "Navigator support is not activate");
	   }
	  else {
	    recLimit = getrecLimit();
	    reconstruct(crawlRoot);
	  }
  }
  
  /**
   * Views are created only when the graph holds assets. They are initialized before deleteMap
   * runs.
   */
  private void startStructure(CrawlRootResourceDO crawlRoot) throws UnavailableViewException, PersistencyHelperException {
	  // Creates the first structure
	  try {
		  iGraph = new ALGraph(logger, crawlRoot);
	  } catch (ViewException ve) {
		  throw new UnavailableViewException(ve.toString());
	  }
	  if (iGraph.graph.size() > 0) {
		instanciateViews();
	  } // of there is data
	  	iGraph.deleteMap();  // don't need it anymore
  } // startStructure
  
  /**
   * Never returns null; it throws when no graph has been built.
   */
  public Hashtable getAssets() throws UnavailableViewException {
	  if (iGraph != null) {
		  if(iGraph.getGraph() != null) {
			  return iGraph.getGraph();
		  }
	  }
	  throw new UnavailableViewException();
  }

  /**
   * In thread mode the caller returns before the graph is ready, and rebuild failures are only
   * logged by the thread.
   */
  public void reconstruct(CrawlRootResourceDO crawlRoot) throws UnavailableViewException, PersistencyHelperException {
	if (reconstructInNewThread) {
		ReconstructThread recon = new ReconstructThread(); 
		recon.crawlRoot = crawlRoot;
		recon.start();
	}
	else {
		this.doReconstruct(crawlRoot);
	}
  } // reconstruct
	  
  /**
   * synchronized so rebuilds do not interleave. The old graph and views are dropped first so they
   * can be collected before the new graph is built.
   */
  public synchronized void doReconstruct(CrawlRootResourceDO crawlRoot) throws UnavailableViewException, PersistencyHelperException {
	  if(!activateViews) return;
	  iGraph = null;
	  viewList = null;
	  System.gc();
	  this.startStructure(crawlRoot);
  } // doReconstruct
  
  /**
   * Instantiate the views, according to the names in the configuration.
   * @exception UnavailableViewException if illegal configuration entry is 
   *   encountered
   */
  private void instanciateViews() throws UnavailableViewException {
    // The first bad name throws, and viewList keeps only the views built before it.
    viewList = new ArrayList();
    String viewName = "";
    try {
      // A whitespace-separated list. A token X loads class VIEWS_PACKAGE.XView, and token order
      // sets the order in which views are queried.
      String views = ConfigMgr.get("InternalConfiguration.Runtime_Views_Navigator.Views");
      StringTokenizer tokenizer = new StringTokenizer(views); // default delimiter is white space
      while (tokenizer.hasMoreTokens()) {
        // Find the name of the class to work with:
        viewName = tokenizer.nextToken() + "View";
        String viewFullName = VIEWS_PACKAGE + "." + viewName;
        AbstractView view = (AbstractView) Class.forName(viewFullName).newInstance();
        view.init(iGraph);
        viewList.add(view);
      } // while hasMoreTokens      
    } catch (ClassNotFoundException cnfe) { 
      logger.log(2, "ClassNotFoundException: " + cnfe.toString() + " for view " + viewName);
      throw new UnavailableViewException("ViewsManager.instanciateViews  ");
    } catch (InstantiationException ie) {
      logger.log(2, "InstantiationException: " + ie.toString() + " for view " + viewName);
      throw new UnavailableViewException("ViewsManager.instanciateViews  ");
    } catch (IllegalAccessException iae) {
      logger.log(2, "IllegalAccessException: " + iae.toString() + " for view " + viewName);
      throw new UnavailableViewException("ViewsManager.instanciateViews  ");
    } catch (ViewException ve) {
      logger.log(2, "ViewException: " + ve.toString() + " for view " + viewName);
      throw new UnavailableViewException("ViewsManager.instanciateViews  ");        
    } catch (ConfigRuntimeException ce) {
      logger.log(2, "ConfigException: " + ce.toString() + " for view " + viewName);
      throw new UnavailableViewException("ViewsManager.instanciateViews  ");      
    }     
  }
  
  /**
   * Return the RecLimit, as indicated in the configuration.
   * @exception UnavailableViewException if illegal configuration entry is 
   *   encountered
   * @return the recLimit, as indicated in the configuration
   */
  private int getrecLimit() throws UnavailableViewException {
    int recLimit;
    try {
      // A non-numeric value throws NumberFormatException, which is not caught here.
      recLimit = Integer.parseInt(ConfigMgr.get("InternalConfiguration.Runtime_Views_Navigator.recLimit"));
    } catch (ConfigRuntimeException ce) {
      throw new UnavailableViewException("ViewsManager.getrecLimit  ");      
    }    
    if (recLimit < MIN_REQ_LIMIT) {
    	throw new UnavailableViewException("ViewsManager.getrecLimit ");  
    }
    return recLimit;
  }
    
  /**
   * Always writes a response, with any failure recorded as its error state. Views run in order
   * until the results reach recLimit. They share notCollectedNodes, so a node skipped by one view
   * stays skipped in later views.
   */
  public void doQuery(HttpServletRequest req, HttpServletResponse res) {
    Request request = null;
    ViewResponse response = new ViewResponse(Request.FIRST); // short response is default
    HashSet notCollectedNodes = new HashSet(); // hash from assets to ignore
    try {
      synchronized (this) {
      if (!amIReady()) throw new ViewResponseException();

      request = getRequest(req);
              
      // pass the request to the views
      for (Iterator it = viewList.iterator(); (it.hasNext() &&(response.getResults().size() < recLimit));) {
        AbstractView view = (AbstractView) it.next();
        view.doQuery(request, response, notCollectedNodes);
      } // for
      
      // set the returned data
      // if detail = Basic, the data is the data received
      setMode(request, response);
      } // synchronized
    } catch (ViewResponseException vre) {
      // Here the RuntimeAssets cache structure was not ready:
      response.setErrorState(ViewResponse.ERROR, vre.getErrorCode(), vre.getMessage());
      logger.log(2, " got ViewResponseException: " + vre.toString());
    } catch (RequestException re) {
      // Here the request was illegal:
      response.setErrorState(ViewResponse.ERROR, re.getErrorCode(), re.getMessage());
      logger.log(2, " got RequestException: " + re.toString());
    } catch (Exception e) {
      // Any other failure:
      response.setErrorState(ViewResponse.ERROR, ViewMsgConst.UKNOWN_ERROR, e.getMessage());
      logger.log(2, " got uknown Exception: " + e.toString());
    } // catch

    logger.log(2, "The response is: " + response.toString());
    // Only a response whose status is still 0 is marked as success.
    if (response.getStatus() == ViewResponse.NOT_SET) response.setSuccess();
    try {
      send(res, response);
    } catch (IOException ioe) {
      logger.log(2, "There was error sending response!!" + ioe.toString());
    } // catch
  } // doQuery


  /**
   * The check order decides which code a request missing several parameters gets: GRAPH_VERSION
   * first, then ANALYZER, then VIEW_TYPE. GRAPH_VERSION is checked only for presence.
   */
  private Request getRequest(HttpServletRequest req) throws RequestException {
    // get the common parameters:
    String analyzer = req.getParameter("ANALYZER");
    String viewType = req.getParameter("VIEW_TYPE");
    String graphVersionS = req.getParameter("GRAPH_VERSION");
   
    if (graphVersionS == null) {
      throw new RequestException(ViewMsgConst.NO_GRAPH_VERSION_EXISTS,
    		                     "ViewsManager.getRequest ");
    } // if
    
    if (analyzer == null) {
      throw new RequestException(ViewMsgConst.NO_ANALYZER_EXISTS,
    		                     "ViewsManager.getRequest ");
    } // if
    verifyAnalyzer(analyzer);

    if (viewType == null) {
      throw new RequestException(ViewMsgConst.NO_VIEW_TYPE_EXISTS,
                                 "ViewsManager.getRequest ");    	
    } // if

    /// get the specific parameters:
    Request request; // may be either a relation request or a position request
    
    // branche according to relation type:
    if (viewType.equals("RELATION")) {
      String nodeS = req.getParameter("NODE_ID");
            
      if (nodeS == null) {
        throw new RequestException(ViewMsgConst.NO_NODE_NUMBER_EXISTS,
                                   "ViewsManager.getRequest ");    	      	
      } // if
      
      // The graph is keyed by Integer, as RelationRequest takes an int. A non-numeric NODE_ID
      // throws NumberFormatException, which doQuery reports as a generic failure.
      if (!iGraph.getGraph().containsKey(new Integer(nodeS.trim()))) {
        throw new RequestException(ViewMsgConst.NODE_NOT_IN_GRAPH,
                                   "ViewsManager.getRequest ");                    
      }       
      request = new RelationRequest(analyzer, recLimit, Integer.parseInt(nodeS.trim()));

      // Search the relation requests:
      String[] relationTypes = req.getParameterValues("RELATION_TYPE");
      if (relationTypes == null) {
        throw new RequestException(ViewMsgConst.NO_RELATION_TYPE_EXISTS,
                                   "ViewsManager.getRequest ");        
      }
      // For each type, optional <type>_UP and <type>_DOWN choose one of four forms. For example,
      // RELATION_TYPE=X with only X_UP=2 gives addRequestUp("X", 2).
      for (int i = 0; i < relationTypes.length; i ++) {
        String up = req.getParameter(relationTypes[i] + "_UP");
        String down = req.getParameter(relationTypes[i] + "_DOWN");
        
        // Check for the various options, so that it covers all possible
        // combination. This means that no more options are welcome later:
        if (up != null) {
          if (down != null) {
            ((RelationRequest) request).addRequest(relationTypes[i], Integer.parseInt(up), Integer.parseInt(down));
          } else {
            ((RelationRequest) request).addRequestUp(relationTypes[i], Integer.parseInt(up));
          } // if
        } else { // up == null
          if (down != null) { 
            ((RelationRequest) request).addRequestDown(relationTypes[i], Integer.parseInt(down));             
          } else {
            ((RelationRequest) request).addRequest(relationTypes[i]);
          } // else
        } // ifup == null
      } // for
    } else if (viewType.equals("PACKAGE")) {
      // PACKAGE position routine
      // get the position:
      String packageS = req.getParameter("PACKAGE");
      // The PACKAGE value is passed on without a null check.
      request = new PositionRequest(analyzer, recLimit, packageS);
      String packageDownS;  
 
      if ((packageDownS = req.getParameter("PACKAGE_DOWN")) != null) {
    	  ((PositionRequest) request).addRequestDown(Request.PACKAGE, Integer.parseInt(packageDownS));        	  
      } else {
    	  ((PositionRequest) request).addRequest(Request.PACKAGE);
      } // else
    } else if (viewType.equals("CATEGORY")) {
      // get the position:
      String categoryS = req.getParameter("CATEGORY");
      request = new PositionRequest(analyzer, recLimit, categoryS);
      String categoryDownS;
      if ((categoryDownS = req.getParameter("CATEGORY_DOWN")) != null) {
    	  ((PositionRequest) request).addRequestDown(Request.CATEGORY, Integer.parseInt(categoryDownS));
      } else {
      	  ((PositionRequest) request).addRequest(Request.CATEGORY);
      } // if
    } else {
        throw new RequestException(ViewMsgConst.NOT_LEGAL_VIEW_TYPE,
                "ViewsManager.getRequest ");          	
    } // switch viewtype
    
    // set the detail level and chunk number (common code)
    request.setDetail(req.getParameter("DETAIL_LEVEL"));

    // A missing CHUNK_NUMBER keeps chunk 0.
    String chunkNumber = req.getParameter("CHUNK_NUMBER");
    if (chunkNumber != null) {
        request.setChunkNumber(Integer.parseInt(chunkNumber));
    } // if
    
    return request;
  } // getRequest
  
  /**
   * @return true if there is data to work with. 
   */
  private boolean amIReady() { 
    return (iGraph != null && viewList != null && iGraph.getGraph() != null && iGraph.getGraph().size() > 0);
  } // amIRready
  
  private void verifyAnalyzer(String analyzer) throws RequestException {
    // Matching ignores case and surrounding whitespace, since analyzers holds lower-case names.
    if (!analyzers.contains(analyzer.trim().toLowerCase())) {
      throw new RequestException(ViewMsgConst.NOT_LEGAL_ANALYZER,
                                 "ViewsManager.verifyAnalyzer ");
    } // if
  } // verifyAnalyzer     
  
  /**
   * Basic detail leaves results as they are. Otherwise every result gets the detail value as its
   * mode.
   */
  private void setMode(Request request, ViewResponse response) {
	if (request.getDetail() == Request.FIRST) return; // nothing to do
	Enumeration enumeration = response.getResults().elements();
	int mode = request.getDetail();
	while (enumeration.hasMoreElements()) {
	  ((RuntimeAsset) enumeration.nextElement()).setMode(mode);
	} // while
  }  
  
  /**
   * Headers and status are set before anything is written to the body. Closing objectOut also
   * closes the servlet output stream.
   */
  private void send(HttpServletResponse res, ViewResponse response) throws IOException {
    OutputStream out = res.getOutputStream();
 
    res.setContentType("application/java-serialized-object"); 
    res.setHeader("Server", "DmhAlQueryServlet"); 
    res.setStatus(HttpServletResponse.SC_OK); 

    ObjectOutputStream objectOut = new ObjectOutputStream(out); 
    objectOut.writeObject(response);
    objectOut.flush(); 
    objectOut.close(); 
  } 
  
  /**
   * Runs doReconstruct off the caller's thread. Failures are only logged.
   */
  class ReconstructThread extends Thread {
	  CrawlRootResourceDO crawlRoot = null;
	  
	  public void run() {
	    try {
			doReconstruct(this.crawlRoot);
		} catch (UnavailableViewException uve) {
			logger.log(2, "UnavailableViewException: Problems with reconstruct\n" + uve.toString());
		}
		catch (Exception e) {
			logger.log(2, "Problems with reconstruct\n" + e.toString());
		}
	  }
  }
  
  /**
   * Only times CommonInitializer.init in console mode; it builds no views.
   */
  public static void main(String[] arg) {
	  try {
		Date start = new Date(); 
		System.out.println("Started " + start.getTime());
	    CommonInitializer.init(null, "Console");
	    Date stop = new Date();
	    System.out.println("finished in time: " + Long.toString(stop.getTime() - start.getTime()));
	  }
	  catch (Exception e) {
		  System.out.println("EXCEPTION!!!!!!!");
		  e.printStackTrace();
	  }
  }
} // ViewsManager
