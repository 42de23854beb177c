/*
 * Generates, at build time, the variables, schemas and runtime helper a web app needs to run a
 * batch transaction through the remote function named in Constants.FUNCTION. doBuilderCall
 * resolves connection properties, fetches that function's schema through SAPUtil, stores it in a
 * read-only variable registered with a Schema builder, and adds an Exports variable typed from it.
 * makeHelper turns each BatchTable child into a BatchRow and hands the rows and per-row values to
 * the helper. getInputXml and makeSchemaTypedInputVariable then derive an input schema from the
 * rows marked as user input. The SAPUtil client is released in a finally block whether generation
 * succeeds or throws.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.Schema;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.methods.SAPAccess;
import com.valvatia.builders.webapp.methods.SAPUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.xml.XmlNames;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * This builder generates a schema and helper for an RFC_CALL_TRANSACTION[_USING]
 */
public class SAPBatchBuilder implements WebAppBuilder {
    /** Read from the valvatia.sap.batch.useOldBatchRfc configuration property. */
    private static boolean	useOldFunction = BSConfig.getPropertyBoolean("valvatia.sap.batch.useOldBatchRfc", false);
    /**
     * Exposes the flag read once at class load; every Constants name that depends on it is fixed
     * from that same value, so later changes to the property do not alter them within the loaded
     * class.
     */
    public static boolean useOldBatchRfc() { return useOldFunction; }
    
    /**
     * Input names and function field names for the batch builder; shared names such as Name,
     * ConnectionFile and ConnectionPropertiesObject are inherited from
     * SAPFunctionCallBuilder.Constants.
     */
    public interface Constants extends SAPFunctionCallBuilder.Constants {
        public static final String File = "File";							// XMlData File input
        public static final String BatchTable = "BatchTable";  				// BatchTable XML Table input
        public static final String Transaction = "Transaction";  			// Transaction String input
        public static final String Synchronous = "Synchronous";				// boolean
        public static final String Fetch = "FetchFile";
        /**
         * Prefix of the helper references made in makeHelper, one per batch row and indexed by row
         * position starting at 0, so the third row becomes FVal_2.
         */
        public static final String PREFIX_FVAL = "FVal_";
        public static final String BatchRows = "BatchRows"; 
        /**
         * The function, field and table names all switch together on useOldFunction, so old and
         * new forms are never mixed; with the default false the function is
         * RFC_CALL_TRANSACTION_USING and the table is BT_DATA.
         */
        public static final String FUNCTION = (useOldFunction) ? "RFC_CALL_TRANSACTION" : "RFC_CALL_TRANSACTION_USING";
        public static final String FIELD_TRANSACTION_CODE = (useOldFunction) ? "TRANCODE" : "TCODE";
        public static final String FIELD_MODE = (useOldFunction) ? "UPDMODE" : "MODE";
        public static final String TABLE_NAME = (useOldFunction) ? "BDCTABLE" : "BT_DATA";
        public static final String PROGRAM = "PROGRAM";
        /**
         * Child element names read from each BatchTable row by the BatchRow(IXml) constructor.
         */
        public static final String DYNPRO = "DYNPRO";
        public static final String DYNBEGIN = "DYNBEGIN";
        public static final String FNAM = "FNAM";
        public static final String FVAL = "FVAL";
        
        /**
         * IS_INPUT marks a row whose value comes from user input, INPUT_NAME names that input, and
         * INPUT_ROOT is both the root of the generated input sample and a path segment in the
         * indirect references built in makeHelper.
         */
        public static final String IS_INPUT = "UserInput";
        public static final String INPUT_NAME = "InputName";
        public static final String INPUT_ROOT = "Inputs";
    }

