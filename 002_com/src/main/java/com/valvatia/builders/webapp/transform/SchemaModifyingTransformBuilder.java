/*
 * Base for transform builders whose result schema may differ from the source, keeping separate
 * source and result schema paths. The static copySchema methods walk element path data recursively
 * and rebuild it under a SchemaNode, recording each created SchemaElement in pathMap under its
 * XPath ref, together with its attributes and occurrence bounds. checkInputs adds a check of the
 * chosen existing result schema to the base validation. SchemaModifyingInputs reads the result
 * schema options from the builder inputs.
 */
package com.valvatia.builders.webapp.transform;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.xml.schema.AttributePathData;
import com.valvatia.xml.schema.ElementPathData;
import com.valvatia.xml.schema.Schema;

import java.util.Iterator;
import java.util.Map;

public abstract class SchemaModifyingTransformBuilder extends TransformBaseBuilder {

    protected String sourceSchemaPath;

    protected String resultSchemaPath;

    protected String getSourceSchemaPath() {
        return sourceSchemaPath;
    }

    protected String getResultSchemaPath() {
        return resultSchemaPath;
    }

    protected void setSourceSchemaPath(String sourceSchemaPath) {
        this.sourceSchemaPath = sourceSchemaPath;
    }

    protected void setResultSchemaPath(String resultSchemaPath) {
        this.resultSchemaPath = resultSchemaPath;
    }

    /**
     * The minOccurs and maxOccurs strings are applied to the created element. SchemaElement merges
     * them with any bounds already present, keeping the smaller min and the larger max.
     */
    protected static void copySchema(Map <String, SchemaNode> pathMap, ElementPathData elementPathData, SchemaNode schemaNode, String minOccurs, String maxOccurs) {
        String elementName = elementPathData.getName();
        SchemaElement child = null;
        if (elementPathData.getValueType().equals("complex")) { //$NON-NLS-1$
            if (elementPathData.hasChildElements()) {
                // An element with no parent is the top of the copied tree and is added without
                // occurrence bounds. Every nested element gets the bounds passed in.
                if (elementPathData.getParent() == null) {
                    child = schemaNode.addElement(elementName, null);
                } else {
                    child = schemaNode.addElement(elementName, null, minOccurs, maxOccurs);
                }
                pathMap.put(elementPathData.getXPathRef(), child);
                // recurse on this element to add all children
                Iterator < ElementPathData > iterator = elementPathData.getChildElementPathDataList().iterator();
                while (iterator.hasNext()) {
                    ElementPathData childElementPathData = iterator.next();
                    // The three-argument overload works out each child's bounds from that child's
                    // own path data, not from the parent's.
                    copySchema(pathMap, childElementPathData, child);
                }
            } else {
                // A complex element without child elements is added with its base type name, so
                // attributes added below go into a simpleContent extension of that base.
                child = schemaNode.addElement(elementName, elementPathData.getBaseTypeName(), minOccurs, maxOccurs);
                pathMap.put(elementPathData.getXPathRef(), child);
            }

            // add the attributes (if any)
            Iterator < String > attributeIterator = elementPathData.getAttributeXPathRefs().iterator();
            while (attributeIterator.hasNext()) {
                String attributeXPathRef = attributeIterator.next();
                AttributePathData apd = elementPathData.getAttributePathData(attributeXPathRef);
                // This runs for both complex branches, so child is always set here. addAttribute
                // prefixes the value type with "xsd:" and falls back to xsd:string when an
                // existing attribute had a different type.
                child.addAttribute(apd.getName(), apd.getValueType());
            }
        } else {
            // For non-complex elements the value type itself becomes the schema type. The
            // SchemaElement constructor adds the "xsd:" prefix.
            child = schemaNode.addElement(elementName, elementPathData.getValueType(), minOccurs, maxOccurs);
            pathMap.put(elementPathData.getXPathRef(), child);
        }
    }

