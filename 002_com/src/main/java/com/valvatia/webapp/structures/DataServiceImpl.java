/*
 * Models a named data service: an ordered list of service operations, plus two lazily created maps
 * of logical operations and lookup tables keyed by name. Adding an operation also tries to
 * register it as a child element in the generation element hierarchy. That registration happens
 * only when this service already has its own element and belongs to a design-time web app. In that
 * case the operation's execution method on the web app has its visibility capped at 5. Lookups by
 * name return null rather than throwing when nothing matches or a map was never created.
 */
package com.valvatia.webapp.structures;

import com.valvatia.generation.DomainObject;
import com.valvatia.generation.GenElement;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.LogicalOperationDescriptor;
import com.valvatia.webapp.LookupTableDefinition;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.WebAppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of a data service
 * 
 */
public class DataServiceImpl extends WebAppObjectSelfDomainObject implements DataService, DomainObject
{
    /**
     * Kept as a list so operations print and iterate in insertion order; duplicate names are
     * allowed.
     */
    private List<ServiceOperation> operations;
    /**
     * Stays null until the first logical operation is added, so every reader must check for null
     * first.
     */
    private Map<String, LogicalOperationDescriptor> logicalOperationMap = null;
    private Map<String, LookupTableDefinition> lookupTableMap = null;

    public DataServiceImpl(String name)
    {
        super();
        this.operations = new ArrayList<ServiceOperation>();
        // The name is set after the no-argument super constructor rather than passed to it.
        setName(name);
    }

    public ServiceOperation addOperation(String name, String executionMethodName)
    {
        ServiceOperationImpl operation = new ServiceOperationImpl(name, executionMethodName);
        // The operation is added to the list even when the hierarchy linking below is skipped.
        operations.add(operation);
        
        /*
         * Link this operation into the generation element hierarchy.
         */
        GenElement myGE = WebAppUtil.findGenElementFor(this);
        // Both a generation element for this service and a design-time web app are needed, because
        // the builder call and builder ID come from that design-time instance.
        if (myGE != null && webApp instanceof WebAppImplDesignTime)
        {
            WebAppImplDesignTime waidt = (WebAppImplDesignTime)webApp;
            GenElement opGE = myGE.addChildDomainObject(null,
                    name,
                    waidt.builderCall,
                    waidt.getBuilderID(),
                    operation);
            opGE.setHiddenType("Data Service Operation"); // NON-NLS
            // The web app is set only on this linked path; otherwise the operation is returned
            // without it.
            operation.setWebApp(webApp);
            
            /**
             * See if can set visibility on the method.
             */
            WebAppObject wao = webApp.getMethod(executionMethodName);
            // A missing method (null) is skipped inside decreaseVisibility, so an unknown
            // execution method name is tolerated.
            decreaseVisibility(wao, 5);
        }
        
        return operation;
    }
    
    /**
     * If the WebAppObject is not null and its
     * visibility is greater than vis, lower it to vis.
     */
    public static void decreaseVisibility(WebAppObject wao, int vis)
    {
        if (wao == null)
            return;
        
        int waoVis = wao.getVisibility();
        // Only lowers and never raises: a visibility of 8 becomes 5, while 3 stays 3.
        if (waoVis > vis)
            wao.setVisibility(vis);
    }

    public Iterator<ServiceOperation> getOperations()
    {
        return operations.iterator();
    }

    public ServiceOperation getOperation(String name)
    {
        Iterator<ServiceOperation> iter = operations.iterator();
        while (iter.hasNext())
        {
            ServiceOperation operation = iter.next();
            // Returns the first operation with this name in insertion order, so later operations
            // with the same name are never found here.
            if (operation.getName().equals(name))
            {
                return operation;
            }
        }
        
        return null;
    }
    
