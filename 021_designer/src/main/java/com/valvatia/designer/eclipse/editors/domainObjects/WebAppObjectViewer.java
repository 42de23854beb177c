/*
 * Fallback viewer for any domain object, built from whatever setDomainObject was last given.
 * setDomainObject stores the raw object and, when possible, the WebAppObject behind it.
 * createControl shows an IXml object as a tree under a hidden wrapper root, expanded fully unless
 * the tree is large; any other object is shown as its toString text in a read-only widget that
 * follows the wrap preference and has a Copy menu. General properties are copied from the
 * WebAppObject only for IXml, String or ClassInfo objects.
 */
package com.valvatia.designer.eclipse.editors.domainObjects;

import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.IDesignerConstants;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.structures.WebAppDomainObject;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

public class WebAppObjectViewer extends AbstractWebAppDomainObjectViewer implements IDesignerConstants {
	
    /**
     * Above this number of nodes the XML tree is not expanded.
     */
    public static final int NODE_EXPAND_THRESHOLD = 200;
    
	/* Set by setDomainObject */
	WebAppDomainObject webAppDomainObject = null;
	/**
	 * Taken from a WebAppDomainObject or used directly; when null, getGeneralProperties returns
	 * null.
	 */
	WebAppObject webAppObject = null;
	/**
	 * Decides in createControl whether a tree or plain text is built.
	 */
	Object domainObject = null;
	
	/**
	 * Message to display when there is no initial value to display
	 */
	private static final String NO_INITIAL_VALUE = Messages.getString("WebAppObjectViewer.No_initial_value"); //$NON-NLS-1$
		
	public WebAppObjectViewer(Composite parent) {
		super(parent);
	}
	
    static Class objectClass;
	public Class getDomainObjectClassSupported() {
		return objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass; //$NON-NLS-1$
	}
	
	/**
	 * Must precede createControl; if the new object matches neither type, earlier
	 * webAppDomainObject and webAppObject values are kept.
	 */
	public void setDomainObject(Object domainObject) {
		this.domainObject = domainObject;
		if (domainObject instanceof WebAppDomainObject) {
			this.webAppDomainObject = (WebAppDomainObject)domainObject;
			this.webAppObject = this.webAppDomainObject.getWebAppObject();
		} else if (domainObject instanceof WebAppObject)
			this.webAppObject = (WebAppObject)domainObject;
	}

	/**
	 * No title
	 */
	public String getName() {
		// A null name means the viewer shows no title.
		return null;
	}
	
	public HashMap getExplicitProperties() {
	    return null;
	}
	
	public HashMap getGeneralProperties() {
		/*
		 * Only objects associated with a WebAppObject and of a type that shows properties
		 * get general properties.
		 */
		if (this.webAppObject == null || !showPropertiesForObject())
			return null;
		HashMap properties = new HashMap();
		// Copies each name and value pair, so later edits to the map do not reach the
		// WebAppObject.
		for(Iterator i = webAppObject.getProperties(); i.hasNext(); ) {
			String property = (String) i.next();
			Object value = webAppObject.getProperty(property);
			properties.put(property,value);
		}
		
		return properties;
	}
	
