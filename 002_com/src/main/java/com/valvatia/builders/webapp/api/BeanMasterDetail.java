package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed accessor for the inputs of one builder call. Each getter reads builderInputs, and each
 * setter writes through setStringInput or setBooleanInput, under a key spelled the same as the
 * matching constant in BuilderStaticValues. The key is a literal inside each method, not a
 * reference to the constant. Renaming a constant alone leaves the stored input name unchanged, so
 * a renamed input needs its constant, getter, setter and default line edited together.
 */
public class BeanMasterDetail extends BaseBuilderAPI {
/**
 * Input names plus the values some of them accept. Fields of an interface are implicitly public,
 * static and final, so these are compile-time constants. The indented *VAL_ fields list the values
 * for the input declared just above them.
 */
public interface BuilderStaticValues {

    /**
     * Must stay equal to the id string the constructor passes to super. Nothing ties the two
     * together at compile time.
     */
    public String BuilderDefId = "com.valvatia.builders.webapp.BeanMasterDetailBuilder";

    // Input: Name
    public String Name = "Name";

    // Input: ModelName
    public String ModelName = "ModelName";

    // Input: SetProfiledInputValues
    public String SetProfiledInputValues = "SetProfiledInputValues";

    // Input: CollectionDatasource
    public String CollectionDatasource = "CollectionDatasource";

    // Input: Classname
    public String Classname = "Classname";

    // Input: MainPageSource
    public String MainPageSource = "MainPageSource";
        /**
         * Values for MainPageSource; initializeBuilderInputs defaults it to the import value.
         */
        public String MPSVAL_existing = "existing";
        public String MPSVAL_import	 = "import";

    // Input: CollectionImportedPageURL
    public String CollectionImportedPageURL = "CollectionImportedPageURL";

    // Input: CollectionExistingPagename
    public String CollectionExistingPagename = "CollectionExistingPagename";

    // Input: DoDataPaging
    public String DoDataPaging = "DoDataPaging";

    // Input: RowsPerPage
    public String RowsPerPage = "RowsPerPage";

    // Input: MakeUIFromAttributes
    public String MakeUIFromAttributes = "MakeUIFromAttributes";
        /**
         * MakeUIFromAttributes is a string input, so its two values are text rather than booleans.
         */
        public String MUIFAVAL_true	 = "true";
        public String MUIFAVAL_false	 = "false";

    // Input: UseLinksNotButtons
    public String UseLinksNotButtons = "UseLinksNotButtons";
        /**
         * Values for UseLinksNotButtons; the default is buttons.
         */
        public String ULNBVAL_buttons = "buttons";
        public String ULNBVAL_links = "links";
        

    // Input: AllowView
    public String AllowView = "AllowView";

    // Input: ViewLinkField
    public String ViewLinkField = "ViewLinkField";

    // Input: ViewPageSource
    public String ViewPageSource = "ViewPageSource";
        /**
         * Values for ViewPageSource, the same pair as MainPageSource; the default is import.
         */
        public String VPSVAL_existing = "existing";
        public String VPSVAL_import	 = "import";

    // Input: ViewImportedPageURL
    public String ViewImportedPageURL = "ViewImportedPageURL";

    // Input: ViewExistingPagename
    public String ViewExistingPagename = "ViewExistingPagename";

    // Input: DetailDiffers
    public String DetailDiffers = "DetailDiffers";

    // Input: DetailClassName
    public String DetailClassName = "DetailClassName";

    // Input: fetchMethod
    public String fetchMethod = "fetchMethod";

    // Input: AllowEdit
    public String AllowEdit = "AllowEdit";

    // Input: EditPageSource
    public String EditPageSource = "EditPageSource";
        /**
         * Values for EditPageSource, the same pair as MainPageSource; the default is import.
         */
        public String EPSVAL_existing = "existing";
        public String EPSVAL_import	 = "import";

    // Input: EditImportedPageURL
    public String EditImportedPageURL = "EditImportedPageURL";

    // Input: EditExistingPagename
    public String EditExistingPagename = "EditExistingPagename";

    // Input: EditFormName
    public String EditFormName = "EditFormName";

    // Input: preApplyMethodName
    public String preApplyMethodName = "preApplyMethodName";

    // Input: postApplyMethodName
    public String postApplyMethodName = "postApplyMethodName";

    // Input: SaveErrorAction
    public String SaveErrorAction = "SaveErrorAction";

    // Input: ActionAfterSaveFromEdit
    public String ActionAfterSaveFromEdit = "ActionAfterSaveFromEdit";

    // Input: BeanValidation
    public String BeanValidation = "BeanValidation";
    	/**
    	 * Values for BeanValidation. The input is a plain string, so these four are the listed
    	 * choices but nothing in this class rejects other text. The default is Both.
    	 */
    	public String BVVAL_None = "None";
    	public String BVVAL_Validate = "Validate";
    	public String BVVAL_TryCatch = "TryCatch";
    	public String BVVAL_Both = "Both";

    // Input: AllowEditFromTable
    public String AllowEditFromTable = "AllowEditFromTable";

    // Input: AllowDelete
    public String AllowDelete = "AllowDelete";

    // Input: DeleteMethod
    public String DeleteMethod = "DeleteMethod";

    // Input: DeleteErrorAction
    public String DeleteErrorAction = "DeleteErrorAction";

    // Input: ActionAfterDelete
    public String ActionAfterDelete = "ActionAfterDelete";

    // Input: AllowDeleteFromTable
    public String AllowDeleteFromTable = "AllowDeleteFromTable";

