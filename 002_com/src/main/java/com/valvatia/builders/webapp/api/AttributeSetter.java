/*
 * Holds the input values of one builder call for the attribute-setter builder definition and
 * exposes them as typed getters and setters. Each getter reads a named entry from the inherited
 * builderInputs store, and each setter writes through the base class's typed input setters under
 * the same key. The key names and the value choices declared for each input are string constants
 * in the nested interface, so readers and writers use one spelling. The constructor binds the
 * wrapper to a call and context under the builder definition id, and initializeBuilderInputs seeds
 * four defaults. A value set before initializeBuilderInputs runs is overwritten by it.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Stores no state of its own: every accessor goes through builderInputs and the set*Input helpers
 * inherited from BaseBuilderAPI, keyed by a BuilderStaticValues constant.
 */
public class AttributeSetter extends BaseBuilderAPI
{
   // INPUT FIELDS

   public String getName()
   {
      // Passes null as the default, so an unset Name comes back as null rather than an empty
      // string; the other getters here follow the same rule.
      return (builderInputs.getString(BuilderStaticValues.Name, null));
   }

   public void setName(String aName)
   {
      // Uses the same key as getName, so a value stored here is what getName returns on the next
      // read.
      setStringInput(BuilderStaticValues.Name, aName);
   }


   public String getTypeSelector()
   {
      // The TSVAL_ constants declare "Single" and "Multiple" for this input, but the setter stores
      // any string it is given, including null.
      return (builderInputs.getString(BuilderStaticValues.TypeSelector, null));
   }

   public void setTypeSelector(String aTypeSelector)
   {
      setStringInput(BuilderStaticValues.TypeSelector, aTypeSelector);
   }


   public Object getPageLocation()
   {
      // Stored and returned as a plain Object, so callers must know the concrete type they put in
      // and cast it themselves.
      return (builderInputs.getObject(BuilderStaticValues.PageLocation, null));
   }

   public void setPageLocation(Object aPageLocation)
   {
      setObjectInput(BuilderStaticValues.PageLocation, aPageLocation);
   }


   public IXml getAttributes()
   {
      // XML-valued input, read with getXml; AttributesVAL_Name and AttributesVAL_Value hold the
      // field names "Name" and "Value" declared for its entries.
      return (builderInputs.getXml(BuilderStaticValues.Attributes, null));
   }

   public void setAttributes(IXml aAttributes)
   {
      // Goes through setXmlInput rather than setStringInput, so the matching read must use getXml
      // under the same key.
      setXmlInput(BuilderStaticValues.Attributes, aAttributes);
   }


   public String getAttributeName()
   {
      // Plain string input under the AttributeName key; it carries no default from
      // initializeBuilderInputs, so it stays null until set.
      return (builderInputs.getString(BuilderStaticValues.AttributeName, null));
   }

   public void setAttributeName(String aAttributeName)
   {
      setStringInput(BuilderStaticValues.AttributeName, aAttributeName);
   }


   public String getAttributeValue()
   {
      // Like AttributeName, no default is seeded, so this is null until setAttributeValue is
      // called.
      return (builderInputs.getString(BuilderStaticValues.AttributeValue, null));
   }

   public void setAttributeValue(String aAttributeValue)
   {
      setStringInput(BuilderStaticValues.AttributeValue, aAttributeValue);
   }


   public String getHandleExisting()
   {
      // Returns "Skip" after initializeBuilderInputs has run and nothing has replaced it; the
      // HEVAL_ constants declare the four accepted choices.
      return (builderInputs.getString(BuilderStaticValues.HandleExisting, null));
   }

   public void setHandleExisting(String aHandleExisting)
   {
      setStringInput(BuilderStaticValues.HandleExisting, aHandleExisting);
   }


   public String getHandleMissingValue()
   {
      // Returns "Ignore" once defaults are seeded; HMVVAL_ constants declare Ignore, Remove,
      // UseName and UseEmptyString.
      return (builderInputs.getString(BuilderStaticValues.HandleMissingValue, null));
   }

   public void setHandleMissingValue(String aHandleMissingValue)
   {
      setStringInput(BuilderStaticValues.HandleMissingValue, aHandleMissingValue);
   }


   public String getPageName()
   {
      // String input with no seeded default, so an unset value reads as null.
      return (builderInputs.getString(BuilderStaticValues.PageName, null));
   }

   public void setPageName(String aPageName)
   {
      setStringInput(BuilderStaticValues.PageName, aPageName);
   }


   public IXml getMultiAttributes()
   {
      // Second XML-valued input; its entry fields and choices are the MAVAL_ constants, which add
      // Tag, Overwrite and Separator to Name and Value.
      return (builderInputs.getXml(BuilderStaticValues.MultiAttributes, null));
   }

