/*
 * Invokes a named method by reflection on an object taken from the webapp's variables. It matches
 * the call's arguments against each public overload of that name and can put the WebAppAccess in
 * front of them as the first argument. callAction wraps the call in a system trace and checks the
 * per-action output cache from WebAppActionBase before looking anything up. It sends failures
 * through the inherited error handler before rethrowing. Public method arrays are cached per class
 * in static maps shared by all instances, under a lock on methodsCache.
 */
package com.valvatia.webapp.engine.actions;

import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.SystemTrace;
import com.valvatia.webapp.WebAppAccess;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Runs an action as a reflective call on an object held in a webapp variable. "bean.doWork" calls
 * doWork on the object in variable "bean". A name without a dot looks the method up on the object
 * in variable "valvatia.method.class".
 */
public class MethodAction extends WebAppActionBase {

  /**
   * Resolved once when the class loads; findMethod compares each candidate's first parameter type
   * against it to decide whether to pass WebAppAccess.
   */
  private static Class<?>   webAppAccessClass  = init();

  /**
   * Has no elements to change, so one instance stands in for every no-argument or null-argument
   * call.
   */
  private static Object emptyArgs[] = new Object[0];
  
  // Map of all class to the methods they contain
  private static Map<Class<?>, Method[]>                 methodsCache = new WeakHashMap<Class<?>, Method[]>();
  /**
   * Maps a class name to the Class object last cached under it, so getMethods can drop the older
   * entry when a different Class object with the same name is cached.
   */
  private static Map<String, Class<?>>                     methodsCacheNameMap = new HashMap<String, Class<?>>();
  
  public MethodAction(WebAppAccess webAppAccess, String actionName) {
	super(webAppAccess, 2, actionName);
  }

  public Object callAction() {
      return callAction(emptyArgs);
  }
  
  public Object callAction(Object args[]) {
	Object retValue = null;

    // A null array is treated as no arguments, so the key building and matching below can read
    // args.length.
    if (args == null) { 
      args = emptyArgs;
      }
    // Computed before the trace starts; it is null unless this action's CacheControl turns caching
    // on.
    String cacheKeyName = getCacheKeyName(args);

	SystemTrace systemTrace = webAppAccess.addSystemTrace(3, actionName);
    systemTrace.setModelName(webAppAccess.getModelName());
	// The previous trace is kept so the finally block can restore it after this call, which
	// matters when actions nest.
	SystemTrace oldSystemTrace = webAppAccess.setSystemTrace(systemTrace);
	webAppAccess.checkTracing(actionName);
	
	try {
      // A cache hit returns without looking up the target object or method; the finally block
      // still closes the trace.
      if (isOutputCached(cacheKeyName)) {
        return getCachedOutput(cacheKeyName);
      }
      // A missing variable yields a null value, so getClass in findMethod throws, and the catch
      // block reports that like any other failure.
      NameValuePair methodClass = getMethodClassInstance();
      MethodArgsStruc methodArgs = findMethod(methodClass.getValue(), methodClass.getName(), args);
	  // methodArgs.args may differ from args: it has WebAppAccess prepended when the chosen method
	  // asks for it.
	  retValue = methodArgs.method.invoke(methodClass.getValue(),  methodArgs.args);
	}
	catch(Exception ex) {
	  // When a listener handles the error nothing is thrown, retValue stays null, and that null is
	  // what the cache step below stores.
	  boolean handled = callErrorHandler(ex);
	  if (!handled) {
		String msg = ex.getMessage();
		// Picks a readable message: the exception's own, else for a reflective wrapper the
		// target's message or class name, else the exception's class name. An
		// InvocationTargetException with no target leaves msg null.
		if (msg == null) { 
	      if (ex instanceof InvocationTargetException) {
	        InvocationTargetException itEx = (InvocationTargetException)ex;
	        Throwable thr = itEx.getTargetException();
	        if (thr != null) {
		      msg = thr.getMessage();
		      if (msg == null) {
			    msg = thr.getClass().getName();
		        }
	        }
	      }
	      else {
	        msg = ex.getClass().getName();
	        }
	      }
		webAppAccess.logError(msg, ex);
		msg = StringUtil.printf(Messages.getString("MethodAction.0"), actionName, msg);    //$NON-NLS-1$
		throw new MethodExecutionException(ex, msg);
	    }
	  }
	finally {
	  systemTrace.endTrace();
	  webAppAccess.setSystemTrace(oldSystemTrace);
	  }
	if (cacheOutput()) {
	  putCachedOutput(cacheKeyName, retValue);
      }
	return retValue;
  }

