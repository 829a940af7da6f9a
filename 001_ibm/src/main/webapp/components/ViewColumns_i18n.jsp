<%@ page contentType="text/javascript;charset=UTF-8"%>/* ViewColumns: the widget texts come from the pages. */
