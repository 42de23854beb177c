/*
 * Base for named web app objects: it holds a name, a property map created on first write, a
 * visibility level, the builder call, owning web app and linked domain object. Renames go through
 * setName, which first tells a registered key change handler; WebAppObjectList registers itself
 * there so its name-keyed map can follow the rename. Copies are made by clone, which builds an
 * instance of the runtime class with newInstance and then fills it with setClassMembers.
 * Externalized form carries name, visibility and properties only when the object is marked runtime
 * created.
 */
package com.valvatia.webapp.structures;

import com.valvatia.generation.BuilderCall;
import com.valvatia.util.KeyChangeHandler;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WebAppObjectBase implements com.valvatia.webapp.WebAppObject,java.io.Externalizable{

    protected String name;

    protected boolean runtimeCreated = false;
    
    /**
     * Stays null until the first putProperty, so every reader must treat null as an empty map.
     */
    protected Map<String,Object> properties;

    /**
     * Called from setName with the old and new names so a containing list can re-key this object.
     */
    protected KeyChangeHandler keyChangeHandler = null;

    protected BuilderCall builderCall = null;
    protected WebApp webApp = null;

    protected WebAppDomainObject webAppDomainObject = null;

    /**
     * Zero means hidden, and setHidden(false) restores 10; any other value counts as not hidden
     * for isHidden.
     */
    protected int visibility = 10;

    public WebAppObjectBase (){}

    public WebAppObjectBase(String name){
        this.name = name;
    }

    /**
     * The isPublic flag is ignored; isPublic always returns true.
     */
    public WebAppObjectBase(String name, boolean isPublic){
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        // The handler runs only when the name really changes, and before the field is updated, so
        // it still sees the old key. With a handler set, a null name throws NullPointerException.
        if ( keyChangeHandler != null && !name.equals(this.name)) {
            keyChangeHandler.keyChanged(this.name, name);
        }
        this.name = name;
    }


    public Iterator<String> getProperties() {
        if(properties == null){
            // No map yet means no properties, so an empty iterator is returned rather than
            // allocating the map.
            Set<String> emptySet = Collections.emptySet();
            return emptySet.iterator();
        }
        return properties.keySet().iterator();
    }

    public Object getProperty( String key) {
        if(properties == null){
            return null;
        }
        return properties.get(key);
    }

    public void putProperty(String key, Object value) {
        if(properties == null){
            properties = new Hashtable();
        }
        // A null value removes the key, since a Hashtable would throw on a null value; a null key
        // still throws there.
        if(value==null){
            properties.remove(key);
            return;
        }
        properties.put(key, value);
    }

    /**
     * Always returns true.
     */
    public boolean isPublic() {
        return true;
    }

    /**
     * This method has no effect.
     */
    public void setPublic(boolean set) {
    }

    public boolean isHidden() {
        return (0 == this.visibility );
    }

    public void setHidden(boolean set) {
        if ( set ) {
            this.visibility = 0;
        }
        else {
            this.visibility = 10;
        }

    }

    public int getVisibility() {
        return this.visibility;
    }

    public void setVisibility(int set) {
        this.visibility = set;
    }

    public com.valvatia.util.IXml getXML() {
        return getBaseXML("WebAppObjectBase");
    }


    public com.valvatia.util.IXml getBaseXML(String elementName) {
        com.valvatia.util.IXml xml = com.valvatia.util.XmlUtil.create(elementName);
        xml.setAttribute("Name", getName());
        com.valvatia.util.IXml props = xml.addChildElement("Properties");
        Iterator<String> i = getProperties();
        while (i.hasNext()) {
            com.valvatia.util.IXml prop = props.addChildElement("Property");
            String name = i.next();
            prop.addChildWithText("Name", name);
            Object propValue = getProperty(name);
            prop.addChildWithText("Value", ( (propValue==null) ? "null" : propValue.toString() ));
        }
        return xml;
    }

    /**
     * Make a duplicate of this WebAppObject
     */
    public Object clone(){
        // newInstance creates the runtime subclass, so a clone keeps its concrete type. The
        // builder call, web app, key change handler and domain object are not carried over.
        WebAppObjectBase webAppObject = (WebAppObjectBase)newInstance();
        webAppObject.setClassMembers(this);
        return webAppObject;
    }

    /**
     * This method is used to set all member values of this object to the same as the
     * 'webAppObject' is set to.
     */
    protected void setClassMembers(WebAppObjectBase webAppObject){
        this.name = webAppObject.name;
        // The properties map is copied (values are shared), so adding or removing a property on a
        // clone does not change its original.
        this.properties = (webAppObject.properties == null) ? null : new Hashtable<String,Object>(webAppObject.properties);
        this.runtimeCreated = webAppObject.runtimeCreated;
        this.visibility = webAppObject.visibility;
    }

    /**
     * This method create a newInstance of this object.
     */
    public Object newInstance(){
        try{
            // Needs an accessible no-argument constructor; failures are rethrown as
            // RuntimeException carrying only the message.
            return getClass().newInstance();
        }
        catch(IllegalAccessException ex){
            throw new RuntimeException(ex.getMessage());
        }
        catch(InstantiationException ex){
            throw new RuntimeException(ex.getMessage());
        }
    }

    public void setKeyChangeHandler(KeyChangeHandler keyChangeHandler) {
        this.keyChangeHandler = keyChangeHandler;
    }

    /**
     * Returns whether this object was created at runtime.
     */
    public boolean isRuntimeCreated(){
        return this.runtimeCreated;
    }

    /**
     * Sets the runtimeCreated.
     */
    public void setRuntimeCreated(boolean runtimeCreated){
        this.runtimeCreated = runtimeCreated;
    }

	/**
	 * Write the object state.
	 */
	public void writeExternal(ObjectOutput out) throws IOException{

		// The flag is written first so readExternal knows whether the rest follows; objects not
		// created at runtime write only this boolean.
		out.writeBoolean(runtimeCreated);
		if ( runtimeCreated ){
			// A null name is written as an empty string, so after a round trip it reads back as ""
			// rather than null.
			out.writeUTF(name != null ? name : ""); //$NON-NLS-1$
			out.writeInt(visibility);
			out.writeObject(properties);
		}

	}

	/**
	 * Read the object state.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException{

		this.runtimeCreated = in.readBoolean();
		// Reads must follow the exact order of writeExternal: flag, name, visibility, then the
		// property map.
		if ( runtimeCreated ){
			this.name = in.readUTF();
			this.visibility = in.readInt();
			this.properties = (Map) in.readObject();
		}

	}

    /**
     * Depricated.        Use setBuilderCall().
     */
    public void setBuilderCallId(String id){
        // Always throws after printing the stack trace, steering callers to setBuilderCall.
        UnsupportedOperationException ex = new UnsupportedOperationException(StringUtil.printf(Messages.getString("WebAppObjectBase.0"),"setBuilderCall","setBuilderCallId")); //$NON-NLS-1$ //$NON-NLS-2$
        ex.printStackTrace();
        throw ex;
    }

    /**
     * This optional method can be used to get the string
     * builder ID of the current builder. The builder ID
     * is the builder ID of the BuilderCall set by setBuilderCall
     */
    public String getBuilderCallId() {
        String result = null;

        // Without a builder call the ID is null.
        if(builderCall != null){
            result = builderCall.getBuilderCallID();
        }

        return result;
    }

    public BuilderCall getBuilderCall() {
        return builderCall;
    }

    public void setBuilderCall(BuilderCall call) {
        builderCall = call;
    }

    public WebApp getWebApp() {
        return webApp;
    }

    public void setWebApp(WebApp app) {
        webApp = app;
    }

	public WebAppDomainObject getWebAppDomainObject() {
	 	return webAppDomainObject;
	}

	/**
	 * Package-private, so only code in this package, such as WebAppImplDesignTime, links an object
	 * to its domain object.
	 */
	void setWebAppDomainObject(WebAppDomainObject webAppDomainObject) {
		this.webAppDomainObject = webAppDomainObject;
	}
}
