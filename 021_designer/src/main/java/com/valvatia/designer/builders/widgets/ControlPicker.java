package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.widgets.factory.WebAppWidgetHelper;
import com.valvatia.generation.ProfileableEntity;

/**
 * ControlPicker - Use as the combo widget but have it populated with named control from every page.
 */
public class ControlPicker extends AbstractComboListWidget {

    private String page;
    private boolean setInitialValue = true;

    /**
     * Constructor
     */
    public ControlPicker() {
        super();
    }

    /**
     * Initialize the widget.
     */
    public void initializeWidget(BuilderWidgetContext context) {
        super.initializeWidget(context);
    }

    /**
     * Changes the selected page or whether an initial value is set.
     * 
     * @param name
     *            the key for the argument
     * @param data
     *            the data assigned to the argument.
     */
    public void setArgument(String name, String data) {
        if ("page".equalsIgnoreCase(name)) { //$NON-NLS-1$
            page = data;
            // Changing the page immediately repopulates the combo.
            initializeComboItems();
        }
        if ("setInitialValue".equalsIgnoreCase(name)){
            // Any value other than "true" (ignoring case) turns the initial value off.
            if (data.equalsIgnoreCase(String.valueOf(true))){
                setInitialValue = true;
            }
            else{
                setInitialValue = false;
            }
        }
    }

    /**
     * Return the combo text without the not-on-page marker.
     */
    public Object getData(){
        //strip off NOT_ON_PAGE text
        String text = super.combo.getText();
        // Strip the marker so callers get the bare element name.
        if (text.endsWith(PageLocationWidget.NOT_ON_PAGE)){
            text = text.substring(0, text.length() - PageLocationWidget.NOT_ON_PAGE.length());
        }
        return text;
    }

    /**
     * Fill the combo with the named elements of the selected page.
     */
    protected void initializeComboItems() {
        super.comboDataModel.clearComboData();
        WebAppWidgetHelper helper = new WebAppWidgetHelper(context);
        if (page != null && !page.equals("")) { //$NON-NLS-1$
            String profileEntry = null;
            ProfileableEntity entity = context.getProfileableEntity();
            if (entity != null) {
                profileEntry = entity.getProfileEntry();
            }
            
            // Enabled here only when there is no profile entry; otherwise the enabled state is
            // left as it was.
            if (profileEntry == null || profileEntry.equals("")) { //$NON-NLS-1$
                combo.setEnabled(true);
            }

            // "AllPages" (in any case) lists named elements from every page instead of a single
            // one.
            if (page.equalsIgnoreCase("AllPages")) { //$NON-NLS-1$
                super.comboDataModel.clearComboData();
                super.comboDataModel.addAll(helper
                    .getNamedElementsOnAllPages());
            } else {
                super.comboDataModel.addAll(helper.getNamedElementsOnPage(page));
            }

        } else {
            // Without a page there is nothing to pick, so the combo is disabled.
            combo.setEnabled(false);
        }
        updateList();
    }

    /**
     * Update the list and mark text that is not on the page.
     */
    protected void updateList() {
        super.updateList();
        String comboTxt = super.combo.getText();
        if (comboTxt != null && !comboTxt.equals("")) { //$NON-NLS-1$
            // Text that is not a named element gets the NOT_ON_PAGE marker appended. The marker is
            // removed once the name appears again.
            if (!comboTxt.endsWith(PageLocationWidget.NOT_ON_PAGE)) {
                if (!super.comboDataModel.contains(super.combo.getText())) {
                    super.combo.setText(comboTxt + PageLocationWidget.NOT_ON_PAGE);
                }
            } else {
                String baseText = comboTxt.substring(0, comboTxt.length()
                    - PageLocationWidget.NOT_ON_PAGE.length());
                if (super.comboDataModel.contains(baseText)) {
                    super.combo.setText(baseText);
                }
            }
        } else if (setInitialValue){
            if (!super.comboDataModel.isEmpty()) {
                super.combo.setText((String) super.comboDataModel.get(0));
            }
        }
        // Re-layout because adding or removing the marker changes the text width.
        super.combo.getParent().layout(true);
    }

}
