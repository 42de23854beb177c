/*
 * Drives the editor inputs of an Excel import builder. The content selection method decides which
 * location inputs are shown. When the file, sheet, cell or range input contains a "$", the
 * sample-file inputs are shown so that sheet and range names can come from a sample workbook.
 * restoreChoices opens the chosen workbook under the HTML root and fills the sheet and range
 * choice lists, clearing them when the file cannot be read. Both initializeInputs and
 * processInputChange run setVisibility and then restoreChoices.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.methods.ExcelUtil;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExcelImportCoordinator extends WebAppBaseCoordinator {

    InputDefinitions    defs               = new InputDefinitions();

    /**
     * Only "Automatic", "Bounded" and "ByRange" show location inputs; any other value, including
     * null, hides them together with the header and empty-row options.
     */
    protected void setVisibility() {
        String contentSelectionMethod = defs.contentSelectionMethod.getString();
            boolean isAutomatic = "Automatic".equals(contentSelectionMethod);
            boolean isBounded = "Bounded".equals(contentSelectionMethod);
            boolean isByRange = "ByRange".equals(contentSelectionMethod);

            defs.sheet.setVisible(isAutomatic||isBounded);
            defs.upperLeftCell.setVisible(isBounded);
            defs.lowerRightCell.setVisible(isBounded);

            defs.range.setVisible(isByRange);

            defs.hasHeaderRow.setVisible(isAutomatic||isBounded||isByRange);
            defs.preserveEmptyRows.setVisible(isAutomatic||isBounded||isByRange);

    	// Example: method "ByRange" with a range value containing "$" gives true. Method "Bounded"
    	// with plain cells but a sheet containing "$" also gives true. Method "Automatic" with
    	// only the cells containing "$" gives false, because the cells are not checked in that
    	// mode.
    	boolean useSample = 
    		isIndirectReference(defs.fileToImport) ||
    		((isAutomatic || isBounded) && 
		        	isIndirectReference(defs.sheet)) ||
			(isBounded &&
		                (isIndirectReference(defs.upperLeftCell) ||
		                	isIndirectReference(defs.lowerRightCell))) ||
		    (isByRange & 
		            	isIndirectReference(defs.range));

    	setSampleVisibilities(useSample);
       
    }

    /**
     * A "$" anywhere in the value counts, for example "a$b"; a null value never does.
     */
    private boolean isIndirectReference(DynamicBuilderInputDefinition definition) {
    	boolean isIndirect = false;
    	String value = definition.getString();
    	if (value != null && value.indexOf("$") != -1)
    		isIndirect = true;
    	return isIndirect;
    }

    protected void restoreChoices() {
    	String fileToImport = ExcelUtil.normalize(defs.fileToImport.getString());
    	// The skip test looks for "${", while isIndirectReference looks for "$" alone. A value
    	// with "$" but no "{" is therefore still opened as a file here.
    	if (fileToImport != null && fileToImport.indexOf("${") == -1 )  {	//if it is an indirect reference then don't try to get the choices
    		try {
       		    // The path is the HTML root directory string joined directly to the normalized
       		    // name. Any exception, such as an unreadable file, drops both the selections and
       		    // the lists.
       		    ExcelUtil util = ExcelUtil.getExcelUtil(BSConfig.getHtmlRootDir()+fileToImport);
    		    setSheetAndRangeNames(util, defs.sheet, defs.range);
    		    
    		}
    		catch (Exception e) {
    			defs.sheet.setString(null);
    			defs.range.setString(null);
    			defs.sheet.setArgument("listDataObject",null);
    			defs.range.setArgument("listLabelsObject",null);
    			defs.range.setArgument("listDataObject",null);
    		}
    	} else {
    		// For an indirect reference the chosen sheet and range strings are kept and only their
    		// lists are cleared; a null file clears the strings as well.
    		if ( fileToImport == null ) { // since the fileToImport is null, make sure to null out all dependant fields.
    			defs.sheet.setString(null);
   			    defs.range.setString(null);
    		}
			defs.sheet.setArgument("listDataObject",null);
 			defs.range.setArgument("listLabelsObject",null);
			defs.range.setArgument("listDataObject",null);
    	}
    }

    /**
     * b is also written into the UseSampleFile flag, so that flag follows whether sample inputs
     * are shown.
     */
    private void setSampleVisibilities(boolean b) {
    	defs.sampleFileToImport.setVisible(b);
        defs.sampleFileToImport.setRequired(b);
    	defs.useSampleFile.setBoolean(b);

    	if ( b) {
            String contentSelectionMethod = defs.contentSelectionMethod.getString();
            boolean isAutomatic = "Automatic".equals(contentSelectionMethod);
            boolean isBounded = "Bounded".equals(contentSelectionMethod);
            boolean isByRange = "ByRange".equals(contentSelectionMethod);

            defs.sampleSheet.setVisible(isAutomatic||isBounded);
            // Only the sample sheet and sample range are marked required; the sample cell inputs
            // are only shown or hidden.
            defs.sampleSheet.setRequired(isAutomatic||isBounded);
            defs.sampleUpperLeftCell.setVisible(isBounded);
            defs.sampleLowerRightCell.setVisible(isBounded);

            defs.sampleRange.setVisible(isByRange);
            defs.sampleRange.setRequired(isByRange);

            String sampleFileToImport = defs.sampleFileToImport.getString();
            // A null sample file leaves the sample lists as they were; a file that cannot be read
            // clears them along with the sample selections.
            if ( sampleFileToImport != null ){
            	try {
           		    ExcelUtil util = ExcelUtil.getExcelUtil(BSConfig.getHtmlRootDir()+sampleFileToImport);
        		    setSheetAndRangeNames(util, defs.sampleSheet, defs.sampleRange);
        		    
        		}
        		catch (Exception e) {
        			defs.sampleSheet.setString(null);
        			defs.sampleRange.setString(null);
        			defs.sampleSheet.setArgument("listDataObject",null);
        			defs.sampleRange.setArgument("listLabelsObject",null);
        			defs.sampleRange.setArgument("listDataObject",null);
        		}
            }
            
    	} else {
    		// This branch resets visibility only; the required flags set in the other branch are
    		// not changed here.
    		defs.sampleSheet.setVisible(b);
    		defs.sampleUpperLeftCell.setVisible(b);
    		defs.sampleLowerRightCell.setVisible(b);
    		defs.sampleRange.setVisible(b);
    	}
    }
    
    /**
     * Sheet names become the sheet's data list. The range names, which are the map keys, become
     * both the range labels and the range data list. An IOException reaches callers, which catch Exception.
     */
    private void setSheetAndRangeNames(ExcelUtil util, DynamicBuilderInputDefinition sheet, DynamicBuilderInputDefinition range) throws IOException {
		List sheetNames = util.getSheetNames();
		sheet.setArgument("listDataObject",sheetNames);
		
		Map rangeMap = util.getWorkbookRanges();
		Set rangeNames = rangeMap.keySet();
	    List labels = new ArrayList();
		// Labels follow the iteration order of the map's key set, so the shown order depends on
		// the map that getWorkbookRanges returns.
		for (Iterator i = rangeNames.iterator(); i.hasNext(); ) {
			String rangeName = (String)i.next();
	    	labels.add(rangeName);
	    }
	    range.setArgument("listLabelsObject",labels);
	    range.setArgument("listDataObject",labels);
    }


    @Override
    public String initializeInputs(boolean isNewBuilderCall) {

    	defs.name = context.findInputDefinition("Name");
    	defs.fileToImport = context.findInputDefinition("FileToImport");
    	defs.contentSelectionMethod = context.findInputDefinition("ContentSelectionMethod");
    	defs.sheet = context.findInputDefinition("Sheet");
    	defs.upperLeftCell = context.findInputDefinition("UpperLeftCell");
    	defs.lowerRightCell = context.findInputDefinition("LowerRightCell");
    	defs.range = context.findInputDefinition("Range");
    	defs.hasHeaderRow = context.findInputDefinition("HasHeaderRow");
    	defs.preserveEmptyRows = context.findInputDefinition("PreserveEmptyRows");

    	defs.sampleFileToImport = context.findInputDefinition("SampleFileToImport");
    	defs.sampleSheet = context.findInputDefinition("SampleSheet");
    	defs.sampleLowerRightCell = context.findInputDefinition("SampleLowerRightCell");
    	defs.sampleUpperLeftCell = context.findInputDefinition("SampleUpperLeftCell");
    	defs.sampleRange = context.findInputDefinition("SampleRange");
    	defs.useSampleFile = context.findInputDefinition("UseSampleFile");
    	defs.GenerateSchema = context.findInputDefinition("GenerateSchema");
    	// GenerateSchema is always required, and it defaults to "OnDesignerRegen" only when empty,
    	// so a stored choice is kept.
    	defs.GenerateSchema.setRequired(true);
    	if (defs.GenerateSchema.getString() == null) {
    		defs.GenerateSchema.setString("OnDesignerRegen");
    	}

        setVisibility();
        restoreChoices();

        return null;
    }

    @Override
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    	// Every change, whatever its input, reruns both steps, which reopens the workbook files
    	// each time. The method always returns true, so the editor refreshes after each change.
    	setVisibility();
    	restoreChoices();

        return true;
    }

    public void terminate() {
    }

    /**
     * Plain holder of definitions found by name; each field stays null until initializeInputs
     * runs.
     */
    static class InputDefinitions {

        DynamicBuilderInputDefinition	name;
        DynamicBuilderInputDefinition	fileToImport;
        DynamicBuilderInputDefinition	contentSelectionMethod;
        DynamicBuilderInputDefinition	sheet;
        DynamicBuilderInputDefinition	upperLeftCell;
        DynamicBuilderInputDefinition	lowerRightCell;
        DynamicBuilderInputDefinition	range;
        DynamicBuilderInputDefinition	hasHeaderRow;
        DynamicBuilderInputDefinition	preserveEmptyRows;
        DynamicBuilderInputDefinition	useSampleFile;
        DynamicBuilderInputDefinition	sampleFileToImport;
        DynamicBuilderInputDefinition	sampleSheet;
        DynamicBuilderInputDefinition	sampleUpperLeftCell;
        DynamicBuilderInputDefinition	sampleLowerRightCell;
        DynamicBuilderInputDefinition	sampleRange;
        DynamicBuilderInputDefinition	GenerateSchema;
    }
}
