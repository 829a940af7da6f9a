package com.ibm.dmh.graph;

import java.util.List;

/**
 * A diagram that can be filtered: it gives the lines shown above the diagram and the form
 * elements that change its filter (handed to the graph page through DmhSVGEmbedFileInfo).
 */
public interface DmhIDiagramFilter
{
    /**
     * Return a list of Strings (HTML) to display above the diagram.
     */
    public List getFilterSummary();

    /**
     * Return a list of Strings (HTML): the form elements of the filter.
     */
    public List getFilterFields();
}
