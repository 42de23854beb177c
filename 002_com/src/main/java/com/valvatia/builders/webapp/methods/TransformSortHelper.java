package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.builders.webapp.pageautomation.DataPageBuilder;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 *  Provides methods to sort variables of Object or XML type.
 */
public class TransformSortHelper extends BuilderHelper {
  private LogCategory logger = LogCategory.getInstance("com.valvatia.builders.webapp.helper.TransformSortHelper");

	/**
	 * This is read once when the helper is created, so later log-level changes do not affect it.
	 */
	private boolean debug = logger.isDebugEnabled();

	/**
	 *  caches values which are used throughout the transform operations.
	 */
  private String builderName;

  private String varName;

  private String targetVarName;

  private boolean inited = false;

  /**
   *  initializes the cached values if needed, then sorts the variable
   *  according to its input type.
   *
   *@param  webAppAccess  contains the WebApp and request context.
   */
  public void invoke(WebAppAccess webAppAccess) {
    // init copies the Name, Variable and TargetVariable properties into fields. sortXml and
    // sortBeans read those fields, so they rely on this having run.
    if (!inited) {
			init(webAppAccess);
    }
    
    // Input types other than "Object" and "XMLData" leave the variable untouched.
    String type = (String) getProperty(webAppAccess, "InputType");
 
		if (type.equals("Object")) {
		  sortBeans(webAppAccess);		
		}
		else if (type.equals("XMLData")) {
		  // make sure that there is data in the input variable before sorting it.
      IXml data = webAppAccess.getVariables().getXml(varName);
      // A missing variable, or one with no child element, is not sorted and no target is written.
      if ( (data != null) && (data.getFirstChildElement() != null)) { 
        sortXml(webAppAccess);
      }
	  }
  }

  /**
   *  stores values from properties in local members for quick access in later operations.
   *
   *@param  webAppAccess  contains the WebApp and request context.
   */
  private void init(WebAppAccess webAppAccess) {
    this.builderName = (String) getProperty(webAppAccess, "Name");
    this.varName = (String) getIndirectValue(webAppAccess, "Variable");
    this.targetVarName = (String) getIndirectValue(webAppAccess, "TargetVariable");
  }

  /**Sorts the document
   *
   *@param  webAppAccess  contains the WebApp and request context.
   *@return               the sorted Xml, or null if the variable has no value
   */
  public IXml sortXml(WebAppAccess webAppAccess) {
  	 String element = (String) getIndirectValue(webAppAccess, "VariableElement");
     
    // Get the map from the builder.
	  XmlSortComparator xmlComparator = new XmlSortComparator((LinkedHashMap)webAppAccess.callMethod(builderName + "GetSortMap"));    
  
   	// determine is the sort will occur on a leaf or not
    boolean isLeafElement = VariableSchemaHelper.isLeafElement(webAppAccess, varName, element);
    
    // retrieve the variable to be sorted as an Xml object
  	IXml xml = webAppAccess.getVariables().getXml(varName);
  	if (debug) logger.debug("Variable value before sort: " + xml);  
  	if (xml == null)  { 	
    	return xml;
  	}
  	// With a target name the clone is sorted and stored. Without one, the Xml read from the source
  	// is edited and not set again.
  	if ((targetVarName != null) && (targetVarName.length() > 0)) xml = xml.cloneElement();  
  	// The first path segment is dropped, so "Rows/Row/Name" is searched as "Row/Name".
  	IXml elem = xml.findElement(element.substring(element.indexOf('/') + 1));
  	// If the element is not found, the Xml is returned unsorted and the target is not written.
  	if (elem == null)
  	 	return xml;
  	String elemName = elem.getName();
  	if (isLeafElement) {
  		IXml parent = elem.getParentElement();
      // Leaves are sorted under every sibling of their parent that has the parent's name, or only
      // under the parent when it is the root.
      IXml parentParent = parent.getParentElement();      
      List parentElementsToSort = null;
      if (parentParent == null) {
        // cannot sort over root node
        parentElementsToSort = new ArrayList();
        parentElementsToSort.add(parent);
      } else {
        parentElementsToSort = parentParent.getChildren(parent.getName());
      }
    	IXml current = null;
    	for (Iterator iter = parentElementsToSort.iterator(); iter.hasNext(); ) {
    	  current = (IXml) iter.next();
		    List elementsToSort = current.getChildren(elem.getName());
		    // Zero or one matching child needs no reordering.
		    if (elementsToSort.size() <= 1) continue;
		    // Collections.sort is stable, so children the comparator ranks equal keep their order.
		    Collections.sort(elementsToSort, xmlComparator);
		    putBackInSlots(current, elemName, elementsToSort);
      }
  	} else {
  		// get the element's parent and then a list of all elements to sort
    	IXml parent = elem.getParentElement();
    	List elementsToSort = parent.getChildren(elem.getName());
    	// sort them
    	Collections.sort(elementsToSort, xmlComparator);
	    putBackInSlots(parent, elemName, elementsToSort);
  	}
	  // store the variable as the target variable, if it exists
    if ((targetVarName != null) && (targetVarName.length() > 0)) webAppAccess.getVariables().setXml(targetVarName, xml);
    // Returns the sorted Xml, which is the clone when a target was named.
    return xml;
  }
  