    // Input: DoDeleteConfirm
    public String DoDeleteConfirm = "DoDeleteConfirm";

    // Input: AllowCreate
    public String AllowCreate = "AllowCreate";

    // Input: CreatePageSource
    public String CreatePageSource = "CreatePageSource";
        /**
         * Values for CreatePageSource, the same pair as MainPageSource; the default is import.
         */
        public String CPSVAL_existing = "existing";
        public String CPSVAL_import	 = "import";

    // Input: CreatePageImportedPageURL
    public String CreatePageImportedPageURL = "CreatePageImportedPageURL";

    // Input: CreateExistingPagename
    public String CreateExistingPagename = "CreateExistingPagename";

    // Input: CreateFormName
    public String CreateFormName = "CreateFormName";

    // Input: instantiateMethodName
    public String instantiateMethodName = "instantiateMethodName";

    // Input: preApplyMethodNameCreate
    public String preApplyMethodNameCreate = "preApplyMethodNameCreate";

    // Input: postApplyMethodNameCreate
    public String postApplyMethodNameCreate = "postApplyMethodNameCreate";

    // Input: SaveForCreateErrorAction
    public String SaveForCreateErrorAction = "SaveForCreateErrorAction";

    // Input: ActionAfterSaveForCreate
    public String ActionAfterSaveForCreate = "ActionAfterSaveForCreate";

    // Input: CreateBeanValidation
    public String CreateBeanValidation = "CreateBeanValidation";
    	/**
    	 * Values for CreateBeanValidation. They match the BeanValidation set but are separate
    	 * constants; the default is Both.
    	 */
    	public String CBVVAL_None = "None";
    	public String CBVVAL_Validate = "Validate";
    	public String CBVVAL_TryCatch = "TryCatch";
    	public String CBVVAL_Both = "Both";

    // Input: CollectionDisplayLocation
    public String CollectionDisplayLocation = "CollectionDisplayLocation";

    // Input: PagingButtonsTag
    public String PagingButtonsTag = "PagingButtonsTag";

    // Input: ViewDisplayLocation
    public String ViewDisplayLocation = "ViewDisplayLocation";

    // Input: BackFromViewTagName
    public String BackFromViewTagName = "BackFromViewTagName";

    // Input: BackFromViewButtonLabel
    public String BackFromViewButtonLabel = "BackFromViewButtonLabel";

    // Input: EditFromViewTagName
    public String EditFromViewTagName = "EditFromViewTagName";

    // Input: EditFromViewButtonLabel
    public String EditFromViewButtonLabel = "EditFromViewButtonLabel";

    // Input: DeleteFromViewTagName
    public String DeleteFromViewTagName = "DeleteFromViewTagName";

    // Input: DeleteFromViewButtonLabel
    public String DeleteFromViewButtonLabel = "DeleteFromViewButtonLabel";

    // Input: EditDisplayLocation
    public String EditDisplayLocation = "EditDisplayLocation";

    // Input: SaveFromEditTagName
    public String SaveFromEditTagName = "SaveFromEditTagName";

    // Input: SaveFromEditButtonLabel
    public String SaveFromEditButtonLabel = "SaveFromEditButtonLabel";

    // Input: BackFromEditBackButtonTagName
    public String BackFromEditBackButtonTagName = "BackFromEditBackButtonTagName";

    // Input: BackFromEditButtonLabel
    public String BackFromEditButtonLabel = "BackFromEditButtonLabel";

    // Input: CancelEditButtonTagName
    public String CancelEditButtonTagName = "CancelEditButtonTagName";

    // Input: CancelEditButtonLabel
    public String CancelEditButtonLabel = "CancelEditButtonLabel";

    // Input: CreateFromMainTagName
    public String CreateFromMainTagName = "CreateFromMainTagName";

    // Input: CreateFromMainButtonLabel
    public String CreateFromMainButtonLabel = "CreateFromMainButtonLabel";

    // Input: CreateDisplayLocation
    public String CreateDisplayLocation = "CreateDisplayLocation";

    // Input: BackFromCreateBackButtonTagName
    public String BackFromCreateBackButtonTagName = "BackFromCreateBackButtonTagName";

    // Input: BackFromCreateButtonLabel
    public String BackFromCreateButtonLabel = "BackFromCreateButtonLabel";

    // Input: CancelCreateButtonTagName
    public String CancelCreateButtonTagName = "CancelCreateButtonTagName";

    // Input: CancelCreateButtonLabel
    public String CancelCreateButtonLabel = "CancelCreateButtonLabel";

    // Input: SaveOnCreateTagName
    public String SaveOnCreateTagName = "SaveOnCreateTagName";

    // Input: SaveFromCreateButtonLabel
    public String SaveFromCreateButtonLabel = "SaveFromCreateButtonLabel";

    // Input: PortletAdapterEnabled
    public String PortletAdapterEnabled = "PortletAdapterEnabled";
}

    /**
     *  Get value of the Name input
     */
    public String getName(){
    	// String inputs are read with null as the fallback, so every string getter here can return
    	// null when its input has no value. Callers must handle null for any input that
    	// initializeBuilderInputs leaves unset.
    	return builderInputs.getString("Name", null);
    }
    
    /**
     *  Set value of the Name input
     */
    public void setName(String value){
    	// Stores under the literal key "Name", which must match BuilderStaticValues.Name. Setters
    	// in this class write the value as given and do no null or empty check.
    	setStringInput("Name", value);
    }
    		
