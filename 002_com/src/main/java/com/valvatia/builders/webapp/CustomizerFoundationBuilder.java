/*
 * Adds to a web application what a profile customizer needs, driven by the builder inputs.
 * doBuilderCall builds a "$"-separated list of "set!profile" pairs and checks the customizer
 * class, profile sets and selections before changing anything. If the checks pass, it adds a
 * linked object of the customizer class, String variables, a save action list, two client scripts,
 * per-entry variables and a redirect page. loopThroughEntries walks the entries of each named
 * profile set and passes each to a handler, here CreateVariablesHandler.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.ActionList;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.methods.customizer.WebAppCustomizerBase;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class CustomizerFoundationBuilder implements WebAppBuilder, IExemplar {

    /* (non-Javadoc)
     * @see com.valvatia.builders.webapp.foundation.WebAppBuilder#doBuilderCall(com.valvatia.generation.GenContext, com.valvatia.webapp.WebApp, com.valvatia.generation.BuilderCall, com.valvatia.generation.BuilderInputs)
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) 
    {
        try
        {
            // When no class name is given, the base customizer class itself is used, and
            // validateInputs still has to load and instantiate it.
            String strClassName = builderInputs.getString("CustomizerClassName","com.valvatia.methods.customizer.WebAppCustomizerBase");
            String strProfileSetNames = builderInputs.getString("ProfileSets","");
            
            String strSelectedProfiles = "";
            // ProfileSets is "$"-separated, and the chosen profile for each set comes from the
            // input "ps" plus the set name. For example, "A$B" with psA="X" and psB empty gives
            // "A!X$B!Default".
            StringTokenizer strTokenizer = new StringTokenizer(strProfileSetNames,"$");
            while (strTokenizer.hasMoreTokens())
            {
                String profileSetName = strTokenizer.nextToken();
                String profileName = builderInputs.getString("ps" + profileSetName,"");
                if ( (profileName == null) || (profileName.length() == 0) )
                    profileName = "Default";
                if (strSelectedProfiles.length() > 0)
                    strSelectedProfiles += "$";
                strSelectedProfiles += profileSetName + "!" + profileName; 
            }
            
            String strModelName = builderInputs.getString("ModelName","");
            
            
            // A failed check returns silently, before anything has been added to the web
            // application.
            if (!validateInputs(strClassName,strProfileSetNames,strSelectedProfiles))
                return;
            
            webApp.addLinkedObjectVariable(WebAppCustomizerBase.LJO_NAME, strClassName);
            Variable selectedProfiles = webApp.addVariable("InitialSelectedProfiles","String");
            selectedProfiles.setValue(strSelectedProfiles);
            
            Variable modelName = webApp.addVariable("PreviewModelName","String");
            modelName.setValue(strModelName);
            
            Variable profileSetNames = webApp.addVariable("ProfileSetNames","String");
            // loopThroughEntries splits on commas, so the "$" list is turned into commas first,
            // and the stored ProfileSetNames variable holds that form too. For example, "A$B"
            // becomes "A,B".
            strProfileSetNames = strProfileSetNames.replace("$".charAt(0),',');
            profileSetNames.setValue(strProfileSetNames);
            webApp.addVariable("ProfileNames","String");
            webApp.addVariable("PreviewURL","String");
            webApp.addVariable("PreviewActionURL","String");
            webApp.addVariable("PreviewRefreshAction","String");
            webApp.addVariable("SaveOverwriteErrorMessage","String");
            webApp.addVariable("SelectProfileControlName","String");
            webApp.addVariable("InitialSelectedProfileSet","String");
            webApp.addVariable("InitialSelectedProfileName","String");
            webApp.addVariable("AvailableRoles","String");
            webApp.addVariable("SelectedRoles","String");
            
            ActionList saveAction = new ActionList(builderCall, genContext);
            saveAction.setName("UpdateAndSaveProfileSets");
            // The three methods run in this order on the linked customizer object: the request
            // inputs are copied into variables, then the variables into profile data, and only
            // then are the profile sets saved.
            saveAction.setActionListAction1("MethodAction."+WebAppCustomizerBase.LJO_NAME+".updateVariablesFromInputs");
        	saveAction.setActionListAction2("MethodAction."+WebAppCustomizerBase.LJO_NAME+".updateProfileDataFromVariables");
            saveAction.setActionListAction3("MethodAction."+WebAppCustomizerBase.LJO_NAME+".saveProfileSets");
        	saveAction.invokeBuilder();
        	
        	ClientJavaScript urlScript = new ClientJavaScript(builderCall,genContext);
        	// The page location names the span "urlScript" in the page built by createPreviewPage.
        	// The script body is a variable reference, so its content is whatever PreviewURL holds
        	// at run time.
        	urlScript.setPageLocation("Page PreviewRedirectPage NameSearch urlScript");
        	urlScript.setScript("${Variables/PreviewURL}");
        	urlScript.invokeBuilder();

        	ClientJavaScript pageScript = new ClientJavaScript(builderCall,genContext);
        	// Same pattern as above, targeting the span "pageScript" with the value of
        	// PreviewActionURL.
        	pageScript.setPageLocation("Page PreviewRedirectPage NameSearch pageScript");
        	pageScript.setScript("${Variables/PreviewActionURL}");
        	pageScript.invokeBuilder();        	
        	
        	CreateVariablesHandler variableHandler = new CreateVariablesHandler();
        	// This must use the comma form of the set names built above, not the original "$"
        	// form.
        	loopThroughEntries(webApp,strProfileSetNames,variableHandler);
        	
        	Variable customizerBuilderVersion = webApp.addVariable("CustomizerBuilderVersion","String");
        	customizerBuilderVersion.setValue("3");
        	
        	webApp.addVariable("ProfileSelections","XMLData");
        	webApp.addVariable("SelectedProfiles","String");
        	
        	IXml pageData = createPreviewPage();
        	Page previewRedirectPage = webApp.addPage("PreviewRedirectPage");
        	previewRedirectPage.addContents(pageData);
        }catch (Exception e)
        {
            // Exceptions are only printed. A failure partway through leaves whatever variables and
            // builders were added before it in place.
            e.printStackTrace();
        }
        
    }

    /* (non-Javadoc)
     * @see com.valvatia.util.IExemplar#newInstance()
     */
    public Object newInstance() {

        return new CustomizerFoundationBuilder();
    }
    
    /**
     * Callback used by loopThroughEntries, called once per profile definition entry together with
     * the name of the set that owns it.
     */
    public interface ProfileDefEntryLoopHandler
    {
    	public void handleEntry(WebApp webApp,ProfileDefEntry entry,String strProfileSetName);
    }
    
    /**
     * A null list does nothing. Names are comma-separated, and sets the storage manager returns as
     * null are skipped. A ProfileException stops the whole walk, including any sets not yet
     * visited.
     */
    public static void loopThroughEntries(WebApp webApp,String strProfileSetNames,ProfileDefEntryLoopHandler handler)
    {
    	if (strProfileSetNames == null)
    		return;

    	try
    	{
	    	ProfileSetStorageManager psStorageManager = new ProfileSetStorageManager("");
	    	StringTokenizer st = new StringTokenizer(strProfileSetNames,",");
	    	while (st.hasMoreTokens())
	    	{
	    		String strProfileSetName = st.nextToken();
	    		ProfileSet profileSet = psStorageManager.getProfileSet(strProfileSetName);
	    		if (profileSet == null)
	    			continue;
	    		ProfileDef profileDef = profileSet.getProfileDef();
	    		Iterator entries = profileDef.getEntries();
	    		while (entries.hasNext())
	    		{
                    ProfileDefEntry entry = (ProfileDefEntry)entries.next();
	    			handler.handleEntry(webApp,entry,strProfileSetName);
	    		}
	    	}
    	}catch (ProfileException e)
    	{
    		//If this exception happens, the code using the loopThroughEntries method has failed to validate
    		//that the profileset exists in the profilesetstoragemanager
    	}
    	
    }
    
    private IXml createPreviewPage()
    {
        // The onload handler refers to url and action, which this HTML does not define itself. The
        // two named spans are where the client scripts are placed by page location.
        String html = "<html><head><span name=\"urlScript\"></span><span name=\"pageScript\"></span></head>";
        html+= "<body onload=\"window.open(url);document.location=action\" ></body></html>";
        IXml data = null;
        try
        {
            // If parsing fails, the exception is swallowed and null is returned and passed on to
            // addContents.
            data = XmlUtil.parseHtml(html);
        }catch (Exception e)
        {
            
        }
        return data;
    	
    	
    }
    
    
    /**
     * For each profile entry, adds one value variable and two flag variables named from the set
     * and entry. For example, set "my.set" with entry "Color" gives my_set_Color,
     * my_set_Color_FinalFlag and my_set_Color_InheritFlag.
     */
    protected class CreateVariablesHandler implements ProfileDefEntryLoopHandler
    {
    	public CreateVariablesHandler()
    	{
    	}
    	
    	public void handleEntry(WebApp webApp,ProfileDefEntry entry,String strProfileSetName)
    	{
            String strEntryName = entry.getName();
            String strVariableName = createName(strProfileSetName,strEntryName);
            webApp.addVariable(strVariableName,"String");
            webApp.addVariable(strVariableName + "_FinalFlag","String");
            webApp.addVariable(strVariableName + "_InheritFlag","String");
    	}
    }
    
    /**
     * Returns true only when all of these hold: the class loads, can be instantiated with
     * newInstance, and is a WebAppCustomizerBase; the "$" list of set names is non-empty, and
     * every set exists and appears once; and every "set!profile" pair names a listed set and an
     * existing profile.
     */
    private boolean validateInputs(String strClassName,String strProfileSetNames,String strSelectedProfiles)
    {
        try
        {
            Class ljoClass = DynamicClassLoader.loadClass(strClassName);
            // Any exception from loading or instantiating counts as invalid, so a class without a
            // usable no-argument constructor is rejected.
            Object object = ljoClass.newInstance();
            if (!(object instanceof WebAppCustomizerBase) )
            	return false;
        }
        catch (java.lang.InstantiationException exception)
        {
        	return false;
        }
        catch (Exception exception)
        {
        	return false;
        }
        
        ProfileSetStorageManager psStorageManager = new ProfileSetStorageManager("");
        List profileSetNameList = new Vector();
        if ( (strProfileSetNames != null) && (strProfileSetNames.length() > 0) )
        {
            StringTokenizer st = new StringTokenizer(strProfileSetNames,"$");
            while (st.hasMoreTokens())
            {
                String strProfileSetName = st.nextToken();
                if (!psStorageManager.doesProfileSetExist(strProfileSetName))
                    return false;
                // A repeated set name is rejected, so "A$A" fails even though A exists.
                if (profileSetNameList.contains(strProfileSetName))
                    return false;
                profileSetNameList.add(strProfileSetName);
            }
        }
        else
            return false;
        
        if ( (strSelectedProfiles != null) && (strSelectedProfiles.length() > 0) )
        {
            StringTokenizer st = new StringTokenizer(strSelectedProfiles,"$");
            while (st.hasMoreTokens())
            {
                String strToken = st.nextToken();
                // The pair is split at the first "!". For example, "A!X" gives set "A" and profile
                // "X", and a token with no "!" is invalid.
                int index = strToken.indexOf("!");
                if (index == -1)
                    return false;
                String strProfileSetName = strToken.substring(0,index);
                String strProfileName = strToken.substring(index+1);
                if (!profileSetNameList.contains(strProfileSetName))
                    return false;
                try
                {
                	ProfileSet profileSet = psStorageManager.getProfileSet(strProfileSetName);
                    // A missing profile, returned as null or raised as a ProfileException, makes
                    // the whole input invalid.
                    Profile profile = profileSet.getProfile(strProfileName);
                    if (profile == null)
                    	return false;
                }catch (ProfileException exception)
                {
                    return false;
                }
            }
            
            
            
            // When the set list is non-empty, doBuilderCall always builds a non-empty selection
            // string, so this branch is the one reached from there.
            return true;
        }
        else
            return true;
    }
    
    /**
     * Only the text "true", in any letter case, gives true. A missing value or any other text
     * gives false.
     */
    public static boolean getBooleanInput(IXml builderInputs,String strInputName)
    {
        String strBoolean = builderInputs.getText(strInputName);
        if ( (strBoolean != null) && (strBoolean.equalsIgnoreCase("true")) )
            return true;
        else
            return false;
    }
    
    public static String createName(String strProfileSetName,String strEntryName)
    {
        String strSeparator = "_";
        // Only dots in the set name become underscores. The entry name is appended unchanged after
        // a single "_".
        strProfileSetName = strProfileSetName.replace('.','_');
        return strProfileSetName + strSeparator + strEntryName;
    }
}
