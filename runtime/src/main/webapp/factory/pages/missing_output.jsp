<%-- Included by WebAppRunner (valvatia.webapp.missingOutputHandler) when a request processed no page and wrote nothing --%>
<html><body><p>The request ran, but no page was processed and nothing was written.</p></body></html>
