package com.valvatia.webapp.util;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.LogicalOperationDescriptor;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;
import java.util.StringTokenizer;

public class DataServiceUtils
{
    private final static String SLASH = "/";
    public final static String DATA_SERVICE = "DataServices";
    public final static String DATA_SERVICES_SLASH = "DataServices" + SLASH;
    public final static String INPUTS  = "inputs";
    public final static String RESULTS = "results";
    private final static String BEGIN_DOLLAR_CURLY = "${";
    private final static String END_DOLLAR_CURLY = "}";

    /**
     * Accepts "${DataServices/...}" only when it also ends with "}", or any string starting with
     * "DataServices/". The match is case-sensitive, and null gives false.
     */
    public static boolean isDataService(String dataServicePath)
    {
        boolean isDataService = false;
        if(dataServicePath != null)
        {
            isDataService = (dataServicePath.startsWith(BEGIN_DOLLAR_CURLY + DATA_SERVICES_SLASH) &&
                             dataServicePath.endsWith(END_DOLLAR_CURLY));
            // An unclosed "${DataServices/x" fails here as well, because it starts with "${"
            // rather than "DataServices/".
            if(isDataService == false)
                isDataService = dataServicePath.startsWith(DATA_SERVICES_SLASH);
        }
        return isDataService;
    }

    /**
     * Returns null when the path is not a data service path or when the named service is not
     * found.
     */
    public static ServiceOperation getServiceOperation(WebApp webApp, String operationPath)
    {
        ServiceOperation serviceOperation = null;
        DataServiceInfo dataServiceInfo = splitDataServicePath(operationPath);
        if(dataServiceInfo != null)
            serviceOperation = getServiceOperation(webApp, dataServiceInfo);
        return serviceOperation;
    }

    /**
     * For example, "${DataServices/orders/list/inputs}" gives "orders". The result is null for a
     * non data service path and also for a bare "DataServices/".
     */
    public static String getDataServiceName(String operationPath)
    {
        DataServiceInfo dataServiceInfo = splitDataServicePath(operationPath);
        if(dataServiceInfo != null)
            return dataServiceInfo.name;
        return null;
    }

