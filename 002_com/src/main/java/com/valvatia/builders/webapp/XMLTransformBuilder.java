package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.IndirectRefsHelper;

import java.util.Iterator;

/**
 * Builder that implements the transform of input to a schema typed variable using a 
 * passed in transformation specification (commands).
 * The commands (the profiled value if one is supplied) are stored in a variable. A second
 * variable holds the same commands, except that all source references are converted into
 * indirect references using generated webapp methods. A method and a shared LJO perform
 * the transform into the target variable at runtime.
 *
 */
public class XMLTransformBuilder implements WebAppBuilder, IExemplar {
	
	/**
	 * Holds the model for makeSourceReferences, which creates getter methods in it. It is reset on
	 * each call.
	 */
	private WebApp _wa = null;
	
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall,
			BuilderInputs builderInputs) {
		
		_wa = webApp;

		String builderName = builderInputs.getString("Name", null);
		
		String cmds = builderInputs.getString("mappingCommands", null);
		String profiledCmds = builderInputs.getString("profiledMappingCommands", null);
		// Names derive from the builder name. For example "Map1" gives variables "Map1_data" and
		// "Map1_indirectData" and method "Map1".
		String dataVariableName = builderName + "_data"; 
		String refdataVariableName = builderName + "_indirectData"; 
		
		String targetVariableName = builderInputs.getString("TargetVariable", null);

		String methodName = builderName;
		String ljoName = "XMLTransform_LJO"; // there is only one LJO shared by all XMLTransform builders
		
		try {
			// Only the data variable name is checked here. A clash shows up as a message naming a
			// likely duplicate builder.
			if (webApp.variableExists(dataVariableName))
				throw new Exception("a Variable with the name "+dataVariableName+ " already exists in this model! - duplicate builder name?");
			
			// create indirect data for the LJO to use.
			
			// get targetVariable
			Variable v = webApp.getVariable(targetVariableName);
			// The target must exist and be schema typed. This is checked before any variable is
			// added, so a bad target leaves the model unchanged.
			if (v == null || v.getSchemaPath() == null) {
				throw new Exception("the supplied target variable must be schema typed!");
			}
			// create new variable to hold the commands String
			v = webApp.addVariable(dataVariableName, "String");
			// if a value has been profiled use the profiled value...
			if (profiledCmds != null && (!profiledCmds.equals("")))
				v.setValue(profiledCmds);
			else
				v.setValue(cmds);
			v.putProperty("Information", "Variable created by an XMLTransform builder to hold the value "+
					"of the mappingCommands builder input. That builder input is profileable so the mapping "+
					"will pick up the profiled value at regen time");
			
			// rename any "source" Strings in the commands to reference structure expected by webapp indirect reference 
			// method creator:
			String commands = (String)v.getValue();
			// The commands are read back from the variable, so a non-empty profiled value takes
			// precedence over mappingCommands.
			String commandRefs = makeSourceReferences(commands);
			
			v = webApp.addVariable(refdataVariableName, "String");
			v.setValue(commandRefs);
			v.putProperty("Information", "Variable created by an XMLTransform builder to hold the value "+
					"of the mappingCommands builder input, same as '"+dataVariableName+"'"+
					"with the source values turned into references to webapp methods that can be easily "+
					"evaluated at runtime");
			
			// create method that uses LJO to transform xml
			if (webApp.getMethod(methodName) != null)
				throw new Exception("a Method with the name "+methodName+ " already exists in this model! (the XMLTransform creates a Method with it's own name)");
			Method m = webApp.addMethod(methodName);
			m.setReturnType("IXml");
			// The generated method passes the indirect commands and the target variable name to
			// the shared LJO's invoke, and returns its IXml result.
			String body = "{\n" +
				"  // The XMLXMLTransform LJO invoke applies the commands to the targetVariable. \n"+
				"  return (IXml)webAppAccess.callMethod(\""+ljoName+".invoke\""+
	            "  , (String)webAppAccess.getVariables().getVariable(\""+refdataVariableName+"\")"+
	            ".getValue(), \""+targetVariableName+"\");\n"+
	            "}\n";
			m.setBody(body);
			m.putProperty("Information", "Method created by an XMLTransform builder to be invoked at runtime to perform the mapping");

			// The LJO is added once per model and hidden. Later XMLTransform builders reuse it.
			if (webApp.variableExists(ljoName) == false) {
				Variable ljo = webApp.addLinkedObjectVariable(ljoName, "com.valvatia.builders.webapp.methods.XMLTransformMethods");
				ljo.putProperty("Information", "Shared LJO for all XMLTransform objects. The <mapper> Method "+
						"invokes the \"invoke\" method in this LJO passing in the profiled value for the commands String");
				ljo.setHidden(true);
			}
			// all done
			
		    
		} catch (Exception e) {
			 // Every failure becomes a message. Variables or methods added before the failure stay
			 // in the model.
			 builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.getMessage());
		}
	}

	
	/**
	 * This method in effect "munges" the supplied "top down case" command specification to
	 * replace all the source fields with references to generated webapp methods that
	 * return those sources.
	 */
	private String makeSourceReferences(String s) {
		
		IXml cmds = null;
		try {
			cmds = XmlUtil.parseXml(s);
		} catch (Exception e) {
			// Parse errors are rethrown unchecked and end up as the builder message in
			// doBuilderCall.
			throw new WrappedException(e);
		}
		
		// Only "command" children of "top" elements under the "xmlmapper" root are rewritten.
		// Other elements pass through unchanged.
		if (!cmds.getName().equals("xmlmapper"))
			throw new WrappedException("commands fed to XMLTransform must have a \"xmlmapper\" top level element name");
		
		for (Iterator actionListsIter = cmds.getChildren("top").iterator(); actionListsIter.hasNext();) {
			IXml actionList = (IXml) actionListsIter.next();
			for (Iterator commandsIter = actionList.getChildren("command").iterator(); commandsIter.hasNext();) {
				IXml command = (IXml) commandsIter.next();
				String source = command.getText("source");
				if (source != null) {
					// do not change references to loop variables
					if (!source.startsWith("${Variables/srcLoopVar")) {
						String mname = IndirectRefsHelper.makeGetReferenceMethod(_wa, source, "Object");
						// set modified clean source on commands
						command.setText("source", mname);						
					}
				}
			}
		}
		
		return cmds.toString();
	}
	
	
	public Object newInstance() {
		return new XMLTransformBuilder();
	}

}
