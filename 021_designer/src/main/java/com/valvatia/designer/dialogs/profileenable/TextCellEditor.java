package com.valvatia.designer.dialogs.profileenable;

import com.valvatia.designer.eclipse.ImageUtil;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileValue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;

/*******************************************************************************
 * Used in the Manage Profiles table to allow text (including
 * "smart widgets") to be entered and displayed for a property within a profile.
 ******************************************************************************/

public class TextCellEditor extends ProfileCellEditor
{
  /**
   * A button for bringing up the text editing dialog.
   */
  Button textEditingButton;
  
  /**
   * A button for bringing up the smart editing dialog.
   */
  Button smartEditingButton;
  
  /**
   * Text box to show the contents of the property value
   */
  Text contents;
  
  /**
   * The context for the Manage Profiles dialog
   */
  ProfileEnableDialogContext ppEnableContext;
  
  /**
   * The profile name
   */
  String profileName = null;
  
  /**
   * The name of the property within the profile
   */
  String entryName = null;
  
  /**
   * The context for the Profile Set
   */
  ProfileSetContext psContext;
  
  /**
   * The graphic used in the "smart editing" button
   */
  static final String IMAGE_PENCIL = "pencil_icon.gif";
  
  /**
   * Default constructor.
   * 
   * @param parent The parent composite for this cell editor
   * @param text The initial text for the cell editor
   * @param pEnableContext The context for the profile enablement data
   * @param profileName The profile name
   * @param entryName The property name
   * @param psContext The context for the profile set
   */
  public TextCellEditor(Composite parent, String text, ProfileEnableDialogContext pEnableContext,
    final String profileName, final String entryName, final ProfileSetContext psContext)
  {
    super(parent, SWT.NONE);
    
    this.ppEnableContext = pEnableContext;
    this.profileName = profileName;
    this.entryName = entryName;
    this.psContext = psContext;
    
    this.setBackground(parent.getBackground());
    
    // Create the smart editing button. Add the listener for when the button is pushed.
    smartEditingButton = new Button(this, SWT.PUSH);
    smartEditingButton.setImage(getPencilImage());
    smartEditingButton.addSelectionListener( new SelectionAdapter()
      {
        public void widgetSelected( SelectionEvent e )
        {
          // The dialog starts from the text now in the field. On OK the result is written back and
          // pushed into the profile set at once, without waiting for the field to lose focus.
          SmartWidgetDialog swd = new SmartWidgetDialog(TextCellEditor.this.getShell(),
            ppEnableContext, contents.getText(), new SmartWidgetDialog.ActionHandler()
            {
              public boolean ok( Object widgetValue )
              {
                // The dialog's value is taken to be a String; any other type fails the cast.
                contents.setText((String)widgetValue);
                updateProfileValue();
                return true;
              }
              public void cancel()
              {}
            }
          );
          swd.open();
        }
      }
    );
    
    // Create the control for showing the contents.
    contents = new Text(this, SWT.NONE);
    // The field is assigned after the button's listener is registered. That is fine because the
    // listener reads it only when the button is pressed, after construction has finished.
    contents.setText(text);
    
    // Using TraverseListener instead of KeyListener. If we use KeyListener instead and
    // the keystroke is "Enter", it will also cause the window to close. The keystroke would
    // get processed by both the text field and the dialog box. With a TraverseListener
    // the traversal can be changed so the Enter event does not get passed
    // to the dialog box where the cell editor lives.
    contents.addTraverseListener(new TraverseListener()
      {
        public void keyTraversed(TraverseEvent e)
        {
          if (e.detail == SWT.TRAVERSE_ESCAPE)
          {
            // Escape does not leave the field
            e.doit = false;
          }
          else if (e.detail == SWT.TRAVERSE_RETURN)
          {
            // Enter moves on to the next control instead
            e.detail = SWT.TRAVERSE_TAB_NEXT;
          }
        }
      }
    );
      
    // Set up the layout for the cell.
    setLayout(new CellLayout(this));
  }
  
  /**
   * Get the value from the cell editor.
   * 
   * @return The data stored in the cell editor.
   */
  public String getValue()
  {
    return contents.getText();
  }
  
