/*
 * Provides a multi-line editor widget for the builder that is built on a SourceViewer.
 * initializeWidget wraps the viewer in a SizedComposite and lets the subclass configure it. It
 * then attaches this object as the text widget's modify, focus and verify-key listener. Every edit
 * raises a CHANGING event. Losing focus raises a CHANGED event only when the text differs from the
 * snapshot taken on focus gain, and the modified flag links the two. The inner context menu offers
 * cut, copy, paste, delete, select all and undo, and undo goes through the lazily created manager
 * from getUndoManager. initializeWidget must run first, because most other methods dereference
 * viewer.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.eclipse.actions.StyledTextActionHandler;
import com.valvatia.designer.eclipse.wizards.SizedComposite;

import org.eclipse.jface.text.DefaultUndoManager;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

public abstract class AbstractStyledTextWidget extends AbstractBuilderWidget 
									implements IIndirectable, ModifyListener, FocusListener, VerifyKeyListener {

	public static final String SET_DOCUMENT_ERROR_MESSAGE = 
							Messages.getString("AbstractStyledTextWidget.Error_Setting_Document");	 //$NON-NLS-1$
	
	private static final String ARG_LINEWRAP = "linewrap";
	protected SourceViewer viewer;
	/**
	 * Set by every edit and cleared only after a CHANGED event is sent, so it stays true when
	 * edits end up restoring the original text.
	 */
	private boolean modified = false;
	/**
	 * Holds the text captured on focus gain; focusLost compares the current text against it.
	 */
	private String originalData;
	private SizedComposite composite;
	private int tabSize = 4;
	/**
	 * Set by setArgument from the linewrap argument and applied as word wrap in initializeWidget,
	 * separately from the SWT.WRAP style flag.
	 */
	private boolean lineWrap = false;
	
	private Color backgroundColor;
	
	private IUndoManager undoManager;	

	public void initializeWidget(BuilderWidgetContext context) {
		super.initializeWidget(context);
		composite = new SizedComposite(context.getParent(), SWT.NONE);
        composite.setLayout(new GridLayout(1, true));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        composite.setBackground(context.getParent().getBackground());

        // The context's linewrap argument picks the style: "true" in any letter case adds
        // SWT.WRAP, while any other value, or none (equalsIgnoreCase(null) is false), adds
        // SWT.HORIZONTAL.
        int viewerArgs = SWT.BORDER | SWT.V_SCROLL | SWT.MULTI;
        boolean wrap = "true".equalsIgnoreCase((String) getArgumentFromContext(ARG_LINEWRAP));
        if (wrap)
        	viewerArgs |= SWT.WRAP;
        else
        	viewerArgs |= SWT.HORIZONTAL;
        
		viewer = new SourceViewer(composite, null, viewerArgs);
		
		configureSourceViewer(viewer);
		
		StyledText text = viewer.getTextWidget();
		text.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Copies the default background into a Color this widget owns, so setReadOnly(false) can
		// restore it after the gray read-only look; the dispose listener below frees it together
		// with the text widget.
		backgroundColor = new Color(text.getDisplay(), text.getBackground().getRGB());
		
		initControl();

		text.setEditable(true);
		
		// Applies lineWrap as it stands at this point, so only a linewrap argument set through
		// setArgument by now takes effect.
		text.setWordWrap(lineWrap);

		text.addModifyListener(this);
		text.addFocusListener(this);
		text.addVerifyKeyListener(this);

		text.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				backgroundColor.dispose();
			}			
		});
		
		// The menu installs itself on the text widget in its constructor, so no reference to it is
		// kept.
		new SourceViewerContextMenu();

		// Registers for the shared text actions only when a handler instance exists.
		StyledTextActionHandler stah = StyledTextActionHandler.getInstance();
		if (stah != null)
			stah.addStyledTextWidget(this);

	}

	abstract protected void configureSourceViewer(SourceViewer viewer2);

    public Object getData() {
        return viewer.getTextWidget().getText();
    }
    
    /**
     * null becomes empty text, and any non-String value is shown through toString().
     */
    public void setData(Object data) {
    	if (data == null)
    		viewer.getTextWidget().setText(""); //$NON-NLS-1$
    	else if (data instanceof String)
    		viewer.getTextWidget().setText((String)data);
    	else
    		viewer.getTextWidget().setText(data.toString());
    }
    
    public Control getControl() {
        return composite;
    }

	/**
	 * StyledText.setText also sends a modify event, so setData raises CHANGING and sets modified
	 * as well.
	 */
	public void modifyText(ModifyEvent event) {
		modified = true;
		BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGING);
		notifyAllListeners(widgetEvent);
	}

	/**
	 * Takes a new snapshot only when no unreported edit is pending. Example: with snapshot "ab",
	 * typing "c" then deleting it leaves modified true, so a later focus gain keeps "ab" as the
	 * baseline.
	 */
	public void focusGained(FocusEvent event) {
		if (modified == false)
			originalData = (String) getData();
	}

	public void focusLost(FocusEvent event) {
		// Example: snapshot "ab" and text "abc" give a CHANGED event and clear modified. If the
		// text is back to "ab", no event is sent and modified stays set.
		if ((modified == true) && (!((String) getData()).equals(originalData))) {
			BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGED);
			notifyAllListeners(widgetEvent);
			modified = false;
		}
	}

	public void setArgument(String name, String data) {
		if (ARG_LINEWRAP.equalsIgnoreCase(name))
			lineWrap = "true".equalsIgnoreCase(data);
		super.setArgument(name, data);
	}
		
	public boolean toggleEditor() {
		return false;
	}

	public void verifyKey(VerifyEvent e) {
		// A tab with a selection shifts the selected lines instead of replacing them. Without a
		// selection the tab is left alone and inserted as usual.
		if ((new Character(e.character).toString()).equals("\t")) {   //$NON-NLS-1$
			//	 deal with tabs
			if (viewer.getTextWidget().getSelectionCount() == 0)
				return;
			
			// A tab whose state includes SWT.SHIFT (or whose stateMask is exactly 131072) outdents
			// the lines; any other tab indents them.
			if (e.stateMask == 131072 || ((e.stateMask & SWT.SHIFT) != 0)) {   
				viewer.doOperation(ITextOperationTarget.SHIFT_LEFT);
			}
			else {
				viewer.doOperation(ITextOperationTarget.SHIFT_RIGHT);
			}
			// Consumes the key so no tab character also replaces the selection.
			e.doit = false;			
		}
	}

	public void setReadOnly(boolean flag) {
		super.setReadOnly(flag);
		StyledText tWidget = viewer.getTextWidget();
		// Read-only styles the current text dark gray on gray and grays the background. Clearing
		// it restores only the saved background and does not reset the style range.
		if (flag) {
			//	give the text that is already there the gray backgorund
			tWidget.setStyleRange(new StyleRange(0, tWidget.getText().length(),
					Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY), Display.getDefault().getSystemColor(SWT.COLOR_GRAY)));
			tWidget.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
		}
		else {
			tWidget.setBackground(backgroundColor);
		}
	}

	/**
	 * Created on first use with an undo limit of 10 and connected to this viewer. The context
	 * menu's Undo item and its enablement check both go through this method.
	 */
	public IUndoManager getUndoManager() {
		if (undoManager == null) {
			undoManager = new DefaultUndoManager(10);
			undoManager.connect(viewer);
		}
		return undoManager;

	}

	public SourceViewer getSourceViewer() {
		return viewer;
	}	
	/**
	 * Context menu for the text widget that refreshes each item's enabled state every time it
	 * opens.
	 */
	class SourceViewerContextMenu implements MenuListener {
		
		private StyledText styledText;
		private MenuItem undoItem, cutItem, copyItem, pasteItem, deleteItem, selectAll;
		
		public SourceViewerContextMenu() {
			styledText = viewer.getTextWidget();
			Menu menu = createMenu();
			menu.addMenuListener(this);
			styledText.setMenu(menu);
		}
		
		private Menu createMenu() {
			Menu menu = new Menu(styledText);
			undoItem = new MenuItem(menu, SWT.PUSH);
			undoItem.setText("Undo"); //$NON-NLS-1$
			undoItem.addListener(SWT.Selection, new Listener() {
				/* (non-Javadoc)
				 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
				 */
				public void handleEvent(Event event) {
					getUndoManager().undo();
				}
			});
			
			new MenuItem(menu, SWT.SEPARATOR);
			
			cutItem = new MenuItem(menu, SWT.PUSH);
			cutItem.setText(Messages.getString("StyledTextContextMenu.Cut_1")); //$NON-NLS-1$
			cutItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					styledText.cut();
					
				}
			});
			
			copyItem = new MenuItem(menu, SWT.PUSH);
			copyItem.setText(Messages.getString("StyledTextContextMenu.Copy_2")); //$NON-NLS-1$
			copyItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					styledText.copy();					
				}				
			});
			
			pasteItem = new MenuItem(menu, SWT.PUSH);
			pasteItem.setText(Messages.getString("StyledTextContextMenu.Paste_3")); //$NON-NLS-1$
			pasteItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					styledText.paste();					
				}				
			});
			
			deleteItem = new MenuItem(menu, SWT.PUSH);
			deleteItem.setText(Messages.getString("StyledTextContextMenu.Delete_4")); //$NON-NLS-1$
			deleteItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					deleteSelection();	
				}				
			});
			
			new MenuItem(menu, SWT.SEPARATOR);
			
			selectAll = new MenuItem(menu, SWT.PUSH);
			selectAll.setText(Messages.getString("StyledTextContextMenu.Select_All_5")); //$NON-NLS-1$
			selectAll.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					styledText.selectAll();					
				}				
			});

			return menu;					
		}

		/**
		 * Selection is a (start, end) point: for (3, 7) the length is 4, and those four characters
		 * are replaced by nothing. An empty selection removes nothing.
		 */
		private void deleteSelection() {
			Point selection = styledText.getSelection();
			int length = selection.y - selection.x;
			styledText.replaceTextRange(selection.x, length, ""); //$NON-NLS-1$
		}

		/**
		 * Opens and disposes a Clipboard on each call and reports empty when it holds no text
		 * content.
		 */
		private boolean isClipboardEmpty() {
			Clipboard clipboard = new Clipboard(styledText.getDisplay());
			Object o = clipboard.getContents(TextTransfer.getInstance());
			clipboard.dispose();
			if (o != null) return false;
			else return true;
		}

		private boolean isTextSelected() {
			Point selected = styledText.getSelection();
			// Start and end are equal when nothing is selected, so any nonzero difference, such as
			// 3 - 7, means a selection.
			boolean ret = (selected.x - selected.y) != 0;
			return ret;
		}

		public void menuHidden(MenuEvent e) {			
		}

		/**
		 * Cut, copy and delete require a selection, paste requires clipboard text, and Undo
		 * follows the undo manager. Focus then returns to the text widget.
		 */
		public void menuShown(MenuEvent e) {
			boolean textSelected = isTextSelected();
			undoItem.setEnabled(getUndoManager().undoable());
			cutItem.setEnabled(textSelected);
			copyItem.setEnabled(textSelected);
			deleteItem.setEnabled(textSelected);
			pasteItem.setEnabled(!isClipboardEmpty());
			
			viewer.getTextWidget().setFocus();
		}
	}	
}
