/*
 * Reads a spreadsheet area into XML for a web app. getContentXml gets an ExcelUtil for the
 * configured file, picks a cell selection by the ContentSelectionMethod property, converts it and,
 * if configured, caches the result. getContent runs that method through the web app under the Name
 * property and stores the XML as a variable. The file, sheet, range and bound values come from the
 * setters or, while still null, from builder inputs read once and then kept.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ExcelImportHelper extends BuilderHelper {
    
    /**
     * Built lazily by getExcelUtil and reused across calls; setFileToImport clears it so the next
     * call builds one for the new file.
     */
    protected ExcelUtil excelUtil  = null;
    /**
     * Holds the XML of the last conversion; used only when keepSpreadsheetXmlInSession is enabled.
     */
    protected IXml cachedXMLContent = null;
    
    /**
     * Once non-null, these values are not read from the inputs again; only a setter call changes
     * them.
     */
    private String fileToImport = null;
    private String sheet = null;
    private String range = null;
    private String upperLeftBoundCell = null;
    private String lowerRightBoundCell = null;

   
    public ExcelImportHelper() {
        super();
    }

    
    public void setFileToImport(String fileToImport) {
        this.fileToImport = fileToImport;
        this.excelUtil = null;
    }
    
    public void setBounds(String upperLeftBoundCell, String lowerRightBoundCell) {
        this.lowerRightBoundCell = lowerRightBoundCell;
        this.upperLeftBoundCell = upperLeftBoundCell;
    }
    
    public void setRange(String range) {
        this.range = range;
    }
    
    public void setSheet(String sheet) {
        this.sheet = sheet;
    }
    
    protected ExcelUtil getExcelUtil(WebAppAccess webAppAccess) throws FileNotFoundException {
        if (fileToImport == null) {
            // A blank input normalizes to null, so it is looked up again, and the ExcelUtil
            // rebuilt, on every call.
            fileToImport = ExcelUtil.normalize((String) getIndirectValue(webAppAccess, "FileToImport"));
            excelUtil = null;
        }
        // No separator is inserted between the HTML root directory and the file name. The
        // ExcelUtil is kept across calls, so its modification baseline is taken when first built.
        if (excelUtil == null) {
            excelUtil = ExcelUtil.getExcelUtil(BSConfig.getHtmlRootDir() + fileToImport);
        }
        return excelUtil;
    }
    
    
    protected ExcelUtil.ContentSelection getContentSelection(WebAppAccess webAppAccess) throws IOException {
        ExcelUtil util = getExcelUtil(webAppAccess);
        // blank values are normalized to null
        String contentSelectionMethod = ExcelUtil.normalize((String) getProperty(webAppAccess, "ContentSelectionMethod"));
        
        ExcelUtil.ContentSelection contentSelection = null;
        
        // The comparison is exact; a blank, missing or unknown method leaves the selection null,
        // which ExcelUtil.getContent turns into an empty ExcelContent element.
        if ("Automatic".equals(contentSelectionMethod)) {
            if (sheet == null) {
                sheet = ExcelUtil.normalize((String) getIndirectValue(webAppAccess, "Sheet"));
            }         
            // Boolean.valueOf gives true only for "true" in any letter case; null or any other
            // text gives false.
            boolean hasHeaderRow = Boolean.valueOf((String) getProperty(webAppAccess, "HasHeaderRow")).booleanValue();
            boolean preserveEmptyRows = Boolean.valueOf((String) getProperty(webAppAccess, "PreserveEmptyRows")).booleanValue();
            contentSelection = util.getContentSelection(sheet, hasHeaderRow, preserveEmptyRows);
        } else if ("Bounded".equals(contentSelectionMethod)) {
            if (sheet == null) {
                sheet = ExcelUtil.normalize((String) getIndirectValue(webAppAccess, "Sheet"));
            }
            if (upperLeftBoundCell == null) {
                upperLeftBoundCell = ExcelUtil.normalize((String) getIndirectValue(webAppAccess, "UpperLeftCell"));
            }
            if (lowerRightBoundCell == null) {
                lowerRightBoundCell = ExcelUtil.normalize((String) getIndirectValue(webAppAccess, "LowerRightCell"));
            }
            boolean hasHeaderRow = Boolean.valueOf((String) getProperty(webAppAccess, "HasHeaderRow")).booleanValue();
            boolean preserveEmptyRows = Boolean.valueOf((String) getProperty(webAppAccess, "PreserveEmptyRows")).booleanValue();            
            // ExcelUtil returns null here for a null sheet or an invalid cell address, and treats
            // a null lower-right cell as the upper-left one.
            contentSelection = util.getBoundedContentSelection(
                                            sheet, 
                                            upperLeftBoundCell, 
                                            lowerRightBoundCell, 
                                            hasHeaderRow, 
                                            preserveEmptyRows);
        } else if ("ByRange".equals(contentSelectionMethod)) {
            if (range == null) {
                // Either a workbook range name or an address such as Sheet1!A1:C5; ExcelUtil swaps
                // a known name for its address first.
                range = ExcelUtil.normalize((String) getIndirectValue(webAppAccess, "Range"));
            }
            boolean hasHeaderRow = Boolean.valueOf((String) getProperty(webAppAccess, "HasHeaderRow")).booleanValue();
            boolean preserveEmptyRows = Boolean.valueOf((String) getProperty(webAppAccess, "PreserveEmptyRows")).booleanValue();
            contentSelection = util.getContentSelectionByRange(range, hasHeaderRow, preserveEmptyRows); 
        }
        
        return contentSelection;
    }

    public void getContent(WebAppAccess webAppAccess) throws IOException {
        String name = ExcelUtil.normalize((String) getProperty(webAppAccess, "Name"));
        IXml xmlContent = (IXml) webAppAccess.callMethod(StringUtil.strcat(name, ".getContentXml"));
        // The result is stored under the name plus "_Content", so Name "Orders" gives the variable
        // Orders_Content.
        webAppAccess.getVariables().setXml(name + "_Content", xmlContent);
    }
    
    public IXml getContentXml(WebAppAccess webAppAccess) throws IOException {
        ExcelUtil excelUtil = getExcelUtil(webAppAccess); // updates the ExcelUtil instance
        // Read on every call, unlike the selection values kept in fields.
        Boolean preserveCellFormatting = Boolean.valueOf((String) getIndirectValue(webAppAccess, "PreserveCellFormatting"));
        IXml retVal = null;
        
        // False when the configuration property is not set.
        boolean keepXmlInSession = 
            BSConfig.getPropertyBoolean(
                    "valvatia.builder.excel.keepSpreadsheetXmlInSession", false);
        
        if (keepXmlInSession) {
            
            // The ExcelUtil is kept across calls, so fileHasChanged() reports a change since it
            // was built. Otherwise the XML cached by an earlier call is reused, whatever
            // the current selection or formatting inputs are.
            if (excelUtil.fileHasChanged() || cachedXMLContent == null) {
                cachedXMLContent = excelUtil.getContent(getContentSelection(webAppAccess), preserveCellFormatting.booleanValue());
            }        

            retVal = cachedXMLContent;
        } else {
            // Without caching, the selection and XML are rebuilt on every call.
            IXml contentXml = excelUtil.getContent(getContentSelection(webAppAccess), preserveCellFormatting.booleanValue());
            
            retVal = contentXml;
        }
        
        return retVal;
    }    
}