  /**
   * Add a listener to the cell editor. If the listener loses focus, we need
   * to make sure the data in the table cell is updated. So, we watch for a
   * FocusListener.
   * 
   * @param listener The focus listener
   */
  public void addFocusListener(FocusListener listener)
  {
    contents.addFocusListener(listener);
  }
  
  /**
   * The layout for the cell editor. This assumes a text field (the contents)
   * and a single button. The button is "sticks" on the right, and the text
   * field stretches/fills the remaining space.
   * 
   */
  private static class CellLayout extends Layout
  {
    private final TextCellEditor owner;
    
    private CellLayout(TextCellEditor owner)
    {
      this.owner = owner;
    }
    
    public void layout(Composite editor, boolean force)
    {
      Rectangle bounds = editor.getClientArea();

      // The button keeps its preferred width and the text field takes what is left. For example, a
      // client width of 200 and a button width of 24 put the field at 0..176 and the button at
      // x=176.
      Point seButtonSize = owner.smartEditingButton.computeSize(-1, -1, force);
      
      // If the text field is not set yet, only the button is placed.
      if (owner.contents != null)
      {
        owner.contents.setBounds(0, 0, bounds.width - seButtonSize.x, bounds.height);
      }
      
      owner.smartEditingButton.setBounds(bounds.width - seButtonSize.x, 0, seButtonSize.x, bounds.height);
    }
    
    public Point computeSize(Composite editor, int wHint, int hHint, boolean force)
    {
      // When both hints are given they are returned exactly; otherwise the size comes from the
      // children's preferred sizes.
      if ( (wHint != -1) && (hHint != -1) )
      {
        return new Point(wHint, hHint);
      }

      Point contentsSize = owner.contents.computeSize(-1, -1, force);
      Point seButtonSize = owner.smartEditingButton.computeSize(-1, -1, force);

      // Just return the width needed to show the contents plus the button with
      // the height being the one that shows the most content
      return new Point(contentsSize.x + seButtonSize.x, Math.max(contentsSize.y, seButtonSize.y));
    }
  }

  /**
   * When the focus is "lost" from the cell editor, we need to update the
   * property value in the profile set data. Get the new value from the editor
   * (very simple for the text box), get the current value from the profile set data,
   * and if they differ, update the profile set data.
   * 
   * Using data from the dialog context, get the property value within the profile
   * and update it.
   */
  public void updateProfileValue()
  {
    // Nothing is written unless both the profile name and the property name are set.
    String newValue = contents.getText();
    
    // This is the name of the Manage Profile table column for the property name
    // as well as the first column of the table which is the name of the profile.
    if ( (profileName != null) && (entryName != null) )
    {
      // Get the main data sets
      Profile profile = psContext.getEditableProfileSet().getProfileSet().getProfile(profileName);
      ProfileValue pv = profile.getValue(entryName);
      
      // Compare the current value and the new value. If different, write it to the
      // main data set.
      String currentValue = pv.getData();
      // getText never returns null, so a null current value counts as different and is
      // overwritten.
      if (!newValue.equals(currentValue))
      {
        // Clearing the inherited flag makes this profile's own value count instead of one taken
        // from its parent.
        pv.setInherited(false);
        
        // We need to put the new value into the model
        pv.setData(newValue);
        
        // The profile set changed. Recalculate the values for all properties.
        psContext.calculateProfileValues(true);
        
        // The save flag is passed through unchanged; the event only reports that values were
        // recalculated.
        psContext.setNeedsSave(psContext.needsSave(), new ProfileSetContext.ProfileSetRecalculatedEvent());
      }
    }
  }
  
  /**
   * Used for the "smart editing" button. Try and get the graphic out of the
   * image registry. If its not there, create it and add it to the registry.
   * 
   * @return The image for the button.
   */
  private Image getPencilImage()
  {
    // The image is created once, on first use, and then shared through the registry.
    Image image = ImageUtil.getImageFromRegistry(IMAGE_PENCIL);
    
    if (image == null)
    {
      image = ImageUtil.getImage(IMAGE_PENCIL);
      ImageUtil.addImageToRegistry(IMAGE_PENCIL, image);
    }
    
    return image;
  }
}