  /**
   * Splits at the first dot only, so "a.b.c" reads variable "a" and asks for method "b.c", which
   * no Java method name can match. The returned pair holds the method name as its name and the
   * target object as its value.
   */
  private NameValuePair getMethodClassInstance() {
    Object classInstance = null;
    String methodName = actionName;
    String variableName = "valvatia.method.class";     //$NON-NLS-1$
    int index = actionName.indexOf('.');
    if (index != -1) {
      variableName = actionName.substring(0, index);
      methodName = actionName.substring(index + 1);
      }
    classInstance = webAppAccess.getVariables().getObject(variableName);
    return new SimpleNameValuePair(methodName, classInstance);  
  }

  /**
   * Returns the types a caller must supply for argumentCount arguments, leaving out a leading
   * WebAppAccess. For argumentCount 1, a method m(WebAppAccess, String) gives {String.class}, and
   * so does m(String). The first overload in getMethods order that fits wins; null means none
   * fits.
   */
  public Class<?>[] getArgumentTypes(int argumentCount) {
    Class<?>[] retVal = null;
    NameValuePair instance = getMethodClassInstance();
    Class<?> methodClass = instance.getValue().getClass();
    Method[] methods = getMethods(methodClass);
    
    for(Method method: methods) { 
    	if (method.getName().equals(instance.getName())) {
            Class<?>[] paramTypes = method.getParameterTypes();
            if (paramTypes == null) { 
                continue;
                }
            if (paramTypes.length == argumentCount + 1 && paramTypes[0] == WebAppAccess.class) {
               retVal = new Class[argumentCount];
                for(int i=0; i < argumentCount; i++) {
                     retVal[i] = paramTypes[i+1];
                     }
                 return retVal;
            }
            else if (paramTypes.length == argumentCount && (paramTypes.length == 0 || paramTypes[0] != WebAppAccess.class)) { 
        		retVal = paramTypes;
    			return retVal;
        	}
    	}
    }
    return retVal;
  }

  
  
  /**
   * Tries each public method with the wanted name in reflection order and takes the first whose
   * parameters accept args. Primitive boolean needs a Boolean, and other primitives accept any
   * Number. Reference parameters accept an instance or null, and null never matches a primitive.
   */
  private  MethodArgsStruc findMethod(Object sourceObject, String methodName, Object args[])
    throws NoSuchMethodException {
    Method method = null;

    Class<?> sourceClass = sourceObject.getClass();
    Method[] methods = getMethods(sourceClass);
    
    for (int x = 0; x < methods.length; x++) {
      method = methods[x];
      if (method.getName().equals(methodName)) {
        boolean passWebAppAccess = false;
        int numArgs = args.length;
        Class<?> paramTypes[] = method.getParameterTypes();
        int paramMatch = 0;
        // A leading WebAppAccess parameter is filled in by the engine, so the expected parameter
        // count grows by one and matching starts at the second parameter.
        if (paramTypes.length > 0 && paramTypes[0] == webAppAccessClass) {
          passWebAppAccess = true;
          numArgs++;
          paramMatch++;
          }
        // Example: args {"x", 5} against foo(WebAppAccess, String, int). numArgs is 3 and
        // paramMatch starts at 1; String and Integer both match and paramMatch reaches 3, so the
        // call gets {webAppAccess, "x", 5}.
        if (paramTypes.length == numArgs) {
          int argMatch = 0;  
          for (; paramMatch < paramTypes.length; paramMatch++, argMatch++) {
            if (paramTypes[paramMatch].isPrimitive()) {
              if (paramTypes[paramMatch] == boolean.class) {
                if (!(args[argMatch] instanceof Boolean)) {
                  break;
                  }
                }
              else if (!(args[argMatch] instanceof Number)) {
                break;
                }
              }
            else {
              if (paramTypes[paramMatch].isInstance(args[argMatch]) || args[argMatch] == null) {
              }
              else {
                break;
                }
              }
            }
          // An early break leaves paramMatch short of the length, so this overload is rejected and
          // the search moves on.
          if (paramMatch != paramTypes.length) continue;
          if (passWebAppAccess) {
            args = addWebAppAccess(numArgs, args);
            }
          return new MethodArgsStruc(method, args);
          }
        }
      }
    // The message shows both the plain signature and the one with WebAppAccess first, since either
    // form would have been accepted.
    throw new NoSuchMethodException(
      StringUtil.printf(Messages.getString("MethodAction.1"), //$NON-NLS-1$
      getMethodSignature(methodName, args),
      getMethodSignature(methodName, addWebAppAccess(args.length + 1, args)),
      sourceClass.getName()));
  }

