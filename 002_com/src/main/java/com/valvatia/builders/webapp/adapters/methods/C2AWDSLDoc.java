package com.valvatia.builders.webapp.adapters.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;

/*
 * Builds the click-to-action WSDL document of a portlet.
 */
public class C2AWDSLDoc {
    
    /**
     * Written ahead of the definitions element by write.
     */
    private String XML_VERSION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    
    public String XMLNS = "http://schemas.xmlsoap.org/wsdl/";
	public String XMLNS_PORTLET = "http://www.ibm.com/wps/c2a";
	public String XMLNS_SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";
	public String XMLNS_XSD = "http://www.w3.org/2001/XMLSchema";
    	public String XMLNS_XSI = "http://www.w3.org/2001/XMLSchema-instance";
    
    /**
     * Used by the C2AInfo constructor when the info has an empty target namespace.
     */
    public static final String DEFAULT_NAMESPACE = "http://www.ibm.com/pb/models";
        	
	private IXml definitions = null;
	
	private String name = null;
	private String serviceName = null;
	private String bindingName = null;
    private String targetNameSpace = null;
    
    
    /**
     * creates a new WSDL document from the name and target namespace
     * @param name name of the portlet
     * @param targetNameSpace the target namespace
     */
	public C2AWDSLDoc(String name, String targetNameSpace) {
		this.name = name;
        this.targetNameSpace = targetNameSpace;
		// For the name "Orders" this gives "Orders_Service" and "OrdersBinding". The service name
		// also names the definitions element and the portType.
		this.serviceName = name + "_Service";
		this.bindingName = name + "Binding";
		
        definitions = XmlUtil.create("definitions");
		definitions.setAttribute("name", serviceName);
		definitions.setAttribute("targetNamespace", targetNameSpace);
		definitions.setAttribute("xmlns", XMLNS);
		definitions.setAttribute("xmlns:portlet", XMLNS_PORTLET);
		definitions.setAttribute("xmlns:soap", XMLNS_SOAP);
		// Binds the tns prefix to the target namespace, which the "tns:" references to messages,
		// types and the portType rely on.
		definitions.setAttribute("xmlns:tns", targetNameSpace);
		definitions.setAttribute("xmlns:xsi", XMLNS_XSI);
        definitions.setAttribute("xmlns:xsd", XMLNS_XSD);		
	}
    
    
    /**
     * creates the WSDL document with the specified C2AInfo object
     * @param c2aInfo C2AInfo object holding the protlet actions and parameters
     */
    public C2AWDSLDoc(C2AInfo c2aInfo) {
        this(c2aInfo.getName(), StringUtil.isEmpty(c2aInfo.getTargetNameSpace()) ? DEFAULT_NAMESPACE : c2aInfo.getTargetNameSpace());
        
        Iterator<C2AInfo.ActionInfo> actions = c2aInfo.getActions();
        while(actions.hasNext()) {
            C2AInfo.ActionInfo actionInfo = actions.next();
            addAction(actionInfo);
        }        
    }
    
    
    /**
     * Adds a new action to the WSDl document that can be called directly by the webapp
     * @param actionInfo the action with its input and output parameters
     * @return the definitions element
     */
    public IXml addAction(C2AInfo.ActionInfo actionInfo) {
                
        String reqMsgName = null;
        String reqTnsInput = null;
        // Request and response messages are named only when the action has input or output. For
        // action "find" the names are "findRequest" and "findResponse".
        if (actionInfo.getInputParam() != null) {
            reqMsgName = actionInfo.getActionName() + "Request";                        
            reqTnsInput = "tns:" + reqMsgName;
        }
        
        String respMsgName = null;
        String respTnsOutput = null;        
        if (actionInfo.getOutputParam() != null) {
            respMsgName = actionInfo.getActionName() + "Response"; 
            respTnsOutput = "tns:" + respMsgName;
        }
        
        // Types and messages come first, because the portType and binding refer to them by name.
        // The single binding is created on the first action and reused after that.
        addType(actionInfo.getInputParam());
        addMessage(actionInfo.getInputParam(), reqMsgName);
        addPortType(this.serviceName, actionInfo.getActionName(), reqTnsInput, respTnsOutput);
        IXml binding = addBinding(this.bindingName, "tns:" + this.serviceName);
        
        IXml operation = addOperation(binding, actionInfo.getActionName());
        addAction(operation, actionInfo);
        addInput(operation, actionInfo.getInputParam());
        
        // Every output parameter adds a part to the one response message and a param to the one
        // output element.
        if (actionInfo.getOutputParams() != null) {
            Iterator<C2AInfo.ParameterInfo> outputParamIter = actionInfo.getOutputParams().iterator();
            while(outputParamIter.hasNext()) {
                C2AInfo.ParameterInfo outputParam = outputParamIter.next();
                addType(outputParam);
                addMessage(outputParam, respMsgName);
                addOutput(operation, outputParam);            
            }
        }
		return definitions;
	}
    
    
    public IXml getDefinitions() {
        return definitions;
    }
    