    /**
     *  Get value of the ModelName input
     */
    public String getModelName(){
    	return builderInputs.getString("ModelName", null);
    }
    
    /**
     *  Set value of the ModelName input
     */
    public void setModelName(String value){
    	setStringInput("ModelName", value);
    }
    		
    /**
     *  Get value of the SetProfiledInputValues input
     */
    public boolean getSetProfiledInputValues(){
    	// Boolean inputs are read with false as the fallback. An unset flag and a flag set to
    	// false read the same, so "never set" cannot be told apart from "off" through these
    	// getters.
    	return builderInputs.getBoolean("SetProfiledInputValues", false);
    }
    
    /**
     *  Set value of the SetProfiledInputValues input
     */
    public void setSetProfiledInputValues(boolean value){
    	setBooleanInput("SetProfiledInputValues", value);
    }
    		
    /**
     *  Get value of the CollectionDatasource input
     */
    public String getCollectionDatasource(){
    	return builderInputs.getString("CollectionDatasource", null);
    }
    
    /**
     *  Set value of the CollectionDatasource input
     */
    public void setCollectionDatasource(String value){
    	setStringInput("CollectionDatasource", value);
    }
    		
    /**
     *  Get value of the Classname input
     */
    public String getClassname(){
    	return builderInputs.getString("Classname", null);
    }
    
    /**
     *  Set value of the Classname input
     */
    public void setClassname(String value){
    	setStringInput("Classname", value);
    }
    		
    /**
     *  Get value of the MainPageSource input
     */
    public String getMainPageSource(){
    	return builderInputs.getString("MainPageSource", null);
    }
    
    /**
     *  Set value of the MainPageSource input
     */
    public void setMainPageSource(String value){
    	setStringInput("MainPageSource", value);
    }
    		
    /**
     *  Get value of the CollectionImportedPageURL input
     */
    public String getCollectionImportedPageURL(){
    	return builderInputs.getString("CollectionImportedPageURL", null);
    }
    
    /**
     *  Set value of the CollectionImportedPageURL input
     */
    public void setCollectionImportedPageURL(String value){
    	setStringInput("CollectionImportedPageURL", value);
    }
    		
    /**
     *  Get value of the CollectionExistingPagename input
     */
    public String getCollectionExistingPagename(){
    	return builderInputs.getString("CollectionExistingPagename", null);
    }
    
    /**
     *  Set value of the CollectionExistingPagename input
     */
    public void setCollectionExistingPagename(String value){
    	setStringInput("CollectionExistingPagename", value);
    }
    		
    /**
     *  Get value of the DoDataPaging input
     */
    public boolean getDoDataPaging(){
    	return builderInputs.getBoolean("DoDataPaging", false);
    }
    
    /**
     *  Set value of the DoDataPaging input
     */
    public void setDoDataPaging(boolean value){
    	setBooleanInput("DoDataPaging", value);
    }
    		
    /**
     *  Get value of the RowsPerPage input
     */
    public String getRowsPerPage(){
    	// Returns the row count as text, for example "5". It is not validated or parsed here, so
    	// non-numeric or empty text passes through unchanged.
    	return builderInputs.getString("RowsPerPage", null);
    }
    
    /**
     *  Set value of the RowsPerPage input
     */
    public void setRowsPerPage(String value){
    	setStringInput("RowsPerPage", value);
    }
    		
    /**
     *  Get value of the MakeUIFromAttributes input
     */
    public String getMakeUIFromAttributes(){
    	// Returns the text "true" or "false", not a boolean. Compare against MUIFAVAL_true or
    	// MUIFAVAL_false rather than using the result as a flag.
    	return builderInputs.getString("MakeUIFromAttributes", null);
    }
    
    /**
     *  Set value of the MakeUIFromAttributes input
     */
    public void setMakeUIFromAttributes(String value){
    	setStringInput("MakeUIFromAttributes", value);
    }
    		
    /**
     *  Get value of the UseLinksNotButtons input
     */
    public String getUseLinksNotButtons(){
    	return builderInputs.getString("UseLinksNotButtons", null);
    }
    
    /**
     *  Set value of the UseLinksNotButtons input
     */
    public void setUseLinksNotButtons(String value){
    	setStringInput("UseLinksNotButtons", value);
    }
    		
    /**
     *  Get value of the AllowView input
     */
    public boolean getAllowView(){
    	return builderInputs.getBoolean("AllowView", false);
    }
    
    /**
     *  Set value of the AllowView input
     */
    public void setAllowView(boolean value){
    	setBooleanInput("AllowView", value);
    }
    		
    /**
     *  Get value of the ViewLinkField input
     */
    public String getViewLinkField(){
    	return builderInputs.getString("ViewLinkField", null);
    }
    
    /**
     *  Set value of the ViewLinkField input
     */
    public void setViewLinkField(String value){
    	setStringInput("ViewLinkField", value);
    }
    		
    /**
     *  Get value of the ViewPageSource input
     */
    public String getViewPageSource(){
    	return builderInputs.getString("ViewPageSource", null);
    }
    
    /**
     *  Set value of the ViewPageSource input
     */
    public void setViewPageSource(String value){
    	setStringInput("ViewPageSource", value);
    }
    		
    /**
     *  Get value of the ViewImportedPageURL input
     */
    public String getViewImportedPageURL(){
    	return builderInputs.getString("ViewImportedPageURL", null);
    }
    
    /**
     *  Set value of the ViewImportedPageURL input
     */
    public void setViewImportedPageURL(String value){
    	setStringInput("ViewImportedPageURL", value);
    }
    		
