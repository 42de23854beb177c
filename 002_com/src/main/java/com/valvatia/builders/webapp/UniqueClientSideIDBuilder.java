/*
 * Generates a per-instance, client-side element ID in two generation passes. In the Construction
 * phase it defers itself to the Modification phase and adds a String method to the web app. That
 * method builds the ID from the instance ID, a unique regen ID for the Name input and, when
 * RepeatedKey is set, the repeated key's value. In the later pass it visits each element at the
 * page location: an element without an id gets one that calls the method from the JSP, while an
 * element that already has an id makes the method return that id instead.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.Collection;
import java.util.Iterator;

/**
 * Inserts a unique ID which can be referred to in javascript.
 */
public class UniqueClientSideIDBuilder implements WebAppControlBuilder
{
    
	/**
	 * Set in the Construction pass and read in the later pass, so both passes must run on the same
	 * instance; until the first pass has run it is null.
	 */
	private String methodName;
	
	/*
	 * (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.WebAppControlBuilder#doBuilderCall(com.valvatia.generation.GenContext, com.valvatia.webapp.WebApp, com.valvatia.generation.BuilderCall, com.valvatia.generation.BuilderInputs, com.valvatia.builders.webapp.pagelocation.PageLocation)
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, PageLocation pageLocation)
	{
	    String name = builderInputs.getString(Constants.Name, null);
	    String repeatedKey = builderInputs.getString(Constants.RepeatedKey, null);

        // Every phase other than Construction, including the deferred Modification call, takes the
        // else branch.
        if (genContext.getGenerationPhase().equals("Construction"))
        {
        	/* Run again in the modification phase to set the id on the page elements */
        	genContext.deferBuilderCall("Modification", builderCall);

        	methodName = webApp.generateUniqueName(name);
            Method method = webApp.addMethod(methodName);
            method.setReturnType("String");
            
            CodeFormatter cf = new CodeFormatter();
            cf.addLine("{");
            cf.addLine("StringBuffer id = new StringBuffer(webAppAccess.getInstanceID());");
            
            cf.addLine(StringUtil.strcat("id.append(\"", IDGenerator.getUniqueRegenID(webApp, name), "\");"));
            if (!StringUtil.isEmpty(repeatedKey)){
            	// Appending the repeated key's value makes the ID differ per repeated row; the key
            	// is turned into Java code that yields a String.
            	cf.addLine(StringUtil.strcat("id.append(", webApp.generateIndirectReference(repeatedKey, "String"), ");"));	
            }
            
            cf.addLine("return id.toString();");
            cf.addLine("}");
            
            method.setBody(cf.toString());
            method.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
        }
        else
        {
        	Collection locations = pageLocation.getLocations();
        	Iterator loc = locations.iterator();
        	while(loc.hasNext()){
        		PageLocationEntry entry = (PageLocationEntry)loc.next();
        		IXml element = entry.getLocation();
        		String id = element.getAttribute("id"); 
        		if(!StringUtil.isEmpty(id)){
        			//the element already has an id: make the method return it
        			Method method = webApp.getMethod(methodName);
        			CodeFormatter cf = new CodeFormatter();
        			cf.addLine("{");
        			cf.addLine(StringUtil.strcat("return ", reformatToJava(id), ";"));
        			cf.addLine("}");
        			method.setBody(cf.toString());
        			
        			method.addImport("com.valvatia.webapp.IDGenerator");
        		}else{
        			// The id becomes a JSP expression that calls the generated method at request
        			// time, e.g. methodName idMethod gives <%= webAppAccess.callMethod("idMethod")
        			// %>.
        			element.setAttribute("id", buildMethodCallForPageInsert(methodName));
        		}
        	}
        }
    }
	
	public static String buildMethodCallForPageInsert(String methodName){
		
		return StringUtil.strcat("<%= webAppAccess.callMethod(\"", methodName, "\") %>");
	}
	
	/**
	 * Turns an attribute value that may hold JSP expressions into a Java String expression. Null
	 * gives the empty literal and plain text is just quoted. Otherwise each <%= becomes a closing
	 * quote plus + and each %> becomes + plus an opening quote; a leading " + is replaced by a
	 * (String) cast and a trailing + " is dropped. Example: row<%= i %> gives "row" + i , and <%=
	 * x %> gives (String) x .
	 */
	private String reformatToJava(String jspExpr)
	{
		if (jspExpr == null)
		{
			return "\"\"";
		}
		if (jspExpr.indexOf("<%=") < 0)
		{
			return StringUtil.strcat("\"", jspExpr, "\"");
		}
		String javaCode = StringUtil.replace(jspExpr, "<%=", "\" +");
		javaCode = StringUtil.replace(javaCode, "%>", "+ \"");
		//if the same code template will be used to create the string, then strip off the quotes
		//from the expressions
		String startQuote = "\"";
		String endQuote = "\"";
		if (javaCode.startsWith("\" +"))
		{
			javaCode = javaCode.substring("\" +".length());
			startQuote = "(String)";
		}
		if (javaCode.endsWith("+ \""))
		{
			javaCode = javaCode.substring(0, javaCode.length() - "+ \"".length());
			endQuote = "";
		}
		return StringUtil.strcat(startQuote, javaCode, endQuote);
	}
	
    /**
     * Names of the builder inputs.
     */
    public interface Constants
    {
        String Name = "Name";
        String PageLocation = "PageLocation";
        String RepeatedKey = "RepeatedKey";
        String InsideRepeatedRegionMessage = "InsideRepeatedRegionMessage";
    }



}
