package com.valvatia.builders.webapp.pageautomation.content;

/**
 * Knows where the data of the page automation elements lives (a variable, a bean, ...): how to
 * refer to it in generated code and how to save posted values back to it.
 */
public interface DataSourceManager {

    /**
     * Adds to the context the code that saves the posted value of the leaf. Returns false when
     * no code was added.
     */
    public boolean addDataSaveCode(Leaf leaf, CodeGenerationContext codeGenerationContext, String rootPrefix, String requestInputName);

    /**
     * Adds to the context the code that saves the posted values of the container. Returns false
     * when no code was added.
     */
    public boolean addDataSaveCode(Container container, CodeGenerationContext codeGenerationContext, String rootPrefix, String requestInputName);

    /**
     * Makes the method that saves the posted data of the page. Returns false when none was made.
     */
    public boolean constructSaveDataMethod(PageReference pageStruct, CodeGenerationContext aCtx, String postSaveAction);

    public String getDataSourceSeparator();

    public int getLoopVarType();

    public String cleanUpDataSourceExtension(String ext);

    public String extendParentDataSource(String parent, String extension);

    public String extendNameMorphSuffix(Container c, String parentNameMorphSuffix);

    public String getAppliedCounterVarString(Container c);

    public String getAppliedDataSourceString(Element e);

    public String sanitizeIndirectReference(String ref);
}
