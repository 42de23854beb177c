package com.valvatia.builders.webapp.transform;

import com.valvatia.builders.webapp.methods.XmlComparator;
import com.valvatia.builders.webapp.transform.api.TransformSort;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.IdentityHashSet;
import com.valvatia.util.MultipleComparator;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.structures.MethodImpl;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Builder that generates a method sorting repeated elements of an IXml document in memory, or
 * calls a user class instead when a class name is given.
 */
public class TransformSortBuilder extends SchemaMaintainingTransformBuilder {

	/**
	 * Does the work to build the method and invoke that method
	 * then generate a line in the stepInvokeMethod to invoke that method.
	 * 
	 * <pre>
	 * 	First, we figure out what type of input data we have:
	 * - Local Java Object Name (LJO) 
	 * - or a method name. 
	 * If we have a LJO we will call the LJO, otherwise we generate
	 * a new method that does the sort.
	 * 
	 * 	Second, we will add a new method that will return the output of 
	 * the call to the method just generated.
	 * 
	 * 	Third, we will generate the step invoke method.
	 * </pre>
	 */
	protected void doTransformBuilderCall() {

		SortInputs sortInputs = (SortInputs) inputs;
		String sortMethodName = null;
		if (StringUtil.isEmpty(inputs.className)) { // no LJOName
			// Generate the method that does the work
			Method sortMethod = generateSortMethod(webApp, sortInputs, schemaPath);
			sortMethodName = sortMethod.getName(); // Use the new method to do work
		
		} else {			
			// Add an LJO variable
			Variable variable = addUniqueLJO( webApp, inputs.name + "_LJO", inputs.className);
			// The class must implement ISortTransform (see getLJOInterface).
			sortMethodName = variable.getName() + ".sort";
		}
		
		// Generate the method to transform the input into output
		Method invokeBaseMethod = 
			generateInvokeBaseMethod( sortInputs, sortMethodName);
		
		// Generate the step invoke method
		generateInvokeMethod( invokeBaseMethod.getName());
	}

	protected boolean isDataRetriever()
	{
		boolean isDataRetriever = super.isDataRetriever();
		if( isDataRetriever)
			this.builderCall.addMessage( BuilderCall.SEVERITY_WARNING, Messages.getString("TransformSortBuilder.0")); //$NON-NLS-1$
		// Always returns false, so sort output is never wrapped as a data retriever. If the
		// superclass reports one, a message is added to the builder call instead.
		return false;
	}
	protected Method generateInvokeBaseMethod(SortInputs inputs, String sortMethodName) {
		Method invokeBaseMethod = addUniqueMethod( webApp, 
				inputs.name + "_invokeBase", 
				IXML_CLASS_SHORT, 
				schemaPath);
		
		invokeBaseMethod.setVisibility( WebAppObject.NEVER_VISIBLE);
		invokeBaseMethod.addArgument("sourceData", IXML_CLASS_SHORT);
		
		CodeFormatter code = new CodeFormatter();
		code.addLine("{");

		code.addLine( "return (IXml)" + this.getMethodCallString(sortMethodName, "sourceData") + ";");
		
		code.addLine("}");
		
		invokeBaseMethod.setBody( code.toString());
	
		return invokeBaseMethod;
	}

	
	
