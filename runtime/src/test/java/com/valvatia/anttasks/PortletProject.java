package com.valvatia.anttasks;

import java.io.File;

/**
 * A project WEB-INF (the runtime root) for the Ant tasks: its config points at its models, two of them
 * (orders/Order is a portlet model, orders/Helper is not).
 */
public class PortletProject
{
  public static File create(File dir) throws Exception
  {
    File root = new File(dir, "WEB-INF");
    AntBuild.write(new File(root, "config/valvatia.properties"),
        "valvatia.location.models.path=" + new File(root, "models").getAbsolutePath().replace('\\', '/') + "\n"
        + "valvatia.settings.sourcemodelmanager.modelprocessors=com.valvatia.factory.model.implementation.StandardModelProcessor\n"
        + "server.htmlRoot=" + dir.getAbsolutePath().replace('\\', '/') + "\n");
    AntBuild.write(new File(root, "models/orders/Order.model"), "<Model id='orders/Order'><ExternalProperties>"
        + "<ExternalProperty id='PortletModel'>true</ExternalProperty>"
        + "<ExternalProperty id='PortletName'>OrderPortlet</ExternalProperty>"
        + "<ExternalProperty id='PortletTitle'>Orders</ExternalProperty>"
        + "<ExternalProperty id='RequiresConfiguration'>true</ExternalProperty>"
        + "</ExternalProperties></Model>");
    AntBuild.write(new File(root, "models/orders/Helper.model"), "<Model id='orders/Helper'/>");
    return root;
  }
}
