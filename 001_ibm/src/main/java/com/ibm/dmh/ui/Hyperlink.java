/*
 * Builds HTML anchor attributes for configured hyperlinks whose URL and query parameters are
 * filled from a DataSet row, a request parameter map and a field index. A link comes either from
 * an XML element or from a single hyperlinkString with $P references. An XML element supplies a
 * url attribute plus Param children, each tied to a Prop, a request parameter or a literal value.
 * At render time getAttributes calls getUrl, which resolves $-variables with a VarResolver bound
 * to P (the DataSet), G (the parameter map) and a FieldNum argument, then appends encoded
 * parameters. The result is escaped either for an HTML attribute or for a JavaScript window.open
 * call.
 */
package com.ibm.dmh.ui;

import com.ibm.assetlocator.util.xml.XPathAPI;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.vars.MapVar;
import com.ibm.dmh.ui.vars.PVar;
import com.ibm.dmh.ui.vars.VarResolver;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Hyperlink
{
	//---------------------------------------------------------------------------------
	// Public methods
	//---------------------------------------------------------------------------------
	public static void add(String hlq,Element n,Status status)
	{
		// Attaches a new Hyperlink to each matching Prop. With a null hlq, a match is every
		// registry key ending with "." + the prop name, e.g. key "A.Name" for prop "Name";
		// otherwise it is the one Prop under hlq. Each Hyperlink is built with the Prop's own hlq,
		// so its Param lookups use that qualifier.
		List props=new LinkedList();
		String propName=StringUtils.getString(n.getAttribute("prop"),"");
		if (hlq==null) {
			Iterator i=Prop.registry.keySet().iterator();
			while (i.hasNext()) {
				String key=(String)i.next();
				if (key.endsWith("." + propName))
					props.add(Prop.registry.get(key));
			}
		}else if (!propName.equals("")) {
			// With a non-null hlq and an empty prop attribute nothing is attached and no error is
			// reported.
			Prop p=Prop.lookup(hlq,propName,null);
			if (p==null) {
				status.addErrorMsg(
					"<Hyperlink prop='" + hlq + "." + propName + "'>",
					"Could not find prop [" + propName + "]");
			}else {
				props.add(p);
			}
		}
		Iterator i=props.iterator();
		while (i.hasNext()) {
			Prop p=(Prop)i.next();
			// Any Hyperlink the Prop already had is replaced.
			p.hyperlink=new Hyperlink(p.hlq,n,status);
		}
	}

	//---------------------------------------------------------------------------------
	// Fields
	//---------------------------------------------------------------------------------
	public String      target=null;
	public Param[]     params;
	public Prop        mainProp;
	public Prop[]      dependentProps;    //~ Props referenced by the params or the hyperlink string
	public String      url;
	/**
	 * Expression checked by isValid; null or empty means the link always applies.
	 */
	public String      isValid=null;
	public String      windowFeatures;
	/**
	 * Non-null only for links built by the string constructor; getUrl uses it in place of url and
	 * params.
	 */
	public String      hyperlinkString;

	//---------------------------------------------------------------------------------
	// Constructors
	//---------------------------------------------------------------------------------
	public Hyperlink(String hlq,Element e,Status status)
	{
		try {
			Set   propsEncountered=new HashSet();
			List  paramList=new LinkedList();
			String propName=e.getAttribute("prop");
			if (!propName.equals("")) {
				mainProp=Prop.lookup(hlq,propName,null);
				if (mainProp==null) {
					status.addErrorMsg(
						"<Hyperlink prop='" + hlq + "." + propName + "'",
						"Unknown prop [" + propName + "] encountered.");
					// An unknown main prop stops construction here, leaving url, params and
					// dependentProps null.
					return;
				}
			}
			url=e.getAttribute("url");
			NodeList nl=XPathAPI.selectNodeList(e,"Param");
			for (int i=0; i<nl.getLength(); i++)
				paramList.add(new Param(propName,(Element)nl.item(i),hlq,propsEncountered,status));
			params=(Param[])paramList.toArray(new Param[paramList.size()]);
			target=e.getAttribute("target");   //~ Blank means same window
			// A missing url is reported, but construction continues with url as the empty string
			// the DOM returns.
			if (url==null || url.equals("")) {
				status.addErrorMsg(
					"<Prop name='" + propName + "'/Hyperlink>",
					"Missing attribute: [url]");
			}
			isValid=e.getAttribute("isValid");
			windowFeatures=e.getAttribute("windowFeatures");
			// The main prop is removed, so dependentProps lists only the other props the params
			// reference.
			propsEncountered.remove(mainProp);
			dependentProps=(Prop[])propsEncountered.toArray(new Prop[propsEncountered.size()]);
		}catch (TransformerException ex) {
			// An XPath failure is only logged; status gets no error, and fields set after the
			// failing step stay null.
			LoggerMgr.getMainLogger().logErr(1,ex);
		}
	}

	//-----------------------------------------------------------------------------------
	public Hyperlink(String hlq, String hyperlinkString, String isValid, String windowName, String windowFeatures, Status status) {
		
		// getUrl takes the hyperlinkString branch whenever this field is non-null, so url and
		// params, left null here, are not read there.
		this.hyperlinkString = hyperlinkString;
		this.isValid = isValid;
		this.target = windowName;
		this.windowFeatures = windowFeatures;
		Set   propsEncountered=new HashSet();
		
		// Only $P references are collected. Unknown names are reported and skipped, so
		// dependentProps holds each resolved prop once.
		String[] propNames = StringUtils.getVars("$P", hyperlinkString);
		for (int i = 0; i < propNames.length; i++) {
			Prop p = Prop.lookup(hlq, propNames[i],null);
			if (p == null) {
				status.addErrorMsg("<Hyperlink prop='" + hlq + "." + propNames[i] + "'", "Unknown prop ["
						+ propNames[i] + "] encountered.");
				continue;
			}
			propsEncountered.add(p);
		}
      
		dependentProps = (Prop[]) propsEncountered.toArray(new Prop[propsEncountered.size()]);

	}
	//---------------------------------------------------------------------------------
	// Other methods
	//---------------------------------------------------------------------------------
	public
	boolean isValid(DataSet dset,int fieldNum,Map parameterMap)
		throws WsaaException
	{
		// A null or empty expression counts as valid without building a resolver.
		if (isValid==null || isValid.equals("")) return true;
		VarResolver vr=new VarResolver();
		vr.setVar("P",new PVar(dset));
		vr.setVar("G",new MapVar(parameterMap));
		Map runtimeArgs=new HashMap();
		runtimeArgs.put("FieldNum",new Integer(fieldNum));
		// The expression sees P for the row's props, G for request parameters and FieldNum for the
		// list element index.
		return vr.resolveBoolean(isValid,runtimeArgs);
	}
	//---------------------------------------------------------------------------------
	public
	String toString(DataSet dset,int fieldNum,Map parameterMap)
		throws WsaaException
	{
		return toString(dset,fieldNum,parameterMap, (String)null);
	}

	public
	String toString(DataSet dset,int fieldNum,Map parameterMap, String targetWindow)
		throws WsaaException
	{
		StringBuffer sb=new StringBuffer();
		try{
			// Any non-blank targetWindow forces target='_blank', whatever its value. The result is
			// only the opening tag; the caller adds the link text and the closing tag.
			sb.append("<a ").append(StringUtils.join(getAttributes(dset, fieldNum, parameterMap).iterator(), " "));
			if (targetWindow != null && targetWindow.trim().length() > 0)
				return sb.append(" target='_blank'>").toString();
			else
				return sb.append(">").toString();
		}catch (WsaaException e){
			throw e;
		}
	}

	
	public List getAttributes(DataSet dset, int fieldNum, Map parameterMap) throws WsaaException {
			
		String url = getUrl(dset, fieldNum, parameterMap);
		List attrs = new LinkedList();
		
		// With window features the href becomes a javascript: call to window.open, and target and
		// features get variable resolution. Without them target is written out unresolved and must
		// be non-null.
		if (windowFeatures!=null && !windowFeatures.equals("")){
			String target2 = resolve(target, dset, fieldNum, parameterMap);
			String windowFeatures2 = resolve(windowFeatures, dset, fieldNum, parameterMap);
			// escapeJs keeps each value inside its single-quoted JavaScript string, and no quote
			// character survives it, so the double-quoted href stays closed.
			attrs.add("href=\"javascript:var w = window.open('"+escapeJs(url)+"', '"+ escapeJs(target2) +"', '"+ escapeJs(windowFeatures2) +"'); w.focus();\"");
		}
		else{
			attrs.add("href='"+escapeAttr(url)+"'");
			if (!target.equals(""))
				attrs.add("target='" + escapeAttr(target) + "'");
		}
		return attrs;
	}

	//---------------------------------------------------------------------------------
	private static String escapeAttr(String s)
	{
		// Replaces the five HTML-significant characters with entities, e.g. a&b becomes a&amp;b,
		// so a value cannot end the quoted attribute.
		if (s==null) return "";
		StringBuffer sb=new StringBuffer(s.length());
		for (int i=0; i<s.length(); i++) {
			char c=s.charAt(i);
			switch (c) {
			case '&'  : sb.append("&amp;");  break;
			case '<'  : sb.append("&lt;");   break;
			case '>'  : sb.append("&gt;");   break;
			case '"'  : sb.append("&quot;"); break;
			case '\'' : sb.append("&#39;");  break;
			default   : sb.append(c);
			}
		}
		return sb.toString();
	}

	//---------------------------------------------------------------------------------
	private static String escapeJs(String s)
	{
		if (s==null) return "";
		StringBuffer sb=new StringBuffer(s.length());
		for (int i=0; i<s.length(); i++) {
			char c=s.charAt(i);
			if ((c>='a' && c<='z') || (c>='A' && c<='Z') || (c>='0' && c<='9') || "./:,?=-_".indexOf(c)!=-1) {
				sb.append(c);
			}else {
				String hex=Integer.toHexString(c);
				sb.append("\\u");
				for (int j=hex.length(); j<4; j++) sb.append('0');
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	//---------------------------------------------------------------------------------
	private static String encodeQueryValue(String value)
	{
		// Form-encodes as UTF-8, e.g. a b&c becomes a+b%26c; null stays null. Every Java platform
		// must support UTF-8, so the fallback to the raw value is not reached.
		if (value==null) return null;
		try {
			return URLEncoder.encode(value,"UTF-8");
		}catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public
	String resolve(String text,DataSet dset,int fieldNum,Map parameterMap) throws WsaaException
	{
		// Text without any '$' is returned as is, skipping resolver setup.
		if ( text.indexOf('$') == -1 )
			return text;
		
		VarResolver vr=new VarResolver();
		vr.setVar("G",new MapVar(parameterMap));
		vr.setVar("P",new PVar(dset));
		Map runtimeArgs=new HashMap();
		runtimeArgs.put("FieldNum",new Integer(fieldNum));
		return vr.resolveString(text,runtimeArgs);		
	}
	
	//---------------------------------------------------------------------------------
	public
	String getUrl(DataSet dset,int fieldNum,Map parameterMap) throws WsaaException
	{
		// Links built from XML assemble url plus params. Links built from a string only resolve
		// their variables and get no query parameters appended.
		if ( hyperlinkString == null ) {
			StringBuffer sb=new StringBuffer();
			if (url.indexOf('$')!=-1) {
				VarResolver vr=new VarResolver();
				vr.setVar("G",new MapVar(parameterMap));
				vr.setVar("P",new PVar(dset));
				Map runtimeArgs=new HashMap();
				runtimeArgs.put("FieldNum",new Integer(fieldNum));
				sb.append(vr.resolveString(url,runtimeArgs));
				
				// After resolution, any literal $X{RealUrl} still in the text is replaced with the
				// current request's real URL.
				if ( sb.indexOf("$X{RealUrl}") != -1 ) {
					String replaced = sb.toString();
					replaced = replaced.replaceAll("\\$X\\{RealUrl\\}",
							DmhRequest.currentRequest().getRealURL());
					sb.setLength(0);
					sb.append(replaced);
				}
				
				
			}else {
				sb.append(url);
			}
			List paramNames=new LinkedList();
			List paramValues=new LinkedList();
			for (int i=0; i<params.length; i++) {
				// Params with the same name are merged in first-seen order with comma-joined
				// values: a=1, b=2, a=3 give a=1,3&b=2. Values are encoded before joining, so the
				// separating comma stays literal while commas inside values become %2C.
				int index=paramNames.indexOf(params[i].name);
				String value=encodeQueryValue(params[i].getValue(dset,fieldNum,parameterMap));
				if (index==-1) {
					paramNames.add(params[i].name);
					paramValues.add(value);
				}else {
					paramValues.set(index,paramValues.get(index).toString() + "," + value);
				}
			}
			Iterator nameIter=paramNames.iterator();
			Iterator valueIter=paramValues.iterator();
			boolean urlHasParams=sb.indexOf("?")!=-1;
			for (int i=0; i<paramNames.size(); i++) {
				String name=(String)nameIter.next();
				String value=(String)valueIter.next();
				// An empty value is written as '+', which decodes to a single space rather than to
				// an empty parameter.
				if (value.equals("")) value="+";
				// The first parameter starts with '?' unless the base URL already has one: /x plus
				// a gives /x?a=..., and /x?y=1 plus a gives /x?y=1&a=.... Names are appended
				// without encoding.
				sb.append(
					(((i==0) && !urlHasParams) ? "?" : "&") +
					name + "=" + value);
			}
			return sb.toString();
		}else {
			if (hyperlinkString.indexOf('$')!=-1) {
				VarResolver vr=new VarResolver();
				vr.setVar("G",new MapVar(parameterMap));
				vr.setVar("P",new PVar(dset));
				Map runtimeArgs=new HashMap();
				runtimeArgs.put("FieldNum",new Integer(fieldNum));
				return vr.resolveString(hyperlinkString,runtimeArgs);
			}else {
				return hyperlinkString;
			}
		}
	}

	//---------------------------------------------------------------------------------
	// Inner classes
	//---------------------------------------------------------------------------------
	static
	class Param
	{
		String   name;
		String   value;
		Prop     prop;
		String   param;
		protected Param(
			String   parentPropName,
			Element  e,
			String   hlq,
			Set      propsEncountered,  //~ of Prop
			Status   status)
		{
			name=e.getAttribute("name");
			value=e.getAttribute("value");
			String propName=StringUtils.getString(e.getAttribute("prop"),"");
			param=e.getAttribute("param");
			// An empty param attribute becomes null, so getValue can tell a request-parameter
			// Param from a literal one.
			if (param.equals("")) param=null;
			prop=Prop.lookup(hlq,propName,null);
			if (prop!=null) {
				propsEncountered.add(prop);
			}
			if (name.equals(""))
				status.addErrorMsg("<Prop name='" + parentPropName + "'/Hyperlink/Param>","Missing attribute: [name]");
			//~ Unknown props whose names start with 'Id' are not reported
			if (prop==null && !propName.equals("") && !propName.startsWith("Id")) {
				status.addErrorMsg(
					"<Prop name='" + parentPropName + "'/Hyperlink/Param>",
					"Unknown Prop encountered: [" + hlq + "." + propName + "]");
			}
		}
		//---------------------------------------------------------------------------------
		protected
		String getValue(DataSet dset,int fieldNum,Map parameterMap)
			throws WsaaException
		{
			// Sources are tried in order. First comes the Prop's value from the row, taking
			// element fieldNum for list props. Next is the named request parameter, where a
			// missing one yields "". Last is the literal value with its $-variables resolved.
			String result=value;
			if (prop!=null) {
				if (!prop.isList) {
					result=dset.getString(prop.name);
				}else {
					result=dset.getList(prop.name).get(fieldNum).toString();
				}
			}else if (param!=null) {
				Object o=parameterMap.get(param);
				result=(o==null) ? "" : o.toString();
			}else {
				if (result.indexOf('$')!=-1) {
					VarResolver vr=new VarResolver();
					vr.setVar("G",new MapVar(parameterMap));
					vr.setVar("P",new PVar(dset));
					Map runtimeArgs=new HashMap();
					runtimeArgs.put("FieldNum",new Integer(fieldNum));
					result=vr.resolveString(result,runtimeArgs);
				}
			}
			return result;
		}
	}
}
