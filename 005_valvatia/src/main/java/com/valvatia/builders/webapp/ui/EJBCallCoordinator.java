/*
 * Lets a builder editor choose an EJB from the jar and ear archives in the configured service
 * directories, then fills in its names, classes and JNDI name, and can generate the Java source
 * that looks up its home and finds or creates the bean. initializeInputs scans the archives and
 * fills fileMap, which fillInEjbData later reads, so a scan must happen before a bean choice can
 * be resolved. handleInputChange sends each edited input to its handler: bean choice, create or
 * finder method choice, Generate, or constructor source. The create and finder lists come from
 * reflection on the home class loaded through ServiceClassLoader. terminate obscures the JNDI
 * credentials before the inputs are saved.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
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
	 * Maps each ejb-name to the absolute path of the archive it was found in; it is rebuilt on
	 * every scan and read when a bean is chosen.
	 */
	private Hashtable fileMap;
	/**
	 * Directory list cached for the whole class after the first lookup, so later changes to the
	 * configuration properties are not picked up.
	 */
	private static String[] directories;
	public static final String WSDL_DYNAMIC_BI_BASE = "wse_";
    public static final String SERVICE_DESCRIPTION =
        "ServiceDescription";
	
	/**
	 * Shown and logged when the chosen bean name has no archive in fileMap.
	 */
	private static final String FNF_MESSAGE = UIRes.res("EJBCallCoordinator.EJB_file_not_found,_ensure_it_is_in_your_services_directory._5");
	

	public String initializeInputs(boolean isNewBuilderCall) {
		DynamicBuilderInputDefinition inputDef;
		
		// The bean choice list is rebuilt from a fresh directory scan each time the editor is
		// initialized.
		inputDef = context.findInputDefinition("AvailableEJBs");
		inputDef.setArgument("listDataObject", this.getAvailEjbs());
		
		DynamicBuilderInputDefinition instMethod = context.findInputDefinition("ConstructorSource");
		String instMethodVal = instMethod.getString();
		// With "Specify" the user supplies an existing instantiate method, so the inputs for
		// generating a constructor are hidden.
		if (instMethodVal.equals("Specify")) {
			setConstructorInputVisibility(false);
		}

		return null;
	}
	
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		
		try {
			// Any Throwable from a handler becomes an error on the builder call plus a message
			// box, and the change still counts as handled.
			return handleInputChange(changed);
		} catch (Throwable ex) {
			System.out.println("caught ex: " + ex);
			context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR, ex.getMessage());
			context.messageBox(StringUtil.printf(UIRes.res("EJBCallCoordinator.Error__11"), ex.getMessage()));
			ex.printStackTrace();
			return true;
		}
	}
	
	private boolean handleInputChange(DynamicBuilderInputDefinition changed) {
		DynamicBuilderInputDefinition inputDef;

		String changedValue = changed.getName();

		
		
		// The generated code embeds the builder name in variable names such as "<name>Home" and
		// "<name>Hm", so an existing constructor is stale once the name changes.
		if (changedValue.equals("Name")) {
			inputDef = context.findInputDefinition("Constructor");
			if (inputDef.hasValue()) {
				context.messageBox(UIRes.res("EJBCallCoordinator.Please_regenerate_constructor_method_14"));
			}
		}
		else if (changedValue.equals("AvailableEJBs")) {
			// Earlier create and finder choices belong to the previous bean, so they are cleared
			// before the new bean's data is filled in.
			clearInputs();
			
			// Get AvailableEJBs
			inputDef = context.findInputDefinition("AvailableEJBs");
			String ejb = inputDef.getString();
			
			fillInEjbData(ejb);
			
			String imports = null;
			
			try {
				// Get remote class and form imports line
				DynamicBuilderInputDefinition remoteClassInput = context.findInputDefinition("RemoteClassName");
				String rcn = remoteClassInput.getString();
				if (rcn !=null) {
					ClassLoader cl = ServiceClassLoader.getInstance();
					// Loading the remote class checks that it can be resolved; if it fails, or the
					// name has no '.', the catch reports the error and no imports are set.
					cl.loadClass(rcn);
					// The package of the remote class plus ".*" forms the imports, e.g.
					// "com.acme.Account" gives "com.acme.*".
					imports =  rcn.substring(0,rcn.lastIndexOf('.')) + ".*";
				
					inputDef = context.findInputDefinition("imports");
					inputDef.setString(imports);
				}
			} catch (Exception e) {
				context.setError(UIRes.res("EJBCallCoordinator.Problems_encountered_loading_EJB_class._1"));
			}
			
		} else if (changedValue.equals("CreateMethod")) {
				handleCreateMethod();
		}
		
		else if (changedValue.equals("FinderMethod")) {
			handleFinderMethod();
		}

		else if (changedValue.equals("Generate")) {
			String constructor;

			// Any IllegalArgumentException while blanking the old constructor is ignored, so
			// generation goes ahead.
			try {
				inputDef = context.findInputDefinition("Constructor");
				inputDef.setString("");
			} catch (IllegalArgumentException ex) {}

			inputDef = context.findInputDefinition("ejbType");
			String ejbType = inputDef.getString();
			// Returns null when Name is empty, which leaves Constructor set to null.
			constructor = generateConstructor(ejbType);
			inputDef = context.findInputDefinition("Constructor");
			inputDef.setString(constructor);

		} else if (changedValue.equals("ConstructorSource")) {
			inputDef = context.findInputDefinition("ConstructorSource");
			String profInput = inputDef.getString();
			if (profInput.equals("Specify")) {
				clearInputs();
				setConstructorInputVisibility(false);
			} else if (profInput.equals("Create")) {
				inputDef = context.findInputDefinition("InstantiateMethod");
				inputDef.setString(null);
				setConstructorInputVisibility(true);			
			}
		}
		
		
		
		
		
		return true;
	}
	
	public void terminate() {
		String val;

		// obscure the jndi credentials for saving out, unless already obscured
		
        DynamicBuilderInputDefinition jndiCredsBIDef = context.findInputDefinition("JndiSecurityCredentials");
        val = jndiCredsBIDef.getString();
        if (val != null && val.length() > 0) {
            // The "{obs}" prefix marks a value that is already obscured, so saving twice does not
            // obscure it again.
            if (!val.startsWith("{obs}")) {
                val = "{obs}" + BSConfig.obscurePropertyValue(val);
                jndiCredsBIDef.setString(val);
            }
        }
	}
	
	
	//  Business methods
	
	private List getAvailEjbs() {
		try {
			// Only beans declaring a remote interface are listed; if any Throwable escapes the
			// scan, the method returns null instead of a list.
			List availEjbs = new Vector();
			fileMap = new Hashtable();
	
			
	
			// Get directories
			String[] ejbDirectories = getDirectories();
			if (ejbDirectories == null) return availEjbs;
	
			for (int i=0; i < ejbDirectories.length; i++) {
				File dir = new File(ejbDirectories[i]);
				File[] jars = dir.listFiles();
				// listFiles returns null for a missing or unreadable directory, which is skipped.
				if (jars == null) {
					continue;
				}

				for (int j=0; j <jars.length; j++) {
					String fileName = jars[j].getName();
					if (fileName.endsWith(".jar") || fileName.endsWith(".ear")) {
						IXml ejbJar = extractXmlFromFile(jars[j], "META-INF/ejb-jar.xml");
						if (ejbJar != null && ejbJar.findElement("ejb-jar/enterprise-beans") != null) {
							List ejbElems = ejbJar.findElement("ejb-jar/enterprise-beans").getChildren();
							Iterator iter = ejbElems.iterator();
							while (iter.hasNext()) {
								IXml ejb = (IXml)iter.next();
								if (ejb.getText("//remote")!=null) {
									// A name found in two archives appears twice in the list, and
									// the map keeps the archive scanned last.
									availEjbs.add(ejb.getText("//ejb-name"));
									fileMap.put(ejb.getText("//ejb-name"),jars[j].getAbsolutePath()); 
								}
							}
						}
					}
				}
			}
			Collections.sort(availEjbs);
			return availEjbs;
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}


	private void fillInEjbData(String ejb) {
		// fileMap must already hold the name; an unknown name only reports the file-not-found
		// message.
		if (ejb == null) return;
		
		Object   ejbFile = fileMap.get(ejb);

		if (ejbFile == null) {
			context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR, FNF_MESSAGE);
			context.messageBox(FNF_MESSAGE);
			return;
		}
		
		IXml ejbJar = extractXmlFromFile(new File((String)ejbFile), "META-INF/ejb-jar.xml");
		// The bean element is found through its ejb-name child, and the parent is taken to reach
		// the entity or session element itself.
		IXml bean = ejbJar.findElement("ejb-jar/enterprise-beans//[ejb-name=" + ejb + "]").getParentElement();
		String id = bean.getAttribute("id");
		
		context.findInputDefinition("EJBName").setString(ejb);
		
		context.findInputDefinition("JNDIName").setString(getJndiName(new File((String)fileMap.get(ejb)), ejb, id));
		
		if (bean.getName().equals("entity")) {
			context.findInputDefinition("ejbType").setString("entity");
			context.findInputDefinition("RemoteClassName").setString(bean.getText("entity/remote"));
			context.findInputDefinition("HomeClassName").setString(bean.getText("entity/home"));
			context.findInputDefinition("CreateMethod").setArgument("listDataObject", getConstructorList());
			context.findInputDefinition("FinderMethod").setArgument("listDataObject", getEntityMethodList());
			// Finder inputs are shown for entity beans only when the constructor is being
			// generated; session beans have no finders, so those inputs are always hidden.
			if ("Create".equals(context.findInputDefinition("ConstructorSource").getString())) {
				context.findInputDefinition("FinderMethod").setVisible(true);
				context.findInputDefinition("FinderMethodArgs").setVisible(true);
			}
		} else if (bean.getName().equals("session")) {
			context.findInputDefinition("ejbType").setString("session");
			context.findInputDefinition("RemoteClassName").setString(bean.getText("session/remote"));
			context.findInputDefinition("HomeClassName").setString(bean.getText("session/home"));
			context.findInputDefinition("CreateMethod").setArgument("listDataObject", getConstructorList());
			context.findInputDefinition("FinderMethod").setVisible(false);
			context.findInputDefinition("FinderMethodArgs").setVisible(false);
		}
		
	}


	/**
	 * Builds the create-method choices from the home class, with a leading empty entry for no
	 * choice; if the class fails to load, only the list built so far is returned.
	 */
	private List getConstructorList() {
		List createMethods = new Vector();

		try {
			ClassLoader cl = ServiceClassLoader.getInstance();
			Class ejb = cl.loadClass(context.findInputDefinition("HomeClassName").getString());
			Method home[] = ejb.getMethods();
			createMethods.add("");
			for (int i=0; i<home.length ;++i ) {
				if (home[i].getName().equals("create")) {
					String method = home[i].toString();
					// Method.toString gives the full signature, and the text from "create" to the
					// last ')' is kept, e.g. "create(java.lang.String,int)".
					createMethods.add(method.substring(method.lastIndexOf("create"),method.lastIndexOf(")")+1));
				}
			}
		} catch (Exception e) {}
		
		return createMethods;
	}


	/**
	 * Builds finder choices as "<return type> <signature>", with a leading empty entry; the return
	 * type is shortened to its simple name when it is the remote class.
	 */
	private List getEntityMethodList() {
		List methods = new Vector();

		try {
			ClassLoader cl = ServiceClassLoader.getInstance();
			Class ejb = cl.loadClass(context.findInputDefinition("HomeClassName").getString());
			String remoteClass = context.findInputDefinition("RemoteClassName").getString();
			Method home[] = ejb.getMethods();
			methods.add("");
			for (int i=0; i<home.length ;++i ) {
				if (home[i].getName().startsWith("find")) {
					String retType = home[i].getReturnType().getName();
					if (retType.equals(remoteClass)) {
						retType =  retType.substring(retType.lastIndexOf(".")+1,retType.length());
					}
					String method = home[i].toString();
					// For example, a finder returning the remote class com.acme.Account yields
					// "Account findByPrimaryKey(java.lang.String)", while one returning
					// java.util.Collection keeps the full type name.
					String methodName = method.substring(method.lastIndexOf("find"),method.lastIndexOf(")")+1);
					methods.add(retType+ " " + methodName);
				}
			}
		} catch (Exception e) {}
		
		return methods;
	}
	


	/**
	 * Turns the chosen create signature into a "top" element holding one Parameter per argument
	 * type, each with an empty Value for the user to fill in.
	 */
	private void handleCreateMethod() {
	    IXml args = XmlUtil.create("top");
		String method = context.findInputDefinition("CreateMethod").getString();

		if (method == null) return;
		
		// The text between the last '(' and the last ')' is split on commas; "create()" yields no
		// tokens, so an empty "top" element is stored.
		StringTokenizer tokenizer = new StringTokenizer(method.substring(method.lastIndexOf("(")+1,method.lastIndexOf(")")),",");

		int i = 1;
		while(tokenizer.hasMoreTokens()) {
			String type = tokenizer.nextToken().replace('(',' ').replace(')',' ').trim();
			
			if (type == null || type.equals("")) {
				// A blank argument type returns early, leaving CreateArgs as it was.
				return;
			}
			
			IXml param = XmlUtil.create("Parameter");
			param.addChildWithText("Name",type);
			param.addChildElement("Value"); 
			args.addChildElement(param);
			i++;
		}

		context.findInputDefinition("CreateArgs").setXml(args);
	
	}



	/**
	 * Handles a finder choice the same way as a create choice, and also stores the return type
	 * that getEntityMethodList placed before the signature.
	 */
	private void handleFinderMethod() {
	    IXml args = XmlUtil.create("top");
		String method = context.findInputDefinition("FinderMethod").getString();

		if (method == null) return;

		StringTokenizer mthdTokenizer = new StringTokenizer(method);
		
		// The return-type word is present only when the entry has more than one space-separated
		// token, so the empty entry and single-token strings leave returnType alone.
		if (mthdTokenizer.countTokens() > 1) {
			context.findInputDefinition("returnType").setString(mthdTokenizer.nextToken());
		}
		
		
		StringTokenizer tokenizer = new StringTokenizer(method.substring(method.lastIndexOf("(")+1,method.lastIndexOf(")")),",");

		int i = 1;
		while(tokenizer.hasMoreTokens()) {
			String type = tokenizer.nextToken().replace('(',' ').replace(')',' ').trim();
			
			if (type == null || type.equals("")) {
				return;
			}
			
			IXml param = XmlUtil.create("Parameter");
			param.addChildWithText("Name",type);
			param.addChildElement("Value"); 
			args.addChildElement(param);
			i++;
		}

		context.findInputDefinition("FinderMethodArgs").setXml(args);
	
	}



	/**
	 * Builds the constructor source from the chosen inputs; for example, with name "acct" and home
	 * com.acme.AccountHome it narrows the "acctHome" variable's value into "AccountHome acctHm"
	 * and returns the "acct" object.
	 */
	private String generateConstructor(String beanType) {
		String name;
		String fqHome;
		String home;
		String retVal;
		Vector args;
		List argList;

		boolean inCatchBlock = false;
		
		GenerateMethod genMethod = new GenerateMethod();
		genMethod.startMethod();

		DynamicBuilderInputDefinition inputDef = context.findInputDefinition("Name");
		name = inputDef.getString();
		if (name==null) {
			context.messageBox(UIRes.res("EJBCallCoordinator.Please_enter_a_name_for_this_builder_107"));
			return null;
		}
		inputDef = context.findInputDefinition("HomeClassName");
		fqHome = inputDef.getString();
		home = fqHome.substring(fqHome.lastIndexOf(".")+1);
		

		genMethod.appendStatement("Variable home=webAppAccess.getVariables().getVariable(\""+name+"Home\");");
		genMethod.appendStatement("Object homeObj=home.getValue();");
		// Narrowing the home object through PortableRemoteObject lets it be cast to the home
		// interface type.
		genMethod.appendStatement(home + " " + name + "Hm=("+home+")" + "javax.rmi.PortableRemoteObject.narrow(homeObj,"+home+".class);");
		genMethod.appendStatement("Object " + name + "=null;");

		if (beanType.equals("entity")) {
			args = new Vector();


			inputDef = context.findInputDefinition("FinderMethod");
			// For an entity bean with a finder, the finder call goes in a try block, and its catch
			// block stays open until after the create section.
			if (inputDef.hasValue()) {
				genMethod.startTryBlock();
				inputDef = context.findInputDefinition("FinderMethodArgs");
				IXml finderArgs = inputDef.getXml();
		
				if (finderArgs != null) {
					argList = finderArgs.getChildren("Parameter");
					Iterator i = argList.iterator();
					while (i.hasNext()) {
						IXml arg = (IXml)i.next();
						String val = arg.getText("Parameter/Value");
						String nm = arg.getText("Parameter/Name");
						args.add(generateReference(val, nm));
					}
				}
				
				inputDef = context.findInputDefinition("FinderMethod");
				String finderMethod = inputDef.getString();
				// Keeps only the method name, e.g. "Account findByPrimaryKey(java.lang.String)"
				// becomes "findByPrimaryKey".
				finderMethod = finderMethod.substring(finderMethod.lastIndexOf(" ")+1,finderMethod.indexOf('('));
		
				genMethod.appendStatement(
					genMethod.generateMethodCall(name+"="+name+"Hm."+finderMethod,args));
		
				genMethod.endTryBlock();
				genMethod.startCatchBlock("Exception exc");

				inCatchBlock = true;
			}
		}
		
		args = new Vector();

		inputDef = context.findInputDefinition("CreateMethod");
		// Because this block is opened while the finder's catch is still open, create is attempted
		// only after the finder throws; without a finder it runs on its own.
		if (inputDef.hasValue()) {
			genMethod.startTryBlock();
			inputDef = context.findInputDefinition("CreateArgs");
			IXml createArgs = inputDef.getXml();
	
			if (createArgs != null) {
				argList = createArgs.getChildren("Parameter");
				Iterator i = argList.iterator();
				while (i.hasNext()) {
					IXml arg = (IXml)i.next();
					args.add(generateReference(arg.getText("Parameter/Value"), arg.getText("Parameter/Name")));
				}
			}
			
			genMethod.appendStatement(
				genMethod.generateMethodCall(name+"="+name+"Hm.create",args));
	
			genMethod.endTryBlock();
			genMethod.startCatchBlock("Exception e");
			genMethod.appendStatement("LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR,Component.SERVICE,\"" + UIRes.res("EJBCallCoordinator._Could_not_create_EJB__140") + ' ' + name + "\",e);");
			genMethod.endCatchBlock();
		}
		
		if (beanType.equals("entity")) {
			
			// The could-not-find message is logged only when no create fallback was placed in the
			// catch.
			if (inCatchBlock && !context.findInputDefinition("CreateMethod").hasValue()) {
				genMethod.appendStatement("LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR,Component.SERVICE,\"" + UIRes.res("EJBCallCoordinator._Could_not_find_EJB__145") + ' ' + name + "\",exc);");
			}
			
			if (inCatchBlock) {
				genMethod.endCatchBlock();
			}
		}
		
		genMethod.appendStatement("return " + name + ";");
		genMethod.endMethod();
		retVal = genMethod.returnMethod();

		return retVal;
	}





	/**
	 * Only the first vendor descriptor present in the archive is read, checked in the order
	 * weblogic, then IBM bindings, then JBoss; null is returned when it holds no match.
	 */
	private String getJndiName(File ejbJarFile, String ejb, String id) {

		IXml wl = null;
		
		if ((wl = extractXmlFromFile(ejbJarFile, "META-INF/weblogic-ejb-jar.xml")) != null) {
			IXml wlElem = wl.findElement("weblogic-ejb-jar/weblogic-enterprise-bean/[ejb-name=" + ejb + "]/..");
			if (wlElem != null) {
				return wlElem.getText("jndi-name");
				
			}
		} else  if ((wl = extractXmlFromFile(ejbJarFile, "META-INF/ibm-ejb-jar-bnd.xmi")) != null) {
			List elems = wl.getChildren("ejbBindings");
			IXml el = null;
			String attr = null;

			Iterator i = elems.iterator();

			while(i.hasNext()) {
				el = ((IXml)i.next()).findElement("enterpriseBean");
				attr = el.getAttribute("href");

				// IBM bindings point at the bean through an href ending in the bean's id attribute
				// from ejb-jar.xml.
				if (attr.endsWith(id)) {
					IXml parent = el.getParentElement();
					return parent.getAttribute("jndiName");
				}
				
			}

		} else  if ((wl = extractXmlFromFile(ejbJarFile, "META-INF/jboss.xml")) != null) {
			List elems = wl.findElement("jboss/enterprise-beans").getChildren();
			IXml el = null;
			
			Iterator i = elems.iterator();
			
			while(i.hasNext()) {
				el = (IXml)i.next();
				if (el.getText("ejb-name").equals(ejb)) {
					String jndiName = el.getText("jndi-name");
					if (jndiName != null) {
						return jndiName;
					}
				}
				
			}
			
		}
		
		return null;
	}
	


	/**
	 * Opens the archive read-only without signature checks and parses one entry; a missing entry
	 * or any failure gives null, and the archive is always closed.
	 */
	private IXml extractXmlFromFile(File jarFileName, String file) {
		JarFile jf = null;
		try {
			jf = new JarFile(jarFileName, false, ZipFile.OPEN_READ);
			JarEntry je = jf.getJarEntry(file);
			if (je==null) return null;
			BufferedReader reader = 
				new BufferedReader(new InputStreamReader(jf.getInputStream(je)));
			return XmlUtil.parseXml(reader);
		} catch (Throwable e) {
			return null;
		} finally {
			try {
				if (jf != null) {
					jf.close();
				}
			} catch (IOException ioe) {
			}
		}
	}
	
	private void clearInputs() {
		DynamicBuilderInputDefinition inputDef;
		
		inputDef = context.findInputDefinition("CreateMethod");
		inputDef.setString("");
		inputDef = context.findInputDefinition("CreateArgs");
		inputDef.setXml(null);
		inputDef = context.findInputDefinition("FinderMethod");
		inputDef.setString("");
		inputDef = context.findInputDefinition("FinderMethodArgs");
		inputDef.setXml(null);

		inputDef = context.findInputDefinition("Constructor");
		inputDef.setString(null);
		inputDef = context.findInputDefinition("CreateArgs");
		inputDef.setXml(null);
		inputDef = context.findInputDefinition("FinderMethodArgs");
		inputDef.setXml(null);
	}
	
	/**
	 * Turns a parameter value into a Java expression for the generated code: literals are used as
	 * written or quoted, while "${...}" references become indirect references cast to a boxed or
	 * Object type.
	 */
	private String generateReference(String ref, String type) {
	    if (ref == null || type == null) {
	        return ref;
        }
	    // Values not starting with "${" are literals; numbers and booleans are inserted unchanged,
	    // while strings are quoted with backslashes and quotes escaped, e.g. say "hi" becomes "say
	    // \"hi\"".
	    if (!ref.startsWith("${")) {
	        // if this is not a reference, quote it when it is a string
            if ("boolean".equalsIgnoreCase(type) || "java.lang.Boolean".equals(type) ||
                    "double".equalsIgnoreCase(type) || "java.lang.Double".equals(type) ||
                    "float".equalsIgnoreCase(type) || "java.lang.Float".equals(type) ||
                    "integer".equalsIgnoreCase(type) || "int".equalsIgnoreCase(type) ||
                        "java.lang.Integer".equals(type) ||
                    "long".equalsIgnoreCase(type) || "java.lang.Long".equals(type) 
                    ) {
        		return ref;
        	} else {
                if (type.trim().equalsIgnoreCase("String") || type.trim().equalsIgnoreCase("java.lang.String")) {
                    return "\""+ref.replace("\\", "\\\\").replace("\"", "\\\"")+"\"";
                } else {
                    return ref;
                }
            }
        }

		// The reference type is reduced to a boxed simple name, e.g. "int" gives "Integer", and
		// any unlisted type falls back to "Object".
		if ("boolean".equalsIgnoreCase(type) || "java.lang.Boolean".equals(type)) {
			type = "Boolean";
		} else if ("double".equalsIgnoreCase(type) || "java.lang.Double".equals(type)) {
			type = "Double";
		} else if ("float".equalsIgnoreCase(type) || "java.lang.Float".equals(type)) {
			type = "Float";
		} else if ("integer".equalsIgnoreCase(type) || "int".equalsIgnoreCase(type) || "java.lang.Integer".equals(type)) {
			type = "Integer";
		} else if ("long".equalsIgnoreCase(type) || "java.lang.Long".equals(type)) {
			type = "Long";
		} else if ("String".equals(type) || "java.lang.String".equals(type)) {
			type = "String";
		} else {
          	type = "Object";
		}
		
		return getWebApp().generateIndirectReference(ref, type);
	}
	

	/**
	 * The six generation inputs and InstantiateMethod are always shown opposite to each other, so
	 * exactly one way of creating the bean is offered.
	 */
	private void setConstructorInputVisibility(boolean vis) {
		context.findInputDefinition("CreateMethod").setVisible(vis);
		context.findInputDefinition("CreateArgs").setVisible(vis);
		context.findInputDefinition("FinderMethod").setVisible(vis);
		context.findInputDefinition("FinderMethodArgs").setVisible(vis);
		context.findInputDefinition("Constructor").setVisible(vis);
		context.findInputDefinition("Generate").setVisible(vis);
		context.findInputDefinition("InstantiateMethod").setVisible(!vis);
	}	
	
	private static String[] getDirectories() {
		
		if (directories != null) {
			return directories;
		} 
		
		// The dynamic class load path is used first, then the service directory, then the current
		// directory, and the chosen value is split on commas.
		directories = StringUtil.tokenize(BSConfig.getProperty("valvatia.dynamic.class.load.path", BSConfig.getProperty
				("server.service.directory", ".")),",",false);
		
		return directories;
	}


}
