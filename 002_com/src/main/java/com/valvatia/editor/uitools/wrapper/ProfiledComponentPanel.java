/*
 * Lays out a profiled element in one grid row: a prompt label, a required marker, an optional
 * profile button, and then either the read-only profile text or the editor component. The layout
 * is rebuilt from scratch each time the element is set or refreshed. fastRefresh rebuilds only
 * when the prompt has changed since the last build. The profile button comes from whichever
 * factory is registered with AbstractProfileButtonFactory, so the row may have no button at all.
 */
package com.valvatia.editor.uitools.wrapper;

import com.valvatia.editor.uitools.widgets.ActionProducingJPanel;
import com.valvatia.generation.ProfiledElement;
import com.valvatia.generation.ProfiledStringElement;
import com.valvatia.util.StringUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.border.Border;

// The setElement method is the heart of this class. It will construct a UI that
// represents a given profiled data element and an editor for that element. setElement can be
// called at any time to reset, or update the editor.
public class ProfiledComponentPanel extends ActionProducingJPanel
{
    /**
     * Used as the default width of the prompt label column in pixels.
     */
    public static final int MAX_LABEL_WIDTH = 136;
    
    /**
     * Read only during a rebuild, so a new width shows after the next setElement or refresh.
     */
    private int labelWidth = MAX_LABEL_WIDTH;
    private JLabel label = new JLabel();
    /**
     * Shows the profile entry in place of the editor when the element has one.
     */
    private MultiLineLabel profileText = new MultiLineLabel(this);
    private JComponent editor;
    private ProfiledElement profiledElement;
    private AbstractButton profileButton = null;

    private GridBagLayout gridbag = new GridBagLayout();

    private EditorModelContextInterface context = null;
    /**
     * Holds the prompt used by the last build; fastRefresh compares against it to decide whether
     * the layout must be rebuilt.
     */
    private String oldPrompt = null;
    
    private JLabel requiredLabel = new JLabel();
    private JLabel notRequiredLabel = new JLabel();

    private static Font profileFont = new Font("Dialog", Font.PLAIN, 12);
    private static Color profiledTextColor = new Color(0x336699);

    public void setLabelWidth(int w)
    {
    	labelWidth = w;
    }
    
    public ProfiledElement getElement()
    {
        return profiledElement;
    }

    public JComponent getEditor()
    {
        return editor;
    }

    public ProfiledComponentPanel(EditorModelContextInterface context, JComponent editor,
	    ProfiledElement profiledElement)
    {
        // Delegates with addBorder set to true, so this form always gets the empty side border.
        this(context, editor, profiledElement, true);
    }

