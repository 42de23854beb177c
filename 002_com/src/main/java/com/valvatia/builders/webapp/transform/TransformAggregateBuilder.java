/*
 * Generates Java source for a web-app method that folds the XML row elements at a configured path
 * into one aggregated row. The rows are grouped per parent element, and each configured operation
 * becomes an Aggregator held in an AggregatorCollection. doTransformBuilderCall either generates
 * that aggregate method or, when a class name is given, adds a variable of that class and targets
 * its aggregate method. It then wraps the target in a hidden invokeBase method taking and
 * returning IXml, and builds the invoke method on top of it. AggregateInputs adds the operations
 * XML and the row-removal flag to the base inputs.
 */
package com.valvatia.builders.webapp.transform;

import com.valvatia.builders.webapp.transform.api.TransformAggregate;
import com.valvatia.builders.webapp.transform.methods.Aggregator;
import com.valvatia.builders.webapp.transform.methods.AggregatorCollection;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.IdentityHashSet;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.structures.MethodImpl;

import java.util.Iterator;
import java.util.List;

public class TransformAggregateBuilder extends SchemaMaintainingTransformBuilder
{
	@Override
	protected void doTransformBuilderCall()
	{
		//
		// Generate method that actually does the aggregate
		//
		AggregateInputs aggregateInputs = (AggregateInputs) inputs;
		
		// Holds the name of the generated method, or the "variable.aggregate" call target; either
		// one is passed to getMethodCallString for the invokeBase body.
		String aggregateMethodName = null;
		
		if (StringUtil.isEmpty(inputs.className))
		{
			Method aggregateMethod = generateAggregateMethod(webApp, aggregateInputs, schemaPath);
			
			aggregateMethodName = aggregateMethod.getName();
			
		}
		else
		{
			// With a class name, no aggregate code is generated; the variable named from
			// inputs.name plus "_LJO" supplies the aggregate method declared by
			// IAggregateTransform.
			Variable variable = addUniqueLJO(webApp, inputs.name + "_LJO", inputs.className);
			
			aggregateMethodName = variable.getName() + ".aggregate";
		}
		
		//
		// Generate the invoke_base method
		//
		Method invokeBaseMethod = generateInvokeBaseMethod(aggregateInputs, aggregateMethodName);
		//
		// Generate the invoke method
		//
		generateInvokeMethod(invokeBaseMethod.getName());

	}

	
	@Override
	protected boolean isDataRetriever()
	{
		// The superclass's answer only triggers a warning; data retrieval is always reported as
		// false.
		if (super.isDataRetriever())
		{
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING,
						Messages.getString("TransformAggregateBuilder.0")); //$NON-NLS-1$
		}
		
		// Always return false
		
