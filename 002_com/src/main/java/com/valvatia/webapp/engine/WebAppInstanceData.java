package com.valvatia.webapp.engine;

import com.valvatia.BSConfig;
import com.valvatia.generation.ProfileData;
import com.valvatia.util.IXml;
import com.valvatia.util.Semaphore;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.RegenSettings;
import com.valvatia.webapp.RequestCompleteListener;
import com.valvatia.webapp.VariableContext;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.structures.LinkedModelImpl;
import com.valvatia.webapp.structures.VariableImpl;
import com.valvatia.webapp.structures.VariableInternal;
import com.valvatia.webapp.structures.VariablesImpl;
import com.valvatia.webapp.structures.WebAppObjectList;

import java.util.Iterator;

// Holds data for a single instance of a web application
public class WebAppInstanceData implements VariableContext, RequestCompleteListener
{
    protected WebApp webApp = null; // Our web application
    /**
     * ThreadLocal so that threads using this instance each see their own context;
     * notifyRequestComplete clears it.
     */
    protected ThreadLocal variableContext = new ThreadLocal(); // The variable context for the current thread
    /**
     * Stays null when the lock is disabled, and obtainLock and releaseLock then do nothing.
     */
    protected Semaphore webAppInstanceSemaphore = null;
    protected Variables variables; // The variables for this instance of the web app
    protected WebAppObjectList linkedModels; // The linkedModels for this instance of the web app
    protected RegenSettings regenSettings; // Regeneration options for this web app
    protected String currentPage;           // The current page for this dispatcher
    protected String explicitProfile = null;
    /**
     * Any property value other than "false", including a missing one, enables the lock.
     */
    private boolean enableMultiRequestLock = true;
    protected boolean enableFailover = false;
    
    //keeps track of when this WebApp instance was created
    //combination of serialNumber+timestamp uniquely identifies a web app instance.
    protected long serialNumber;
    protected long createTimestamp;
    /**
     * Shared counter that getNextSerialNumber increments under the class lock, so no two instances
     * in this class get the same number.
     */
    private static long nextSerialNumber = 1;

    /**
     * -1 means not yet read; after the first read it holds the timeout in milliseconds.
     */
    private static long semaphoreTimeout = -1;
    protected String instanceID = null;

    // The serial number distinguishes instances created at the same time
    public WebAppInstanceData()
    {
        // The serial number keeps instance IDs distinct when two instances get the same
        // millisecond timestamp.
        serialNumber = getNextSerialNumber();
        createTimestamp = System.currentTimeMillis();
    }

    public WebAppInstanceData(WebApp webApp, RegenSettings regenSettings)
    {
        this(); // Calls to guarantee everything's created the same way
        
        // Set the web app and let this instance data clone the webApp's variables
        // to ensure variable values are invoked for this specific instance of the webApp
        setWebApp(webApp);
        variables = new VariablesImpl(webApp.getVariables(), this);
        linkedModels = new WebAppObjectList();
        Iterator iterator = webApp.getLinkedModels();
        // The WebApp may return null here; the list then stays empty.
        if(iterator != null){
          linkedModels.put(iterator);
        }
        this.regenSettings = regenSettings;
    }

    public Variables getVariables()
    {
        return variables;
    }
    public void setVariables(Variables variables)
    {
        this.variables = variables;
    }
    
    /**
     * A new wrapper is built on every call.
     */
    public LinkedModels getLinkedModelItems()
    {
        return new LinkedModels(linkedModels);
    }
    public WebAppObjectList getLinkedModels(){
      return linkedModels;
    }
    public void setLinkedModels(WebAppObjectList  linkedModels)
    {
        this.linkedModels = linkedModels;
    }
    
    public RegenSettings getRegenSettings()
    {
        return regenSettings;
    }
    public void setRegenSettings(RegenSettings regenSettings)
    {
        this.regenSettings = regenSettings;
    }
    
    public WebApp getWebApp()
    {
        return webApp;
    }
    public void setWebApp(WebApp webApp)
    {
        this.webApp = webApp;
        // When the lock is enabled, each call creates a new semaphore that replaces the old one.
        if (webApp != null)
        {
            String enableLock = (String)webApp.getProperty("valvatia.MultiRequestLock");
            enableMultiRequestLock = !"false".equals(enableLock);
            if (enableMultiRequestLock) {
                webAppInstanceSemaphore = new Semaphore(getSemaphoreTimeout());
            }            
        }
    }
    
