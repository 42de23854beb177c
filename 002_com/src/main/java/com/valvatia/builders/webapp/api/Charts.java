/*
 * Exposes the inputs of one chart builder definition as typed getters and setters over the
 * inherited builderInputs store. Every input is keyed by a string constant from
 * BuilderStaticValues, and the getter and setter of a pair use the same constant, so a read sees
 * the key its setter wrote. String and object inputs are read with null as the second argument,
 * and boolean inputs with false. The constructor binds the definition id and declares an empty
 * list of required inputs; each accessor after that is independent of the others.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Declares no fields of its own. Getters read the inherited builderInputs directly, while setters
 * go through the inherited setStringInput, setBooleanInput and setObjectInput helpers. Only three
 * input types are used in this class: String, boolean and Object.
 */
public class Charts extends BaseBuilderAPI {
	/**
	 * Groups the input keys with their allowed values. Apart from BuilderDefId, a key constant's
	 * text equals its field name. Value constants are prefixed with their key plus VAL, except the
	 * enabled values (BCEVAL), the selection colors (FCVAL, BCVAL) and the y-axis label format
	 * (AFVAL). Being nested in a class, an interface's fields are implicitly static, so callers
	 * write Charts.BuilderStaticValues.Name.
	 */
	public interface BuilderStaticValues{
		/**
		 * Handed to the base class by the constructor. It is the only constant here that is
		 * neither an input key nor an input value, and its text is a dotted class path rather than
		 * a copy of the field name.
		 */
		public static final String BuilderDefId = "com.valvatia.builders.webapp.ChartsBuilder";
		public static final String BuilderCallEnabled = "BuilderCallEnabled";
		/**
		 * The two values pair with BuilderCallEnabled; the BCE prefix keeps them apart from BCVAL,
		 * which lists selection background colors.
		 */
		public static final String BCEVAL_Enabled = "Enabled";
		public static final String BCEVAL_Disabled = "Disabled";
		public static final String BuilderCallCategory = "BuilderCallCategory";
		public static final String BuilderCallComment = "BuilderCallComment";
		public static final String Name = "Name";
		/**
		 * PageLocation is the only input handled as an Object, through getObject and
		 * setObjectInput; all other non-boolean inputs are strings.
		 */
		public static final String PageLocation = "PageLocation";
		public static final String SourceData = "SourceData";
		public static final String ChartClass = "ChartClass";
		public static final String type = "type";
		/**
		 * cwidth and cheight, like width, fontsize and the y-axis scale inputs, are stored as
		 * strings. A size is therefore given as text such as "400", and this class does no number
		 * parsing or range checking on it.
		 */
		public static final String cwidth = "cwidth";
		public static final String cheight = "cheight";
		/**
		 * The X, Y and Z grid flags are separate boolean inputs, so turning on one grid does not
		 * change the other two.
		 */
		public static final String bIsXGridVisible = "bIsXGridVisible";
		public static final String bIsYGridVisible = "bIsYGridVisible";
		public static final String bIsZGridVisible = "bIsZGridVisible";
		public static final String hasLegend = "hasLegend";
		public static final String hasBorder = "hasBorder";
		public static final String bIs3D = "bIs3D";
		public static final String bIsRotated = "bIsRotated";
		public static final String bDrawOutline = "bDrawOutline";
		public static final String isTransposed = "isTransposed";
		/**
		 * Four corner positions for labels. setlabelStyle stores whatever string it receives, so
		 * keeping to these values is up to the caller; the same holds for every VAL list below.
		 */
		public static final String labelStyle = "labelStyle";
		public static final String labelStyleVAL_LABEL_LB = "LABEL_LB";
		public static final String labelStyleVAL_LABEL_RB = "LABEL_RB";
		public static final String labelStyleVAL_LABEL_LT = "LABEL_LT";
		public static final String labelStyleVAL_LABEL_RT = "LABEL_RT";
		/**
		 * Four placement values for the placeStyle input, read back unchanged by getplaceStyle.
		 */
		public static final String placeStyle = "placeStyle";
		public static final String placeStyleVAL_PLS_DEFAULT = "PLS_DEFAULT";
		public static final String placeStyleVAL_PLS_STACKED = "PLS_STACKED";
		public static final String placeStyleVAL_PLS_PERCENT = "PLS_PERCENT";
		public static final String placeStyleVAL_PLS_CLUSTER = "PLS_CLUSTER";
		/**
		 * Four paint values for paintStyle; like the other style inputs it is plain text with no
		 * default value set here.
		 */
		public static final String paintStyle = "paintStyle";
		public static final String paintStyleVAL_PS_PLAIN = "PS_PLAIN";
		public static final String paintStyleVAL_PS_SHADE = "PS_SHADE";
		public static final String paintStyleVAL_PS_LIGHT = "PS_LIGHT";
		public static final String paintStyleVAL_PS_RAISE = "PS_RAISE";
		/**
		 * Three tooltip triggers for tipStyle: on mouse over, on mouse down, or never.
		 */
		public static final String tipStyle = "tipStyle";
		public static final String tipStyleVAL_tipMOUSE_OVER = "tipMOUSE_OVER";
		public static final String tipStyleVAL_tipMOUSE_DOWN = "tipMOUSE_DOWN";
		public static final String tipStyleVAL_tipMOUSE_NEVER = "tipMOUSE_NEVER";
		/**
		 * Three values for dlStyle: none, value or label.
		 */
		public static final String dlStyle = "dlStyle";
		public static final String dlStyleVAL_DL_NONE = "DL_NONE";
		public static final String dlStyleVAL_DL_VALUE = "DL_VALUE";
		public static final String dlStyleVAL_DL_LABEL = "DL_LABEL";
		/**
		 * The three pie inputs (pieStyle, pieLabel, pieType) have independent keys and value
		 * lists, so each is set on its own.
		 */
		public static final String pieStyle = "pieStyle";
		public static final String pieStyleVAL_pie_DEFAULT = "pie_DEFAULT";
		public static final String pieStyleVAL_pie_SOLID = "pie_SOLID";
		public static final String pieStyleVAL_pie_SLICED = "pie_SLICED";
		public static final String pieLabel = "pieLabel";
		public static final String pieLabelVAL_pieLabel_BOTTOM = "pieLabel_BOTTOM";
		public static final String pieLabelVAL_pieLabel_TOP = "pieLabel_TOP";
		public static final String pieLabelVAL_pieLabel_LEFT = "pieLabel_LEFT";
		public static final String pieLabelVAL_pieLabel_RIGHT = "pieLabel_RIGHT";
		/**
		 * Four thickness values for pieType, distinct from the pieStyle values even though both
		 * share the pie_ text prefix.
		 */
		public static final String pieType = "pieType";
		public static final String pieTypeVAL_pie_MEDIUM = "pie_MEDIUM";
		public static final String pieTypeVAL_pie_PLAIN = "pie_PLAIN";
		public static final String pieTypeVAL_pie_THIN = "pie_THIN";
		public static final String pieTypeVAL_pie_THICK = "pie_THICK";
		public static final String bShowMarker = "bShowMarker";
		/**
		 * width is a separate key from cwidth and, like it, is stored as a string.
		 */
		public static final String width = "width";
		/**
		 * Four font family names for fontname; fontsize, fontBold and fontItalic below are
		 * separate inputs.
		 */
		public static final String fontname = "fontname";
		public static final String fontnameVAL_SansSerif = "SansSerif";
		public static final String fontnameVAL_Serif = "Serif";
		public static final String fontnameVAL_TimesRoman = "TimesRoman";
		public static final String fontnameVAL_Dialog = "Dialog";
		public static final String fontsize = "fontsize";
		public static final String fontBold = "fontBold";
		public static final String fontItalic = "fontItalic";
		/**
		 * bFireEvent and szEventHandler are two independent keys, a flag and a text value; setting
		 * one leaves the other as it was.
		 */
		public static final String bFireEvent = "bFireEvent";
		public static final String szEventHandler = "szEventHandler";
		public static final String ReadOnlyStringData = "ReadOnlyStringData";
		/**
		 * Twelve color words. The same twelve words repeat for each color input below, so
		 * foregroundVAL_Red and gridColorVAL_Red are both "Red", and any list's constant yields
		 * the same text for any color input.
		 */
		public static final String foreground = "foreground";
		public static final String foregroundVAL_Black = "Black";
		public static final String foregroundVAL_White = "White";
		public static final String foregroundVAL_Red = "Red";
		public static final String foregroundVAL_Green = "Green";
		public static final String foregroundVAL_Blue = "Blue";
		public static final String foregroundVAL_Cyan = "Cyan";
		public static final String foregroundVAL_Orange = "Orange";
		public static final String foregroundVAL_Pink = "Pink";
		public static final String foregroundVAL_Yellow = "Yellow";
		public static final String foregroundVAL_DarkGray = "DarkGray";
		public static final String foregroundVAL_Gray = "Gray";
		public static final String foregroundVAL_LightGray = "LightGray";
		public static final String background = "background";
		public static final String backgroundVAL_Black = "Black";
		public static final String backgroundVAL_White = "White";
		public static final String backgroundVAL_Red = "Red";
		public static final String backgroundVAL_Green = "Green";
		public static final String backgroundVAL_Blue = "Blue";
		public static final String backgroundVAL_Cyan = "Cyan";
		public static final String backgroundVAL_Orange = "Orange";
		public static final String backgroundVAL_Pink = "Pink";
		public static final String backgroundVAL_Yellow = "Yellow";
		public static final String backgroundVAL_DarkGray = "DarkGray";
		public static final String backgroundVAL_Gray = "Gray";
		public static final String backgroundVAL_LightGray = "LightGray";
		/**
		 * foreColor is a different key from foreground, as backColor is from background, so each
		 * pair is stored and read separately.
		 */
		public static final String foreColor = "foreColor";
		public static final String foreColorVAL_Black = "Black";
		public static final String foreColorVAL_White = "White";
		public static final String foreColorVAL_Red = "Red";
		public static final String foreColorVAL_Green = "Green";
		public static final String foreColorVAL_Blue = "Blue";
		public static final String foreColorVAL_Cyan = "Cyan";
		public static final String foreColorVAL_Orange = "Orange";
		public static final String foreColorVAL_Pink = "Pink";
		public static final String foreColorVAL_Yellow = "Yellow";
		public static final String foreColorVAL_DarkGray = "DarkGray";
		public static final String foreColorVAL_Gray = "Gray";
		public static final String foreColorVAL_LightGray = "LightGray";
		public static final String backColor = "backColor";
		public static final String backColorVAL_Black = "Black";
		public static final String backColorVAL_White = "White";
		public static final String backColorVAL_Red = "Red";
		public static final String backColorVAL_Green = "Green";
		public static final String backColorVAL_Blue = "Blue";
		public static final String backColorVAL_Cyan = "Cyan";
		public static final String backColorVAL_Orange = "Orange";
		public static final String backColorVAL_Pink = "Pink";
		public static final String backColorVAL_Yellow = "Yellow";
		public static final String backColorVAL_DarkGray = "DarkGray";
		public static final String backColorVAL_Gray = "Gray";
		public static final String backColorVAL_LightGray = "LightGray";
		/**
		 * Color values for gridColor, with the same twelve words as the other color lists.
		 */
		public static final String gridColor = "gridColor";
		public static final String gridColorVAL_Black = "Black";
		public static final String gridColorVAL_White = "White";
		public static final String gridColorVAL_Red = "Red";
		public static final String gridColorVAL_Green = "Green";
		public static final String gridColorVAL_Blue = "Blue";
		public static final String gridColorVAL_Cyan = "Cyan";
		public static final String gridColorVAL_Orange = "Orange";
		public static final String gridColorVAL_Pink = "Pink";
		public static final String gridColorVAL_Yellow = "Yellow";
		public static final String gridColorVAL_DarkGray = "DarkGray";
		public static final String gridColorVAL_Gray = "Gray";
		public static final String gridColorVAL_LightGray = "LightGray";
		/**
		 * Color values for tagColor, again the shared twelve words under a tagColor prefix.
		 */
		public static final String tagColor = "tagColor";
		public static final String tagColorVAL_Black = "Black";
		public static final String tagColorVAL_White = "White";
		public static final String tagColorVAL_Red = "Red";
		public static final String tagColorVAL_Green = "Green";
		public static final String tagColorVAL_Blue = "Blue";
		public static final String tagColorVAL_Cyan = "Cyan";
		public static final String tagColorVAL_Orange = "Orange";
		public static final String tagColorVAL_Pink = "Pink";
		public static final String tagColorVAL_Yellow = "Yellow";
		public static final String tagColorVAL_DarkGray = "DarkGray";
		public static final String tagColorVAL_Gray = "Gray";
		public static final String tagColorVAL_LightGray = "LightGray";
		/**
		 * Values for selectionForeColor use the short FCVAL prefix instead of the key name.
		 */
		public static final String selectionForeColor = "selectionForeColor";
		public static final String FCVAL_Black = "Black";
		public static final String FCVAL_White = "White";
		public static final String FCVAL_Red = "Red";
		public static final String FCVAL_Green = "Green";
		public static final String FCVAL_Blue = "Blue";
		public static final String FCVAL_Cyan = "Cyan";
		public static final String FCVAL_Orange = "Orange";
		public static final String FCVAL_Pink = "Pink";
		public static final String FCVAL_Yellow = "Yellow";
		public static final String FCVAL_DarkGray = "DarkGray";
		public static final String FCVAL_Gray = "Gray";
		public static final String FCVAL_LightGray = "LightGray";
		/**
		 * Values for selectionBackColor use the BCVAL prefix, not to be confused with BCEVAL for
		 * the enabled flag.
		 */
		public static final String selectionBackColor = "selectionBackColor";
		public static final String BCVAL_Black = "Black";
		public static final String BCVAL_White = "White";
		public static final String BCVAL_Red = "Red";
		public static final String BCVAL_Green = "Green";
		public static final String BCVAL_Blue = "Blue";
		public static final String BCVAL_Cyan = "Cyan";
		public static final String BCVAL_Orange = "Orange";
		public static final String BCVAL_Pink = "Pink";
		public static final String BCVAL_Yellow = "Yellow";
		public static final String BCVAL_DarkGray = "DarkGray";
		public static final String BCVAL_Gray = "Gray";
		public static final String BCVAL_LightGray = "LightGray";
		/**
		 * The x axis has only a title and a multi-line flag. The y axis adds an absolute flag,
		 * scale bounds, a label count and a label format.
		 */
		public static final String xAxis_title = "xAxis_title";
		public static final String xAxis_bMultiLineLabel = "xAxis_bMultiLineLabel";
		public static final String yAxis_title = "yAxis_title";
		public static final String yAxis_bMultiLineLabel = "yAxis_bMultiLineLabel";
		public static final String yAxis_bIsAbsolute = "yAxis_bIsAbsolute";
		/**
		 * yAxis_scaleMin and yAxis_scaleMax are text, for example "0" and "100"; nothing in this
		 * class compares the two.
		 */
		public static final String yAxis_scaleMin = "yAxis_scaleMin";
		public static final String yAxis_scaleMax = "yAxis_scaleMax";
		/**
		 * yAxis_labelCount is also text, such as "5", not an int.
		 */
		public static final String yAxis_labelCount = "yAxis_labelCount";
		public static final String yAxis_labelFormat = "yAxis_labelFormat";
		/**
		 * The three AFVAL values go with yAxis_labelFormat.
		 */
		public static final String AFVAL_NUMBER = "NUMBER";
		public static final String AFVAL_PERCENT = "PERCENT";
		public static final String AFVAL_CURRENCY = "CURRENCY";
	}
	
