/*
 * Displays a web-app page's HTML read-only in a configured source viewer and marks the page's
 * current control, or the span from a control set's begin control to its end control, with a
 * highlighted, bold, selected range scrolled into view. createControl builds the widgets once per
 * parent, then on each call re-renders the page through setPageContents. The control's offset is
 * found by rendering the page a second time with the control temporarily renamed to a marker, so
 * getControlStartIndex briefly changes the shared page tree and restores it afterwards. The
 * optional properties area lists the page's event handlers in a three-column grid.
 */
package com.valvatia.designer.eclipse.editors.domainObjects;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.builders.widgets.html.HtmlDocumentProvider;
import com.valvatia.designer.builders.widgets.html.HtmlSourceViewerConfiguration;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.IDesignerConstants;
import com.valvatia.designer.eclipse.actions.StyledTextActionHandler;
import com.valvatia.util.IXml;
import com.valvatia.webapp.structures.PageDomainObject;
import com.valvatia.webapp.structures.PageImpl;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class WebAppPageViewer extends AbstractWebAppDomainObjectViewer implements DomainObjectViewer, DesignerUIPlugin.PropertiesListener, IDesignerConstants
{
	private static final String CONTENT_BEGIN_TAG = "<Contents>";
	private static final String CONTENT_END_TAG = "</Contents>";
	/**
	 * Element name put on the control while the page is rendered a second time; the first "<"
	 * followed by this name in that output gives the control's character offset.
	 */
	private static final String OBVIOUS_CONTROL_MARKER = "XYZZY_CONTROL_MARKER";
	
	/**
	 * Owned by this viewer because it is made with new Color, unlike the system colours used
	 * elsewhere; it is disposed when viewComp is disposed.
	 */
	Color highlightBackground;

	ISourceViewer viewer;
	HtmlSourceViewerConfiguration viewerConfig;
	IAnnotationModel annotationModel;
	IDocument document;
	Composite viewComp;
	/**
	 * Parent the widgets were last built for; createControl compares against it so it rebuilds
	 * only when the parent changes.
	 */
	Composite lastparent = null;
    
	public WebAppPageViewer(Composite parent)
	{
		super(parent);
		viewerConfig = new HtmlSourceViewerConfiguration();
		annotationModel = new AnnotationModel();
		try
		{
			// A failure is reported through the designer context rather than thrown, and document
			// is then left unset.
			document = new HtmlDocumentProvider().createDocument();
		}
		catch (CoreException ce)
		{
			DesignerContext.getInstance().handleException(Messages.getString("WebAppPageViewer.Error_setting_document_in_WebApp_Page_Viewer_1"), ce); //$NON-NLS-1$
		}
	}
	
	// Resolved lazily and cached
	static Class pageDomainObjectClass;
	/**
	 * The class is loaded by name on the first call and kept in the static field, so all instances
	 * share one lookup; a missing class surfaces as NoClassDefFoundError from loadClass.
	 */
	public Class getDomainObjectClassSupported()
	{
		return pageDomainObjectClass == null ? (pageDomainObjectClass = loadClass("com.valvatia.webapp.structures.PageDomainObject")) : pageDomainObjectClass;
	}

	/**
	 * Pages contribute no extra properties; each call returns a new empty map.
	 */
	public HashMap getExplicitProperties()
	{
		return new HashMap();
	}

	public Composite createControl()
	{
		// Widgets, listeners and the highlight colour are created only when the parent differs
		// from the last one; repeated calls on the same parent reuse them and only refresh the
		// text below.
		if (parent != lastparent)
		{
			lastparent = parent;
			Color color = ((Control)parent).getDisplay().getSystemColor(SWT.COLOR_WHITE);
			viewComp = createBasicViewerComposite(parent, color, 1, 3);
	        
			IVerticalRuler vruler = null;
		    IOverviewRuler oruler = null;
	        // Both rulers are passed as null, so the viewer has no vertical or overview ruler.
	        viewer = new SourceViewer(viewComp, vruler, oruler, false, SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
	        viewer.configure(viewerConfig);
	        viewer.showAnnotations(true);
	        
	        // The text widget and its parent both get grab-both grid data so the viewer fills
	        // viewComp.
	        Control c = ((ITextViewer)viewer).getTextWidget().getParent();
	        c.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL
					| GridData.GRAB_VERTICAL));
	        
	        ((Control)((ITextViewer)viewer).getTextWidget()).setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL
					| GridData.GRAB_VERTICAL));
	        // Initial wrapping comes from the plugin preference, and the popup's check item below
	        // starts in the same state.
	        boolean wrap = ((Plugin)DesignerUIPlugin.getDefault()).getPluginPreferences().getBoolean("valvatia.designer.wrapViewers");
	        ((ITextViewer)viewer).getTextWidget().setWordWrap(wrap);
	        
	        // Style highlighting
	        highlightBackground = new Color(((Control)parent).getDisplay(), getTextHighlightBackground());
	        
	        // text selection/copying
	        final Menu popupMenu = new Menu(((ITextViewer)viewer).getTextWidget());
	        MenuItem copyItem = new MenuItem(popupMenu, SWT.PUSH, 0);
	        copyItem.setText(Messages.getString("WebAppPageViewer.Copy")); //$NON-NLS-1$
	        copyItem.addListener(SWT.Selection, new Listener()
	        {
	        	public void handleEvent(Event event)
	        	{
	        		((ITextViewer)viewer).getTextWidget().copy();
	        	}
	        });
	        final MenuItem wrapItem = new MenuItem(popupMenu, SWT.CHECK, 1);
	        wrapItem.setText(Messages.getString("WebAppPageViewer.WordWrap")); //$NON-NLS-1$
	        wrapItem.setSelection(wrap);
	        wrapItem.addListener(SWT.Selection, new Listener()
		        	        							{
		        public void handleEvent(Event event) {
		        	// the check item is already toggled when the event arrives
		        	boolean b = wrapItem.getSelection();
		        	((ITextViewer)viewer).getTextWidget().setWordWrap(b);
		        }
		    });
	        
	        ((Control)((ITextViewer)viewer).getTextWidget()).setMenu(popupMenu);
		
	        // The text widget is handed to the shared action handler only when getInstance returns
	        // one.
	        StyledTextActionHandler stah = StyledTextActionHandler.getInstance();
	        if (stah != null)
	        	stah.addText(((ITextViewer)viewer).getTextWidget());
	        
			DesignerUIPlugin.getDefault().addPropertiesListener(this);
			// Disposing viewComp releases the colour created above and stops property-change
			// callbacks to this viewer.
			viewComp.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					highlightBackground.dispose();
					DesignerUIPlugin.getDefault().removePropertiesListener(WebAppPageViewer.this);
				}
			});
		}
		// Runs on every call, including reuse, so the page text is re-rendered from the current
		// page object each time.
		parent.layout();
		setPageContents(viewer);
		return viewComp;
	}
	
	/**
	 * Rendering happens in two passes: the page is written once for display, and
	 * getControlStartIndex writes it again for each control to find offsets in that same text.
	 */
	private void setPageContents(ISourceViewer sourceViewer)
	{
		PageDomainObject pageDomainObject = (PageDomainObject) webAppDomainObject;
		PageImpl pageImpl = (PageImpl) webAppObject;
		
		IXml controlSetBegin = pageDomainObject.getControlSetBegin();
		IXml controlSetEnd = pageDomainObject.getControlSetEnd();
		// A control set needs both boundary controls; with only one of them present the code falls
		// through to the single-control branch.
		boolean isControlSet = controlSetBegin != null && controlSetEnd != null;
		IXml controlXML = pageDomainObject.getControl();

		IXml pageContents = pageImpl.getContents();
		StringWriter stringWriter = new StringWriter();
		try
		{
			pageContents.writeHtml(stringWriter);
		}
		catch (IOException e)
		{
			// A write failure returns early and leaves the viewer showing whatever text its
			// document already held.
			return;
		}				
		String pageHtml = stringWriter.toString();
		pageHtml = removeContentsTag(pageHtml);
		document.set(pageHtml);
		
		viewer.setDocument(document, annotationModel);

		if (isControlSet)
		{
			// The end offset is the start of the end control; highlightControl adds that control's
			// HTML length to reach its end. Example: begin at 10 and end at 50 with 20 characters
			// of end-control HTML highlights offsets 10 to 70.
			int controlSetStartIndex = getControlStartIndex(pageContents, controlSetBegin);
			int controlSetEndIndex = getControlStartIndex(pageContents, controlSetEnd);
			// Both controls must be found and in order; an end at or before the start leaves the
			// page without a highlight.
			if (controlSetStartIndex >= 0 && controlSetEndIndex > 0 && controlSetEndIndex > controlSetStartIndex)
			{
				int padLength = getPadLength(controlSetEnd);
				if (padLength > 0)
					highlightControl(controlSetStartIndex, controlSetEndIndex, padLength);
			}
		}
		else if (controlXML != null)
		{
			int padLength = getPadLength(controlXML);
			
			// For a single control the start and end coincide, so the highlight spans exactly its
			// rendered HTML length.
			int controlStartIndex = getControlStartIndex(pageContents, controlXML);
			if (controlStartIndex >= 0 && padLength > 0)
				highlightControl(controlStartIndex, controlStartIndex, padLength);
		}
	}

	/**
	 * Returns the length of the control's own rendered HTML, or -1 if writing fails; callers
	 * highlight only when the result is positive.
	 */
	private int getPadLength(IXml control)
	{
		int res = -1;
		
		StringWriter sw = new StringWriter();

		try
		{
			control.writeHtml(sw);
			res = sw.toString().length();
		}
		catch (IOException ignore)
		{
		}
		return res;
	}

	private void highlightControl(int highlightStart, int highlightEnd, int padLength) 
	{
		((Control)((ITextViewer)viewer).getTextWidget()).setVisible(false);
		int length = (highlightEnd + padLength) - highlightStart;
		int start = highlightStart; 
		int end = highlightEnd + padLength;
		
		StyledText styledText = ((ITextViewer)viewer).getTextWidget();

	    try
		{
	    	int lineBegin = ((ITextViewer)viewer).getDocument().getLineOfOffset(highlightStart);
	    	int lineCount = (((ITextViewer)viewer).getDocument().getLineOfOffset(highlightEnd + padLength - 1) - lineBegin) + 1;
	    	
			// If an offset lies outside the document, the line background is skipped, but bold,
			// selection and scrolling still apply.
			styledText.setLineBackground(lineBegin, lineCount, highlightBackground);
		}
		catch (BadLocationException e1)
		{
		}
		
		StyleRange bold = new StyleRange(start, (highlightEnd-highlightStart)+padLength, styledText.getForeground(), highlightBackground, SWT.BOLD);
		styledText.setStyleRange(bold);
		
		styledText.setSelection(start, end);

		// Scrolls so the line holding the start of the highlight becomes the top visible line.
		styledText.setTopIndex(styledText.getLineAtOffset(start));
		
		((Control)styledText).setVisible(true);
	}

	
	/**
	 * Only the text before the control's tag sets the offset, and that text is the same in both
	 * renderings, so an index found in the marker output also applies to the displayed HTML.
	 */
	private int getControlStartIndex(IXml pageContents, IXml control) 
	{
		int res = -1;
		StringWriter stringWriter = new StringWriter();
		try
		{
			// Rendering the control alone first means a write failure returns -1 before the
			// control is changed.
			control.writeHtml(stringWriter);
		}
		catch (IOException e)
		{
			return res;
		}
		String controlHtml = stringWriter.toString();
		
		// temporarily rename the control so it can be found in the page output
		String origControlName = control.getName();
		control.setName(OBVIOUS_CONTROL_MARKER);
		// A temporary child is attached along with the rename; the finally block undoes both even
		// if writing the page throws.
		IXml fakeChild = control.addChildElement("ignore");
		// Clears the writer's buffer so the second render does not append to the control's HTML.
		stringWriter.getBuffer().setLength(0);
		try
		{
			pageContents.writeHtml(stringWriter);
		}
		catch (IOException e1)
		{
			return res;
		}
		finally 
		{
			control.setName(origControlName);
			control.removeChildElement(fakeChild);
		}				

		String tempPageHtml = removeContentsTag(stringWriter.toString());
		// Gives -1 when the marker tag is absent, which callers treat as not found.
		res = tempPageHtml.indexOf("<" + OBVIOUS_CONTROL_MARKER);
		
		return res;
	}

	public boolean showPropertiesSection()
	{
		return true;
	}

	public void propertiesChanged() 
	{
		// do nothing
	}

	/**
	 * Returns null when the page has no event listeners, so no group is added; otherwise it adds
	 * one row per event and handler pair, so an event with several handlers repeats its name.
	 */
	public Composite drawOptionalProperties(final Composite parent)
	{
		PageImpl pageImpl = (PageImpl) webAppObject;
		Iterator keys = pageImpl.getEventListeners();
		if (keys != null && keys.hasNext())
		{
			Group propGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
			propGroup.setText(Messages.getString("WebAppPageViewer.Page_Event_Handlers")); //$NON-NLS-1$
			
			GridLayout layout = new GridLayout();
			layout.numColumns = 3;
			layout.marginHeight = 2;
			layout.marginWidth = 5;
			propGroup.setLayout(layout);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			propGroup.setLayoutData(gd);

			// The header row fills the three columns as event label, spacer and handler label, and
			// the separator then spans all three.
			Label eventHeader = new Label(propGroup, SWT.NONE);
			eventHeader.setText(Messages.getString("WebAppPageViewer.Event")); //$NON-NLS-1$
			eventHeader.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			tabForward(propGroup);
			Label handlerHeader = new Label(propGroup, SWT.NONE);
			handlerHeader.setText(Messages.getString("WebAppPageViewer.Handler")); //$NON-NLS-1$
			handlerHeader.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			
			Label sep = new Label(propGroup, SWT.HORIZONTAL  | SWT.SEPARATOR);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 3;
			gd.grabExcessHorizontalSpace = true;
			sep.setLayoutData(gd);
			
			while (keys != null && keys.hasNext())
			{
				String key = (String) keys.next();
				Iterator handlers = pageImpl.getEventListeners(key);
				while (handlers.hasNext())
				{
					String h = (String) handlers.next();
		            
					Label l = new Label(propGroup, SWT.NONE);
					l.setText(key);
					l.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
					
					tabForward(propGroup);
					
					// Each handler is read-only StyledText, so it can be selected and copied, and
					// it takes the label's background to match.
					StyledText st = new StyledText(propGroup, SWT.READ_ONLY);
					st.setText(h);
					st.setBackground(l.getBackground());

			        makeCopyable(st);
				}
			}
			return propGroup;
		}
		return null;
	}
    
	private void makeCopyable(StyledText styledText)
	{
		StyledTextActionHandler stah = StyledTextActionHandler.getInstance();
		if (stah != null)
			stah.addText(styledText);
	}
    
	/**
	 * Adds an empty label with a 10-pixel width hint that fills the middle grid column as a gap.
	 */
	private void tabForward(Composite parent)
	{
		Label vfiller = new Label(parent, SWT.LEFT);
		GridData gridData = new GridData();
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		gridData.grabExcessHorizontalSpace = false;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessVerticalSpace = false;
		gridData.widthHint = 10;
		vfiller.setLayoutData(gridData);
	}
	
	/**
	 * When the begin tag is present, strips its 10 characters from the front and then the last 11
	 * characters, the length of the end tag.
	 */
	private String removeContentsTag(String html)
	{
		if (html.startsWith(CONTENT_BEGIN_TAG))
		{
			html = html.substring(CONTENT_BEGIN_TAG.length());
			html = html.substring(0, html.length() - CONTENT_END_TAG.length()); 
		}
		return html;
	}
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
	 * need no checked-exception handling.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