    /**
     * Restores dynamic, non-serializable state, lost during failover
     */
    void restoreFromFailover(WebApp webApp)
    {
        // Fix the web app
        setWebApp(webApp);
        
        // Add in missing non-serializable state in the variables
        Iterator iterator = webApp.getVariables();
        while (iterator.hasNext())
        {
            VariableImpl webAppVariable = (VariableImpl)iterator.next();
            VariableInternal variable = (VariableInternal)variables.getVariable(webAppVariable.getName());
            variable.restoreFromFailover(webAppVariable);
        }
        // The previous step gave the invokees of the variables.  That operation
        // also fixed the invoker of the type reference variables.  This step fixes the
        // invokers of the user defined structure members
        iterator = variables.getIterator();
        while (iterator.hasNext())
        {
            String name = (String)iterator.next();
            VariableInternal variable = (VariableInternal)variables.getVariable(name);
            variable.setVariableContext(this);
        }
        
        // Fix the linked models
        if (linkedModels == null)
        {
            linkedModels = new WebAppObjectList();
            iterator = webApp.getLinkedModels();
            if (iterator != null)
            {
                linkedModels.put(iterator);
            }
        }
        else
        {
            iterator = webApp.getLinkedModels();
            while (iterator != null && iterator.hasNext())
            {
                LinkedModelImpl webAppLinkedModel = (LinkedModelImpl)iterator.next();
                LinkedModelImpl linkedModel = (LinkedModelImpl)linkedModels.get(webAppLinkedModel.getName());
                if (linkedModel == null)
                {
                    linkedModel = new LinkedModelImpl(webAppLinkedModel.getName(), webAppLinkedModel.getModelName());
                    linkedModels.put(linkedModel);
                }
                linkedModel.setStructureMembers(webAppLinkedModel);
            }
        }
    }
    
    public String getCurrentPage()
    {
        return currentPage;
    }
    public void setCurrentPage(String currentPage)
    {
        this.currentPage = currentPage;
    }
    
    
    // Convert this object to XML
    // Write only what's needed to recreate/retrieve this session
    public IXml getXML()
    {
        IXml root = XmlUtil.create("WebAppInstance");
        // Requires a web app, so this fails while hasFailedOver() is true.
        root.setAttribute("ModelName", webApp.getModelName());
        
        // Write out all variables
         Iterator iterator = variables.getIterator();
        IXml xml = root.addChildElement("Variables");
         while (iterator.hasNext())
         {
            String name = (String)iterator.next();
            VariableInternal variable = (VariableInternal)variables.getVariable(name);
            IXml child = variable.getXML();
            xml.addChildElement(child);
         }
         
        // Write out all linked models
        xml = root.addChildElement("LinkedModels");
        iterator = linkedModels.iterator();
        while (iterator.hasNext())
        {
            LinkedModelImpl linkedModel = (LinkedModelImpl)iterator.next();
            // Linked models without a handle are left out of the XML.
            if (linkedModel.getWebAppHandle() == null) continue;
            IXml child = linkedModel.getXML();
            xml.addChildElement(child);
        }
    
        return root;
    }

    public String toString()
    {
        return getXML().toString();
    }

    /**
     * Set the VariableContext where this WebApp is executing for the current thread. This method can be invoked
     * multiple times on the same WebAppInstanceData.
     * @param variableContext The <code>VariableContext</code> used by the WebApp.
     */
    void setVariableContext(VariableContext variableContext)
    {
        // The value is per thread, so setting it for one request does not change the context seen
        // by other threads.
        this.variableContext.set(variableContext);
    }
    
    private final VariableContext getVariableContext() {
        return (VariableContext)variableContext.get();
    }
    
    /**
     * Calls the named method through the current thread's <code>VariableContext</code>.
     * The <code>VariableContext</code> for this <code>WebAppInstanceData</code> must be set
     * using the <code>setVariableContext</code> method in order for this method to work properly.
     * @param name The name of the method to call
     */
    public Object callMethod(String name){
        // With no context set for the calling thread, getVariableContext returns null and this
        // throws NullPointerException.
        return getVariableContext().callMethod(name);
    }

