package com.valvatia.builders.webapp.methods;

import com.valvatia.builders.webapp.pageautomation.DataPageBuilder;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 *  Provides methods to Filter variables of XML or Object (Beans) type.
 */
public class TransformFilterHelper extends BuilderHelper {
  // ------------------------------------------------------------------------
  /**
   *  in preparation for the process of filtering a variable, the properties
   *  associated with the filter method are processed and actions are taken
   *  based on the values in the properties.
   *
   *@param  webAppAccess  contains the WebApp and request context.
   */
  public void invoke(WebAppAccess webAppAccess) {
    IXml data = null;
    String name = (String) getProperty(webAppAccess, "Name");
    String inputType = (String) getProperty(webAppAccess, "InputType");
    String variable = (String) getIndirectValue(webAppAccess, "Variable");
    String targetVariable = (String) getIndirectValue(webAppAccess, "TargetVariable");

    // Retrieve the filter properties.
    String keepMatchingItems = (String) getProperty(webAppAccess, "FilterBehavior");
    // Only the exact value "FilterIn" sets keepMatching; any other value, null included, passes
    // false to the comparator.
    boolean keepMatching = "FilterIn".equals(keepMatchingItems);
    IXml filterBy = (IXml) getProperty(webAppAccess, "FilterBy");
    // process filtering when the input type is XMLData.
    if (inputType.equals("XMLData")) {
      data = webAppAccess.getVariables().getXml(variable);
      // Nothing is filtered or written to the target when the variable is missing or has no child
      // element.
      if ( (data != null) && (data.getFirstChildElement() != null)) {
        String element = (String) getIndirectValue(webAppAccess, "ElementToFilter");
        // The returned Xml is not used here; filterXml stores the result in the target variable
        // itself.
        this.filterXml(webAppAccess, keepMatching, name, variable, element, filterBy, targetVariable);
      }
    }
    // process filtering when the input type is Object.
    else if (inputType.equals("Object")) {
      String beanClassName = (String) getIndirectValue(webAppAccess, "BeanClassName");
      this.filterBeans(webAppAccess, keepMatching, name, beanClassName, variable, filterBy, targetVariable);
    }
  }

  // ------------------------------------------------------------------------
  /**
   *  Filter XML.
   *
   *@param  webAppAccess      contains the WebApp and request context.
   *@param  keepMatchingItems whether to keep the matching items or not.
   *@param  builderName			name property.
   *@param  varName           name of the variable to filter.
   *@param  element  					name of the element to filter.
   *@param  filterBy					filtering by all or specific childen elements.
   *@param  targetVarName      name of the variable to put filtered process.
   *@return                   IXml with the results of the operation.
   */
  private IXml filterXml(WebAppAccess webAppAccess, boolean keepMatchingItems, String builderName, String varName, String element, IXml filterBy, String targetVarName) {
    IXml xml = webAppAccess.getVariables().getXml(varName);
    IXml elem = null;
    // Returns null without writing anything when the source variable has no value.
    if (xml == null) {
      return xml;
    }

    // Leaf status comes from the source variable's schema and decides which filtering branch runs
    // below.
    boolean isLeafElement = VariableSchemaHelper.isLeafElement(webAppAccess, varName, element);
    // Determine whether to create a new target Xml or not.
    boolean useTargetVariable = StringUtil.normalize(targetVarName) != null;
    // With a target, a clone is filtered and stored, so the source is left unchanged. Without one,
    // the Xml returned by getXml is edited and not set again.
    if (useTargetVariable) {
      xml = xml.cloneElement();
    }
    // The first path segment is dropped before searching from the root, so "Rows/Row/Price"
    // becomes "Row/Price". A path with no '/' is used whole, since indexOf gives -1 and -1 + 1 is
    // 0.
    elem = xml.findElement(element.substring(element.indexOf('/') + 1));
    // The builder's setFilterDescriptions method fills the list
    // of filter descriptions through addFilter.
    XmlFilterComparator comparator = new XmlFilterComparator();
    // This call must come before setFilters because the builder method appends to filterDescList
    // through addFilter. The list is an instance field and is not cleared here, so entries stay
    // until clearFilters runs.
    webAppAccess.callMethod(builderName + "setFilterDescriptions");
    comparator.setFilters(this.filterDescList);
    comparator.setKeepMatchingItems(keepMatchingItems);

    // if this is a leaf, filter the matching children of every parent element
    if (isLeafElement) {
      // get the element's parent and then get the parent's parent and a list of all elements to filter
      IXml parent = elem.getParentElement();
      // A leaf is filtered under every sibling of its parent that shares the parent's name, so
      // each repeated row is handled, not just the first one found.
      IXml parentParent = parent.getParentElement();
      List elementsToFilter = null;
      // When the parent is the root there are no siblings to gather, so only the root's children
      // are filtered.
      if (parentParent == null) {
        elementsToFilter = new ArrayList();
        elementsToFilter.add(parent);
      }
      else {
        elementsToFilter = parentParent.getChildren(parent.getName());
      }

      // remove all child elements of this type that do not evaluate as true
      IXml current = null;
      for (Iterator iter = elementsToFilter.iterator(); iter.hasNext(); ) {
        current = (IXml) iter.next();
        IXml currentChild = null;
        for (Iterator childrenToFilter = current.getChildren(elem.getName()).iterator(); childrenToFilter.hasNext(); ) {
          currentChild = (IXml) childrenToFilter.next();
          // accept already applies the keep-matching choice; a false result means the child is
          // removed.
          if (!comparator.accept(currentChild)) {
            current.removeChildElement(currentChild);
          }
        }
      }
    }
    // remove all child elements of this type that do not evaluate as true
    else {
      // For a non-leaf, only the same-named siblings under the parent of the first match are
      // filtered.
      IXml parent = elem.getParentElement();
      IXml current = null;
      for (Iterator elementsToFilter = parent.getChildren(elem.getName()).iterator(); elementsToFilter.hasNext(); ) {
        current = (IXml) elementsToFilter.next();
        if (!comparator.accept(current)) {
          parent.removeChildElement(current);
        }
      }
    }
    // Only the clone is stored; without a target name the edits were made on the Xml read from the
    // source.
    if (useTargetVariable) {
      webAppAccess.getVariables().setXml(targetVarName, xml);
    }
    return xml;
  }

