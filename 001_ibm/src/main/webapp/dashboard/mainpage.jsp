<%@ page contentType="text/javascript;charset=UTF-8"%>// Metrics dashboard (MetricsDashboard): its dashboard_column_1..3 placeholders stay empty, no dashboard widgets are shipped.