    @Override
    public String toString()
    {
        StringBuffer buff = new StringBuffer();
        buff.append(Messages.getString("DataServiceImpl.0") + " " + getName()); // NON-NLS
        buff.append("\n\n"); // NON-NLS
        buff.append(Messages.getString("DataServiceImpl.1") + " "); // NON-NLS
        buff.append("\n"); // NON-NLS
        Iterator<String> iter = getProperties();
        while (iter.hasNext())
        {
            String propertyName = iter.next();
            buff.append("\t"); // NON-NLS
            buff.append(propertyName);
            buff.append(": \t"); // NON-NLS
            buff.append(getProperty(propertyName));
            buff.append("\n"); // NON-NLS
        }
        buff.append("\n"); // NON-NLS
        buff.append(Messages.getString("DataServiceImpl.2") + " "); // NON-NLS
        buff.append("\n"); // NON-NLS
        Iterator<ServiceOperation> operationIter = operations.iterator();
        while (operationIter.hasNext())
        {
            ServiceOperation operation = operationIter.next();
            buff.append(operation.toString());
            buff.append("\n"); // NON-NLS
        }
        // This section is printed only after a logical operation has been added; HashMap order
        // makes the line order unspecified.
        if (logicalOperationMap != null) 
        {
            buff.append("\n"); // NON-NLS
            Iterator<LogicalOperationDescriptor> iterator = logicalOperationMap.values().iterator();
            while (iterator.hasNext()) 
            {
                LogicalOperationDescriptor smd = iterator.next();
                buff.append( smd.getLogicalName() ); 
                buff.append( ": " ); // NON-NLS
                buff.append( smd.getOperationName() ); 
                String keyFieldRequired = smd.getKeyFieldRequired();
                // Keys appear as arrows: "<--" shows the required key field and "-->" shows the
                // produced one, each only when it is non-null.
                if (keyFieldRequired != null)
                    buff.append( " <-- " + keyFieldRequired );
                String keyFieldProduced = smd.getKeyFieldProduced();
                if (keyFieldProduced != null)
                    buff.append( " --> " + keyFieldProduced );
                buff.append("\n"); // NON-NLS
            }
        }
        return buff.toString();
    }

    public LogicalOperationDescriptor addLogicalOperation( String logicalName, String operationName, 
            String keyRequired, String keyProduced )
    {
        if (logicalOperationMap == null)
        {
            logicalOperationMap = new HashMap<String, LogicalOperationDescriptor>();
        }

        LogicalOperationDescriptor result = new LogicalOperationDescriptorImpl(logicalName,
                operationName, keyRequired, keyProduced);
        // Adding a second descriptor with the same logical name replaces the first.
        logicalOperationMap.put(logicalName, result);

        return result;
    }

    public LogicalOperationDescriptor getLogicalOperation(String logicalName)
    {
        if (logicalOperationMap == null)
            return null;
        return logicalOperationMap.get(logicalName);
    }

    public Iterator<LogicalOperationDescriptor> getLogicalOperations()
    {
        if (logicalOperationMap != null)
            return logicalOperationMap.values().iterator();
        // An empty iterator is returned so callers can loop without checking for null.
        Set<LogicalOperationDescriptor> emptySet = Collections.emptySet();
        return emptySet.iterator();
    }

    public LookupTableDefinition addLookupTable(String operationName, String valueElementName, 
            String labelElementName, boolean addBlank, Set<String> fields)
    {
        if (lookupTableMap == null)
        {
            lookupTableMap = new HashMap<String, LookupTableDefinition>();
        }

        LookupTableDefinition result = new LookupTableDefinitionImpl(operationName,
                valueElementName, labelElementName, addBlank, fields);
        // Keyed by operation name, so a second lookup table for the same operation replaces the
        // earlier one.
        lookupTableMap.put(operationName, result);

        return result;
    }

    public LookupTableDefinition getLookupTable(String operationName)
    {
        if (lookupTableMap == null)
            return null;
        return lookupTableMap.get(operationName);
    }

    public Iterator<LookupTableDefinition> getLookupTables()
    {
        if (lookupTableMap != null)
            return lookupTableMap.values().iterator();
        Set<LookupTableDefinition> emptySet = Collections.emptySet();
        return emptySet.iterator();
    }
}
