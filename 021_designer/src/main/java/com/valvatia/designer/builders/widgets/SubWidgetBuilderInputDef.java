/*
 * Wraps a ProfileableEntity in a dynamic proxy that overrides its value and help text and sends
 * every other call to the wrapped definition. getInstance builds the handler and the proxy, and
 * invoke then serves getObject, setObject and getHelpText from the handler's own fields. The value
 * and help text can therefore change for one widget without touching the real definition.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.generation.ProfileableEntity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class SubWidgetBuilderInputDef implements InvocationHandler {
    private ProfileableEntity realDef;
    private Object realValue;
    private String realHelpText;

    // Wraps the definition in a proxy that returns the given value and help text
    public static ProfileableEntity getInstance( ProfileableEntity def, Object value, String helpText ) {
        SubWidgetBuilderInputDef swbid = new SubWidgetBuilderInputDef( def, value, helpText );
        ProfileableEntity invocationHandler;
        // The proxy implements only ProfileableEntity, and the interface class is loaded once and
        // cached in profileableEntityClass.
        invocationHandler = (ProfileableEntity)Proxy.newProxyInstance(
                (profileableEntityClass==null?(profileableEntityClass=classForName("com.valvatia.generation.ProfileableEntity")):profileableEntityClass).getClassLoader(),
                        new Class[]{ (profileableEntityClass==null?(profileableEntityClass=classForName("com.valvatia.generation.ProfileableEntity")):profileableEntityClass) },
                        swbid);
        return invocationHandler;
    }

    private SubWidgetBuilderInputDef( ProfileableEntity def, Object value, String helpText ) {
    	realDef = def;
    	realValue = value;
    	realHelpText = helpText;
    }

     public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable {
 		String methodName = method.getName();
 		//Intercept the value and help text accessors
 		if ( "getObject".equals( methodName ) ) {
 			return realValue;
 		}
 		if ( "setObject".equals( methodName ) ) {
 			// The new value is kept only in the proxy and is not passed to the real definition, so
 			// a later getObject returns it.
 			realValue = args[0];
 			return null;
 		}
		if ( "getHelpText".equals( methodName ) ) {
			return realHelpText;
		}
 		//Pass all other calls through to real definition
 	    try {
 	        // Any other method runs on the real definition by reflection; unwrapping
 	        // InvocationTargetException lets callers see the original exception.
 	        return method.invoke( realDef, args );
 	    } catch ( InvocationTargetException ex ) {
 	        throw ex.getCause();
 	    }
     }

 	   static Class profileableEntityClass;

 	   static Class classForName( String arg ) {
 	       try {
 	           return Class.forName( arg );
 	       } catch ( ClassNotFoundException ex ) {
 	           // A missing class is raised as an Error, so callers do not have to handle a checked
 	           // exception.
 	           throw new NoClassDefFoundError( ex.getMessage() );
 	       }
 	   }
    
}