    public Composite createControl() {
        Composite viewComp= null;
        Color color = ((Control)this.parent).getDisplay().getSystemColor(SWT.COLOR_WHITE);
         // IXml objects get a tree inside a new composite; everything else gets text placed
         // directly on the parent.
         if (domainObject instanceof IXml) {
            viewComp = new Composite(parent,SWT.NULL);
            viewComp.setLayout(new GridLayout());
            createTreeViewerForXML(viewComp,(IXml) domainObject);          
         } else {
             String value = ""; //$NON-NLS-1$
             // Any Throwable from toString leaves the empty string; a null result becomes
             // NO_INITIAL_VALUE.
             try {
                 value = domainObject.toString();
             } catch (Throwable t) {
                 // whatever happened, just continue
             }
             if (value == null)
                 value = NO_INITIAL_VALUE;
             final StyledText content = new StyledText(parent, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
             content.setText(value);

             content.setBackground(color);
             content.setLayoutData(new GridData(GridData.FILL_BOTH));
             
             //viewer is a StyledText
             boolean wrap = DesignerUIPlugin.getDefault().getPluginPreferences().getBoolean("valvatia.designer.wrapViewers"); //$NON-NLS-1$
             content.setWordWrap(wrap);
             

             // One listener per text widget, removed when that widget is disposed so it never
             // touches a disposed widget.
             final DesignerUIPlugin.PropertiesListener listener = new DesignerUIPlugin.PropertiesListener() {
                 public void propertiesChanged() {
                     boolean wrap = DesignerUIPlugin.getDefault().getPluginPreferences().getBoolean("valvatia.designer.wrapViewers"); //$NON-NLS-1$
                     content.setWordWrap(wrap);
                 }
             };
             DesignerUIPlugin.getDefault().addPropertiesListener(listener);
             content.addDisposeListener(new DisposeListener() {
                 public void widgetDisposed(DisposeEvent e) {
                     DesignerUIPlugin.getDefault().removePropertiesListener(listener);
                 }
             });
                         
             Menu popupMenu = new Menu(content);
             MenuItem copyItem = new MenuItem(popupMenu, SWT.PUSH);
             copyItem.setText(Messages.getString("WebAppObjectViewer.Copy")); //$NON-NLS-1$
             copyItem.addListener(SWT.Selection, new Listener() {
                 public void handleEvent(Event event) {
                     content.copy();
                 }
             });
             content.setMenu(popupMenu);
             // The StyledText itself is returned as the viewer's control.
             viewComp = content;
        }
       return viewComp;
    }
    
    public static TreeViewer createTreeViewerForXML(Composite parent, IXml domainObject) {
        Tree tree = new Tree(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData gd = new GridData(GridData.FILL_BOTH);
        tree.setLayoutData(gd);

        TreeViewer treeViewer = new TreeViewer(tree);
        treeViewer.setContentProvider(new XmlContentProvider());
        treeViewer.setLabelProvider(new XmlLabelProvider());
        // The object is added as the only child of a throwaway root that serves as the viewer's
        // input.
        IXml invisRoot = XmlUtil.create("invisibleRoot"); //$NON-NLS-1$
        invisRoot.addChildElement(domainObject);
        treeViewer.setInput(invisRoot);

        // -1 expands every level; 0 leaves the tree collapsed for large inputs.
        int maxLevel = -1;
        
        if (hasTooManyChildren(domainObject))
            maxLevel = 0;
        
        treeViewer.expandToLevel( maxLevel);
        return treeViewer;
    }
    
    /**
     * Return true if the given tree contains more than about NODE_EXPAND_THRESHOLD nodes
     */
    private static boolean hasTooManyChildren(IXml tree){
        // Counts walker steps before each next(); with a threshold of 200 this returns true once
        // the walker has yielded 201 items and still has another, and false otherwise.
        XmlTreeWalker tw = new XmlTreeWalker(tree);
        int i=0;
        while (tw.hasNext()) {
            if (i++ >NODE_EXPAND_THRESHOLD) 
                return true;
            tw.next();
        }
        
        return false;
    }
	
	public boolean showPropertiesSection() {
		return showPropertiesForObject();
	}
	
	/**
	 * Some objects have attributes, others not. List of those that have them. 
	 */
	protected boolean showPropertiesForObject() {
		// True exactly for IXml, String and ClassInfo objects.
		if (!(this.domainObject instanceof IXml) && !(this.domainObject instanceof String)
		        && !(this.domainObject instanceof ClassInfo))
			return false;
		return true;
	}
	
	/* 
	 * Don't create anything. This doesn't have optional properties.
	 */
	public Composite drawOptionalProperties(Composite parent) {
		// Returns the parent unchanged, adding no controls.
		return parent;
	}

    /**
     * Turns the checked lookup failure into an unchecked error.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
