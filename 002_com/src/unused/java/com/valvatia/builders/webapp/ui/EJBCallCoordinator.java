/*
 * Lets a builder editor pick an EJB found in the service directory and generates Java method text
 * that looks up its home interface, then calls a finder and/or create method on it.
 * initializeInputs scans every .jar and .ear file for META-INF/ejb-jar.xml, fills the
 * AvailableEJBs list, and records in fileMap which archive holds each bean. Picking a bean reads
 * its descriptor again through fileMap and fills the class names and JNDI name. It also uses
 * reflection through ServiceClassLoader to list the home interface's create and find methods.
 * Picking a method fills an argument list widget, and Generate turns all these inputs into the
 * Constructor text. So initializeInputs must run before a bean is selected.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.editor.uitools.widgets.ListWidget;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

public class EJBCallCoordinator extends WebAppBaseCoordinator {

	/**
	 * Maps each listed EJB name to the absolute path of the archive it came from. It is rebuilt on
	 * every getAvailEjbs call. If two archives declare the same name, the later one's path wins,
	 * while the name appears twice in the list.
	 */
	private Hashtable fileMap;

	/**
	 * Read once when the class loads, with "." as the default. Only files directly in this
	 * directory are scanned, not subdirectories.
	 */
	private static String directory = BSConfig.getProperty("server.service.directory",".");

	public static final String WSDL_DYNAMIC_BI_BASE = "wse_";

	public static final String SERVICE_DESCRIPTION = "ServiceDescription";
	/**
	 * Shown when the selected name has no entry in fileMap.
	 */
	private static final String FNF_MESSAGE = "EJB file not found, ensure it is in your services directory.";

	public EJBCallCoordinator() {

	}

    public String initializeInputs( boolean isNewBuilderCall) {

 		// Rebuilds fileMap as a side effect. If the scan fails, the list argument is set to null.
 		context.findInputDefinition( "AvailableEJBs").setArgument( "listDataObject", getAvailEjbs());


		String instMethod = context.findInputDefinition("ConstructorSource").getString();
		// Only the value "Specify" hides the generation inputs here. Any other value leaves
		// visibility as already configured.
		if(instMethod.equals("Specify")) {
			setConstructorInputVisibility(false);
		}
	return null;

    }


    public boolean processInputChange(DynamicBuilderInputDefinition changedInputDefinition) {

        // Any Throwable is logged as a builder call message at level 1 and shown in a message box.
        // The method still returns true, just as the normal path does.
        try {
            return handleInputChange(changedInputDefinition);
        } catch (Throwable ex) {
        	context.getBuilderCall().addMessage(1, ex.getMessage());
            context.messageBox("Error:" + ex.getMessage());
            ex.printStackTrace();
            return true;
        }
        
    }

	private boolean handleInputChange( DynamicBuilderInputDefinition changedInputDefinition) {

		// Holds the input's name, not its value. The branches below dispatch on which input
		// changed.
		String changedValue = changedInputDefinition.getName();
        	// The builder name is baked into generated identifiers (name + "Home", name + "Hm"),
        	// so existing Constructor text goes stale. The user is only prompted; nothing is
        	// regenerated.
        	if (changedValue.equals("Name")) {

	           		DynamicBuilderInputDefinition createInputDef = context.findInputDefinition("Constructor");
	        		if(createInputDef.hasValue()) {
	        			context.messageBox("Please regenerate constructor method");
	        		}
        		
        	} else if (changedValue.equals("AvailableEJBs")) {
			// Drops method choices and argument lists that belonged to the previously selected
			// bean before filling in the new one.
			clearInputs();
			String ejb = context.findInputDefinition("AvailableEJBs").getString();
			fillInEjbData( ejb);
			String imports = null;
			try {
				String rcn = context.findInputDefinition("RemoteClassName").getString();
				// Loading the remote class through the service class loader confirms it is
				// reachable before the imports input is set.
				ClassLoader cl = new ServiceClassLoader();
				cl.loadClass(rcn);
				// Turns the class into a package wildcard, e.g. "pkg.sub.Widget" gives
				// "pkg.sub.*". A name with no dot makes substring throw, and then imports is left
				// unchanged.
				imports =  rcn.substring(0, rcn.lastIndexOf('.')) + ".*";
				context.findInputDefinition("imports").setString(imports);
			} catch( Exception e) {
				e.printStackTrace();
			}


		} else if (changedValue.equals("CreateMethod")) {
			handleCreateMethod();
		} else if (changedValue.equals("FinderMethod")) {
			handleFinderMethod();
		} else if (changedValue.equals("Generate")) {
			try {
				context.findInputDefinition("Constructor").setString("");
			} catch(IllegalArgumentException iae) {
				/*this happens so don't log it*/
			}
			// ejbType decides whether finder code is emitted. If no builder name is set,
			// generateConstructor returns null and Constructor is set to null.
			context.findInputDefinition("Constructor").setString( generateConstructor( context.findInputDefinition( "ejbType").getString()));
		} else if (changedValue.equals("ConstructorSource")) {

		    //Handle a change of the constructor source
			String profInput = context.findInputDefinition("ConstructorSource").getString();
			// "Specify" clears the method inputs and hides them in favour of InstantiateMethod.
			// "Create" clears InstantiateMethod and shows the generation inputs.
			if(profInput.equals("Specify")) {
				clearInputs();
				setConstructorInputVisibility(false);
			} else if (profInput.equals("Create")) {
				context.findInputDefinition("InstantiateMethod").setString(null);
				setConstructorInputVisibility(true);
			}

		}

		return true;

	}

	/**
	 * Runs when editing ends. A non-empty credentials value is obscured and marked with the
	 * "{obs}" prefix. The prefix check means a value is processed only once, and null or empty
	 * values are left untouched.
	 */
	public void terminate() {

		DynamicBuilderInputDefinition jndiCredsBIDef = context
				.findInputDefinition("JndiSecurityCredentials");
		String val = jndiCredsBIDef.getString();
		if (val != null && val.length() > 0) {
			if (!val.startsWith("{obs}")) {
				val = "{obs}"
						+ BSConfig.obscurePropertyValue(val);
				jndiCredsBIDef.setString(val);
			}
		}

		
	}

    /**
     * Each archive lacking the descriptor or an enterprise-beans element is skipped. If the
     * directory does not exist, listFiles returns null; the resulting exception is caught and the
     * method returns null.
     */
    private List getAvailEjbs() {/*returns the sorted names of the EJBs with a remote interface*/
	try {
		List availEjbs = new Vector();
		fileMap = new Hashtable();
		File dir = new File( directory);    
		File[] jars = dir.listFiles();

		for(int j=0;j<jars.length;j++) {
			String str = jars[j].getName();
			// The match is case-sensitive on the file suffix, so ".JAR" is ignored.
			if((str.endsWith(".jar")) || (str.endsWith(".ear"))) {
				IXml ejbJar = extractXmlFromFile(jars[j], "META-INF/ejb-jar.xml");
				if(ejbJar != null && ejbJar.findElement( "ejb-jar/enterprise-beans") != null) {
                          	    	List ejbElems = ejbJar.findElement( "ejb-jar/enterprise-beans").getChildren();
                          	    	Iterator iter = ejbElems.iterator();
                          	    	while( iter.hasNext()) {
                          	    		IXml ejb = (IXml) iter.next();
                                       if( ejb.getText( "//remote") != null) {
										availEjbs.add(ejb.getText("//ejb-name") );
										/*store off the info needed to retrieve the data from this ejb*/
										fileMap.put( ejb.getText("//ejb-name"), jars[j].getAbsolutePath());
										   
                                       }
                          	    	}
					}
				}
			}
			

		// Natural String order, so upper-case names sort before lower-case ones.
		Collections.sort(availEjbs);
		return availEjbs;
	} catch (Throwable t) {
		t.printStackTrace();
		return null;
	}

   }

   /**
    * Depends on fileMap from getAvailEjbs. For an unknown name it reports FNF_MESSAGE and returns,
    * leaving the inputs as clearInputs left them.
    */
   private void fillInEjbData(String ejb) {//puts the proper data on the inputs based on the ejb selected
     
      	Object ejbFile = fileMap.get(ejb);
	  
		if(ejbFile == null) {
			context.getBuilderCall().addMessage(1, FNF_MESSAGE);
			context.messageBox(FNF_MESSAGE);
			return;
		}
		
		IXml ejbJar = extractXmlFromFile(new File((String)ejbFile), "META-INF/ejb-jar.xml");
		// Finds the ejb-name element equal to the selection. Its parent is the entity or session
		// element, whose id attribute is later matched against binding hrefs.
		IXml bean = ejbJar.findElement("ejb-jar/enterprise-beans//[ejb-name=" + ejb + "]").getParentElement();
		String id = bean.getAttribute("id");
		context.findInputDefinition( "EJBName").setString( ejb);

		context.findInputDefinition("JNDIName").setString(getJndiName( new File((String)fileMap.get(ejb)), ejb, id));

		// Entity beans get both create and finder lists. The finder inputs become visible only
		// while ConstructorSource is "Create".
		if(bean.getName().equals("entity")) {

			context.findInputDefinition( "ejbType").setString( "entity");
			
		  context.findInputDefinition( "RemoteClassName").setString( bean.getText("entity/remote"));
		  context.findInputDefinition( "HomeClassName").setString( bean.getText("entity/home"));

			context.findInputDefinition("CreateMethod").setArgument("listDataObject", getConstructorList());
			context.findInputDefinition("FinderMethod").setArgument("listDataObject", getEntityMethodList());
			if("Create".equals(context.findInputDefinition("ConstructorSource").getString()) ) {
				context.findInputDefinition("FinderMethod").setVisible( true);			
				context.findInputDefinition("FinderMethodArgs").setVisible( true);			
			}
		} else 	if(bean.getName().equals("session")) {

			context.findInputDefinition( "ejbType").setString( "session");
		  context.findInputDefinition( "RemoteClassName").setString( bean.getText("session/remote"));
		  context.findInputDefinition( "HomeClassName").setString( bean.getText("session/home"));
			context.findInputDefinition("CreateMethod").setArgument("listDataObject", getConstructorList());
			context.findInputDefinition("FinderMethod").setVisible( false);			
			context.findInputDefinition("FinderMethodArgs").setVisible( false);			
		}

    }

    /**
     * Uses reflection over the home interface's public methods. Method.toString, e.g. "public
     * abstract X pkg.WidgetHome.create(java.lang.String,int) throws ...", is cut from the last
     * "create" to the last ")", giving "create(java.lang.String,int)". The leading "" entry lets
     * the user pick no create method. If the class fails to load, the list comes back empty.
     */
    private List getConstructorList() {
    	
    	List createMethods = new Vector();
		try {
	  		ClassLoader cl = new ServiceClassLoader();
	  		Class homeClass = cl.loadClass(context.findInputDefinition("HomeClassName").getString());

	  		Method[] home = homeClass.getMethods();
	  		createMethods.add("");
	  		for(int i=0;i< home.length;i++) {
	  			if(home[i].getName().equals("create")) {
	  				String method =  home[i].toString();
				/*keep the method name and its parameter list */
					createMethods.add( method.substring(method.lastIndexOf("create"), method.lastIndexOf(")") + 1));
	  			}
	  		}
	  		return createMethods;
	  		
		} catch( Exception e) {
			e.printStackTrace();
		}
	  		
		return createMethods;
    }

    /**
     * Works like getConstructorList but for methods starting with "find", each prefixed by its
     * return type and a space. The type is shortened to its simple name only when it equals the
     * remote class, e.g. "Widget findByName(java.lang.String)" but "java.util.Collection
     * findAll()". handleFinderMethod and generateConstructor split on that space.
     */
    private List getEntityMethodList() {
    	
    	List methods = new Vector();

		try {
	  		ClassLoader cl = new ServiceClassLoader();
	  		Class homeClass = cl.loadClass(context.findInputDefinition("HomeClassName").getString());
			String remoteClass = context.findInputDefinition("RemoteClassName").getString();

	  		Method[] home = homeClass.getMethods();
	  		methods.add("");
	  		for(int i=0;i< home.length;i++) {
	  			if(home[i].getName().startsWith("find")) {
					String retType = home[i].getReturnType().getName();
					if (retType.equals(remoteClass)) {
						retType = retType.substring(retType.lastIndexOf(".") + 1, retType.length());
					}
	  				String method =  home[i].toString();
				/*keep the method name and its parameter list */
					String methodName = method.substring(method.lastIndexOf("find"), method.lastIndexOf(")") + 1);
					methods.add(new StringBuffer(retType).append(" ").append(methodName).toString());
	  			}
	  		}
	  		return methods;
	  		
		} catch( Exception e) {
			e.printStackTrace();
		}
	  		
		return methods;
    }
      

    /**
     * Builds one Parameter element per type between the parentheses, each with Name set to the
     * type and an empty Value. For "create(java.lang.String,int)" that gives two Parameters, and
     * for "create()" it gives none, which still replaces the widget's value. StringTokenizer skips
     * empty tokens; a token that trims to empty returns without touching the widget.
     */
    private void handleCreateMethod() {

		IXml args = XmlUtil.create("top");
        	String method = context.findInputDefinition( "CreateMethod").getString();
        	if(method == null) {
        		return;
        	}
		StringTokenizer tokenizer = new StringTokenizer( method.substring( method.lastIndexOf("(") + 1, method.lastIndexOf(")")), ",");
		int i=1;
		while( tokenizer.hasMoreTokens()) {

			String type = tokenizer.nextToken();
			type = type.replace( '(',' ');
			type = type.replace( ')',' ');
			type = type.trim();
			if(type == null || type.equals("")) {
				return;
			}
			IXml param = XmlUtil.create( "Parameter");
			param.addChildWithText( "Name", type);//type
			param.addChildElement( "Value");//blank value for now
			i++;
			args.addChildElement( param);
		}

		ListWidget list = (ListWidget) (context.findInputDefinition("CreateArgs")).getInputEditor();
		
		list.setValue( args);

    }

    
    /**
     * Same parsing as handleCreateMethod, plus the return type. For "Widget
     * findByName(java.lang.String)" there are two space-separated tokens, so returnType becomes
     * "Widget". A string without a space leaves returnType unchanged.
     */
    private void handleFinderMethod() {

		IXml args = XmlUtil.create("top");
        	String method = context.findInputDefinition( "FinderMethod").getString();
        	if(method == null) {
        		return;
        	}
        	StringTokenizer mthdTokenizer = new StringTokenizer(method);
		if (mthdTokenizer.countTokens() > 1) {
			context.findInputDefinition("returnType").setString(mthdTokenizer.nextToken());
		}
		StringTokenizer tokenizer = new StringTokenizer( method.substring( method.lastIndexOf("(") + 1, method.lastIndexOf(")")), ",");
		int i=1;
		while( tokenizer.hasMoreTokens()) {

			String type = tokenizer.nextToken();
			type = type.replace( '(',' ');
			type = type.replace( ')',' ');
			type = type.trim();
			if(type == null || type.equals("")) {
				return;
			}
			IXml param = XmlUtil.create( "Parameter");
			param.addChildWithText( "Name", type);//type
			param.addChildElement( "Value");//blank value for now
			i++;
			args.addChildElement( param);
		}

		ListWidget list = (ListWidget) (context.findInputDefinition("FinderMethodArgs")).getInputEditor();
		
		list.setValue( args);

    }

    /**
     * Emits a lookup of the web app variable name + "Home", narrows it with
     * javax.rmi.PortableRemoteObject to the home class's simple name, and declares the result
     * variable as null. For name "widget" and home "pkg.WidgetHome" this gives "WidgetHome
     * widgetHm=(WidgetHome)javax.rmi.PortableRemoteObject.narrow(homeObj,WidgetHome.class);". For
     * entities with a finder, the create try/catch is written inside the finder's catch block, so
     * create runs only when the finder throws.
     */
    private String generateConstructor(String beanType) {

	  GenerateMethod genMethod = new GenerateMethod();
	  genMethod.startMethod();
	  //build out the statements

	  //First we have to grab the name of the variable.
	  String name = context.findInputDefinition("Name").getString();
	  if(name == null) {
	  	context.messageBox("Please enter a name for this builder");
	  	return null;
	  }

	  //Now the home class.
	  String fqHome = context.findInputDefinition("HomeClassName").getString();
	  String home = fqHome.substring(fqHome.lastIndexOf(".") + 1);

	  genMethod.appendStatement( "Variable home=webAppAccess.getVariables().getVariable(\"" + name + "Home\");");

		//Then narrow it.
	  genMethod.appendStatement( "Object homeObj=home.getValue();");
	  genMethod.appendStatement(home + " " + name + "Hm=(" + home + ")" + "javax.rmi.PortableRemoteObject.narrow(homeObj," 
				  + home + ".class);");

    	// Records whether the finder's catch block is still open. It stays open so the create code
    	// lands inside it, and it is closed after that code.
    	boolean inCatchBlock = false;
	  genMethod.appendStatement( "Object " + name + "=null;");

	  if(beanType.equals("entity")) {

		  List args = new Vector();

	  	  if(context.findInputDefinition("FinderMethod").hasValue()) {  
			  genMethod.startTryBlock();
			  
			  IXml finderArgs = context.findInputDefinition("FinderMethodArgs").getXml();
			  if(finderArgs != null) {
				  List argList = finderArgs.getChildren( "Parameter");
				  Iterator i = argList.iterator();
				  while(i.hasNext()) {
				  
					IXml arg = (IXml) i.next();
					String val = arg.getText( "Parameter/Value");
					String nm = arg.getText( "Parameter/Name");
					args.add(generateReference( val, nm));
				  }
			  
			  }
			  String finderMethod = context.findInputDefinition("FinderMethod").getString();
			  // Keeps only the method name, e.g. "Widget findByName(java.lang.String)" gives
			  // "findByName".
			  finderMethod = finderMethod.substring( finderMethod.lastIndexOf(" ") + 1, finderMethod.indexOf('('));
			  // args holds the Java expressions from generateReference, in the order the Parameter
			  // elements appear.
			  genMethod.appendStatement( genMethod.generateMethodCall( name + "=" + name + "Hm." + finderMethod, args));
			  genMethod.endTryBlock();
			  genMethod.startCatchBlock( "Exception exc");
			  inCatchBlock = true;
			  
		  }
	  }

	  List args = new Vector();

      if(context.findInputDefinition("CreateMethod").hasValue()) { 
		  genMethod.startTryBlock();
		  IXml createArgs = context.findInputDefinition("CreateArgs").getXml();
		  if(createArgs != null) {
			  List argList = createArgs.getChildren( "Parameter");
			  Iterator i = argList.iterator();
			  while(i.hasNext()) {
			  
				IXml arg = (IXml) i.next();
				args.add( generateReference( arg.getText( "Parameter/Value"), arg.getText( "Parameter/Name")));
			  }
		  
		  }
		  genMethod.appendStatement( genMethod.generateMethodCall( name + "=" + name + "Hm.create", args));
		  genMethod.endTryBlock();
		  genMethod.startCatchBlock( "Exception e");
		  // A failed create is logged rather than rethrown, so the generated method then returns
		  // null.
		  genMethod.appendStatement( "LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR,Component.SERVICE,\"Could not create EJB " + name + "\",e);");
		  genMethod.endCatchBlock();
      }

	  if(beanType.equals("entity")) {
		  		  //if a create was not specified but a finder method was, only write out the exception statement if there was a finder method
		  if(!context.findInputDefinition("CreateMethod").hasValue() && inCatchBlock) {
			genMethod.appendStatement( "LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR,Component.SERVICE,\"Could not find EJB " + name + "\",exc);");
		  }
		  
		  if(inCatchBlock) {
			  genMethod.endCatchBlock();
		  }
	  }
	  
	  genMethod.appendStatement( "return " + name + ";");
	  
       genMethod.endMethod();

	return genMethod.returnMethod();

    }

	/**
	 Get the jndi name of the ejb from the weblogic or ibm descriptor 
	**/
	private String getJndiName( File ejbJarFile, String ejb, String id) {//ejb is the name of the ejb, eg widget
		// The first descriptor is tried first. Only if it is absent is the .xmi bindings file
		// read. If the first exists but has no entry for this bean, null is returned without
		// trying the second.
		IXml wl = null;
		if( (wl = extractXmlFromFile( ejbJarFile, "META-INF/weblogic-ejb-jar.xml")) != null) {
		  	IXml wlElem = wl.findElement( "weblogic-ejb-jar/weblogic-enterprise-bean/[ejb-name=" + ejb + "]/..");
            if( wlElem != null) {
		  	  	return wlElem.getText( "jndi-name");
            }
		} else if ( (wl = extractXmlFromFile( ejbJarFile, "META-INF/ibm-ejb-jar-bnd.xmi")) != null) {
			List elems = wl.getChildren( "ejbBindings");
			IXml el = null;
			String attr = null;
			// Walks each ejbBindings element and keeps the one whose enterpriseBean href ends with
			// the bean's id attribute. el and attr are reset on every miss, so null after the loop
			// means no match.
			for(Iterator i = elems.iterator();i.hasNext();) {
				el = (IXml)i.next();
				el = el.findElement( "enterpriseBean");
				attr = el.getAttribute( "href");
				if(attr.endsWith( id)) {
					break;
				}
				attr = null;
				el = null;
			}
			if(attr == null) {
				return null;/*no bindings found for this ejb*/
			}
			/*the parent binding element holds the jndi name of this ejb*/
			el = el.getParentElement();
			return el.getAttribute( "jndiName");
		} else if (wl == null) {
			/*jndi name will be null because we can only support weblogic and ibm bindings*/
			return null;
		}
		
		return null;
	}

	/**
	 * Opens the archive read-only with verification off and parses the named entry. The reader
	 * decodes with the platform default charset. It returns null when the entry is absent or
	 * anything fails, and the archive is closed in every case.
	 */
	private IXml extractXmlFromFile( File jarFileName, String file) {
		
			JarFile jf = null;
			IXml xml = null;

			try{

				jf = new JarFile(jarFileName, false, ZipFile.OPEN_READ);
				JarEntry je = jf.getJarEntry( file);
				if( je != null) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(jf.getInputStream(je)));
					xml = XmlUtil.parseXml(reader);
				}
			}catch(Throwable t){
				t.printStackTrace();
			} finally {
				if (jf != null) {
					try { jf.close();}catch(IOException ioe){ioe.printStackTrace();}
				}
			}
			return xml;

	}

    /**
     * Resets the method choices, both argument lists (their input values and the list widgets'
     * shown values), and the generated Constructor text.
     */
    private void clearInputs() {
    	context.findInputDefinition( "CreateMethod").setString( null);
        context.findInputDefinition( "CreateArgs").setXml( null);
    	context.findInputDefinition( "FinderMethod").setString( null);
        context.findInputDefinition( "FinderMethodArgs").setXml( null);
    	context.findInputDefinition( "Constructor").setString( null);
		ListWidget list = (ListWidget) (context.findInputDefinition("CreateArgs")).getInputEditor();
		list.setValue( null);
		list = (ListWidget) (context.findInputDefinition("FinderMethodArgs")).getInputEditor();
		list.setValue( null);

    }

   /**
    * Converts a user-entered argument into Java source. A plain value for a String parameter is
    * quoted with backslashes and quotes escaped, e.g. He said "hi" becomes "He said \"hi\"". Other
    * plain values such as 42 pass through verbatim. A value starting with "${" goes to the web
    * app's indirect reference generator. A null ref or type returns ref unchanged.
    */
   private String generateReference( String ref, String type) {
		if(ref == null || type == null) {
			return ref;
		}

		if(!ref.startsWith( "${")) {
			if(type.trim().equalsIgnoreCase( "String") || type.trim().equalsIgnoreCase( "java.lang.String")) {

				return "\"" + ref.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
			}
		   	return ref;
		} 

		String refType = null;

		if("boolean".equalsIgnoreCase( type) || "java.lang.Boolean".equals(type)){
			refType = "Boolean";
		} else if ("double".equalsIgnoreCase( type) || "java.lang.Double".equals(type)){
			refType = "Double";
		} else if ("float".equalsIgnoreCase( type) || "java.lang.Float".equals(type)){
			refType = "Float";
		} else if ("integer".equalsIgnoreCase( type) || "int".equalsIgnoreCase( type) ||"java.lang.Integer".equals(type)){
			refType = "Integer";
		} else if ("long".equalsIgnoreCase( type) || "java.lang.Long".equals(type)){
			refType = "Long";
		} else if ("String".equals(type) || "java.lang.String".equals(type)){
			refType = "String";
		} else {
			// Any type not matched above is passed on as "Object". Matched types are passed on
			// exactly as given.
			type = "Object";
		}

		return getWebApp().generateIndirectReference( ref, type);

   }

	/**
	 * Shows or hides the six constructor-generation inputs together.
	 */
	private void setConstructorInputVisibility(boolean visible) {
		DynamicBuilderInputDefinition input = context.findInputDefinition("CreateMethod");
      	input.setVisible(visible);
      	input = context.findInputDefinition("CreateArgs");
      	input.setVisible(visible);
      	input = context.findInputDefinition("FinderMethod");
      	input.setVisible(visible);
      	input = context.findInputDefinition("FinderMethodArgs");
      	input.setVisible(visible);
      	input = context.findInputDefinition("Constructor");
      	input.setVisible(visible);
      	input = context.findInputDefinition("Generate");
      	input.setVisible(visible);
		//The instantiate method input is shown only when the constructor inputs are hidden.
	    input = context.findInputDefinition("InstantiateMethod");
		input.setVisible(!visible);
	}

}