    /**
     * Connection-property problems are only reported as error messages, and generation continues
     * with the Properties object as that call left it; any Throwable from the later steps is
     * printed and rethrown wrapped.
     */
    public void doBuilderCall(GenContext context, WebApp app, BuilderCall call, BuilderInputs inputs) {
        // Declared outside the try so the finally block can reach it and release its client even
        // when a later step throws.
        SAPUtil			sapUtil = null;
        try {
            String name = inputs.getString(Constants.Name, null);
            inputs.getString(Constants.File, null);
            inputs.getString(Constants.Transaction, null);
            inputs.getBoolean(Constants.Synchronous, true);

    
            String			connectionFileSource = inputs.getString(Constants.ConnectionFile, null);
            IXml					connectionPropertiesOverridesSource = inputs.getXml(Constants.ConnectionProperties, null);
            Properties connectionProperties = new Properties();
            String		messageConnectionProperties = SAPAccess.getConnectionProperties(connectionFileSource, connectionPropertiesOverridesSource, connectionProperties, app);
            if (messageConnectionProperties != null) {
                call.addMessage(BuilderCall.SEVERITY_ERROR, messageConnectionProperties);
            }
            sapUtil = new SAPUtil(name, connectionProperties);
            IXml  schemaXml = sapUtil.getSchema(Constants.FUNCTION, "sap", "http://generatedschema.valvatia.com/batch");
            String schemaVariableName = sapUtil.makeVariableName(Constants.FUNCTION, "_Schema");
            Variable var = app.addVariable(schemaVariableName, "XMLData");
            var.setValue(schemaXml);
            var.setPersistFlag(Variable.PERSIST_READONLY);
            // The schema variable is read-only, and the Schema builder's URI refers back to that
            // variable, so the schema is read from the XML held in the variable.
            Schema schemaBuilder = new Schema(call, context);
            schemaBuilder.setName(schemaVariableName);
            schemaBuilder.setURI("${Variables/" + schemaVariableName + "}");
            schemaBuilder.invokeBuilder();

            // Set up an Exports variable
            Variable exportsVar = app.addVariable(SAPUtil.makeVariableName(name,Constants.FUNCTION, "_Exports"), "XMLData");
            // The Exports variable is typed by the Exports element of the function schema, so the
            // schema variable must already exist under schemaVariableName.
            exportsVar.setSchemaPath(schemaVariableName + "/Exports");

            // Helper
            List batchRows = makeHelper(inputs, app, connectionProperties);

            // Input Variable
            makeSchemaTypedInputVariable(context, app, call, name,
                    sapUtil.makeVariableName(Constants.FUNCTION, "_InputSchema"),
                    batchRows);

        } catch (Throwable e) {
            e.printStackTrace();
            throw new WrappedException(e);
        } finally {
            // Both null checks cover a failure before or during SAPUtil construction, when there
            // is no client to release.
            if (sapUtil != null && sapUtil.getSAPAccess() != null) {
                sapUtil.getSAPAccess().releaseClient();
            }
        }
    }

    /**
     * Used by makeHelper, which points references into this variable, and by
     * makeSchemaTypedInputVariable, which creates it, so both agree on one name built from the
     * builder name, the function and the suffix _Input.
     */
    public static String makeInputVariableName(String name) {
		return SAPUtil.makeVariableName(name, Constants.FUNCTION, "_Input");
	}
 
	/**
	 * Make input variable using the inputs <Inputs> and
	 * <Inputs.INPUT_NAME>.
	 */
	private void makeSchemaTypedInputVariable(GenContext context, WebApp app, BuilderCall call, String name, String inputSchemaName, List rows) {
		// The sample holds one empty element per valid user-input row and is turned into a schema,
		// so the input variable's shape follows the BatchTable.
		IXml sampleXml = getInputXml(call, rows);
		Variable inputVariable = app.addVariable(inputSchemaName, "XMLData");
		IXml inputSchema = SAPUtil.createSchemaFromSampleData(sampleXml, "sap", "http://generatedschema.valvatia.com/batchinput");
		inputVariable.setValue(inputSchema);
		// Nobody writes to this variable
		inputVariable.setPersistFlag(Variable.PERSIST_READONLY);

		// Schema
		Schema otherSchemaBuilder = new Schema(call, context);
		otherSchemaBuilder.setName(inputSchemaName);
		otherSchemaBuilder.setURI("${Variables/" + inputSchemaName + "}");
		otherSchemaBuilder.invokeBuilder();

		// Get the toplevel element inside the created schema.
		Variable typedInputVariable = app.addVariable(makeInputVariableName(name), "XMLData");
		typedInputVariable.setPersistFlag(Variable.PERSIST_READONLY);
		// The path ends in the name attribute of the generated schema's first child element, so
		// the typed variable points at the top-level element of that schema.
		typedInputVariable.setSchemaPath(inputSchemaName + "/" + inputSchema.getFirstChildElement().getAttribute("name"));
	}

	/**
	 * Builds an Inputs element with one child per user-input row whose input name passes
	 * XmlNames.isName; rows that fail are skipped and reported together in one error message.
	 */
	private IXml getInputXml(BuilderCall call, List rows) {
		IXml inputs = XmlUtil.create(Constants.INPUT_ROOT);
		List inputNames = new ArrayList();
		Iterator it = rows.iterator();
		while (it.hasNext()) {
			BatchRow row = (BatchRow) it.next();
			if (row.isinputfield) {
				if (!XmlNames.isName(row.inputname)) {
					// A rejected null inputname is listed by its field name in brackets, so a row
					// with field F and no input name appears as " null [F]".
					inputNames.add((row.inputname == null) ? " null [" + row.fieldname + "]" : row.inputname);
					continue;
				}
				inputs.addChildElement(row.getInputFieldName());
			}

		}

		if (!inputNames.isEmpty()) {
			String message = SAPMessages.getString("SAPBatchBuilder.0");   //$NON-NLS-1$
			String listOfNames = new String();

			for (Iterator i = inputNames.iterator(); i.hasNext();) {
				String t = (String) i.next();
				// Quotes each name and separates them with a comma and a space, leaving no
				// trailing comma: names a then b give 'a', 'b'.
				listOfNames = listOfNames + "'" + (i.hasNext() ? t + "', " : t + "'");
			}
			// The quoted list is substituted into the text found under the SAPBatchBuilder.0 key
			// before it is added as an error.
			message = StringUtil.printf(message, listOfNames);
			call.addMessage(BuilderCall.SEVERITY_ERROR, message);
		}
		return inputs;
	}
	