    /**
     * Calls the named method with the passed arguments through the current thread's
     * <code>VariableContext</code>.
     * The <code>VariableContext</code> for this <code>WebAppInstanceData</code> must be set
     * using the <code>setVariableContext</code> method in order for this method to work properly.
     * @param name The name of the method to call
     * @param args The args that are needed for the invocation of the method
     */
    public Object callMethod(String name, Object[] args){
         return getVariableContext().callMethod(name, args);
    }

    public void obtainLock(WebAppAccess webAppAccess){
      // The semaphore exists only when the lock is enabled; every obtain must be paired with a
      // releaseLock.
      if(enableMultiRequestLock){
        webAppInstanceSemaphore.obtain(webAppAccess);
      }
    }

    public void releaseLock(){
      if(enableMultiRequestLock){
        webAppInstanceSemaphore.release();
      }
    }

    /**
     * Returns true if this instance failed over and was unable to successfully deserialize.
     * @return boolean <code>true</code> if the instance failed over & was unable to deserialize successfully,
     * <code>false</code> otherwise
     */
    boolean hasFailedOver(){
        return (webApp == null);
    }

    public boolean isEnableFailover() {
        return enableFailover;
    }

    public void setEnableFailover(boolean enableFailover) {
        this.enableFailover = enableFailover;
    }

    public ProfileData getProfileData() {
        ProfileData profileData = null;
        if (regenSettings != null) {
            profileData = regenSettings.getProfileData();
        }
        return profileData;
    }
    public String getExplicitProfile() {
      // An empty string counts as unset, so the profile data is read again on the next call.
      if (explicitProfile == null || explicitProfile.length()==0) {
          RegenSettings regenSettings = getRegenSettings();

          if (regenSettings != null) {
              ProfileData profileData = regenSettings.getProfileData();

              if (profileData != null) {
                  explicitProfile = profileData.getExplicitProfiles();
              }
          }
      }
      return explicitProfile;
    }
    public void setExplicitProfile(String explicitProfile) {
      this.explicitProfile = explicitProfile;
    }

    /**
     * Returns an identifier for this instance, built from the web app's unique key,
     * the creation time and the serial number.
     */
    public String getInstanceID() {
        // Built once and cached; needs a web app.
        if (instanceID == null) {
			// Slashes are removed and the hex parts are appended without separators, e.g. key
			// "a/b", time 255, serial 1 gives "abff1" before cleaning.
			String id = StringUtil.strcat(webApp.getUniqueKey().replace("/",""), Long.toHexString(createTimestamp), Long.toHexString(serialNumber));
            instanceID = StringUtil.cleanIdentifier(id);
        }
        return instanceID;
    }

    private static synchronized long getNextSerialNumber() {
        return nextSerialNumber++;
    }
    
    private long getSemaphoreTimeout() {
        if ( semaphoreTimeout < 0 ) {
            // Locks on the runtime class, so a subclass instance uses a different lock than a base
            // instance.
            synchronized ( getClass() ) {
                if ( semaphoreTimeout < 0 ) {
                    Integer value = BSConfig.getPropertyInt( "valvatia.session.semaphore.timeOut" );
                    // The setting is in seconds; with none set this gives 1000 * 45 = 45000 ms.
                    semaphoreTimeout = 1000*( value != null ? value.longValue() : 45 );
                }
            }
        }
        
        return semaphoreTimeout;
    }

  /**
   * @see com.valvatia.webapp.VariableContext#setRequestAttribute(java.lang.String, java.lang.Object)
   */
  public void setRequestAttribute(String key, Object value) {
      // The instance ID prefix keeps attributes of different instances apart within one request,
      // e.g. "x" becomes "valvatia.webApp.Instance.<id>.x".
      key=StringUtil.strcat("valvatia.webApp.Instance.",getInstanceID(),".",key);
      if (getVariableContext()!=null) {      // if no active request, this is no-op (but session should be locked before making this call!)
        getVariableContext().setRequestAttribute(key, value);
      }
  }
  /**
   * @see com.valvatia.webapp.VariableContext#getRequestAttribute(java.lang.String)
   */
  public Object getRequestAttribute(String key) {
      key=StringUtil.strcat("valvatia.webApp.Instance.",getInstanceID(),".",key);
      return ((getVariableContext()!=null) ? getVariableContext().getRequestAttribute(key) : null);
  }

  public void notifyRequestComplete() {
      // After this, attribute calls on this thread do nothing or return null until a new context
      // is set.
      variableContext.set(null);
  }
}