   public void setMultiAttributes(IXml aMultiAttributes)
   {
      setXmlInput(BuilderStaticValues.MultiAttributes, aMultiAttributes);
   }


   public String getSeparator()
   {
      // Defaults to ";" from initializeBuilderInputs, which is a literal separator, not the
      // "[Space]" token held by SeparatorVAL_Space.
      return (builderInputs.getString(BuilderStaticValues.Separator, null));
   }

   public void setSeparator(String aSeparator)
   {
      setStringInput(BuilderStaticValues.Separator, aSeparator);
   }


   public String getNewTag()
   {
      // The NTVAL_ constants declare the tag names offered for this input; nothing here restricts
      // the stored string to them.
      return (builderInputs.getString(BuilderStaticValues.NewTag, null));
   }

   public void setNewTag(String aNewTag)
   {
      setStringInput(BuilderStaticValues.NewTag, aNewTag);
   }


   public String getTargetPhase()
   {
      // Defaults to "PostConstruction"; the TPVAL_ constants declare six phase names from
      // Construction to Externalize.
      return (builderInputs.getString(BuilderStaticValues.TargetPhase, null));
   }

   public void setTargetPhase(String aTargetPhase)
   {
      setStringInput(BuilderStaticValues.TargetPhase, aTargetPhase);
   }


   public AttributeSetter (BuilderCall call, GenContext context)
   {
      // BuilderDefId identifies which builder definition these inputs belong to, so it must match
      // the definition's id exactly.
      super(call, context, BuilderStaticValues.BuilderDefId);
      // An empty array declares no input as required, so an unset input reads as null rather than
      // being flagged as missing by this list.
      setRequiredInputNames(new String []
         {
         });
   }

   //INNER TYPES

   public interface BuilderStaticValues
   {

      /**
       * Value handed to the base constructor; changing it rebinds this wrapper to a different
       * builder definition.
       */
      public static final String BuilderDefId = "com.valvatia.builders.webapp.AttributeSetterBuilder";

      /**
       * Input keys and choice values share one namespace of plain strings, so "Name" here equals
       * AttributesVAL_Name and MAVAL_Name; they are told apart only by where they are used.
       */
      public static final String Name = "Name";

      public static final String TypeSelector = "TypeSelector";

      /**
       * Declared choices for the TypeSelector input.
       */
      public static final String TSVAL_Single = "Single";

      public static final String TSVAL_Multiple = "Multiple";

      public static final String PageLocation = "PageLocation";

      public static final String Attributes = "Attributes";

      /**
       * Field names used inside entries of the Attributes XML input, not keys of builderInputs.
       */
      public static final String AttributesVAL_Name = "Name";

      public static final String AttributesVAL_Value = "Value";

      /**
       * The AttributesVAL_Name_ constants list attribute names offered for the Name field of
       * Attributes entries; each value equals the lowercase suffix of its constant name.
       */
      public static final String AttributesVAL_Name_align = "align";

      public static final String AttributesVAL_Name_alink = "alink";

      public static final String AttributesVAL_Name_alt = "alt";

      public static final String AttributesVAL_Name_background = "background";

      public static final String AttributesVAL_Name_bgcolor = "bgcolor";

      public static final String AttributesVAL_Name_border = "border";

      public static final String AttributesVAL_Name_bordercolor = "bordercolor";

      public static final String AttributesVAL_Name_cellpadding = "cellpadding";

      public static final String AttributesVAL_Name_cellspacing = "cellspacing";

      public static final String AttributesVAL_Name_class = "class";

      public static final String AttributesVAL_Name_color = "color";

      public static final String AttributesVAL_Name_cols = "cols";

      public static final String AttributesVAL_Name_colspan = "colspan";

      public static final String AttributesVAL_Name_content = "content";

      public static final String AttributesVAL_Name_disabled = "disabled";

      public static final String AttributesVAL_Name_frameborder = "frameborder";

      public static final String AttributesVAL_Name_height = "height";

      public static final String AttributesVAL_Name_href = "href";

      public static final String AttributesVAL_Name_hspace = "hspace";

      public static final String AttributesVAL_Name_id = "id";

      public static final String AttributesVAL_Name_leftmargin = "leftmargin";

      public static final String AttributesVAL_Name_link = "link";

      public static final String AttributesVAL_Name_marginheight = "marginheight";

      public static final String AttributesVAL_Name_marginwidth = "marginwidth";

      public static final String AttributesVAL_Name_name = "name";

      public static final String AttributesVAL_Name_noresize = "noresize";

      public static final String AttributesVAL_Name_notab = "notab";

      public static final String AttributesVAL_Name_nowrap = "nowrap";

      public static final String AttributesVAL_Name_onblur = "onblur";

      public static final String AttributesVAL_Name_onclick = "onclick";

