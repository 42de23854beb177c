package com.valvatia.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.ResultSetXMLConverter;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

// This class contains static utility methods for processing collections of
// objects.
public class CollectionUtil
{
	/**
	 * Character 30 stands in for commas inside list elements, so elements survive the comma split
	 * in getIterator. escapeCommas and unescapeCommas convert in each direction.
	 */
	public static char ESCAPED_COMMMA = (char) 30;

	public static Iterator getIterator(Object sourceList)
	{
		return getIterator(sourceList, null);
	}
	
	/**
	 * The conversions run in order, and each may feed a later one. A ResultSet becomes Xml; a
	 * childless Xml becomes its text; text starting with '<' is parsed as Xml; remaining text is
	 * split on commas.
	 */
	public static Iterator getIterator(Object sourceList, Object filter)
	{
		Iterator iterator = null;

		// if list is null, return empty string array
		if (sourceList == null) {
			sourceList = new String[0];
		}
		
		// Convert ResultSet to Xml data structure, if necessary
		if (sourceList instanceof ResultSet) {
			ResultSetXMLConverter converter = new ResultSetXMLConverter((ResultSet) sourceList);
			sourceList = converter.convert();
		}

		// if list is an Xml data structure that contains only a value, return the value
		if (sourceList instanceof IXml) {
			IXml sourceXml = (IXml) sourceList;			

			if (sourceXml.getChildren().size() == 0)
				sourceList = sourceXml.getText();
		}
		
		// if source list is a string that looks like an XML document, then
		// parse it and return its iterator.
		if (sourceList instanceof String) {
			String xmlStr = (String) sourceList;
			// If parsing fails, the exception is discarded and the string is split on commas
			// instead.
			if (xmlStr.length() > 2 && xmlStr.charAt(0) == '<')
			{
				IXml xml = null;
				try {
					xml = XmlUtil.parseXml(xmlStr);
					List children = xml.getChildren();
					if (children == null || children.size() == 0) {
						sourceList = xml.getText();
					} else
						sourceList = xml;
				} catch (Exception e) {}
			}
		}
		

		// If source list is a string, then split it into elements using
		// comma as a delimiter
		if (sourceList instanceof String) {
			String srcString = (String) sourceList;
			// add a character in front of a starting comma, or next it will be taken away by StringTokenizer
			if (srcString.length() > 0 && 
				srcString.charAt(0) == ',')
					srcString = StringUtil.strcat(" ", srcString);
			final StringTokenizer parser = new StringTokenizer(srcString, ",");
			iterator = new Iterator() {
				public boolean hasNext() {
					return parser.hasMoreTokens();
				}
				public Object next() {
					return(CollectionUtil.unescapeCommas(parser.nextToken().trim()));
				}
				public void remove() {
					throw(new UnsupportedOperationException());
				}
			};
			// Stored back so the Iterator branch below returns it.
			sourceList = iterator;
		}

		// if the sourcelist is an Xml, then return an iterator over its children
		if (sourceList instanceof IXml)
		{
			sourceList = getFilteredIterator((IXml) sourceList, filter);
		}

		// if source list is array, convert it to a list
		if (sourceList instanceof Object[]) {
			sourceList = Arrays.asList((Object[]) sourceList);
		} else if (sourceList.getClass().isArray()) {
			List arrayList = new ArrayList();
			for (int k = 0; k < Array.getLength(sourceList); k++)
				arrayList.add(Array.get(sourceList, k));
			sourceList = arrayList;
		}
			
		// if source list is a collection, return its iterator
		if (sourceList instanceof Collection) {
			iterator = ((Collection) sourceList).iterator();
		} 
		// if source list is an iterator, return it
		else if (sourceList instanceof Iterator) {
			iterator = (Iterator) sourceList;
		} 
		// if source list is a Map, return its iterator
		else if (sourceList instanceof Map)
		{
			iterator = getFilteredIterator((Map) sourceList, filter);
		}
		// if source list is an Enumeration return an iterator adapter for it
		else if (sourceList instanceof Enumeration)
		{
		    iterator = new EnumerationIterator((Enumeration) sourceList);
		} 
		else if (sourceList instanceof Integer || 
		    	 sourceList instanceof Long    ||
		    	 sourceList instanceof Float   ||
		    	 sourceList instanceof Double  ||
		    	 sourceList instanceof Boolean)
		{
		    	List list = new ArrayList();
		    	list.add(sourceList);
		    	sourceList = list;
		    	iterator = list.iterator();		    	
		}
		else {
		  try
		  {
            // Any other object is iterated as its bean property values, wrapped as Xml children
            // named after the properties. An introspection failure becomes a RuntimeException.
            iterator = getFilteredIterator(CollectionUtil.getBeanProperties(sourceList), filter);
          }
          catch (Exception e)
          {
            String extStrPattern = Messages.getString("CollectionUtil.0"); //$NON-NLS-1$
            String extStrMessage = StringUtil.printf(extStrPattern, sourceList.getClass().getName());
            throw new RuntimeException(extStrMessage, e);
          }
		} 

		return iterator;
	}

	
	/**
	 * The filter goes through getIterator, so it can be a comma list such as "a,b". Keys must be
	 * Strings; each value becomes the text of a child named after its key, a null value empty text.
	 */
	public static Iterator getFilteredIterator(Map list, Object filter) {
		Set nameSet = null;
		if (filter!=null) { 
			Iterator names = getIterator(filter);
			nameSet = new HashSet();
			while(names.hasNext())
				nameSet.add(names.next().toString());
		}

		IXml filteredList = XmlUtil.create("List");
		Iterator i = list.keySet().iterator();
		while (i.hasNext()) {
			String name = (String) i.next();
			if (nameSet!=null) {
				if (! nameSet.contains(name))
					continue;
			}
			Object rawValue = list.get(name);
			String value = rawValue == null ? "" : rawValue.toString();
			IXml child = filteredList.addChildElement(name);
			child.setText(value);
		}

		return filteredList.getChildren().iterator();
	}
	
	
	/**
	 * A namespace prefix is stripped before matching, so "ns:Name" matches a filter entry "Name".
	 * A null filter returns all children.
	 */
	public static Iterator getFilteredIterator(IXml list, Object filter) {
		if (filter==null)
			return list.getChildren().iterator();
		Iterator names = getIterator(filter);
		Set nameSet = new HashSet();
		while(names.hasNext())
			nameSet.add(names.next().toString());
		List filteredList = new ArrayList();
		IXml child;
	
		for (child = list.getFirstChildElement(); child != null; child = child.getNextSiblingElement())
		{
			String name = child.getName();
			int pos = name.indexOf(":");
			if (pos > -1)
				name = name.substring(pos+1);
			if (nameSet.contains(name))
				filteredList.add(child);
		}
	
		return filteredList.iterator();
	}