    /**
     * Removes at most one parameter: the first whose name matches, in iteration order. Returns
     * false when the path does not resolve or nothing matches.
     */
    public static boolean removeServiceParameter(WebApp webApp, String operationPath, String parameterName)
    {
        ServiceOperation serviceOperation = getServiceOperation(webApp, operationPath);
        if(serviceOperation != null)
        {
            Iterator i = serviceOperation.getParameters();
            while(i.hasNext())
            {
                ServiceParameter param = (ServiceParameter) i.next();
                if(param.getName().equals(parameterName))
                {
                    i.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the service and operation segments of the path are used; any parameter segment is
     * ignored. Returns the first parameter with the given direction, in iteration order.
     */
    public static ServiceParameter getServiceParameter(WebApp webApp, String operationPath, int direction)
    {
        ServiceOperation serviceOperation = getServiceOperation(webApp, operationPath);
        if(serviceOperation != null)
        {
            for(Iterator iter = serviceOperation.getParameters(); iter.hasNext();)
            {
                ServiceParameter serviceParameter = (ServiceParameter)iter.next();
                if(serviceParameter.getDirection() == direction)
                {
                    return serviceParameter;
                }
            }
        }

        //  Not found
        return null;
    }


    /**
     * Rewrites a data service parameter reference into the path of the variable bound to that
     * parameter, keeping surrounding text. For example, with "results" bound to "svcResults",
     * "a${DataServices/svc/op/results/Row}b" becomes "a${Variables/svcResults/Row}b".
     * parameterPath must not be null.
     */
    public static String getVariablePath(WebApp webApp, String parameterPath)
    {
        String prefix = null;
        String suffix = null;
        String originalPath = parameterPath;

        //  See if we have a datasource that's embedded in prefix and suffix, if so, then we
        //  need to take them out first, and re-add them later. If we have a suffix, then
        //  we need to lose the suffix and add it back later.
        int startIndex = parameterPath.indexOf(BEGIN_DOLLAR_CURLY + DATA_SERVICES_SLASH);
        // A match at index 0 has no prefix. After this step, the reference starts at index 0
        // either way.
        if(startIndex > 0)
        {
            prefix = parameterPath.substring(0, startIndex);
            parameterPath = parameterPath.substring(startIndex);
        }
        // Only the first "${DataServices/" reference is rewritten. Text after its first "}",
        // including any later references, is kept as the suffix.
        if(startIndex >= 0)
        {
            int endIndex = parameterPath.indexOf(END_DOLLAR_CURLY);
            if(parameterPath.length() > (endIndex + 1))
            {
                suffix = parameterPath.substring(endIndex + 1);
                parameterPath = parameterPath.substring(0, endIndex + 1);
            }
        }

        DataServiceInfo dataServiceInfo = splitDataServicePath(parameterPath);
        if(dataServiceInfo != null)
        {
            ServiceParameter serviceParameter = getServiceParameter(webApp, dataServiceInfo);
            if(serviceParameter != null)
            {
                String variableName = serviceParameter.getVariableName();
                if(variableName != null)
                {
                    StringBuffer path = new StringBuffer();
                    // The "${...}" wrapper is written back only when the input had it.
                    if(dataServiceInfo.isDollarCurly)
                        path.append(BEGIN_DOLLAR_CURLY);
                    path.append("Variables/");
                    path.append(variableName);
                    if(dataServiceInfo.remainder != null)
                    {
                        path.append(SLASH);
                        path.append(dataServiceInfo.remainder);
                    }
                    if(dataServiceInfo.isDollarCurly)
                        path.append(END_DOLLAR_CURLY);
                    if(prefix != null)
                        path.insert(0, prefix);
                    if(suffix != null)
                        path.append(suffix);
                    return path.toString();
                }
            }
        }
        return originalPath;
    }

    /**
     * Returns null for a non data service path. Otherwise fields are filled as far as the segments
     * go. For example, "${DataServices/svc/op/results/Row/Name}" gives isDollarCurly true, name
     * "svc", operaton "op", parameter "results" and remainder "Row/Name".
     */
    private static DataServiceInfo splitDataServicePath(String dataServicePath)
    {
        DataServiceInfo dataServiceInfo = new DataServiceInfo();

        if(isDataService(dataServicePath))
        {
            // A bare path that happens to end with "}" is not stripped, because it does not start
            // with "${".
            if(dataServicePath.startsWith(BEGIN_DOLLAR_CURLY) &&
               dataServicePath.endsWith(END_DOLLAR_CURLY))
            {
                dataServicePath = dataServicePath.substring(
                    BEGIN_DOLLAR_CURLY.length(), dataServicePath.length() - 1);
                dataServiceInfo.isDollarCurly = true;
            }
            // StringTokenizer skips empty tokens, so doubled and trailing slashes do not create
            // empty segments.
            StringTokenizer tokenizer = new StringTokenizer(dataServicePath, SLASH);
            // Skips the leading "DataServices" segment. isDataService guarantees this token
            // exists.
            tokenizer.nextToken();
            if (tokenizer.hasMoreTokens())
            {
                dataServiceInfo.name = tokenizer.nextToken();
                if(tokenizer.hasMoreTokens())
                {
                    dataServiceInfo.operaton = tokenizer.nextToken();
                    if(tokenizer.hasMoreTokens())
                    {
                        dataServiceInfo.parameter = tokenizer.nextToken();
                        if(tokenizer.hasMoreTokens())
                        {
                            // Everything after the parameter is rejoined with single slashes.
                            StringBuffer remainder = new StringBuffer();
                            while(tokenizer.hasMoreTokens())
                            {
                                remainder.append(tokenizer.nextToken());
                                if (tokenizer.hasMoreTokens())
                                    remainder.append(SLASH);
                            }
                            dataServiceInfo.remainder = remainder.toString();
                        }
                    }
                }
            }

            return dataServiceInfo;
        }

        return null;
    }

    /**
     * name and operaton may be null when the path had too few segments.
     */
    private static ServiceOperation getServiceOperation(WebApp webApp, DataServiceInfo dataServiceInfo)
    {
        ServiceOperation serviceOperation = null;
        DataService dataService = webApp.getDataService(dataServiceInfo.name);
        if(dataService != null)
            serviceOperation = dataService.getOperation(dataServiceInfo.operaton);
        return serviceOperation;
    }

    private static ServiceParameter getServiceParameter(WebApp webApp, DataServiceInfo dataServiceInfo)
    {
        ServiceParameter serviceParameter = null;
        ServiceOperation serviceOperation = getServiceOperation(webApp, dataServiceInfo);
        if(serviceOperation != null)
            serviceParameter = serviceOperation.getParameter(dataServiceInfo.parameter);
        return serviceParameter;
    }

    /**
     * Segments parsed by splitDataServicePath. Segments the path did not reach stay null.
     */
    private static class DataServiceInfo
    {
       String name = null;
       String operaton = null;
       String parameter = null;
       String remainder = null;
       boolean isDollarCurly = false;
    }

    /**
     * Returns true if the logical operation has any "inputs", false if it does
     * not, or if there is any problem.
     * @param dataService
     * @param logicalOpName
     * @return boolean
     */
    public static boolean logicalOpHasInputs( DataService dataService,
                                              String logicalOpName )
    {
        // dataService must not be null. A missing logical operation makes the overload return
        // false.
        LogicalOperationDescriptor logicalOp =
            dataService.getLogicalOperation(logicalOpName);
        return logicalOpHasInputs(dataService, logicalOp);
    }

    /**
     * Returns true if the logical operation has any "inputs", false if it does
     * not, or if there is any problem.
     * @param dataService
     * @param logicalOp
     * @return boolean
     */
    public static boolean logicalOpHasInputs( DataService dataService,
                                              LogicalOperationDescriptor logicalOp )
    {
        // True only when the underlying operation has a parameter named "inputs". The parameter
        // itself is not examined further.
        boolean hasInputs = false;
        if (logicalOp != null) {
            String listOpName = logicalOp.getOperationName();
            if (listOpName != null) {
                ServiceOperation listOp = dataService.getOperation(listOpName);
                if (listOp != null) {
                    ServiceParameter parameter = listOp.getParameter(INPUTS);
                    if (parameter != null) {
                        hasInputs = true;
                    }
                }
            }
        }
        return hasInputs;
    }

    /**
     * Returns the data definition for the given parameter (by default the
     * "results" parameter) associated with the given logical operation name,
     * or <code>null</code> if there is no such definition.
     * 
     * @param webApp         the web application
     * @param service        the data service
     * @param logicalOperationSelector the logical operation name
     * @param paramName      the name of the parameter, or <code>null</code> if
     *     							the default results parameter is to be used
     * @return DataDefinitionElement the data definition, or null
     * 
     * @see LogicalOperationDescriptor
     */
    public static DataDefinitionElement getDataDefinitionForOperation(
        WebApp webApp, DataService service, String logicalOperationSelector, String paramName
    ) {
        DataDefinitionElement result = null;
        // Any null among webApp, service or the selector yields null. A null paramName is allowed.
        if (webApp != null && service != null && logicalOperationSelector != null) {
            LogicalOperationDescriptor op =
                service.getLogicalOperation(logicalOperationSelector);
            ServiceOperation operation =
                op == null? null : service.getOperation(op.getOperationName());
            if (operation != null) {
            		// If no parameter name is given, default to using the results paramter
            		if (paramName == null) {
            			paramName = RESULTS;
            		}
                ServiceParameter inputParam = operation.getParameter(paramName);
                if (inputParam != null) {
                    String variableName = inputParam.getVariableName();
                    Variable variable = webApp.getVariable(variableName);
                    // Null when the parameter's variable does not exist in the WebApp.
                    result = variable != null? variable.getDataDefinition() : null;
                }
            }
        }
        return result;
    }

    /** 
     * Builds the operation action string to call the given logical operation,
     * or <code>null</code> if the operation could not be found in the data
     * service.
     * 
     * @param service    the data service
     * @param logicalOperationSelector the logical operation name on which
     *                   the string is to be built
     * @return the operation action string
     * 
     * @see LogicalOperationDescriptor
     */
    public static String buildActionStringForOperation(
        DataService service, String logicalOperationSelector
    ) {
        String result = null;
        if (service != null) {
					LogicalOperationDescriptor operation =
					    service.getLogicalOperation(logicalOperationSelector);
					if (operation != null) {
					    result = buildActionStringForOperation(service, operation);
					}
        }
        return result;
    }

    /**
     * Builds the operation action string to call the given logical operation.
     * This method is the same as the one above, but it saves a call to
     * <code>getLogicalOperation</code> (useful optimization for when it's
     * already known that the operation exists).
     * 
     * @param service        the data service
     * @param operation      the logical operation
     * @return the operation action string
     * 
     * @see LogicalOperationDescriptor
     */
    public static String buildActionStringForOperation(
        DataService service, LogicalOperationDescriptor operation
    ) {
        // For example, service "myService" and operation "myOperation" give
        // "DataServices/myService/myOperation". This is the bare form that isDataService accepts
        // and splitDataServicePath parses back into name and operaton. operation must not be null.
        return StringUtil.strcat (
            DataServiceUtils.DATA_SERVICES_SLASH, // e.g.: "DataServices/"
            service.getName(), // e.g.: "myService"
            "/", operation.getOperationName() // e.g.: "/myOperation"
        );
    }
}