    /**
     *  Get value of the ViewExistingPagename input
     */
    public String getViewExistingPagename(){
    	return builderInputs.getString("ViewExistingPagename", null);
    }
    
    /**
     *  Set value of the ViewExistingPagename input
     */
    public void setViewExistingPagename(String value){
    	setStringInput("ViewExistingPagename", value);
    }
    		
    /**
     *  Get value of the DetailDiffers input
     */
    public boolean getDetailDiffers(){
    	return builderInputs.getBoolean("DetailDiffers", false);
    }
    
    /**
     *  Set value of the DetailDiffers input
     */
    public void setDetailDiffers(boolean value){
    	setBooleanInput("DetailDiffers", value);
    }
    		
    /**
     *  Get value of the DetailClassName input
     */
    public String getDetailClassName(){
    	return builderInputs.getString("DetailClassName", null);
    }
    
    /**
     *  Set value of the DetailClassName input
     */
    public void setDetailClassName(String value){
    	setStringInput("DetailClassName", value);
    }
    		
    /**
     *  Get value of the fetchMethod input
     */
    public String getfetchMethod(){
    	// The getter name keeps the input's lower-case first letter (getfetchMethod, not
    	// getFetchMethod) because it follows the input name exactly. The same holds for the
    	// preApply, postApply and instantiate method-name accessors.
    	return builderInputs.getString("fetchMethod", null);
    }
    
    /**
     *  Set value of the fetchMethod input
     */
    public void setfetchMethod(String value){
    	setStringInput("fetchMethod", value);
    }
    		
    /**
     *  Get value of the AllowEdit input
     */
    public boolean getAllowEdit(){
    	return builderInputs.getBoolean("AllowEdit", false);
    }
    
    /**
     *  Set value of the AllowEdit input
     */
    public void setAllowEdit(boolean value){
    	setBooleanInput("AllowEdit", value);
    }
    		
    /**
     *  Get value of the EditPageSource input
     */
    public String getEditPageSource(){
    	return builderInputs.getString("EditPageSource", null);
    }
    
    /**
     *  Set value of the EditPageSource input
     */
    public void setEditPageSource(String value){
    	setStringInput("EditPageSource", value);
    }
    		
    /**
     *  Get value of the EditImportedPageURL input
     */
    public String getEditImportedPageURL(){
    	return builderInputs.getString("EditImportedPageURL", null);
    }
    
    /**
     *  Set value of the EditImportedPageURL input
     */
    public void setEditImportedPageURL(String value){
    	setStringInput("EditImportedPageURL", value);
    }
    		
    /**
     *  Get value of the EditExistingPagename input
     */
    public String getEditExistingPagename(){
    	return builderInputs.getString("EditExistingPagename", null);
    }
    
    /**
     *  Set value of the EditExistingPagename input
     */
    public void setEditExistingPagename(String value){
    	setStringInput("EditExistingPagename", value);
    }
    		
    /**
     *  Get value of the EditFormName input
     */
    public String getEditFormName(){
    	return builderInputs.getString("EditFormName", null);
    }
    
    /**
     *  Set value of the EditFormName input
     */
    public void setEditFormName(String value){
    	setStringInput("EditFormName", value);
    }
    		
    /**
     *  Get value of the preApplyMethodName input
     */
    public String getpreApplyMethodName(){
    	// Same naming rule as getfetchMethod: the input name is used unchanged after "get".
    	return builderInputs.getString("preApplyMethodName", null);
    }
    
    /**
     *  Set value of the preApplyMethodName input
     */
    public void setpreApplyMethodName(String value){
    	setStringInput("preApplyMethodName", value);
    }
    		
    /**
     *  Get value of the postApplyMethodName input
     */
    public String getpostApplyMethodName(){
    	return builderInputs.getString("postApplyMethodName", null);
    }
    
    /**
     *  Set value of the postApplyMethodName input
     */
    public void setpostApplyMethodName(String value){
    	setStringInput("postApplyMethodName", value);
    }
    		
    /**
     *  Get value of the SaveErrorAction input
     */
    public String getSaveErrorAction(){
    	return builderInputs.getString("SaveErrorAction", null);
    }
    
    /**
     *  Set value of the SaveErrorAction input
     */
    public void setSaveErrorAction(String value){
    	setStringInput("SaveErrorAction", value);
    }
    		
    /**
     *  Get value of the ActionAfterSaveFromEdit input
     */
    public String getActionAfterSaveFromEdit(){
    	return builderInputs.getString("ActionAfterSaveFromEdit", null);
    }
    
    /**
     *  Set value of the ActionAfterSaveFromEdit input
     */
    public void setActionAfterSaveFromEdit(String value){
    	setStringInput("ActionAfterSaveFromEdit", value);
    }
    		
    /**
     *  Get value of the BeanValidation input
     */
    public String getBeanValidation(){
    	return builderInputs.getString("BeanValidation", null);
    }
    
    /**
     *  Set value of the BeanValidation input
     */
    public void setBeanValidation(String value){
    	setStringInput("BeanValidation", value);
    }
    		
    /**
     *  Get value of the AllowEditFromTable input
     */
    public boolean getAllowEditFromTable(){
    	return builderInputs.getBoolean("AllowEditFromTable", false);
    }
    
    /**
     *  Set value of the AllowEditFromTable input
     */
    public void setAllowEditFromTable(boolean value){
    	setBooleanInput("AllowEditFromTable", value);
    }
    		
