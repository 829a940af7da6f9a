/*
 * Describes a link defined by a <Hyperlink> XML element and renders it for a DataSet row. The
 * constructor resolves the Props that the URL and the <Param> children refer to, reporting unknown
 * ones to Status. getUrl combines the base URL, or the request's current query parameters, with
 * each Param's value. getAttributes wraps that URL as href and target attributes or as a
 * window.open script, and toString produces the opening <a> tag from them. isValid evaluates an
 * optional boolean expression against the same row.
 */
package com.ibm.dmh.ui.widgets;

import com.ibm.assetlocator.util.xml.XPathAPI;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DataSet;
import com.ibm.dmh.ui.Prop;
import com.ibm.dmh.ui.Status;
import com.ibm.dmh.ui.vars.MapVar;
import com.ibm.dmh.ui.vars.PVar;
import com.ibm.dmh.ui.vars.VarResolver;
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

import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Hyperlink.java --
 * <p>
 * Contains information needed for any URL hyperlinks.  Can also be used
 * for Javascript-driven links.
 * 
 */
public class Hyperlink
{
	/** The hyperlink type, "url" or "javascript". */
	public String type;
	
	/** The hyperlink target. */
	public String target;
	
	/** Any dynamic parameters needed. */
	public Param[] params;
	
	/** For javascript links, this is basically the method name. */
	public Prop mainProp;
	
	/** Any props that are needed to resolve any dynamic parameters. */
	public Prop[] dependentProps;
	
	/** The base URL of the link, or the entire URL if no dynamic params are needed. */
	public String url;
	
	/** A javascript boolean expression to test validity of this hyperlink's property. */
	public String isValid;
	
