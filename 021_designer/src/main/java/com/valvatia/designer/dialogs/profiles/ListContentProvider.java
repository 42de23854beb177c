/*
 * Supplies a viewer's elements from a Vector input.
 */
package com.valvatia.designer.dialogs.profiles;

import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class ListContentProvider implements IStructuredContentProvider
{
		Vector data;
		public ListContentProvider()
		{
		}

		public void dispose()
		{
		}

		public Object[] getElements(Object inputElement)
		{
		    return data == null ? new Object[0] : data.toArray();
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newobject)
		{
		    // Any input that is not a Vector, including null, clears the data, so getElements then
		    // returns an empty array.
		    if (newobject instanceof Vector)
		        data = (Vector) newobject;
		    else data = null;
		}
}
