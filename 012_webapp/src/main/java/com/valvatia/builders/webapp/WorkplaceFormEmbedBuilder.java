package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;
import java.util.List;

/**
 * Builder that embeds a Workplace form at a page location of the web app and adds
 * the helper and the XML data instances resolver method it uses.
 */
public class WorkplaceFormEmbedBuilder implements WebAppBuilder {

   /**
    * These strings are the input names read from BuilderInputs. The WorkplaceFormEmbed API class
    * writes the same names, so a rename on one side alone silently drops that input.
    */
   public interface Constants {
      // Builder input element constants
      public static final String Name = "Name";
      public static final String PageLocation = "PageLocation";
      public static final String FormID = "FormID";
      public static final String ScriptID = "ScriptID";
      public static final String FormSource = "FormSource";
      public static final String Height = "Height";
      public static final String Width = "Width";
      public static final String Border = "Border";
      public static final String VSpace = "VSpace";
      public static final String HSpace = "HSpace";
      public static final String Style = "Style";
      public static final String XMLDataInstances = "XMLDataInstances";
      public static final String DetatchID = "DetatchID";
      public static final String RefreshURL = "RefreshURL";
      public static final String TimeToLive = "TimeToLive";
      public static final String RetainViewer = "RetainViewer";
   }

   /**
    * Adds a hidden generated method named after the Name input plus "XMLDataInstancesResolver".
    * For example, Name "myForm" gives "myFormXMLDataInstancesResolver", and a missing Name gives
    * "builderHelperXMLDataInstancesResolver". The method returns one Object[] per child of the
    * XMLDataInstances input.
    */
   private void buildXMLDataInstancesResolver(BuilderInputs builderInputs, WebApp adapter) {
      //--- Get the builder input value(s) ---
      String name = builderInputs.getString(Constants.Name, "builderHelper");

      IXml XMLDataInstancesElem = builderInputs.getXml(Constants.XMLDataInstances, null);

      //--- Create Method ---
      Method method_xmlDataInstancesResolver = adapter.addMethod(name + "XMLDataInstancesResolver");
      method_xmlDataInstancesResolver.setHidden(true);

      // The generated body uses List and ArrayList unqualified, so both imports are needed or the
      // generated method will not compile.
      String import0 = "java.util.List";
      method_xmlDataInstancesResolver.addImport(import0);

      String import1 = "java.util.ArrayList";
      method_xmlDataInstancesResolver.addImport(import1);

      String methodResultType = "List";
      method_xmlDataInstancesResolver.setReturnType(methodResultType);

      // generate code: a list of { name, value, binding } entries, one per data instance
      {
         method_xmlDataInstancesResolver.addLine("{");
         method_xmlDataInstancesResolver.addLine("\tfinal List list = new ArrayList();");

         // With no XMLDataInstances input, or one with no children, the generated method still
         // returns an empty list, never null.
         if (XMLDataInstancesElem != null) {
            List children = XMLDataInstancesElem.getChildren();
            if (children != null && children.size() > 0) {
               Iterator childrenIter = children.iterator();
               while (childrenIter.hasNext()) {
                  IXml DIValElem = (IXml) childrenIter.next();

                  // Each child's Name, Value and Binding text becomes a code expression of the
                  // given type. Value is typed as XML, and the other two as String.
                  String nameDICode = adapter.generateIndirectReference(DIValElem.getText(Constants.Name), "String");
                  String valueDICode = adapter.generateIndirectReference(DIValElem.getText("Value"), "XML");
                  String bindingDICode =
                    adapter.generateIndirectReference(DIValElem.getText("Binding"), "String");

                  // Consumers read the array by position, so the order must stay name, value,
                  // binding. The generated line looks like "list.add( new Object[] {n, v, b} );".
                  String dataInstance = StringUtil.strcat("new Object[] {", nameDICode, ", ", valueDICode, ", ",
                    bindingDICode, "}");
                  method_xmlDataInstancesResolver.addLine(StringUtil.printf("\tlist.add( {0} );", dataInstance));
               }
            }
         }

         method_xmlDataInstancesResolver.addLine("\treturn list;");
         method_xmlDataInstancesResolver.addLine("}");
      }
   }

   /**
    * Add any parameters that may be resolved to a concrete value.
    */
   private void makeHelper(BuilderInputs builderInputs, WebApp adapter) {
      // This uses the same "builderHelper" default as the resolver method, so the helper and the
      // resolver share one name prefix.
      String name = builderInputs.getString(Constants.Name, null);

      if (name == null)
         name = "builderHelper";

      String helperClassName = "com.valvatia.builders.webapp.methods.WorkplaceFormEmbedHelper";

      // FormSource is the only reference typed Object, and every other input here resolves to
      // String.
      BuilderHelperUtil helper = new BuilderHelperUtil(adapter, name, helperClassName, builderInputs);
      helper.setHelperProperty(Constants.Name);
      helper.addIndirectReference(Constants.FormID, "String");
      helper.addIndirectReference(Constants.ScriptID, "String");
      helper.addIndirectReference(Constants.FormSource, "Object");
      helper.addIndirectReference(Constants.Height, "String");
      helper.addIndirectReference(Constants.Width, "String");
      helper.addIndirectReference(Constants.Border, "String");
      helper.addIndirectReference(Constants.VSpace, "String");
      helper.addIndirectReference(Constants.HSpace, "String");
      helper.addIndirectReference(Constants.Style, "String");
      helper.addIndirectReference(Constants.DetatchID, "String");
      helper.addIndirectReference(Constants.RefreshURL, "String");
      helper.addIndirectReference(Constants.TimeToLive, "String");
      helper.addIndirectReference(Constants.RetainViewer, "String");

   }

   /**
    * Inserts the form embedding call at the page location, then builds the XML data
    * instances resolver and the helper.
    * @param genContext The GenContext for generation.
    * @param adapter The current WebApp in which generation is taking place.
    * @param builderCall The BuilderCall being generated.
    * @param builderInputs List of the inputs passed to this builder.
    */
   public void doBuilderCall(GenContext genContext, WebApp adapter, BuilderCall builderCall,
     BuilderInputs builderInputs) {
      // Get builder input element values
      String Name = builderInputs.getString(Constants.Name, "builderHelper");
      IXml PageLocationElem = builderInputs.getXml(Constants.PageLocation, null);

      //  Call the Text builder
      Text textBuilderCall = new Text(builderCall, genContext);
      // A missing PageLocation is passed to the Text builder as null rather than rejected here.
      textBuilderCall.setPageLocation((PageLocationElem == null) ? null : PageLocationElem.cloneElement());
      // Replaces the children of the located element and leaves the element itself in place.
      textBuilderCall.setReplaceContents(true);
      textBuilderCall.setReplaceTargetElement(false);

      // Create and set the text to insert.
      String m = StringUtil.printf("<% webAppAccess.callMethod(\"{0}.embedForm\", out ); %>", Name);
      // At request time the inserted scriptlet calls "<Name>.embedForm" and writes to the page
      // output. For example, Name "myForm" gives "<% webAppAccess.callMethod(\"myForm.embedForm\",
      // out ); %>".
      textBuilderCall.setText(m);

      // Invoke the builder
      textBuilderCall.invokeBuilder();

      ///////////
      // Build XMLDataInstancesResolver
      buildXMLDataInstancesResolver(builderInputs, adapter);

      ///////////
      // Construct Helper
      makeHelper(builderInputs, adapter);

   }
}
