/*
 * Supplies a viewer with the entries of the profile set behind a ProfileSetContext input.
 * inputChanged keeps the context only when the new input is one, and getElements ignores its
 * argument and reads the entries from that stored context, so an empty array comes back until such
 * an input is set.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.ProfileDefEntry;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for entries.
 */

public class EntryContentProvider implements IStructuredContentProvider {
    
    ProfileSetContext context;

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        if (newInput instanceof ProfileSetContext) {
            context = (ProfileSetContext) newInput;
        } else {
            context = null;
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose() {
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    public Object[] getElements(Object parent) {
        if (context != null) {
            try {
                Object[] a = new Object[0];
                // The array grows by one slot per entry, which keeps the set's iteration order.
                for (Iterator it = context.getEditableProfileSet().getEntries(); it.hasNext();) {
                    ProfileDefEntry entry = (ProfileDefEntry) it.next();
                    Object[] anew = new Object[a.length + 1];
                    System.arraycopy(a,0,anew,0,a.length);
                    anew[a.length] = entry;
                    a = anew;
                }
                return a;                
            } catch (Exception e) {
                DesignerContext.getInstance().handleException(Messages.getString("EntryContentProviderCould_not_get_entries"),e); 
            }
        }
        return new Object[0];
    }

}