    /**
     *  Get value of the AllowDelete input
     */
    public boolean getAllowDelete(){
    	return builderInputs.getBoolean("AllowDelete", false);
    }
    
    /**
     *  Set value of the AllowDelete input
     */
    public void setAllowDelete(boolean value){
    	setBooleanInput("AllowDelete", value);
    }
    		
    /**
     *  Get value of the DeleteMethod input
     */
    public String getDeleteMethod(){
    	return builderInputs.getString("DeleteMethod", null);
    }
    
    /**
     *  Set value of the DeleteMethod input
     */
    public void setDeleteMethod(String value){
    	setStringInput("DeleteMethod", value);
    }
    		
    /**
     *  Get value of the DeleteErrorAction input
     */
    public String getDeleteErrorAction(){
    	return builderInputs.getString("DeleteErrorAction", null);
    }
    
    /**
     *  Set value of the DeleteErrorAction input
     */
    public void setDeleteErrorAction(String value){
    	setStringInput("DeleteErrorAction", value);
    }
    		
    /**
     *  Get value of the ActionAfterDelete input
     */
    public String getActionAfterDelete(){
    	return builderInputs.getString("ActionAfterDelete", null);
    }
    
    /**
     *  Set value of the ActionAfterDelete input
     */
    public void setActionAfterDelete(String value){
    	setStringInput("ActionAfterDelete", value);
    }
    		
    /**
     *  Get value of the AllowDeleteFromTable input
     */
    public boolean getAllowDeleteFromTable(){
    	return builderInputs.getBoolean("AllowDeleteFromTable", false);
    }
    
    /**
     *  Set value of the AllowDeleteFromTable input
     */
    public void setAllowDeleteFromTable(boolean value){
    	setBooleanInput("AllowDeleteFromTable", value);
    }
    		
    /**
     *  Get value of the DoDeleteConfirm input
     */
    public boolean getDoDeleteConfirm(){
    	return builderInputs.getBoolean("DoDeleteConfirm", false);
    }
    
    /**
     *  Set value of the DoDeleteConfirm input
     */
    public void setDoDeleteConfirm(boolean value){
    	setBooleanInput("DoDeleteConfirm", value);
    }
    		
    /**
     *  Get value of the AllowCreate input
     */
    public boolean getAllowCreate(){
    	return builderInputs.getBoolean("AllowCreate", false);
    }
    
    /**
     *  Set value of the AllowCreate input
     */
    public void setAllowCreate(boolean value){
    	setBooleanInput("AllowCreate", value);
    }
    		
    /**
     *  Get value of the CreatePageSource input
     */
    public String getCreatePageSource(){
    	return builderInputs.getString("CreatePageSource", null);
    }
    
    /**
     *  Set value of the CreatePageSource input
     */
    public void setCreatePageSource(String value){
    	setStringInput("CreatePageSource", value);
    }
    		
    /**
     *  Get value of the CreatePageImportedPageURL input
     */
    public String getCreatePageImportedPageURL(){
    	return builderInputs.getString("CreatePageImportedPageURL", null);
    }
    
    /**
     *  Set value of the CreatePageImportedPageURL input
     */
    public void setCreatePageImportedPageURL(String value){
    	setStringInput("CreatePageImportedPageURL", value);
    }
    		
    /**
     *  Get value of the CreateExistingPagename input
     */
    public String getCreateExistingPagename(){
    	return builderInputs.getString("CreateExistingPagename", null);
    }
    
    /**
     *  Set value of the CreateExistingPagename input
     */
    public void setCreateExistingPagename(String value){
    	setStringInput("CreateExistingPagename", value);
    }
    		
    /**
     *  Get value of the CreateFormName input
     */
    public String getCreateFormName(){
    	return builderInputs.getString("CreateFormName", null);
    }
    
    /**
     *  Set value of the CreateFormName input
     */
    public void setCreateFormName(String value){
    	setStringInput("CreateFormName", value);
    }
    		
    /**
     *  Get value of the instantiateMethodName input
     */
    public String getinstantiateMethodName(){
    	return builderInputs.getString("instantiateMethodName", null);
    }
    
    /**
     *  Set value of the instantiateMethodName input
     */
    public void setinstantiateMethodName(String value){
    	setStringInput("instantiateMethodName", value);
    }
    		
    /**
     *  Get value of the preApplyMethodNameCreate input
     */
    public String getpreApplyMethodNameCreate(){
    	return builderInputs.getString("preApplyMethodNameCreate", null);
    }
    
    /**
     *  Set value of the preApplyMethodNameCreate input
     */
    public void setpreApplyMethodNameCreate(String value){
    	setStringInput("preApplyMethodNameCreate", value);
    }
    		
    /**
     *  Get value of the postApplyMethodNameCreate input
     */
    public String getpostApplyMethodNameCreate(){
    	return builderInputs.getString("postApplyMethodNameCreate", null);
    }
    
    /**
     *  Set value of the postApplyMethodNameCreate input
     */
    public void setpostApplyMethodNameCreate(String value){
    	setStringInput("postApplyMethodNameCreate", value);
    }
    		
    /**
     *  Get value of the SaveForCreateErrorAction input
     */
    public String getSaveForCreateErrorAction(){
    	return builderInputs.getString("SaveForCreateErrorAction", null);
    }
    
    /**
     *  Set value of the SaveForCreateErrorAction input
     */
    public void setSaveForCreateErrorAction(String value){
    	setStringInput("SaveForCreateErrorAction", value);
    }
    		
    /**
     *  Get value of the ActionAfterSaveForCreate input
     */
    public String getActionAfterSaveForCreate(){
    	return builderInputs.getString("ActionAfterSaveForCreate", null);
    }
    