  /**
   *  Sorts the beans in the Object variable.
   *
   *@param  webAppAccess  contains the WebApp and request context.
   *@return               always null
   */
  public Object sortBeans(WebAppAccess webAppAccess) {
		String beanClassName = (String)getIndirectValue(webAppAccess, "BeanClassName");

		// Create a comparator class, and tell it what bean class it will be
		// used on.
		BeanSortComparator comparator = new BeanSortComparator();
		try {
			// Failures resolving the bean class or calling GetSortMap are rethrown as
			// WebAppRuntimeException.
			comparator.setBeanClass(beanClassName);
		  comparator.setTypeMappings((LinkedHashMap)webAppAccess.callMethod(builderName + "GetSortMap"));
		} 
		catch (Exception e) {
			throw new WebAppRuntimeException(e, Messages.getString("TransformSortHelper.0"));
		}
		// The beans are collected in a list that is sorted once filled; beans the comparator ranks
		// equal are all kept.
		List beanList = new ArrayList();

		Variable variable = webAppAccess.getVariables().getVariable(varName);
		if (variable == null) {
				// An unknown variable name is an error here, unlike a variable whose value is
				// null.
				throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("TransformSortHelper.1"), varName));
		}

		// set the bean class name for the variable in case it hasn't been set.
		String beanClassNameProp = (String) variable.getProperty(DataPageBuilder.VARPROP_BEANCLASS);
		// The bean class is filled in only when the variable has none.
		if (beanClassNameProp == null) {
			variable.putProperty(DataPageBuilder.VARPROP_BEANCLASS, beanClassName);
		}

		Object beans = variable.getValue();

		if (debug) logger.debug("Object variable before sort: " + beans);

		if (beans == null) {
			// A null value is left as is and no target is written.
			return beans;
		}

		boolean isIterator = false;
		// Class of the original collection, use to create return value later, if needed.
		Class collectionClass = beans.getClass();

		// An Iterator source is consumed while filling the set, so its result is always stored as
		// a new iterator.
		if (beans instanceof Iterator) {
			Iterator beansIterator = (Iterator) beans;
			// Put all elements into the list, which is sorted
			// once filled.  It's only in the second part
			// that the items are put back.
			while (beansIterator.hasNext()) {
			  Object temp = beansIterator.next();
				beanList.add(temp);
			}
			isIterator = true;
		}

		// Beans may be a collection, so put it in the list.
		else if (beans instanceof java.util.Collection) {
			beanList.addAll((java.util.Collection) beans);
		}
		else {
			// There's no way to sort something that is not
			// an Iterator or Collection.
			throw new WebAppRuntimeException(Messages.getString("TransformSortHelper.2"));
		}
		Collections.sort(beanList, comparator);

		// This code puts the data back.
		if ((targetVarName != null) && (targetVarName.length() > 0) && !targetVarName.equals(varName)) {
			// Reached only for a non-empty target that differs from the source name.
			Object retObject = null;
			if (isIterator) {
			  retObject = beanList.iterator();	
			} else {
			  // The source collection class needs a public no-argument constructor; otherwise the
			  // failure is rethrown wrapped.
			  try {
			    // Ensure that the target collection has the same type as the source.
			    retObject = collectionClass.newInstance();
			    ((Collection) retObject).addAll(beanList);
			  } catch (Exception e) {
					throw new WebAppRuntimeException(e, Messages.getString("TransformSortHelper.3"));
	    	}
			}
			webAppAccess.getVariables().setObject(targetVarName, retObject);
		}
		else {
			if (isIterator) {
			  // The consumed source iterator is replaced by a fresh one over the sorted set.
			  webAppAccess.getVariables().setObject(varName, beanList.iterator());
			}
			else {
			  // Yank the collection out of the Variable so
			  // that items can be removed/added from/to it.
				try {
			 	 // The same collection object is cleared and refilled from the set, so holders of
			 	 // it see the sorted order.
			 	 Collection beansVarValue = (Collection) webAppAccess.getVariables().getObject(varName);
				 beansVarValue.clear();
				 beansVarValue.addAll(beanList);
				}
				catch (Exception e) {
					throw new WebAppRuntimeException(e, Messages.getString("TransformSortHelper.4"));
				}
			}
		}
	  // Results are only stored in the variables; the return value is always null.
	  return null;
  }

  /**Reverse sorts the document
   *
   *@param  webAppAccess  contains the WebApp and request context.
   */
  public void reverseSort(WebAppAccess webAppAccess) {
  	//make sure inited
  	invoke(webAppAccess);
    
    // invoke above has already initialised the fields and run the ascending sort.
    String type = (String) getProperty(webAppAccess, "InputType");
		if (type.equals("Object")) {
		  reverseSortBeans(webAppAccess);		
		}
		else if (type.equals("XMLData")) {
      reverseSortXml(webAppAccess);
	  }
  }
  
  /**
   * Reverse Sorts the element in the XmlVariable
   * 
   * @param webAppAccess
   */
  private void reverseSortXml(WebAppAccess webAppAccess) {
  	String element = (String) getIndirectValue(webAppAccess, "VariableElement");
    // determine is the sort will occur on a leaf or not
    boolean isLeafElement = VariableSchemaHelper.isLeafElement(webAppAccess, varName, element);
    
    // retrieve the variable to be sorted as an Xml object
    IXml xml = null;
    // When a target is named, the ascending result that invoke stored there is read and reversed.
    if ((targetVarName != null) && (targetVarName.length() > 0)) xml = webAppAccess.getVariables().getXml(targetVarName);
    else xml = webAppAccess.getVariables().getXml(varName);
    if (debug) logger.debug("Variable value before reverse sort: " + xml);  
    // A missing variable or element leaves everything unchanged.
    if (xml == null) return;
    
    IXml elem = xml.findElement(element.substring(element.indexOf('/') + 1));
    if (elem == null) return;
    String elemName = elem.getName();
  
    if (isLeafElement) {
  		IXml parent = elem.getParentElement();
      IXml parentParent = parent.getParentElement();      
      List parentElementsToSort = null;
      if (parentParent == null) {
        // cannot sort over root node
        parentElementsToSort = new ArrayList();
        parentElementsToSort.add(parent);
      } else {
        parentElementsToSort = parentParent.getChildren(parent.getName());
      }
    	IXml current = null;
    	for (Iterator iter = parentElementsToSort.iterator(); iter.hasNext(); ) {
    	  current = (IXml) iter.next();
		    List elementsToSort = current.getChildren(elem.getName());
		    // Matching children are reversed and put back into the slots their name held, as in
		    // sortXml.
		    if (elementsToSort.size() <= 1) continue;
		    Collections.reverse(elementsToSort);
		    putBackInSlots(current, elemName, elementsToSort);
      }
  	} else {
  		// get the element's parent and then a list of all elements to sort
    	IXml parent = elem.getParentElement();
    	List elementsToSort = parent.getChildren(elem.getName());
    	// reverse them
    	Collections.reverse(elementsToSort);
	    putBackInSlots(parent, elemName, elementsToSort);
  	}
  	// No setXml follows, because the reversal is made on the Xml read above.
  	return;
  }
  
  /**
   * Reverse Sorts the Object in the ObjectVariable
   * 
   * @param webAppAccess
   */
  private void reverseSortBeans(WebAppAccess webAppAccess) {
		// After invoke, a distinct target holds the sorted result, so that is what gets reversed.
		boolean hasTarget = (targetVarName != null) && (targetVarName.length() > 0) && !targetVarName.equals(varName);
		Variable variable = webAppAccess.getVariables().getVariable(hasTarget ? targetVarName : varName);
		if (variable == null) {
				// An unknown variable name is an error; a null value returns with nothing changed.
				throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("TransformSortHelper.6"), varName));
		}

		Object beans = variable.getValue();
		if (debug) logger.debug("Object variable before reverse sort: " + beans);

		if (beans == null) {
			return;
		}
	  // An ArrayList keeps duplicates, so no bean is dropped.
	  ArrayList arrayList = new ArrayList();
		boolean isIterator = false;
		// Class of the original collection, use to create return value later, if needed.
		Class collectionClass = beans.getClass();

		// An Iterator is consumed here, so the result is always stored as a new iterator.
		if (beans instanceof Iterator) {
			isIterator = true;
			Iterator beansIterator = (Iterator) beans;
			// Put all elements into the ArrayList, to reverse them
			while (beansIterator.hasNext()) {
			  Object temp = beansIterator.next();
				arrayList.add(temp);
			}
		} else if (beans instanceof java.util.Collection) {
			arrayList.addAll((java.util.Collection) beans);
		} else {
			// There's no way to reverse sort something that is not
			// an Iterator or Collection.
			throw new WebAppRuntimeException(Messages.getString("TransformSortHelper.7"));
		}
		// reverse them
		Collections.reverse(arrayList);

		// This code puts the data back.
		if ((targetVarName != null) && (targetVarName.length() > 0) && !targetVarName.equals(varName)) {
			// Reached only for a non-empty target that differs from the source name.
			Object retObject = null;
			if (isIterator) {
			  retObject = arrayList.iterator();	
			} else {
			  // The source collection class needs a public no-argument constructor.
			  try {
			    // Ensure that the target collection has the same type as the source.
			    retObject = collectionClass.newInstance();
			    ((Collection) retObject).addAll(arrayList);
			  } catch (Exception e) {
					throw new WebAppRuntimeException(e, Messages.getString("TransformSortHelper.8"));
	    	}
			}
			webAppAccess.getVariables().setObject(targetVarName, retObject);
		}
		else {
			if (isIterator) {
			  // The consumed iterator is replaced by a fresh one over the reversed list.
			  webAppAccess.getVariables().setObject(varName, arrayList.iterator());
			}
			else {
			  // Yank the collection out of the Variable so
			  // that items can be removed/added from/to it.
				try {
			 	 // The same collection object is cleared and refilled in reversed order.
			 	 Collection beansVarValue = (Collection) webAppAccess.getVariables().getObject(varName);
				 beansVarValue.clear();
				 beansVarValue.addAll(arrayList);
				}
				catch (Exception e) {
					throw new WebAppRuntimeException(e, Messages.getString("TransformSortHelper.9"));
				}
			}
		}
  }  
  
  
  /**
   * Puts the ordered children back into the slots their name held, and other children stay put.
   * With children A, x1, B, x2 and ordered children x2, x1, the result is A, x2, B, x1. All
   * children are removed and re-added so the parent holds exactly that list, in its order.
   */
  private static void putBackInSlots(IXml parent, String elemName, List orderedChildren) {
    int index = 0;
    List childList = new ArrayList();
    for (Iterator iter = parent.getChildren().iterator(); iter.hasNext(); ) {
      IXml currentChild = (IXml) iter.next();
      childList.add(currentChild.getName().equals(elemName) ? orderedChildren.get(index++) : currentChild);
    }
    parent.removeChildren();
    for (Iterator iter = childList.iterator(); iter.hasNext(); ) {
      parent.addChildElement((IXml) iter.next());
    }
  }
}
