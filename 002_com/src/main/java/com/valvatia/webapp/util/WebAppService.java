package com.valvatia.webapp.util;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.engine.WebAppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The services a model provides: the declarations that its service provider builder calls keep in
 * the hidden variable "ServicesEnabled", read from the model generated with the given profile.
 */
public class WebAppService
{
    /** The variable holding the service declarations, as the ServiceProvider builder writes it. */
    public static final String SERVICES_VARIABLE = "ServicesEnabled";

    private static final List<String> SIMPLE_TYPES = Arrays.asList(new String[] {
        "String", "java.lang.String", "int", "Integer", "java.lang.Integer", "long", "Long", "java.lang.Long",
        "float", "Float", "java.lang.Float", "double", "Double", "java.lang.Double", "short", "Short",
        "java.lang.Short", "boolean", "Boolean", "java.lang.Boolean", "byte", "Byte", "java.lang.Byte",
        "char", "Character", "java.lang.Character" });

    private WebApp webApp;
    private IXml services;

    public WebAppService(String modelName, String profileName)
    {
        if (profileName != null && profileName.length() == 0)
            profileName = null;
        webApp = WebAppUtils.getWebApp(modelName, profileName);
        Variable declarations = webApp.getVariable(SERVICES_VARIABLE);
        services = declarations == null ? null : (IXml) declarations.getValue();
    }

    /** The generated WebApp of the model. */
    public WebApp getWebApp()
    {
        return webApp;
    }

    /** The method signatures of the model's services, in declaration order. */
    public List getServiceNames()
    {
        List<String> names = new ArrayList<String>();
        if (services != null)
        {
            for (Iterator i = services.getChildren().iterator(); i.hasNext();)
                names.add(((IXml) i.next()).getAttribute("methodSignature"));
        }
        return names;
    }

    /**
     * The service with the given method signature.
     *
     * @throws WebAppRuntimeException when the model has no such service
     */
    public Service getService(String methodSignature)
    {
        if (services != null)
        {
            for (Iterator i = services.getChildren().iterator(); i.hasNext();)
            {
                IXml service = (IXml) i.next();
                if (StringUtil.equals(methodSignature, service.getAttribute("methodSignature")))
                    return new Service(service);
            }
        }
        throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("WebAppService.0"),
            methodSignature, webApp.getModelName()));
    }

    /**
     * One service: a method of the model, with the descriptions and schema paths of its
     * arguments (numbered from 1) and reply. The signature has the form
     * "returnType methodName(argType1,argType2)".
     */
    public static class Service
    {
        private IXml declaration;
        private String returnType;
        private String methodName;
        private List<String> argTypes = new ArrayList<String>();

        Service(IXml declaration)
        {
            this.declaration = declaration;
            StringTokenizer st = new StringTokenizer(declaration.getAttribute("methodSignature"), " (,)");
            returnType = st.nextToken();
            methodName = st.nextToken();
            while (st.hasMoreTokens())
                argTypes.add(st.nextToken());
        }

        public String getMethodName()
        {
            return methodName;
        }

        public String getReturnType()
        {
            return returnType;
        }

        public String getServiceDescription()
        {
            return declaration.getText("description");
        }

        public String getReturnDescription()
        {
            return declaration.getText("reply/description");
        }

        public String getReturnSchemaPath()
        {
            return declaration.getText("reply/schemaPath");
        }

        public int getArgCount()
        {
            return argTypes.size();
        }

        public String getArgType(int i)
        {
            return argTypes.get(i - 1);
        }

        /** The declared name of the argument, or null. */
        public String getArgName(int i)
        {
            return declaration.getText("arg" + i + "/name");
        }

        public String getArgDescription(int i)
        {
            return declaration.getText("arg" + i + "/description");
        }

        public String getArgSchemaPath(int i)
        {
            return declaration.getText("arg" + i + "/schemaPath");
        }

        /** True when every argument is a string or a primitive (or its wrapper). */
        public boolean isAllArgsSimple()
        {
            return SIMPLE_TYPES.containsAll(argTypes);
        }
    }
}
