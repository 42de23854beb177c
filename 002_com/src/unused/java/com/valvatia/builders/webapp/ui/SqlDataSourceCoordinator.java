/*
 * Offers the data source names reported by the server as choices for the DataSourceName input of
 * an SQL data source builder editor. The server is queried only when the FetchDataSourceNames
 * input changes. The result is stored as a comma-joined string in DataSourceNameValues, and
 * initializeInputs rebuilds the choices from that saved string instead of calling the server
 * again.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.SqlDbMetaDataService;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;

import java.util.ArrayList;
import java.util.Iterator;

public class SqlDataSourceCoordinator extends WebAppBaseCoordinator {

    /**
     * Maps null, empty and whitespace-only strings to null and returns any other string untrimmed,
     * so "  " gives null and " a " stays " a ".
     */
    protected static String suppressBlankString(String str) {
        return (str != null) && (str.trim().length() == 0) ? null : str;
    }

    private void setDataSourceNameChoices() {
        DynamicBuilderInputDefinition inputDefinition;
        inputDefinition = context.findInputDefinition("DataSourceName");

        ArrayList values = new ArrayList();

        if (inputDefinition != null) {

            SqlDbMetaDataService serviceInstance;
            serviceInstance = SqlDbMetaDataService.getDataSourceNamesServiceInstance();

            IXml dataSourceNames;
            // A null result is reported by showing the service's messages plus a closing note, and
            // the choice list stays empty.
            dataSourceNames = serviceInstance.invoke();

            if (dataSourceNames == null) {
                StringBuffer buffer = new StringBuffer();
                Iterator i = serviceInstance.getMessages();

                while (i.hasNext()) {
                    buffer.append((String) i.next()).append("\n");
                }

                buffer.append("No DataSource names were returned by the server.");

                context.messageBox(buffer.toString());
            } else {
                Iterator i;
                i = dataSourceNames.getChildren().iterator();

                while (i.hasNext()) {
                    IXml nameXml = (IXml) i.next();

                    // Blank or whitespace-only names are dropped; the rest are kept as returned.
                    String dataSourceName = suppressBlankString(nameXml.getText());
                    if (dataSourceName != null) {
                        values.add(dataSourceName);
                    }
                }
            }

            // Set even when the list is empty after a null result.
            inputDefinition.setArgument("listDataObject", values);
        }

        // Save the names in a hidden field so restoreDataSourceNameChoices
        // can restore them later:
        if ((inputDefinition = context.findInputDefinition("DataSourceNameValues")) != null) {
            StringBuffer buffer = new StringBuffer();
            Iterator i = values.iterator();

            while (i.hasNext()) {
                buffer.append(i.next().toString());

                if (i.hasNext()) {
                    buffer.append(',');
                }
            }

            inputDefinition.setString(buffer.toString());
        }
    }

    private void restoreDataSourceNameChoices() {
        BuilderCall builderCall = context.getBuilderCall();
        BuilderInputs builderInputs = builderCall.getBuilderInputs();
        DynamicBuilderInputDefinition inputDefinition;
        inputDefinition = context.findInputDefinition("DataSourceName");

        if (inputDefinition != null) {
            String values;
            // Reads the saved string from the builder call's inputs, and a blank value becomes
            // null.
            values = suppressBlankString(builderInputs.getString("DataSourceNameValues",
                    null));

            // Passed as the string form under listData, whereas a fresh fetch sets the list under
            // listDataObject.
            inputDefinition.setArgument("listData", values);
        }
    }

    @Override
    public String initializeInputs(boolean isNewBuilderCall) {

        // Only the saved names are restored here; no server call happens during initialization.
        restoreDataSourceNameChoices();

        return null;
    }

    /**
     * User requested that we call a service to fetch the data source names from
     * the server.
     */
    protected boolean handleFetchDataSourceNamesChange(
            DynamicBuilderInputDefinition bi) {

        setDataSourceNameChoices();

        // Always reports an updated interface, even when the fetch returned no names.
        return true;
    }

    @Override
    public boolean processInputChange(DynamicBuilderInputDefinition bi) {

        boolean interfaceUpdated = false;

        // Matched regardless of case; every other input returns false.
        if ("FetchDataSourceNames".equalsIgnoreCase(bi.getName())) {
            interfaceUpdated = handleFetchDataSourceNamesChange(bi);
        }

        return interfaceUpdated;
    }
}
