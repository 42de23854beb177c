/*
 * A modal, resizable dialog that edits one profileable entity's value with a builder widget chosen
 * by WidgetFactory from the entity's editor class name. createDialogArea lays out a prompt label
 * and the widget, seeds the widget with the initial value and widens the area to at least 500
 * pixels. createWidget adds arguments for page-location entities named Page, Placement or Tag. OK
 * and Cancel report to the caller's ActionHandler before the dialog closes, with OK passing the
 * widget data as a string. For Placement, "Rename" is mapped to PageLocationWidget.REPLACE on the
 * way in and back to "Rename" on the way out.
 */
package com.valvatia.designer.dialogs.profileenable;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.builders.ProfileableEntityProxy;
import com.valvatia.designer.builders.widgets.BuilderWidgetChangedEvent;
import com.valvatia.designer.builders.widgets.BuilderWidgetChangedListener;
import com.valvatia.designer.builders.widgets.BuilderWidgetContext;
import com.valvatia.designer.builders.widgets.IBuilderWidget;
import com.valvatia.designer.builders.widgets.PageLocationWidget;
import com.valvatia.designer.builders.widgets.WidgetFactory;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.ProfileableEntity;
import com.valvatia.util.IXml;

import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SmartWidgetDialog extends Dialog
{
    ProfileEnableDialogContext pEnableContext;
    String widgetClassName;
    Object widgetValue;
    ActionHandler actionHandler;
    IBuilderWidget widget;

    /**
     * The caller's callback: ok receives the edited value, which is a string or null, and cancel
     * takes no argument.
     */
    public interface ActionHandler
    {
        public boolean ok(Object value);
        public void cancel();
    }
    
    public SmartWidgetDialog(Shell shell,ProfileEnableDialogContext pEnableContext, Object widgetValue, ActionHandler actionHandler)
    {
        super(shell);
        // Trimmed, resizable and modal to the application.
        setShellStyle(SWT.DIALOG_TRIM|SWT.RESIZE|SWT.APPLICATION_MODAL);
        this.pEnableContext = pEnableContext;

        this.widgetValue = widgetValue; 
        this.actionHandler = actionHandler;
    }

    
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages.getString("SmartWidgetDialog.Dialog_title")); //$NON-NLS-1$
    }
    
    protected Control createDialogArea(Composite parent)
    {
        GridData gd;

        Composite comp = (Composite) super.createDialogArea(parent);

        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginWidth = 3;
        layout.marginHeight = 3;
        comp.setLayout(layout);

        gd = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
        comp.setLayoutData(gd);
        Label label = new Label(comp, SWT.NONE);
        ProfileableEntity inputDefinition = pEnableContext.getProfileableEntity();
        String prompt = inputDefinition.getPrompt();
        // Falls back to the entity name when the prompt is null or empty.
        if (prompt == null || prompt.length() == 0)
            prompt = inputDefinition.getName();
        label.setText(prompt + ":  "); //$NON-NLS-1$
        GridData labelGridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        
        label.setLayoutData(labelGridData);
                
        // createWidget may replace widgetValue for the Placement entity, so it has to run before
        // setData for the widget to receive the mapped value.
        widget = createWidget(comp);
        
        widget.setData(widgetValue);
        
        GridData widgetGridData = new GridData(GridData.FILL_HORIZONTAL);
        // The width hint from the builder widget is often -1, so use the computed size instead
        Point size = widget.getControl().computeSize(SWT.DEFAULT,SWT.DEFAULT);
        // Fixes the hints to the widget's measured preferred size.
        widgetGridData.widthHint = size.x;
        widgetGridData.heightHint = size.y;
        widget.getControl().setLayoutData(widgetGridData); 
        
        // Packing gives the composite a measured size; a packed width of 320 raises the width hint
        // to 500, while 640 leaves it unchanged.
        comp.pack(true);
        // Overwrite potentially bad builder widget layout data, which may come back as (-1,-1)
        Point pt = comp.getSize();
        if (pt.x < 500)
        {
            gd = (GridData) comp.getLayoutData();
            gd.widthHint = 500;
        }
        
        comp.layout();
        
        DesignerContext dc = DesignerContext.getInstance();
        // The help ID is registered on the parent, not on the composite.
        dc.setHelpIDForControl(parent, "profile_enable_text_editor");//$NON-NLS-1$
        
        return comp;
    }
    
    private IBuilderWidget createWidget(Composite comp){
        IBuilderWidget w = null;
        ProfileableEntityProxy entity = new ProfileableEntityProxy(pEnableContext.getProfileableEntity());

        entity.setProfileType(0);
        Map arguments = null;
        ProfileableEntity pe = pEnableContext.getProfileableEntity();
        if (pe instanceof DynamicBuilderInputDefinition) {
            DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) pe;
            // Writes a width of 350 into the definition before reading its arguments, so the
            // widget is built with it; other entity types pass null arguments.
            def.setArgument("width", "350");
            arguments = def.getArguments();
        }
        w = WidgetFactory.getWidget(
            new BuilderWidgetContext(
                comp,
                pEnableContext.getProfileableEntity().getEditorClassName(),
                entity,
                pEnableContext.getModelContext(),
                arguments));
        
        // Set some special args for our page location widget
        if ((pe instanceof PageLocationWidget.PageLocationEntity) && (w != null))
        {
            if (pe.getName().equals("Page"))
            {
                w.setArgument("addBlankChoice", "true");
                w.setArgument("addAllPages", "true");
                w.setArgument("showLinkedModelPages", "true");
            }
            else if (pe.getName().equals("Placement"))
            {
                String placementArgs = PageLocationWidget.makePlacementArgumentString();
                w.setArgument("listData",placementArgs);
                w.setArgument("listLabels",placementArgs);
                // widgetValue must be non-null here; "Rename" is shown in the widget as REPLACE.
                if (widgetValue.equals("Rename"))
                    widgetValue = PageLocationWidget.REPLACE;
            }
            else if (pe.getName().equals("Tag"))
            {
                String selectedPage = null;
                // The page argument comes from the "Page" text of the entity's user data as XML,
                // and stays null when there is no user data.
                Object userData = ((PageLocationWidget.PageLocationEntity)pe).getUserData();
                if (userData != null)
                {
                    IXml plData = (IXml)userData;
                    selectedPage = plData.getText("Page");
                }
                entity.setProfileEntry(null);
                w.setArgument("page",selectedPage);
            }
        }
        // Place listener on page location widget to adjust dialog size when widget changes
        else if (w instanceof PageLocationWidget)
        {
            w.addBuilderWidgetChangedListener(new PageLocationChangedListener(this));
        }

        return w;
    }

    protected void cancelPressed()
    {
        // The handler is told before the superclass closes the dialog.
        actionHandler.cancel();
        super.cancelPressed();
    }
    
    protected void okPressed()
    {
        Object widgetData = widget.getData();
        // Non-null data is turned into its string form; null is passed on as null.
        if (widgetData != null) widgetData = widgetData.toString();
        
        // Pressed OK, if this is the placement widget and Rename is selected 
        // then just say the value is "Rename"
        ProfileableEntity pe = pEnableContext.getProfileableEntity();
        // Reverses the mapping done in createWidget, so the caller sees "Rename" rather than
        // REPLACE.
        if ((pe instanceof PageLocationWidget.PageLocationEntity) && pe.getName().equals("Placement") && widgetData != null && widgetData.equals(PageLocationWidget.REPLACE))
        {
            widgetData = "Rename";
        }
        
        actionHandler.ok(widgetData);
        super.okPressed();
    }
    protected void constrainShellSize()
    {
     
        
        super.constrainShellSize();
    }
    private class PageLocationChangedListener extends Object implements BuilderWidgetChangedListener
    {
        /**
         * The dialog whose shell is repacked when the widget changes.
         */
        private Dialog dialog = null;
        public PageLocationChangedListener(Dialog dialog)
        {
            super();
            this.dialog = dialog;
        }
        
        /**
         * Recomputes the widget's size hints from its new preferred size on every event, so later
         * layouts use the new size. The shell is repacked only for CHANGED events, and only while
         * it is not disposed.
         */
        public void builderWidgetChanged(BuilderWidgetChangedEvent e)
        {
            IBuilderWidget widget = e.widget;
            // Reset the size hints 
            GridData widgetGridData = (GridData) widget.getControl().getLayoutData();
            Point size = widget.getControl().computeSize(SWT.DEFAULT,SWT.DEFAULT);
            widgetGridData.widthHint = size.x;
            widgetGridData.heightHint = size.y;
            widget.getControl().setLayoutData(widgetGridData); 
            // Pack the dialog again only for change events of type 0
            if (dialog != null && !((dialog.getShell()).isDisposed()))
            {
                if (e.type == BuilderWidgetChangedEvent.CHANGED)
                {
                    Shell s = dialog.getShell();
                    s.pack(true);
                    s.layout();
                }
            }
        }
    }

}