      public static final String AttributesVAL_Name_onerror = "onerror";

      public static final String AttributesVAL_Name_onfocus = "onfocus";

      public static final String AttributesVAL_Name_onload = "onload";

      public static final String AttributesVAL_Name_onmousedown = "onmousedown";

      public static final String AttributesVAL_Name_onmousemove = "onmousemove";

      public static final String AttributesVAL_Name_onmouseout = "onmouseout";

      public static final String AttributesVAL_Name_onmouseover = "onmouseover";

      public static final String AttributesVAL_Name_onmouseup = "onmouseup";

      public static final String AttributesVAL_Name_onreset = "onreset";

      public static final String AttributesVAL_Name_readonly = "readonly";

      public static final String AttributesVAL_Name_rows = "rows";

      public static final String AttributesVAL_Name_rowspan = "rowspan";

      public static final String AttributesVAL_Name_scrolling = "scrolling";

      public static final String AttributesVAL_Name_size = "size";

      public static final String AttributesVAL_Name_src = "src";

      public static final String AttributesVAL_Name_style = "style";

      public static final String AttributesVAL_Name_tabindex = "tabindex";

      public static final String AttributesVAL_Name_taborder = "taborder";

      public static final String AttributesVAL_Name_target = "target";

      public static final String AttributesVAL_Name_title = "title";

      public static final String AttributesVAL_Name_topmargin = "topmargin";

      public static final String AttributesVAL_Name_type = "type";

      public static final String AttributesVAL_Name_valign = "valign";

      public static final String AttributesVAL_Name_value = "value";

      public static final String AttributesVAL_Name_visibility = "visibility";

      public static final String AttributesVAL_Name_vlink = "vlink";

      public static final String AttributesVAL_Name_vspace = "vspace";

      public static final String AttributesVAL_Name_width = "width";

      /**
       * Keys for the AttributeName and AttributeValue string inputs.
       */
      public static final String AttributeName = "AttributeName";

      public static final String AttributeValue = "AttributeValue";

      public static final String HandleExisting = "HandleExisting";

      /**
       * Declared choices for HandleExisting; the default seeded in initializeBuilderInputs is this
       * same "Skip" string.
       */
      public static final String HEVAL_Skip = "Skip";

      public static final String HEVAL_AppendNew = "AppendNew";

      public static final String HEVAL_PrependNew = "PrependNew";

      public static final String HEVAL_Replace = "Replace";

      public static final String HandleMissingValue = "HandleMissingValue";

      /**
       * Declared choices for HandleMissingValue; "Ignore" is the seeded default.
       */
      public static final String HMVVAL_Ignore = "Ignore";

      public static final String HMVVAL_Remove = "Remove";

      public static final String HMVVAL_UseName = "UseName";

      public static final String HMVVAL_UseEmptyString = "UseEmptyString";

      public static final String PageName = "PageName";

      public static final String MultiAttributes = "MultiAttributes";

      /**
       * Field names used inside entries of the MultiAttributes XML input; MAVAL_Name and
       * MAVAL_Value repeat the strings of AttributesVAL_Name and AttributesVAL_Value.
       */
      public static final String MAVAL_Tag = "Tag";

      public static final String MAVAL_Name = "Name";

      public static final String MAVAL_Value = "Value";

      public static final String MAVAL_Overwrite = "Overwrite";

      public static final String MAVAL_Separator = "Separator";

      /**
       * The MAVAL_Name_ list holds the same attribute names, in the same order, as the
       * AttributesVAL_Name_ list.
       */
      public static final String MAVAL_Name_align = "align";

      public static final String MAVAL_Name_alink = "alink";

      public static final String MAVAL_Name_alt = "alt";

      public static final String MAVAL_Name_background = "background";

      public static final String MAVAL_Name_bgcolor = "bgcolor";

      public static final String MAVAL_Name_border = "border";

      public static final String MAVAL_Name_bordercolor = "bordercolor";

      public static final String MAVAL_Name_cellpadding = "cellpadding";

      public static final String MAVAL_Name_cellspacing = "cellspacing";

      public static final String MAVAL_Name_class = "class";

      public static final String MAVAL_Name_color = "color";

      public static final String MAVAL_Name_cols = "cols";

      public static final String MAVAL_Name_colspan = "colspan";

      public static final String MAVAL_Name_content = "content";

      public static final String MAVAL_Name_disabled = "disabled";

      public static final String MAVAL_Name_frameborder = "frameborder";

      public static final String MAVAL_Name_height = "height";

      public static final String MAVAL_Name_href = "href";

      public static final String MAVAL_Name_hspace = "hspace";

      public static final String MAVAL_Name_id = "id";

      public static final String MAVAL_Name_leftmargin = "leftmargin";

      public static final String MAVAL_Name_link = "link";

