/*
 * Configures a service documentation report and hands the rest of the work to
 * ImportedModelBuilder. doBuilderCall reads the selection inputs into fields and fills defaults
 * for the model name, unique pattern and name. It then registers a helper that carries the
 * selection properties, checks the model pattern at design time, and calls the superclass.
 * getInputValue answers names that carry INPUT_PREFIX by supplying defaults for flags and page
 * URLs, and by building method bodies that call the helper named by helperName, which is only set
 * once makeHelper has run.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ServiceDocumentationBuilder 
  extends ImportedModelBuilder  {

  /**
   * Names starting with this prefix are answered from this builder's own inputs with the prefix
   * stripped; for example "servicedocumentationbaseps_CreateMain" reads the input "CreateMain".
   */
  protected static final String INPUT_PREFIX = "servicedocumentationbaseps_";
  protected static final int INPUT_PREFIX_LENGTH =
               INPUT_PREFIX.length();

  /**
   * Set by makeHelper and embedded by getInputValue in the generated method bodies, so those
   * bodies reflect whatever name the helper was registered under.
   */
  protected String helperName;
  protected String name;
  protected String modelSelection;
  protected String serviceModelName; 
  protected String reportType;
  protected boolean createMain;
  
  /**
   * Registers a ServiceDocumentationHelper under the Name input and copies six inputs onto it as
   * properties. Because doBuilderCall fills an empty Name with "ServiceDocumentation" first, the
   * "builderHelper" fallback applies only if Name still reads as null.
   */
  private void makeHelper(BuilderInputs bi, WebApp webApp) {
    helperName = bi.getString("Name", null);
    if(helperName == null)
      helperName = "builderHelper";
    BuilderHelperUtil bhu = new BuilderHelperUtil(
                   webApp,
                   helperName,
                   "com.valvatia.builders.webapp.methods.ServiceDocumentationHelper",
                   bi);
    bhu.setHelperProperty("Name");
    bhu.setHelperProperty("ServiceModelName");
    bhu.setHelperProperty("ReportType");
    bhu.setHelperProperty("ModelSelection");
    bhu.setHelperProperty("ServiceModelPattern");
    bhu.setHelperProperty("SingleServiceName");
  }
  
  public void doBuilderCall(
                    GenContext gContext,
                    WebApp webApp,
                    BuilderCall bc,
                    BuilderInputs bi) {
    // These fields are read before the defaults below are written, so name keeps the caller's raw
    // value and may be null even though the Name input is later defaulted.
    this.name =  bi.getString(Constants.Name, null);
    this.modelSelection =  bi.getString(Constants.ModelSelection, null);
    this.serviceModelName =  bi.getString(Constants.ServiceModelName, null);
    this.reportType =  bi.getString(Constants.ReportType, null); 
    this.createMain =  bi.getBoolean(Constants.CreateMain, true); 
    String pattern = bi.getString(Constants.ServiceModelPattern, null);
    bi.setBoolean("SetProfiledInputValues", true);
    
    // Each default replaces only a null or empty value, and the superclass call receives the
    // inputs as changed here.
    ensureBuilderInput(bi, "ModelName", "factory/portletbase/service_documentation_base");
    ensureBuilderInput(bi, "UniquePattern", "_u_");
    ensureBuilderInput(bi, "Name", "ServiceDocumentation");
    
    // Runs after Name has been defaulted, so the helper is registered under the defaulted name.
    makeHelper(bi, webApp);
    
    //report any pattern compiler error
    if (gContext.isDesignTime() && Constants.ServiceModelsMatchingPattern.equals(modelSelection) ) {
      // The pattern is compiled only to surface syntax errors, at design time and only when models
      // are selected by pattern; the compiled Pattern is discarded. An error becomes a message
      // rather than an exception, so super.doBuilderCall still runs.
      try {
        // An unset pattern means no filtering, as in ServiceDocumentationHelper.getWebApps.
        if (pattern != null)
          Pattern.compile(pattern);
      } catch (PatternSyntaxException e) {
        bc.addMessage(BuilderCall.SEVERITY_ERROR, e.getMessage());        
      }
    }
    
    super.doBuilderCall(gContext, webApp, bc, bi);
    
  }
  
  /**
   * Writes defVal only when the input is null or empty (StringUtil.isEmpty); a non-empty value is
   * left as is.
   */
  private void ensureBuilderInput(BuilderInputs bi, String name, String defVal) {
    String val = bi.getString(name, null);
    if(StringUtil.isEmpty(val)) {
      bi.setString(name, defVal);
    }
  }
  
  /**
   * For a prefixed name, returns a fixed or defaulted value for eight known keys; any other
   * prefixed key, and every unprefixed name, falls through to the superclass.
   */
  protected Object getInputValue(BuilderInputs bi, String name) {
    if(name.startsWith(INPUT_PREFIX)) {
      String key = name.substring(INPUT_PREFIX_LENGTH);
      String val = bi.getString(key, null);
      
      // Any value other than "false" yields "true": an empty value too, as doBuilderCall reads a
      // missing CreateMain as true.
      if(key.equals("CreateMain")) {
        if(StringUtil.isEmpty(val))
          return "true";
        if("false".equals(val))
          return "false";
        else
          return "true";
        
      } else if (key.equals("ShowSchemaElements")) {
        // Defaults the opposite way to CreateMain: an empty value gives "false". Only the literal
        // "false" stays false, so "yes" gives "true".
        if(StringUtil.isEmpty(val))
          return "false";
        if("false".equals(val))
          return "false";
        else
          return "true";
        
      } else if(key.equals("OuterPageURL")) {
        // Each page URL key passes a non-empty value through and otherwise returns a default page
        // under factory/pages/ServiceDocumentation.
        if(StringUtil.isEmpty(val))
          return "factory/pages/ServiceDocumentation/outer.html";
        else
          return val;
        
      } else if(key.equals("ModelPageURL")) {
        if(StringUtil.isEmpty(val))
          return "factory/pages/ServiceDocumentation/model.html";
        else
          return val;
        
      } else if(key.equals("ServicePageURL")) {
        if(StringUtil.isEmpty(val))
          return "factory/pages/ServiceDocumentation/service.html";
        else
          return val;
        
      } else if(key.equals("OperationPageURL")) {
        if(StringUtil.isEmpty(val))
          return "factory/pages/ServiceDocumentation/operation.html";
        else
          return val;

      } else if(key.equals("GetWebAppsMethodBody")) {
        // Returns Java source text that calls the helper's getWebApps through webAppAccess; with
        // helperName "ServiceDocumentation" it calls "ServiceDocumentation.getWebApps". The
        // leading ";" is an empty statement.
        String body =
          "{\n" +
          ";    return (Iterator)webAppAccess.callMethod(\""+helperName+".getWebApps\");\n" +
          "}";
        return body;
        
      } else if(key.equals("GetServicesMethodBody")) {
        String body =
          "{\n" +
          ";    return (Iterator)webAppAccess.callMethod(\""+helperName+".getServices\");\n" +
          "}";        
        return body;
      
      } else if(key.equals("UsageText")) {
        // The usage text is always empty for this builder.
        return "";
        
      }    
      
    }
    
    return super.getInputValue(bi, name);
  }

  /**
   * Input names and ModelSelection values; within this class only ServiceModelsMatchingPattern is
   * compared.
   */
  public interface Constants {
    public static final String Name = "Name";
    public static final String ModelSelection = "ModelSelection";
    public static final String ServiceModelName = "ServiceModelName";
    public static final String ServiceModelPattern = "ServiceModelPattern";
    public static final String ReportType = "ReportType";
    public static final String CreateMain ="CreateMain";
    public static final String SingleServiceName = "SingleServiceName";
    
    public static final String ModelName = "ModelName";
    public static final String ThisModel = "ThisModel";
    public static final String AllServiceModels = "AllServiceModels";
    public static final String SpecificModel = "SpecificModel";
    public static final String ServiceModelsMatchingPattern = "ServiceModelsMatchingPattern";
    public static final String Implemented = "Implemented";
    public static final String Used = "Used";
    
  } 

}