  /**
   * numArgs must be args.length + 1; slot 0 gets this action's WebAppAccess and the rest shift up
   * by one.
   */
  private Object[] addWebAppAccess(int numArgs, Object args[]) {
    Object newArgs[] = new Object[numArgs];
    newArgs[0] = webAppAccess;
    System.arraycopy(args, 0, newArgs, 1, args.length);
    return newArgs;
  }
      
  private class MethodArgsStruc {
    protected Method method;
    protected Object args[];

    MethodArgsStruc(Method method, Object args[]) {
      this.method = method;
      this.args = args;
    }
  }

  /**
   * Builds a readable call shape for error messages. IXml values show only the interface name.
   * String, Number and Boolean values add their text in quotes, cut to 10 characters plus "...",
   * so "helloworld!" shows as "helloworld...".
   */
  private String getMethodSignature(String methodName, Object args[]) {
    StringBuffer arguments = new StringBuffer(methodName);
    arguments.append("(");     //$NON-NLS-1$
    for (int x = 0; x < args.length; x++) {
      if (x != 0) {
        arguments.append(", ");         //$NON-NLS-1$
        }
      Object object = args[x];
      if (object == null) {
        arguments.append("null");   //$NON-NLS-1$
        }
      else {
        if (object instanceof IXml) { 
          arguments.append("com.valvatia.util.IXml"); //$NON-NLS-1$
          }
        else { 
          arguments.append(object.getClass().getName());
          if (object instanceof String || object instanceof Number ||
            object instanceof Boolean || object instanceof IXml) {
            arguments.append(" \"");    //$NON-NLS-1$
            String data = object.toString();
            if (data.length() > 10) {
              data = data.substring(0, 10) + "...";     //$NON-NLS-1$
              }
            arguments.append(data);
            arguments.append("\"");     //$NON-NLS-1$
            }
          }
        }
      }
    arguments.append(")");            //$NON-NLS-1$
    return (arguments.toString());
  }

  public static List<String> getMethodNames(Object object) {
	  
	Class<?> sourceClass = object.getClass();
	return getMethodNames(sourceClass);
  }

  /**
   * Overloads share a name, so each name is kept once, in order of first appearance; the contains
   * check makes this quadratic in the number of methods.
   */
  public static List<String> getMethodNames(Class<?> sourceClass) {

	Method methods[];
	methods = sourceClass.getMethods();
	List<String> list = new ArrayList<String>(methods.length);

	for (int x = 0; x < methods.length; x++) {
	  if (list.contains(methods[x].getName()) == false) {
	    list.add(methods[x].getName());
	    }
	  }
	return(list);
  }

  /**
   * The lookup and the fill are done under the lock, so only one thread stores the array for a
   * class.
   */
  private Method[] getMethods(Class<?> sourceClass) { 
	Method[] methods;
      synchronized(methodsCache) { 
    	methods = methodsCache.get(sourceClass);
        if (methods == null) { 
          methods = sourceClass.getMethods();
          methodsCache.put(sourceClass, methods);
          // When a different Class object with the same name is cached, for example one from
          // another class loader, the earlier Class's method array is removed from methodsCache.
          Class<?> prevClass = methodsCacheNameMap.put(sourceClass.getName(), sourceClass);
          if (prevClass != null) { 
              methodsCache.remove(prevClass);
              }
          }
      }
    return methods;
  }
  

    /**
     * A failure here aborts class initialization, so MethodAction cannot be used at all.
     */
    private static Class<?> init() {
        try {
            return Class.forName("com.valvatia.webapp.WebAppAccess");
        }
        catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

}
