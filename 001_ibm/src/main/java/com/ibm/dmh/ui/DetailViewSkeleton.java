/*
 * Builds an in-memory layout for a detail page from an XML element, then renders it as HTML
 * fragments from a DataSet. The outer constructor reads an optional Help element and the head and
 * body Section elements, creating one Entry per child Entry element. A shared set collects every
 * Prop that the entries, their value expressions and their hyperlinks refer to. Entries nest:
 * tables hold columns, columns may hold rows, and composites hold typed children. appendTo walks
 * that tree recursively, using getNumEntries to size lists and tables and getValue to produce
 * escaped, optionally linked text. Configuration problems are recorded on the Status object rather
 * than thrown, so a skeleton can be built in a partially valid state.
 */
package com.ibm.dmh.ui;

import com.ibm.assetlocator.util.xml.XPathAPI;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.vars.MapVar;
import com.ibm.dmh.ui.vars.PVar;
import com.ibm.dmh.ui.vars.VarResolver;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DetailViewSkeleton
{
	/**
	 * Starts as the name attribute and is replaced by a non-empty assetType attribute; it is also
	 * passed to every Entry as the qualifier for Prop lookups.
	 */
	public String name;
	/**
	 * Distinct props referenced anywhere in the view, except the one found under "Id", in the
	 * order of the TreeSet that collected them.
	 */
	public Prop[] props;
	/**
	 * Both entry arrays start empty so callers can iterate them even when the matching Section is
	 * absent.
	 */
	public Entry[] headEntries = new Entry[0];
	public Entry[] bodyEntries = new Entry[0];
	public HelpWidget pageHelp;

	public DetailViewSkeleton(Element e, Status status)
	{
		try
		{
			name = e.getAttribute("name");

			String assetType = e.getAttribute("assetType");
			// The asset type becomes the view name even when the lookup below fails; the failure
			// is only reported.
			if ( ! ((assetType == null) || assetType.equals("")))
			{
				name = assetType;
				// verify assetType
				AssetType at = AssetType.lookup(assetType,null);
				if (at == null)
				{
					status.addErrorMsg(
						"<DetailView name='" + name + "'>",
						"Unknown AssetType encountered: [" + assetType + "]");
				}
			}

			// Reused for each section; toArray copies the contents, so clearing the list for the
			// next section leaves earlier arrays intact.
			List l = new LinkedList();

			// The TreeSet drops duplicate props gathered from many entries and keeps them sorted
			// for the props array.
			Set propsEncountered = new TreeSet();

			NodeList nl = XPathAPI.selectNodeList(e, "Help");
			// Only the first Help child is used.
			if (nl.getLength() > 0)
			{
				pageHelp = new HelpWidget((Element)nl.item(0));
			}
			
			nl = XPathAPI.selectNodeList(e, "Section");

			for (int i = 0; i < nl.getLength(); i++)
			{
				Element sectionElem = (Element) nl.item(i);
				NodeList subNodes = XPathAPI.selectNodeList(sectionElem, "Entry");

				l.clear();

				String sectionName = sectionElem.getAttribute("name");

				// A repeated section name replaces the earlier array, so only the last head or
				// body section survives.
				if (sectionName.equals("head"))
				{
					// Head entries get the fixed HEAD type and ids h0, h1, and so on. Body entries
					// pass type 0 so each derives its type from its own type attribute, with ids
					// b0, b1, and so on.
					for (int j = 0; j < subNodes.getLength(); j++)
						l.add(new Entry(Entry.HEAD, "h" + j, (Element)subNodes.item(j), name, propsEncountered, status));
	
					headEntries = (Entry[])l.toArray(new Entry[l.size()]);
				}
				else if (sectionName.equals("body"))
				{
					for (int j = 0; j < subNodes.getLength(); j++)
						l.add(new Entry(0, "b" + j, (Element)subNodes.item(j), name, propsEncountered, status));

					bodyEntries = (Entry[])l.toArray(new Entry[l.size()]);
				}
				else
				{
					status.addErrorMsg("<DetailView name='" + name + "'>",
						"Unknown tag encountered: [" + sectionName + "]");
				}
			}

			// The Id prop is removed after all entries are parsed, so it never appears in props
			// even when an entry displays it.
			Prop p = Prop.lookup(name, "Id", null);
			if (p != null)
				propsEncountered.remove(p);

			props = (Prop[])propsEncountered.toArray(new Prop[propsEncountered.size()]);
		}
		catch (TransformerException x)
		{
			// An XPath failure ends parsing early; fields set so far keep their values and props
			// may stay null.
			status.addException(null,null,x);
		}
	}


	/**
	 * One node of the rendering tree: the parsed attributes of an Entry element, its resolved
	 * Prop, optional hyperlink and child entries, plus the logic that emits its HTML.
	 */
	public static class Entry
	{
		/**
		 * Type 0 is reserved to mean "take the type from the type attribute"; a type with no
		 * branch in appendTo, such as HEAD, emits nothing.
		 */
		public static final int HEAD = 1;
		public static final int BULLETLIST = 3;
		public static final int COMMALIST = 4;
		public static final int TABLE = 5;
		public static final int COLUMN = 6;
		public static final int ROW = 11;
		public static final int TEXT = 7;
		public static final int GRAPH = 8;
		public static final int BULLETTABLE = 9;
		public static final int BULLETTABLECOLUMN = 10;
		public static final int COMPOSITE = 12;

		public String id;
		public int type;
		public String label;
		public String iconUrl;
		public String iconAlt;
		public Prop prop;
		public String value; // used if fixed value or explicit dynamic value
		public Entry[] subEntries; // used for tables
		public Hyperlink hyperlink;
		/**
		 * Raw variable expressions evaluated on each render; empty means visible and collapsed
		 * respectively.
		 */
		public String isVisible;
		public String isExpanded;
		public boolean showCount;

		// localized i18n strings
		static String i18n_None; 		
		static String i18n_Zoom_in; 	
		static String i18n_Zoom_out; 	
		static String i18n_Zoom_all; 	
		static String i18n_Show_all_children_when_expanding;

		/**
		 * Runs once when Entry is first initialised; a missing bundle or key makes ResourceBundle
		 * throw MissingResourceException, which fails class initialisation.
		 */
		static 
		{
			ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.ui.DetailViewSkeleton");
			i18n_None = rb.getString("None");
			i18n_Zoom_in = rb.getString("Zoom_in");
			i18n_Zoom_out = rb.getString("Zoom_out");
			i18n_Zoom_all = rb.getString("Zoom_all");
			i18n_Show_all_children_when_expanding = rb.getString("Show_all_children_when_expanding");	
		}

		/**
		 * hlq qualifies all Prop lookups, and propsEncountered is shared with the parent so every
		 * referenced Prop reaches the view's props. Errors go to status; the object is still
		 * constructed.
		 */
		protected Entry(int type, String id, Element e, String hlq, Set propsEncountered, Status status)
		{
			NodeList nl;
			this.id = id;
			try
			{
				// An unknown or missing type attribute leaves type at 0, which is reported after
				// the children are parsed. For "bullet-list" the first if matches, the else-if
				// chain finds nothing, and the type stays BULLETLIST.
				if ( type == 0 )
				{
					// map the 'type' attribute to an entry type
					String typeAttr = e.getAttribute("type");
					if (typeAttr.equals("bullet-list")) type = BULLETLIST;
					if (typeAttr.equals("bullet-table")) type = BULLETTABLE;
					else if (typeAttr.equals("comma-list")) type = COMMALIST;
					else if (typeAttr.equals("table")) type = TABLE;
					else if (typeAttr.equals("text")) type = TEXT;
					else if (typeAttr.equals("graph")) type = GRAPH;
					else if (typeAttr.equals("composite")) type = COMPOSITE;
				}
				this.type = type;

				// Composite entries never look up a prop, so prop stays null and any prop
				// attribute on them is ignored.
				String propName = StringUtils.getString(e.getAttribute("prop"), "");
				if (type != COMPOSITE)
				{
					prop = Prop.lookup(hlq, propName, null);

					if (prop != null)
						propsEncountered.add(prop);
				}

				label = e.getAttribute("label");
				// An explicit label wins; otherwise the prop's label is used, and with neither the
				// label stays empty.
				if (label.equals("") && prop != null)
					label = prop.label;


				// Composite entries keep value null; appendTo never calls getValue on a composite
				// itself.
				if (type != COMPOSITE)
				{
					value = e.getAttribute("value");

					// Only the prop names inside $P{...} are validated and recorded here; the
					// expression itself is resolved later in getValue.
					if (value.indexOf("$P{") != -1)
					{
						String remaining = value;
						// Captures the name after "$P{" up to the first '}' or ','. For "$P{Name}
						// of $P{Owner,x}" this yields Name, then Owner once the search restarts
						// past the first match.
						Pattern propPattern = Pattern.compile("\\$P\\{([^\\}\\,]+)");
						Matcher matcher;
						while ( (matcher = propPattern.matcher(remaining)).find() )
						{
							String pName = matcher.group(1);
							Prop p = Prop.lookup(hlq, pName, null);
							if (p == null)
								status.addErrorMsg("<DetailView name='" + hlq + "'/Entry>",
									"Unknown Prop encountered: [" + pName + "]");
							else
								propsEncountered.add(p);

							// Cutting the string past each match guarantees progress, so the loop
							// ends once no further "$P{" occurs.
							remaining = remaining.substring(matcher.end());
						}
					}
				}


				// icon info (optional)
				iconUrl = e.getAttribute("iconUrl");
				// A relative icon path is prefixed with the configured Urls.ImagesDir and a slash;
				// an empty attribute means no icon.
				if (! iconUrl.equals(""))
					iconUrl = ConfigMgr.get("Urls.ImagesDir") + "/" + iconUrl;

				iconAlt = StringUtils.getString(e.getAttribute("iconAlt"), "");

				isVisible = e.getAttribute("isVisible");
				isExpanded = e.getAttribute("isExpanded");
				

				// hyperlink info (optional)
				nl = XPathAPI.selectNodeList(e, "Hyperlink");
				// A nested Hyperlink element, first one only, takes precedence over the prop's own
				// hyperlink.
				if (nl.getLength() > 0)
				{
					hyperlink = new Hyperlink(hlq, (Element)nl.item(0), status);
				}
				else if (prop != null && prop.hyperlink != null)
				{
					// fall back to the prop's hyperlink
					hyperlink = prop.hyperlink;
				}
				// Props the hyperlink depends on are collected so they appear in the view's props
				// too.
				if (hyperlink != null && hyperlink.dependentProps != null)
					propsEncountered.addAll(Arrays.asList(hyperlink.dependentProps));


				// child entries (if any)
				List l = new LinkedList();
				nl = XPathAPI.selectNodeList(e, "Entry");
				// Table children become columns, column children become rows, and composite
				// children resolve their own type. Children of every other parent, bullet tables
				// included, become bullet-table columns.
				int subEntryType = 0;

				switch ( type )
				{
					default:      subEntryType = BULLETTABLECOLUMN; break;
					case TABLE:   subEntryType = COLUMN; break;
					case COLUMN:  subEntryType = ROW; break;
					case COMPOSITE:
						subEntryType = 0; // resolved from the child's 'type' attribute
						break;
				}

				// Children get an empty id and the same shared set, so their props count toward
				// the whole view.
				for (int i = 0; i < nl.getLength(); i++)
					l.add(new Entry(subEntryType, "", (Element)nl.item(i), hlq, propsEncountered, status));

				subEntries = (Entry[])l.toArray(new Entry[l.size()]);


				// Checked after the children are parsed so nested errors are still collected.
				if (type == 0)
				{
					status.addErrorMsg("<DetailView name='" + hlq + "'/Entry>",
						"Invalid field encountered (must be bullet-list,bullet-table,etc...): type=[" + e.getAttribute("type") + "]");

				}
				if (prop == null && ! propName.equals("") && (type != COMPOSITE))
				{
					status.addErrorMsg("<DetailView name='" + hlq + "'/Entry>",
						"Unknown Prop encountered: [" + propName + "]");

				}

				// These types draw their content from child entries, so having none is reported.
				if ((type == TABLE || type == BULLETTABLE || type == COMPOSITE) && subEntries.length == 0)
				{
					status.addErrorMsg("<DetailView name='" + hlq + "'/Entry>",
						"Missing child <Entry> tags.");
				}
				// In getValue a non-empty value outranks the prop, so setting both is reported.
				if (prop != null && ! value.equals(""))
				{
					status.addErrorMsg("<DetailView name='" + hlq + "'/Entry>",
						"Multiple exclusive attributes used: [value,prop]");
				}


				// in case they turn off display of the summary # of entries for this display
				showCount = StringUtils.getBoolean(
											StringUtils.getString(
												e.getAttribute("showCount"), 
												"true"));
			}
			catch (TransformerException ex)
			{
				// The error is logged rather than added to status; the entry keeps only the fields
				// set before the failure.
				LoggerMgr.getMainLogger().logErr(1, ex);
			}
		}


		/**
		 *  get the # of entries based on the data set, the # of entries varies with the 
		 *  # of columns/rows
		 */
		public int getNumEntries(DataSet dset)
		{
			// List types use the size of the prop's display list; -1 marks types that have no
			// count.
			int numEntries = 0;
			if (type == BULLETLIST || type == COMMALIST)
				numEntries = dset.getDisplayList(prop.name).size();

			else if (type == TABLE || type == BULLETTABLE)
			{
				boolean firstList = true;
				// A column with row children fixes the count at its child count, returned at once.
				// Otherwise the list-valued column props are compared: lists of sizes 3 then 5
				// give 3, and a mismatch is printed for the second.
				for (int i = 0; i < subEntries.length; i++)
				{
					// sub entries are columns
					if (subEntries[i].subEntries.length != 0)
						return subEntries[i].subEntries.length;

					Prop p = subEntries[i].prop;
					if (p != null && p.isList)
					{
						List l = dset.getDisplayList(p.name);
						if (firstList)
						{
							numEntries = l.size();
							firstList = false;
						}

						if (numEntries != l.size())
							System.out.println("ERROR:  Number of entries in prop [" + p.name + "]" +
								" aren't matching up other prop entry counts in table for asset type [" + p.assetType + "]" +
								", Id=[" + dset.getString(0) + "]");

						// Taking the minimum keeps row indexes in range for every list column.
						numEntries = Math.min(numEntries, l.size());
					}
				}
			}
			else if (type == COMPOSITE)
			{
				// The count is the sum of the children's counts; a child whose type has no count
				// adds -1.
				for (int i = 0; i < subEntries.length; i++)
					numEntries += subEntries[i].getNumEntries(dset);
			}
			else
			{
				numEntries = -1; // not applicable for this entry type
			}

			return numEntries;
		}


		/**
		 *  Determine if the field is visible or not based on Skeleton's 'isVisible' setting
		 */
		public boolean isVisible(DataSet dset, Map parameterMap)
				throws WsaaException
		{
			// No expression means always visible.
			if (isVisible == null || isVisible.equals(""))
				return true;
			// Expressions see the data set under P and the request parameters under G.
			VarResolver vr = new VarResolver();
			vr.setVar("P", new PVar(dset));
			vr.setVar("G", new MapVar(parameterMap));
			return vr.resolveBoolean(isVisible, null);
		}


		/**
		 *  Determine if the field is initialized to be expanded based on Skeleton's
		 *  'isExpanded' setting
		 */
		public boolean isExpanded(DataSet dset, Map parameterMap)
				throws WsaaException
		{
			// No expression means collapsed.
			if (isExpanded == null || isExpanded.equals(""))
				return false;
			VarResolver vr = new VarResolver();
			vr.setVar("P", new PVar(dset));
			vr.setVar("G", new MapVar(parameterMap));
			return vr.resolveBoolean(isExpanded, null);
		}


		/**
		 *  Main logic called to get the html for this entry
		 */
		public StringBuffer appendTo(StringBuffer sb, DataSet dset, int fieldNum, Map parameterMap)
				throws WsaaException
		{
			// A hidden entry emits nothing, and neither do its children.
			if (! isVisible(dset, parameterMap))
				return sb;

			int numEntries = getNumEntries(dset);
			if (type == COMPOSITE)
			{
				// Each child becomes a list item headed by its bold label and receives the same
				// fieldNum.
				sb.append("\n<ul>");
				for (int i = 0; i < subEntries.length; i++)
				{
					sb.append("\n\t<li>");
					sb.append("\n\t<b>" + subEntries[i].label + "</b>" );
					subEntries[i].appendTo(sb, dset, fieldNum, parameterMap);
					sb.append("<br>");
				}
				sb.append("\n</ul>");
			}
			else if (type == BULLETLIST)
			{
				// An empty list drops the bullet style and shows the localized "None" text.
				sb.append("\n<ul " + ((numEntries==0)?"style='list-style:none'":"") + ">");
				if (numEntries != 0)
				{
					List l = dset.getDisplayList(prop.name);
					for (int i = 0; i < l.size(); i++)
					{
						sb.append("\n\t<li>" + getValue(dset, i, parameterMap));
					}
				}
				else
				{
					sb.append("\n\t<li>" + i18n_None);
				}
				sb.append("\n</ul>");
			}
			else if (type == COMMALIST)
			{
				sb.append("\n<ul style='list-style:none'>");
				if (numEntries == 0)
				{
					sb.append("\n\t<li>" + i18n_None);
				}
				else
				{
					// The list overload of getValue joins all values with ", " into a single item.
					sb.append("\n\t<li>" + getValue(dset, parameterMap));
				}
				sb.append("\n</ul>");
			}
			else if (type == TEXT)
			{
				sb.append("\n<ul style='list-style:none'>");
				// Emptiness is judged on the prop's raw display string, even though the shown
				// value may come from an icon or a fixed value.
				if (dset.getDisplayString(prop.name).equals(""))
				{
					sb.append("\n\t<li>" + i18n_None);
				}
				else
				{
					sb.append("\n\t<li>" + getValue(dset, parameterMap));
				}
				sb.append("\n</ul>");
			}
			else if (type == TABLE)
			{
				sb.append("\n<ul style='list-style:none'>");
				if (numEntries != 0)
				{
					sb.append("\n\t<li><table class='secondary_table'>");
					sb.append("\n\t\t<tr>");
					// Header cells use the column labels; each row then calls every column with
					// row index r as fieldNum.
					for (int i = 0; i < subEntries.length; i++)
						sb.append("\n\t\t\t<th class='secondary_table_th'>&nbsp;"+subEntries[i].label+"&nbsp;</th>");
					sb.append("\n\t\t</tr>");
					for (int r = 0; r < numEntries;r++)
					{
						sb.append("\n\t\t<tr>");
						for (int c = 0; c < subEntries.length; c++)
							subEntries[c].appendTo(sb, dset, r, parameterMap);
						sb.append("\n\t\t</tr>");
					}
					sb.append("\n\t</table>");
				}
				else
				{
					sb.append("\n\t<li>" + i18n_None);
				}
				sb.append("\n</ul>");
			}
			else if (type == BULLETTABLE)
			{
				if (numEntries != 0)
				{
					// Bullet tables have no header; the first cell of each row opens an li so the
					// row reads as a bullet.
					sb.append("\n<table border='0' style='margin:12 20 12 20'>");
					for (int r = 0; r < numEntries;r++)
					{
						sb.append("\n\t<tr>");
						for (int c = 0; c < subEntries.length; c++)
						{
							sb.append("<td>" + (c==0?"<li>":""));
							subEntries[c].appendTo(sb, dset, r, parameterMap);
							sb.append("</td>");
						}
						sb.append("\n\t</tr>");
					}
					sb.append("\n</table>");
				}
				else
				{
					sb.append("\n\t<ul style='list-style:none'><li>" + i18n_None + "</ul>");
				}
			}
			else if (type == COLUMN)
			{
				if (subEntries.length == 0)
					sb.append("\n<td class='secondary_table_td'>&nbsp;" + getValue(dset, fieldNum, parameterMap) + "&nbsp;</td>");
				else
				{
					// fieldNum is the row index here; the child row at that index is rendered with
					// field 0, and rows past the last child produce an inline error cell.
					if (fieldNum >= subEntries.length)
						sb.append("<td class='secondary_table_td' style='color:red'>Error:  fields don't line up...check wsaa-ui-config.xml</td>");
					else
						subEntries[fieldNum].appendTo(sb, dset, 0, parameterMap);
				}
			}
			else if (type == ROW)
			{
				sb.append("\n<td class='secondary_table_td'>&nbsp;" + getValue(dset, fieldNum, parameterMap) + "&nbsp;</td>");
			}
			else if (type == BULLETTABLECOLUMN)
			{
				sb.append("&nbsp;" + getValue(dset, fieldNum, parameterMap) + "&nbsp;");
			}
			else if (type == GRAPH)
			{
				// Requires a hyperlink; its URL for field 0 goes through toJsString because it
				// sits in a single-quoted JavaScript string passed to emitSVG.
				sb.append(
					"\n\t\t<table border='0' width='100%'>" +
					"\n\t\t\t<tr>" +
					"\n\t\t\t\t<td nowrap class='details_td' style='border-bottom:0px solid #B5B5B5'>" +
					"\n\t\t\t\t\t<a href='javascript:zoomInGraph()'>" 		+ i18n_Zoom_in + 		"</a>&nbsp;&nbsp;" +
					"\n\t\t\t\t\t<a href='javascript:zoomOutGraph()'>" 	+ i18n_Zoom_out + 	"</a>&nbsp;&nbsp;" +
					"\n\t\t\t\t\t<a href='javascript:zoomAllGraph()'>" 	+ i18n_Zoom_all + 	"</a>&nbsp;&nbsp;" +
					"\n\t\t\t\t</td>" +
					"\n\t\t\t\t<td nowrap class='details_td' style='border-bottom:0px solid #B5B5B5' align='right'>" +
					"\n\t\t\t\t\t<INPUT type='checkbox' name='cb_showAllChildren' id='cb_showAllChildren' value='true'/><label for='cb_showAllChildren'>" +
						i18n_Show_all_children_when_expanding + 
					"</label>" +
					"\n\t\t\t\t</td>" +
					"\n\t\t\t</tr>" +
					"\n\t\t\t<tr>" +
					"\n\t\t\t\t<td nowrap colspan='2'>" +
					"\n\t\t\t\t<div id='divSvg' style='BORDER: gray 1px solid; HEIGHT: 0px; WIDTH: 0px; MARGIN: 0px;'>" +
					"\n\t\t\t\t\t<script language=JavaScript>" +
					"\n \t\t\t\t\t\temitSVG('" + toJsString(hyperlink.getUrl(dset,0,parameterMap)) + "');" +
					"\n\t\t\t\t\t</script>" +
					"\n\t\t\t\t</div>" +
					"\n\t\t\t\t</td>" +
					"\n\t\t\t</tr>" +
					"\n\t\t</table>"
				);
			}

			return sb;
		}


		/**
		 *  <pre>
		 *  Add a hyperlink if we have one if we have a dependent
		 *  property - disable the link if the dependent property 
		 *  isn't set.
		 *  
		 *  <Hyperlink dependentProp="DUnit_Ptnr_Ind">
		 *    <URL>DUnit-DetailsView?Id=${id}</URL>
		 *  </Hyperlink>
		 * 
		 *  </pre>
		 */
		private String addHyperlink(String value, DataSet dset, int fieldNum, Map parameterMap)
				throws WsaaException
		{
			// With no hyperlink, or when isValid is false for this field, the text is returned
			// unlinked. Otherwise the opening markup from toString wraps it and a closing tag is
			// appended.
			if (hyperlink == null)
				return value;

			if (hyperlink.isValid(dset, fieldNum, parameterMap))
				return hyperlink.toString(dset, fieldNum, parameterMap) + value + "</a>";
			else
				return value;
		}


		/**
		 *  get the value based on how the entry was configured
		 */
		public String getValue(DataSet dset, Map parameterMap)
				throws WsaaException
		{
			// priority:
			// 1.  if IconUrl is set, just use that
			// 2.  if fixed attribute set, just use that
			// 3.  if not a list, use the non-indexed get() methods
			// 4.  use indexed get() methods

			if (! iconUrl.equals(""))
			{
				return addHyperlink("<img border=0 src='" + iconUrl + "'" + 
					(iconAlt.equals("")?"":(" alt='" + iconAlt + "'")) + 
					">", dset, 0, parameterMap);
			}
			else if (! value.equals(""))
			{
				// Only a value containing '$' goes through the resolver; escaping happens after
				// resolution, so markup in resolved data shows as text.
				if (value.indexOf('$') != -1)
				{
					VarResolver vr = new VarResolver();
					vr.setVar("P", new PVar(dset));
					vr.setVar("G", new MapVar(parameterMap));
	
					return addHyperlink(toValidHtml(vr.resolveString(value, null)), dset, 0, parameterMap);
				}
				else
				{
					return addHyperlink(toValidHtml(value), dset, 0, parameterMap);
				}
			}
			else
			{
				// A single-valued prop yields one linked value; a list prop yields all items
				// joined by ", ", each linked with its own index.
				if (! prop.isList)
				{
					String val = dset.getDisplayString(prop.name);
					return addHyperlink(toValidHtml(val), dset, 0, parameterMap);
				}
				else
				{
					StringBuffer sb = new StringBuffer();
					List l = dset.getDisplayList(prop.name);
					for (int i = 0; i < l.size(); i++)
					{
						String val = (String)l.get(i);
						sb.append(((i==0)?"":", ") + addHyperlink(toValidHtml(val), dset, i, parameterMap));
					}
					return sb.toString();
				}
			}
		}

		
		/**
		 *  get the value based on how the entry was configured for a specific field
		 */
		public String getValue(DataSet dset, int fieldNum, Map parameterMap)
				throws WsaaException
		{
			// priority:
			// 1.  if IconUrl is set, just use that
			// 2.  if fixed attribute set, just use that
			// 3.  if not a list, use the non-indexed get() methods
			// 4.  use indexed get() methods

			if (! iconUrl.equals(""))
			{
				return addHyperlink("<img border=0 src='" + iconUrl + "'" + 
					(iconAlt.equals("")?"":(" alt='" + iconAlt + "'")) + 
					">", dset, fieldNum, parameterMap);
			}
			else if (! value.equals(""))
			{
				// This overload escapes the fixed value as it stands, with no variable resolution.
				return addHyperlink(toValidHtml(value), dset, fieldNum, parameterMap);
			}
			else
			{
				// Single-valued props ignore fieldNum and link at field 0. List props take the
				// item at fieldNum, which must be below the list size; for tables, getNumEntries
				// keeps it there by using the smallest list.
				if (! prop.isList)
				{
					String val = dset.getDisplayString(prop.name);
					return addHyperlink(toValidHtml(val), dset, 0, parameterMap);
				}
				else
				{
					String val = (String)dset.getDisplayList(prop.name).get(fieldNum);
					return addHyperlink(toValidHtml(val), dset, fieldNum, parameterMap);
				}
			}
		}


		private static String toJsString(String s)
		{
			if (s == null) s = "null";

			StringBuffer sb = new StringBuffer(s.length());
			for (int i = 0; i < s.length(); i++)
			{
				char c = s.charAt(i);
				if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
					|| c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029')
				{
					String hex = Integer.toHexString(c);
					sb.append("\\u");
					for (int k = hex.length(); k < 4; k++)
						sb.append('0');
					sb.append(hex);
				}
				else
					sb.append(c);
			}
			return sb.toString();
		}


		/**
		 * Escapes the four HTML special characters by name and any ISO control character as a
		 * decimal reference, so a tab becomes &#9;. Null becomes the text "null", and single
		 * quotes pass through unchanged.
		 */
		private static String toValidHtml(String s)
		{
			if (s == null) s = "null";
			
			StringBuffer sb = new StringBuffer(s.length());
			char[] chars = s.toCharArray();
			for (int i = 0; i< chars.length; i++ )
			{
				char test = chars[i];
				if (test == '&')
					sb.append("&amp;");
				else if (test=='<')
					sb.append("&lt;");
				else if (test=='>')
					sb.append("&gt;");
				else if (test=='"')
					sb.append("&quot;");
				else if (Character.isISOControl(test))
					sb.append("&#" + ((int)test) + ";");
				else
					sb.append(test);
			}
			return sb.toString();
		}

	}
}
