package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <strong>Coordinator for PagingAssistantBuilder</strong><p>
 *
 * This is the coordinator for PagingAssistantBuilder. It sets visibility between
 * the different Source Data pickers (based on the chosen Source Data Type), and
 * it sets the List Data Object for each Source Data Picker based on the variables
 * of the owning Web App: Database variables, Custom Data Retrievers, service call
 * results and other XML variables.
 * <p>
 */
public class PagingAssistantCoordinator extends WebAppBaseCoordinator
{
    /**
     * List of database variables in the web app
     */
    private List databaseVars;

    /**
     * List of XML variables in the web app
     */
    private List XMLVars;

    /**
     * List of custom data retrievers in the web app
     */
    private List retrieverVars;

    /**
     * List of objects that came from service calls
     */
    private List serviceCallVars;

    /**
     * Map of database variables to their schemas
     */
    private Map databaseSchemas = new HashMap();

    /**
     * Cached DataRetriever class
     */
    static Class dataRetrieverClass;

    /**
     * This method is called on the coordinator when it has been loaded.
     * It populates the pickers and shows the picker for the current Source Data Type.
     */
    public String initializeInputs(boolean isNewBuilderCall)
    {
        // The picker lists are filled first. Passing SourceData_Type then shows the matching
        // picker and copies its value into DataSource.
        populatePickers();
        processInputChange(this.context.findInputDefinition("SourceData_Type"));
        return null;
    }

    /**
     * Sets the correct Source Data Picker to visible - all others hidden
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changedInput)
    {
        // On a null input or a type change, the picker just made visible is treated as the changed
        // input, so its value is copied into DataSource. If no picker matches, DataSource is left
        // unchanged. The method returns true whatever changed.
        if (changedInput == null || "SourceData_Type".equals(changedInput.getName())) {
           changedInput = setSourceDataVisibility();
        }
        if (changedInput != null && changedInput.getName().startsWith("SourceData_")) {
            // Any SourceData_ input other than SourceData_Type copies its value here. DataSource
            // must exist.
            DynamicBuilderInputDefinition def = this.context.findInputDefinition("DataSource");
            def.setString(changedInput.getString());
        }
        return true;
    }


    public void terminate()
    {
    }


    /**
     * This method determines whether a given class implements (directly or indirectly)
     * the DataRetriever interface - the class is specified by its fully qualified
     * class name
     */
    public boolean isDataRetriever(String classNameOfInterest)
    {
        // The class is looked up once and then kept in a static field shared by all instances. If
        // it cannot be found, the lookup fails with NoClassDefFoundError.
        Class cls = dataRetrieverClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.valvatia.builders.webapp.methods.DataRetriever");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            dataRetrieverClass = cls;
        }