    public ProfiledComponentPanel(EditorModelContextInterface context, JComponent editor,
            ProfiledElement profiledElement, boolean addBorder)
    {
        try
        {
            // addBorder must be set before jbInit, which reads it to decide on the border.
            this.addBorder = addBorder;
            this.context = context;
            this.editor = editor;
            this.profiledElement = profiledElement;

            jbInit();
            // A null element leaves only the jbInit setup; setElement must be called later to
            // build the row.
            if (profiledElement != null)
            {
                construct();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    public AbstractButton getProfileButton()
    {
        return profileButton;
    }

    /**
     * Replaces the element and rebuilds at once; it fires no action event, unlike refresh.
     */
    public void setElement(ProfiledElement profiledElement)
    {
        this.profiledElement = profiledElement;
        construct();
    }

    /**
     * After the rebuild, listeners are told through an action event.
     */
    public void refresh()
    {
        construct();
        fireActionEvent();
    }
    
    /**
     * A rebuild is skipped unless the prompt changed; for example prompt "Name" before and "Name"
     * now does nothing, while null before and "Name" now rebuilds and fires an event.
     */
    public void fastRefresh()
    {
    	boolean doFullRefresh = false;
    	
    	String prompt = profiledElement.getPrompt();
    	if ( prompt != null)
    	{
    		if ( oldPrompt == null || !prompt.equals( oldPrompt ))
    			doFullRefresh = true;
    	}
    	else if ( oldPrompt != null )
    		doFullRefresh = true;
    	
    	if (doFullRefresh)
    		refresh();
    }

    // Used privately to remove all the elements from the panel and then reconstruct the
    // panel with the current value of this.profiledElement.

    private void construct()
    {
        try
        {
            // Clears all children first, so repeated builds do not stack up labels and editors.
            removeAll();
            constructInternal();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void constructInternal() throws Exception
    {

        // Replaces the FlowLayout set in jbInit with the grid bag used for the row.
        setLayout(gridbag);

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.NONE;

        c.weightx = 0.0;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;

        // Recorded before use so fastRefresh can later detect a changed prompt.
        oldPrompt = profiledElement.getPrompt();
        
        if ( oldPrompt != null )
        {
        	label.setText(oldPrompt);
	        label.setPreferredSize(new Dimension(labelWidth, 20));
	        label.setDoubleBuffered(true);
	        label.setMaximumSize(label.getPreferredSize( ));
	        label.setMinimumSize(label.getPreferredSize( ));
	        label.setToolTipText(profiledElement.getHelpText());
	        gridbag.setConstraints(label, c);
	        add(label);
        }
        
        // The column advances even with no prompt, so column 0 is left empty and the marker still
        // sits in column 1.
        c.gridx++;

        if (profiledElement.isRequired())
		{
			// Only one of the two labels is added; the blank one keeps the column width the same
			// as the red star.
			add( requiredLabel, c);
		}
		else
		{
			add( notRequiredLabel, c);
		}

        
        // The button is created anew on each build, and getProfileButton returns the latest one.
        profileButton = AbstractProfileButtonFactory.createProfileButton(this, context, profiledElement);

        if (profileButton != null)
        {
            // With a button the content lands in column 3, without one in column 2.
            c.gridx++;
            add(profileButton, c);
        }

        // Only the last column gets horizontal weight, so it takes the extra width and the label
        // and marker keep their sizes.
        c.weightx = 1.0;
        c.gridx++;
        c.gridy = 0;

        String entry = profiledElement.getProfileEntry();
        // A non-empty profile entry replaces the editor, so the editor is not added to the panel
        // in this case.
        if (entry != null && entry.length() != 0)
        {
            profileText.setFont(profileFont);
            if (profiledElement instanceof ProfiledStringElement)
            {
                ProfiledStringElement pse = (ProfiledStringElement) profiledElement;
                String str = pse.getString();
                if (str == null || str.length() == 0)
                    str = " <null value> ";

                entry = StringUtil.strcat(entry, " ( ", str, " )");
            }

            profileText.setText(entry);
            c.fill = GridBagConstraints.HORIZONTAL;
            add(profileText, c);
        }
        else
        {
        	int width = profiledElement.getFixedWidth();
        	// A fixed width of -1 lets the editor stretch across the column; any other value keeps
        	// its own size.
        	if (width == -1)
        	    c.fill = GridBagConstraints.HORIZONTAL;
        	else
        	    c.fill = GridBagConstraints.NONE;
            add(editor, c);
            editor.invalidate();
            editor.repaint();
        }

        // Validated after the children change so the new row lays out and paints at once.
        invalidate();
        validate();
        repaint();

    }

    // UI initialization

    public ProfiledComponentPanel()
    {
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    Border border1;
    FlowLayout flowLayout1 = new FlowLayout();
    boolean addBorder;

    /**
     * Sets a left-aligned FlowLayout that holds only until the first build switches to the grid
     * bag.
     */
    private void jbInit() throws Exception
    {
        if ( addBorder )
        {
            // Empty border with 10 pixels on the left and 12 on the right, nothing on top or
            // bottom.
            border1 = BorderFactory.createEmptyBorder(0,10,0,12);
            setBorder( border1 );
        }
        flowLayout1.setAlignment(FlowLayout.LEFT);
        flowLayout1.setHgap(15);
        flowLayout1.setVgap(0);
        setLayout( flowLayout1 );
        profileText.setTabSize(4);
        profileText.setForeground( profiledTextColor );
        profileText.setToolTipText( "Input is profiled.  Click the Profile Button to modify or remove Profile." );
        notRequiredLabel.setFont( new Font( "Monospaced", Font.BOLD, 12 ) );
        notRequiredLabel.setText( " " );
        requiredLabel.setFont( new Font( "Monospaced", Font.BOLD, 12 ) );
        requiredLabel.setForeground( Color.red );
        requiredLabel.setText( "*" );
        requiredLabel.setToolTipText( "This input is required." );
    }
    
    /**
     * A read-only, transparent text area used as a label that wraps long profile text at word
     * boundaries.
     */
    static class MultiLineLabel extends JTextArea
    {
      final ProfiledComponentPanel owner;

      public MultiLineLabel(ProfiledComponentPanel panel)
      {
        this.owner = panel;

        setOpaque(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setFont(new Font("Dialog", Font.PLAIN, 12));
        setEditable(false);
      }

      /**
       * Returning false keeps keyboard focus from stopping on the read-only text when the user
       * tabs through inputs.
       */
      public boolean isFocusTraversable()
      {
        return false;
      }

    }
}
