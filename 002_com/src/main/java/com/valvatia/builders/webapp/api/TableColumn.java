package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;

/**
 * Builder Wrapper API for Table Column Builder
 * 
 */

public class TableColumn extends BaseBuilderAPI {

	/**
	 * Input names for the Table Column builder. Header and data cells have parallel inputs for
	 * cell type, action type, action, form, target and outer-page rendering.
	 */
	public interface BuilderStaticValues {

		public final static String BuilderDefId = "com.valvatia.builders.webapp.TableColumnBuilder";

		public final static String BuilderCallEnabled = "BuilderCallEnabled";

		public final static String BCEVAL_Enabled = "Enabled";

		public final static String BCEVAL_Disabled = "Disabled";

		public final static String BuilderCallCategory = "BuilderCallCategory";

		public final static String BuilderCallComment = "BuilderCallComment";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String Name = "Name";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String TableName = "TableName";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String ColumnTagName = "ColumnTagName";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String HeaderCellType = "HeaderCellType";

		/**
		 * Header cell type values. The stored strings are the display words themselves.
		 */
		public final static String HCTVAL_Text = "Text";

		public final static String HCTVAL_Link = "Link";

		public final static String HCTVAL_Button = "Button";

		public final static String HCTVAL_Image = "Image";

		/**
		 * The stored value contains a space ("Image Button") that the constant name drops, so
		 * compare against this constant rather than a typed string.
		 */
		public final static String HCTVAL_ImageButton = "Image Button";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String HeaderText = "HeaderText";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String HeaderImageURL = "HeaderImageURL";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String HeaderActionType = "HeaderActionType";

		/**
		 * Stored values are full phrases with spaces. For example, HATVAL_LinktoaURL holds "Link
		 * to a URL".
		 */
		public final static String HATVAL_Submitformandinvokeaction = "Submit form and invoke action";

		public final static String HATVAL_SubmitformandinvokeURL = "Submit form and invoke URL";

		public final static String HATVAL_Linktoanaction = "Link to an action";

		public final static String HATVAL_LinktoaURL = "Link to a URL";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String HeaderAction = "HeaderAction";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String DataCellType = "DataCellType";

		/**
		 * These are the same strings as the HCTVAL values, so any header cell type is also valid
		 * for data cells.
		 */
		public final static String DCTVAL_Text = "Text";

		public final static String DCTVAL_Link = "Link";

		public final static String DCTVAL_Button = "Button";

		public final static String DCTVAL_Image = "Image";

		/**
		 * This is also "Image Button", with a space.
		 */
		public final static String DCTVAL_ImageButton = "Image Button";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String DataActionType = "DataActionType";

		/**
		 * These are the same phrases as the HATVAL values.
		 */
		public final static String DATVAL_Submitformandinvokeaction = "Submit form and invoke action";

		public final static String DATVAL_SubmitformandinvokeURL = "Submit form and invoke URL";

		public final static String DATVAL_Linktoanaction = "Link to an action";

		public final static String DATVAL_LinktoaURL = "Link to a URL";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String DataAction = "DataAction";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String VisibilitySetterValue = "VisibilitySetterValue";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String Align = "Align";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String Valign = "Valign";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String StyleClass = "StyleClass";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String HeaderForm = "HeaderForm";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String HeaderTarget = "HeaderTarget";

		/**
		 * <i>(boolean)</i><br>
		 * 
		 */
		public final static String HeaderRenderOuterPage = "HeaderRenderOuterPage";

		/**
		 * String forms of HeaderRenderOuterPage, yet getHeaderRenderOuterPage reads it as a
		 * boolean.
		 */
		public final static String HROPVAL_false = "false";

		public final static String HROPVAL_true = "true";

		/**
		 * <i>(String)</i><br>
		 * If you want to use the <span class="samp">&quot;Submit form and invoke action&quot;</span>
		 * (Submit Action) to specify a known Form operation and argument (rather than the JSP-style of the
		 * variableAction being submitted as a button label), you can specify the name of the Form to go to
		 * here. If specified, this Form must designate a Layout where the OnSubmit section of the action
		 * describes the submit action semantics with the same API as the AnchorSubmitAction Step OnSubmit
		 * does.
		 * <p>
		 * If you want the target context to be the specified Form, but you want the URL displayed in the
		 * browser to be the current step or another step, use the Target field to specify the step to use
		 * for post-processing.
		 * 
		 */
		public final static String DataForm = "DataForm";

