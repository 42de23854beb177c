/*
 * Wraps one call to the table builder identified by BuilderDefId and exposes each of its inputs as
 * a getter and setter pair. The constructor passes the parent call, the generation context and
 * that id to BaseBuilderAPI before declaring the required inputs. After that, each getter reads
 * the inherited builderInputs and each setter writes through the matching inherited
 * setStringInput, setObjectInput or setBooleanInput. Both sides use the same BuilderStaticValues
 * key, so a value set under one name is read back under that name. None of the accessors validate
 * or convert values; they only map typed Java calls onto named inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;

/**
 * Builder Wrapper API for Table Builder
 * 
 */

public class Table extends BaseBuilderAPI {

	/**
	 * The nested interface holds the input-name strings used as keys. Renaming a constant's value
	 * changes the key under which both its getter and its setter store data.
	 */
	public interface BuilderStaticValues {

		/**
		 * Ties this wrapper to one builder definition. The constructor hands it to the superclass,
		 * so changing it points every instance at a different builder.
		 */
		public final static String BuilderDefId = "com.valvatia.builders.webapp.TableBuilder";

		public final static String BuilderCallEnabled = "BuilderCallEnabled";

		/**
		 * BCEVAL_Enabled and BCEVAL_Disabled are the two values listed for the BuilderCallEnabled
		 * input. This class has no accessor for that input, so they are only available as
		 * constants.
		 */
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
		 * <i>(Object)</i><br>
		 * 
		 */
		public final static String PageLocation = "PageLocation";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String SourceData = "SourceData";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String Columns = "Columns";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String RowIndex = "RowIndex";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String RowCount = "RowCount";

		/**
		 * <i>(boolean)</i><br>
		 * 
		 */
		public final static String GroupByFirstColumn = "GroupByFirstColumn";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String DataRowIndent = "DataRowIndent";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String TableWidth = "TableWidth";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String BorderWidth = "BorderWidth";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String TableStyleClass = "TableStyleClass";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String TitleBarStyleClass = "TitleBarStyleClass";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String TitleBarColor = "TitleBarColor";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String AlternatingRowClasses = "AlternatingRowClasses";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String AlternatingRowColors = "AlternatingRowColors";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String HiddenRowIDTag = "HiddenRowIDTag";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String HTMLPage = "HTMLPage";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String MaximumColumnCount = "MaximumColumnCount";

	}

	/**
	 * Creates a new <b>Table</b> builder instance
	 * 
	 */
	public Table(com.valvatia.generation.BuilderCall parent,
		com.valvatia.generation.GenContext gc) {
		// The super call must come first in a Java constructor. This means the builder id is fixed
		// before any input can be set.
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// An empty array, so no input of this table builder is declared as required, and every
		// getter below may find its key unset.
		setRequiredInputNames(new String[0]);
	}