      public static final String MAVAL_Name_marginheight = "marginheight";

      public static final String MAVAL_Name_marginwidth = "marginwidth";

      public static final String MAVAL_Name_name = "name";

      public static final String MAVAL_Name_noresize = "noresize";

      public static final String MAVAL_Name_notab = "notab";

      public static final String MAVAL_Name_nowrap = "nowrap";

      public static final String MAVAL_Name_onblur = "onblur";

      public static final String MAVAL_Name_onclick = "onclick";

      public static final String MAVAL_Name_onerror = "onerror";

      public static final String MAVAL_Name_onfocus = "onfocus";

      public static final String MAVAL_Name_onload = "onload";

      public static final String MAVAL_Name_onmousedown = "onmousedown";

      public static final String MAVAL_Name_onmousemove = "onmousemove";

      public static final String MAVAL_Name_onmouseout = "onmouseout";

      public static final String MAVAL_Name_onmouseover = "onmouseover";

      public static final String MAVAL_Name_onmouseup = "onmouseup";

      public static final String MAVAL_Name_onreset = "onreset";

      public static final String MAVAL_Name_readonly = "readonly";

      public static final String MAVAL_Name_rows = "rows";

      public static final String MAVAL_Name_rowspan = "rowspan";

      public static final String MAVAL_Name_scrolling = "scrolling";

      public static final String MAVAL_Name_size = "size";

      public static final String MAVAL_Name_src = "src";

      public static final String MAVAL_Name_style = "style";

      public static final String MAVAL_Name_tabindex = "tabindex";

      public static final String MAVAL_Name_taborder = "taborder";

      public static final String MAVAL_Name_target = "target";

      public static final String MAVAL_Name_title = "title";

      public static final String MAVAL_Name_topmargin = "topmargin";

      public static final String MAVAL_Name_type = "type";

      public static final String MAVAL_Name_valign = "valign";

      public static final String MAVAL_Name_value = "value";

      public static final String MAVAL_Name_visibility = "visibility";

      public static final String MAVAL_Name_vlink = "vlink";

      public static final String MAVAL_Name_vspace = "vspace";

      public static final String MAVAL_Name_width = "width";

      /**
       * Choices for the Overwrite field of MultiAttributes entries; the strings match the HEVAL_
       * values one for one.
       */
      public static final String MAVAL_Overwrite_Skip = "Skip";

      public static final String MAVAL_Overwrite_AppendNew = "AppendNew";

      public static final String MAVAL_Overwrite_PrependNew = "PrependNew";

      public static final String MAVAL_Overwrite_Replace = "Replace";

      /**
       * A named token rather than a space character, so code comparing a separator field against "
       * " would not match it.
       */
      public static final String MAVAL_Separator_Space = "[Space]";

      public static final String Separator = "Separator";

      /**
       * Same "[Space]" token as MAVAL_Separator_Space, declared for the top-level Separator input.
       */
      public static final String SeparatorVAL_Space = "[Space]";

      public static final String NewTag = "NewTag";

      /**
       * Declared choices for the NewTag input, each equal to the lowercase suffix of its constant
       * name.
       */
      public static final String NTVAL_span = "span";

      public static final String NTVAL_div = "div";

      public static final String NTVAL_ol = "ol";

      public static final String NTVAL_ul = "ul";

      public static final String NTVAL_li = "li";

      public static final String NTVAL_dl = "dl";

      public static final String NTVAL_dt = "dt";

      public static final String NTVAL_dd = "dd";

      public static final String NTVAL_table = "table";

      public static final String NTVAL_tr = "tr";

      public static final String NTVAL_td = "td";

      public static final String NTVAL_a = "a";

      public static final String TargetPhase = "TargetPhase";

      /**
       * Declared choices for TargetPhase; "PostConstruction" is the seeded default.
       */
      public static final String TPVAL_Construction = "Construction";

      public static final String TPVAL_PostConstruction = "PostConstruction";

      public static final String TPVAL_Modification = "Modification";

      public static final String TPVAL_Validation = "Validation";

      public static final String TPVAL_Process = "Process";

      public static final String TPVAL_Externalize = "Externalize";
   }

   // IMPL METHODS
   @Override
   public void initializeBuilderInputs()
   {
      // Literal strings equal to HEVAL_Skip and HMVVAL_Ignore rather than references to them, so a
      // change to those constants would not change these defaults.
      setHandleExisting("Skip");
      setHandleMissingValue("Ignore");
      // ";" has no matching constant in BuilderStaticValues; it is the only seeded default not
      // also declared there as a choice.
      setSeparator(";");
      // Seeded last; because each line overwrites its key, any earlier setter call for these four
      // inputs is lost when this method runs.
      setTargetPhase("PostConstruction");
   }
}
