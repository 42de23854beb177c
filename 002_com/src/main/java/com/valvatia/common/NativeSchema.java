package com.valvatia.common;

import com.valvatia.services.base.DataDescription;
import com.valvatia.services.base.DataDescriptionFactory;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.schema.Schema;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Schema whose types are looked up in a native DataDescription.
 */
public class NativeSchema extends DefaultSchema implements Schema
{
    private TaggedData dataDescription;
  
  public NativeSchema(TaggedData dataDescription)
  {
      this.dataDescription = dataDescription;
  }
  
public DataDescription getDataDescription(String typePath)
  {
    // The whole DataDescription is built from the tagged data on each call,
    // even when only a single subnode is required.
    StringTokenizer st = new StringTokenizer(typePath, "/");

	  // must have at least one token
	  if (st.hasMoreTokens()) {
		  String type = st.nextToken();
          DataDescription result = DataDescriptionFactory.createDataDescription(dataDescription);
		  
		  // The first segment may name the root itself or one of its direct children, since the
		  // lookup map holds both.
		  result = getChildDataDescription(result, type);
		  if (result != null && result.getElementName().equals(type)) {
			  // Each later segment descends one level; a segment that matches nothing gives null,
			  // which is returned as is rather than the default type.
			  while (result != null && st.hasMoreTokens()) {
				  type = st.nextToken();
				  result = getChildDataDescription(result, type);
			  }
			  return result;
		  }
	  }
	  // An empty path or an unmatched first segment falls back to the default XMLData description.
	  return super.getDataDescription(typePath);
  }


    private DataDescription getChildDataDescription(DataDescription dd, String type) {

        // Later puts overwrite earlier ones, so the last child with a given name wins and a child
        // named like its parent hides the parent; Hashtable rejects null, so a null element name
        // throws.
        Hashtable dataDescriptions = new Hashtable();
        dataDescriptions.put(dd.getElementName(), dd);
        DataDescription[] child = dd.getChildDataDescriptions();
        for (int i = 0; child != null && i < child.length; i++) {
            DataDescription aChild = child[i];
            dataDescriptions.put(aChild.getElementName(), aChild);
        }
        return (DataDescription) dataDescriptions.get(type);
    }
}