	/**
	 * Generate a 'sort' method to perform an in memory sort of source data
	 * 
	 * @param webApp WebApp for which method will be added
	 * @param inputs Inputs describing the sort to perform
	 * @param schemaPath Schema path of source data
	 * @return Method
	 */
	public static Method generateSortMethod(WebApp webApp, SortInputs inputs, String schemaPath) {
		Method sortMethod = null;
		// A coordinator gets a standalone method named "sort". Otherwise a uniquely named method
		// is registered on the WebApp.
		if( inputs.isFromCoordinator)
		{
			sortMethod = new MethodImpl( "sort");
			sortMethod.setReturnType( IXML_CLASS_SHORT);
		}
		else
		{
			sortMethod = addUniqueMethod( webApp, inputs.name + "_sort", IXML_CLASS_SHORT, schemaPath);
			sortMethod.setVisibility( WebAppObject.NEVER_VISIBLE);
		}
		
		sortMethod.addArgument("sourceData", IXML_CLASS_SHORT);

		CodeFormatter code = new CodeFormatter();
		code.addLine("{");

		// One XmlComparator is added per SortBy entry, in SortBy order.
		code.addLine("MultipleComparator comparator = new MultipleComparator();");
		code.addLine("XmlComparator xmlComparator;");
		code.addLine("String dateFormat;");
		for (Iterator<IXml> iterator = inputs.sortBy.getChildren().iterator(); iterator.hasNext();) {
			IXml sort = iterator.next();
			
			String element = webApp.generateIndirectReference(sort.getText("Element"), "String");
			String compareType = sort.getText("CompareType");
			// A blank compare type defaults to "CaseInsensitive". A blank direction defaults to
			// "Ascending".
			if (StringUtil.isEmpty(compareType)) compareType = "CaseInsensitive";
			compareType = webApp.generateIndirectReference(compareType, "String");
			String direction = sort.getText("Direction");
			if (StringUtil.isEmpty(direction)) direction = "Ascending";
			direction = webApp.generateIndirectReference(direction, "String");
			String dateFormat = sort.getText("DateFormat");
			
			// Ascending is decided at run time by comparing the resolved direction to "Ascending".
			// Any other value sorts descending.
			code.addLine("xmlComparator = new XmlComparator(" + element + ", " + compareType + ", \"" + "Ascending" + "\".equals(" + direction + "));");
			if (!StringUtil.isEmpty(dateFormat)) {
				code.addLine("dateFormat = " + webApp.generateIndirectReference(dateFormat, "String") + ";");
				// The indirect reference may resolve to null at run time. In that case the
				// comparator keeps its own date handling.
				code.addLine("if (dateFormat != null) {");
				code.addLine("xmlComparator.setDateFormat(dateFormat);");
				code.addLine("}");
			}
			code.addLine("comparator.addComparator(xmlComparator);");
		}
		code.addLine("");
		
		// With preserveSource the sort works on a clone. Otherwise sourceData is reordered in
		// place.
		code.addLine("IXml result = " + (inputs.preserveSource ? "sourceData.cloneElement()" : "sourceData") + ";");

		// This is true only when sourceElement has at least two '/' characters. For example,
		// "Data/Rows/Row" gives true, while "Rows/Row" or "Row" gives false.
		boolean multipleSort = inputs.sourceElement.indexOf('/') != inputs.sourceElement.lastIndexOf('/');
		if (multipleSort) {
			code.addLine("// collect the unique set of parent nodes " +
					" for the elements to be sorted");
			// An identity set visits each parent once, even if two parents are equal by value.
			// Each parent's children are sorted separately, so elements never move between
			// parents.
			code.addLine("IdentityHashSet<IXml> parentNodes = new IdentityHashSet<IXml>();");
			code.addLine("Iterator<IXml> elementIterator =" +
					" XmlUtil.findElements(result, \"" + inputs.sourceElement + "\").iterator();");
			code.addLine("while (elementIterator.hasNext()) {");
			code.addLine("IXml element = elementIterator.next();");
			code.addLine("parentNodes.add(element.getParentElement());");
			code.addLine("}");
			code.addLine("");
			code.addLine("// iterate through each parent node containing elements to be sorted");
			code.addLine("Iterator<IXml> parentIterator = parentNodes.iterator();");
			code.addLine("while (parentIterator.hasNext()) {");
			code.addLine("IXml parent = parentIterator.next();");
			String[] segments = StringUtil.tokenize(inputs.sourceElement, "/", false);
			code.addLine("// find the elements to be sorted");
			// Only the last path segment is used, which picks the matching direct children of each
			// parent. For "Data/Rows/Row" that segment is "Row".
			code.addLine("List<IXml> elements = parent.getChildren(\"" + segments[segments.length - 1] + "\");");
		}
		else {
			code.addLine("IXml parent = result;");
			code.addLine("// find the elements to be sorted");
			code.addLine("List<IXml> elements = XmlUtil.findElements(parent, \"" + inputs.sourceElement + "\");");
		}
		code.addLine("// loop through each element to be sorted");
		code.addLine("Iterator<IXml> iterator = elements.iterator();");
		code.addLine("while (iterator.hasNext()) {");
		code.addLine("IXml element = iterator.next();");
		code.addLine("// remove the element from its parent element");
		// All matched elements are detached first and then appended in sorted order. They end up
		// after any other children of the parent.
		code.addLine("parent.removeChildElement(element);");
		code.addLine("}");
		code.addLine("// sort the list of elements");
		// Collections.sort is stable, so elements that compare equal keep their original order.
		code.addLine("Collections.sort(elements, comparator);");
		code.addLine("// loop through each element again - in the sorted order now");
		code.addLine("iterator = elements.iterator();");
		code.addLine("while (iterator.hasNext()) {");
		code.addLine("IXml element = iterator.next();");
		code.addLine("// add the element back to its parent element");
		code.addLine("parent.addChildElement(element);");
		code.addLine("}");
		// This closes the per-parent loop opened only in the multiple-sort case.
		if (multipleSort) code.addLine("}");
		code.addLine("return result;");
		code.addLine("}");
		
		sortMethod.setBody( code.toString());
		
		sortMethod.addImport( MultipleComparator.class.getName());
		sortMethod.addImport( XmlComparator.class.getName());
		sortMethod.addImport( List.class.getName());
		sortMethod.addImport( XmlUtil.class.getName());
		sortMethod.addImport( Iterator.class.getName());
		sortMethod.addImport( Collections.class.getName());
		if ( multipleSort)
			sortMethod.addImport( IdentityHashSet.class.getName());
		return sortMethod;
	}

	public Class<ISortTransform> getLJOInterface() {
		return ISortTransform.class;
	}
	
	static public interface ISortTransform {
		public IXml sort(WebAppAccess webAppAccess, IXml sourceData);
	}
	
	static public interface Constants extends TransformSort.BuilderStaticValues
	{
		
	}
	
	static public class SortInputs extends Inputs
	{
		public IXml sortBy;

		public SortInputs(BuilderInputs builderInputs, boolean isFromCoordinator)
		{
			super(builderInputs, isFromCoordinator);
			// A missing SortBy input defaults to an empty "top" element. The comparator then has
			// no entries.
			sortBy = builderInputs.getXml( "SortBy", XmlUtil.create("top"));
		}		
	}
	
	protected Inputs initInputs() { return new SortInputs( builderInputs, false); }
}