    protected String getSchemaType(IXml schema, String name) {

        // A simpleType is looked up first, then a complexType, each by the base of its
        // restriction.
        String returnValue = schema.getValueOf("xsd:schema/xsd:simpleType[@name=" + name + "]/xsd:restriction/@base");
        if (StringUtil.isEmpty(returnValue)) {
            returnValue = schema.getValueOf("xsd:schema/xsd:complexType[@name=" + name + "]/xsd:restriction/@base");
        }
        return returnValue;
    }
    
        
    /**
     * Returns the part name of the message used by the specified operation element
     * @param element "input" or "output" element of the operation
     * @return the name or null if not found.
     */
    protected String getName(String element) {
        String inputName = null;
        String message = definitions.getValueOf("definitions/portType/operation/" + element + "/@message");
        if (message != null) {
            // Message references carry the "tns:" prefix, but message name attributes do not.
            if (message.startsWith("tns:"))
                message = message.substring("tns:".length());
            inputName = definitions.getValueOf("definitions/message[@name=" + message + "]/part/@name"); 
        }
        return inputName;        
    }
	
	/**
	 * writes the WSDL document to a specified Writer object
	 * @param writer
	 */
	public void write (Writer writer) {
        try {
            writer.write(XML_VERSION);
            writer.write("\n");
    		definitions.writeXml(writer);
        } 
        catch (IOException e) {
            // IOException is rethrown wrapped, so callers such as toString need not declare it.
            throw new WrappedException(e);
        }
	}
    
    
    @Override
    public String toString() {
        Writer writer = null;
        writer = new StringWriter();
        write(writer);
        return writer.toString();
    }

    protected void addType(C2AInfo.ParameterInfo parameterInfo) {
        IXml types = getTypesSection();
        
        // See if there is a pre-existing parameter type
        if (parameterInfo != null && !StringUtil.isEmpty(parameterInfo.getTypeName())) {
            IXml schema = getSchemaTypeSection(types, parameterInfo.getNamespace());
            String type = getSchemaType(schema, parameterInfo.getTypeName());
            if (type == null) {
                // the type is not specified, so add it.
                IXml newType = schema.addChildElement("xsd:anyType".equals(C2AInfo.getXSDType(parameterInfo.getType())) 
                                                         ? "xsd:complexType" : "xsd:simpleType");
                newType.setAttribute("name", parameterInfo.getTypeName());
                IXml subType = newType.addChildElement("xsd:restriction");
                subType.setAttribute("base", C2AInfo.getXSDType(parameterInfo.getType()));
            }
        }
    }
    
    protected IXml getTypesSection() {
        IXml types = definitions.findElement("definitions/types");
        if (types == null)
            types = definitions.addChildElement("types");        
        return types;
    }
    
    
    protected IXml getSchemaTypeSection(IXml types, String namespace) {
        // An empty namespace falls back to the document's target namespace. There is one
        // xsd:schema per namespace.
        if (StringUtil.isEmpty(namespace))
            namespace = targetNameSpace;
        IXml section = types.findElement("types/xsd:schema[@targetNamespace=" + namespace + "]");
        if (section == null) {
            section = types.addChildElement("xsd:schema");
            section.setAttribute("targetNamespace", namespace);
        }
        return section;
    }
	
