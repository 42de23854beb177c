/*
 * Shows the generated Java source file for a whole WebApp, read-only, and highlights and selects
 * the part belonging to one method. A per-WebApp SingletonContext holds the viewer configuration,
 * document, method generator and cached source, so every method viewer of the same WebApp shares
 * them. createControl fetches the source from that context, setContents finds the method by its
 * generated comment marker and colours its lines, and getPostLayoutRunnable later scrolls that
 * first line to the top. As an Observer of the ModelContext, the viewer passes notifications on to
 * the context; "shutdown" or "regen" drops it, so the next lookup builds a fresh one. Disposing
 * the composite frees the highlight colour and removes the properties listener and the observer.
 */
package com.valvatia.designer.eclipse.editors.domainObjects;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.builders.widgets.methodeditor.BstJavaSourceViewerConfiguration;
import com.valvatia.designer.builders.widgets.methodeditor.JavaDocumentProvider;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.IDesignerConstants;
import com.valvatia.designer.eclipse.actions.StyledTextActionHandler;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.JavaMethodsGenerator;
import com.valvatia.webapp.structures.MethodDomainObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class WebAppMethodViewer extends AbstractWebAppDomainObjectViewer implements DesignerUIPlugin.PropertiesListener, IDesignerConstants, Observer {

    /**
     * Text widget of the SourceViewer, set in createControl and used later by propertiesChanged
     * and getPostLayoutRunnable.
     */
    StyledText styledText;

    /**
     * Allocated in createControl, so this viewer owns it; the dispose listener releases it.
     */
    Color highlightBackground;

    /**
     * Zero-based first line and line count of the highlighted method; both stay 0 when the method
     * is not found, so the post-layout scroll goes to the top.
     */
    int lineBegin;
    int lineCount;

    public WebAppMethodViewer(Composite parent) {
        super(parent);
    }

    /**
     * Cached on first call to getDomainObjectClassSupported.
     */
    static Class methodDomainObjectClass;

    /** singleton for a WebApp and Method */
    public boolean isSingleton() {
        return true;
    }

    public Class getDomainObjectClassSupported() {
        return methodDomainObjectClass == null ? (methodDomainObjectClass = classForName(
                "com.valvatia.webapp.structures.MethodDomainObject")) : methodDomainObjectClass;
    }
    
    /**
     * Unregistering from the previous context first means a viewer moved to another context hears
     * only the new one; the new context must not be null.
     */
    public void setModelContext(ModelContext context) {
        if (modelContext != null)
            modelContext.deleteObserver(this);
        
        super.setModelContext(context);
        context.addObserver(this);
    }

    /** hear when the ModelContext has changed, due to a regenerate operation */
    public void update(Observable observable, Object arg) {
        // Every notification is forwarded to the shared context of this viewer's WebApp, which
        // decides from arg whether to discard itself.
        SingletonContext sctx = SingletonContext.getContext(webAppDomainObject.getWebApp());
       	sctx.modelUpdate((ModelContext)observable, arg, webAppDomainObject.getWebApp());
    }

    public HashMap getExplicitProperties() {
        return new HashMap();
    }

    public Composite createControl() {
        Color color = ((Control) parent).getDisplay().getSystemColor(SWT.COLOR_WHITE);
        Composite viewComp = createBasicViewerComposite(parent, color, 1, 3);

        // No vertical ruler; READ_ONLY keeps the generated source from being edited here.
        SourceViewer viewer = new SourceViewer(viewComp, null, SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);

        styledText = viewer.getTextWidget();
        styledText.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // Configuration and document come from the shared per-WebApp context rather than being
        // built per viewer.
        SingletonContext sctx = SingletonContext.getContext(webAppDomainObject.getWebApp());
        SourceViewerConfiguration config = sctx.config;
        viewer.configure(config);
        viewer.setDocument(sctx.document);

        styledText.setBackground(color);
        boolean wrap = DesignerUIPlugin.getDefault().getPluginPreferences().getBoolean("valvatia.designer.wrapViewers"); //$NON-NLS-1$
        styledText.setWordWrap(wrap);

        // This colour must be disposed explicitly, which the dispose listener below does.
        highlightBackground = new Color(((Control) parent).getDisplay(), getTextHighlightBackground());

        // Runs after setDocument so that the text it sets and the highlighted offsets apply to the
        // configured viewer.
        setContents(styledText, highlightBackground);

        Menu popupMenu = new Menu(styledText);
        MenuItem copyItem = new MenuItem(popupMenu, SWT.PUSH);
        copyItem.setText(Messages.getString("WebAppMethodViewer.Copy")); //$NON-NLS-1$
        copyItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                styledText.copy();
            }
        });
        ((Control) styledText).setMenu(popupMenu);

        // The handler may not exist yet; the text then simply gets no global action wiring.
        StyledTextActionHandler stah = StyledTextActionHandler.getInstance();
        if (stah != null)
            stah.addText(styledText);
        DesignerUIPlugin.getDefault().addPropertiesListener(this);
        // Undoes the three registrations made for this viewer: colour, properties listener and
        // model observer.
        viewComp.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                highlightBackground.dispose();
                DesignerUIPlugin.getDefault().removePropertiesListener(WebAppMethodViewer.this);
                if (modelContext != null)
                    modelContext.deleteObserver(WebAppMethodViewer.this);
            }
        });

        return viewComp;
    }

    /**
     * Set the contents of the styledText widget to the generated source of the whole file, then
     * find and highlight the text in the file representing this method.
     */
    private void setContents(StyledText styledText, Color colorBack) {
        MethodDomainObject methodDomainObject = (MethodDomainObject) webAppDomainObject;

        SingletonContext sctx = SingletonContext.getContext(webAppDomainObject.getWebApp());
        // Generated only on the first request per context and then reused by every method viewer
        // of the WebApp.
        String newClassSource = sctx.getSource();
        
        if (newClassSource != null) {
            styledText.setText(newClassSource);
            String methodName = webAppObject.getName();

            // Example: if the marker for this method begins at the newline at offset 120,
            // hiliteStart is 121; hiliteEnd is the newline before the next marker, or length minus
            // 2 for the last method.
            int hiliteStart = findMethodStart(newClassSource, methodName);
            int hiliteEnd = findMethodEnd(newClassSource, hiliteStart);

            // A missing method gives hiliteStart -1 and fails this test, leaving the whole file
            // shown without highlighting.
            if (hiliteStart >= 0 && hiliteEnd >= hiliteStart) {
                /**
                 * The whole file has been loaded in, so make it invisible while we position vertically
                 */
                styledText.setVisible(false);
                lineBegin = styledText.getLineAtOffset(hiliteStart);
                lineCount = styledText.getLineAtOffset(hiliteEnd) - lineBegin + 1;
                styledText.setLineBackground(lineBegin, lineCount, colorBack);

                /*
                 * Select the method text in addition to the line background.
                 */
                styledText.setSelection(hiliteStart, hiliteEnd);
                styledText.setVisible(true);
            }
        }

    }

    /**
     * Returns a runnable that scrolls the text so that the method's first line is at the top.
     */
    public Runnable getPostLayoutRunnable() {
        // lineBegin is copied now, so this must be called after createControl has run setContents.
        return new PostLayout(styledText, lineBegin);
    }

    /**
     * The source is the source of the whole file - need to find only this method. so search in the
     * source for the generation comment just above this method's source and verify that the name in
     * the comment matches.
     */
    private int findMethodStart(String source, String methodName) {
        // Each marker hit is checked with nameMatches; searching from cpos + 1 moves past the
        // previous hit, and the loop ends at -1 when no marker matches.
        int cpos = -1;
        while ((cpos = source.indexOf("\n/**\n * Generated ", cpos + 1)) >= 0) { //$NON-NLS-1$
            if (nameMatches(source, methodName, cpos)) {
                break;
            }
        }
        // Adding 1 skips the marker's leading newline so highlighting starts on the comment's own
        // line.
        return cpos >= 0 ? cpos + 1 : cpos;
    }

    private boolean nameMatches(String source, String methodName, int commentStart) {
        // Takes the first bracket pair from the comment start onward and compares its contents
        // exactly, case-sensitively.
        int bracketStart = source.indexOf("[", commentStart); //$NON-NLS-1$
        if (bracketStart < 0)
            return false;
        int bracketEnd = source.indexOf("]", bracketStart); //$NON-NLS-1$
        if (bracketEnd < 0)
            return false;
        String name = source.substring(bracketStart + 1, bracketEnd);
        return methodName.equals(name);
    }

    /**
     * Find the end of this method source, by searching for the generation comment of the next
     * method.
     */
    private int findMethodEnd(String source, int hiliteStart) {
        // The next marker's leading newline ends this method, so its last line is included and the
        // next comment is not.
        int endPos = source.indexOf("\n/**\n * Generated ", hiliteStart + 1); //$NON-NLS-1$
        if (endPos < 0)
            endPos = source.length() - 2;
        return endPos;
    }

    public boolean showPropertiesSection() {
        return true;
    }

    public void propertiesChanged() {
        // Re-reads the same wrap preference createControl applied whenever the plugin's properties
        // change.
        boolean wrap = DesignerUIPlugin.getDefault().getPluginPreferences().getBoolean("valvatia.designer.wrapViewers"); //$NON-NLS-1$
        styledText.setWordWrap(wrap);
    }

    /**
     * Turns the checked lookup failure into an unchecked error.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * One shared context for a particular WebApp
     */
    private static class SingletonContext {
        final HashMap emptyProps;

        /**
         * Remains null if document creation fails; modelUpdate also clears it.
         */
        IDocument document = null;

        final SourceViewerConfiguration config;

        final JavaMethodsGenerator methodGenerator;
        
        final WebApp webApp;
        
        /** The generated source of the whole file. */
        String source;
        
        /**
         * Static map keyed by WebApp; an entry lives until a "shutdown" or "regen" notification
         * removes it.
         */
        static Map contexts = new HashMap();
        
        /**
         * Creates and stores a context on first request for a WebApp, so all viewers share one
         * instance.
         */
        static SingletonContext getContext(WebApp webApp) {
            SingletonContext context = (SingletonContext)contexts.get(webApp);
            if (context == null) {
                context = new SingletonContext(webApp);
                contexts.put(webApp, context);
            }
            return context;
        }

        SingletonContext(WebApp webApp) {
            this.webApp = webApp;
            
            this.config = new BstJavaSourceViewerConfiguration();
            this.emptyProps = new HashMap();

            this.methodGenerator = new JavaMethodsGenerator();
            // The generator is bound to this WebApp before getSource can call generateSource.
            this.methodGenerator.init(webApp);

            JavaDocumentProvider jdp = new JavaDocumentProvider();
            try {
                this.document = jdp.createDocument();
            } catch (CoreException ce) {
                DesignerContext.getInstance().handleException(
                        Messages.getString("WebAppMethodViewer.Error_setting_document_in_WebApp_Method_Viewer_1"), ce); //$NON-NLS-1$
            }
        }
        
        /**
         * Generates on first call only; later calls return the cached string until the context is
         * discarded.
         */
        public String getSource() {
            if (source == null)
                source = methodGenerator.generateSource();
            return source;
        }
        
        public void modelUpdate(Observable observable, Object arg, WebApp webApp) {
            // Both notifications remove this context from the map and clear its document, so the
            // next getContext builds a new generator and regenerates the source.
            if ("shutdown".equals(arg) || "regen".equals(arg)) { //$NON-NLS-1$ //$NON-NLS-2$
                ModelContext mc = (ModelContext) observable;
                contexts.remove(webApp);
                document = null;
            } else if ("regen".equals(arg)) { //$NON-NLS-1$
                source = methodGenerator.generateSource();
            }
        }
    }

    /**
     * Deferred scroll, run once layout has sized the text widget.
     */
    private static class PostLayout implements Runnable {
        int lineBegin = 0;

        StyledText styledText = null;

        PostLayout(StyledText styledText, int lineBegin) {
            this.lineBegin = lineBegin;
            this.styledText = styledText;
        }

        public void run() {
            // Makes lineBegin the first visible line.
            if (styledText != null)
                styledText.setTopIndex(lineBegin);
        }
    }

}
