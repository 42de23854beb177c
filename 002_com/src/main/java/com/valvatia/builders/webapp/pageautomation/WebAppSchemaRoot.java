package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.WebAppSchema;
import com.valvatia.xml.schema.Schema;
import com.valvatia.xml.schema.SchemaPath;
import com.tibco.xml.schema.SmAttributeGroup;
import com.tibco.xml.schema.SmComponent;
import com.tibco.xml.schema.SmDataComponent;
import com.tibco.xml.schema.SmModelGroup;
import com.tibco.xml.schema.SmSchema;
import com.tibco.xml.schema.SmSupport;
import com.tibco.xml.schema.SmType;

import java.util.Iterator;

/**
 * This takes care of translating the complicated schema model into
 * something that is easily used. It makes some assumptions and attempts to
 * cover main paths.
 */
public class WebAppSchemaRoot {

    
    SmSchema smSchema = null;
    protected SmDataComponent component;
    protected SmType type;
    protected WebApp webApp;
    protected String schemaPath;
    
    /**
     * This is the smComponent that is associated with
     * the name. If the name is a type, then this is null.
     * This can be null.
     */
    public SmDataComponent getComponent() {
        return component;
    }
    
    /**
     * This is the type that is associated with
     * the reference. It is normally set, though
     * it can be null. If a component is set,
     * this is the type of the component.
     */
    public SmType getType() {
        return type;
    }
    
    /**
     * This indicates the schema path of the variable
     * the reference is based on. It is null if no such
     * schema based variable was found.
     */
    public String getSchemaPath() {
        return schemaPath;
    }
        
    /**
     * This is the current error message set via the setErrorMessage
     * function.
     */
    protected String errorMessage = null;
    
    /**
     * Returns the current value of the error message.
     * @see setErrorMessage
     */
    public String getErrorMessage() {
        return errorMessage;
    }
    
    /**
     * This sets the error message to the given value.
     * @param errorMessage This is the error message to set.
     * @see getErrorMessage
     */
    protected void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Load the schema data based on the schema source given in schemaSource.
     */
    public WebAppSchemaRoot(WebApp webApp, String schemaSource) 
        throws PageAutomationException {
        // A missing variable, or a variable without a schema, does not throw. errorMessage is set
        // and component and type stay null, so callers must check getErrorMessage.
        this.webApp = webApp;
        selectSchema(schemaSource);
        return;
    }

    public void selectSchema(String source) 
        throws PageAutomationException {
        setErrorMessage(null);
        // e.g. "${Variables/order/items}" becomes "order/items".
        source = cleanUpSchemaSource(source);
        // first, split up to get variable name and variable with field
        String inset = null;
        // Split at the first '/': "order/items/item" gives variable "order" and inset
        // "items/item".
        int pos = source.indexOf('/');
        if (pos != -1) {
            inset = source.substring(pos+1);
            source = source.substring(0, pos);
        }
        
        // get variable      
        String varName = source;
        Variable variable = webApp.getVariable(varName);
        // This return and the one below leave schemaPath, type and component holding whatever an
        // earlier selectSchema call set.
        if (variable == null) {
            setErrorMessage(StringUtil.strcat("Variable ", varName, " not found"));
            return;
        }
        
        // get schema path from variable      
        String schemainput = variable.getSchemaPath();
        if (schemainput == null || schemainput.length() == 0) {
            setErrorMessage(StringUtil.strcat("Variable ", varName, " is not based on a schema."));
            return;
        }
        schemaPath = schemainput;
        
        // get location information from within the schema
        String xPath = null;
        // idx > 0 means a leading '/' does not split. e.g. "orderSchema/Order" gives schema
        // "orderSchema" and xPath "Order".
        int idx = schemainput.indexOf("/");
        if (idx > 0) {
            xPath = schemainput.substring(idx + 1);
            schemainput = schemainput.substring(0, idx);
        }
        
        // get schema path      
        SchemaPath sp = WebAppSchema.getSchemaPath(schemainput, webApp);
        // if not found, that's an exception
        if (sp == null)
            throw new PageAutomationException(
                "Schema " + schemainput + " not found");
        // now get schema
        Schema schema = null;
        try {
            schema = WebAppSchema.getSchema(sp, webApp);
        } catch (Exception e) {
            throw new PageAutomationException(e, 
                                              "Could not get the schema from the schema paths: " + sp.getPath());
        }      
        try {
            smSchema = schema.getSmSchema();
            
            // figure out field by appending the inset to xPath.
            if (xPath == null) {
                if (inset != null) 
                    xPath = inset;
                else
                    xPath = "";
            } else if (inset != null) {
                // This is a whole-segment prefix test. With xPath "Order", inset "Order/items"
                // replaces it and inset "items" becomes "Order/items".
                if (xPath.length() == 0 || inset.equals(xPath) || inset.startsWith(xPath + "/")) 
                    xPath = inset;
                else 
                    xPath = StringUtil.strcat(xPath, "/", inset);
            }

            type = null;
            // Only single-segment names are looked up as named schema types. A match clears
            // component, so getName reports the type name.
            if (xPath.indexOf('/') == -1) {
                Iterator iter = SmSupport.getTypes(smSchema);
                while (iter.hasNext()) {
                    SmType item = (SmType) iter.next();
                    if (((SmComponent) item).getName().equals(xPath)) {
                        type = item;
                        component = null;
                        break;
                    }
                }
            }

            if (type == null) {
                // Any exception from the path lookup or from getType, other than
                // PageAutomationException, is wrapped with the xPath.
                component = SmSupport.getComponentByPath(smSchema, xPath);
                type = component.getType();
            }
        } catch (PageAutomationException pax) {
            // Rethrown unchanged so it is not wrapped a second time by the catch below.
            throw pax;
        } catch (Exception ex) {
            throw new PageAutomationException(ex, "Could not find component " + xPath);
        }   
    }
    
    public String getName() {
        String result = null;
        // The component name takes precedence over the type name. Null is returned when neither is
        // set.
        if (component != null) {
            result = ((SmComponent) component).getName();
        } else if (type != null) {
            result = ((SmComponent) type).getName();
        } 
        return result;
    }
    
    // strip excess information from a schema path. This can be something that starts
    // as a path, ${var}, or a variable name.
    public static String cleanUpSchemaSource(String source) {
        // The source must be non-null and, when it starts with "${", must end with one closing
        // character, e.g. "${order}" becomes "order".
        if (source.startsWith("${"))
            source = source.substring(2, source.length()-1);
        
        // strip a leading "Variables/" so only the variable name and path remain
        if (source.startsWith("Variables/"))
            source = source.substring(10);
        
        return source;
    }

    public static String getUsefulTypeName(SmDataComponent comp) {
        return getUsefulTypeName(comp.getType());
    }
    public static String getUsefulTypeName(SmType base) {
        String result = null;
        // Walks up the base types until a non-empty name is found, so an unnamed type reports its
        // base's name. Returns null or "" if no type in the chain has a name.
        while (base != null && (result == null || result.length() == 0)) {
            result = ((SmComponent) base).getName();
            base = base.getBaseType();
        }
        return result;
    }
    public static Iterator getAttributesIterator(SmType type) {
        Iterator result = null;
        // Returns null rather than an empty iterator when there are no attribute particles, so
        // callers must test for null.
        SmAttributeGroup attrs = type.getAttributeModel();
        if (attrs != null) {
            result = ((SmModelGroup) attrs).getParticles();
            if (result != null && !result.hasNext())
                result = null;
        }
        return result;
    }


}
