/*
 * Hosts a linked model in a named slot of a parent model, as a container object kept in a parent
 * variable whose name, like the slot name, is derived from the id. create finds or makes that
 * container and calls setLinkedModel. setLinkedModel makes sure the slot exists and matches the
 * configured model and profile, and it fires ModelContainerPreLoad after a change.
 * callInitializationAction then runs the linked model's "main" action once, and renderModel
 * inserts the linked model's current page. Errors flow into handleError, which either rethrows or
 * switches the container to the error model and initializes that. The freeInstance and
 * needToFirePreLoadEvent flags carry deferred work from one call to the next setLinkedModel.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.ModelContainerBuilder;
import com.valvatia.model.VariableNotFoundException;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.engine.WebAppAccessImpl;

import java.io.Serializable;

/**
 * <p>Runtime implementation of a {@link ModelContainer} that hosts a
 * linked model.</p>
 *
 */
public class ModelContainerImpl implements ModelContainer, Serializable {

    // Properties

    protected String id;
    protected String modelName;
    protected String profileName;
    protected boolean isSingleton;
    protected String errorModelName;
    /**
     * When set, this instance is installed into the slot directly and no preload event is fired
     * for it.
     */
    protected WebAppAccess explicitModelInstance;
    /**
     * A free request recorded while no WebAppAccess was at hand; setLinkedModel carries it out and
     * clears it.
     */
    protected boolean freeInstance = false;
    /**
     * Starts true, so the first setLinkedModel fires the preload event even when it finds a slot
     * that already matches.
     */
    protected boolean needToFirePreLoadEvent = true;
    /**
     * Controls whether include fires OnRequest and OnRequestComplete on the linked model. The
     * five-argument constructor sets false, while create sets true when its argument is null.
     */
    protected boolean deliverRequestEvents = false;


    // Constructors

    /**
     * Constructor.
     */
    public ModelContainerImpl(String id,
                              String modelName, String profileName,
                              boolean isSingleton,
                              String errorModelName,
                              boolean deliverRequestEvents) {
        this.id = id;
        this.modelName = modelName;
        this.profileName = profileName;
        this.isSingleton = isSingleton;
        this.errorModelName = errorModelName;
        this.deliverRequestEvents = deliverRequestEvents;
    }

    /**
     * Constructor.
     */
    public ModelContainerImpl(String id,
                              String modelName, String profileName,
                              boolean isSingleton,
                              String errorModelName) {

        this(id, modelName, profileName, isSingleton, errorModelName, false);
    }


    // Upkeep methods

    @Override
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    @Override
    public String getModelName() {
        return modelName;
    }

    @Override
    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    @Override
    public String getProfileName() {
        return profileName;
    }

    public void setErrorModelName(String errorModelName) {
        this.errorModelName = errorModelName;
    }

    public String getErrorModelName() {
        return errorModelName;
    }

    @Override
    public void setModelInstance(Object instance) {
        // A non-null object that is not a WebAppAccess throws ClassCastException. Null clears the
        // explicit instance and requests a deferred free.
        explicitModelInstance = (WebAppAccess) instance;
        if (instance == null) {
            freeModelInstance(null);
        }
    }

    public void freeModelInstance(WebAppAccess webAppAccess) {
        // Null defers the free to the next setLinkedModel; a non-null access frees the slot at
        // once.
        if (webAppAccess == null) {
            freeInstance = true;
        } else {
            String slot = ModelContainerBuilder.getLinkedModelName(id);
            webAppAccess.freeLinkedModel(slot);
        }
    }


    // Harness methods

    @Override
    public void load(WebAppAccess webAppAccess) {
        // Configures the slot, then asks for the instance only to force it into existence; the
        // returned value is not used.
        try {
            setLinkedModel(webAppAccess);
            String slot = ModelContainerBuilder.getLinkedModelName(id);
            webAppAccess.getLinkedModelInstance(slot);
        } catch (java.lang.Exception e) {
            handleError(webAppAccess, e);
        }
    }

    @Override
    public void callInitializationAction(WebAppAccess webAppAccess,
                                         Object data,
                                         String force) {
        try {
            setLinkedModel(webAppAccess);
            String slot = ModelContainerBuilder.getLinkedModelName(id);
            WebAppAccess innerWAA = webAppAccess.getLinkedModelInstance(slot);

            // marker so an already initialized model is not initialized again
            String var = "_moduleInitializationComplete";
            boolean alreadyInitialized = false;
            // Only a force value of "true" (case-insensitive) skips the marker check; null or any
            // other text leaves the check on.
            if (force == null || !(new Boolean(force)).booleanValue()) {
                try {
                    // A marker that has not been set throws VariableNotFoundException, which is
                    // read as "not yet initialized".
                    if (innerWAA.getVariables().getBoolean(var)) {
                        alreadyInitialized = true;
                    }
                } catch (VariableNotFoundException vnfe) {
                    // ok
                }
            }
            if (!alreadyInitialized) {
                // Stored before main runs so the action can read ModelInitializationData.
                if (data != null) {
                    String initDataVar = "ModelInitializationData";
                    innerWAA.getVariables().setObject(initDataVar, data);
                }
    
                WebApp innerWebApp = innerWAA.getWebApp();
                String initActionName = "main";
                WebAppObject initAction = innerWebApp.getAction(initActionName);
                // The marker is set only after main exists and runs without throwing. A model
                // without a main action is checked again on every call, and an exception from main
                // goes to handleError.
                if (initAction != null) {
                    runSilently(innerWAA, initActionName);
                    innerWAA.getVariables().setBoolean(var, true);
                }
            }

        } catch (java.lang.Exception e) {
            handleError(webAppAccess, e);
        }
    }

