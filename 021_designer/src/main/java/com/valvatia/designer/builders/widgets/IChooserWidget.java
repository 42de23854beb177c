package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.widgets.dialogs.IChooserDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This interface should be implemented by all widgets outside of this plugin
 * that will be loaded into the ChooserDialog.
 */
public interface IChooserWidget extends IBuilderWidget {

    /** Display the file icon */
    public static final String NODELEAF_IMAGE = "nodeleaf.gif"; //$NON-NLS-1$
    
    /** Display the attribute icon */
    public static final String NODEATTR_IMAGE = "nodeattrleaf.gif"; //$NON-NLS-1$
    
    /** Text for the OK button */
    public static final String OK_TEXT = Messages.getString("IChooserWidget.OK_5"); //$NON-NLS-1$

    /** Text for the Cancel button */
    public static final String CANCEL_TEXT = Messages.getString("IChooserWidget.Cancel_6"); //$NON-NLS-1$
    
    /** Text for the Ellipse button */
    public static final String ELLIPSE = Messages.getString("IChooserWidget.Ellipse_1"); //$NON-NLS-1$
    
    /**
     * This method is called after initializeWidget(BuilderWidgetContext) has been
     * called. It is responsible for creating the control for the widget on the
     * given composite.
     * @param theParent The parent composite where this widget's control should be
     *        parented.
     * @param dialog The dialog window that this widget is parented in.
     * @return The control that was created as part of this method.
     */
	public Control createChooserData(Composite theParent, IChooserDialog dialog);
	
	/**
	 * Transforms the data returned from the widget to put into the attribute.
	 */
	public String formatReturnString(String value);
	
	/**
	 * The title text for the chooser dialog.
	 */
	public String getTitle();
	
	/**
	 * The location of where the last button was clicked to open this chooser
	 * wiget dialog.
	 */
	public Point getButtonLocation();

}
