/*
 * Builds a tree viewer by importing the fixed model "factory/portletbase/tree_viewer" through
 * ImportedModelBuilder. Before delegating, it forces the ModelName, SetProfiledInputValues and
 * UniquePattern inputs. At design time it records the action lists, methods, pages and variables
 * before the import and hides every entity that appears afterwards. getInputValue supplies the
 * imported model's inputs: names carrying the portletbase_treeviewer_ prefix are stripped and then
 * derived or defaulted from this builder's own inputs and Name. getInputValue uses the webApp
 * field stored at the start of doBuilderCall. The final inputs are saved in the variable named
 * Name + "BuilderInputs".
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.builders.webapp.pagelocation.PageLocationParser;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Tree Viewer builder
 * @see ImportedModelBuilder
 */
public class TreeViewBuilder extends ImportedModelBuilder implements IExemplar {
    /**
     * Holds the Name input (default "TreeViewer"), which is used as the prefix for the default
     * page and loop variable names.
     */
    protected String name;
    public static String INPUT_PREFIX = "portletbase_treeviewer_";
    /**
     * The prefix length is cached so getInputValue can strip the prefix with substring.
     */
    public static int INPUT_PREFIX_LENGTH = INPUT_PREFIX.length();
    
    /**
     * Set by doBuilderCall so that getInputValue can parse page locations against the web app
     * currently being built.
     */
    private WebApp webApp;
    
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        this.webApp = webApp;
        name = builderInputs.getString(Constants.Name, "TreeViewer");
        // These inputs are overwritten before the super call, so whatever the caller supplied,
        // this model is what gets imported.
        builderInputs.setString("ModelName", "factory/portletbase/tree_viewer");
        builderInputs.setBoolean("SetProfiledInputValues", true);
        builderInputs.setString("UniquePattern", "_u_");

        // previousEntities stays null outside design time. The removeAll below runs only under the
        // same condition, so the null value is never used.
        Set previousEntities = null;
        if (genContext.isDesignTime()) {
            previousEntities = getWebAppEntities(webApp);
        }
        
        super.doBuilderCall(genContext, webApp, builderCall, builderInputs);
        
        // hide everything the imported model added
        if (genContext.isDesignTime()) {
            // Taking the entities after the import and removing the earlier snapshot leaves only
            // the objects the import added. Each of those is then hidden.
            Set entities = getWebAppEntities(webApp);
            entities.removeAll(previousEntities);
            Iterator iter = entities.iterator();
            while (iter.hasNext()) {
                WebAppObject entity = (WebAppObject) iter.next();
                entity.setHidden(true);
            }
        }
        
