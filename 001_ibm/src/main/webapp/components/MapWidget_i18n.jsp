<%@ page contentType="text/javascript;charset=UTF-8"%>/* MapWidget: the widget texts come from the pages. */