    public void renderModel(WebAppAccess webAppAccess) {
        String slot = ModelContainerBuilder.getLinkedModelName(id);
        String dispatcher = "_pageDispatcher";
        // On failure, handleError either rethrows or switches the container to the error model and
        // initializes it; include is then tried once more, and a second failure propagates.
        try{
            include(webAppAccess, slot, dispatcher);
        } catch (Exception error) {
            handleError(webAppAccess, error);
            include(webAppAccess, slot, dispatcher);
        }
    }


    // Creation methods
    
    public static void create(WebAppAccess webAppAccess,
                              String id,
                              String defModelName, String defProfileName,
                              String multiInstance,
                              String errorModel) {
        create(webAppAccess, id, defModelName, defProfileName,
               multiInstance, errorModel, null);
    }
    
    public static void create(WebAppAccess webAppAccess,
                              String id,
                              String defModelName, String defProfileName,
                              String multiInstance,
                              String errorModel,
                              String deliverRequestEvents) {

        // multiInstance "true" makes a non-singleton; null or any other value keeps the singleton.
        boolean isSingleton = true;
        if (multiInstance != null) {
            isSingleton = (!(Boolean.valueOf(multiInstance)).booleanValue());
        }
        
        boolean forwardEvents = true;
        if (deliverRequestEvents != null) {
            forwardEvents = (Boolean.valueOf(deliverRequestEvents)).booleanValue();
        }
        
        ModelContainerImpl mc;
        String objectName = ModelContainerBuilder.getLinkedObjectName(id);
        // An existing container is reused, so the default names and flags passed here only take
        // effect the first time this id is created in the parent.
        if (variableExists(webAppAccess, objectName)) {
            mc = (ModelContainerImpl) webAppAccess.getVariables()
                                                  .getObject(objectName);
        } else {
            mc = new ModelContainerImpl(id,
                                       defModelName, defProfileName,
                                       isSingleton,
                                       errorModel,
                                       forwardEvents);
            webAppAccess.getVariables().setObject(objectName, mc);
        }
        mc.setLinkedModel(webAppAccess);
    }

    /**
     *  Sets up the new linkedmodel, or transitions the existing one to new
     *  model/profile.
     */
    public void setLinkedModel(WebAppAccess webAppAccess) {

        // A pending free is carried out before the slot is looked up, so the lookup below sees the
        // freed slot.
        String slot = ModelContainerBuilder.getLinkedModelName(id);
        if (freeInstance) {
            freeInstance = false;
            webAppAccess.freeLinkedModel(slot);
        }
        LinkedModel lm = webAppAccess.getLinkedModel(slot);
        if (lm != null) {
            if (explicitModelInstance != null) {
                lm.setLinkedModelInstance(explicitModelInstance);
                return; // no firePreLoadEvent for explicit model
            } else {
                String slotModelName = lm.getModelName();
                String slotProfileName = lm.getProfileName();
                // && binds tighter than ||, so the slot is re-initialized when its model name is
                // null, empty or different, or when either profile is non-empty and the two
                // differ. For example, with both profiles null or empty, only the model names are
                // compared.
                if (slotModelName == null || slotModelName.length() <= 0 ||
                    !slotModelName.equals(modelName) ||
                    ((profileName != null && profileName.length() != 0)
                  || (slotProfileName != null && slotProfileName.length() != 0))
                  && (slotProfileName == null || !slotProfileName.equals(profileName))) {
                    // Re-initialize, models don't match
                    lm.setModelName(modelName);
                    if (profileName != null && profileName.length() > 0) {
                        lm.setProfileName(profileName);
                    }
                    needToFirePreLoadEvent = true;
                }
            }
        } else {
            // A new slot is created with the container's model name and singleton flag.
            lm = webAppAccess.addLinkedModel(slot, modelName, isSingleton);
            if (explicitModelInstance != null) {
                lm.setLinkedModelInstance(explicitModelInstance);
                return; // no firePreLoadEvent for explicit model
            } else if (profileName != null && profileName.length() > 0) {
                lm.setProfileName(profileName);
            }
            needToFirePreLoadEvent = true;
        }
        // The flag is cleared before firing, so the event is sent once per change.
        if (needToFirePreLoadEvent) {
            needToFirePreLoadEvent = false;
            Object[] args = { id, modelName, profileName };
            webAppAccess.fireEvent(webAppAccess,
                                   "ModelContainerPreLoad",
                                   args);
        }
    }