	// builder inputs
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getName() {
		// The second argument, null, is the default handed to getString for this key.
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
	 * <i>(Object)</i><br>
	 * 
	 */
	
	public Object getPageLocation() {
		return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
	}

	/**
	 * <i>(Object)</i><br>
	 * 
	 */
	
	public void setPageLocation(Object value) {
		// PageLocation is the one input here stored through setObjectInput. Any object reference
		// is accepted, unlike the string inputs around it.
		setObjectInput(BuilderStaticValues.PageLocation, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getSourceData() {
		return builderInputs.getString(BuilderStaticValues.SourceData, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setSourceData(String value) {
		setStringInput(BuilderStaticValues.SourceData, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getColumns() {
		return builderInputs.getString(BuilderStaticValues.Columns, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setColumns(String value) {
		setStringInput(BuilderStaticValues.Columns, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getRowIndex() {
		// RowIndex is stored as text: setting "3" stores the string "3", and this getter returns
		// "3", with no parsing or bounds check.
		return builderInputs.getString(BuilderStaticValues.RowIndex, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setRowIndex(String value) {
		setStringInput(BuilderStaticValues.RowIndex, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getRowCount() {
		// The same holds for RowCount: a value such as "25" round-trips unchanged, and a
		// non-numeric string is accepted as well.
		return builderInputs.getString(BuilderStaticValues.RowCount, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setRowCount(String value) {
		setStringInput(BuilderStaticValues.RowCount, value);
	}
	
	/**
	 * <i>(boolean)</i><br>
	 * 
	 */
	
	public boolean getGroupByFirstColumn() {
		// This is the only boolean input. When the key is unset, the false passed as the default
		// is what the call is given to fall back on.
		return builderInputs.getBoolean(BuilderStaticValues.GroupByFirstColumn, false);
	}

	/**
	 * <i>(boolean)</i><br>
	 * 
	 */
	
	public void setGroupByFirstColumn(boolean value) {
		// Stores through setBooleanInput, matching the getBoolean read in the getter above, so the
		// two stay paired on one key.
		setBooleanInput(BuilderStaticValues.GroupByFirstColumn, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getDataRowIndent() {
		return builderInputs.getString(BuilderStaticValues.DataRowIndent, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setDataRowIndent(String value) {
		setStringInput(BuilderStaticValues.DataRowIndent, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getTableWidth() {
		// The width is kept as a string, so forms like "100%" or "600" are both accepted here
		// without interpretation.
		return builderInputs.getString(BuilderStaticValues.TableWidth, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setTableWidth(String value) {
		setStringInput(BuilderStaticValues.TableWidth, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getBorderWidth() {
		// Like TableWidth, the border width is a string. "0" is stored as given rather than
		// treated as absent.
		return builderInputs.getString(BuilderStaticValues.BorderWidth, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setBorderWidth(String value) {
		setStringInput(BuilderStaticValues.BorderWidth, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getTableStyleClass() {
		return builderInputs.getString(BuilderStaticValues.TableStyleClass, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setTableStyleClass(String value) {
		setStringInput(BuilderStaticValues.TableStyleClass, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getTitleBarStyleClass() {
		return builderInputs.getString(BuilderStaticValues.TitleBarStyleClass, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setTitleBarStyleClass(String value) {
		setStringInput(BuilderStaticValues.TitleBarStyleClass, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getTitleBarColor() {
		return builderInputs.getString(BuilderStaticValues.TitleBarColor, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setTitleBarColor(String value) {
		setStringInput(BuilderStaticValues.TitleBarColor, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getAlternatingRowClasses() {
		// The accessor treats the value as one opaque string. Any separator inside it is not split
		// or checked in this class.
		return builderInputs.getString(BuilderStaticValues.AlternatingRowClasses, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setAlternatingRowClasses(String value) {
		setStringInput(BuilderStaticValues.AlternatingRowClasses, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getAlternatingRowColors() {
		// This is handled the same way as AlternatingRowClasses: a single string, stored and
		// returned unchanged.
		return builderInputs.getString(BuilderStaticValues.AlternatingRowColors, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setAlternatingRowColors(String value) {
		setStringInput(BuilderStaticValues.AlternatingRowColors, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getHiddenRowIDTag() {
		// The getter passes null as the default, so callers must handle an unset tag.
		return builderInputs.getString(BuilderStaticValues.HiddenRowIDTag, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setHiddenRowIDTag(String value) {
		setStringInput(BuilderStaticValues.HiddenRowIDTag, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getHTMLPage() {
		return builderInputs.getString(BuilderStaticValues.HTMLPage, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setHTMLPage(String value) {
		setStringInput(BuilderStaticValues.HTMLPage, value);
	}
	
	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getMaximumColumnCount() {
		// Although the name implies a count, the value is a string; "5" is returned as "5", not as
		// an int.
		return builderInputs.getString(BuilderStaticValues.MaximumColumnCount, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setMaximumColumnCount(String value) {
		// Writes under the same key that getMaximumColumnCount reads, closing the last getter and
		// setter pair of this wrapper.
		setStringInput(BuilderStaticValues.MaximumColumnCount, value);
	}

}
