/*
 * Shows a schema object as an expandable XML tree and adds two read-only properties: its cached
 * schema text and its source. When the type is 1 the schema text comes from the loaded schema,
 * otherwise from the origin object, and is then parsed. A right-click Copy puts the selected
 * element, or the whole schema, on the clipboard as formatted XML.
 */
package com.valvatia.designer.eclipse.editors.domainObjects;

import com.valvatia.util.FormattedXml;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Schema;

import java.util.HashMap;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class WebAppSchemaViewer extends AbstractWebAppDomainObjectViewer implements DomainObjectViewer
{
   public WebAppSchemaViewer(Composite parent)
   {
      super(parent);
   }
	
   // Resolved lazily and cached
   static Class schemaDomainObjectClass;
   /**
    * The class is loaded by name on the first call and kept in the static field.
    */
   public Class getDomainObjectClassSupported()
   {
	   return schemaDomainObjectClass == null ? (schemaDomainObjectClass = loadClass("com.valvatia.webapp.structures.SchemaDomainObject")) : schemaDomainObjectClass;
   }

   public HashMap getExplicitProperties()
   {
      Schema schemaObject = (Schema) webAppObject;
      HashMap properties = new HashMap();

      properties.put(Messages.getString("WebAppSchemaViewer.Cached_Object"), schemaObject.getSchema().toString()); //$NON-NLS-1$

      // Defaults to the localized data label; only type 1 replaces it with the origin object
      // wrapped as URL(...).
      String sourceValue = Messages.getString("WebAppSchemaViewer.data"); //$NON-NLS-1$
      // type 1: schema loaded from a URL
      if (schemaObject.getType() == 1)
      {
        sourceValue = "URL (" + schemaObject.getOriginObject().toString() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
      }
      properties.put(Messages.getString("WebAppSchemaViewer.Source"), sourceValue); //$NON-NLS-1$
      return properties;
   }
	
   public Composite createControl()
   {
      Color bgColor = ((Control)parent).getDisplay().getSystemColor(SWT.COLOR_WHITE);
      // renderXMLSchema adds the tree straight into this composite, which is returned empty if the
      // schema text is missing or does not parse.
      Composite viewComp = createBasicViewerComposite(parent, bgColor, 1, 0);

      renderXMLSchema(viewComp,(Schema) webAppObject, bgColor);

      return viewComp;
   }

   /**
    * Shows the schema XML as a tree with a copy popup menu.
    */
   private void renderXMLSchema(Composite child, Schema schemaObject, Color bgColor)
   {
      String schemaString = null;
      if (schemaObject.getType() == 1)
      {
	      schemaString = schemaObject.getSchema().getSchemaSource();
      }
      else
      {
	      // For other types the origin object is cast to String, so it must hold the schema text
	      // itself.
	      schemaString = (String) schemaObject.getOriginObject();
      }
      if (schemaString != null && schemaString.length() > 0)
      {
         final IXml schemaXML;
		try {
			schemaXML = XmlUtil.parseXml(schemaString);
		} catch (Exception e) {
			// Any parse failure leaves the composite without a tree and shows no error.
			return;
		}
         
         if (schemaXML != null)
         {
            final TreeViewer treeViewer = WebAppObjectViewer.createTreeViewerForXML(child, schemaXML);

	    	treeViewer.reveal(schemaXML);

	        final Control control = treeViewer.getControl();
		final Menu popupMenu = new Menu(control);
	        MenuItem copyItem = new MenuItem(popupMenu, SWT.PUSH);
	        copyItem.setText(Messages.getString("WebAppVariableViewer.Copy")); //$NON-NLS-1$
	        copyItem.addSelectionListener(new SelectionAdapter()
	        	        							{
	        public void widgetSelected(SelectionEvent e)
	        {
	        	IStructuredSelection sel = (IStructuredSelection) treeViewer.getSelection();
	        	IXml xml = null;
				// With nothing or with several elements selected the whole schema is copied; only
				// a single selection copies just that element.
				if (sel.isEmpty() || sel.size() > 1)
				{
					xml = schemaXML;
				}
				else
				{
					xml = (IXml) sel.getFirstElement();
				}

				if (xml != null)
				{
					// Lines in the copied text are joined with CR LF.
					FormattedXml formattedXml = new FormattedXml(xml, /* delim */ "\r\n"); //$NON-NLS-1$
					// The clipboard holds native resources, so it is disposed in the finally block
					// even if setting its contents fails.
					Clipboard clipboard = new Clipboard(control.getShell().getDisplay());
					try
					{
						clipboard.setContents(new Object[] {formattedXml.toString()}, new Transfer[] {TextTransfer.getInstance()});
					}
					finally
					{
						clipboard.dispose();
					}
				}
	        }
	    });
			control.setMenu(popupMenu);
         }
      }
   }

   public boolean showPropertiesSection()
   {
      return true;
   }

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