    /**
     *  Set value of the ActionAfterSaveForCreate input
     */
    public void setActionAfterSaveForCreate(String value){
    	setStringInput("ActionAfterSaveForCreate", value);
    }
    		
    /**
     *  Get value of the CreateBeanValidation input
     */
    public String getCreateBeanValidation(){
    	return builderInputs.getString("CreateBeanValidation", null);
    }
    
    /**
     *  Set value of the CreateBeanValidation input
     */
    public void setCreateBeanValidation(String value){
    	setStringInput("CreateBeanValidation", value);
    }
    		
    /**
     *  Get value of the CollectionDisplayLocation input
     */
    public String getCollectionDisplayLocation(){
    	return builderInputs.getString("CollectionDisplayLocation", null);
    }
    
    /**
     *  Set value of the CollectionDisplayLocation input
     */
    public void setCollectionDisplayLocation(String value){
    	setStringInput("CollectionDisplayLocation", value);
    }
    		
    /**
     *  Get value of the PagingButtonsTag input
     */
    public String getPagingButtonsTag(){
    	return builderInputs.getString("PagingButtonsTag", null);
    }
    
    /**
     *  Set value of the PagingButtonsTag input
     */
    public void setPagingButtonsTag(String value){
    	setStringInput("PagingButtonsTag", value);
    }
    		
    /**
     *  Get value of the ViewDisplayLocation input
     */
    public String getViewDisplayLocation(){
    	return builderInputs.getString("ViewDisplayLocation", null);
    }
    
    /**
     *  Set value of the ViewDisplayLocation input
     */
    public void setViewDisplayLocation(String value){
    	setStringInput("ViewDisplayLocation", value);
    }
    		
    /**
     *  Get value of the BackFromViewTagName input
     */
    public String getBackFromViewTagName(){
    	return builderInputs.getString("BackFromViewTagName", null);
    }
    
    /**
     *  Set value of the BackFromViewTagName input
     */
    public void setBackFromViewTagName(String value){
    	setStringInput("BackFromViewTagName", value);
    }
    		
    /**
     *  Get value of the BackFromViewButtonLabel input
     */
    public String getBackFromViewButtonLabel(){
    	return builderInputs.getString("BackFromViewButtonLabel", null);
    }
    
    /**
     *  Set value of the BackFromViewButtonLabel input
     */
    public void setBackFromViewButtonLabel(String value){
    	setStringInput("BackFromViewButtonLabel", value);
    }
    		
    /**
     *  Get value of the EditFromViewTagName input
     */
    public String getEditFromViewTagName(){
    	return builderInputs.getString("EditFromViewTagName", null);
    }
    
    /**
     *  Set value of the EditFromViewTagName input
     */
    public void setEditFromViewTagName(String value){
    	setStringInput("EditFromViewTagName", value);
    }
    		
    /**
     *  Get value of the EditFromViewButtonLabel input
     */
    public String getEditFromViewButtonLabel(){
    	return builderInputs.getString("EditFromViewButtonLabel", null);
    }
    
    /**
     *  Set value of the EditFromViewButtonLabel input
     */
    public void setEditFromViewButtonLabel(String value){
    	setStringInput("EditFromViewButtonLabel", value);
    }
    		
    /**
     *  Get value of the DeleteFromViewTagName input
     */
    public String getDeleteFromViewTagName(){
    	return builderInputs.getString("DeleteFromViewTagName", null);
    }
    
    /**
     *  Set value of the DeleteFromViewTagName input
     */
    public void setDeleteFromViewTagName(String value){
    	setStringInput("DeleteFromViewTagName", value);
    }
    		
    /**
     *  Get value of the DeleteFromViewButtonLabel input
     */
    public String getDeleteFromViewButtonLabel(){
    	return builderInputs.getString("DeleteFromViewButtonLabel", null);
    }
    
    /**
     *  Set value of the DeleteFromViewButtonLabel input
     */
    public void setDeleteFromViewButtonLabel(String value){
    	setStringInput("DeleteFromViewButtonLabel", value);
    }
    		
    /**
     *  Get value of the EditDisplayLocation input
     */
    public String getEditDisplayLocation(){
    	return builderInputs.getString("EditDisplayLocation", null);
    }
    
    /**
     *  Set value of the EditDisplayLocation input
     */
    public void setEditDisplayLocation(String value){
    	setStringInput("EditDisplayLocation", value);
    }
    		
    /**
     *  Get value of the SaveFromEditTagName input
     */
    public String getSaveFromEditTagName(){
    	return builderInputs.getString("SaveFromEditTagName", null);
    }
    
    /**
     *  Set value of the SaveFromEditTagName input
     */
    public void setSaveFromEditTagName(String value){
    	setStringInput("SaveFromEditTagName", value);
    }
    		
    /**
     *  Get value of the SaveFromEditButtonLabel input
     */
    public String getSaveFromEditButtonLabel(){
    	return builderInputs.getString("SaveFromEditButtonLabel", null);
    }
    
    /**
     *  Set value of the SaveFromEditButtonLabel input
     */
    public void setSaveFromEditButtonLabel(String value){
    	setStringInput("SaveFromEditButtonLabel", value);
    }
    		
    /**
     *  Get value of the BackFromEditBackButtonTagName input
     */
    public String getBackFromEditBackButtonTagName(){
    	return builderInputs.getString("BackFromEditBackButtonTagName", null);
    }
    
