<%@ page contentType="text/javascript;charset=UTF-8"%>/* SearchColumns: the widget texts come from the pages. */
