/*
 * Read-only editor page that renders the model context's XML as indented text and highlights a
 * builder call's element when one is selected elsewhere in the workbench. updateModelXMLPage
 * creates the StyledText on first use and rebuilds its text from modelContext.getAsXml().
 * parseModelXml walks the XML recursively, sharing the tabString and curline fields across calls
 * for indentation and line counting. A selection listener added in createPartControl finds the
 * element by searching the rendered text and colors its lines. setModelContext must be called
 * before createPartControl, and before pageActivated with an update, since a refresh reads
 * modelContext. Saving does nothing and the page is never dirty.
 */
package com.valvatia.designer.eclipse.editors;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.actions.StyledTextActionHandler;
import com.valvatia.designer.eclipse.views.AdaptableBuilderCall;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Implementation of the model xml page for BSP model editor.
 * 
 */
public class ModelXMLPage extends EditorPart implements IModelEditorPart {

	/**
	 * Allocated in createPartControl and disposed together with the text widget.
	 */
	private Color hilightColor;
	/**
	 * Element name marking a builder call; used both when recording line indexes and when
	 * searching the rendered text.
	 */
	private final String BUILDER_CALL_REF = "BuilderCall";

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.EditorPart#doSaveAs()
	 */
	public void doSaveAs() {
	}

	/**
	 * Does not do anything; no marker on this page.
	 * 
	 * @param marker
	 */
	public void gotoMarker(IMarker marker) {
		
	}
	
