package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.methods.VariableDataStore;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.structures.VariableUtil;

import java.text.MessageFormat;
import java.util.Iterator;

/**
 * Builds a helper that shares one webapp variable under a unique ID, then reroutes that variable's
 * instantiation so a shared value, when present, wins over the variable's own initial value.
 * Request scope may also republish the value when chosen pages load.
 */
public class SharedVariableBuilder implements WebAppBuilder
{
    /**
     * The special variable instance property that stores the unique identifier
     * for a variable that has been shared using this builder.
     */
    public static final String ID_PROPERTY = "valvatia.SharedAs";



    /** Builder input constants. */
    public static interface Constants
    {
        /**
         * These input names are passed on unchanged as helper properties in makeHelper, except
         * Page, which is only read in doBuilderCall and never passed on.
         */
        public static final String Name = "Name";
        public static final String Variable = "Variable";
        public static final String Scope = "Scope";
        public static final String UniqueID = "UniqueID";
        public static final String CustomClass = "CustomClass";
        public static final String CustomContext = "CustomContext";
        public static final String Page = "Page";
        public static final String UseOuterSession = "UseOuterSession";

        /**
         * doBuilderCall compares the scope and page inputs against literal strings, not these
         * constants, so these values must stay identical to "Request", "Custom", "(None)" and "All
         * Pages".
         */
        public static final String Request = "Request";
        public static final String Session = "Session";
        public static final String Application = "Application";
        public static final String Custom = "Custom";
        public static final String None = "(None)";
        public static final String All = "All Pages";
        
        /**
         * Display text from the message bundle. The stored input values are the plain constants
         * above, so no comparison uses these.
         */
        public static final String NONE_READABLE = Messages.getString("SharedVariableBuilder.0"); //$NON-NLS-1$
        public static final String ALL_READABLE = Messages.getString("SharedVariableBuilder.1"); //$NON-NLS-1$
    }






    //====================================================================
    // WebApp Builder API Methods
    //====================================================================