	/**
	 * One BatchTable row with its text values as read; fieldvalue and isinputfield can be changed
	 * after construction, while the other fields are final.
	 */
	public static class BatchRow {
		public final String	program;
		public final String	dynpro;
		public final String	dynstart;
		public final String	fieldname;
		public final String inputname;
		public String	fieldvalue;
		public boolean isinputfield;

		BatchRow(String program, String dynpro, String dynstart, String fieldname, String fieldvalue, String userInput,
				String inputname) {
			this.program = program;
			this.dynpro = dynpro;
			this.dynstart = dynstart;
			this.fieldname = fieldname;
			this.fieldvalue = fieldvalue;
			// Only the exact lower-case text "true" marks an input row; null, "TRUE" or "yes" all
			// leave it false.
			this.isinputfield = (userInput) != null && (userInput.equals("true"));
			this.inputname = inputname;
		}

		BatchRow(IXml xml) {
			// Reads DYNBEGIN into dynstart; the argument order must match the parameter order of
			// the other constructor.
			this(xml.getText(Constants.PROGRAM), xml.getText(Constants.DYNPRO), xml.getText(Constants.DYNBEGIN), xml.getText(Constants.FNAM), xml.getText(Constants.FVAL),
					xml.getText(Constants.IS_INPUT), xml.getText(Constants.INPUT_NAME));
		}

		/**
		 * Returns the fields input or name or "no_name".
		 */
		String getInputFieldName() {
			// getInputXml calls this only for rows whose inputname passed the name check, while
			// makeHelper calls it for every input row, where the fallbacks can apply.
			return (inputname != null) ? inputname : ((fieldname != null) ? fieldname : "no_name");
		}

		public String toString() {
			// inputname is left out; null fields print as the text null through string
			// concatenation.
			return "" + program + ", " + dynpro + ", " + dynstart + ", " + fieldname + ", " + fieldvalue + ", " + isinputfield;
		}

	}

	/**
	 * Makes the batch helper
	 */
	private List makeHelper(BuilderInputs inputs, WebApp app, Properties connectionProperties) {
		// Without a Name the helper is called batchBuilderHelper; with Name Foo it becomes
		// FooBatch.
		String name = inputs.getString(Constants.Name, null);
		String helperName = null;

		if (name == null) {
			helperName = "batchBuilderHelper";
		} else {
			helperName = name + "Batch";
		}

		BuilderHelperUtil helper = new BuilderHelperUtil(app, helperName, "com.valvatia.builders.webapp.methods.SAPBatchHelper", inputs);

		helper.setHelperProperty(Constants.File);
		helper.setHelperProperty(Constants.Name);
		helper.setHelperProperty(Constants.Transaction);
		helper.setHelperProperty(Constants.Synchronous);
		helper.setHelperProperty(Constants.ConnectionPropertiesObject);
		helper.setHelperProperty(Constants.RuntimeCredentials);
		helper.setHelperProperty(Constants.ExecutionUserName);
		helper.setHelperProperty(Constants.ExecutionPassword);
		helper.setHelperProperty(Constants.Transaction);
		helper.setHelperProperty(Constants.Synchronous);

		// With no BatchTable the row list stays empty, so the helper gets no FVal_ references and
		// the input sample holds only its root.
		IXml inputXml = inputs.getXml(Constants.BatchTable, null);
		ArrayList rows = new ArrayList();
		if (inputXml != null) {
			int i = 0;

			// i increments in the loop header alongside each row, so each reference index matches
			// the row's position in the BatchRows list.
			for (Iterator it = inputXml.getChildren().iterator(); it.hasNext(); i++) {
				IXml rowXml = (IXml) it.next();
				BatchRow row = new BatchRow(rowXml);
				rows.add(row);
				if (row.isinputfield) {
					// Input rows get an expression into the typed input variable ending in
					// /Inputs/ and the row's input field name, so the value is read at run time;
					// other rows get their literal fieldvalue.
					String indirectReference = "${Variables/" + makeInputVariableName(name) + "/" + Constants.INPUT_ROOT + "/" + row.getInputFieldName() + "}";
					helper.addIndirectReference(Constants.PREFIX_FVAL + Integer.toString(i), indirectReference, "String");
				} else {
					helper.addIndirectReference(Constants.PREFIX_FVAL + Integer.toString(i), row.fieldvalue, "String");
				}
			}
		}
		// The helper receives the full row list along with the references, and the same list is
		// returned so doBuilderCall can build the input schema from it.
		helper.setHelperProperty(Constants.BatchRows, rows);
		helper.setHelperProperty(Constants.ConnectionPropertiesObject, connectionProperties);
		return rows;
	}
}
