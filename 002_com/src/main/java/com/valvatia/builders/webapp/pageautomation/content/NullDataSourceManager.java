/*
 * Gives a DataSourceManager that produces nothing. The save code methods return false, the
 * separator, applied counter and data source strings are null, the loop variable type is 0, and
 * extensions, indirect references and name morph suffixes are returned as given.
 */
package com.valvatia.builders.webapp.pageautomation.content;

/**
 * Null manager that will return null for any data source string
 */
public class NullDataSourceManager
implements DataSourceManager {

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.DataSourceManager#addDataSaveCode(com.valvatia.builders.webapp.pageautomation.content.Leaf, com.valvatia.builders.webapp.pageautomation.content.CodeGenerationContext, java.lang.String, java.lang.String)
     */
    public boolean addDataSaveCode(
        Leaf leaf,
        CodeGenerationContext codeGenerationContext,
        String rootPrefix,
        String requestInputName) {
        // False signals that no save code was added for the leaf.
        return false;
    }

    public boolean addDataSaveCode(
            Container container,
            CodeGenerationContext codeGenerationContext,
            String rootPrefix,
            String requestInputName) {
            return false;
    }


    public boolean constructSaveDataMethod(
    	PageReference pageStruct,
        CodeGenerationContext aCtx,
        String postSaveAction)
    {
        // No save data method is built; the caller gets false.
        return false;
    }

    public String getDataSourceSeparator(){
        return null;
    }


    public int getLoopVarType() {
        return 0;
    }

    public String cleanUpDataSourceExtension(String ext) {
        return ext;
    }

    public String extendParentDataSource(String parent, String extension) {
        // Null for any parent and extension, so no data source path is built.
        return null;
    }

    public String extendNameMorphSuffix(Container c, String parentNameMorphSuffix) {
        // Returning the parent's suffix unchanged gives containers the same suffix as their
        // parent.
        return parentNameMorphSuffix;
    }

    public String getAppliedCounterVarString(Container c) {
        return null;
    }

    public String getAppliedDataSourceString(Element e) {
        return null;
    }

    public String sanitizeIndirectReference(String ref) {
        return ref;
    }
    
    
}
