/*
 * Turns an Excel workbook into generated web-app artifacts: a data service with an "execute"
 * operation, an XML schema, an XMLData content variable bound to that schema, and a helper object.
 * doBuilderCall reads and normalizes the inputs and checks that the chosen sheet or range exists
 * in the file used for the schema, which is either the imported file or a sample file. It then
 * either builds the schema from the selected cells or reuses the one cached on the BuilderCall
 * under a key made from every input. getContentSelection and getContentSelectionForSample turn the
 * inputs into a cell selection, and makeHelper is called last, after the service, schema and
 * variable are registered.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.methods.ExcelUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Allows import of Excel content into an XMLData variable.
 * 
 * Inputs:
 * - file to import	(file name)
 * - method of content selection
 * 		- automatic detection of data
 * 		- bounded range
 * 		- named range
 * 
 * - some reliance of BuilderCall cache 
 * 
 */
public class ExcelImportBuilder implements WebAppBuilder
{
	/**
	 * Input names used as keys into BuilderInputs; getCacheKey reads every one of them, so adding
	 * an input here without adding it to the key lets a stale cached schema be reused.
	 */
	public interface Constants
	{
		public static final String Name					= "Name";
		public static final String FileToImport			= "FileToImport";

		public static final String ContentSelectionMethod	= "ContentSelectionMethod";
		public static final String Sheet					= "Sheet";
		public static final String UpperLeftCell			= "UpperLeftCell";
		public static final String LowerRightCell			= "LowerRightCell";
		public static final String Range					= "Range";

		public static final String HasHeaderRow			= "HasHeaderRow";
		public static final String PreserveEmptyRows		= "PreserveEmptyRows";
		public static final String PreserveCellFormatting  = "PreserveCellFormatting";
		public static final String UseSampleFile			= "UseSampleFile";
		public static final String SampleFileToImport		= "SampleFileToImport";
		public static final String SampleSheet				= "SampleSheet";
		public static final String SampleUpperLeftCell		= "SampleUpperLeftCell";
		public static final String SampleLowerRightCell	= "SampleLowerRightCell";
		public static final String SampleRange			= "SampleRange";

		public static final String GenerateSchema			= "GenerateSchema";
	}

	/**
	 * Registers a helper of class ExcelImportHelper, named by the Name input or "builderHelper"
	 * when it is unset. Some inputs are copied as plain helper properties and others as String
	 * indirect references; the Sample* inputs and GenerateSchema are not passed to the helper.
	 */
	private void makeHelper(BuilderInputs builderInputs, WebApp webApp) {
		String helperName = builderInputs.getString("Name", null);

		if (helperName == null) {
			helperName = "builderHelper";
		}

		BuilderHelperUtil util = new BuilderHelperUtil(
		webApp, helperName, "com.valvatia.builders.webapp.methods.ExcelImportHelper", builderInputs
		);

		util.setHelperProperty(Constants.Name);

		util.addIndirectReference("FileToImport", "String");

		util.setHelperProperty(Constants.ContentSelectionMethod);
		util.addIndirectReference(Constants.Sheet, "String");
		util.addIndirectReference(Constants.UpperLeftCell, "String");
		util.addIndirectReference(Constants.LowerRightCell, "String");
		util.addIndirectReference(Constants.Range, "String");

		util.setHelperProperty(Constants.HasHeaderRow);
		util.setHelperProperty(Constants.PreserveEmptyRows);
		util.addIndirectReference(Constants.PreserveCellFormatting, "String");
	}

