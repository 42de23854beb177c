/*
 * Supplies the rows of the builder-call table. inputChanged remembers the viewer input when it is
 * a ModelContext, and getElements wraps each call from that context's BuilderCallList in an
 * AdaptableBuilderCall that carries its array index. replaceClones maps selected elements that
 * are, or adapt to, builder calls onto the calls held by the list, looking them up by builder call
 * id, and leaves all other elements unchanged.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.model.ModelContext;
import com.valvatia.editor.BuilderCallList;
import com.valvatia.generation.BuilderCall;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;

/**
 * This is the content provider for the builder list
 */
public class BuilderListContentProvider implements IStructuredContentProvider 
{
	/**
	 * Holds the last ModelContext input; any other input, null included, leaves the previous value
	 * in place.
	 */
	ModelContext modelContext;
	/**
	 * @see IContentProvider#inputChanged(Viewer, Object, Object)
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput) 
	{
		if (newInput instanceof ModelContext) modelContext = (ModelContext)newInput;
	}
	
	/**
	 * @see IContentProvider#dispose()
	 */
	public void dispose() {}
	// we need to swap out clones of BuilderCalls in the selection with
    // the ones in in the BuilderCallList
    static Class builderCallClass;
    /**
     * Example: wrappers with ids "x" and "y", where the list holds only "x", give a selection with
     * just the list's own "x" call, so an id that is not found drops its element. A non-structured
     * selection is returned unchanged.
     */
    public ISelection replaceClones(ISelection s) {
        if (s instanceof IStructuredSelection) {
            List list = new ArrayList();
            IStructuredSelection ss = (IStructuredSelection)s;
            for (Iterator it = ss.iterator(); it.hasNext(); ) {
                Object o = it.next();
                BuilderCall bcClone = null;
                if (o instanceof BuilderCall) bcClone = (BuilderCall)o;
                if (bcClone == null && o instanceof IAdaptable) {
                	IAdaptable a = (IAdaptable)o;
					// The BuilderCall Class is loaded by name once and cached in the static field.
					Object tempObject =
						a.getAdapter(builderCallClass == null ? builderCallClass =
								loadClass("com.valvatia.generation.BuilderCall") : builderCallClass);
					bcClone = (BuilderCall) tempObject;
                }
                
                if (bcClone != null) {
                    // Needs a non-null modelContext whenever some element resolves to a call.
                    BuilderCall bc = modelContext.getBuilderCallList().get(bcClone.getBuilderCallID());
                    if (bc != null) list.add(bc);
                }
                else list.add(o);
            }
            return new StructuredSelection(list);
        }
        return s;
    }
    
	/**
	 * @see IStructuredContentProvider#getElements(Object)
	 */
	public Object[] getElements(Object parent) 
	{
		if (modelContext != null) 
		{
			BuilderCallList bcList = modelContext.getBuilderCallList();
			Object[] abc = bcList.getBuilderArray();
			AdaptableBuilderCall[] abcAdapt = new AdaptableBuilderCall[abc.length];
			// New wrappers are built on every call, and index i is the position in
			// getBuilderArray; equality by id and name makes a new wrapper equal the previous one
			// for the same call.
			for (int i=0; i<abc.length; i++) abcAdapt[i] = new AdaptableBuilderCall((BuilderCall)abc[i], i);
			return abcAdapt;
		}
		else return new Object[0];
			
	}

	/**
	* @return com.valvatia.designer.model.ModelContext
	*/
	public ModelContext getModelContext() {
	return modelContext;
	}
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException  e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
