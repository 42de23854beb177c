/*
 * Generates, at build time, what is needed to copy data from one XML variable into another
 * according to a mapping. doBuilderCall reads the inputs and checks that both variables exist. It
 * then calls buildTransforms, which turns the node mapping rows into a "transforms" document and
 * hands the child mapping rows to buildChildTransforms. That document is stored in a hidden
 * variable named by getTransformsVariableName. Last, doBuilderCall writes the body of a
 * "<Name>CallCopy" method and registers the "<Name>CopyHelper" variable through makeHelper, which
 * that generated body looks up by name. The build methods share state through the instance fields,
 * so doBuilderCall must set those fields before buildTransforms runs.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.Iterator;

public class TransformCopyBuilder implements WebAppBuilder {

    /**
     * Source and target paths from the inputs; buildTransforms writes each one with a leading "/".
     */
    private String sourceXPath;
    private String targetXPath;
    /**
     * Rows of the NodeMapping input; each row with a source becomes one "node" entry.
     */
    private IXml nodeMappings;
    /**
     * Rows of the LeafNodeMapping input; they are attached only to the last "node" entry.
     */
    private IXml childMappings;
    /**
     * Result of buildTransforms, later stored as the value of the hidden transforms variable.
     */
    private IXml transforms;
    /**
     * doBuilderCall sets this to true on every call, so child mappings are built whenever a node
     * entry exists.
     */
    private boolean doChildMappings;
    /**
     * Kept so that buildTransforms and buildChildTransforms can add warnings and errors to the
     * current call.
     */
    private BuilderCall builderCall;
    /**
     * When true, a child row that has no target is copied under its own source name instead of
     * being ignored.
     */
    private boolean copyNonMatchingChildNodes;

    
    /**
     * Registers a hidden helper variable of class TransformCopyDataHelper under Name +
     * "CopyHelper", the same name the generated CallCopy body fetches, so the two suffixes must
     * stay in step. Target and source variable names are added as String indirect references, and
     * Name, ClearTargetVarFirst and FitToSchema are stored as helper properties. FitToSchema falls
     * back to "true" when the input is absent.
     */
    private void makeHelper(BuilderInputs builderInputs, WebApp webApp) {
        String helperName = builderInputs.getString(Constants.Name, null);
        // A missing Name input gives the null default here, and string concatenation then yields
        // "nullCopyHelper".
        helperName += "CopyHelper";

        BuilderHelperUtil util = new BuilderHelperUtil(webApp, helperName, "com.valvatia.builders.webapp.TransformCopyDataHelper",
                builderInputs);
        util.setHelperProperty(Constants.Name);
        util.addIndirectReference(Constants.TargetVariable, "String");
        util.addIndirectReference(Constants.SourceVariable, "String");
        util.setHelperProperty(Constants.ClearTargetVarFirst);
        util.setHelperProperty(Constants.FitToSchema,
                builderInputs.getString(Constants.FitToSchema, String.valueOf(Boolean.TRUE)));
        webApp.getVariable(helperName).setHidden(true);
    }

    /**
     * Shared by this builder, which creates the variable, and by TransformCopyDataHelper, which
     * reads it at runtime; for example "orders" gives "orders_transforms".
     */
    public static String getTransformsVariableName(String buildername) {
        return buildername + "_transforms";
    }
    
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        this.builderCall = builderCall;

        String name = builderInputs.getString(Constants.Name, null);
        String targetVariable = builderInputs.getString(Constants.TargetVariable, null);
        String sourceVariable = builderInputs.getString(Constants.SourceVariable, null);
        // The input key behind this constant is "CopyNonMatchingSourceNodes"; the value defaults
        // to false when absent.
        copyNonMatchingChildNodes = builderInputs.getBoolean(Constants.CopyNonMatchingChildNodes, false);
        Variable v;
        
        doChildMappings = true;
        sourceXPath = builderInputs.getString(Constants.SourceXPath, null);
        targetXPath = builderInputs.getString(Constants.TargetXPath, null);
        nodeMappings = builderInputs.getXml(Constants.NodeMapping, null);
        childMappings = builderInputs.getXml(Constants.LeafNodeMapping, null);

        // Generation only proceeds when both variables exist; otherwise a single error names the
        // missing one.
        if (webApp.getVariable(sourceVariable) != null && webApp.getVariable(targetVariable) != null) {

            // create variable to hold the transform
            v = webApp.getVariable(targetVariable);
            // s1 holds the target schema path and s2 the source schema path; they are used only in
            // the Information text, in the order source, s2, target, s1.
            String s1 = v.getSchemaPath();
            v = webApp.getVariable(sourceVariable);
            String s2 = v.getSchemaPath();

            // Must run before setValue below, because it fills the transforms field that the
            // variable stores.
            buildTransforms();
            
            // Hidden XMLData variable holding the mapping document; TransformCopyDataHelper loads
            // it by this same name.
            v = webApp.addVariable(getTransformsVariableName(name), "XMLData");
            v.setHidden(true);
            v.setValue(transforms);
            String msg = Messages.getString("TransformCopyBuilder.1");
            v.putProperty("Information", StringUtil.printf(msg, new Object[] { sourceVariable, s2, targetVariable, s1 }));
            
            // now create the method
            Method method = webApp.addMethod(name + "CallCopy");
            // Builds a body that fetches the helper from the variable "<name>CopyHelper", calls
            // invoke on it, and wraps any exception in WebAppRuntimeException. With name "orders"
            // the body declares ordersHelper and looks up "ordersCopyHelper".
            StringBuffer buffer = new StringBuffer("{\n");
            buffer.append("com.valvatia.builders.webapp.TransformCopyDataHelper ");
            buffer.append(name);
            buffer.append("Helper=(com.valvatia.builders.webapp.TransformCopyDataHelper)webAppAccess.getVariables().getVariable(");
            buffer.append("\"");
            buffer.append(name);
            buffer.append("CopyHelper\").getValue();\n");
            buffer.append("try{\n");
            buffer.append(name);
            buffer.append("Helper.invoke(webAppAccess);\n");
            buffer.append("}\n");
            buffer.append("catch(Exception e){\n");
            buffer.append("throw new com.valvatia.webapp.engine.WebAppRuntimeException(e);\n");
            buffer.append("}\n}\n");

            method.setBody(buffer.toString());
            
            // Registers the variable that the generated method body reads.
            makeHelper(builderInputs, webApp);
        }
        else {
            String msg = Messages.getString("TransformCopyBuilder.VariableNotFound");
            // The source is checked first, so when both variables are missing only the source name
            // is reported.
            if (webApp.getVariable(sourceVariable) == null){
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR,StringUtil.printf(msg, new Object[] { sourceVariable }));
            }
            else{ 
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR,StringUtil.printf(msg, new Object[] { targetVariable }));
            }
        }
        
    }

    // loop through the UI tables, and build the map info
    private void buildTransforms() {

        // Builds a single "transform" of type "map" whose source and target paths get a leading
        // "/". For example, a sourceXPath of "Orders/Order" becomes "/Orders/Order", and a null
        // path becomes "/null".
        IXml transmap = XmlUtil.create("transform");

        transmap.setAttribute("type", Constants.MAPPING_DETAIL_MAP);
        transmap.addChildWithText(Constants.MAPPING_SOURCE_PATH_ELEMENT, "/" + sourceXPath);
        transmap.addChildWithText(Constants.MAPPING_TARGET_PATH_ELEMENT, "/" + targetXPath);

        IXml detail = transmap.addChildElement(Constants.MAPPING_DETAIL_ELEMENT);
        IXml n;
        // Tracks the node entry added most recently; buildChildTransforms attaches child rows only
        // to this one.
        IXml lastNode=null;
        Iterator iter = nodeMappings.getChildren().iterator();
        while (iter.hasNext()) {
            n = (IXml) iter.next();
            String source = n.getText(Constants.MAPPING_SOURCE_PATH_ELEMENT);
            String target = n.getText(Constants.MAPPING_TARGET_PATH_ELEMENT);
            // Boolean.valueOf is true only for the text "true", ignoring case; a missing element
            // gives false.
            Boolean matchEmpty = Boolean.valueOf(n.getText("matchEmptyText"));
            Boolean removeAttributes = Boolean.valueOf(n.getText(Constants.MAPPING_DETAIL_REMOVEATTRIBUTES));
            String matchType = n.getText("matchMethod");

            // A row without a source adds no entry. It raises a warning when the target is also
            // empty, and an error naming the target when only the target is set.
            if (source == null || source.equals("")) {
                if (target == null || target.equals("")) {
                    builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("TransformCopyBuilder.0"));
                }
                else{
                    String msg = Messages.getString("TransformCopyBuilder.2");
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, new Object[] { target }));
                }
                continue;
            }
            // A source with no target becomes a node whose action is "ignore". The else branch
            // instead writes the target as "dest". Both branches set the same match attributes.
            if (target == null || target.equals("")) {
                lastNode = detail.addChildElement(Constants.MAPPING_DETAIL_NODE);
                lastNode.setAttribute(Constants.MAPPING_DETAIL_NAME, source);
                lastNode.setAttribute(Constants.MAPPING_DETAIL_ACTION, Constants.MAPPING_DETAIL_IGNORE);

				if (matchEmpty.booleanValue())
					lastNode.setAttribute(Constants.MAPPING_DETAIL_MATCHEMPTYTEXT, "true");
				if (removeAttributes.booleanValue())
					lastNode.setAttribute(Constants.MAPPING_DETAIL_REMOVEATTRIBUTES, "true");
				// parentGetChildText also copies the source and target element names to match, and
				// customMethod copies the method name. Any other value, including a missing one,
				// is written as "default".
				if (Constants.MAPPING_DETAIL_PARENTGETCHILDTEXT.equals(matchType)) {
					lastNode.setAttribute(Constants.MAPPING_DETAIL_MATCHTYPE, Constants.MAPPING_DETAIL_PARENTGETCHILDTEXT);
					lastNode.setAttribute(
							Constants.MAPPING_DETAIL_SOURCEELEMENTTOMATCH,
							n.getText(Constants.MAPPING_DETAIL_SOURCEELEMENTTOMATCH));
					lastNode.setAttribute(
							Constants.MAPPING_DETAIL_TARGETELEMENTTOMATCH,
							n.getText(Constants.MAPPING_DETAIL_TARGETELEMENTTOMATCH));
				} else if (Constants.MAPPING_DETAIL_CUSTOM_METHOD.equals(matchType)) {
					lastNode.setAttribute(Constants.MAPPING_DETAIL_MATCHTYPE, Constants.MAPPING_DETAIL_CUSTOM_METHOD);
					lastNode.setAttribute(Constants.MAPPING_DETAIL_CUSTOM_METHOD, n.getText(Constants.MAPPING_DETAIL_CUSTOM_METHOD));
				} else
					lastNode.setAttribute(Constants.MAPPING_DETAIL_MATCHTYPE, Constants.MAPPING_DETAIL_DEFAULT);

            } else{
                // Mapped node: the source name becomes "name" and the target becomes "dest".
                lastNode = detail.addChildElement(Constants.MAPPING_DETAIL_NODE);
                lastNode.setAttribute(Constants.MAPPING_DETAIL_NAME, source);
                lastNode.setAttribute(Constants.MAPPING_DETAIL_DEST, target);

		        if (matchEmpty.booleanValue())
		            lastNode.setAttribute(Constants.MAPPING_DETAIL_MATCHEMPTYTEXT, "true");
				if (removeAttributes.booleanValue())
					lastNode.setAttribute(Constants.MAPPING_DETAIL_REMOVEATTRIBUTES, "true");
		        // Same match-type selection as in the ignore branch, so a change to one branch
		        // should be made in both.
		        if (Constants.MAPPING_DETAIL_PARENTGETCHILDTEXT.equals(matchType)) {
		            lastNode.setAttribute(Constants.MAPPING_DETAIL_MATCHTYPE, Constants.MAPPING_DETAIL_PARENTGETCHILDTEXT);
		            lastNode.setAttribute(
		                    Constants.MAPPING_DETAIL_SOURCEELEMENTTOMATCH,
		                    n.getText(Constants.MAPPING_DETAIL_SOURCEELEMENTTOMATCH));
		            lastNode.setAttribute(
		                    Constants.MAPPING_DETAIL_TARGETELEMENTTOMATCH,
		                    n.getText(Constants.MAPPING_DETAIL_TARGETELEMENTTOMATCH));
		        } else if (Constants.MAPPING_DETAIL_CUSTOM_METHOD.equals(matchType)) {
		            lastNode.setAttribute(Constants.MAPPING_DETAIL_MATCHTYPE, Constants.MAPPING_DETAIL_CUSTOM_METHOD);
		            lastNode.setAttribute(Constants.MAPPING_DETAIL_CUSTOM_METHOD, n.getText(Constants.MAPPING_DETAIL_CUSTOM_METHOD));
		        } else
		            lastNode.setAttribute(Constants.MAPPING_DETAIL_MATCHTYPE, Constants.MAPPING_DETAIL_DEFAULT);
            }
        }

        // The root is created only after the loop and holds the one transform built above.
        transforms = XmlUtil.create("transforms");
        transforms.addChildElement(transmap);

        // Child mappings go only to the last node entry created; if every row was skipped, no
        // child entries are built.
        if (doChildMappings && lastNode != null) {
            buildChildTransforms(lastNode);
        }
    }

    /**
     * Adds one "child" element under the given node for each row that has a source. A row with a
     * source but no target gets "dest" set to its own source when copyNonMatchingChildNodes is
     * true, and action "ignore" otherwise. Repeated source or target names raise warnings, but the
     * rows are still added.
     */
    private void buildChildTransforms(IXml node) {
        IXml n = null;
        HashMap sourceNamesUsed = new HashMap();
        HashMap targetNamesUsed = new HashMap();
        Iterator iter = childMappings.getChildren().iterator();
        while (iter.hasNext()) {
            n = (IXml) iter.next();
            String source = n.getText(Constants.MAPPING_SOURCE_PATH_ELEMENT);
            String target = n.getText(Constants.MAPPING_TARGET_PATH_ELEMENT);
            String customcopy = n.getText("customCopyMethod");
            String mergeDups = n.getText("mergeDups");
            // Reset so that a non-null n below means this row actually added a child.
            n = null;

            if (source != null && !source.equals("")) {
                if (target == null || target.equals("")) {
                    n = node.addChildElement("child");
                    n.setAttribute(Constants.MAPPING_DETAIL_NAME, source);
                    if (copyNonMatchingChildNodes) {
                        n.setAttribute(Constants.MAPPING_DETAIL_DEST, source);
                    }
                    else{
                        n.setAttribute(Constants.MAPPING_DETAIL_ACTION, Constants.MAPPING_DETAIL_IGNORE);
                    }
                }
                else{
                    n = node.addChildElement("child");
                    n.setAttribute(Constants.MAPPING_DETAIL_NAME, source);
                    n.setAttribute(Constants.MAPPING_DETAIL_DEST, target);
                }
            }

            // customCopyMethod is copied only when it is non-empty, and mergeDups only when it is
            // exactly "true".
            if (n != null && customcopy != null && !customcopy.equals("")) {
                n.setAttribute("customCopyMethod", customcopy);
            }
            if (n != null && "true".equals(mergeDups)) {
                n.setAttribute("mergeDups", mergeDups);
            }

            // The maps serve as sets. For example, two rows with source "price" add two children,
            // and the second one triggers warning TransformCopyBuilder.3.
            if (source != null && !source.equals("")) {
                if (sourceNamesUsed.containsKey(source)) {
                    String msg = Messages.getString("TransformCopyBuilder.3");
                    builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(msg, new Object[] { source }));
                }
                sourceNamesUsed.put(source, source);
            }
            // Targets are counted even for rows without a source, which add no child but can still
            // cause a duplicate-target warning.
            if (target != null && !target.equals("")) {
                if (targetNamesUsed.containsKey(target)) {
                    String msg = Messages.getString("TransformCopyBuilder.4");
                    builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(msg, new Object[] { target }));
                }
                targetNamesUsed.put(target, target);
            }
        }

    }

    /**
     * The first group are builder input names; the second group are the element, attribute and
     * value names that buildTransforms and buildChildTransforms write into the mapping document.
     */
    public static interface Constants {

		// external constants
		String Name = "Name";
		String TargetVariable = "TargetVariable";
		String ClearTargetVarFirst = "ClearTargetVarFirst";
		String SourceVariable = "SourceVariable";
		String SourceXPath = "SourceXPath";
		String TargetXPath = "TargetXPath";
		String NodeMapping = "NodeMapping";
		String KeepNodes = "KeepNodes";
		String ShowHideAttributeMappings = "ShowHideAttributeMappings";
		String AttributeMapping = "AttributeMapping";
		String ShowHideParentNodeMappings = "ShowHideParentNodeMappings";
		String LeafNodeMapping = "LeafNodeMapping";
		String ShowChildNodeMapping = "ShowChildNodeMapping";
		String CopyNonMatchingChildNodes = "CopyNonMatchingSourceNodes";
		String ClearAllChildMappings = "ClearAllChildMappings";
		String FitToSchema = "FitToSchema";

		// constants for the generated xml to describe the mappings
		String MAPPING_DETAIL_DEST = "dest";
		String MAPPING_DETAIL_MATCHEMPTYTEXT = "matchEmpty";
		String MAPPING_DETAIL_REMOVEATTRIBUTES = "removeAttributes";
		String MAPPING_DETAIL_ACTION = "action";
		String MAPPING_DETAIL_MATCHTYPE = "matchType";
		String MAPPING_DETAIL_PARENTGETCHILDTEXT = "parentGetChildText";
		String MAPPING_DETAIL_SOURCEELEMENTTOMATCH = "sourceElementToMatch";
		String MAPPING_DETAIL_TARGETELEMENTTOMATCH = "targetElementToMatch";
		String MAPPING_DETAIL_CUSTOM_METHOD = "customMethod";

		String MAPPING_DETAIL_NAME = "name";
		String MAPPING_DETAIL_ELEMENT = "detail";
		String MAPPING_SOURCE_PATH_ELEMENT = "source";
		String MAPPING_TARGET_PATH_ELEMENT = "target";
		String MAPPING_DETAIL_NODE = "node";
		String MAPPING_DETAIL_MAP = "map";
		String MAPPING_DETAIL_IGNORE = "ignore";
		String MAPPING_DETAIL_DEFAULT = "default";

	}

}
