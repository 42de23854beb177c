<%-- Opened by the designer's Run of a model (ModelLaunchConfigurationDelegate): goes on to the model's URL, redirectTo --%>
<% response.sendRedirect(request.getParameter("redirectTo")); %>
