package com.valvatia.builders.webapp.methods;

import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.xml.schema.AttributePathData;
import com.valvatia.xml.schema.ElementPathData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Utilities for helping determine information about the schemas
 * referenced by a variable.
 */
public class VariableSchemaHelper
{
	/**
	 * Lookup the schema for a given variable.
	 * @return A blank string if the variable does not reference a schema,
	 * 		or the name of the schema as per Variable.getSchemaPath.
	 */
   public static String getSchemaName(Variable variable)
	{
		String schemaName="";
		String schemaPath = variable.getSchemaPath();

		if (schemaPath==null)
			return  schemaName;

		int index = schemaPath.indexOf("/");

		// we have no schema in our bean
		if(index < 0){
			return schemaName;
		}
		//we have a schema
		return schemaPath.substring(0,index);
	}

	/**
	 * Returns the sort types of all of the paths
	 * known to the variable's schema below the given
	 * element path, mapped by path.
	 */
	public static HashMap getTypeMappings( String varString, String elementPath, WebApp webapp  )
	{
		String schemaName = null;
		String schemaPath = null;
		HashMap ret = new HashMap();
		if( varString==null || varString.length()==0 ||  elementPath==null )
			return ret;

		Variable variable = webapp.getVariable(varString);
		schemaPath = variable.getSchemaPath();
		schemaName = schemaPath.substring( 0, schemaPath.indexOf( '/' ) );
		Schema waSchema = webapp.getSchema( schemaName );
		com.valvatia.xml.schema.Schema sch = waSchema.getSchema();

		ElementPathData epd = sch.getElementPathData( elementPath, 0 );
		if (epd==null)
			return ret;
		HashMap mappings = new HashMap();
		addElementPathValues( mappings, epd );
		if( !mappings.isEmpty() )
		{
			Iterator iter = mappings.keySet().iterator();
			String key = null,value=null;
			while(iter.hasNext())
		 	{
				key = (String)iter.next();
				value = (String) mappings.get( key );
				int index = key.indexOf( '/' )+1;
				if( index > 0 )
					key = key.substring( index, key.length() );

				if( value.equals( "string" ) || value.equals("complex") )
					ret.put( key, "CaseSensitive" );
				else if( value.equals( "date" ) || value.equals( "datetime" ) || value.equals("datetimetz"))
					ret.put( key, "DATE" );
				else if( value.equals( "integer" ) || value.equals( "decimal" ) || value.equals( "double" ) || value.equals( "float" ) )
					ret.put( key, "NUMBER" );
				else // add the rest as case sensitive
					ret.put( key, "CaseSensitive" );
			}
		}

		return ret;
	}

	/**
	 * Retrieve sort types mapped by method name/field name. If the
	 * Java class cannot be loaded, an empty map is returned.
	 *
	 * @param beanClassName name of the Java class.
	 * @return sort types mapped by the method name/public field name they represent.
	**/
	public static HashMap getBeanTypeMappings( String beanClassName)
	{
		HashMap ret = new HashMap();
		if (beanClassName == null) {
			return ret;
		}

		// Find the bean
		Class beanClass = null;
		try {
			beanClass = DynamicClassLoader.loadClass(beanClassName);
		} catch (Exception e) {
			return ret;
		}

		// Step through methods
		Method[] methods = beanClass.getDeclaredMethods();
		Field[] fields = beanClass.getDeclaredFields();
		Class retClass = null;
		for (int i = 0; i < methods.length; i++) {
			retClass = methods[i].getReturnType();
			if (retClass.isAssignableFrom(String.class)) {
				ret.put(methods[i].getName(), "CaseSensitive");
			} else if (retClass.isAssignableFrom(Date.class)) {
				ret.put(methods[i].getName(), "DATE");
			} else if (Number.class.isAssignableFrom(retClass) || retClass.isAssignableFrom(int.class)
						|| retClass.isAssignableFrom(double.class) || retClass.isAssignableFrom(float.class)) {
				ret.put(methods[i].getName(), "NUMBER");
			} else {
				ret.put(methods[i].getName(), "CaseSensitive");
			}
		}

		//Step through fields....
		Class type = null;
		for (int i = 0; i < fields.length; i++) {
			if (Modifier.isPublic(fields[i].getModifiers())){
				type = fields[i].getType();
				if (type.isAssignableFrom(String.class)) {
					ret.put(fields[i].getName(), "CaseSensitive");
				} else if (type.isAssignableFrom(Date.class)) {
					ret.put(fields[i].getName(), "DATE");
				} else if (type.isAssignableFrom(int.class) || type.isAssignableFrom(float.class)
				|| type.isAssignableFrom(double.class) || Number.class.isAssignableFrom(type)) {
					ret.put(fields[i].getName(), "NUMBER");
				} else {
					ret.put(fields[i].getName(), "CaseSensitive");
				}
			}
		}
		return ret;
	}

	private static void addElementPathValues( HashMap values, ElementPathData pathData )
	{
		if( values==null || pathData==null )
			return;

		values.put(pathData.getXPathRef(), pathData.getValueType());

		Iterator attrs = pathData.getAttributeXPathRefs().iterator();
		while (attrs.hasNext())
	    {
			String attrXPathRef = (String) attrs.next();
	        AttributePathData apd = pathData.getAttributePathData( attrXPathRef );
	        if( apd!=null ) {
	        	values.put( attrXPathRef, apd.getValueType() );
	        }
	     }

		Iterator children = pathData.getChildElementPathDataList().iterator();
    	while (children.hasNext()) {
       		addElementPathValues(values, (ElementPathData) children.next());
       	}
	}

	/**
	 *  Helper method to determine which element of an XML document
	 *  is a leaf element. A leaf element is defined as being an element
	 *  in the document that has no children elements.
	 *  @param webappAccess Webapp access.
	 *  @param var Name of the variable whose element is being inspected.
	 *  @param element Name of the element being inspected.
	 *  @return True if the element is a leaf element as described above.
	 *  @exception WebAppRuntimeException Thrown if the variable, schema or element path data is missing
	 */
	public static boolean isLeafElement( WebAppAccess webappAccess, String var, String element ) throws WebAppRuntimeException
	{
		Variable variable = webappAccess.getVariables().getVariable(var);
       	if (variable == null) throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("VariableSchemaHelper.missing_variable"), var)); //$NON-NLS-1$
		Schema schema = webappAccess.getWebApp().getSchema(getSchemaName(variable));
		if(schema == null) throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("VariableSchemaHelper.missing_schema"), getSchemaName(variable))); //$NON-NLS-1$
			com.valvatia.xml.schema.Schema commonSchema = schema.getSchema();
			ElementPathData data = commonSchema.getElementPathData(element);
			if(data==null) throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("VariableSchemaHelper.missing_element_path_data"), element, schema.getName())); //$NON-NLS-1$
			List children = data.getChildElementPathDataList();
			if(children == null|| children.size() == 0){
				return true;
			}else{
				return false;
			}
	}
}