    /**
     * Build the webapp helper for the shared variable.
     * The name of the helper is set up from the builder
     * name, and the builder inputs are passed on as helper properties.
     */
    private void makeHelper( BuilderInputs builderInputs, WebApp webApp )
    {
        String helperName = builderInputs.getString( Constants.Name , null );
        // Only the helper name falls back here. The load listener and method names built later use
        // the raw Name input.
        if( helperName == null ) helperName = "builderHelper"; //$NON-NLS-1$

        String helperClass = "com.valvatia.builders.webapp.methods.SharedVariable"; //$NON-NLS-1$

        BuilderHelperUtil compUtil = new BuilderHelperUtil( webApp, helperName, helperClass, builderInputs );
        compUtil.setHelperProperty( Constants.Name );
        compUtil.setHelperProperty( Constants.Variable );
        compUtil.setHelperProperty( Constants.Scope );
        compUtil.setHelperProperty( Constants.UniqueID );
        compUtil.setHelperProperty( Constants.CustomClass );
        compUtil.setHelperProperty( Constants.UseOuterSession );

        // CustomContext references an object defined elsewhere on the webapp
        // create a reference to that object.
        compUtil.addIndirectReference( "CustomContext", builderInputs.getString( "CustomContext", null ), "Object" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    } // end-method: makeHelper( BuilderInputs, WebApp )




    @Override
    public void doBuilderCall( GenContext genContext , WebApp webApp, BuilderCall builderCall , BuilderInputs builderInputs )
    {
        // The first invocation only reschedules itself and returns. All the work happens on the
        // PostConstruction pass, after other builders have set the instantiate method or object
        // class that this builder wraps.
        if( genContext.getGenerationPhase().equals( "Construction" ) ) //$NON-NLS-1$
        {
            // run after the construction phase has built the application methods
            genContext.deferBuilderCall( "PostConstruction" , builderCall ); //$NON-NLS-1$
            return;
        }

        // get values from input file
        String name = builderInputs.getString( Constants.Name, null );
        String variable = builderInputs.getString( Constants.Variable, null );
        String scope = builderInputs.getString( Constants.Scope, null );
        String uniqueID = builderInputs.getString( Constants.UniqueID, null );
        String pageName = builderInputs.getString( Constants.Page, null );
        String customClass = builderInputs.getString( Constants.CustomClass, null );

        // The helper and the load listener are added before the variable lookup, so they exist
        // even when the variable turns out to be missing.
        makeHelper( builderInputs , webApp );
        webApp.addEventListener( "OnWebAppLoad" , StringUtil.strcat( name , ".initialize") ); //$NON-NLS-1$ //$NON-NLS-2$

        // catch nulls to prevent crashes.
        Variable webVariable = webApp.getVariable( variable );
        // A missing variable is reported only at design time. Otherwise generation stops here
        // silently and the variable is left unmodified.
        if( webVariable == null )
        {
            if( genContext.isDesignTime() )
            {
                String msg = Messages.getString("SharedVariableBuilder.Cannot_find_variable"); //$NON-NLS-1$
                msg = MessageFormat.format( msg, new Object[] { variable } );
                builderCall.addMessage( BuilderCall.SEVERITY_ERROR, msg );
            }
            return;
        }

        // tag the variable as demanded by the builder
        WebAppUtil.addModifierReference( webApp, webVariable, builderCall.getBuilderCallID() );

        // modify initialization of shared variable
        String instantiateMethodName = StringUtil.strcat( name, ".fetchVariableValue" ); //$NON-NLS-1$
        // Example: Name "cart" with an existing instantiate method "loadCart" yields method
        // "cartInstantiator". It calls "cart.fetchVariableValue" and falls back to "loadCart" only
        // when that returns null.
        String previousInstantiateMethodName = webVariable.getInstantiateMethod();
        if( previousInstantiateMethodName != null && previousInstantiateMethodName.length() > 0 )
        {
            // if existing variable already has an instantiation method, build another one
            // that checks for an existing shared value before it decides to use the
            // variable's previous instantiation method
            String body = StringUtil.strcat(
                            "{\n    Object sharedValue = webAppAccess.callMethod(\"", //$NON-NLS-1$
                            instantiateMethodName,
                            "\");\n    if (sharedValue != null) return sharedValue;\n    return webAppAccess.callMethod(\"", //$NON-NLS-1$
                            previousInstantiateMethodName,
                            "\");\n}" ); //$NON-NLS-1$
            instantiateMethodName = name + "Instantiator"; //$NON-NLS-1$
            Method instantiator = webApp.addMethod( instantiateMethodName );
            instantiator.setBody( body );
            instantiator.setReturnType( "Object" ); //$NON-NLS-1$
            instantiator.setVisibility( WebAppObject.NEVER_VISIBLE );
        }
        else
        {
            // if the variable has an object class, build an instantiation method that
            // checks for an existing shared value before instantiating that class
            String objectClassName;
            // With no existing method, an object class gets the same wrapper, falling back to
            // instantiating that class. With neither, the helper's fetchVariableValue becomes the
            // instantiate method directly.
            if(    ( objectClassName = webVariable.getObjectClassName() ) != null
                && objectClassName.length() > 0 )
            {
                String body = StringUtil.strcat(
                    "{\n    Object sharedValue = webAppAccess.callMethod(\"", //$NON-NLS-1$
                    instantiateMethodName, 
                    "\");\n    if (sharedValue != null) return sharedValue;\n    return com.valvatia.webapp.structures.VariableUtil.instantiateVariableObjectClass(\"", //$NON-NLS-1$
                    webVariable.getName(),
                    "\", \"", //$NON-NLS-1$
                    objectClassName,
                    "\");\n}" ); //$NON-NLS-1$
                instantiateMethodName = name + "Instantiator"; //$NON-NLS-1$
                Method instantiator = webApp.addMethod( instantiateMethodName );
                instantiator.setBody( body );
                instantiator.setReturnType( "Object" ); //$NON-NLS-1$
                instantiator.setVisibility( WebAppObject.NEVER_VISIBLE );
            }
        }
        // At this point the name is either the helper's fetch method or the generated wrapper,
        // depending on the branches above.
        webVariable.setInstantiateMethod( instantiateMethodName );
        webVariable.setInitializeEveryFetch( true );
        VariableUtil.addChangeListener( webVariable, StringUtil.strcat( name , ".onVariableChange" ) ); //$NON-NLS-1$

        // Mark the variable with the unique identifier it is shared as.
        webVariable.putProperty( ID_PROPERTY, uniqueID );

        // Only Request scope republishes. A null or "(None)" page skips this, and "All Pages"
        // attaches the listener to every page in the webapp.
        if( "Request".equals( scope ) && pageName != null && ! pageName.equals( "(None)" ) ) //$NON-NLS-1$ //$NON-NLS-2$
        {
            Iterator it = webApp.getPages();
            while( it.hasNext() )
            {
                Page page = (Page) it.next();
                if( page.getName().equals( pageName ) || pageName.equals( "All Pages" ) ) //$NON-NLS-1$
                {
                    page.addEventListener( "OnPageLoad", StringUtil.strcat( name , ".rePublishVariableValue" ) ); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }

        // build for custom scope
        if( genContext.isDesignTime() && "Custom".equals( scope ) ) //$NON-NLS-1$
        {
            // Custom scope is checked only at design time: the class input must be present,
            // loadable and a VariableDataStore. Each failure posts one message and stops further
            // checks, and nothing generated earlier is undone.
            if( customClass == null || customClass.length() == 0 )
            {
                builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SharedVariableBuilder.Missing_custom_class_input") ); //$NON-NLS-1$
                return;
            }
            
            // is class available?
            Object customDataStore = DynamicClassLoader.getClassInstance( customClass );
            if( customDataStore == null )
            {
                String msg = Messages.getString("SharedVariableBuilder.Cannot_load_custom_class"); //$NON-NLS-1$
                msg = MessageFormat.format( msg, new Object[] { customClass } );
                builderCall.addMessage( BuilderCall.SEVERITY_ERROR, msg );
                return;
            }

            // does class implement necessary interface??
            if( !( customDataStore instanceof VariableDataStore ) )
            {
                String msg = Messages.getString("SharedVariableBuilder.Invalid_custom_class"); //$NON-NLS-1$
                msg = MessageFormat.format( msg, new Object[] { customClass } );
                builderCall.addMessage( BuilderCall.SEVERITY_ERROR, msg );
                return;
            }
            
            // end custom class inspection
        }
    } // end-method: doBuilderCall( GenContext, WebApp, BuilderCall, BuilderInputs )


} // end-class: SharedVariableBuilder
