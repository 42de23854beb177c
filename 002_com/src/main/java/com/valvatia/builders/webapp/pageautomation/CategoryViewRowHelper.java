package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

/**
 * Walks the rows returned by initRow (inferred category rows, then the document row) through
 * showDefaultRow.
 */
public class CategoryViewRowHelper {
    
    private WebAppAccess webAppAccess;
    private String name;
    private IXml currentRow;
    
    public CategoryViewRowHelper(WebAppAccess webAppAccess, String name) {
        this.webAppAccess = webAppAccess;
        this.name = name;
        IXml data = (IXml)webAppAccess.callMethod(name + ".initRow");
        currentRow = data == null ? null : data.getFirstChildElement();
    }
    
    public boolean doRowDisplay() {
        if (currentRow == null) 
            return false;
        Boolean ok = (Boolean)webAppAccess.callMethod(name + ".showDefaultRow", currentRow);
        currentRow = currentRow.getNextSiblingElement();
        // After a hidden row, the following rows are fed through showDefaultRow to keep
        // the category state current, until one of them is to be displayed.
        if (ok != null && ok.booleanValue())
            return true;
        // even though this row is not shown, the remaining rows are still passed to
        // showDefaultRow so the category state is kept up to date.
        while (currentRow != null) {
            ok = (Boolean)webAppAccess.callMethod(name + ".showDefaultRow", currentRow);
            currentRow=currentRow.getNextSiblingElement();
            if (ok != null && ok.booleanValue())
                return true;
        }        
        return false;
    }
}