		return false;
	}


	
	protected Method generateInvokeBaseMethod(AggregateInputs inputs, String aggregateMethodName)
	{
		
		// The wrapper is named from inputs.name plus "_invokeBase" and is hidden so that only the
		// invoke method built from it is exposed.
		Method invokeBaseMethod = addUniqueMethod(webApp, inputs.name + "_invokeBase", IXML_CLASS_SHORT, schemaPath);
		invokeBaseMethod.setVisibility(WebAppObject.NEVER_VISIBLE);
	
		invokeBaseMethod.addArgument("sourceData",IXML_CLASS_SHORT);
		
		CodeFormatter code = new CodeFormatter();
		
		code.addLine("{");
		code.addLine("return (IXml)" + getMethodCallString(aggregateMethodName, "sourceData") + ";");
		code.addLine("}");
		
		invokeBaseMethod.setBody(code.toString());

		return invokeBaseMethod;

		
		
	}
	
	public static Method generateAggregateMethod(WebApp webApp, AggregateInputs inputs, String schemaPath)
	{
	
		Method aggregateMethod = null;
		
		// In the coordinator case the method is a bare MethodImpl named "aggregate" and is not
		// added to webApp here; otherwise it is added to webApp, uniquely named and hidden.
		if (inputs.isFromCoordinator)
		{
			aggregateMethod = new MethodImpl("aggregate");
			aggregateMethod.setReturnType(IXML_CLASS_SHORT);
		}
		else
		{
			
			aggregateMethod = addUniqueMethod(webApp, inputs.name + "_aggregate", IXML_CLASS_SHORT, schemaPath);
			aggregateMethod.setVisibility(WebAppObject.NEVER_VISIBLE);
		}

		aggregateMethod.addArgument("sourceData", IXML_CLASS_SHORT);

		CodeFormatter code = new CodeFormatter();
		
		code.addLine("{");
		code.addLine("AggregatorCollection ac = new AggregatorCollection();");
		code.addLine("Aggregator aggregator;");
		
		// Each child of the operations XML is one aggregation; with no children the generated code
		// still builds an empty collection and adds a new row element.
		Iterator<IXml> iterator = inputs.aggregateOperations.getChildren().iterator();
		
		while (iterator.hasNext())
		{
			IXml operationXml = iterator.next();
			
			//
			// Get settings
			//
			
			String element = webApp.generateIndirectReference(operationXml.getText("Element"),"String");
			String target = operationXml.getText("Target");
		
			// An empty Target reuses the element reference already produced, so the value is
			// written back to the source path.
			if (StringUtil.isEmpty(target))
			{
				target = element;
			}
			else
			{
				target = webApp.generateIndirectReference(target,"String");
			}
			
			
			String operation = webApp.generateIndirectReference(operationXml.getText("Operation"),"String");
			String argument = operationXml.getText("Argument");
			String compareType = operationXml.getText("CompareType");
			
			// CompareType defaults to CaseInsensitive before it becomes an indirect reference, so
			// the setter always receives a value.
			if (StringUtil.isEmpty(compareType))
			{
				compareType = "CaseInsensitive";
			}
			compareType = webApp.generateIndirectReference(compareType,"String");
			
			
			
			String dateFormat = operationXml.getText("DateFormat");

			//
			// Generate code
			//
					
			code.addLine("aggregator = Aggregator.getAggregator(" + operation + ");");
			
			// Argument and DateFormat are optional, and their setters are emitted only when they
			// are non-empty.
			if (!StringUtil.isEmpty(argument))
			{
				code.addLine("aggregator.setArgument(" +  webApp.generateIndirectReference(argument,"String") + ");");
			}
			
			code.addLine("aggregator.setSourcePath(" + element + ");");
			code.addLine("aggregator.setTargetPath(" + target + ");");
			code.addLine("aggregator.setCompareType(" + compareType + ");");
			
			if (!StringUtil.isEmpty(dateFormat))
			{
				code.addLine("aggregator.setDateFormat(" + webApp.generateIndirectReference(dateFormat,"String") + ");");
			}
			
			code.addLine("ac.addAggregator(aggregator);");
		}

		code.addLine("");

	
		// First we should get all the parents we must work with. The tricky part is that the parent
		// structure that is being aggregated on could be part of the row structure. To handle this,
		// we will need to find all the unique parents of all the items in the pattern that we must
		// fold.
		
		code.addLine("IXml result = " + ( inputs.preserveSource ? "sourceData.cloneElement()" : "sourceData" )  +";");

		// The last segment names the row element, used both to collect children per parent and to
		// name the new aggregated row.
		String[] segments = StringUtil.tokenize(inputs.sourceElement, "/", false);
		
		// True only when the path has two or more slashes: for "Rows/Row" both indexes are 4,
		// giving the single-parent case, while "Top/Group/Row" gives 3 and 9, so rows are grouped
		// by parent; a path with no slash gives -1 and -1.
		boolean multipleAggregate = inputs.sourceElement.indexOf('/') != inputs.sourceElement.lastIndexOf('/');
		
		if (multipleAggregate)
		{
			code.addLine("// collect the unique set of parent nodes  for the elements to be aggregated");
			code.addLine("IdentityHashSet<IXml> parentNodes = new IdentityHashSet<IXml>();");
			code.addLine("Iterator<IXml> elementIterator = XmlUtil.findElements(result, \"" + inputs.sourceElement + "\").iterator();");
			code.addLine("while (elementIterator.hasNext()) {");
			code.addLine("IXml element = elementIterator.next();");
			code.addLine("parentNodes.add(element.getParentElement());");
			code.addLine("}");
			code.addLine("");
			code.addLine("// iterate through each parent node containing elements to be aggregated");
			code.addLine("Iterator<IXml> parentIterator = parentNodes.iterator();");
			code.addLine("while (parentIterator.hasNext()) {");
			code.addLine("IXml parent = parentIterator.next();");
			code.addLine("// find the elements to be aggregated");
			code.addLine("List<IXml> elements = parent.getChildren(\"" + segments[segments.length -1] + "\");");
		}
		else
		{
			// With one level, the whole result document acts as the parent, and the new row is
			// appended at its top level.
			code.addLine("IXml parent = result;");
			code.addLine("// find the elements to be aggregated");
			code.addLine("List<IXml> elements = XmlUtil.findElements(parent, \"" + inputs.sourceElement + "\");");
		}

		// In the multi-parent case this line falls inside the per-parent loop, so the collection
		// is reset and each parent gets its own aggregate.
		code.addLine("ac.init();");
		
		
		code.addLine("// loop through each element to be aggregated");
		code.addLine("Iterator<IXml> iterator = elements.iterator();");
		code.addLine("while (iterator.hasNext()) {");
		code.addLine("IXml element = iterator.next();");
		code.addLine("ac.addElement(element);");

		// When removal is on, the original rows are dropped and only the aggregated row remains
		// under each parent.
		if (inputs.removeRowElements)
		{
			code.addLine("// remove the element from its parent element");
			code.addLine("parent.removeChildElement(element);");
		}
		
		code.addLine("}");
		code.addLine("// create a new row element");
		code.addLine("IXml newRowElement = parent.addChildElement(\"" + segments[segments.length -1] + "\");");
		code.addLine("// write the aggregated values into the new row");
		code.addLine("ac.writeAggregatedElements(newRowElement);");
		// Closes the per-parent loop opened in the multi-parent branch, keeping the generated
		// braces balanced.
		if (multipleAggregate)
		{
			code.addLine("}");
		}
		code.addLine("return result;");
		
		code.addLine("}");
		

		aggregateMethod.setBody(code.toString());
		// These imports are needed by the generated body; IdentityHashSet is imported only when
		// the multi-parent code uses it.
		aggregateMethod.addImport(AggregatorCollection.class.getName())		;
		aggregateMethod.addImport(Aggregator.class.getName())		;
		aggregateMethod.addImport(List.class.getName())		;
		aggregateMethod.addImport(XmlUtil.class.getName())		;
		aggregateMethod.addImport(Iterator.class.getName())		;
		if (multipleAggregate) aggregateMethod.addImport(IdentityHashSet.class.getName())		;
		
		
		return aggregateMethod;


	}
	



	
	@Override
	public Class<IAggregateTransform> getLJOInterface()
	{
		// Returns the interface for the class-name path, whose aggregate method receives the
		// web-app access and the source data.
		return IAggregateTransform.class;
	}



	
	@Override
	protected TransformBaseBuilder.Inputs initInputs()
	{
		// Inputs built by this builder are never flagged as coming from a coordinator.
		return new AggregateInputs(builderInputs,false);
	}

	public static interface Constants extends TransformAggregate.BuilderStaticValues{}


	public static interface IAggregateTransform
	{
		public IXml aggregate(WebAppAccess as, IXml sourceData);
	}


	public static class AggregateInputs extends Inputs
	{
		public IXml aggregateOperations;
		public boolean removeRowElements;

		public AggregateInputs(BuilderInputs builderInputs, boolean isFromCoordinator)
		{
			super(builderInputs, isFromCoordinator);
			// A missing operations input defaults to an empty "top" element, so the loop over
			// operations runs zero times.
			aggregateOperations = builderInputs.getXml("AggregateOperations",XmlUtil.create("top"));
			// Defaults to false, keeping the original row elements next to the new aggregated row.
			removeRowElements = builderInputs.getBoolean("RemoveRowElements",false);
		}
	}

	

}