    /**
     *  Set value of the BackFromEditBackButtonTagName input
     */
    public void setBackFromEditBackButtonTagName(String value){
    	setStringInput("BackFromEditBackButtonTagName", value);
    }
    		
    /**
     *  Get value of the BackFromEditButtonLabel input
     */
    public String getBackFromEditButtonLabel(){
    	return builderInputs.getString("BackFromEditButtonLabel", null);
    }
    
    /**
     *  Set value of the BackFromEditButtonLabel input
     */
    public void setBackFromEditButtonLabel(String value){
    	setStringInput("BackFromEditButtonLabel", value);
    }
    		
    /**
     *  Get value of the CancelEditButtonTagName input
     */
    public String getCancelEditButtonTagName(){
    	return builderInputs.getString("CancelEditButtonTagName", null);
    }
    
    /**
     *  Set value of the CancelEditButtonTagName input
     */
    public void setCancelEditButtonTagName(String value){
    	setStringInput("CancelEditButtonTagName", value);
    }
    		
    /**
     *  Get value of the CancelEditButtonLabel input
     */
    public String getCancelEditButtonLabel(){
    	return builderInputs.getString("CancelEditButtonLabel", null);
    }
    
    /**
     *  Set value of the CancelEditButtonLabel input
     */
    public void setCancelEditButtonLabel(String value){
    	setStringInput("CancelEditButtonLabel", value);
    }
    		
    /**
     *  Get value of the CreateFromMainTagName input
     */
    public String getCreateFromMainTagName(){
    	return builderInputs.getString("CreateFromMainTagName", null);
    }
    
    /**
     *  Set value of the CreateFromMainTagName input
     */
    public void setCreateFromMainTagName(String value){
    	setStringInput("CreateFromMainTagName", value);
    }
    		
    /**
     *  Get value of the CreateFromMainButtonLabel input
     */
    public String getCreateFromMainButtonLabel(){
    	return builderInputs.getString("CreateFromMainButtonLabel", null);
    }
    
    /**
     *  Set value of the CreateFromMainButtonLabel input
     */
    public void setCreateFromMainButtonLabel(String value){
    	setStringInput("CreateFromMainButtonLabel", value);
    }
    		
    /**
     *  Get value of the CreateDisplayLocation input
     */
    public String getCreateDisplayLocation(){
    	return builderInputs.getString("CreateDisplayLocation", null);
    }
    
    /**
     *  Set value of the CreateDisplayLocation input
     */
    public void setCreateDisplayLocation(String value){
    	setStringInput("CreateDisplayLocation", value);
    }
    		
    /**
     *  Get value of the BackFromCreateBackButtonTagName input
     */
    public String getBackFromCreateBackButtonTagName(){
    	return builderInputs.getString("BackFromCreateBackButtonTagName", null);
    }
    
    /**
     *  Set value of the BackFromCreateBackButtonTagName input
     */
    public void setBackFromCreateBackButtonTagName(String value){
    	setStringInput("BackFromCreateBackButtonTagName", value);
    }
    		
    /**
     *  Get value of the BackFromCreateButtonLabel input
     */
    public String getBackFromCreateButtonLabel(){
    	return builderInputs.getString("BackFromCreateButtonLabel", null);
    }
    
    /**
     *  Set value of the BackFromCreateButtonLabel input
     */
    public void setBackFromCreateButtonLabel(String value){
    	setStringInput("BackFromCreateButtonLabel", value);
    }
    		
    /**
     *  Get value of the CancelCreateButtonTagName input
     */
    public String getCancelCreateButtonTagName(){
    	return builderInputs.getString("CancelCreateButtonTagName", null);
    }
    
    /**
     *  Set value of the CancelCreateButtonTagName input
     */
    public void setCancelCreateButtonTagName(String value){
    	setStringInput("CancelCreateButtonTagName", value);
    }
    		
    /**
     *  Get value of the CancelCreateButtonLabel input
     */
    public String getCancelCreateButtonLabel(){
    	return builderInputs.getString("CancelCreateButtonLabel", null);
    }
    
    /**
     *  Set value of the CancelCreateButtonLabel input
     */
    public void setCancelCreateButtonLabel(String value){
    	setStringInput("CancelCreateButtonLabel", value);
    }
    		
    /**
     *  Get value of the SaveOnCreateTagName input
     */
    public String getSaveOnCreateTagName(){
    	return builderInputs.getString("SaveOnCreateTagName", null);
    }
    
    /**
     *  Set value of the SaveOnCreateTagName input
     */
    public void setSaveOnCreateTagName(String value){
    	setStringInput("SaveOnCreateTagName", value);
    }
    		
    /**
     *  Get value of the SaveFromCreateButtonLabel input
     */
    public String getSaveFromCreateButtonLabel(){
    	return builderInputs.getString("SaveFromCreateButtonLabel", null);
    }
    
    /**
     *  Set value of the SaveFromCreateButtonLabel input
     */
    public void setSaveFromCreateButtonLabel(String value){
    	setStringInput("SaveFromCreateButtonLabel", value);
    }
    		
    /**
     *  Get value of the PortletAdapterEnabled input
     */
    public String getPortletAdapterEnabled(){
    	// Returns String, not boolean, unlike the other on/off inputs in this class. The default
    	// is the text "false", and an unset value reads as null.
    	return builderInputs.getString("PortletAdapterEnabled", null);
    }
    
    /**
     *  Set value of the PortletAdapterEnabled input
     */
    public void setPortletAdapterEnabled(String value){
    	setStringInput("PortletAdapterEnabled", value);
    }
    		

