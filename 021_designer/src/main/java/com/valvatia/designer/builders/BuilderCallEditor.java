package com.valvatia.designer.builders;

import com.valvatia.designer.eclipse.ImageUtil;
import com.valvatia.designer.eclipse.composites.collapsible.AbstractSectionForm;
import com.valvatia.designer.eclipse.help.BuilderHelpListener;
import com.valvatia.designer.eclipse.util.ToolTipHandler;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.ProfileData;
import com.valvatia.generation.ProfileableEntity;
import com.valvatia.generation.implementation.BuilderCallInternal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Top level class for the main builder editor/dialog.  This class
 * is responsible for laying out/constructing and providing support
 * for the builder dialog.  This class is responsible for constructing
 * and managing the BuilderCallUIComposite
 *
 */
public class BuilderCallEditor extends Composite implements BuilderCallEditorRedrawListener {
    /**
     * Registry keys for the alert icons; buildHeaderUI registers each one the first time it is
     * missing.
     */
    private static final String IMAGE_ERROR = "buildererror.gif";
    private static final String IMAGE_WARNING = "builderwarning.gif";
    private static final String IMAGE_ERROR_WARNING = "buildererrorwarning.gif";
    
    public static final int MIN_EDITOR_WIDTH = 200;
    
    private BuilderCallEditorContext context;
    private BuilderCallUIComposite builderCallUI;       //The main composite that represents/contains all the ui for the builder
    
    private CoordinatorRunner coordinatorRunner;
    
    private ScrolledComposite scrolly;  //Scollable/resizeable pane to force vertical scrolling
    Composite scrollClient;
    private VisibilityHandler visibilityHandler;
    
    private Label alertImage;
    Label descriptionLabel;
    
    ToolTip tooltip;
    
    /**
     * Scroll bars are always shown and no page ID is passed.
     */
    public BuilderCallEditor(Composite parent, int style, BuilderCallEditorContext context) {
        this(parent, style, true, context, null);
    }

    /**
     * Registers with the context before anything else. It reuses the context's coordinator runner
     * and creates and registers a new one only when the context has none.
     */
    public BuilderCallEditor(Composite parent, int style, boolean alwaysShowScrollBars, 
                             final BuilderCallEditorContext context, String pageID) {
        super(parent, style);
        context.setBuilderCallEditor(this);
        
        this.context = context;
        
        coordinatorRunner = context.getCoordinatorRunner();
        if (coordinatorRunner == null)
		{
            // A new runner is added to both the event handler and the update manager; dispose
            // removes it from both.
            coordinatorRunner = new CoordinatorRunner(context, this);
            context.getBuilderCallEditorEventHandler().addBuilderCallEditorActionListener(coordinatorRunner);
            CoordinatorUpdateManager.getInstance().addCoordinator(coordinatorRunner);
        }
		// The redraw and widget-change listeners are added whether the runner is new or reused.
		coordinatorRunner.addBuilderCallEditorRedrawListener(this);
		context.addWidgetChangeListener(coordinatorRunner);


		
        GridLayout gl = new GridLayout();
        gl.verticalSpacing = 4;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        
        setLayout(gl);
        setLayoutData(new GridData(GridData.FILL_BOTH));
        setBackground(parent.getBackground());
        
        // Before resizing, the description label gets a width hint 40 pixels under the pane width
        // so it wraps inside it; a 400-pixel pane gives a 360 hint. The scroll sizes are then
        // recomputed.
        scrolly = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL) {
            public void setBounds(int x, int y, int width, int height) {
                if (descriptionLabel != null) {
                    GridData gd = new GridData();
                    gd.widthHint = width - 40;
                    descriptionLabel.setLayoutData(gd);
                }
                
                super.setBounds(x, y, width, height);
                updateScrolledComposite();
            }
        };
        
        scrolly.setExpandHorizontal(true);
        scrolly.setExpandVertical(true);
        scrolly.setLayoutData(new GridData(GridData.FILL_BOTH));
        scrolly.setBackground(getBackground());
        scrolly.setAlwaysShowScrollBars(alwaysShowScrollBars);
        