	/**
	 * Reads Name as a string with null as the second argument. setName writes under the same
	 * BuilderStaticValues.Name key, so the pair round-trips on one key.
	 */
	public String getName() {
		return (builderInputs.getString(BuilderStaticValues.Name, null));
	}
	/**
	 * Writes through the inherited setStringInput rather than touching builderInputs. Every setter
	 * in this class follows this pattern, with the helper matched to the input's type.
	 */
	public void setName(String param) {
		setStringInput(BuilderStaticValues.Name, param);
	}
	/**
	 * The only Object-typed getter; it reads with getObject under the PageLocation key and passes
	 * null as the second argument.
	 */
	public Object getPageLocation() {
		return (builderInputs.getObject(BuilderStaticValues.PageLocation, null));
	}
	/**
	 * Stores via setObjectInput, so a caller may pass any object here, unlike the String-only
	 * setters.
	 */
	public void setPageLocation(Object param) {
		setObjectInput(BuilderStaticValues.PageLocation, param);
	}
	/**
	 * SourceData is stored and returned as text.
	 */
	public String getSourceData() {
		return (builderInputs.getString(BuilderStaticValues.SourceData, null));
	}
	public void setSourceData(String param) {
		setStringInput(BuilderStaticValues.SourceData, param);
	}
	/**
	 * ChartClass is plain text.
	 */
	public String getChartClass() {
		return (builderInputs.getString(BuilderStaticValues.ChartClass, null));
	}
	public void setChartClass(String param) {
		setStringInput(BuilderStaticValues.ChartClass, param);
	}
	/**
	 * Accessor names are get or set followed by the key exactly as written, which gives lower-case
	 * forms: type becomes gettype, and bIs3D becomes getbIs3D.
	 */
	public String gettype() {
		return (builderInputs.getString(BuilderStaticValues.type, null));
	}
	public void settype(String param) {
		setStringInput(BuilderStaticValues.type, param);
	}
	/**
	 * Returns the width text as stored. A caller needing a number must parse it and handle a null
	 * result.
	 */
	public String getcwidth() {
		return (builderInputs.getString(BuilderStaticValues.cwidth, null));
	}
	public void setcwidth(String param) {
		setStringInput(BuilderStaticValues.cwidth, param);
	}
	public String getcheight() {
		return (builderInputs.getString(BuilderStaticValues.cheight, null));
	}
	public void setcheight(String param) {
		setStringInput(BuilderStaticValues.cheight, param);
	}
	/**
	 * Returns a primitive boolean with false passed as the second argument, so, unlike the string
	 * getters, it can never yield null.
	 */
	public boolean getbIsXGridVisible() {
		return (builderInputs.getBoolean(BuilderStaticValues.bIsXGridVisible, false));
	}
	/**
	 * Takes a primitive boolean, so null cannot be passed through this setter or any other boolean
	 * setter here.
	 */
	public void setbIsXGridVisible(boolean param) {
		setBooleanInput(BuilderStaticValues.bIsXGridVisible, param);
	}
	public boolean getbIsYGridVisible() {
		return (builderInputs.getBoolean(BuilderStaticValues.bIsYGridVisible, false));
	}
	public void setbIsYGridVisible(boolean param) {
		setBooleanInput(BuilderStaticValues.bIsYGridVisible, param);
	}
	public boolean getbIsZGridVisible() {
		return (builderInputs.getBoolean(BuilderStaticValues.bIsZGridVisible, false));
	}
	public void setbIsZGridVisible(boolean param) {
		setBooleanInput(BuilderStaticValues.bIsZGridVisible, param);
	}
	public boolean gethasLegend() {
		return (builderInputs.getBoolean(BuilderStaticValues.hasLegend, false));
	}
	public void sethasLegend(boolean param) {
		setBooleanInput(BuilderStaticValues.hasLegend, param);
	}
	public boolean gethasBorder() {
		return (builderInputs.getBoolean(BuilderStaticValues.hasBorder, false));
	}
	public void sethasBorder(boolean param) {
		setBooleanInput(BuilderStaticValues.hasBorder, param);
	}
	public boolean getbIs3D() {
		return (builderInputs.getBoolean(BuilderStaticValues.bIs3D, false));
	}
	public void setbIs3D(boolean param) {
		setBooleanInput(BuilderStaticValues.bIs3D, param);
	}
	public boolean getbIsRotated() {
		return (builderInputs.getBoolean(BuilderStaticValues.bIsRotated, false));
	}
	public void setbIsRotated(boolean param) {
		setBooleanInput(BuilderStaticValues.bIsRotated, param);
	}
	public boolean getbDrawOutline() {
		return (builderInputs.getBoolean(BuilderStaticValues.bDrawOutline, false));
	}
	public void setbDrawOutline(boolean param) {
		setBooleanInput(BuilderStaticValues.bDrawOutline, param);
	}
	public boolean getisTransposed() {
		return (builderInputs.getBoolean(BuilderStaticValues.isTransposed, false));
	}
	public void setisTransposed(boolean param) {
		setBooleanInput(BuilderStaticValues.isTransposed, param);
	}
	/**
	 * Returns the stored label style text, which can be any string because setlabelStyle does not
	 * check it against the LABEL_ constants.
	 */
	public String getlabelStyle() {
		return (builderInputs.getString(BuilderStaticValues.labelStyle, null));
	}
	/**
	 * Stores the label style text exactly as given.
	 */
	public void setlabelStyle(String param) {
		setStringInput(BuilderStaticValues.labelStyle, param);
	}
	public String getplaceStyle() {
		return (builderInputs.getString(BuilderStaticValues.placeStyle, null));
	}
	public void setplaceStyle(String param) {
		setStringInput(BuilderStaticValues.placeStyle, param);
	}
	public String getpaintStyle() {
		return (builderInputs.getString(BuilderStaticValues.paintStyle, null));
	}
	public void setpaintStyle(String param) {
		setStringInput(BuilderStaticValues.paintStyle, param);
	}
	public String gettipStyle() {
		return (builderInputs.getString(BuilderStaticValues.tipStyle, null));
	}
	public void settipStyle(String param) {
		setStringInput(BuilderStaticValues.tipStyle, param);
	}
	public String getdlStyle() {
		return (builderInputs.getString(BuilderStaticValues.dlStyle, null));
	}
	public void setdlStyle(String param) {
		setStringInput(BuilderStaticValues.dlStyle, param);
	}
	public String getpieStyle() {
		return (builderInputs.getString(BuilderStaticValues.pieStyle, null));
	}
	public void setpieStyle(String param) {
		setStringInput(BuilderStaticValues.pieStyle, param);
	}
	public String getpieLabel() {
		return (builderInputs.getString(BuilderStaticValues.pieLabel, null));
	}
	public void setpieLabel(String param) {
		setStringInput(BuilderStaticValues.pieLabel, param);
	}
	public String getpieType() {
		return (builderInputs.getString(BuilderStaticValues.pieType, null));
	}
	public void setpieType(String param) {
		setStringInput(BuilderStaticValues.pieType, param);
	}
	public boolean getbShowMarker() {
		return (builderInputs.getBoolean(BuilderStaticValues.bShowMarker, false));
	}
	public void setbShowMarker(boolean param) {
		setBooleanInput(BuilderStaticValues.bShowMarker, param);
	}
	/**
	 * getwidth reads the width key, not cwidth; the two are separate inputs.
	 */
	public String getwidth() {
		return (builderInputs.getString(BuilderStaticValues.width, null));
	}
	public void setwidth(String param) {
		setStringInput(BuilderStaticValues.width, param);
	}
	public String getfontname() {
		return (builderInputs.getString(BuilderStaticValues.fontname, null));
	}
	public void setfontname(String param) {
		setStringInput(BuilderStaticValues.fontname, param);
	}
	/**
	 * The font size comes back as text, for example "12", not as a number.
	 */
	public String getfontsize() {
		return (builderInputs.getString(BuilderStaticValues.fontsize, null));
	}
	public void setfontsize(String param) {
		setStringInput(BuilderStaticValues.fontsize, param);
	}
	public boolean getfontBold() {
		return (builderInputs.getBoolean(BuilderStaticValues.fontBold, false));
	}
	public void setfontBold(boolean param) {
		setBooleanInput(BuilderStaticValues.fontBold, param);
	}
	public boolean getfontItalic() {
		return (builderInputs.getBoolean(BuilderStaticValues.fontItalic, false));
	}
	public void setfontItalic(boolean param) {
		setBooleanInput(BuilderStaticValues.fontItalic, param);
	}
	/**
	 * The flag is read independently of szEventHandler, so a true flag does not imply that a
	 * handler name is set.
	 */
	public boolean getbFireEvent() {
		return (builderInputs.getBoolean(BuilderStaticValues.bFireEvent, false));
	}
	public void setbFireEvent(boolean param) {
		setBooleanInput(BuilderStaticValues.bFireEvent, param);
	}
	/**
	 * Returns the handler name text, or whatever the store gives when the key is absent, with null
	 * passed as the second argument.
	 */
	public String getszEventHandler() {
		return (builderInputs.getString(BuilderStaticValues.szEventHandler, null));
	}
	public void setszEventHandler(String param) {
		setStringInput(BuilderStaticValues.szEventHandler, param);
	}
	/**
	 * Reads the foreground key; getforeColor reads a different key.
	 */
	public String getforeground() {
		return (builderInputs.getString(BuilderStaticValues.foreground, null));
	}
	public void setforeground(String param) {
		setStringInput(BuilderStaticValues.foreground, param);
	}
	public String getbackground() {
		return (builderInputs.getString(BuilderStaticValues.background, null));
	}
	public void setbackground(String param) {
		setStringInput(BuilderStaticValues.background, param);
	}
	/**
	 * Reads foreColor, separate from foreground.
	 */
	public String getforeColor() {
		return (builderInputs.getString(BuilderStaticValues.foreColor, null));
	}
	public void setforeColor(String param) {
		setStringInput(BuilderStaticValues.foreColor, param);
	}
	public String getbackColor() {
		return (builderInputs.getString(BuilderStaticValues.backColor, null));
	}
	public void setbackColor(String param) {
		setStringInput(BuilderStaticValues.backColor, param);
	}
	public String getgridColor() {
		return (builderInputs.getString(BuilderStaticValues.gridColor, null));
	}
	public void setgridColor(String param) {
		setStringInput(BuilderStaticValues.gridColor, param);
	}
	public String gettagColor() {
		return (builderInputs.getString(BuilderStaticValues.tagColor, null));
	}
	public void settagColor(String param) {
		setStringInput(BuilderStaticValues.tagColor, param);
	}
	/**
	 * Reads selectionForeColor, whose suggested values are the FCVAL constants.
	 */
	public String getselectionForeColor() {
		return (builderInputs.getString(BuilderStaticValues.selectionForeColor, null));
	}
	public void setselectionForeColor(String param) {
		setStringInput(BuilderStaticValues.selectionForeColor, param);
	}
	public String getselectionBackColor() {
		return (builderInputs.getString(BuilderStaticValues.selectionBackColor, null));
	}
	public void setselectionBackColor(String param) {
		setStringInput(BuilderStaticValues.selectionBackColor, param);
	}
	/**
	 * The x-axis title is stored as text under xAxis_title.
	 */
	public String getxAxis_title() {
		return (builderInputs.getString(BuilderStaticValues.xAxis_title, null));
	}
	public void setxAxis_title(String param) {
		setStringInput(BuilderStaticValues.xAxis_title, param);
	}
	public boolean getxAxis_bMultiLineLabel() {
		return (builderInputs.getBoolean(BuilderStaticValues.xAxis_bMultiLineLabel, false));
	}
	public void setxAxis_bMultiLineLabel(boolean param) {
		setBooleanInput(BuilderStaticValues.xAxis_bMultiLineLabel, param);
	}
	public String getyAxis_title() {
		return (builderInputs.getString(BuilderStaticValues.yAxis_title, null));
	}
	public void setyAxis_title(String param) {
		setStringInput(BuilderStaticValues.yAxis_title, param);
	}
	public boolean getyAxis_bMultiLineLabel() {
		return (builderInputs.getBoolean(BuilderStaticValues.yAxis_bMultiLineLabel, false));
	}
	public void setyAxis_bMultiLineLabel(boolean param) {
		setBooleanInput(BuilderStaticValues.yAxis_bMultiLineLabel, param);
	}
	/**
	 * Boolean read with false as the second argument, separate from the scale bound inputs.
	 */
	public boolean getyAxis_bIsAbsolute() {
		return (builderInputs.getBoolean(BuilderStaticValues.yAxis_bIsAbsolute, false));
	}
	public void setyAxis_bIsAbsolute(boolean param) {
		setBooleanInput(BuilderStaticValues.yAxis_bIsAbsolute, param);
	}
	/**
	 * Returns the lower bound as text; no comparison with yAxis_scaleMax happens here.
	 */
	public String getyAxis_scaleMin() {
		return (builderInputs.getString(BuilderStaticValues.yAxis_scaleMin, null));
	}
	public void setyAxis_scaleMin(String param) {
		setStringInput(BuilderStaticValues.yAxis_scaleMin, param);
	}
	public String getyAxis_scaleMax() {
		return (builderInputs.getString(BuilderStaticValues.yAxis_scaleMax, null));
	}
	public void setyAxis_scaleMax(String param) {
		setStringInput(BuilderStaticValues.yAxis_scaleMax, param);
	}
	/**
	 * Returns the label count as text, for example "5".
	 */
	public String getyAxis_labelCount() {
		return (builderInputs.getString(BuilderStaticValues.yAxis_labelCount, null));
	}
	public void setyAxis_labelCount(String param) {
		setStringInput(BuilderStaticValues.yAxis_labelCount, param);
	}
	/**
	 * Returns the format text, one of the AFVAL words only if the caller stored one.
	 */
	public String getyAxis_labelFormat() {
		return (builderInputs.getString(BuilderStaticValues.yAxis_labelFormat, null));
	}
	public void setyAxis_labelFormat(String param) {
		setStringInput(BuilderStaticValues.yAxis_labelFormat, param);
	}
	/**
	 * Needs a parent BuilderCall and a GenContext, both handed unchanged to the base class
	 * together with BuilderDefId.
	 */
	public Charts(BuilderCall parent, GenContext context) {
		// Java requires this call first. It ties this API object to the chart builder definition
		// id before any input is read or written.
		super(parent, context, BuilderStaticValues.BuilderDefId);
		// Passes an empty array, so none of the inputs above is named as required.
		setRequiredInputNames(new String[]{});
	}
}
