package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * A builder that allows clients to override the schema-implied 
 * type and format information for a given element. <p>
 * 
 * The builder allows the format of a date, time or datetime to be
 * customized in the current locale.  The builder also allows the
 * definition of other parsers that the specified StandardFormatters
 * are to know about.
 * 
 * 
 */
public class DataPageFormatterBuilder
	implements PageAutomationBuilder, IExemplar
{
   
	protected String name;
	protected IXml parsers;
   	protected AutomationHelper helper;
	protected BuilderCall builderCall;
	protected BuilderInputs builderInputs;

/** Process the TypeModifications and the RequestedParsers inputs. */

	public void doBuilderCall(
	   GenContext genContext,
	   AutomationHelper helper,
	   BuilderCall builderCall,
	   BuilderInputs builderInputs)
	{
	   IXml node;
	   Element element;
	   
	   this.helper = helper;
	   this.builderCall = builderCall;
	   this.builderInputs = builderInputs;
	   
	     // first, pick up the name and the source.  In any case, if there 
	     // are not TypesModifications, process the formatting and get out.
	     
	   name = builderInputs.getString(Fields.NAME, null);
	   
	   IXml locations = builderInputs.getXml(Fields.TYPE_MODIFICATIONS, null);
	   parsers = builderInputs.getXml(Fields.REQUESTED_PARSERS, null);
	   
	   String defaultName = null;

	   if (locations != null)
	   {
	      for (node = locations.getFirstChildElement();
		      node != null;
		      node = node.getNextSiblingElement() )
	      {
	         String locator = node.getText(Fields.TMLABEL_FIELD);
	         String type = node.getText(Fields.TMLABEL_TYPE);
	         
	         // Maps the table label to a schema type name, e.g. "Floating Point" becomes "float".
	         // An unknown label gives null.
	         type = (String)translateTableTypeToSchemaType.get(type);
	         
	         element = processElement(locator, type);
	         // The else below belongs to the inner if. Names are joined with "_", e.g. "start" and
	         // "end" give "start_end". A Container that got a warning still counts.
	         if (element != null)
	            if (defaultName == null)
			 	defaultName = element.getName();
				 
			 else
			 	defaultName = StringUtil.strcat(defaultName, "_", element.getName());	 
	            
	      }  // endfor
	      
	        // at design time, provide a default name built from the element names
	         
	      if (genContext.isDesignTime())
			   builderInputs.setString("DefaultName", defaultName);
	         
	    
	   } // endif
	   
	   // Runs even without TypeModifications, so the format and parser inputs work on their own.
	   manageFormatFields();

	}  // end of dobuildercall
	

/*******************************/
/** Default processor to be overridden by subclasses */
	
	protected Element processElement(String locator, String type)
	{
	   // The element is returned even when it is a Container, so the caller can still use its
	   // name.
	   Element element = helper.findElement(locator);
	   
	   if (element == null)
	   {
	      String warning = StringUtil.printf(Res.getString("Field_selector_error"), locator);
		  builderCall.addMessage(BuilderCall.SEVERITY_WARNING, warning);
	   }

	   
	   else if (element instanceof Leaf)
	   {
	      Leaf leaf = (Leaf)element;
	      leaf.setType(type);
	   }
	   
	   else if (element instanceof Container) // its a container there - can't do this
	   {
	      String warning = StringUtil.printf(Res.getString("cannot_set_type"), element.getName(), type);
		  builderCall.addMessage(BuilderCall.SEVERITY_WARNING, warning);
	   }
	   return element;
	}
	
  /**
   * Matches variables by exact declared class name and returns their current values, in variable
   * order.
   */
  public static Iterator findStandardFormatters(WebAppAccess webAppAccess)
  {
    Collection result = new ArrayList();
    Variables variables = webAppAccess.getVariables();
    Iterator iter = variables.getIterator();
    while (iter.hasNext())
    {
      String varName = (String) iter.next();
      Variable var = variables.getVariable(varName);
      if ("com.valvatia.builders.webapp.pageautomation.StandardFormatter".equals(var.getObjectClassName()))
      {
        result.add(var.getValue());
      }
    }
    return result.iterator();
  }

/** 
	Every StandardFormatter object in existence should have its format strings
	set.
	This is done by providing specific values for the date, time and datetime
	formats, if the builder is so configured.  Given no specific values, the
	Formatter will take what the server provides.
	If parser strings are specified, these also get poked.
	<p>
	<code>{<br>
	  Iterator iter = DataPageFormatterBuilder.findStandardFormatters(webAppAccess);<br>
	  while (iter.hasNext()) {<br>
	    StandardFormatter formatter = (StandardFormatter)iter.next();<br>
	    formatter.setFormatString("Date Only", ...);<br>
	    formatter.addFormat(...);<br>
	  }<br>
	}
	</code><p>
	The generated method is registered as an OnWebAppLoad event listener.
*/
	protected void manageFormatFields()
	{
		// The braces opened here are closed only when something was appended. Otherwise the buffer
		// is dropped and no method is generated.
		StringBuffer buffer = new StringBuffer(
		"{\n  Iterator iter = DataPageFormatterBuilder.findStandardFormatters(webAppAccess);\n  while (iter.hasNext()) {\n    StandardFormatter formatter = (StandardFormatter)iter.next();\n");
		boolean setAny = false;
		setAny |= manageOneFormatField( buffer, Fields.DATE_FORMAT, "Date Only"); //$NON-NLS-1$
		setAny |= manageOneFormatField( buffer, Fields.TIME_FORMAT, "Time Only"); //$NON-NLS-1$
		setAny |= manageOneFormatField( buffer, Fields.DATETIME_FORMAT, "DateTime"); //$NON-NLS-1$
		// Any RequestedParsers input makes this true, even when every entry is empty. The
		// generated loop body then has no statements.
		setAny |= addRequestedDateParsers( buffer);
		if (setAny) {
		  buffer.append("  }\n}");
		  WebApp webApp = helper.getWebApp();
		  // The unique name lets several builder calls each add their own method, and all of them
		  // run on OnWebAppLoad.
		  String methodName = webApp.generateUniqueName("_setSelectedFormats");
		  Method method = webApp.addMethod(methodName);
		  method.setBody(buffer.toString());
		  method.setHidden(true);
		  method.addImport("com.valvatia.builders.webapp.pageautomation.StandardFormatter"); //$NON-NLS-1$
		  method.addImport("com.valvatia.builders.webapp.pageautomation.DataPageFormatterBuilder"); //$NON-NLS-1$
		  webApp.addEventListener("OnWebAppLoad", methodName); //$NON-NLS-1$
		}
	}
	
	protected boolean manageOneFormatField( StringBuffer buffer, String fieldName, String name)
	{
		String format = builderInputs.getString(fieldName, null);
		// A null or empty value, or "[No Formatting]", emits nothing for this format.
		if( format == null || format.length() == 0 || format.equalsIgnoreCase(Fields.DTFVAL_NONE))
			return false;
		buffer.append("    formatter.setFormatString(\"");
		buffer.append(name);
		buffer.append("\", ");
		// The server-default marker is written as a quoted literal, not through an indirect
		// reference.
		if (format.equalsIgnoreCase(Fields.DTFVAL_USER))
		   buffer.append("\""+Fields.DTFVAL_USER+"\"");
		else  
		   {
				// The format is turned into an expression by generateIndirectReference, giving
				// e.g. formatter.setFormatString("Date Only", <expression>);
				format = helper.getWebApp().generateIndirectReference( format, Fields.TYPEVAL_STRING);
				buffer.append(format);			  
		   }
		   buffer.append(");\n");
		return true;
	}
	
	
	protected boolean addRequestedDateParsers(StringBuffer buffer) {
		boolean result = false;
		if( parsers != null) {
			result = true;
			List parserList = parsers.getChildren();
			IXml element = null;
			String parser = null;
			for( Iterator iter = parserList.iterator(); iter.hasNext();) {
				element = (IXml)iter.next();
				parser = element.getText();
				if( parser != null && parser.length() > 0) {
				   buffer.append("    formatter.addFormat(");  
				   parser = helper.getWebApp().generateIndirectReference( parser, Fields.TYPEVAL_STRING);
				   buffer.append(parser);				  
				   buffer.append(");\n");
				}
			}
		}
		return result;
	}

/**
 * Returns a new DataPageFormatterBuilder.
 */
	public Object newInstance() {
		// Returns a fresh builder with no state carried over from this one.
		return new DataPageFormatterBuilder();
	}

 /**
  * The names of the input fields.
  */

  public interface Fields {
	// input names
	String NAME = "Name"; //$NON-NLS-1$
	String TYPE_MODIFICATIONS = "TypeModifications"; //$NON-NLS-1$
	String REQUESTED_PARSERS = "RequestedParsers"; //$NON-NLS-1$
		// names within the type modifications labelgroup    
	String TMLABEL_FIELD = "Field"; //$NON-NLS-1$
	String TMLABEL_TYPE = "Type"; //$NON-NLS-1$
		// names for the date/time format values
	String DATE_FORMAT = "DateFormat"; //$NON-NLS-1$
	String TIME_FORMAT = "TimeFormat"; //$NON-NLS-1$
	String DATETIME_FORMAT = "DateTimeFormat"; //$NON-NLS-1$
	String DATE_SAMPLE = "DateSample"; //$NON-NLS-1$
	String TIME_SAMPLE = "TimeSample"; //$NON-NLS-1$
	String DATETIME_SAMPLE = "DateTimeSample"; //$NON-NLS-1$
	String DTFVAL_NONE = "[No Formatting]"; //$NONLS-1$
	String DTFVAL_USER = "[The Server's Default]"; //$NONLS-1$
	String TYPEVAL_STRING = "String"; //$NON-NLS-1$
	String TYPEVAL_INTEGER = "Integer"; //$NON-NLS-1$
	String TYPEVAL_FLOAT = "Floating Point"; //$NON-NLS-1$
	String TYPEVAL_BOOLEAN = "Boolean"; //$NON-NLS-1$
	String TYPEVAL_DATE = "Date"; //$NON-NLS-1$
	String TYPEVAL_TIME = "Time"; //$NON-NLS-1$
	String TYPEVAL_DATETIME = "DateTime"; //$NON-NLS-1$
	
  }  //endfields
  
  /**
   * Maps the table type labels to schema type names. It is filled once in the static block below.
   */
  protected static Map translateTableTypeToSchemaType;
  
  static
  {
     Map tMap = new HashMap();
     tMap.put(Fields.TYPEVAL_BOOLEAN, "boolean");
     tMap.put(Fields.TYPEVAL_FLOAT, "float");
     tMap.put(Fields.TYPEVAL_INTEGER, "integer");
     tMap.put(Fields.TYPEVAL_STRING, "string");
     tMap.put(Fields.TYPEVAL_DATE, "date");
     tMap.put(Fields.TYPEVAL_DATETIME, "dateTime");
     tMap.put(Fields.TYPEVAL_TIME, "time");
     
     translateTableTypeToSchemaType = tMap;
  }
  
  
  
}  //endbuilder