	//
    //  Constructor
    // 
	public BeanMasterDetail (BuilderCall parent, GenContext gc){
	    // The builder id passed to super is a separate string literal from
	    // BuilderStaticValues.BuilderDefId. Both must name the same builder, so change them
	    // together. The empty array set just after this declares no required inputs. Nothing in
	    // this class therefore forces Name, CollectionDatasource, Classname or the method-name
	    // inputs to be supplied.
	    super(parent, gc, "com.valvatia.builders.webapp.BeanMasterDetailBuilder");

	    // Set the list of required inputs that don't have initial values.
	    setRequiredInputNames(new String[0]);
	}

	/**
	 *  If the BuilderAPI subclass wants to set default input values,
	 *  it should do so in this method.
	 */
	@Override
	public void initializeBuilderInputs() {setModelName("factory/portletbase/beancrud");
				// Defaults for a fresh call; ModelName is set on the method's opening line. Inputs
				// that get no default here keep their unset state, so their string getters return
				// null. These include Name, CollectionDatasource, Classname, DetailClassName,
				// fetchMethod, the pre/post apply and instantiate method names, the existing page
				// names, the error actions and the after-save actions. The value literals below
				// are written out rather than taken from the *VAL_ constants. A value edited in
				// one place is not picked up by the other.
				setSetProfiledInputValues(true);
				// Must equal MPSVAL_import. The literal is repeated here rather than taken from
				// the constant.
				setMainPageSource("import");
				// All four page sources default to "import" from this same page URL. Collection,
				// view, edit and create use one page until one of the URL inputs is set to
				// something else.
				setCollectionImportedPageURL("/factory/pages/beanmasterdetail_defaultpage.html");
				setDoDataPaging(false);
				// Paging is off by default, yet RowsPerPage still gets a value. Turning
				// DoDataPaging on alone then gives 5 rows per page. The value is the text "5", not
				// a number, because RowsPerPage is a string input; whoever reads it must parse it.
				setRowsPerPage("5");
				// MakeUIFromAttributes is a string input, so the default is the text "true"
				// (MUIFAVAL_true), not a Java boolean. Only MUIFAVAL_true and MUIFAVAL_false are
				// listed as its values.
				setMakeUIFromAttributes("true");
				// Must equal ULNBVAL_buttons; ULNBVAL_links is the only other value listed.
				setUseLinksNotButtons("buttons");
				// View is the only action enabled by default. Edit, edit-from-table, delete,
				// delete-from-table, delete confirmation and create all start false.
				setAllowView(true);
				// Must equal VPSVAL_import.
				setViewPageSource("import");
				setViewImportedPageURL("/factory/pages/beanmasterdetail_defaultpage.html");
				// DetailDiffers starts false, and DetailClassName gets no default here. Its getter
				// returns null until it is set.
				setDetailDiffers(false);
				setAllowEdit(false);
				// Must equal EPSVAL_import.
				setEditPageSource("import");
				setEditImportedPageURL("/factory/pages/beanmasterdetail_defaultpage.html");
				// Edit and create forms get the same default form name; see CreateFormName below.
				setEditFormName("DVV");
				// Must equal BVVAL_Both. Edit validation and create validation are separate inputs
				// with separate constant sets that happen to share this default.
				setBeanValidation("Both");
				setAllowEditFromTable(false);
				setAllowDelete(false);
				setAllowDeleteFromTable(false);
				setDoDeleteConfirm(false);
				setAllowCreate(false);
				// Must equal CPSVAL_import.
				setCreatePageSource("import");
				setCreatePageImportedPageURL("/factory/pages/beanmasterdetail_defaultpage.html");
				setCreateFormName("DVV");
				// Must equal CBVVAL_Both. It is set independently of BeanValidation, so changing
				// one default leaves the other as it is.
				setCreateBeanValidation("Both");
				// Collection, view, edit and create display locations all default to the same
				// name, "data".
				setCollectionDisplayLocation("data");
				setPagingButtonsTag("pagingbuttons");
				setViewDisplayLocation("data");
				// Tag names repeat across pages. "backbutton" is the default for view, edit and
				// create. "savebutton" is the default for edit and create, and "cancelbutton"
				// likewise for edit and create. Each repeat is its own input, so changing one
				// default does not change the others.
				setBackFromViewTagName("backbutton");
				setBackFromViewButtonLabel("back");
				setEditFromViewTagName("editbutton");
				setEditFromViewButtonLabel("edit");
				setDeleteFromViewTagName("deletebutton");
				setDeleteFromViewButtonLabel("delete");
				setEditDisplayLocation("data");
				setSaveFromEditTagName("savebutton");
				setSaveFromEditButtonLabel("save");
				setBackFromEditBackButtonTagName("backbutton");
				setBackFromEditButtonLabel("back");
				setCancelEditButtonTagName("cancelbutton");
				setCancelEditButtonLabel("cancel");
				setCreateFromMainTagName("createbutton");
				setCreateFromMainButtonLabel("create");
				setCreateDisplayLocation("data");
				setBackFromCreateBackButtonTagName("backbutton");
				setBackFromCreateButtonLabel("back");
				setCancelCreateButtonTagName("cancelbutton");
				setCancelCreateButtonLabel("cancel");
				setSaveOnCreateTagName("savebutton");
				setSaveFromCreateButtonLabel("save");
				// PortletAdapterEnabled is a string input, unlike the boolean flags above. Its
				// default is the text "false".
				setPortletAdapterEnabled("false");
	}
}