    // Internal methods

    public static class InitializationException extends RuntimeException {

        /**
         * Lets handleError throw checked exceptions as unchecked ones; the message is copied and
         * the original is kept here.
         */
        public Exception nestedException;

        public InitializationException(Exception exception) {
            super(exception.getMessage());
            nestedException = exception;
        }

    }


    /**
     *  Deal with all relevant errors encountered loading this model.
     *
     */
    public void handleError(WebAppAccess webAppAccess, Exception error) {
        LogEvent.writeLogEntry(Severity.ERROR,
                               Component.SERVER,
                               error);

        // Rethrows when no error model is set or the failing model is the error model itself.
        // Since the error path sets modelName to errorModelName, a failure while loading the error
        // model ends here instead of recursing again.
        if (errorModelName == null ||
            errorModelName.length() == 0 ||
            errorModelName.equals(modelName)) {
            if (error instanceof RuntimeException) {
                throw (RuntimeException) error;
            } else {
                throw (new InitializationException(error));
            }
        } else {
            // load error model
            IXml errorData = XmlUtil. create("ErrorData");
            errorData.setText("ModelName", modelName);
            if (error != null) {
                errorData.setText("ErrorType",
                                  error.getClass().getName());
                errorData.setText("ErrorMessage",
                                  error.getMessage());
                IXml node = errorData.addChildElement("Exception");
                node.setUserObject(error);
            }

            // Set the linked model to the error model
            // and re-initialize.
            setModelName(errorModelName);
            // setModelName alone leaves the slot unchanged. callInitializationAction calls
            // setLinkedModel, which sees the name mismatch and switches the slot, and force "true"
            // makes main run even if the marker is set.
            callInitializationAction(webAppAccess, errorData, "true");
        }
    }

    /**
     * Inserts the current page of the linked model, relaying the OnRequest
     * and OnRequestComplete events to it when request events are delivered.
     */
    protected void include(WebAppAccess webAppAccess,
                           String linkedModel,
                           final String dispatcher) {
        // The cast is needed for allowCurrentPageReset and getCurrentPage, which are used below.
        final WebAppAccessImpl waaInner = (WebAppAccessImpl)
                webAppAccess.getLinkedModelInstance(linkedModel);
        if (deliverRequestEvents) {
            // OnRequest fires before the current page is read, so a handler that changes the page
            // affects what is inserted.
            waaInner.allowCurrentPageReset();
            fireSystemEventSilently("OnRequest", waaInner);
        }
        String pg = waaInner.getCurrentPage();
        // The page name is qualified with the slot name; for example, slot "lm1" with page "home"
        // becomes "lm1.home".
        pg = StringUtil.strcat(linkedModel, ".", pg);
        InsertedPage.insert(webAppAccess, pg, true);
        if (deliverRequestEvents) {
            fireSystemEventSilently("OnRequestComplete", waaInner);
        }
    }

    private void fireSystemEventSilently(final String event,
                                         final WebAppAccessImpl webAppAccess) {
        Runnable action = new Runnable() {
            public void run() {
                WebApp webApp = webAppAccess.getWebApp();
                webAppAccess.fireEvent(webApp, event);
            }
        };
        try {
            // include declares no checked exceptions, so those thrown by runSilently are wrapped
            // in WrappedException.
            runSilently(webAppAccess, action);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    private static boolean variableExists(WebAppAccess webAppAccess,
                                          String var) {
        // Existence is tested by lookup: VariableNotFoundException means absent, while a variable
        // that is present, even with a null value, counts as existing.
        try {
            webAppAccess.getVariables().getObject(var);
            return true;
        } catch (VariableNotFoundException vnfe) {
            return false;
        }
    }

    protected void runSilently(final WebAppAccess webAppAccess,
                               final String actionName)
            throws Exception {
        // Wraps the named action so it runs under the same silent-mode handling as the event
        // runner.
        Runnable action = new Runnable() {
            public void run() {
                webAppAccess.processAction(actionName);
            }
        };
        runSilently(webAppAccess, action);
    }

    protected void runSilently(WebAppAccess webAppAccess,
                               Runnable action)
            throws Exception {
        WebAppAccessImpl waaImpl = (WebAppAccessImpl) webAppAccess;
        // Switches rendering to "silent" for the action's duration and restores the earlier mode
        // in finally, even when the action throws. When the request carries the INIT_FLAG
        // attribute, the mode is left untouched both before and after.
        String mode = waaImpl.getRenderingMode();
        Object flag = webAppAccess.getHttpServletRequest().getAttribute
                ("valvatia.methods.ConcurrentModelInitializer.INIT_FLAG");
        boolean alreadySilent = (flag != null);
        if (!alreadySilent) {
            waaImpl.setRenderingMode("silent");
        }
        try {
            action.run();
        } finally {
            if (!alreadySilent) {
                waaImpl.setRenderingMode(mode);
            }
        }
    }

}
