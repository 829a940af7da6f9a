/*
 * Builds a query URL for the view servlet, sends it, and keeps the single serialized ViewResponse
 * that comes back. A constructor sets the base query (SQL=VIEW, analyzer, view type, graph
 * version) plus keys specific to the view, and addParameter appends more pairs. send opens the
 * connection and deserializes one object into response, which getResponse then returns. response
 * stays null until a send succeeds, and each failure in send is rethrown as a
 * ViewResponseException with a ViewMsgConst code.
 */
package com.ibm.assetlocator.pp.javasource;

import com.ibm.assetlocator.runtime.AssetLocatorQueryServlet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Java (top level) User of this class should build the class send it and then getResponse.
 *
 */
public class ViewRequestBuilder {

	// Attributes
	private StringBuffer urlString = null;
	// Parameters
	private ViewResponse response = null;

	/**
	 * Only the relation constructor sets this; the view-type constructor leaves it at 0.
	 */
	private long nodeId;
	/************************************/
	/* Strings for the PP part		    */
	/************************************/
	private static final String SQL = "SQL";
	private static final String VIEW = "VIEW";
	
	AssetLocatorQueryServlet alServlet;
	
	/**
	 * Relation query: the view type is fixed to RELATION, and one RELATION_TYPE pair is appended
	 * for each array entry, so duplicates repeat the key and an empty array adds none.
	 */
	public ViewRequestBuilder(String basicUrl, String analyzer, int graphVersion, String[] relationType, long nodeId) {
		buildBasicUrl(basicUrl, analyzer, "RELATION", graphVersion);
		urlString.append('&').append("NODE_ID").append('=').append(nodeId);
		for (int i = 0; i < relationType.length; i++)
			urlString.append('&').append("RELATION_TYPE").append('=').append(relationType[i]);
		
		this.nodeId = nodeId;
	}

	/**
	 * Only the PACKAGE and CATEGORY view types attach base, under a key equal to the type. For any
	 * other type base is ignored, and a null viewType throws NullPointerException.
	 */
	public ViewRequestBuilder(String basicUrl, String analyzer, String viewType, int graphVersion, String base) {
		buildBasicUrl(basicUrl, analyzer, viewType, graphVersion);
		if (viewType.equals("PACKAGE")) { 
			urlString.append('&').append("PACKAGE").append('=').append(base);
		}
		else if (viewType.equals("CATEGORY")) { 
			urlString.append('&').append("CATEGORY").append('=').append(base);
		}
	}
	
	/**
	 * Replaces urlString, so it has to run before anything else is appended, which is why the
	 * constructors call it first.
	 */
	private void buildBasicUrl(String basicUrl, String analyzer, String viewType, int graphVersion) {
		urlString = new StringBuffer(basicUrl);
		urlString.append('?').append(SQL).append('=').append(VIEW);
		urlString.append('&').append("ANALYZER").append('=').append(analyzer);
		urlString.append('&').append("VIEW_TYPE").append('=').append(viewType);
		urlString.append('&').append("GRAPH_VERSION").append('=').append(graphVersion);
	}

	public void addParameter(String parameterName, int parameterValue) {
		urlString.append('&').append(parameterName).append('=').append(String.valueOf(parameterValue));
	}
	
	public void addParameter(String parameterName, String parameterValue) {
		// Name and value are appended as given, without URL encoding.
		urlString.append('&').append(parameterName).append('=').append(parameterValue);
	}
	
