/*
 * Declares the contract that page generation code calls on a runtime agent: emitting method-call
 * code and JSP for containers, leaves and page references, building HTML nodes and tables, wiring
 * paging, repeaters, column sorting and calculators, error text, next actions, add and remove row
 * methods, and final page processing. The interface holds no state of its own. The form tag that
 * getFormTag returns tells generators how to find the page's form element, and defaultFormTagInfo
 * is a ready-made instance of that description.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public interface RuntimeAgent {

	/**
	 * Interface fields are implicitly public, static and final, so these constants need no
	 * instance and the explicit modifiers change nothing.
	 */
	static final int fpptDURING_POSTCONSTRUCTION = 1;
	static final int fpptAFTER_POSTCONSTRUCTION = 2;
	
	public String createMethodCallCode(String methodName, String[] params);
	/**
	 * Overloaded with the Leaf form below; Java picks the overload at compile time from the
	 * declared type of the argument, not from its runtime class.
	 */
	public boolean generateJSP(Container data, GenContext genContext, String methodCall);
	public void insertText(IXml element, String text, Element ele, GenContext con);
	public boolean generateJSP(Leaf data, GenContext genContext, String methodCall);
	public void prepareToGenerateJSP(PageReference data, GenContext genContext);
	public boolean generateNode(Container data, IXml htmlGroup, int genMode);
	public boolean constructHorizontalTableWithoutSample(Container data, IXml htmlGroup);
	public boolean createDataAccessorMethod();
	public String invokePaging(Container data, GenContext genContext, String armTriggerInputName);
	public void invokeRepeater(Container data, GenContext genContext, PageLocation data2, String armTriggerInputName);
	public void invokeAttributeSequencer(BuilderCall data, GenContext genContext, String armTriggerInputName, PageLocation data2, String command, String value);
	public void invokeColumnSorting(Leaf data, String armTriggerInputName, GenContext genContext);
	/**
	 * This overload carries two referenced columns, a custom label and a format, which suits
	 * calculations over two columns; the overload below takes a single referenced column.
	 */
	public void invokeColumnCalculator(Leaf data, String calculatorType, String operation, String referencedColumnZero, String referencedColumnOne, String customLabel, String number, String format, PageLocation data2, GenContext genContext);
	public void invokeColumnCalculator(Leaf data, String calculatorType, String referencedColumn, String number, PageLocation data2, GenContext genContext);
	public void handleEmptyDataProcessing(Container data, GenContext genContext, String instanceInMethod, 
			PageLocation detailAreaLocation,  PageLocation locationForTemplate, String armTriggerInputName);
	public void prepareForRepeatedInputFields(Container data, GenContext genContext, PageLocation data2, String armTriggerInputName);
	public void validatorAndFormatterProcessing(PageReference data);
	public void provideAlternatingStylesOnTableRows(Container data, GenContext genContext);
	public FormTagInfo getFormTag();
	public void prepareCombinedErrorText(PageReference data, GenContext genContext, String errorHandling, IXml htmlGroup);
	public void constructErrorVariable(PageReference data, String saveCancelDeleteProcessing);
	public void createNextAction(PageReference data, GenContext genContext, String saveCancelDeletion, IXml htmlGroup, String templateName);
	public void createAddRowMethod(Container data);
	public void createRemoveRowMethod(Container data, String templateName, int whichversion, boolean tableIsFirstRow, String tableId);
	public void preprocessDataPageReference(Container data);
	public void finalProcessPage(PageReference data, GenContext ctx);
	public int finalProcessPageTiming();

	public static final int NO_DELETE_METHOD = 0;
	public static final int DELETE_METHOD_BYORDINAL = 1;
	public static final int DELETE_METHOD_BYKEY = 2;

	/**
	 * Default lookup: a tag named "form", matched without case sensitivity and identified by its
	 * "name" attribute. Its fields are public and not final, so a change to this shared instance
	 * is seen by every caller that uses the default.
	 */
	public static final FormTagInfo defaultFormTagInfo = new FormTagInfo("form", false, "name");


	public static final String RUNTIME_AGENT_CLASS_NAME = "valvatia.RuntimeAgent.class"; // this is the name of the Properties entry
	
	
	/**
	 * Plain holder whose three public fields are set only by the constructor; it defines no equals
	 * or hashCode, so two instances with equal fields still compare unequal.
	 */
	public static class FormTagInfo {
		// for finding the <form> tag in the HTML pages.
		public String tagName;
		public boolean isCaseSensitive;
		public String identifyingAttribute;
		public FormTagInfo(String name, boolean isCaseSens, String attribute) {
			tagName = name;
			isCaseSensitive = isCaseSens;
			identifyingAttribute = attribute;
		}
	}
	
}