		/**
		 * <i>(String)</i><br>
		 * Setting this to a valid Step name causes the current Step to submit to the named step with the
		 * new API. (See also HeaderForm and RenderOuterPage.) Setting this to "SYSTEM_GO_BACK" causes the
		 * current Step to pop back up in the current flow and submit to the "previous" step with the new
		 * API. This can cause breakage if there is currently no "previous step".
		 * 
		 */
		public final static String DataTarget = "DataTarget";

		/**
		 * <i>(boolean)</i><br>
		 * 
		 */
		public final static String DataRenderOuterPage = "DataRenderOuterPage";

		/**
		 * String forms of DataRenderOuterPage, yet getDataRenderOuterPage reads it as a boolean.
		 */
		public final static String DROPVAL_false = "false";

		public final static String DROPVAL_true = "true";

	}

	/**
	 * Creates a new <b>Table Column</b> builder instance
	 * 
	 */
	public TableColumn(com.valvatia.generation.BuilderCall parent,
		com.valvatia.generation.GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// No input is required, so each getter falls back to null or false.
		setRequiredInputNames(new String[0]);
	}

	// builder inputs

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setName(String value) {
		setStringInput(BuilderStaticValues.Name, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getTableName() {
		// Returns null when the column has not been tied to a table name.
		return builderInputs.getString(BuilderStaticValues.TableName, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setTableName(String value) {
		setStringInput(BuilderStaticValues.TableName, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getColumnTagName() {
		return builderInputs.getString(BuilderStaticValues.ColumnTagName, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setColumnTagName(String value) {
		setStringInput(BuilderStaticValues.ColumnTagName, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getHeaderCellType() {
		// Returns null when unset. The setter does not check the value against the HCTVAL values.
		return builderInputs.getString(BuilderStaticValues.HeaderCellType, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setHeaderCellType(String value) {
		setStringInput(BuilderStaticValues.HeaderCellType, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getHeaderText() {
		return builderInputs.getString(BuilderStaticValues.HeaderText, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setHeaderText(String value) {
		setStringInput(BuilderStaticValues.HeaderText, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getHeaderImageURL() {
		return builderInputs.getString(BuilderStaticValues.HeaderImageURL, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setHeaderImageURL(String value) {
		setStringInput(BuilderStaticValues.HeaderImageURL, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getHeaderActionType() {
		// Returns null when unset. Any string is accepted, not only the HATVAL phrases.
		return builderInputs.getString(BuilderStaticValues.HeaderActionType, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setHeaderActionType(String value) {
		setStringInput(BuilderStaticValues.HeaderActionType, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getHeaderAction() {
		return builderInputs.getString(BuilderStaticValues.HeaderAction, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setHeaderAction(String value) {
		setStringInput(BuilderStaticValues.HeaderAction, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getDataCellType() {
		// Returns null when unset, with no check against the DCTVAL values.
		return builderInputs.getString(BuilderStaticValues.DataCellType, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setDataCellType(String value) {
		setStringInput(BuilderStaticValues.DataCellType, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getDataActionType() {
		// Returns null when unset, with no check against the DATVAL phrases.
		return builderInputs.getString(BuilderStaticValues.DataActionType, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setDataActionType(String value) {
		setStringInput(BuilderStaticValues.DataActionType, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getDataAction() {
		return builderInputs.getString(BuilderStaticValues.DataAction, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setDataAction(String value) {
		setStringInput(BuilderStaticValues.DataAction, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getVisibilitySetterValue() {
		return builderInputs.getString(BuilderStaticValues.VisibilitySetterValue, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setVisibilitySetterValue(String value) {
		setStringInput(BuilderStaticValues.VisibilitySetterValue, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getAlign() {
		return builderInputs.getString(BuilderStaticValues.Align, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setAlign(String value) {
		setStringInput(BuilderStaticValues.Align, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getValign() {
		return builderInputs.getString(BuilderStaticValues.Valign, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setValign(String value) {
		setStringInput(BuilderStaticValues.Valign, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getStyleClass() {
		return builderInputs.getString(BuilderStaticValues.StyleClass, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setStyleClass(String value) {
		setStringInput(BuilderStaticValues.StyleClass, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getHeaderForm() {
		return builderInputs.getString(BuilderStaticValues.HeaderForm, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setHeaderForm(String value) {
		setStringInput(BuilderStaticValues.HeaderForm, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getHeaderTarget() {
		return builderInputs.getString(BuilderStaticValues.HeaderTarget, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setHeaderTarget(String value) {
		setStringInput(BuilderStaticValues.HeaderTarget, value);
	}
	
	/**
	 * <i>(boolean)</i><br>
	 * 
	 */
	
	public boolean getHeaderRenderOuterPage() {
		// Reads as false when unset.
		return builderInputs.getBoolean(BuilderStaticValues.HeaderRenderOuterPage, false);
	}

	/**
	 * <i>(boolean)</i><br>
	 * 
	 */
	
	public void setHeaderRenderOuterPage(boolean value) {
		setBooleanInput(BuilderStaticValues.HeaderRenderOuterPage, value);
	}
	
	/**
	 * If you want to use the <span class="samp">&quot;Submit form and invoke action&quot;</span>
	 * (Submit Action) to specify a known Form operation and argument (rather than the JSP-style of the
	 * variableAction being submitted as a button label), you can specify the name of the Form to go to
	 * here. If specified, this Form must designate a Layout where the OnSubmit section of the action
	 * describes the submit action semantics with the same API as the AnchorSubmitAction Step OnSubmit
	 * does.
	 * <p>
	 * If you want the target context to be the specified Form, but you want the URL displayed in the
	 * browser to be the current step or another step, use the Target field to specify the step to use
	 * for post-processing.
	 * 
	 */
	
	public String getDataForm() {
		// Returns null when no form is named.
		return builderInputs.getString(BuilderStaticValues.DataForm, null);
	}

	/**
	 * If you want to use the <span class="samp">&quot;Submit form and invoke action&quot;</span>
	 * (Submit Action) to specify a known Form operation and argument (rather than the JSP-style of the
	 * variableAction being submitted as a button label), you can specify the name of the Form to go to
	 * here. If specified, this Form must designate a Layout where the OnSubmit section of the action
	 * describes the submit action semantics with the same API as the AnchorSubmitAction Step OnSubmit
	 * does.
	 * <p>
	 * If you want the target context to be the specified Form, but you want the URL displayed in the
	 * browser to be the current step or another step, use the Target field to specify the step to use
	 * for post-processing.
	 * 
	 */
	
	public void setDataForm(String value) {
		setStringInput(BuilderStaticValues.DataForm, value);
	}
	
	/**
	 * Setting this to a valid Step name causes the current Step to submit to the named step with the
	 * new API. (See also HeaderForm and RenderOuterPage.) Setting this to "SYSTEM_GO_BACK" causes the
	 * current Step to pop back up in the current flow and submit to the "previous" step with the new
	 * API. This can cause breakage if there is currently no "previous step".
	 * 
	 */
	
	public String getDataTarget() {
		// Returns null when unset. Any step name, including a special one, is stored and returned
		// as plain text without checks here.
		return builderInputs.getString(BuilderStaticValues.DataTarget, null);
	}

	/**
	 * Setting this to a valid Step name causes the current Step to submit to the named step with the
	 * new API. (See also HeaderForm and RenderOuterPage.) Setting this to "SYSTEM_GO_BACK" causes the
	 * current Step to pop back up in the current flow and submit to the "previous" step with the new
	 * API. This can cause breakage if there is currently no "previous step".
	 * 
	 */
	
	public void setDataTarget(String value) {
		setStringInput(BuilderStaticValues.DataTarget, value);
	}
	
	/**
	 * <i>(boolean)</i><br>
	 * 
	 */
	
	public boolean getDataRenderOuterPage() {
		// Reads as false when unset.
		return builderInputs.getBoolean(BuilderStaticValues.DataRenderOuterPage, false);
	}

	/**
	 * <i>(boolean)</i><br>
	 * 
	 */
	
	public void setDataRenderOuterPage(boolean value) {
		setBooleanInput(BuilderStaticValues.DataRenderOuterPage, value);
	}

}
