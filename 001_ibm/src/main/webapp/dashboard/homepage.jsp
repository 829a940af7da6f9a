<%@ page contentType="text/javascript;charset=UTF-8"%>// Home page code-profiling dashboard (DmhViewComponentCounts): its ds_<group> placeholders stay empty, no dashboard widgets are shipped.
