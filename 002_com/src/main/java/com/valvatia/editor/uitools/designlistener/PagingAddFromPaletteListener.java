/*
 * Handles dropping a paging control from the palette onto the design view. With no target element,
 * or a target made by the view-and-form builder, it inserts a new builder call through a dialog.
 * That call's inputs get field info derived from the dropped item id by a ControlCreateUpdater.
 * For any other target it asks the user to either turn on paging in the target's existing builder
 * inputs or insert a new builder call. addItem returns true after an insert or update and false
 * when the choice dialog gives anything other than 0 or 1.
 */
package com.valvatia.editor.uitools.designlistener;

import com.valvatia.builders.webapp.api.ViewAndForm;
import com.valvatia.builders.webapp.pageautomation.DataFieldDefinitionBuilder;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenElement;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;

public class PagingAddFromPaletteListener extends BaseAddFromPaletteListener {

    public class ControlCreateUpdater implements IDesigner.BuilderCallUpdater {
        String id;

        public ControlCreateUpdater(String id) {
            this.id = id;
        }
        @Override
        public void update(BuilderCall bCall, GenElement modifiee) {
            // When the id translates to 0, the builder inputs are left as they were.
            int iVal = Leaf.translateStringControlTypeToInt(id);
            if (iVal != 0) {
                BuilderInputs inputs = bCall.getBuilderInputs();
                DataFieldDefinitionBuilder.setFieldInfo(inputs, iVal);
            }
        }
    }

    @Override
    public boolean addItem(String id, GenElement genEl, int x, int y) {
        if (genEl == null) {
            IDesigner.BuilderCallUpdater updater = createUpdater(id, genEl, x, y);
            designer.insertBuilderCallUsingDialog(builderDef, updater, genEl, null);
            return true;
        } else {
            // Finds the builder call that produced the target element through the element's
            // builder id.
            BuilderCall bCall = designer.getBuilderCallList().get(genEl.getBuilderId());
            // A view-and-form target is handled exactly like an empty drop.
            if ("com.valvatia.builders.webapp.ViewAndFormBuilder".equals(bCall.getBuilderDef().getID())) {
                IDesigner.BuilderCallUpdater updater = createUpdater(id, genEl, x, y);
                designer.insertBuilderCallUsingDialog(builderDef, updater, genEl, null);
                return true;
            } else {
                ArrayList listChoices = new ArrayList();
                listChoices.add(Messages.getString("PAGING_CONTROL.OPENVIEWANDFORM"));
                listChoices.add( StringUtil.printf(Messages.getString("PAGING_CONTROL.CREATENEWBUILDER"),builderDef.getName()));
                // Choice 0 enables paging on the existing call and choice 1 inserts a new one. A
                // cancelled dialog gives -1, which falls through to return false.
                int choice = this.designer.openRadioMessageDialog(
                        Messages.getString("PAGING_CONTROL.TITLE"),
                        Messages.getString("CONTROL_LISTENER.CREATEMESSAGE"),
                        (String[]) listChoices.toArray(new String[listChoices.size()]),
                        0);

                if (choice != -1) {
                    if (choice == 0) {
                        updateViewAndForm(bCall);
                        return true;
                    } else
                    if (choice == 1) {

                        IDesigner.BuilderCallUpdater updater = createUpdater(id, genEl, x, y);
                        designer.insertBuilderCallUsingDialog(builderDef, updater, genEl, null);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void updateViewAndForm( BuilderCall bCall ) {
        BuilderInputs builderInputs = bCall.getBuilderInputs();
        // The helper is built with null arguments and bound to the existing call's inputs before
        // the two paging flags are set through it.
        ViewAndForm builder = new ViewAndForm( null, null );
        builder.setBuilderInputs( builderInputs );
        builder.setEnableDataPaging( true );
        builder.setEnablePagingButtons( true );
        try {
            // The designer is told the inputs changed; any exception from that notification is
            // swallowed, so the method always ends normally.
            designer.builderInputsChanged();
        } catch (Exception e) { }
    }

}
