/*
 * Generates an incremental search control over two generation passes, keeping state in instance
 * fields between them. In the Construction pass, doBuilderCall reads the inputs into fields and
 * builds a helper object through BuilderHelperUtil. It then attaches onkeyup and autocomplete
 * attributes to the target element and links a support script. Depending on the picker type, it
 * also adds a filtered data variable, a client-side item-selected event and, for Table pickers, a
 * paged view-and-form with an onclick row action. It then defers itself to the Modification pass.
 * There, handleModification reads fields that only the Construction branch assigns (pickerType,
 * vnfName, getRowValueMethodName, valueElement) to generate the method that returns the clicked
 * row's value.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.ClientEventHandler;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.HTMLEventAction;
import com.valvatia.builders.webapp.api.ViewAndForm;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.builders.webapp.pagelocation.SinglePage;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class IncrementalSearchBuilder implements WebAppControlBuilder {
  
  /**
   * Input names read from the builder inputs and handed to the helper; the three PickerType_
   * values are the strings the code compares pickerType against.
   */
  public interface Constants {
    public static final String Name="Name";
    public static final String PageLocation="PageLocation";
    public static final String Values="Values";
    public static final String ValueElement="ValueElement";
    public static final String FilterMode="FilterMode";
    public static final String MaxResults="MaxResults";
    public static final String LookupTable="LookupTable";
    public static final String ComparisonType="ComparisonType";
    public static final String PickerType="PickerType";
    public static final String PickerType_Select="Select";
    public static final String PickerType_Table="Table";
    public static final String PickerType_Custom="Custom";
    public static final String PickerUpdateAction="PickerUpdateAction";
    public static final String FilteredDataVariableName="FilteredDataVariableName";
    public static final String PickerHeight="PickerHeight";
    public static final String PickerWidth="PickerWidth";
    public static final String EnableDataPaging="EnableDataPaging";
    public static final String RowsPerPage="RowsPerPage";
  };

  /**
   * Assigned during the Construction pass and read later by makeHelper and handleModification;
   * pickerUpdateAction and filteredDataVariableName are assigned only for non-empty, non-Select
   * picker types.
   */
  private String pickerType;
  private String pickerUpdateAction;
  private String filteredDataVariableName;
  private String name;
  private String helperName;
  private String getRowValueMethodName;
  private String pickerRowPageLocation;
  private String vnfName;
  private String valueElement;

  /**
   * Creates the helper whose getScriptAttribute method supplies the onkeyup handler, so it must
   * run before that attribute is set. The helper name starts from name and is passed through
   * generateUniqueName.
   */
  private void makeHelper(BuilderInputs builderInputs, WebApp webApp) {
      // create the backing helper that holds the private data
      // for this incremental search
      helperName = name;
      if (helperName == null || helperName.length() == 0)
          helperName = "incrementalSearch";
      helperName = webApp.generateUniqueName(helperName);

      BuilderHelperUtil util = new BuilderHelperUtil(webApp, helperName, "com.valvatia.builders.webapp.methods.IncrementalSearchHelper", builderInputs);

      // Values, MaxResults, PickerWidth and PickerHeight go in as typed indirect references, while
      // the other inputs use the one-argument property form.
      util.addIndirectReference(IncrementalSearchBuilder.Constants.Values, "Object");
      util.setHelperProperty(IncrementalSearchBuilder.Constants.Name);
      util.setHelperProperty(IncrementalSearchBuilder.Constants.ValueElement);

      util.setHelperProperty(IncrementalSearchBuilder.Constants.FilterMode);
      util.addIndirectReference(IncrementalSearchBuilder.Constants.MaxResults, "String");
      util.setHelperProperty(IncrementalSearchBuilder.Constants.LookupTable);
      util.setHelperProperty(IncrementalSearchBuilder.Constants.ComparisonType);

      util.setHelperProperty(IncrementalSearchBuilder.Constants.PickerType);
      
      // These two values are passed explicitly because doBuilderCall computes them rather than
      // reading them straight from an input. FilteredDataVariableName is skipped when no filtered
      // variable was planned (empty or Select picker type).
      util.setHelperProperty("PickerUpdateAction", pickerUpdateAction);
      if (filteredDataVariableName != null)
          util.setHelperProperty("FilteredDataVariableName", filteredDataVariableName);
      util.addIndirectReference(IncrementalSearchBuilder.Constants.PickerWidth, "String");
      util.addIndirectReference(IncrementalSearchBuilder.Constants.PickerHeight, "String");
  }

  public void doBuilderCall(GenContext genContext, WebApp webApp,
          BuilderCall builderCall, BuilderInputs builderInputs, PageLocation pageLocation) {
      // The first call arrives in Construction, does the creation work and re-queues itself for
      // Modification. Every call in any other phase goes to handleModification.
      if (genContext.getGenerationPhase().equals("Construction")) {

          // creation by adding an onkeyup event to the item chosen on the 
          // page. The rest of the work is deferred to the modification pass
          genContext.deferBuilderCall("Modification", builderCall);

          // Stored in fields rather than locals because handleModification needs name-derived
          // values and valueElement in the later pass.
          name = builderInputs.getString(IncrementalSearchBuilder.Constants.Name, null);
          valueElement = builderInputs.getString(IncrementalSearchBuilder.Constants.ValueElement, null);
          pickerType = builderInputs.getString(IncrementalSearchBuilder.Constants.PickerType, null);
          String schemaPath = builderInputs.getString("XMLType", null);
          boolean enableDataPaging = builderInputs.getBoolean(IncrementalSearchBuilder.Constants.EnableDataPaging, false);
          String rowsPerPage = builderInputs.getString(IncrementalSearchBuilder.Constants.RowsPerPage, null);

          // An empty Name input gets a generated unique name. The picker view name is derived from
          // it, for example name "city" gives vnfName "cityPickerView".
          if (StringUtil.isEmpty(name))
              name = webApp.generateUniqueName("incrementalSearch");
          vnfName = StringUtil.strcat(name, "PickerView");

          // get things ready by creating likely generated artifacts. This will help with MOD
          // builders that attempt to modify these templates that may not have been created yet.
          if (!StringUtil.isEmpty(pickerType) && !pickerType.equals(IncrementalSearchBuilder.Constants.PickerType_Select)) {
              // A Custom picker takes its update action from the inputs, while a Table picker gets
              // a generated name such as one built from "cityPickerView_ShowResults". Both get a
              // unique filtered data variable name built from "cityFilteredData".
              if (pickerType.equals(IncrementalSearchBuilder.Constants.PickerType_Custom))
                  pickerUpdateAction = builderInputs.getString(IncrementalSearchBuilder.Constants.PickerUpdateAction, null);
              else
                  pickerUpdateAction = webApp.generateUniqueName(StringUtil.strcat(vnfName, "_ShowResults"));
              filteredDataVariableName = webApp.generateUniqueName(StringUtil.strcat(name, "FilteredData"));
          }

          // Must follow the assignments above, since makeHelper passes pickerUpdateAction and
          // filteredDataVariableName to the helper.
          makeHelper(builderInputs, webApp);

          AttributeSetter as = new AttributeSetter(builderCall, genContext);
          as.setName(name);
          as.setPageLocation(pageLocation);
          as.setAttributeName("onkeyup");
          // The attribute value is a MethodCall reference to the helper created in makeHelper, so
          // the key handler text comes from that helper at runtime.
          as.setAttributeValue("${MethodCall/"+helperName+".getScriptAttribute}");
          as.invokeBuilder();

          as = new AttributeSetter(builderCall, genContext);
          // The suffix keeps this setter's name distinct from the onkeyup setter, which already
          // uses name.
          as.setName(StringUtil.strcat(name, "DisableAutocomplete"));
          as.setPageLocation(pageLocation);
          as.setAttributeName("autocomplete");
          as.setAttributeValue("off");
          as.invokeBuilder();

          // a script to support incremental lookup is always needed
          ClientJavaScript scpt = new ClientJavaScript(builderCall, genContext);
          scpt.setName(name);
          scpt.setPageLocationType("Explicit");

          // The script is inserted before the control under an insert named after the control plus
          // "Script". Non-Select pickers link the dynsearch support script, while Select or empty
          // types link the incrementalsearch one.
          PageLocation scptLocation = PageLocationConstructor.addInsert(pageLocation, "Before", name + "Script");
          scpt.setPageLocation(scptLocation);
          scpt.setScriptSourceType("Link");
          if (!StringUtil.isEmpty(pickerType) && !pickerType.equals(IncrementalSearchBuilder.Constants.PickerType_Select))
              scpt.setScriptExternalLocation("/factory/clientjavascript/dynsearch/support.js");
          else
              scpt.setScriptExternalLocation("/factory/clientjavascript/incrementalsearch/support.js");
          scpt.invokeBuilder();

          // Only non-Select pickers have a filtered variable name here. The variable is request
          // scoped and typed by the XMLType input, which may be null.
          if (!StringUtil.isEmpty(filteredDataVariableName)) {
              Variable filteredDataVar = webApp.addVariable(filteredDataVariableName, "XMLData");
              filteredDataVar.setSchemaPath(schemaPath);
              filteredDataVar.setPersistFlag(Variable.PERSIST_REQUEST_SCOPE);
          }

          String eventName = null;
          // Table and Custom pickers both declare a client-only event "<name>PickerItemSelected"
          // with a String argument "value". An optional second String argument is added when
          // AdditionalEventArgumentName is set.
          if (!StringUtil.isEmpty(pickerType) && (pickerType.equals(IncrementalSearchBuilder.Constants.PickerType_Table) || pickerType.equals(IncrementalSearchBuilder.Constants.PickerType_Custom))) {

              eventName = StringUtil.strcat(name, "PickerItemSelected");

              EventDeclaration decl = new EventDeclaration(builderCall, genContext);
              decl.setName(eventName);
              decl.setEventName(eventName);
              decl.setClientSideDelivery(true);
              decl.setServerDelivery(false);
              IXml itemSelectedArgs;
              try {
                  itemSelectedArgs = XmlUtil.parseXml("<Arguments><Argument><Name>value</Name><Type>String</Type></Argument></Arguments>");
              } catch (Exception e) {
                  throw new WrappedException(e);
              }
              String additionalArgument = builderInputs.getString("AdditionalEventArgumentName", null);
              if (!StringUtil.isEmpty(additionalArgument)) {
                  IXml arg = itemSelectedArgs.addChildElement("Argument");
                  arg.setText("Name", additionalArgument);
                  arg.setText("Type", "String");
              }
              decl.setArguments(itemSelectedArgs);
              decl.invokeBuilder();

              ClientEventHandler handler = new ClientEventHandler(builderCall, genContext);
              // The handler is inserted before the control and forwards the selected value to the
              // client-side selectItem call.
              PageLocation handlerLoc = PageLocationConstructor.addInsert(pageLocation, "Before", "PickerItemSelectedHandler");
              handler.setPageLocation(handlerLoc);
              handler.setEvent(eventName);
              handler.setActionType("Script");
              handler.setScript("wpf_dynsearch.selectItem(this.value)");
              handler.invokeBuilder();
          }

          // A Table picker is a view-and-form over the filtered data variable. Its view method
          // does nothing, so paging only walks data already held in that variable.
          if (!StringUtil.isEmpty(pickerType) && pickerType.equals(IncrementalSearchBuilder.Constants.PickerType_Table)) {
              // create a noop action
              String noOpMethodName = webApp.generateUniqueName(StringUtil.strcat(name, "NoOpAction"));
              Method noOpMethod = webApp.addMethod(noOpMethodName);
              noOpMethod.setReturnType("void");
              noOpMethod.setBody("{ /* intentionally no effect */ }");
              noOpMethod.setVisibility(WebAppObject.SOMETIMES_VISIBLE);

              // the delegated action is empty, but we want a caching table for more efficient
              // pagination through long lists - so this becomes an empty action invoking a
              // Table Picker
              ViewAndForm vnf = new ViewAndForm(builderCall, genContext);
              vnf.initializeBuilderInputs();
              vnf.setName(vnfName);
              vnf.setViewMethod(noOpMethodName);
              vnf.setViewVariable(StringUtil.strcat("Variables/", filteredDataVariableName));
              vnf.setCreateMain(false);
              vnf.setEnableDataPaging(enableDataPaging);
              vnf.setUsePartialRefreshForPaging(enableDataPaging);
              vnf.setRowsPerPage(rowsPerPage);
              vnf.invokeBuilder();

              AttributeSetter setter = new AttributeSetter(builderCall, genContext);
              // Targets the BODY element and the vf_view_container element of the generated
              // "<vnfName>_ViewPage" and clears their margin and padding.
              setter.setPageLocation(StringUtil.strcat("(Page ", vnfName, "_ViewPage XPath //BODY, Page ", vnfName, "_ViewPage NameSearch vf_view_container)"));
              setter.setAttributeName("style");
              setter.setAttributeValue("margin:0px;padding:0px");
              setter.invokeBuilder();

              // Only the name is reserved now. The method itself is created in the Modification
              // pass, once the repeated region's loop variable can be looked up.
              getRowValueMethodName = webApp.generateUniqueName(StringUtil.strcat(name, "PickerGetCurrentRowValue"));

              // link the view up to the picker event
              HTMLEventAction evt = new HTMLEventAction(builderCall, genContext);
              // Clicking a DataContainer row fires the item-selected event. Its value argument
              // maps to the row-value method's result, and an additional argument's value defaults
              // to an empty string.
              pickerRowPageLocation = StringUtil.strcat("Page ", vnfName, "_ViewPage NameSearch DataContainer");
              evt.setPageLocation(pickerRowPageLocation);
              evt.setEventName("onclick");
              evt.setAction(StringUtil.strcat("fire", eventName));

              try {
                  IXml mappings = XmlUtil.parseXml(StringUtil.strcat("<Mappings><Mapping><Name>value</Name><Value>${MethodCall/", getRowValueMethodName, "}</Value></Mapping></Mappings>"));
                  String additionalArgument = builderInputs.getString("AdditionalEventArgumentName", null);
                  if (!StringUtil.isEmpty(additionalArgument)) {
                      IXml arg = mappings.addChildElement("Mapping");
                      arg.setText("Name", additionalArgument);
                      arg.setText("Value", builderInputs.getString("AdditionalEventArgumentValue", ""));
                  }
                  evt.setInputMappings(mappings);
              } catch (Exception badParse) {
                  throw new WrappedException(badParse);
              }
              evt.invokeBuilder();
          }

          // Ends the Construction pass so that handleModification runs only when the deferred call
          // comes back.
          return;
      }

      // let handle any modification work (e.g. fill in the repeat loop access variable name)
      handleModification(genContext, webApp, builderCall, builderInputs, pageLocation);
  }

  private void handleModification(GenContext genContext, WebApp webApp,
          BuilderCall builderCall, BuilderInputs builderInputs, PageLocation pageLocation) {
      // Only Table pickers have a row-value method to generate, since only they created a view
      // page and reserved getRowValueMethodName.
      if (!StringUtil.isEmpty(pickerType) && pickerType.equals(IncrementalSearchBuilder.Constants.PickerType_Table)) {
          String loopVarName = null;

          // find the loop variable of the repeated region that holds the picker's data container
          PageLocation base = new SinglePage(webApp, StringUtil.strcat(vnfName, "_ViewPage"));
          // Finds each DataContainer location on the picker view page and checks it against the
          // page's "valvatia.RepeatedRegions" set. The first region that contains it supplies the
          // loop variable, while missing pages or pages without that property are skipped.
          PageLocation pl = PageLocationConstructor.addSearch(base, "NameSearch", "DataContainer");
          Iterator iEntry = pl.getLocations().iterator();
          while (iEntry.hasNext()) {
              PageLocationEntry entry = (PageLocationEntry) iEntry.next();
              IXml loc = entry.getLocation();
              Page page = webApp.getPage(entry.getPage().getName());
              if (page == null)
                  continue;
              Set locs = (Set) page.getProperty("valvatia.RepeatedRegions");
              if (locs == null)
                  continue;
              Iterator iLoc = locs.iterator();
              while (iLoc.hasNext()) {
                  IXml repeatedLoc = (IXml) iLoc.next();
                  if (XmlUtil.isContainedWithin(loc, repeatedLoc)) {
                      loopVarName = getRepeatedRegionLoopVariableName(webApp, repeatedLoc);
                      break;
                  }
              }
              // Also leaves the outer loop, so the first matching region wins.
              if (loopVarName != null)
                  break;
          }

          // got everything available to generate the delegate method now
          Method getRowValue = webApp.addMethod(getRowValueMethodName);
          getRowValue.setReturnType("String");
          CodeFormatter cf = new CodeFormatter();
          cf.addLine("{");
          // For example, a loop variable "cityLoop" and valueElement "Code" produce a body
          // returning getXmlText("cityLoop", "Code"), the element text of the current row.
          cf.addLine("return webAppAccess.getVariables().getXmlText(\"" + loopVarName + "\", \"" + valueElement + "\");");
          cf.addLine("}");
          getRowValue.setBody(cf.toString());
          getRowValue.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
      }
  }

  /**
   * Looks up the Variable registered for this repeated region in the
   * "valvatia.RepeatedRegionLoopVariables" map on the web app. Returns null when the map or the
   * entry is absent.
   */
  private String getRepeatedRegionLoopVariableName(WebApp webApp,
          IXml repeatedLoc) {
      Map vars = (Map) webApp.getProperty("valvatia.RepeatedRegionLoopVariables");
      if (vars != null) {
          Variable var = (Variable) vars.get(repeatedLoc);
          if (var != null)
              return var.getName();
      }
      return null;
  }

}