	/** Window features; when set, the link opens in a new window. */
	public String windowFeatures;
	
	
	/**
	 * Constructs a Hyperlink
	 */
	public Hyperlink(String hlq, Element e, Status status)
	{
		try
		{
			Set propsEncountered = new HashSet();
			List paramList = new LinkedList();
			
			String propName = e.getAttribute("prop");
			
			if (!propName.equals(""))
			{
				// An unknown prop records an error and stops construction, so url, params, target,
				// isValid and windowFeatures stay null.
				if ((this.mainProp = Prop.lookup(hlq, propName, null)) == null)
				{
					status.addErrorMsg("<Hyperlink prop='"
						+ hlq + "." + propName + "'",
						"Unknown prop [" + propName + "] encountered.");
					
					return;
				}
			}
			
			url = StringUtils.getString(e.getAttribute("url"), "");

      // Each $P variable in the URL must name a Prop of hlq; known ones are collected as
      // dependencies, and unknown ones only add an error.
      String[] propNames = StringUtils.getVars("$P", url);
      
      for (int i = 0; i < propNames.length; i++) {
        Prop p = Prop.lookup(hlq, propNames[i], null);
        
        if (p == null) {
          status.addErrorMsg("<Hyperlink prop='" + hlq + "."
            + propNames[i] + "'", "Unknown prop [" + propNames[i]
            + "] encountered.");
        }
        else {
          propsEncountered.add(p);
        }
      }

			NodeList nl = XPathAPI.selectNodeList(e, "Param");
			
			for (int i = 0; i < nl.getLength(); i++)
				paramList.add(new Param(propName, (Element)nl.item(i), hlq, propsEncountered, status));

			this.params = (Param[])paramList.toArray(new Param[paramList.size()]);
			this.target = StringUtils.getString(e.getAttribute("target"), "");
			this.isValid = StringUtils.getString(e.getAttribute("isValid"), "");
			this.windowFeatures = StringUtils.getString(e.getAttribute("windowFeatures"), "");

			// mainProp is excluded so that dependentProps lists only the Props needed besides it;
			// with no mainProp, this removes nothing.
			propsEncountered.remove(this.mainProp);
			this.dependentProps = (Prop[])propsEncountered.toArray(new Prop[propsEncountered.size()]);
		}
		catch (TransformerException ex)
		{
			LoggerMgr.getMainLogger().logErr(1, ex);
		}
	}
	
	
	public boolean isValid(DataSet dset, int fieldNum, Map parameterMap) throws WsaaException
	{
		// Empty means valid. Otherwise the expression is resolved with P reading the DataSet's
		// current row, G reading parameterMap, and FieldNum available as a runtime argument.
		if (isValid.equals(""))
		{
			return true;
		}
		else
		{
			VarResolver vr = new VarResolver();
			vr.setVar("P", new PVar(dset));
      vr.setVar("G", new MapVar(parameterMap));
			
			Map runtimeArgs = new HashMap();
			runtimeArgs.put("FieldNum", new Integer(fieldNum));
			
			return vr.resolveBoolean(isValid, runtimeArgs);
		}
	}
	
	
	/**
	 * Resolves any dynamic parameters using the specified DataSet and
	 * returns an HTML &lt;a&gt; tag.
	 */
	public String toString(HttpServletRequest req, DataSet dset, int fieldNum, String additionalParams) throws WsaaException
	{
		// Attributes are joined by single spaces and additionalParams is appended verbatim; e.g.
		// href='/x?a=1' with "class='c'" gives <a href='/x?a=1' class='c'>.
		return "<a " + StringUtils.join(getAttributes(req, dset, fieldNum).iterator(), " ") + " " + additionalParams + ">";
	}
	
	
	/**
	 * Returns a collection of &lt;a&gt; tag attributes required based on the
	 * specified DataSet and dynamic parameters.
	 */
	public List getAttributes(HttpServletRequest req, DataSet dset, int fieldNum) throws WsaaException
	{
		String url = getUrl(req, dset, fieldNum);
		
		List l = new LinkedList();
		
		// With windowFeatures, the link opens through window.open. URL, target and features are
		// escaped for single-quoted JavaScript strings, and '%' becomes "%25" because the browser
		// percent-decodes a javascript: URL before running it, which would otherwise alter encoded
		// characters.
		if (!windowFeatures.equals(""))
		{
			String script = "var w = window.open('" + escapeJsString(url) + "', '"
				+ escapeJsString(target) + "', '" + escapeJsString(windowFeatures) + "'); w.focus();";
			script = StringUtils.replace(script, "%", "%25");
			l.add("href=\"" + escapeHtmlAttr("javascript:" + script) + "\"");
		}
		else
		{
			l.add("href='" + escapeHtmlAttr(url) + "'");
			
			if (!target.equals(""))
				l.add("target='" + escapeHtmlAttr(target) + "'");
		}
		
		return l;
	}
	
	
	/**
	 * Escapes the five characters that can end or break an HTML attribute value, e.g. "a&b'"
	 * becomes "a&amp;b&#39;"; null is returned as is.
	 */
	private static String escapeHtmlAttr(String s)
	{
		if (s == null)
			return s;
		
		StringBuffer sb = new StringBuffer(s.length());
		
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		
		return sb.toString();
	}
	
	
	/**
	 * Escapes text for a quoted JavaScript string literal; '<' and '>' become \x3C and \x3E, so
	 * the result holds no literal tag characters that could end an enclosing script block. Null is
	 * returned as is.
	 */
	private static String escapeJsString(String s)
	{
		if (s == null)
			return s;
		
		StringBuffer sb = new StringBuffer(s.length());
		
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\x3C"); break;
				case '>': sb.append("\\x3E"); break;
				default: sb.append(c);
			}
		}
		
		return sb.toString();
	}
	
	
	public String getUrl(HttpServletRequest req, DataSet dset, int fieldNum) throws WsaaException
	{
		String s = null;
		
		try
		{
			List paramNames = new LinkedList();
			List paramValues = new LinkedList();
			StringBuffer sb = new StringBuffer();
			
			
			// If there is no URL set in the Hyperlink, then this Hyperlink represents
			// a *mapping* in the URL.  So we get the current state of the URL.
			if (this.url.equals(""))
			{
				// This case needs the request to carry a QueryMap attribute; its values are
				// URL-encoded here, while its names are used as they are.
				Map queryMap = (Map)req.getAttribute("QueryMap");
				
				for (Iterator iterator = queryMap.keySet().iterator(); iterator.hasNext();)
				{
					String name = (String)iterator.next();
					String value = (String)queryMap.get(name);
					
					paramNames.add(name);
					paramValues.add(URLEncoder.encode(value, "UTF-8"));
				}
			}
			else
			{
				sb.append(this.url);
			}
			
			for (int i = 0; i < params.length; i++)
			{
				// A Param whose name already appears gets its value appended after a comma rather
				// than as a second pair; e.g. page=1 plus a page Param of 2 gives page=1,2.
				int index = paramNames.indexOf(params[i].name);
				
				String value = params[i].getValue(req, dset, fieldNum);
				String valueEnc = URLEncoder.encode(value, "UTF-8");
				
				if (index == -1)
				{
					paramNames.add(params[i].name);
					paramValues.add(valueEnc);
				}
				else
				{
					paramValues.set(index, paramValues.get(index).toString() + "," + valueEnc);
				}
			}
			
			Iterator nameIterator = paramNames.iterator();
			Iterator valueIterator = paramValues.iterator();
			
			for (int i = 0; i < paramNames.size(); i++)
				sb.append((i == 0 ? "?" : "&") + nameIterator.next() + "=" + valueIterator.next());
			
			s = sb.toString();
			
			// Values were URL-encoded, which turns '$' into %24, so only a '$' in the base URL or
			// in parameter names triggers $P resolution here.
			if (s.indexOf('$') != -1)
			{
				VarResolver vr = new VarResolver();
				vr.setVar("P", new PVar(dset));
        
				Map runtimeArgs = new HashMap();
				runtimeArgs.put("FieldNum", new Integer(fieldNum));
        
				s = vr.resolveString(s, runtimeArgs);
			}
			
			return s;
		}
		catch (UnsupportedEncodingException e)
		{
			// If UTF-8 encoding fails, the error is printed and null is returned, since s is
			// assigned only after all encoding is done.
			e.printStackTrace(System.err);
		}
		
		return s;
	}
	
	
	
	/**
	 * One query parameter of the link. Its value comes from a Prop, a request parameter, or a
	 * literal that may contain variables, and the constructor reports configuration errors to
	 * Status instead of throwing.
	 */
	static class Param
	{
		String name;
		String value;
		Prop prop;
		String param;
		
		
		protected Param(String parentPropName, Element e, String hlq, Set propsEncountered, Status status)
		{
			this.name = e.getAttribute("name");
			this.value = e.getAttribute("value");
			String propName = StringUtils.getString(e.getAttribute("prop"), "");
			this.param = e.getAttribute("param");
			
			if (param.equals(""))
				param = null;
			
			
			// $AT{name} is replaced by hlq itself and $AT{id} by that asset type's id, both at
			// construction; a failed id lookup records an error and leaves the placeholder in
			// value.
			if (value.indexOf("$AT{name}") != -1)
				value = StringUtils.replace(value, "$AT{name}", hlq);
			
			if (value.indexOf("$AT{id}") != -1)
			{
				try
				{
					value = StringUtils.replace(value, "$AT{id}", AssetType.lookup(hlq).id.toString());
				}
				catch (DataObjectException x)
				{
					status.addErrorMsg("<Prop name='" + parentPropName + "'/Hyperlink/Param>",
						"$AT{id} cannot be resolved for [" + hlq + "]");
				}
			}
			
			this.prop = Prop.lookup(hlq, propName, null);
			
			if (prop != null)
			{
				propsEncountered.add(this.prop);
			}
			
			if (this.name.equals(""))
			{
				status.addErrorMsg("<Prop name='" + parentPropName + "'/Hyperlink/Param>", "Missing attribute: [name]");
			}
			
			// Prop names starting with "Id" are tolerated without a matching Prop; other unknown
			// names record an error, though the Param is still created.
			if (this.prop == null && !propName.equals("") && !propName.startsWith("Id"))
			{
				status.addErrorMsg("<Prop name='" + parentPropName + "'/Hyperlink/Param>",
					"Unknown Prop encountered: [" + hlq + "." + propName + "]");
			}
		}
		
		
		/**
		 * Returns a value for this Hyperlink.Param.  Evaluates dynamic prop value
		 * or request parameter value if necessary.
		 */
		protected String getValue(HttpServletRequest req, DataSet dset, int fieldNum) throws WsaaException
		{
			String x = value;
			
			// A Prop takes precedence over param, and param over the literal value. For a list
			// Prop, the element at fieldNum is used; e.g. fieldNum 1 of [x, y] gives "y".
			if (prop != null)
			{
				if(prop.isList == false) 
					x = dset.getString(prop.name);
				else
					x = dset.getList(prop.name).get(fieldNum).toString();
			}
			else if (param != null)
			{
				Object o = req.getParameter(param);
				x = (o == null) ? "" : o.toString();
			}
			else if (x.indexOf('$') != -1)
			{
				// Q resolves against the request's QueryMap and P against the DataSet row, with
				// FieldNum passed as a runtime argument.
				VarResolver vr = new VarResolver();
				vr.setVar("Q", new MapVar((Map)req.getAttribute("QueryMap")));
				vr.setVar("P", new PVar(dset));
				
				Map runtimeArgs = new HashMap();
				runtimeArgs.put("FieldNum", new Integer(fieldNum));
				
				x = vr.resolveString(x, runtimeArgs);
			}
			
			return x;
		}
	}
}
