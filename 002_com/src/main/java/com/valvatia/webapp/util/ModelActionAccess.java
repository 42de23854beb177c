/*
 * Decides whether an action may be invoked on a model, using two allow-lists. Each WebApp holds a
 * set of public action names in a property, created on first use with three built-in entries. A
 * second set holds "model/action" strings registered at run time and is kept as a shared attribute
 * reached through an OuterSessionAccessor. isPublicAction lets everything through when checking is
 * off. Otherwise it accepts empty names, page-dispatcher actions, listed public actions and
 * finally registered model actions. Both sets are synchronized and created under a lock after a
 * recheck, so concurrent first calls share one set.
 */
package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.CurrentWebAppAccessStack;

import java.util.Collections;
import java.util.EmptyStackException;
import java.util.HashSet;
import java.util.Set;

public class ModelActionAccess {

    public static final String VALVATIA_MODEL_ACCESS_CHECKING_ENABLED
        = "valvatia.model.accessCheckingEnabled";

    public static final String VALVATIA_MODEL_ACTIONS_ATTRIBUTE
        = "valvatia.ModelActions";

    public static final String VALVATIA_PUBLIC_ACTIONS_PROPERTY
        = "valvatia.PublicActions";

    /**
     * Read once at class load; an unset property means checking is on, so only an explicit false
     * turns it off.
     */
    public static final boolean enableAccessChecking
        = BSConfig.getProperty(VALVATIA_MODEL_ACCESS_CHECKING_ENABLED) == null ? true :
          BSConfig.getPropertyBoolean(VALVATIA_MODEL_ACCESS_CHECKING_ENABLED);

    public static void addModelAction(String modelName, String action)
    {
        // Registers against the access on top of the current stack; unlike isPublicAction, it does
        // not catch EmptyStackException.
        addModelAction(CurrentWebAppAccessStack.peek(), modelName, action);
    }

    public static void addModelAction(
        WebAppAccess webAppAccess,
        String modelName,
        String action)
    {
        Set<String> modelActions = getModelActions(webAppAccess);
        // Example: model "orders" with action "submit" is stored as "orders/submit", the same form
        // isPublicAction builds for its lookup.
        String modelAction = StringUtil.strcat(modelName, "/", action);
        modelActions.add(modelAction);
    }

    public static void addModelAction(WebApp webApp, String action)
    {
        // Skips null names and unresolved values starting with "${".
        if ( action != null && !action.startsWith("${") ) {
            Set<String> publicActions = getPublicActions(webApp);
            publicActions.add(action);
        }
    }

    public static boolean isPublicAction(WebApp webApp, String action)
    {
        // With an empty stack the access stays null, so only the built-in rules and the WebApp's
        // public set are checked.
        WebAppAccess webAppAccess = null;
        try {
            webAppAccess = CurrentWebAppAccessStack.peek();
        }
        catch(EmptyStackException ignore) {
        }
        return isPublicAction(webAppAccess, webApp, action);
    }

    public static boolean isPublicAction(WebAppAccess webAppAccess, String action)
    {
        return isPublicAction(webAppAccess, webAppAccess.getWebApp(), action);
    }

    private static boolean isPublicAction(WebAppAccess webAppAccess, WebApp webApp, String action)
    {
        boolean isPublicAction = false;
        // The tests run in this order: checking off, then an empty name, then an action named
        // _pageDispatcher or ending in ._pageDispatcher (such as "main._pageDispatcher"), then the
        // WebApp's public set, then the registered model actions.
        if ( !enableAccessChecking )
            isPublicAction = true;
        else if ( action == null || action.length() == 0 )
            isPublicAction = true;
        else if ( action.equals("_pageDispatcher") || action.endsWith("._pageDispatcher") )
            isPublicAction = true;
        else {
            Set<String> publicActions = getPublicActions(webApp);
            if ( publicActions.contains(action) )
                isPublicAction = true;
            else if ( webAppAccess != null ) {
                // The model-action lookup needs a WebAppAccess. Its key uses the target WebApp's
                // model name, which may differ from the access's own model.
                Set<String> modelActions = getModelActions(webAppAccess);
                isPublicAction =
                    modelActions.contains(
                        StringUtil.strcat(
                            webApp.getModelName(),
                            "/",
                            action));
            }
        }

        return isPublicAction;
    }

    private static Set<String> getModelActions(WebAppAccess webAppAccess)
    {
        // A request attribute may supply the accessor; otherwise a DefaultOuterSessionAccessor is
        // used. The set is read with shared=true, so its key is the plain attribute name, not
        // prefixed with the instance ID.
        OuterSessionAccessor outerSessionAccessor =
            (OuterSessionAccessor)webAppAccess.getHttpServletRequest().getAttribute(
                OuterSessionAccessor.REQUEST_ATTRIBUTE);
        outerSessionAccessor =
            outerSessionAccessor != null ? outerSessionAccessor : new DefaultOuterSessionAccessor();
        Set<String> modelActions =
            (Set<String>)outerSessionAccessor.getAttribute(webAppAccess, VALVATIA_MODEL_ACTIONS_ATTRIBUTE, true);
        if (modelActions == null)
            modelActions = initModelActions(webAppAccess);
        return modelActions;
    }

    /**
     * Synchronized on the class and rechecks for a set stored in the meantime, so concurrent first
     * calls end up sharing one set.
     */
    private static synchronized Set<String> initModelActions(WebAppAccess webAppAccess)
    {
        OuterSessionAccessor outerSessionAccessor =
            (OuterSessionAccessor)webAppAccess.getHttpServletRequest().getAttribute(
                OuterSessionAccessor.REQUEST_ATTRIBUTE);
        outerSessionAccessor =
            outerSessionAccessor != null ? outerSessionAccessor : new DefaultOuterSessionAccessor();
        Set<String> modelActions =
            (Set<String>)outerSessionAccessor.getAttribute(webAppAccess, VALVATIA_MODEL_ACTIONS_ATTRIBUTE, true);
        if (modelActions == null) {
            modelActions = Collections.synchronizedSet(new HashSet<String>());
            outerSessionAccessor.setAttribute(webAppAccess, VALVATIA_MODEL_ACTIONS_ATTRIBUTE, modelActions, true);
        }
        return modelActions;
    }

    private static Set<String> getPublicActions(WebApp webApp)
    {
        Set<String> publicActions =
            (Set<String>)webApp.getProperty(VALVATIA_PUBLIC_ACTIONS_PROPERTY);
        if (publicActions == null) {
            // Locks on the WebApp so two threads can't each install their own set and lose entries
            // added to the other one.
            synchronized(webApp) {
                // Another thread may have created the set in the meantime.
                publicActions = (Set<String>)webApp.getProperty(VALVATIA_PUBLIC_ACTIONS_PROPERTY);
                if (publicActions == null) {
                    publicActions = Collections.synchronizedSet(new HashSet<String>());
                    // These seeded entries are public for every model.
                    publicActions.add("main");
                    publicActions.add("_pageDispatcher");
                    publicActions.add("_valvatia_show_current_page");
                    webApp.putProperty(VALVATIA_PUBLIC_ACTIONS_PROPERTY, publicActions);
                }
            }
        }
        return publicActions;
    }
}