	/**
	 * Reports every problem as an error message on builderCall and returns, and turns any
	 * exception into such a message. Failures before the data service is added leave webApp
	 * untouched. Failures during schema generation leave the data service and its operation
	 * registered, but no schema, variable or helper.
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {		
//		if no property for PreserveCellformatting 
		if ( StringUtil.normalize( builderInputs.getString(Constants.PreserveCellFormatting,null) )==null ) {
	//		set the property to true
			builderInputs.setBoolean(Constants.PreserveCellFormatting, true);
		}
		 
		String name					= ExcelUtil.normalize(builderInputs.getString(Constants.Name, null));
		String fileToImport			= ExcelUtil.normalize(builderInputs.getString(Constants.FileToImport, null));
		String contentSelectionMethod 		= ExcelUtil.normalize(builderInputs.getString(Constants.ContentSelectionMethod, null));
		boolean hasHeaderRow				= builderInputs.getBoolean(Constants.HasHeaderRow, false);
		boolean useSampleFile			= builderInputs.getBoolean(Constants.UseSampleFile, false);
		String generateSchema = builderInputs.getString(Constants.GenerateSchema, null);

		if (generateSchema == null) { generateSchema = "OnDesignerRegen"; }	// default when the input is not set

		try {
			// An incomplete builder call with no name, file or selection method returns without
			// any message.
			if (name == null || fileToImport == null ||
				contentSelectionMethod == null) 
			{
				return;
			}

			// declare a dependency on the imported file
			genContext.addDependency("File", fileToImport);

			String fileForSchema = null;
			// With a sample file, the schema and all sheet and range checks use the sample, while
			// the data service still points at fileToImport.
			if (useSampleFile) {
				fileForSchema = builderInputs.getString(Constants.SampleFileToImport, null);
				if (fileForSchema == null) {
					// don't have a sample file
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, ExcelMessages.getString("ExcelImportBuilder.0")); //$NON-NLS-1$
					return;
				}

			} else {
				fileForSchema = fileToImport;
			}

			// generate the schema for the Excel file by looking into the file
			ExcelUtil util = ExcelUtil.getExcelUtil(BSConfig.getHtmlRootDir() + fileForSchema);

			// check that the sheet selected actually exists
			if ("Automatic".equals(contentSelectionMethod) || "Bounded".equals(contentSelectionMethod))
			{
				String sheet = null;
				if (useSampleFile) {
					sheet = builderInputs.getString(Constants.SampleSheet, null);
				} else {
					sheet = builderInputs.getString(Constants.Sheet, null);
				}

				if (sheet == null) {
					String message = ExcelMessages.getString("ExcelImportBuilder.SheetNotSpecified"); //$NON-NLS-1$
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
					return;
				}
				
				List sheetNames = util.getSheetNames();
				// When the sheet list is null the check is skipped. The message is formatted with
				// the builder name, not the sheet name.
				if (sheetNames != null && !sheetNames.contains(sheet)) {
					String message = MessageFormat.format( ExcelMessages.getString("ExcelImportBuilder.SheetNotFound"), name); //$NON-NLS-1$
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
					return;
				}
			}
			
			// check that the range selected actually exists
			if ("ByRange".equals(contentSelectionMethod)) {

				String range = null;
				if (useSampleFile) {
					range = ExcelUtil.normalize(builderInputs.getString(Constants.SampleRange, null));
				} else {
					range = ExcelUtil.normalize(builderInputs.getString(Constants.Range, null));
				}

				// The range was normalized, so an input that normalizes to null is reported as not
				// specified.
				if (range == null) {
					String message = ExcelMessages.getString("ExcelImportBuilder.RangeNotSpecified"); //$NON-NLS-1$
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
					return;
				}

				// An absolute range that matches a named range is replaced by its name, both
				// locally and in the input it was read from. The loop does not stop at the first match, so
				// when several names share one absolute range, the last one the iterator yields
				// wins.
				Map rangeMap = util.getWorkbookRanges();
				if (rangeMap != null && rangeMap.containsValue(range)) {
					Iterator i = rangeMap.keySet().iterator();
					while (i.hasNext()) {
						String logicalRangeName = (String)i.next();
						String absoluteRange = (String)rangeMap.get(logicalRangeName);
						if (absoluteRange.equals(range)) {
							// Writing the name back means the later getContentSelection call and
							// the cache key both see the name. For example, an input
							// "Sheet1!$A$1:$C$10" that the map lists under "Totals" becomes
							// "Totals".
							builderInputs.setString(useSampleFile ? Constants.SampleRange : Constants.Range, logicalRangeName);
							range = logicalRangeName;
						}
					}
				}

				// After any substitution the range must be a range name, i.e. a key of the map. An
				// absolute range that matched no name is rejected here unless the map is null.
				if (rangeMap != null && !rangeMap.containsKey(range)) {
					String message = MessageFormat.format( ExcelMessages.getString("ExcelImportBuilder.RangeDoesNotExist"), name); //$NON-NLS-1$
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
					return;
				}

			}

			// The key is computed after the possible range rewrite above, so it contains the range
			// name rather than the absolute range.
			String cachedSchemaKey = getCacheKey(webApp, builderInputs);
			IXml cachedSchema = builderCall.getCacheData(cachedSchemaKey);
			// The schema is built when no schema is cached, or for "OnEveryRegen", or for
			// "OnDesignerRegen" at design time. "OnDesignerRegen" at run time with a cached schema
			// reuses it. Any other value only builds a schema when nothing is cached.
			boolean schemaMustBeGenerated = 
				// if designtime and option selected to generate every design time regen
				("OnDesignerRegen".equalsIgnoreCase(generateSchema) && genContext.isDesignTime())
				||
				// or if everytime is selected
				// or if something is wrong and we do NOT have a cached schema
				(
					"OnEveryRegen".equalsIgnoreCase(generateSchema)
					|| cachedSchema == null
				)
			;
				
			// The service is registered before the schema is known, so it remains even if
			// generation fails below.
			DataService dataService = webApp.addDataService(name);
			dataService.putProperty("Type", "Excel"); //$NON-NLS-1$ //$NON-NLS-2$
			dataService.putProperty("File Name", fileToImport); //$NON-NLS-1$
			
			// The operation's action is the builder name plus ".getContent", e.g.
			// "Orders.getContent".
			ServiceOperation serviceOperation = dataService.addOperation("execute", name + ".getContent"); //$NON-NLS-1$ //$NON-NLS-2$

			String schemaName = name + "_Schema"; //$NON-NLS-1$
			
			String schemaText = null;
			
			if (schemaMustBeGenerated) {
									
				builderCall.clearCacheData(null);
				ExcelUtil.ContentSelection contentSelection;
				if (useSampleFile) {
					contentSelection = getContentSelectionForSample(util, builderInputs);
				} else {
					contentSelection = getContentSelection(util, builderInputs);
				}

				// can't go forward if there is no content selection
				if (contentSelection == null || contentSelection.isEmpty()) {					
					String message = ExcelMessages.getString("ExcelImportBuilder.NoContentSelected"); //$NON-NLS-1$
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
					return;
					
				} else {
					// or if a header row is selected and there is only one row
					if (contentSelection.getFirstRow() == contentSelection.getLastRow() && hasHeaderRow) {
						
						// When the first and last row are the same and that row is the header, no
						// data row is left. For example, rows 5..5 with a header row.
						String message = ExcelMessages.getString("ExcelImportBuilder.NoDataContentSelected"); //$NON-NLS-1$
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
						return;

					} else {
	
						schemaText = util.getSchema(contentSelection, "xls", "http://schema.valvatia.com/xls"); //$NON-NLS-1$ //$NON-NLS-2$
						
						if (schemaText == null) {						
							String message = ExcelMessages.getString("ExcelImportBuilder.NoSchemaGenerated"); //$NON-NLS-1$
							builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
							return;
						}
						else {
							// Cached right away as parsed XML; the cache is written again under
							// the same key further down.
							IXml schemaXml = XmlUtil.parseXml(schemaText);
							builderCall.setCacheData(cachedSchemaKey, schemaXml);
						}
					}
				}
			} else {
				// Only reached when a cached schema exists, because a null cache forces generation
				// above.
				schemaText = cachedSchema.toString();
			}

			webApp.addSchema(schemaName, schemaText, null);

			String variableName = name + "_Content"; //$NON-NLS-1$
			// With Name "Orders" this gives variable "Orders_Content" with schema path
			// "Orders_Schema/ExcelContent".
			Variable contentVariable = webApp.addVariable(variableName, "XMLData"); //$NON-NLS-1$
			contentVariable.setSchemaPath(schemaName + "/ExcelContent");
			
			// add the parameter to the service operation
			serviceOperation.addParameter("results", variableName, ServiceParameter.OUTPUT); //$NON-NLS-1$
						
			// cache the most recent schema
			IXml schemaXml = XmlUtil.parseXml(schemaText);
			// Runs on both the generated and the reused path, so the schema is always stored under
			// the current key.
			builderCall.setCacheData(cachedSchemaKey, schemaXml);			
			
			// create the helper
			makeHelper(builderInputs, webApp);
			
		} catch (Exception e) {
			// This also catches IOException from reading the workbook; the message text is
			// whatever the exception carries, which may be null.
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.getMessage());
		}
	}
	
	/**
	 * Selects cells from the main inputs according to the selection method. An unrecognized method
	 * yields null, which doBuilderCall reports as no content selected.
	 */
	protected ExcelUtil.ContentSelection getContentSelection(ExcelUtil util, BuilderInputs builderInputs) throws IOException {
		ExcelUtil.ContentSelection contentSelection = null;

		String contentSelectionMethod 		= ExcelUtil.normalize(builderInputs.getString(Constants.ContentSelectionMethod, null));
		
		if ("Automatic".equals(contentSelectionMethod)) {
			String sheet = ExcelUtil.normalize(builderInputs.getString(Constants.Sheet, null));
			boolean hasHeaderRow = builderInputs.getBoolean(Constants.HasHeaderRow, false);
			boolean preserveEmptyRows = builderInputs.getBoolean(Constants.PreserveEmptyRows, false);

			contentSelection = util.getContentSelection(sheet, hasHeaderRow, preserveEmptyRows);

		} else if ("Bounded".equals(contentSelectionMethod)) {
			String sheet = ExcelUtil.normalize(builderInputs.getString(Constants.Sheet, null));
			String upperLeftCell = ExcelUtil.normalize(builderInputs.getString(Constants.UpperLeftCell, null));
			String lowerRightCell = ExcelUtil.normalize(builderInputs.getString(Constants.LowerRightCell, null));
			boolean hasHeaderRow = builderInputs.getBoolean(Constants.HasHeaderRow, false);
			boolean preserveEmptyRows = builderInputs.getBoolean(Constants.PreserveEmptyRows, false);

			contentSelection = util.getBoundedContentSelection(sheet, upperLeftCell, lowerRightCell, hasHeaderRow, preserveEmptyRows);
			
		} else if ("ByRange".equals(contentSelectionMethod)) {
			String range = ExcelUtil.normalize(builderInputs.getString(Constants.Range, null));
			boolean hasHeaderRow = builderInputs.getBoolean(Constants.HasHeaderRow, false);
			boolean preserveEmptyRows = builderInputs.getBoolean(Constants.PreserveEmptyRows, false);

			contentSelection = util.getContentSelectionByRange(range, hasHeaderRow, preserveEmptyRows);
			
		}
		
		return contentSelection;
	}

