<%-- Included by WebAppRunner (valvatia.webapp.missingOutputHandler) when a request processed no page and wrote nothing --%>
<%@ page import="com.valvatia.services.base.ActionStatus" %>
<% ActionStatus status = (ActionStatus) request.getAttribute("valvatia.webapp.actionStatus"); %>
<html><body><p>The request to <%= status.getModelName() %> ran, but no page was processed and nothing was written.</p></body></html>
