/*
 * Adds a named schema to the web app from explicit source text, from a variable referenced as
 * "${Variables/name}", or from a URI. The call first requires a name, optionally renames existing
 * objects, and rejects a name that already has a schema. At design time, cached schemas for URLs
 * are removed so they are parsed again, a missing target namespace is warned about, and non-file
 * URIs are registered as file dependencies. Target namespaces are also checked for duplicates
 * unless a config property turns that off. The static projectRoot, set at the start of each call,
 * is the base that evaluateVariableInput passes when variable text is used as inline schema
 * content.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.util.WebAppSchema;
import com.valvatia.xml.schema.SchemaCache;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class SchemaBuilder implements WebAppBuilder,  IExemplar
{	
    /**
     * Resolved once when the class loads, from the configured HTML root directory.
     */
    private static final File HtmlRootDir = new File(BSConfig.getHtmlRootDir());
    /**
     * These constants record which source produced the schema; only TYPE_URL changes behaviour
     * later, in the dependency step.
     */
    private static final int TYPE_VARIABLE = 1;
    private static final int TYPE_SOURCE = 2;
    private static final int TYPE_URL = 3;
    /**
     * Static and shared, so it keeps the last value set by any doBuilderCall; it stays null until
     * a call resolves it successfully.
     */
    private static String projectRoot = null;
    
    public SchemaBuilder() {
    }
	
	public void doBuilderCall(GenContext genContext, WebApp webApp,
			BuilderCall builderCall, BuilderInputs builderInputs)  {
	    String varName = null;
	    int type = TYPE_SOURCE;
	    // Resolve the project root used for inline schema sources.
	    try{
            // If resolving the canonical path throws, the exception is ignored and projectRoot
            // keeps its previous value.
            projectRoot = HtmlRootDir.getCanonicalPath();
	    }catch(Exception ignor){}
        
		String uri = trimToNull(builderInputs.getString("URI", (String) null));
		// a non-empty "URIOnly" input takes precedence over "URI"
        String uriOnly = trimToNull(builderInputs.getString("URIOnly", (String) null));
        if (uriOnly != null)
            uri = uriOnly;
		String builderName = builderInputs.getString("Name", (String) null);
        
        if (builderName == null) {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SchemaBuilder.Name_required_3")); //$NON-NLS-1$
            return;
        }
        
        // Runs before the uniqueness check below, so any rename it performs is already visible to
        // getSchema.
        if(builderInputs.getBoolean("RenameExisting",false)) {
            WebAppObjectModifierBuilder.renameIfNecessary(webApp, builderName);
        }

		// If a schema with the name exists, report an error.
		Schema s = webApp.getSchema(builderName);
		if (s != null) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SchemaBuilder.Schema_builder_name_must_be_unique_4")); //$NON-NLS-1$
			return;
		}
        
		try {			
            // Any source type other than "Explicit", including the default "Existing", takes the
            // URI or variable path.
            String action = builderInputs.getString("SchemaSourceType", "Existing");
            if ("Explicit".equals(action))
            {
                String schemaSource = builderInputs.getString("SchemaSourceValue", (String) null);
                if (schemaSource == null) {
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SchemaBuilder.Source_required_!_9")); //$NON-NLS-1$
                    return;
                }
                s = webApp.addSchema(builderName, schemaSource, null);
                type = TYPE_SOURCE;
            } else {
	            // Get the URI and build the URL. If none, error.
	            if (uri == null) {
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SchemaBuilder.URI_or_Variable_required_!_9")); //$NON-NLS-1$
	                return;
	            }
	            // check for variable
	            if ( (uri != null) && (uri.startsWith("${Variables/")) ) {  //$NON-NLS-1$
	                // its a variable. So check for the presence of the variable etc.
	                varName = uri.substring(12, uri.length()-1);
	                Variable v = webApp.getVariable(varName);
	                if (v == null) {
	                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("SchemaBuilder.the_variable_(_11"), varName)); //$NON-NLS-1$
	                    return;
	                }
	                // Only String and XMLData variables can hold schema text or a URL, which is
	                // what evaluateVariableInput reads.
	                if ( !(v.getType().equals("XMLData")) && !(v.getType().equals("String")) ) { //$NON-NLS-1$ //$NON-NLS-2$
	                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SchemaBuilder.bad_variable_type_-_String_or_XMLData_content_expected_!_13")); //$NON-NLS-1$
	                    return;
	                }
	                type = TYPE_VARIABLE;
	                s = evaluateVariableInput(webApp, uri, v, builderName, genContext.isDesignTime());
                    
	            } else {
    			    // Build a URL and add the builder.
    				URL url = WebAppSchema.buildURLfromString(uri);
    				
    				if (genContext.isDesignTime()) {
    					// force generation
    					SchemaCache.getInstance().removeSchema(url);
    				}
    								
    				s = webApp.addSchema(builderName, url);
	                type = TYPE_URL;

	                if (genContext.isDesignTime()) {
	                    WebAppUtil.makeExternalServableAssociation(webApp, builderCall, s, uri);
	                }
	            }
            }

            // Checked only at design time and only as a warning, so the schema is still added.
            if (genContext.isDesignTime() && s.getSchema().getTargetNamespace() == null) {
            	builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("SchemaBuilder.this_schema_has_no_targetNamespace_so_will_not_be_available_in_the_Web_Service_Enable_builder_17")); //$NON-NLS-1$
            }

            // add warning if schema targetns is same as existing one.
            {
                StringBuffer sbClash = new StringBuffer();
                // sbClash collects the details of the clashing schema, and they are placed into
                // the warning text.
                if (!BSConfig.getPropertyBoolean("valvatia.schema.disableDuplicateNamespaceCheck")) { //$NON-NLS-1$
                    if (!WebAppSchema.hasUniqueNamespace(webApp, s, sbClash)) {
                        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(Messages.getString("SchemaBuilder.schema_targetnamespace_matches_another_schema_in_this_model__18"), sbClash.toString())); //$NON-NLS-1$
                    }
                }
            }

			// We need to add a dependency on a file.
		    if ( (genContext.isDesignTime()) && (type == TYPE_URL) && (!uri.startsWith("file:")) ) { //$NON-NLS-1$
				String filename = uri;
				// Add the file as a dependency.
				// strip any leading '/' because the dependency manager gets confused
				if ( uri.startsWith("/")) { //$NON-NLS-1$
					filename = uri.substring(1);
				}
				genContext.addDependency("File", filename); //$NON-NLS-1$				
			}				
		} catch (Exception e ) {
			// Any failure while adding or parsing the schema, including a malformed URL, ends the
			// call with this error.
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("SchemaBuilder.Error_retrieving_or_parsing_Schema__21"), e.getMessage())); //$NON-NLS-1$
			return;
		}
		
	}
    
    /**
     * Treats whitespace-only input as absent, e.g. "  " gives null and " a.xsd " gives "a.xsd".
     */
    private String trimToNull(String s) {
        if (s == null)
            return s;
        String s2 = s.trim();
        if (s2.equals(""))
            s2 = null;
        return s2;
    }
    
    public Object newInstance()
    {
        return new SchemaBuilder();
    }
    
    
    public static Schema evaluateVariableInput(WebApp webApp,
                                                String uri,
                                                Variable v,
                                                String builderName,
                                                boolean designTime)
        throws MalformedURLException {
        Schema s = null;
        String varText = null;
        if ( v.getType().equals("String") ) { //$NON-NLS-1$
            varText = (String)v.getValue();
        } else if ( v.getType().equals("XMLData") ) { //$NON-NLS-1$
            IXml varData = (IXml)v.getValue();
            varText = varData.toString();
        } else {
            return null;
        }
        
        if ( varText.startsWith("http://") || //$NON-NLS-1$
            varText.startsWith("https://") || //$NON-NLS-1$
                varText.startsWith("file:")) { //$NON-NLS-1$
            URL url = new URL(varText);
            if (designTime) {
                // force generation
                SchemaCache.getInstance().removeSchema(url);
            }
            s = webApp.addSchema(builderName, url);
        }
        else {
            // If we get here, we can treat varText
            // as the content of our schema...
            s = webApp.addSchema(builderName, varText, projectRoot);
        }

        return s;
    }
}