	/**
	 * Same dispatch as getContentSelection, but sheet, corner cells and range come from the
	 * Sample* inputs. The selection method, HasHeaderRow and PreserveEmptyRows are shared with the
	 * main inputs.
	 */
	protected ExcelUtil.ContentSelection getContentSelectionForSample(ExcelUtil util, BuilderInputs builderInputs) throws IOException {
		ExcelUtil.ContentSelection contentSelection = null;

		String contentSelectionMethod 		= ExcelUtil.normalize(builderInputs.getString(Constants.ContentSelectionMethod, null));
		
		if ("Automatic".equals(contentSelectionMethod)) {
			String sheet = ExcelUtil.normalize(builderInputs.getString(Constants.SampleSheet, null));
			boolean hasHeaderRow = builderInputs.getBoolean(Constants.HasHeaderRow, false);
			boolean preserveEmptyRows = builderInputs.getBoolean(Constants.PreserveEmptyRows, false);

			contentSelection = util.getContentSelection(sheet, hasHeaderRow, preserveEmptyRows);

		} else if ("Bounded".equals(contentSelectionMethod)) {
			String sheet = ExcelUtil.normalize(builderInputs.getString(Constants.SampleSheet, null));
			String upperLeftCell = ExcelUtil.normalize(builderInputs.getString(Constants.SampleUpperLeftCell, null));
			String lowerRightCell = ExcelUtil.normalize(builderInputs.getString(Constants.SampleLowerRightCell, null));
			boolean hasHeaderRow = builderInputs.getBoolean(Constants.HasHeaderRow, false);
			boolean preserveEmptyRows = builderInputs.getBoolean(Constants.PreserveEmptyRows, false);

			contentSelection = util.getBoundedContentSelection(sheet, upperLeftCell, lowerRightCell, hasHeaderRow, preserveEmptyRows);
			
		} else if ("ByRange".equals(contentSelectionMethod)) {
			String range = ExcelUtil.normalize(builderInputs.getString(Constants.SampleRange, null));
			boolean hasHeaderRow = builderInputs.getBoolean(Constants.HasHeaderRow, false);
			boolean preserveEmptyRows = builderInputs.getBoolean(Constants.PreserveEmptyRows, false);

			contentSelection = util.getContentSelectionByRange(range, hasHeaderRow, preserveEmptyRows);
			
		}
		
		return contentSelection;
	}

