package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.SupportsConcurrentAccess;
import com.valvatia.webapp.engine.WebAppAccessImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Initialize a collection of models concurrently.
 * 
 */
public class ConcurrentModelInitializer {

    public static final String INIT_FLAG = "valvatia.methods.ConcurrentModelInitializer.INIT_FLAG";
    
	protected boolean initialized = false;
	
	public ConcurrentModelInitializer() {
	}
	
	/**
	 * Populate the page variables with model containers and
	 * initialize the models listed in the supplied collection of module XML.
	 * This method should be called when the containing page is initialized.
	 */
	public void initialize(WebAppAccess webAppAccess, IXml data) {

		// Runs once per instance until reset(). The flag is set before any work, so a run that
		// fails part-way is not repeated.
		if (initialized) {
		    return;
		}
		initialized = true;
		
		if (data == null) return;

		List moduleList = data.getChildren();
		ArrayList threadList = new ArrayList();		
		ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();

		// temporarily turn off rendering mode
		WebAppAccessImpl waaImpl = (WebAppAccessImpl)webAppAccess;
		// Silent rendering and INIT_FLAG stay in effect while all models initialize. The finally
		// block restores both even if creation throws.
		String mode = waaImpl.getRenderingMode();
		waaImpl.setRenderingMode("silent"); 
		webAppAccess.getHttpServletRequest().setAttribute(INIT_FLAG, "true");
		
        // create pages variables for the models on this page		
	    try {
			for (int i = 0; i < moduleList.size(); ++i) {
			
				IXml moduleInfo = (IXml)moduleList.get(i);
				String id = moduleInfo.getText("Name");
				String model = moduleInfo.getText("Model");
				String profile = moduleInfo.getText("Profile");
				String multiInstance = moduleInfo.getText("MultiInstance");
				IXml initData = moduleInfo.findElement("InitData");
				Object initDataObject;
				// The element's user object is preferred over the element itself. The value is
				// null when there is no InitData.
				if (initData != null && initData.getUserObject() != null) {
					initDataObject = initData.getUserObject();
				} else {
					initDataObject = initData;
				}
				String errorModel = moduleInfo.getText("ErrorModel");

				Exception error = null;
				try {
					ModelContainerImpl.create(webAppAccess, id, model, profile, multiInstance, errorModel);
				} catch (Exception e) {
					error = e;
				}

				/* look up the created ModelContainer -- if creation failed, clean up and skip it */
				ModelContainerImpl mc =
				  (ModelContainerImpl)webAppAccess.getVariables().getObject(id);
				// A model that failed to create gets no init thread. Its container, if one was
				// registered, is given the error to handle.
				if (error != null) {
					if (mc != null) { // cleanup
						mc.handleError(webAppAccess, error);
					}
					continue;
				}

		        mc.setErrorModelName(errorModel);
		        mc.setModelName(model);
		        mc.setProfileName(profile);
		        mc.setLinkedModel(webAppAccess);

		        Initializer init =
					new Initializer(webAppAccess, id, initDataObject);
				Thread t = new ConcurrencyEnabledThread(init, "ConcurrentModelInitializer"); 
				// Copies the request thread's context class loader so model classes resolve in the
				// worker threads.
				t.setContextClassLoader(contextLoader);
                threadList.add(t);
			}

			// Threads start only after every container has been created, so each model's variable
			// exists before any initialization action runs.
			int size = threadList.size();			
			for (int s = 0; s < size; ++s) {
				((Thread)threadList.get(s)).start();
			}

			// wait for all models to complete their concurrent init
			for (int s = 0; s < size; ++s) {
				// The thread is removed before the join. An interrupted join moves on without
				// waiting further for that thread.
				try {
					((Thread)threadList.remove(0)).join();
				} catch (InterruptedException ie) { }
			}
		} finally {
	        // restore rendering mode
	        waaImpl.setRenderingMode(mode);
	        // This is the same key as INIT_FLAG.
	        webAppAccess.getHttpServletRequest().setAttribute("valvatia.methods.ConcurrentModelInitializer.INIT_FLAG", null);
		}
	}
	
	/**
	 * Resets the instance back to pre-initializated state
	 */
	public void reset() {
	    initialized = false;
	}
	
	class Initializer implements Runnable {
	
		WebAppAccess webAppAccess;
		String id;
		Object initData;
		
		Initializer(WebAppAccess waa, String id, Object initData) {
			this.webAppAccess = waa;
			this.id = id;
			this.initData = initData;
		}
	
		/* run the model's initialization action */
		public void run() {
			webAppAccess.callMethod(id+".callInitializationAction", initData, "true");
		}
		
	}
	
	private class ConcurrencyEnabledThread extends Thread implements SupportsConcurrentAccess
	{
    	ConcurrencyEnabledThread(final Runnable r, final String target)
    	{
    		super(r, target);
    	}
	}
    
}