        //save inputs in the builder inputs variable
        webApp.getVariable(name + "BuilderInputs").setValue(builderInputs);
    }
    
    /**
     * A null or empty input name returns null. Prefixed names are stripped, so
     * "portletbase_treeviewer_HideRoot" becomes "HideRoot", and are then special-cased or looked
     * up under the stripped name. Unprefixed names pass straight to super.
     */
    protected Object getInputValue(BuilderInputs builderInputs, String builderInputName) {
        if (builderInputName == null || builderInputName.length() == 0) {
            return null;
        } else if (builderInputName.startsWith(INPUT_PREFIX)) {
            String profileEntryName = builderInputName.substring(INPUT_PREFIX_LENGTH);
            if (Constants.InitPageLocation.equals(profileEntryName)) {
                // The PageLocation XML is parsed against webApp and extended with a "Before"
                // insert of "treeViewInitializer". Any parse failure is rethrown unchecked as a
                // WrappedException.
                try {
                    IXml pgLocXml = builderInputs.getXml(Constants.PageLocation, null);
                    PageLocation pgLoc = PageLocationParser.parse(null, pgLocXml, webApp);
                    
                    pgLoc = PageLocationConstructor.addInsert(pgLoc, "Before", "treeViewInitializer");
                    
                    return pgLoc;
                } catch (PageLocationParseException px) {
                    throw new WrappedException(px);
                }
            } else if (Constants.HideRoot.equals(profileEntryName)) {
                // HideRoot is the inverse of ShowRoot, returned as a string. ShowRoot defaults to
                // true, so HideRoot defaults to "false".
                if (builderInputs.getBoolean(Constants.ShowRoot, true)) {
                    return "false";
                } else {
                    return "true";
                }
            } else if (Constants.LeafViewPageName.equals(profileEntryName)) {
                String val = (String)super.getInputValue(builderInputs, profileEntryName);
                // An empty value falls back to Name plus a default suffix, for example
                // "TreeViewerLeafPage". A non-empty value falls through to the lookup after the if
                // chain, which repeats the super call. The node page and loop variable branches
                // below work the same way.
                if (val == null || val.length() == 0) {
                    return name + Constants.DefaultLeafViewPageName;
                }
            } else if (Constants.NodeViewPageName.equals(profileEntryName)) {
                String val = (String)super.getInputValue(builderInputs, profileEntryName);
                if (val == null || val.length() == 0) {
                    return name + Constants.DefaultNodeViewPageName;
                }
            } else if (Constants.LoopVariableName.equals(profileEntryName)) {
                String val = (String)super.getInputValue(builderInputs, profileEntryName);
                if (val == null || val.length() == 0) {
                    return name + Constants.DefaultLoopVariableName;
                }                
            }
            // Every other stripped name is looked up unchanged.
            return super.getInputValue(builderInputs, profileEntryName);
        } else {
            return super.getInputValue(builderInputs, builderInputName);
        }
    }
    
    /**
     * Collects action lists, methods, pages and variables into one set so snapshots taken before
     * and after the import can be compared.
     */
    private Set getWebAppEntities(WebApp webApp) {
        Set entities = new HashSet();
        Iterator iter = webApp.getActionLists();
        while (iter.hasNext()) {
            entities.add(iter.next());
        }
        iter = webApp.getMethods();
        while (iter.hasNext()) {
            entities.add(iter.next());
        }
        iter = webApp.getPages();
        while (iter.hasNext()) {
            entities.add(iter.next());
        }
        iter = webApp.getVariables();
        while (iter.hasNext()) {
            entities.add(iter.next());
        }
        return entities;
    }

    /* (non-Javadoc)
     * @see com.valvatia.util.IExemplar#newInstance()
     */
    public Object newInstance() {
        // Returns a fresh builder, so each instance keeps its own name and webApp state.
        return new TreeViewBuilder();
    }
    
    /**
     * The last three constants are suffixes appended to name when the page or loop variable inputs
     * are empty.
     */
    public interface Constants {
        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        public static final String TreeData = "TreeData";
        public static final String FileTreeData = "FileTreeData";
        public static final String XMLTreeData = "XMLTreeData";
        public static final String ExpandedFolderImage = "ExpandedFolderImage";
        public static final String CollapsedFolderImage = "CollapsedFolderImage";
        public static final String LeafImage = "LeafImage";
        public static final String FireEvents = "FireEvents";
        public static final String EnableMain = "EnableMain";

        public static final String InitPageLocation = "InitPageLocation";
        public static final String LoopVariableName = "LoopVariableName";
        public static final String NodeViewPageName = "NodeViewPageName";
        public static final String LeafViewPageName = "LeafViewPageName";
        public static final String ShowRoot = "ShowRoot";
        public static final String HideRoot = "HideRoot";
        public static final String DataType = "DataType";
        public static final String DisplayStyle = "DisplayStyle";
        public static final String DataStyle = "DataStyle";
        
        public static final String DefaultLeafViewPageName = "LeafPage";
        public static final String DefaultNodeViewPageName = "NodePage";
        public static final String DefaultLoopVariableName = "LoopVariable";
    }
}
