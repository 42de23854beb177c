package com.valvatia.webapp.util;

import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppAccessImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * URLMapper used by included items that takes care of passing the outer action/model
 * around.
 */
public class InnerActionURLMapper extends ExtendedWebAppURLMapper implements URLMapperChain
{
    /**
     * Item names passed to the dispatching action in the generated URL.
     */
    public static final String INNER_ACTION_ITEM = "InnerAction";
    public static final String INNER_MODEL_ITEM = "InnerModel";
    public static final String OUTER_ACTION_ITEM = "OuterAction";
    public static final String OUTER_MODEL_ITEM = "OuterModel";

    private String dispatcher;
    private WebAppAccess webAppAccess;
    
    private WebAppAccess outerWebAppAccess = null;
    private String outerAction = null;
    
    public InnerActionURLMapper(
        WebAppAccess webAppAccess,
        String dispatcher,
        WebAppAccess outerWebAppAccess,
        String outerAction
    )
    {
        super();
        this.webAppAccess = webAppAccess;
        this.dispatcher = dispatcher;
        this.outerWebAppAccess = outerWebAppAccess;
        this.outerAction = outerAction;
    }
   
    /**
     * Without an outer model or action, none is specified in the URL.
     */
    public InnerActionURLMapper(WebAppAccess webAppAccess, String dispatcher)
    {
        this(webAppAccess, dispatcher, null, null);
    }
    
    /**
     * Get a dispatched URL from an inner model to an action in the outer model (or portal).
     */
    public String getURL(String modelName, String actionName, String profileName, String httpChoice)
    {        
        // webAppAccess must be a WebAppAccessImpl whose linked model path contains "!". Without
        // "!", substring(0, -1) throws. For example, "outer/Main!inc_" with dispatcher "Dispatch"
        // gives model "outer/Main" and action "inc_Dispatch".
        String dispatcherModel = ((WebAppAccessImpl)webAppAccess).getLinkedModelPath();
        int iSep = dispatcherModel.indexOf("!");
        String dispatcherAction = dispatcherModel.substring(iSep + 1) + dispatcher;
        dispatcherModel = dispatcherModel.substring(0, iSep);

        //  Register the dispatching action for the model.
        ModelActionAccess.addModelAction(webAppAccess, modelName, dispatcherAction);

        //  First, create our ItemMap and add in items that we're going to pass along
        //  to the dispatching action.
        URLMapper masterMapper = getMasterMapper();
        boolean previousKeepCurrentPage = false;
        // The master mapper builds the URL, so it borrows this mapper's keepCurrentPage. The
        // finally block restores the old value even if getURL throws.
        if ( (masterMapper != null) && (masterMapper != this) )
        {
            // Temporarily set keep current page on the master mapper
            previousKeepCurrentPage = masterMapper.getKeepCurrentPage();
            masterMapper.setKeepCurrentPage(keepCurrentPage);            
        }
        String url;
        try
        {
            //  Our result Map;
            HashMap items = new HashMap();

            //  See if we have a set of inner items to get, and get them.
            if( (masterMapper instanceof URLExtendedItems) && (masterMapper != this) )
            {
                // The master's existing items are copied first so outer levels carry through. The
                // puts below override them on equal keys.
                items.putAll(((URLExtendedItems)masterMapper).getItems());
            }
            
            //  Add in our items
            if (outerWebAppAccess != null)
            {
                String outerModelName = outerWebAppAccess.getModelName();
                items.put(OUTER_MODEL_ITEM, outerModelName);
                if (outerAction != null) {
                    items.put(OUTER_ACTION_ITEM, outerAction);
                }
            }
            items.put(INNER_MODEL_ITEM, modelName);
            items.put(INNER_ACTION_ITEM, actionName);
            
            //  Now, we have to figure out if we're mapping to the dispatcher action
            //  with the QS items, or, if we're mapping to an included model's action
            //  with our items (as generated above) as the accumulated items.
            if( (masterMapper != this) && (masterMapper instanceof URLExtendedItems) )
            {
                //  Temporarily swap our items into the master mapper, build the URL,
                //  and then restore the previous items.
                URLExtendedItems mapperItems = (URLExtendedItems)masterMapper;
                Map prevItems = mapperItems.getItems();
                mapperItems.setItems(items);
                // The profile argument is not forwarded; null is passed.
                url = masterMapper.getURL(dispatcherModel, dispatcherAction, null, httpChoice);
                // The master's previous items are put back so its later URLs do not carry this
                // model's items.
                mapperItems.setItems(prevItems);
            }
            else
            {
                // Without a distinct extended master, this mapper builds the URL itself through
                // the superclass with temporarily swapped items.
                Map prevItems = getItems();
                setItems(items);
                url = super.getURL(dispatcherModel, dispatcherAction, null, httpChoice);
                setItems(prevItems);
            }
        }
        finally
        {
            if ( (masterMapper != null) && (masterMapper != this) )
            {
                // Restore the previous keep current page setting
                masterMapper.setKeepCurrentPage(previousKeepCurrentPage);            
            }
        }
        return url;
    }
    
    /**
     * For Static Content, we just return what the next mapper returns (nothing
     * with our Inner Model/Actions or anything).
     */
    public String getStaticContentURL(String contentPath, String httpChoice)
    {
        URLMapper masterMapper = getMasterMapper();
        // Delegates only to a distinct master; calling getStaticContentURL on this object would
        // recurse.
        if ( (masterMapper != this) && (masterMapper != null) )
            return masterMapper.getStaticContentURL(contentPath, httpChoice);
        else
            return super.getStaticContentURL(contentPath, httpChoice);
    }
    
    /**
     * Add an inner mapper query parameter.
     */
    public String addQueryParameter(String url, String name, String value)
    {
        URLMapper masterMapper = getMasterMapper();
        if ( (masterMapper != this) && (masterMapper != null) )
            return masterMapper.addQueryParameter(url, name, value);
        else
            return super.addQueryParameter(url, name, value);
    }

    /**
     * Returns this mapper itself.
     * @see com.valvatia.webapp.util.URLMapperChain#newInstance()
     */
    public URLMapper newInstance()
    {
        // Returns the same object, so every user of this instance shares its outer access,
        // dispatcher and items.
        return this;
    }

}
