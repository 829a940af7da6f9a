<%@ page contentType="text/javascript;charset=UTF-8"%>/* SortColumns: the widget texts come from the pages. */