	/**
	 * @return Returns the urlString.
	 */
	public String getUrlString() {
		return urlString.toString();
	}

	
	public ViewResponse getResponse() {
		return response;
	 }

	
	/*
	 * Performs the call to the servlet and then reads the answer; every
	 * failure is reported as a ViewResponseException.
	 */
	public void send() throws ViewResponseException {
		URL servletRequest = null;
		ObjectInputStream ois = null;
		URLConnection uc = null;
		// Call the query servlet to perform the query
		try {
			// new URL throws MalformedURLException for a bad form or protocol. Building the
			// ObjectInputStream reads the stream header, which raises StreamCorruptedException
			// when that header is invalid.
			servletRequest = new URL(urlString.toString());
			uc = servletRequest.openConnection();
			ois = new ObjectInputStream(uc.getInputStream());
		} catch (MalformedURLException mue) {
			throw new ViewResponseException(ViewMsgConst.MAL_FORMED_URL, "ViewRequestBuilder.send - RUNTIME_PROBLEMS_WITH_BUILT_URL: "
					+ mue.getMessage());
		} catch (StreamCorruptedException sce) {
			// StreamCorruptedException extends IOException, so it must be caught before the
			// general IOException clause.
			throw new ViewResponseException(ViewMsgConst.STREAM_PROBLEM, "ViewRequestBuilder.send - RUNTIME_PROBLEMS_WITH_INPUT_STREAM: "
					+ sce.toString());

		} catch (IOException ioe) {
			throw new ViewResponseException(ViewMsgConst.STREAM_PROBLEM, "ViewRequestBuilder.send - RUNTIME_PROBLEMS_WITH_IO_READING: "
					+ ioe.toString());
		} catch (Exception e) {
			throw new ViewResponseException(ViewMsgConst.UKNOWN_ERROR, "ViewRequestBuilder.send - RUNTIME_UNKNOWN_ERROR" + e.toString());
		}
		// Recover the answer
		try {
			// Reads exactly one object. A reply of another type fails the cast with
			// ClassCastException and ends in the final clause as UKNOWN_ERROR.
			response = (ViewResponse) ois.readObject();
		} catch (ProtocolException pe) {
			throw new ViewResponseException(ViewMsgConst.STREAM_PROBLEM, "ViewRequestBuilder.send - RUNTIME_UNABLE_TO_AUTHENTICATE"
					+ pe.toString());
		} catch (ClassNotFoundException cnfe) {
			throw new ViewResponseException(ViewMsgConst.OBJECT_NOT_FOUND, "ViewRequestBuilder.send - RUNTIME_OBJECT_NOT_FOUND_FOR_READ: "
					+ cnfe.toString());
		} catch (StreamCorruptedException sce) {
			throw new ViewResponseException(ViewMsgConst.STREAM_PROBLEM, "ViewRequestBuilder.send - RUNTIME_PROBLEMS_WITH_INPUT_STREAM: "
					+ sce.toString());
		} catch (OptionalDataException ode) {
			throw new ViewResponseException(ViewMsgConst.STREAM_PROBLEM, "ViewRequestBuilder.send - RUNTIME_PROBLEMS_WITH_STREAM_TYPES: "
					+ ode.toString());
		} catch (IOException ioe) {
			throw new ViewResponseException(ViewMsgConst.STREAM_PROBLEM, "ViewRequestBuilder.send - RUNTIME_PROBLEMS_WITH_IO_READING: "
					+ ioe.toString());
		} catch (Exception e) {
			throw new ViewResponseException(ViewMsgConst.UKNOWN_ERROR, "ViewRequestBuilder.send - RUNTIME_UNKNOWN_ERROR: " + e.toString());
		} finally {
			try {
				// ois is non-null here, because the first try block either assigned it or threw
				// before this block was reached.
				ois.close();
			} catch (IOException ioe) {
			}
		}
	}

	public String toString() {
		return "For url: " + urlString.toString() + "\ngot: " + response;
	}

	
	/**
	 * Sample call: the built URL is
	 * basicUrl?SQL=VIEW&ANALYZER=JAVA&VIEW_TYPE=RELATION&GRAPH_VERSION=-1&NODE_ID=1264, followed
	 * by RELATION_TYPE pairs for HIERARCHY, INTERFACE and REFERENCE.
	 */
	public static void main(String[] args) {
		String basicUrl = "http://assetlocator.example/servlet/AssetLocatorQueryServlet";
		String analyzer = new String("JAVA");
		int graphVersion = -1;
		String[] relations = {"HIERARCHY","INTERFACE","REFERENCE"};
		long node = 1264;
		try {
			ViewRequestBuilder builder = new ViewRequestBuilder(basicUrl, analyzer, graphVersion, relations, node);
			builder.send();
			System.out.println(builder.getResponse().toString());
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * @return Returns the nodeId.
	 */
	public long getNodeId() {
		return nodeId;
	}
	
}
