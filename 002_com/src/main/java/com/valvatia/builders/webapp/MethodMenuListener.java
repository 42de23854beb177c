/*
 * A context-menu listener for method elements in the designer. When exactly one selected element
 * wraps a method or an action list, it offers a single override entry. Choosing it makes addItem
 * ask the designer to insert a builder call through a dialog, passing this listener as the updater
 * along with the element. The update method then copies the method's name, return type, body,
 * imports and arguments into that call's builder inputs, building the method first when the
 * element holds an action list.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Method;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.editor.uitools.designlistener.AddFromPaletteEntryInfo;
import com.valvatia.editor.uitools.designlistener.BaseAddFromPaletteListener;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.engine.MethodsGeneratorBase;
import com.valvatia.webapp.structures.ActionListImpl;
import com.valvatia.webapp.structures.ArgumentInfo;
import com.valvatia.webapp.structures.MethodDomainObject;
import com.valvatia.webapp.structures.MethodImpl;

import java.util.Iterator;

public class MethodMenuListener extends BaseAddFromPaletteListener implements IDesigner.BuilderCallUpdater
{
    /**
     * Stores the given id, but its update method leaves the builder call unchanged.
     */
    public class ControlCreateUpdater implements IDesigner.BuilderCallUpdater
    {
        String id;
        public ControlCreateUpdater(String id)
        {
            this.id = id;
        }
        public void update(BuilderCall bCall, GenElement modifiee)
        {
        }
    }

    private interface StaticsLabel extends Method.BuilderStaticValues
    {

        
    }

    public boolean addItem(String id, GenElement genEl, int x, int y)
    {
        // Returns false when the designer returns null for the dialog-driven insertion, and true
        // otherwise.
        if (this.designer.insertBuilderCallUsingDialog(this.builderDef, this, genEl, null) == null) return false;
        
        return true;
    }

    private static final String FIELD_MENU = Messages.getString("MethodMenuListener.MethodMenu");
    private static final String METHOD_OP = Messages.getString("MethodMenuListener.Override");

    /*
     * This method does nothing - we don't want this builder to show up on the palette
     */
    public AddFromPaletteEntryInfo[] getPaletteEntries()
    {
        return new AddFromPaletteEntryInfo[0];
    }

    public AddFromPaletteEntryInfo[] getMenuEntries(GenElement[] element)
    {
        // Only a single selection gets the override entry; an empty or multiple selection falls
        // through to the superclass entries.
        if (element.length == 1)
        {
            // The cast requires the element's domain object to be a MethodDomainObject; any other
            // type throws ClassCastException here.
            MethodDomainObject domain = (MethodDomainObject) element[0].getDomainObject();
            Object obj = domain.getWebAppObject();
            if (obj instanceof MethodImpl || obj instanceof ActionListImpl)
            {
                // The override label serves as both the entry's name and its description, and the
                // entry is filed under the method menu with this listener's domain names.
                AddFromPaletteEntryInfo merge = new AddFromPaletteEntryInfo(null, METHOD_OP, METHOD_OP, null, null, FIELD_MENU, getDomainNames(), this);
                return new AddFromPaletteEntryInfo[] { merge };
            }

        }
        return super.getMenuEntries(element);

    }

    public void update(BuilderCall methodBC, GenElement genEl)
    {
        MethodDomainObject methodDomain = (MethodDomainObject)genEl.getDomainObject();
        Object implObject = methodDomain.getWebAppObject();
        // An action list is turned into a new MethodImpl with the same name, so the MethodImpl
        // branch below handles both kinds. A null, empty or "void" return type uses the
        // two-argument overload; a type such as "String" is passed to the three-argument one.
        if (implObject instanceof ActionListImpl)
        {
        	ActionListImpl actionList = (ActionListImpl)implObject;
        	MethodImpl method = new MethodImpl(actionList.getName());
        	String actionReturnType = actionList.getReturnType();
        	if (StringUtil.isEmpty(actionReturnType) || "void".equals(actionReturnType))
            	MethodsGeneratorBase.createActionListMethod(actionList,method);
        	else
            	MethodsGeneratorBase.createActionListMethod(actionList,method, actionReturnType);
        	implObject = method;
        }
        if (implObject instanceof MethodImpl)
        {
        	MethodImpl method = (MethodImpl)implObject;
            // With no builder call, nothing is written and the generated method is discarded.
            if (methodBC != null)
            {
                BuilderInputs builderInputs = methodBC.getBuilderInputs();
                builderInputs.setString("Name", method.getName());
                builderInputs.setString("ReturnType", method.getReturnType());
                builderInputs.setString("Body", method.getBody());
                builderInputs.setBoolean("RenameExisting", true);

                // Imports
                Iterator imports = method.getImports();
                // The Imports input is set only if there is at least one import; two imports yield
                // one Imports element holding two Import children.
                if (imports.hasNext())
                {
                    IXml importTag = XmlUtil.create("Imports");
                    while (imports.hasNext())
                    {
                        importTag.addChildWithText("Import", (String) imports.next());
                    }
                    builderInputs.setXml("Imports", importTag);
                }

                // Arguments
                Iterator args = method.getArguments();
                // Each argument becomes an Argument element with Name and Type children; a method
                // with no arguments leaves the Arguments input untouched.
                if (args.hasNext())
                {
                    IXml argTag = XmlUtil.create("Arguments");
                    while (args.hasNext())
                    {
                        ArgumentInfo argInfo = (ArgumentInfo) args.next();
                        IXml argument = XmlUtil.create("Argument");
                        argument.addChildWithText("Name", argInfo.getName());
                        argument.addChildWithText("Type", argInfo.getType());
                        argTag.addChildElement(argument);
                    }
                    builderInputs.setXml("Arguments", argTag);
                }
            }
        }

    }
}
