package com.valvatia.webapp.structures;

import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.IXml;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppData;
import com.valvatia.webapp.WebAppHandle;
import com.valvatia.webapp.engine.CurrentWebAppAccessStack;
import com.valvatia.webapp.engine.WebAppAccessImpl;
import com.valvatia.webapp.engine.WebAppInstanceData;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;
import java.util.Map;

public class LinkedModelImpl extends WebAppObjectBase implements LinkedModel ,Externalizable
{
   private String modelName;
   private String profileName;
   private boolean inheritExplicitProfile;
   private transient WebAppHandle webAppHandle = null;

	/**
	 * Constructor for LinkedModelImpl.
	 */
	public LinkedModelImpl()
	{
		super();
	}

	/**
	 * Constructor for LinkedModelImpl.
	 */
	public LinkedModelImpl(String name, String modelName)
	{
		super(name);
		// Model names are cleaned here and in setModelName, so the comparison in setModelName sees
		// cleaned names on both sides.
		this.modelName = SourceModelManager.cleanUpModelID(modelName);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.webapp.LinkedModel#getModelName()
	 */
	public String getModelName()
	{
		return this.modelName;
	}
	/* (non-Javadoc)
	 * @see com.valvatia.webapp.LinkedModel#setModelName(String)
	 */
	public void setModelName(String modelName)
	{
        if (modelName != null)
		    modelName = SourceModelManager.cleanUpModelID(modelName);
		//	if reset, remove indirect pointers
		if (modelName == null || !modelName.equals(this.modelName))
		{
        // A changed or cleared model name drops the cached handle, so a handle for the previous
        // model is not reused.
        webAppHandle = null;
		}
		this.modelName = modelName;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.webapp.LinkedModel#getProfileName()
	 */
	public String getProfileName()
	{
		return this.profileName;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.webapp.LinkedModel#setProfileName(String)
	 */
	public void setProfileName(String profileName)
	{
    // need to remove the indirect pointers
    // if we set a new value, remove indirect pointers
    if (profileName == null || !profileName.equals(this.profileName)) {
      // A changed or cleared profile drops the cached handle.
      webAppHandle = null;
    }
		this.profileName = profileName;
        // Setting a profile always turns inheritExplicitProfile off.
        inheritExplicitProfile = false;
	}

	/**
	 *	setInheritExplicitProfile
	 */
	public void setInheritExplicitProfile(boolean set)
	{
    // need to remove the indirect pointers
    // if we set a new value, remove indirect pointers
    if (inheritExplicitProfile != set) {
      webAppHandle = null;
    }
		this.inheritExplicitProfile = set;
	}

	/**
	 *	getInheritExplicitProfile
	 */
	public boolean getInheritExplicitProfile()
	{
		return this.inheritExplicitProfile;
	}

  //	A linked model is a singleton unless its IsSingleton property says otherwise.
  public boolean  isSingleton()
  {
    // A missing property counts as singleton. Any value other than "true" (ignoring case) makes
    // the model non-singleton.
    String singleton = (String) getProperty("valvatia.IsSingleton");
    boolean isSingleton =
      singleton == null || singleton.equalsIgnoreCase("true");

    return isSingleton;
  }

   public void setLinkedModelInstance(WebAppAccess webAppAccess)
   {
     boolean isSingleton = isSingleton();
     // make sure our nave pointers are set
     modelName = webAppAccess.getModelName();

     // we make sure that this is not a context dependent name.
     if (modelName.startsWith("."))
     {
       // Names starting with "." are relative. They are resolved against the model of the WebApp
       // being accessed.
       String referenceModel = webAppAccess.getWebApp().getModelName();
       modelName = SourceModelManager.resolveRelativeModelID(referenceModel, modelName);
     }
     // setModelName cleans the name and clears the handle if the name changed. The handle is set
     // again just below.
     setModelName(modelName);
     if (!isSingleton)
     {
        // Only non-singletons keep a handle to their own instance. Singletons look up instance
        // data per request.
        webAppHandle = ((WebAppAccessImpl) webAppAccess).getWebAppHandle();
     }
     else
     {
        webAppHandle = null;
     }
   }

   public WebAppInstanceData getWebAppInstanceData()
   {
      WebAppInstanceData webAppInstanceData = null;

      // The cached handle is used only while the model is non-singleton. Otherwise instance data
      // comes from the current WebAppAccess under "valvatia.webApp.Instance." plus modelName. The
      // result is null when the stack is empty or nothing is stored.
      if (webAppHandle != null && !isSingleton())
		{
			webAppInstanceData = webAppHandle.getInstanceData();
		}
      else
      {
				// Always get current WebAppAccess from the WebAppAccessStack
        WebAppAccess webAppAccess =
          CurrentWebAppAccessStack.peek();
			// look up the instance data stored for this model
			if (webAppAccess!= null)
			{
				WebAppData webAppData = webAppAccess.getWebAppData();
				webAppInstanceData =
					(WebAppInstanceData)  webAppData.get(
				"valvatia.webApp.Instance."+modelName);
			}
      }
	  return webAppInstanceData;
   }

	/**
	 * Returns the webAppHandle.
	 * @return WebAppHandle
	 */
	public WebAppHandle getWebAppHandle()
	{
		return webAppHandle;
	}

	/**
	 * Sets the webAppHandle.
	 * @param webAppHandle The webAppHandle to set
	 */
	public void setWebAppHandle(WebAppHandle webAppHandle)
	{
		this.webAppHandle = webAppHandle;
	}


  protected void setClassMembers(WebAppObjectBase webAppObject)
  {
     super.setClassMembers(webAppObject);
     LinkedModelImpl linkedModel = (LinkedModelImpl)webAppObject;

     if (webAppObject != null && webAppObject.properties != null) {
        // Shallow copy of the source properties, so adding or removing entries later does not
        // affect the other object. The cast requires a Hashtable.
        properties = (Map) ((Hashtable)webAppObject.properties).clone();
     }

     // webAppHandle is not copied.
     modelName = linkedModel.modelName;
     profileName = linkedModel.profileName;
     inheritExplicitProfile = linkedModel.inheritExplicitProfile;

  }

	public void setStructureMembers(LinkedModelImpl linkedModel)
  {
    // Copies only the base class members, not the linked-model fields.
    super.setClassMembers(linkedModel);
  }

 public Object newInstance()
 {
    return new LinkedModelImpl();
 }

  public void writeExternal(ObjectOutput out) throws IOException
  {
    super.writeExternal(out);
    boolean isSingleton = isSingleton();
    // writeUTF cannot take null, so null names are written as "". readExternal gives them back as
    // "" rather than null.
    out.writeUTF(modelName != null ? modelName : "");
    out.writeUTF(profileName != null ? profileName : "");
    out.writeBoolean(inheritExplicitProfile);
    // The singleton flag is computed from the properties at write time, and the handle follows
    // only when it is false. readExternal must read the values in exactly this order.
    out.writeBoolean(isSingleton);
    // either it is singleton or it is on webAppHandle.
    if (!isSingleton)
      out.writeObject(webAppHandle);
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    modelName = in.readUTF();
    profileName = in.readUTF();
    inheritExplicitProfile = in.readBoolean();
    boolean isSingleton = in.readBoolean();
    // either it is singleton or it is on webAppHandle.
    if (!isSingleton)
      webAppHandle = (WebAppHandle)in.readObject();
  }

	public IXml getXML()
	{
		IXml xml = getBaseXML("LinkedModel");
        xml.setAttribute("ModelName", modelName);
        xml.setAttribute("InheritExplicitProfile", new Boolean(inheritExplicitProfile).toString());

        // Defaults to "true" to match isSingleton when the property is missing.
        String singleton = (String) getProperty("valvatia.IsSingleton");
        if (singleton == null) singleton = "true";
        xml.setAttribute("isSingleton", singleton);

        if (profileName != null)
            xml.addChildWithText("ProfileName", profileName);

		// Instance data is embedded only when a handle is cached.
		if (webAppHandle != null)
		{
			WebAppInstanceData instanceData = webAppHandle.getInstanceData();
			IXml child = instanceData.getXML();
			xml.addChildElement(child);
		}
		return xml;
	}
}