        scrollClient = new Composite(scrolly, style);
        GridLayout gl2 = new GridLayout();
		gl2.marginWidth = 3;
        scrollClient.setLayout(gl2);
        scrollClient.setBackground(getBackground());
        
        // A click on empty space gives focus to the client composite, moving it away from any
        // input.
        scrollClient.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				scrollClient.setFocus();
			}
        });    
        // The header is built before the builder UI composite, so the title and description sit
        // above the inputs in the grid.
        buildHeaderUI();
        
        // Profile values reach the builder call before the UI composite is created.
        updateBuilderInputs();
        
        builderCallUI = new BuilderCallUIComposite(scrollClient, SWT.NONE, context, pageID);
        scrolly.setContent(scrollClient);
        builderCallUI.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // Each scroll-arrow step moves 10 pixels in either direction.
        scrolly.getVerticalBar().setIncrement(10);	
        scrolly.getHorizontalBar().setIncrement(10);	
        
        String builderID = context.getBuilderDef().getID();
        setData("com.valvatia.designer.eclipse.help", builderID);
        // The shared help listener is removed before being added, so it is registered only once.
        removeHelpListener(BuilderHelpListener.getInstance());
        addHelpListener(BuilderHelpListener.getInstance());
        
        //Remove the BuilderCallEditorEventHandler when the UI is disposed
        addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
			    dispose();
			}
        });
        
        layout();
    }
    
    /**
     * Give the initial control of the builder UI the focus and scroll
     * back to the top-left corner.
     */
    public void setInitialControlFocus() {
    	if (builderCallUI != null) {
        	builderCallUI.setInitialFocus();
        }        
        // The origin is reset after focusing, so the view ends at the top-left corner even if
        // focusing scrolled it.
        scrolly.setOrigin(0, 0);
    }
    
    /**
     * Generate and lay the bits of text that appears at the top of the
     * builder UI (the builder name and the optional description label)
     * Additionally, the alert image (either blank of some icon indicating
     * that the user needs some attention) is also drawn/handled in this
     * method.
     */
    protected void buildHeaderUI() {
        // painting the title 
        String readableName = context.getBuilderDef().getName();
        String description  = context.getBuilderDef().getDescription();
        
        // Ampersands in the name and description are doubled here so the labels show them
        // literally.
        readableName = cleanUpString(readableName);
        description = cleanUpString(description);
        
        Composite titleAndAlert = new Composite(scrollClient, SWT.NONE);
        GridLayout gridlayout = new GridLayout(2, false);
        gridlayout.marginWidth = 0;
        gridlayout.marginHeight = 0;
        titleAndAlert.setLayout(gridlayout);
        titleAndAlert.setBackground(getBackground());
        GridData data = new GridData();
        titleAndAlert.setLayoutData(data);
        
        // Build the UI
        Label builderName = new Label(titleAndAlert, SWT.LEFT);
        builderName.setText(readableName);
        builderName.setBackground(getBackground());
        builderName.setFont(JFaceResources.getHeaderFont());
        builderName.setLayoutData(new GridData());
        
        // The registry is filled once per key; later headers reuse the registered images.
        String[] imagenames = new String[]{IMAGE_ERROR,IMAGE_WARNING,IMAGE_ERROR_WARNING};
        for (int i = 0; i < imagenames.length; i++) {
			Image image = ImageUtil.getImageFromRegistry(imagenames[i]);
			if (image == null) {
			    ImageUtil.addImageToRegistry(imagenames[i], ImageUtil.getImage(imagenames[i]));			    
			}
        }
        alertImage = new Label(titleAndAlert, SWT.NONE);
        alertImage.setImage(getProblemImage());
        GridData gdalert = new GridData();
        // A fixed 16x16 cell keeps the header layout stable when the label has no image.
        gdalert.heightHint = 16;
        gdalert.widthHint = 16;
        alertImage.setLayoutData(gdalert);
        alertImage.setBackground(getBackground());
        setupProblemToolTip();

        descriptionLabel = new Label(scrollClient, SWT.WRAP);
        descriptionLabel.setText(description);
        descriptionLabel.setBackground(getBackground());
        descriptionLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
    }

    /**
     * Null and empty strings come back unchanged. "A&B" becomes "A&&B" and "&&" becomes "&&&&".
     */
    public static String cleanUpString(String readableName)
	{
		//Double every ampersand so labels show it literally instead of as a mnemonic.
		if (readableName != null && !readableName.equals(""))
		{
			StringBuffer cleanedString = new StringBuffer(readableName);
			int startIndex = 0;
			while (true)
			{
				int ampIndex = cleanedString.toString().indexOf('&', startIndex);
				if (ampIndex == -1)
					break;
				cleanedString.insert(ampIndex, '&');
				// Moves past both the original and the inserted ampersand so the inserted one is
				// not doubled again.
				startIndex = ampIndex + 2;
			}
			return cleanedString.toString();
		}
    	return readableName;
    }
    /**
     * Steps run in this order: tooltip reset, alert icon refresh, UI rebuild, then scroll sizes
     * recomputed from the new content.
     */
    public void redrawEditor(BuilderCallEditorRedrawEvent e) {
		//Rebuild and lay out the items; a preset event also reapplies profile values to the inputs.
		if(e.redrawType ==  2) {
    		updateBuilderInputs();
    	}

		if(tooltip != null) {
			// Disposes the tip shell; the next hover builds a new one from the current messages.
			tooltip.reset();
		}

		if(alertImage != null) {
			// the alert image will be reset on change of result output.
			alertImage.setImage(getProblemImage());
		}

        builderCallUI.recreateBuilderCallEditorUI();
                
        updateScrolledComposite();
	}
	
	/**
	 * This triggers all the editor fields to get restored from the builderCallEditorContext.
	 */
	public void reloadWidgetsFromBuilderCall() {
		builderCallUI.reloadInputValues();
	}

    /**
     * Get the icon image (if any) which represents any alerts the user
     * should be aware of.
     * 
     * @return The image (if any) to be displayed in the alert area.
     */
    private Image getProblemImage() {
        // Prefers the model's builder call with the same ID and falls back to the context copy
        // when the list has none. Message 1 counts as errors and message 2 as warnings; null or
        // empty means none. Returns null when there is neither.
        String imagename = null;
        BuilderCall bcCopy = context.getBuilderCall();
        ModelContext modelcontext = context.getModelContext();
        BuilderCall bcActual = modelcontext.getBuilderCallList().get(bcCopy.getBuilderCallID());
        if(bcActual == null) {
        	bcActual = bcCopy;
        }
        String err = bcActual.getMessage(1);
        String warn = bcActual.getMessage(2);
        boolean hasErrors = (err != null && err.length() > 0);
        boolean hasWarnings = (warn != null && warn.length() > 0);
        if(hasErrors) {
            imagename = hasWarnings? IMAGE_ERROR_WARNING : IMAGE_ERROR;
        } else if(hasWarnings) {
            imagename = IMAGE_WARNING;
        }
        return imagename == null ? null : ImageUtil.getImageFromRegistry(imagename);
    }
    
    /**
     * Setup the tooltip which will be used to display any information dealing
     * with the alerts that were displayed in the icon if the user hovers
     * their mouse over the icon
     */
    private void setupProblemToolTip() {
        // Set up the tool tip shell and event
        tooltip = new ToolTip(getShell(), false, false);
        alertImage.setData("TIP_LABELANDLER", new ToolTipHandler.LabelHandler(){
            public String getText(Widget widget, Point pt) {
                // Returns text only when the tip shell has problems to show, and null otherwise.
                return tooltip.shouldShow()?"??":null;
            }
            public Image getImage(Widget widget, Point pt) {
                return null;
            }
        });
        tooltip.activateHoverHelp(alertImage);
    }
    
    /**
     * Unregisters the runner from the event handler and the update manager, removes this editor's
     * redraw and widget-change listeners and disposes the tip shell; getCoordinatorRunner returns
     * null afterwards.
     */
    public void dispose() {
        context.getBuilderCallEditorEventHandler().removeBuilderCallEditorActionListener(coordinatorRunner);
        CoordinatorUpdateManager.getInstance().removeCoordinator(coordinatorRunner);
        if (coordinatorRunner != null) {
            coordinatorRunner.removeBuilderCallEditorRedrawListener(this);
        }
        context.getWidgetChangeListeners().remove(coordinatorRunner);
        coordinatorRunner = null;
        if (tooltip != null) {
            tooltip.reset();
        }
    }

    /**
     * Disposes the editor's controls; their dispose listener then unregisters the runner.
     */
    public void disposeComposite() {
        super.dispose();
    }

    /**
     * @return the ProfileableEntityComposites of the builder call's inputs
     */
    public Vector getBuilderInputVector() {
        return builderCallUI.getInputVector();
    }
    
    /**
     * Update the size of the scrolling region (and lay out it's contents appropriately)
     * 
     * @return The scrolling pane.
     */
    public ScrolledComposite updateScrolledComposite() {
        // The client's natural size is also set as the minimum size, so scroll bars appear when
        // the pane is smaller than it.
        Point newSize = scrollClient.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        scrollClient.setSize(newSize);
        scrolly.setMinSize(newSize);
        AbstractSectionForm.updatePageIncrement(scrolly);
        return scrolly;
    }
    
    /**
     * @return The Coordinator Runner used when handling this builder call.
     */
    public CoordinatorRunner getCoordinatorRunner() {
        return coordinatorRunner;
    }
    
    /**
     * Retrieve any profile data and/or send any profile data to the correct builder inputs
     * for this particular builder call.
     * <p>
     * This particular method is also responsible for updating any widgets with the appropriate
     * values when appropriate
     * </p> 
     */
    private void updateBuilderInputs() {
        // Does nothing when there is no profile data or the builder call is not profiled.
        ModelContext modelContext = context.getModelContext();
        
		ProfileData profileData = modelContext.getProfileData();
        if (profileData == null) {
            return;
        }
        
        BuilderCallInternal builderCall = (BuilderCallInternal)context.getBuilderCall();
        if (!builderCall.isProfiled()) {
            return;
        }
        
        builderCall.updateBuilderInputs(profileData);
        // Event processing stays off while values are written back and is turned on again after
        // the loop.
        modelContext.setEventProcessingActive(false);
        
        List profileableEntities = context.getDynamicInputList();
        // Iterates a copy, so entries added to the dynamic input list during the loop are not
        // visited.
        Vector entities = new Vector(profileableEntities);
        for (int i = 0; i < entities.size(); i++) {
	        ProfileableEntity pe = (ProfileableEntity)entities.get(i);
	        if(pe.isProfiled()) {
		        Object value = pe.getObject();
				pe.setObject(value);
				// The coordinator is told about each profiled entity once its value has been
				// written.
				coordinatorRunner.profileValueApplied(pe);
	        }
        }
        modelContext.setEventProcessingActive(true);
    }    
    
    /**
     * Focus listener that scrolls a control into view when it gains focus.
     */
    public static class VisibilityHandler extends FocusAdapter {
        
        private final BuilderCallEditor editor;
        
        VisibilityHandler(BuilderCallEditor editor) {
            this.editor = editor;
        }
        
        public void focusGained(FocusEvent e) {
            Widget w = e.widget;
            if (w instanceof Control) {
                AbstractSectionForm.ensureVisible(this.editor.scrolly, (Control)w);
            }
        }
    }
    
    /**
     * Created on first request and reused afterwards, one per editor.
     */
    public VisibilityHandler getVisibilityHandler() {
        if (visibilityHandler == null) {
            visibilityHandler = new VisibilityHandler(this);
        }
        return visibilityHandler;
    }

    /**
     * An implementation of the ToolTipHandler, used to show
     * errors/warnings/and other problem messages to the user in a
     * visual fashion (a tooltip window).
     *
     */
    public class ToolTip extends ToolTipHandler {
        
        ProblemTipShell shell = null;
        boolean shouldShow = false;
        
        ToolTip(Shell parent, boolean enableImages, boolean enableF1Help) {
            super(parent, enableImages, enableF1Help);
        }
        
        /**
         * Hides, then disposes the shell and clears it, so getTipShell builds a fresh one.
         */
        protected void reset() {
            if (shell != null && !shell.isDisposed()) {
                shell.setVisible(false);
                shell.dispose();
            }
           shell = null;     
        }
        
        protected boolean shouldShow() {
            // False until a tip shell exists.
            return shell == null?false:shell.hasProblemsToShow();
        }
        
        /**
         * The shell is built and filled once; its content stays fixed until reset.
         */
        protected TipShell getTipShell(Shell parent) {
            if (shell == null) {
                shell = new ProblemTipShell(BuilderCallEditor.this,BuilderCallEditor.this.context,parent,SWT.ON_TOP);
                shell.create();
            }
            return shell;
        }
    }
    
    /**
     * Implements the ToopTip shell
     */
    static class ProblemTipShell extends ToolTipHandler.TipShell {
        boolean hasProblems;
        
        private BuilderCallEditorContext context;
        
        private final BuilderCallEditor editor;
        
        public ProblemTipShell(BuilderCallEditor editor, BuilderCallEditorContext context, Shell parent, int style) {
            super(parent, style);
            this.editor = editor;
            hasProblems = false;
            this.context = context;
        }
        
        public boolean hasProblemsToShow() {
            return hasProblems;
        }
        
        /**
         * Reads the context's builder call, not the model's. Any non-null message, even an empty
         * one, counts as a problem and adds a row: errors first, cut to 10 lines, then warnings in
         * full. Each row is an icon and a text label.
         */
        public void create() {
            
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 2;
            gridLayout.marginWidth = 2;
            gridLayout.marginHeight = 2;
            setLayout(gridLayout);

            setBackground(getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
            

            BuilderCall bc = context.getBuilderCall();
            String err = bc.getMessage(1);
            String warn = bc.getMessage(2);
  
            Image errimg = ImageUtil.getImageFromRegistry(IMAGE_ERROR);
            Image warimg = ImageUtil.getImageFromRegistry(IMAGE_WARNING);
            List l = new ArrayList();
            if (err!=null)
            {
	            	hasProblems = true;
	            	err = limitLength(err, 10);
	            	l.add(err);
            }
            for (Iterator it = l.iterator(); it.hasNext();) {
                String message = (String)it.next();
                makeRow(message, errimg);
            }
            
            l = new ArrayList();
            if (warn!=null)
           	{
			    hasProblems = true;
			    l.add(warn);
			}
            for (Iterator it = l.iterator(); it.hasNext();) {
               String message = (String)it.next();
                makeRow(message, warimg);
            }
            
        }
        
        /**
         * Keeps messages with fewer than the given number of newlines whole. Otherwise it keeps
         * lines - 1 lines followed by "..." and turns carriage returns into spaces. With lines 2,
         * "a\nb\nc" becomes "a\n...".
         */
        private String limitLength(String msg, int lines) {
            if(msg.indexOf('\n') == -1) {
                return msg;
            }
            String s = msg;
            int end = 0;
            for(int idx = s.indexOf('\n'); idx != -1; idx = s.indexOf('\n')) {
                if(--lines <= 0) {
                    break;
                }
                s = s.substring(idx + 1);
                end += idx + 1;
            }
            if(lines <= 0) {
                msg = msg.substring(0, end) + "...";
                msg = msg.replace('\r', ' ');
            }
            return msg;
        }
        
        private void makeRow(String text, Image image) {
            Label icon = new Label(this, SWT.NONE);
            icon.setImage(image);
            icon.setLayoutData(new GridData());
            icon.setBackground(getBackground());
            
            GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
            icon.setLayoutData(gd);
            
            Label msg = new Label(this, SWT.NONE);
            msg.setText(text);
            msg.setLayoutData(new GridData());
            msg.setBackground(getBackground());
        }
        /** We override setImage and setText so that the Tip compatibility can be maintained */
        public void setText(String s) { }
        public void setImage(Image im) { }
    }
}
