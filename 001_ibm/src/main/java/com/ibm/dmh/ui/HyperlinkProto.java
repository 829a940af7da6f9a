/*
 * Wraps inner text in an anchor built from a href, an optional target and window features, guarded
 * by an optional validity expression. Variables in the finished markup are then resolved through
 * the caller's VarResolver.
 */
package com.ibm.dmh.ui;

import com.ibm.wsaa.util.StringUtils;
import com.ibm.wsaa.util.vars.VarResolver;

public class HyperlinkProto
{
	public String   href;
	public String   target;
	public String   windowFeatures;
	public String   isValid;
	//-----------------------------------------------------------------------------------
	public HyperlinkProto(String href,String target,String windowFeatures,String isValid) {
		this.href=StringUtils.getString(href,null);
		this.target=StringUtils.getString(target,null);
		this.windowFeatures=StringUtils.getString(windowFeatures,null);
		this.isValid=StringUtils.getString(isValid,null);
	}
	//-----------------------------------------------------------------------------------
	public
	boolean isValid(VarResolver vr)
		throws Exception
	{
		// A null expression counts as valid without calling the resolver.
		if (isValid==null) return true;
		return vr.resolveBoolean(isValid);
	}
	//-----------------------------------------------------------------------------------
	public
	String resolve(String innerText,VarResolver vr)
		throws Exception
	{
		// When the expression is false the inner text is returned unwrapped and unresolved.
		if (!isValid(vr)) return innerText;
		StringBuffer sb=new StringBuffer("<a");
		if (windowFeatures!=null) {
			sb.append(
				" href=\"javascript:var w = window.open('" +
				href + "', '" +
				StringUtils.getString(target,"") + "', '" +
				StringUtils.getString(windowFeatures,"") + "'); w.focus();\"");
		}else {
			sb.append(" href='" + href + "'");
			if (target!=null) sb.append(" target='" + target + "'");
		}
		sb.append(">");
		sb.append(innerText);
		sb.append("</a>");
		// Resolution runs over the whole tag and the inner text together, so href, target and
		// features may hold variable references.
		return vr.resolveString(sb.toString());
	}
}