	/**
	 * Concatenates every normalized input, each wrapped in brackets, in a fixed order, e.g.
	 * "[Orders][/data/orders.xls][null]…". An unset input appends "[null]", so an unset
	 * GenerateSchema gives a different key than an explicit "OnDesignerRegen". A cached schema is
	 * reused only when all inputs match.
	 */
	protected String getCacheKey(WebApp webApp, BuilderInputs builderInputs) {
		StringBuffer newCacheKey = new StringBuffer();
		newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.Name, null))).append(']');
		newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.FileToImport, null))).append(']');
		newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.GenerateSchema, null))).append(']');
			newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.ContentSelectionMethod, null))).append(']');
			newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.Sheet, null))).append(']');
			newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.UpperLeftCell, null))).append(']');
			newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.LowerRightCell, null))).append(']');
			newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.Range, null))).append(']');
			newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.HasHeaderRow, null))).append(']');
			newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.PreserveEmptyRows, null))).append(']');
			newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.PreserveCellFormatting, null))).append(']');
		newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.UseSampleFile, null))).append(']');
			newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.SampleFileToImport, null))).append(']');
			newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.SampleLowerRightCell, null))).append(']');
			newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.SampleRange, null))).append(']');
			newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.SampleSheet, null))).append(']');
			newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.SampleUpperLeftCell, null))).append(']');
		
		return newCacheKey.toString();
	}
}