	/**
	 * The "class" property is left out. A property whose getter fails is printed and left out of
	 * the map.
	 */
	public static Map getBeanProperties(Object bean) throws Exception
	{
		Map map = new HashMap();
		Class cls = bean.getClass();
		BeanInfo info = Introspector.getBeanInfo(cls);
		PropertyDescriptor[] properties = info.getPropertyDescriptors();
		for (int i = 0; i < properties.length; i++)
		{
			PropertyDescriptor prop = properties[i];
			String name = prop.getName();
			// skip the "class" property
			if ("class".equals(name)) //$NON-NLS-1$
			{
				continue;
			}
			try
			{
				Method getter = prop.getReadMethod();
				map.put(name, getter.invoke(bean));
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return map;
	}
	
	public static Iterator getMergedIterator(Object source1, String filter1, Object source2, String filter2)
	{
		// Returns every item of source1, then every item of source2.
		return new DualIterator(getIterator(source1, filter1), getIterator(source2, filter2));
	}
	
	// return the object where the hashCode equals the Integer value passed in
	// the parameter.  Return null if not found.
	public static Object getObject(Integer id, Iterator iter)
	{
		// Matches by hashCode, so the first object with an equal hash wins. The iterator is
		// consumed up to that point.
		Object o = null;
		int val = id.intValue();
		while (iter.hasNext())
		{
			Object o2 = iter.next();
			if (o2.hashCode() == val)
			{
				o = o2;
				break;
			}
		}
		return o;
	}
	
	public static String escapeCommas(String s) {
		if (s!=null)
			s = s.replace(',', CollectionUtil.ESCAPED_COMMMA);
		return(s);
	}
	
	public static String unescapeCommas(String s) {
		if (s!=null)
			s = s.replace(CollectionUtil.ESCAPED_COMMMA, ',');
		return(s);
	}
	
	/**
	 * Commas inside elements are escaped so getIterator splits the result back into the same
	 * trimmed elements. For example ["a,b", "c"] gives "a" + char 30 + "b,c".
	 */
	public static String buildCommaSeparatedListString(Iterator i) {
		String sep = "";
		StringBuffer buf = new StringBuffer(256);
		while(i.hasNext()) {
			String el = i.next().toString();
			buf.append(sep);
			buf.append(escapeCommas(el));
			sep = ",";
		}
		return(buf.toString());
	}
	
    /**
     * Either iterator may be null. Once both are exhausted, next returns null rather than
     * throwing.
     */
    static class DualIterator implements Iterator
    {
    	Iterator i1;
    	Iterator i2;
    	
    	public DualIterator(Iterator i1, Iterator i2)
    	{
    		this.i1 = i1;
    		this.i2 = i2;
    	}
		public boolean hasNext()
		{
			if (i1 != null && i1.hasNext())
				return true;
			if (i2 != null && i2.hasNext())
				return true;
			return false;
		}

		public Object next()
		{
			if (i1 != null && i1.hasNext())
				return i1.next();
			if (i2 != null && i2.hasNext())
				return i2.next();
			return null;
		}

		public void remove() 
		{
			throw new UnsupportedOperationException();
		}
    }
	
	// adapt an enumeration iterator
    static class EnumerationIterator implements Iterator
    {
        private Enumeration e;
        
        public EnumerationIterator(Enumeration e)
        {
            this.e = e;
        }
        public boolean hasNext()
        {
            return e.hasMoreElements();
        }
        public Object next()
        {
            return e.nextElement();
        }
        public void remove()
        {
        	throw new UnsupportedOperationException();
        }
        
    }
	
    /**
     * Unlike getBeanProperties, this includes the "class" property. A getter that fails yields
     * null.
     */
    static class BeanPropertyIterator implements Iterator
    {
    	private Object bean;
    	private int ix = 0;
    	private PropertyDescriptor[] propertyDescriptors;
    	
    	public BeanPropertyIterator(Object bean) throws Exception
    	{
    		this.bean = bean;
    		Class cls = bean.getClass();
    		BeanInfo info = Introspector.getBeanInfo(cls);
    		propertyDescriptors = info.getPropertyDescriptors();
    	}
		public boolean hasNext()
		{
			if (propertyDescriptors != null && ix < propertyDescriptors.length)
				return true;
			return false;
		}

		public Object next()
		{
			PropertyDescriptor prop = propertyDescriptors[ix++];
			try
			{
				Method getter = prop.getReadMethod();
				return getter.invoke(bean);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}

		public void remove() 
		{
			throw new UnsupportedOperationException();
		}
    	
    }
	
}