	/**
	 * adds a part for the parameter to a message of the WSDL document, creating the message
	 * if needed.  If the message name or the parameter is null then this method does nothing
	 * @param parameterInfo
	 * @param messageName
	 * @return the <message> element, or null if none was used
	 */
	protected IXml addMessage(C2AInfo.ParameterInfo parameterInfo, String messageName) {
        IXml message = null;
        if (messageName != null && parameterInfo != null) {
            message = definitions.findElement("definitions/message[@name=" + messageName + "]"); 
            if (message == null) {
                // Inserting before an existing portType keeps all message elements ahead of the
                // portType in document order.
                IXml refChild = definitions.findElement("definitions/portType");
                if (refChild != null) {
                    message = XmlUtil.create("message");
                    definitions.insertBefore(message, refChild);
                } else {
                    message = definitions.addChildElement("message");
                }
                message.setAttribute("name", messageName);
            }
            IXml part = message.addChildElement("part");
            part.setAttribute("name", parameterInfo.getName());  // name will always be used instead of element.
            if (StringUtil.isEmpty(parameterInfo.getTypeName())) {
                part.setAttribute("type", C2AInfo.getXSDType(parameterInfo.getType()));            
            } else {
                // With a type name, the part refers to the schema type added by addType under tns.
                part.setAttribute("type", "tns:" + parameterInfo.getTypeName());
            }
        }
		return message;
	}
	
	
	/**
	 * adds a portType properties to the WSDL document.  If the 'input' or 'output' parameters
	 * are null then the input and output elements are not defined for this <portType>
	 * @param serviceName name of the <portType> element
	 * @param operationName name of the <operation> element
	 * @param inputMessage name of the input message
	 * @param outputMessage name of the output message
	 * @return
	 */
	protected IXml addPortType(String serviceName, String operationName, String inputMessage, String outputMessage) {
		// There is only one portType, named by the first call; later serviceName values are
		// ignored. An existing operation is left as is, so input and output are set only when the
		// operation is first created.
		IXml portType = definitions.findElement("definitions/portType");
		if (portType == null) {
			portType = definitions.addChildElement("portType");
			portType.setAttribute("name", serviceName);
		}
		IXml operation = portType.findElement("portType/operation[@name=" + operationName + "]");
		if (operation == null) {
			operation = portType.addChildElement("operation");
			operation.setAttribute("name", operationName);
			if (inputMessage != null) {
				IXml input = operation.addChildElement("input");
				input.setAttribute("message", inputMessage);
			}
			if (outputMessage != null) {
				IXml output = operation.addChildElement("output");
				output.setAttribute("message", outputMessage);
			}
		}
		return portType;
	}
	
	
	/**
	 * adds a binding section to the definitions of the WSDL document
	 * @param name
	 * @param type
	 * @return
	 */
	protected IXml addBinding(String name, String type) {
		// There is only one binding; the name and type from the first call are kept.
		IXml binding = definitions.findElement("definitions/binding");
		if(binding == null) {
			binding = definitions.addChildElement("binding");
			binding.setAttribute("name", name);
			binding.setAttribute("type", type);
			binding.addChildElement("portlet:binding");
		}
		return binding;
	}
	
	
	/**
	 * adds an operation to the document
	 * @param binding
	 * @param name
	 * @return
	 */
	protected IXml addOperation(IXml binding, String name) {
		IXml operation = definitions.findElement("definitions/binding/operation[@name=" + name + "]");
		if ( operation == null ) {
			operation = binding.addChildElement("operation");
			operation.setAttribute("name", name);
		}
		return operation;
	}
    
    
    /**
     * Adds an portlet:action to the document.
     *  
     * @param operation
     * @param actionInfo
     * @return IXml
     */
    private IXml addAction(IXml operation, C2AInfo.ActionInfo actionInfo) {
        IXml action = operation.findElement("operation/portlet:action[@name=" + actionInfo.getActionName() + "]");
        if ( action == null ) {
            action = operation.addChildElement("portlet:action");
            action.setAttribute("name", actionInfo.getActionName());
            // Caption and description are written only when non-null. type and actionNameParameter
            // are always the same fixed values.
            if (actionInfo.getCaption() != null)
                action.setAttribute("caption", actionInfo.getCaption());
            if (actionInfo.getDescription() != null)
                action.setAttribute("description", actionInfo.getDescription());
            action.setAttribute("type", "standard");  // hard coded
            action.setAttribute("actionNameParameter", "ACTION_NAME");  // hard coded
        }        
        return action;
        
    }    
    
    
    /**
     * Adds an input request parameter. 
     *  
     * @param operation
     * @param parameterInfo
     * @return
     */
    protected IXml addInput(IXml operation, C2AInfo.ParameterInfo parameterInfo) { 
        IXml input = null;
        if (parameterInfo != null) {
            // A param with the same name is returned unchanged. Otherwise a new input element is
            // created for this parameter.
            input = operation.findElement("operation/input/portlet:param[@name=" + parameterInfo.getName() + "]");
            if (input == null && name != null) {
                input = operation.addChildElement("input");
                IXml param = input.addChildElement("portlet:param");
                param.setAttribute("name", parameterInfo.getName());
                param.setAttribute("partname", parameterInfo.getName()); 
                param.setAttribute("boundTo", "request-attribute");
                if (parameterInfo.getCaption() != null)
                    param.setAttribute("caption", parameterInfo.getCaption());
            }
        }
        return input;
    }
    
    
    /**
     * Adds a new output parameter, creating a new output element if needed.
     *  
     * @param operation
     * @param parameterInfo
     * @return
     */
    protected IXml addOutput(IXml operation, C2AInfo.ParameterInfo parameterInfo) { 
        IXml output = null;
        if (parameterInfo != null) {
            // All output params share the one output element of the operation.
            output = operation.findElement("operation/output");
            if (output == null) 
                output = operation.addChildElement("output");        
            
            IXml param = output.addChildElement("portlet:param");
            param.setAttribute("name", parameterInfo.getName());
            param.setAttribute("partname", parameterInfo.getName()); 
            param.setAttribute("boundTo", "request-attribute");
            if (parameterInfo.getCaption() != null)
                param.setAttribute("caption", parameterInfo.getCaption());
        }
        return output;
    }
}