	/**
     * Sets the part site to the given site.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.EditorPart#isDirty()
	 */
	public boolean isDirty() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	ModelContext modelContext;
	/**
	 * Current indentation, one tab per nesting level; parseModelXml grows it before a child list
	 * and trims it after.
	 */
	String tabString = "";
	Composite parent;
	StyledText modelText;
	/**
	 * Maps a builder call's id attribute to the line, held as a string, where its opening tag is
	 * written; rebuilt on each refresh.
	 */
	HashMap builderCallIndexes;
	/**
	 * Count of newlines emitted so far, so it equals the zero-based line of the next opening tag.
	 */
	int curline = 0;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
	    this.parent = parent;
		// Creates and fills the text widget first, so modelText exists for the listener setup
		// below.
		updateModelXMLPage();
		hilightColor = new Color(parent.getDisplay(), new RGB(224, 224, 176));
		if (modelText != null) {
		    // Builder calls selected in other parts, plain or wrapped in an adaptable, drive the
		    // highlight; other selections are ignored.
		    ISelectionListener sl = new ISelectionListener() {
		        public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		            if (selection instanceof IStructuredSelection) {
		                IStructuredSelection ss = (IStructuredSelection)selection;
		                Object o = ss.getFirstElement();
		                if (o instanceof AdaptableBuilderCall) {
		                    highlightBuilderCall(((AdaptableBuilderCall)o).getBuilderCall());
		                } else if (o instanceof BuilderCall) {
		                    highlightBuilderCall((BuilderCall)o);
		                }
		            }
		        }
		    };
		    ((ISelectionService)getSite().getPage()).addSelectionListener(sl);
		    // Disposing the text releases the color and unregisters the listener, so the page
		    // stops reacting once its widget is gone.
		    modelText.addDisposeListener(new DisposeListener(){
		        public void widgetDisposed(DisposeEvent e) {
		            hilightColor.dispose();
			        ((ISelectionService)getSite().getPage()).removeSelectionListener(sl);
		        }
		    });
		}
        DesignerContext.getInstance().setHelpIDForControl(modelText, "model_xml_view"); //$NON-NLS-1$

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
	}

	/**
	 * Set the model context inside this page, passed to us from the 
	 * parent ModelEditor.
	 */
	public void setModelContext(ModelContext modelContext) {
		this.modelContext = modelContext;
	}

	/**
	 * Called when page is activated.
	 * 
	 * @param updateNeeded,
	 *            whether or not page needs an update.
	 * @param selectedBuilderCall,
	 *            selected builder call in graph/node page, null for other
	 *            situations.
	 */
	public void pageActivated(boolean updateNeeded, BuilderCall selectedBuilderCall) {
		// Without an update the existing text and highlight are kept; the selected builder call
		// argument is not used here.
		if (updateNeeded)
			updateModelXMLPage();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setTitle(java.lang.String)
	 */
	public void setTitle(String title) {
		super.setTitle(title);
	}
	
	/**
	 * Update the model xml page; call when model is modified.
	 */
	private void updateModelXMLPage() {
		// Reset so ids from an earlier rendering do not linger.
		if (builderCallIndexes == null)
		    builderCallIndexes = new HashMap();
		else
			builderCallIndexes.clear();
		
		// The widget is built once; later refreshes only replace its text.
		if (modelText == null) {
			modelText = new StyledText(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP | SWT.READ_ONLY);
			modelText.setBackground(modelText.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 1;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			modelText.setLayout(gridLayout);
            Menu popupMenu = new Menu(modelText);
            MenuItem copyItem = new MenuItem(popupMenu, SWT.PUSH);
	        copyItem.setText(Messages.getString("ModelXMLPage.Copy")); //$NON-NLS-1$
            // Context menu with a single Copy item that copies the current text selection.
            copyItem.addListener(SWT.Selection, new Listener() {
            	public void handleEvent(Event event) {
            		modelText.copy();
            	}});
            modelText.setMenu(popupMenu);
	        StyledTextActionHandler stah = StyledTextActionHandler.getInstance();
	        // Registers the widget with the shared handler only when one exists.
	        if (stah != null) {
	            stah.addText(modelText);
	        }

		}
		
		// Line counter restarts before the recursive render so indexes match the new text.
		curline = 0;
		IXml modelXml = modelContext.getAsXml();
		String modelString = beautifyModelXml(modelXml);
		// Null XML gives an empty page instead of null text.
		modelText.setText(modelString != null ? modelString : "");
	}
	

	private String beautifyModelXml(IXml modelXml) {

		if (modelXml != null) {
			StringBuffer bcBuf = new StringBuffer();
			parseModelXml(modelXml, bcBuf);
			return bcBuf.toString();
		}
		return null;
	}

	/**
	 * Example: element A with attribute x "1" and one leaf child B holding text t renders as the
	 * lines <A x = "1">, tab <B>t</B>, </A>, leaving curline at 3.
	 */
	private void parseModelXml(IXml bcElement, StringBuffer bcBuf) {

		boolean hasChildren = false;
		String bcElementName = bcElement.getName().trim();
		String bcElementValue = bcElement.getText().trim();
		// Recorded before anything is appended, so the stored value is the line of this element's
		// opening tag.
		if (bcElementName.equals(BUILDER_CALL_REF)) {
			builderCallIndexes.put(bcElement.getAttribute("id"), Integer.toString(curline));
		}
		
		bcBuf.append(tabString + "<" + bcElementName);

		Map bcAttributes = bcElement.getAttributes();

		if (bcAttributes != null && bcAttributes.size() > 0) {
			for (Iterator i = bcAttributes.keySet().iterator(); i.hasNext();) {
				String bcAttributeName = (String) i.next();
				if (bcAttributeName != null) {
					String bcAttributeValue = bcElement.getAttribute(bcAttributeName);
					// The " = " spacing must match the string highlightBuilderCall searches for.
					bcBuf.append(" " +
							bcAttributeName + " = ");
					bcBuf.append("\"" +
							bcAttributeValue + "\"");
				}
			}
		}
		
		bcBuf.append(">");
		// Text content follows the opening tag directly; for a leaf it shares the line with the
		// closing tag.
		bcBuf.append(bcElementValue);

		List bcElementChildren = bcElement.getChildren();
		if (bcElementChildren != null && bcElementChildren.size() > 0) {
			hasChildren = true;
			// Indentation grows for the children and is trimmed afterwards, so siblings return to
			// the same depth.
			tabString += "\t";
			bcBuf.append("\n");
            ++curline;

			for (Iterator i = bcElementChildren.iterator(); i.hasNext();) {
				IXml bcChildElement = (IXml) i.next();
				parseModelXml(bcChildElement, bcBuf);
			}
			
			if (tabString.length() > 0)
				tabString = tabString.substring(0, tabString.length() - 1);
		}

		// Only elements with children get an indented closing tag on its own line; leaves close
		// inline.
		if (hasChildren) {
			bcBuf.append(tabString + "</" + bcElementName + ">\n");
            ++curline;
		} else {
			bcBuf.append("</" + bcElementName + ">\n");
            ++curline;
		}
	}

	/**
	 * Matches by reference identity; a null array means nothing is selected.
	 */
	private boolean isBuilderSelected(BuilderCall bc, BuilderCall[] selectedBCs) {
		if (selectedBCs == null)
			return false;

		int count = selectedBCs.length;
		for (int i = 0; i < count; i++) {
			if (bc == selectedBCs[i])
				return true;
		}
		return false;
	}

	private void highlightBuilderCall(BuilderCall builderCall) {
		if (builderCall == null)
			return;
		String modelString = modelText.getText();
        // Relies on parseModelXml's exact format with id as the only attribute, e.g. id 7 gives
        // <BuilderCall id = "7">.
        int start = modelString.indexOf("<" + BUILDER_CALL_REF + " id = \"" + builderCall.getBuilderCallID() + "\">");

		if (start != -1) {
	        // Walks back to the start of the line so the leading tabs are included in the
	        // selection.
	        while (modelString.charAt(start - 1) != '\n') {
	        	start--;
	        }
	        // Takes the first closing tag after start; adding the name length plus two moves end
	        // from its '<' to its final '>', 13 characters on.
	        int end = modelString.indexOf("<" + "/" + BUILDER_CALL_REF + ">", start);
            if (end != -1) {
                end = end + BUILDER_CALL_REF.length() + 2;
            }
	        // Resets every line to the normal background, clearing the previous highlight before
	        // the new range is colored.
	        modelText.setLineBackground(0, modelText.getLineCount(), modelText.getBackground());

 			if (start >= 0) {
			if (end >= start) {
				// highlight entire builder call element, including children
				int lineBegin = modelText.getLineAtOffset(start);
				int lineCount = (modelText.getLineAtOffset(end) - lineBegin) + 1;
				modelText.setLineBackground(lineBegin, lineCount, hilightColor);
				modelText.setSelection(start, end);
				// Scrolls so the element's first line is at the top.
				modelText.setTopIndex(modelText.getLineAtOffset(start));
			} 
				}
		}
	}


	/**
	 * Sets the editor action bars for this page
	 */
	public void setActionBars(IActionBars actionBars) {
	}

}