  // -------------------------------------------------------------------------
  /**
   *  Filters a list of bean objects within the request scope.
   *
   *@param  webAppAccess      the context for this request
   *@param  keepMatchingItems whether to keep the matching items or not.
   *@param  builderName				name property.
   *@param  beanClassName     name of the bean class.
   *@param  varName           name of the variable to filter. 
   *@param  filterBy          filtering by all or specific properties.
   *@param  targetVarName      name of the variable to put filtered process.
   */
  private void filterBeans(WebAppAccess webAppAccess, boolean keepMatchingItems, String builderName, String beanClassName, String varName, IXml filterBy, String targetVarName) {

    Iterator iter = null;
    ArrayList retList = new ArrayList();
    Class collectionClass = null;
    // set the bean class name for the variable in case it hasn't been set.
    Variable variable = webAppAccess.getVariables().getVariable(varName);
    String beanClassNameProp = (String) variable.getProperty(DataPageBuilder.VARPROP_BEANCLASS);
    // The bean class is filled in only when the variable has none; an existing value is kept.
    if (beanClassNameProp == null) {
      variable.putProperty(DataPageBuilder.VARPROP_BEANCLASS, beanClassName);
    }
    // get the variable to filter.
    Object beans = variable.getValue();
    // A null value is left as is and no target is written.
    if (beans == null) {
      return;
    }
    // An Iterator is consumed here; collectionClass stays null, so the result is stored as an
    // iterator.
    if (beans instanceof Iterator) {
      iter = (Iterator) beans;
    }
    else if (beans instanceof java.util.Collection) {
      iter = ((Collection) beans).iterator();
      // The concrete collection class is kept so the result can be rebuilt as the same type.
      collectionClass = beans.getClass();
    }
    else {
      // There's no way to filter something that is not
      // an Iterator or Collection.
      throw new WebAppRuntimeException(Messages.getString("TransformFilterHelper.bad_source_type"));
    }

    // The builder's setFilterDescriptions method fills the list
    // of filter descriptions through addFilter.
    BeanFilterComparator comparator = new BeanFilterComparator();
    // Failures resolving the bean class or running the builder's setFilterDescriptions method are
    // rethrown as WebAppRuntimeException.
    try {
      comparator.setBeanClass(beanClassName);
      webAppAccess.callMethod(builderName + "setFilterDescriptions");
      comparator.setFilters(this.filterDescList);
      comparator.setKeepMatchingItems(keepMatchingItems);
    }
    catch (Exception e) {
      throw new WebAppRuntimeException(e);
    }
    comparator.setFilters(this.filterDescList);

    Object current = null;
    // Loop through each item in the source object.
    while (iter.hasNext()) {
      current = iter.next();
      // Accepted beans are kept in source order.
      if (comparator.accept(current)) {
        retList.add(current);
      }
    }

    // Store the results
    if ( (targetVarName != null) && (targetVarName.length() > 0) && !varName.equals(targetVarName)) {
      // Reached only for a non-empty target that differs from the source name; otherwise the
      // in-place branch below runs.
      Object retObject = null;
      if (collectionClass == null) {
        retObject = retList.iterator();
      }
      else {
        // The source collection class needs a public no-argument constructor, or newInstance fails
        // and the error is rethrown wrapped.
        try {
          // Ensure that the target collection has the same type as the source.
          retObject = collectionClass.newInstance();
          ( (Collection) retObject).addAll(retList);
        }
        catch (Exception e) {
          throw new WebAppRuntimeException(e);
        }
      }
      webAppAccess.getVariables().setObject(targetVarName, retObject);
    }
    else {
      if (collectionClass == null) {
        // The source iterator was consumed above, so a fresh iterator over the results replaces
        // it.
        webAppAccess.getVariables().setObject(varName, retList.iterator());
      }
      // change the source object with the filtered  results.
      else {
        // Yank the collection out of the Variable so
        // that items can be removed/added from/to it.
        Collection collObject = (Collection) webAppAccess.getVariables().getObject(varName);
        // retList already holds the kept items, so clearing first loses nothing. The same
        // collection object is then refilled, and holders of it see the result.
        collObject.clear();
        collObject.addAll(retList);
      }
    }
  }

  // ------------------------------------------------------------------------
  ArrayList filterDescList = new ArrayList();

  /**
   *  Removes all filter descriptions.
   */
  public void clearFilters() {
    // Entries are only removed here; addFilter appends, so earlier descriptions stay until this
    // runs.
    this.filterDescList.clear();
  }

  /**
   *  Adds a filter description.
   */
  public void addFilter(String filter, String operator, String operand, String compareType, String dateFormat) {
    // Descriptions keep the order in which they are added and reach the comparator as that list.
    this.filterDescList.add(new FilterDesc(filter, operator, operand, compareType, dateFormat));
  }
}