        return isInstanceOf(classNameOfInterest, cls);
    }

    /**
     * This method determines whether one class declaration is (directly or
     * indirectly) an instance of another.
     */
    private boolean isInstanceOf(String sourceClassName, Class destClass)
    {
        // Any failure to load the named class counts as not matching.
        try {
            Class ljoClass = DynamicClassLoader.loadClass(sourceClassName);
            if (destClass.isAssignableFrom(ljoClass)) return true;
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * This method populates the four different picker lists by examining each
     * variable in the web app to see if it was created by a particular service
     * call, from a database, or is some other kind of variable.
     */
    private void populatePickers()
    {
        // All lists and the schema map are rebuilt on each call, so no entries carry over from an
        // earlier pass.
        this.databaseVars = new ArrayList();
        this.XMLVars = new ArrayList();
        this.retrieverVars = new ArrayList();
        this.serviceCallVars = new ArrayList();
        this.databaseSchemas = new HashMap();
        // The order matters. FindDBVars runs first because FindRetrievers and FindXMLVars skip
        // names already in databaseVars. FindServiceCalls runs before FindXMLVars, which also
        // skips service call names.
        VariableCategorizer vc[] = new VariableCategorizer[] {
            new FindDBVars(), new FindRetrievers(), new FindServiceCalls(), new FindXMLVars()
        };
        for (int i=0; i<vc.length; i++) {
            vc[i].process();
        }
        setListData("SourceData_Database", this.databaseVars);
        setListData("SourceData_ServiceCall", this.serviceCallVars);
        setListData("SourceData_Custom", this.retrieverVars);
        setListData("SourceData_Variable", this.XMLVars);
    }

    /**
     * This method shows the appropriate Source Data Picker. If SourceData_Type
     * is blank, the type is derived from the value of DataSource.
     * Returns the picker that was made visible, if any.
     */
    private DynamicBuilderInputDefinition setSourceDataVisibility()
    {
        DynamicBuilderInputDefinition selectedPicker = null;
        DynamicBuilderInputDefinition src = this.context.findInputDefinition("DataSource");
        DynamicBuilderInputDefinition def = this.context.findInputDefinition("SourceData_Type");
        String type = null;

        if (def != null) {
            type = def.getString();
        }

        // Only when SourceData_Type is missing or blank: a DataSource value starting with "${"
        // means Reference, and anything else means Variable. A null DataSource value is appended
        // as "null", so it falls to Variable.
        if (def == null || type == null || type.length() == 0) {
            // this is the initial pass - try to figure out type from DataSource.

            // first check if a variable of any type but referenced by reference
            String ref = "";
            if (src != null)
                ref += src.getString();
            if (ref.startsWith("${")) {
                type = "Reference";
            } else {
                // default to a simple variable
                type = "Variable";
            }
        }

        // Storing the derived type means later passes read it from SourceData_Type instead of
        // deriving it again.
        if (def != null && (def.getString() == null || def.getString().length() == 0))
            def.setString(type);

        String pickers[] = new String[] {
            "Database", "ServiceCall", "Custom", "Variable", "Reference"
        };

        // Only the picker named by type is shown, and all others are hidden. A type outside this
        // list hides every picker and returns null.
        for (int i=0; i<pickers.length; i++) {
            def = this.context.findInputDefinition("SourceData_" + pickers[i]);
            if (def != null) {
                if (pickers[i].equals(type)) {
                    // seed an empty picker from the current DataSource value
                    if (def.getString() == null && src != null)
                        def.setString(src.getString());
                    def.setVisible(true);
                    selectedPicker = def;
                }
                else {
                    def.setVisible(false);
                }
            }
        }

        return selectedPicker;
    }

    /**
     * This method sets the list data of the given "SourceData_..." input
     * to the given list of variables
     */
    private void setListData(String inputPropertyName, List existingVariables)
    {
        DynamicBuilderInputDefinition vars = this.context.findInputDefinition(inputPropertyName);
        if (vars != null) {
            vars.setArgument("ListDataObject", existingVariables);
        }
    }

    /**
     * This class is an abstraction used so that different variable types can be
     * checked for with a common traversal of the web app (used to collect data
     * for the appropriate Source Data Picker lists - see e.g. populatePickers()).
     */
    abstract class VariableCategorizer
    {
        /**
         * An exception from categorize skips only that variable. Failures in getWebApp or
         * getVariables propagate to the caller.
         */
        public void process() {
            WebApp webApp = getWebApp();
            Iterator vars = webApp.getVariables();
            while (vars.hasNext()) {
                Variable var = (Variable) vars.next();
                try {
                    categorize(var);
                } catch (Exception e) {
                    // skip variables that cannot be categorized
                }
            }
        }

        protected abstract void categorize(Variable var);
    }


    /**
     * Categorizes an object as an XML variable that is created by a Database
     * if it is relevant
     */
    class FindDBVars extends VariableCategorizer
    {
        protected void categorize(Variable var) {
            // A database variable is found through an XMLData variable whose name ends in
            // "_exportedInputs" and whose XML names it in XmlVariableName. The schema is recorded
            // only when both parts are present: SchemaVariableName "S" with TopElementName "Rows"
            // gives "S/Rows".
            if (!"XMLData".equals(var.getType())) return;
            if (!var.getName().endsWith("_exportedInputs")) return;
            IXml val = (IXml) var.getValue();
            if (val == null) return;
            String dbVarName = val.getText("XmlVariableName");
            if (dbVarName != null && dbVarName.length() > 0) {
                PagingAssistantCoordinator.this.databaseVars.add(dbVarName);
                String schemaName = val.getText("SchemaVariableName");
                String topElement = val.getText("TopElementName");
                if (schemaName != null && schemaName.length() > 0
                    && topElement != null && topElement.length() > 0) {
                    PagingAssistantCoordinator.this.databaseSchemas.put(
                        dbVarName, schemaName + "/" + topElement);
                }
            }
        }
    }

    /**
     * Categorizes an object as a Custom Data Retriever
     * if it is relevant
     */
    class FindRetrievers extends VariableCategorizer
    {
        protected void categorize(Variable var) {
            if (!"Object".equals(var.getType())) return;
            String clsName = var.getObjectClassName();
            if (clsName == null || clsName.length() == 0) return;
            if (!isDataRetriever(clsName)) return;
            // A name already listed as a database variable is not listed again as a retriever.
            if (PagingAssistantCoordinator.this.databaseVars.contains(var.getName())) return;
            PagingAssistantCoordinator.this.retrieverVars.add(var.getName());
        }
    }

    /**
     * Categorizes an object as a ServiceCall object
     * if it is relevant
     */
    class FindServiceCalls extends VariableCategorizer
    {
        protected void categorize(Variable var) {
            // Service call results are visible XMLData variables whose names end in "_reply".
            if (var.isHidden()) return;
            if (!"XMLData".equals(var.getType())) return;
            if (!var.getName().endsWith("_reply")) return;
            PagingAssistantCoordinator.this.serviceCallVars.add(var.getName());
        }
    }


    /**
     * Categorizes an object as an XML variable that is neither a service call
     * nor a database variable, if it is relevant
     */
    class FindXMLVars extends VariableCategorizer
    {
        // the data variable belonging to this builder call, which is excluded
        private String myVariable;

        /**
         * Excludes this builder call's own variable, which is Name plus "Data". For example, Name
         * "paging" excludes "pagingData". A missing or blank Name excludes nothing.
         */
        FindXMLVars() {
            DynamicBuilderInputDefinition def = PagingAssistantCoordinator.this.context.findInputDefinition("Name");
            String name = null;
            if (def != null) {
                name = def.getString();
            }
            if (name != null && name.length() != 0) {
                this.myVariable = name + "Data";
            } else {
                this.myVariable = null;
            }
        }

        protected void categorize(Variable var) {
            if (var.isHidden()) return;
            if (!"XMLData".equals(var.getType())) return;
            String name = var.getName();
            // XML variables already listed as service calls or database variables are left out of
            // the plain variable list.
            if (PagingAssistantCoordinator.this.serviceCallVars.contains(name)
                || PagingAssistantCoordinator.this.databaseVars.contains(name)) return;
            if (this.myVariable != null && name.equals(this.myVariable)) return;
            PagingAssistantCoordinator.this.XMLVars.add(name);
        }

    }

    /** Small debugging util method */
	public void dumpInput(String preamble, DynamicBuilderInputDefinition def)
	{
		Object obj = "null";
		if (def.getType() == 2)
			obj = new Boolean(def.getBoolean());
		else if (def.getType() == 0)
			obj = def.getString();
		else if (def.getType() == 1)
			obj = def.getXml();
		else if (def.getType() == 3)
			obj = def.getObject();

		System.out.println( preamble + " name: " + def.getName() + " value: " + obj );
	}

    /** Small debugging util method */
	public void dumpInputs(String preamble)
	{
		System.out.println(preamble);

		Iterator iterator =  this.builderInputDefs.iterator();
		while(iterator.hasNext())
		{
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)iterator.next();
			dumpInput("  ",def);
		}
	}
}