    protected static void copySchema(Map <String, SchemaNode> pathMap, ElementPathData elementPathData, SchemaNode schemaNode) {
        copySchema(pathMap, elementPathData, schemaNode, getMinOccurs(elementPathData), getMaxOccurs(elementPathData));
    }

    protected static String getMinOccurs(ElementPathData elementPathData) {
        return String.valueOf(elementPathData.getMinOccurs());
    }

    /**
     * Example: a maxOccurs of 5 gives "5" and 1 gives "1", while Integer.MAX_VALUE or 0 gives
     * "unbounded".
     */
    protected static String getMaxOccurs(ElementPathData elementPathData) {
        int maxOccurs = elementPathData.getMaxOccurs();
        // both Integer.MAX_VALUE and 0 are treated as unbounded
        return (maxOccurs == Integer.MAX_VALUE || maxOccurs == 0) ? "unbounded" : String.valueOf(elementPathData.getMaxOccurs()); //$NON-NLS-1$
    }

    /**
     * The result is null when schema or path is null, or when the returned data's XPath ref is not
     * exactly the requested path. Callers therefore only get data that sits at that path.
     */
    public static ElementPathData getElementPathData(Schema schema, String path) {
        ElementPathData elementPathData = null;
        if (schema != null && path != null) {
            // get the element path (null if it doesn't exist)
            elementPathData = schema.getElementPathData(path);
            // if the path was found, then the xpath ref of the elementPathData will be matched
            if (elementPathData != null && !path.equals(elementPathData.getXPathRef())) {
                elementPathData = null;
            }
        }
        return elementPathData;
    }

    /**
     * @see com.valvatia.generation.AbstractBuilder#checkInputs()
     */
    protected boolean checkInputs() {
        boolean result = super.checkInputs();

        // The result schema check runs even when the base check has already failed, so error
        // messages from both are added to the builder call.
        if (!checkResultSchemaInputs()) {
            result = false;
        }
        return result;
    }

    protected boolean checkResultSchemaInputs() {
        boolean result = true;
        SchemaModifyingInputs schemaModifyingInputs = (SchemaModifyingInputs) this.inputs;
        // The check applies only when the transform mode is not "Inputs" and the result schema
        // mode is "UseExisting". An empty schema name and a name that does not resolve to a schema
        // add different errors, and at most one of them is added.
        if (!"Inputs".equals(inputs.transformMode) && //$NON-NLS-1$
                "UseExisting".equals(schemaModifyingInputs.resultSchemaMode)) { //$NON-NLS-1$
            if (StringUtil.isEmpty(schemaModifyingInputs.resultSchema)) {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SchemaModifyingTransformBuilder.0")); //$NON-NLS-1$
                result = false;
            } else if (getSchema(webApp, schemaModifyingInputs.resultSchema) == null) {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("SchemaModifyingTransformBuilder.1"), schemaModifyingInputs.resultSchema)); //$NON-NLS-1$
                result = false;
            }
        }
        return result;
    }

    /**
     * Inputs specific to modifying the result schema.
     */
    public abstract static class SchemaModifyingInputs extends Inputs {

        public String resultSchemaMode;

        public String resultSchema;

        public boolean fitToSchema;

        public SchemaModifyingInputs(BuilderInputs builderInputs, boolean isFromCoordinator) {
            super(builderInputs, isFromCoordinator);
            // Defaults are the subclass's result schema mode, no result schema, and fitToSchema
            // true. getDefaultResultSchemaMode runs before the subclass's own field initializers,
            // so its result must not depend on them.
            this.resultSchemaMode = builderInputs.getString("ResultSchemaMode", getDefaultResultSchemaMode()); //$NON-NLS-1$
            this.resultSchema = builderInputs.getString("ResultSchema", null); //$NON-NLS-1$
            this.fitToSchema = builderInputs.getBoolean("FitToSchema", true); //$NON-NLS-1$
        }

        protected abstract String getDefaultResultSchemaMode();
    }
}
