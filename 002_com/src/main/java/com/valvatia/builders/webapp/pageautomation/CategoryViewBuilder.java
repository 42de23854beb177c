/*
 * Builds a collapsible, category-grouped view of a repeated page container by adding a linked
 * helper object, generated methods and JSP code over several generation phases. The WebApp entry
 * point acts only in Construction, where it defers this same builder call to Modification and
 * PostConstruction; the AutomationHelper entry point then branches on the current phase.
 * Construction creates the helper variable, a placeholder initializer kept in ljoInit, a page
 * dispatcher if absent and optionally a sorting categorizer. Modification fills that initializer,
 * wraps the repeated row and its cells in display-control JSP and defers a Validation pass, which
 * only adds warnings. PostConstruction places a hidden trigger input inside a form and wires its
 * onchange to toggleCategory.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.api.HTMLEventAction;
import com.valvatia.builders.webapp.api.HiddenInput;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.VisualIterator;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.util.JSPUtils;

import java.util.HashSet;
import java.util.Set;

public class CategoryViewBuilder implements PageAutomationBuilder, WebAppBuilder, IExemplar

{
	/**
		Builder constants
	 */
	public interface Constants {
		/**
		 * Input names read from builderInputs by the phase logic below.
		 */
		public static final String Name = "Name";
		public static final String Field = "Field";
		public static final String SpanColumns = "SpanColumns";
		public static final String ExpandedImage = "ExpandedImage";
		public static final String ExpandedAlternateText = "ExpandedAlternateText";
		public static final String CollapsedImage = "CollapsedImage";
		public static final String CollapsedAlternateText = "CollapsedAlternateText";
		/**
		 * When this input is false (the default), the category structure is inferred from the
		 * CategoryList entries.
		 */
		public static final String UseExplicitCategoryRows = "UseExplicitCategoryRows";
		public static final String CategoryList = "CategoryList";
		public static final String ExpandCollapseTrigger = "ExpandCollapseTrigger";
	}

	/**
		Default image files.
	 */
	public static final String DEFAULT_EXPANDED_IMAGE = "/factory/images/categoryview/expanded.gif";
	/**
	 * Default image paths for the expanded and collapsed icons.
	 */
	public static final String DEFAULT_COLLAPSED_IMAGE = "/factory/images/categoryview/collapsed.gif";


	/**
		Code that generates a unique ID by using a unique name.
	 */
  public static final String GET_NEXT_UNIQUE_ID =
    "<%= com.valvatia.webapp.IDGenerator.getNextID(webAppAccess, "
    +	"\"wpf_cv_trigger\") %>";


	/**
	 * Acts only in the Construction phase and does nothing in any other phase. There it re-queues
	 * this same builder call for Modification and PostConstruction, which reach the
	 * AutomationHelper overload below.
	 */
	public void doBuilderCall(
		GenContext genContext,
		WebApp			webApp,
		BuilderCall		builderCall,
		BuilderInputs	builderInputs)
	{
		String phase = genContext.getGenerationPhase();
		if (phase.equals("Construction")) {
			genContext.deferBuilderCall("Modification", builderCall);
			genContext.deferBuilderCall("PostConstruction", builderCall);
		}
	}

	/**
	 * Does the real work, chosen by the current generation phase. All input parsing runs on every
	 * call, so each phase recomputes the same local values, and categorySet is rebuilt for
	 * Validation. Any exception is rethrown wrapped in WrappedException.
	 */
	public void doBuilderCall(
		GenContext			genContext,
		AutomationHelper		helper,
		BuilderCall		builderCall,
		BuilderInputs	builderInputs)
	{
		try {
			WebApp webApp = helper.getWebApp();

			/* ========================================================================= **
						Read input params
			** ========================================================================= */
			String field = builderInputs.getString(Constants.Field, null);
			// Looks up the container named by the Field input. When it is missing, the error is
			// reported only at design time in Construction so it appears once, but every phase
			// still stops here.
			Container c = (Container)helper.findElement(field);
			if (c == null) {
				if (genContext.isDesignTime() && genContext.getGenerationPhase().equals("Construction")) {
						builderCall.addMessage(
							BuilderCall.SEVERITY_ERROR, 
							StringUtil.printf(Res.getString("DataPageTableBuilder.1"), field));
				}
				return;		// bomb
			}
			// find the parent Container for this Container:
			Container parent = c.getParent();
			// the var name for a row looping var for a repeat region:
			String loopVarName = c.getStringProperty("RepeatedRegionLoopVariable", 
				c.getName() + "LoopVar");
			
			String name = builderInputs.getString(Constants.Name, null);
			
			String expandedImage = builderInputs.getString(
				Constants.ExpandedImage, null);
			// Image inputs are always turned into indirect references, because their text is later
			// pasted unquoted into the generated initializer as setter arguments.
			expandedImage = webApp.generateIndirectReference(expandedImage, "String");
			
			String collapsedImage = builderInputs.getString(
				Constants.CollapsedImage, null);
			collapsedImage = webApp.generateIndirectReference(collapsedImage, "String");
			
			String expandedAltText = builderInputs.getString(
				Constants.ExpandedAlternateText, null);
			// Alternate texts are converted only when non-empty, so an empty input stays empty and
			// its setter is left out of the initializer.
			if (!StringUtil.isEmpty(expandedAltText)) {
				expandedAltText = webApp.generateIndirectReference(
					expandedAltText, "String");
			}
			
			String collapsedAltText = builderInputs.getString(
				Constants.CollapsedAlternateText, null);
			if (!StringUtil.isEmpty(collapsedAltText)) {
				collapsedAltText = webApp.generateIndirectReference(
					collapsedAltText, "String");
			}
			
			boolean doColSpan = builderInputs.getBoolean(
				Constants.SpanColumns, false);
			
			boolean inferCategoryStructure = !builderInputs.getBoolean(
				Constants.UseExplicitCategoryRows, false);
			
			IXml categoryList = builderInputs.getXml(
				Constants.CategoryList, null);
			
			String trigger = builderInputs.getString(
				Constants.ExpandCollapseTrigger, "Icon"); // Icon = default
			
			// The column text acts as a trigger only for "Both" or "Text"; the default "Icon" adds
			// no column links in Modification.
			boolean columnLinkIsTrigger = "Both".equals(trigger)||"Text".equals(trigger);
			
			
			//
			// The list of category fields as a comma-delimited string.
			//
			String categoryNames = "";
			// ...and a set, for fast query:
			Set categorySet = new HashSet();
			// Collects names whose Type is "Category", compared case-insensitively, in document
			// order. E.g. entries Region/Category, Sales/Column, Year/category give categoryNames
			// "Region,Year" and a set holding both names.
			if (categoryList != null) {
				String sep = "";
				IXml field2 = categoryList.getFirstChildElement();
				while (field2 != null) {
					if ("Category".equalsIgnoreCase(
						field2.getText("Type"))) 
					{
						categoryNames += sep + field2.getText("Name");
						sep = ",";
						categorySet.add(field2.getText("Name"));
					}
					field2 = field2.getNextSiblingElement();
				}
			}
			// In infer mode at least one category is required; with explicit category rows an
			// empty list is accepted.
			if (inferCategoryStructure && (categoryNames.length() == 0)) {
				if (genContext.isDesignTime() && genContext.getGenerationPhase().equals("Construction")) {
					builderCall.addMessage(
						BuilderCall.SEVERITY_ERROR,
						Res.getString("CategoryViewBuilder.No_categories_found"));
				}
				return;		// bomb
			}
			
						
			/* ========================================================================= **
						Add the LnJO and its initializer method (Construction phase).
			** ========================================================================= */
			String ljoClass = "com.valvatia.builders.webapp.pageautomation.CategoryViewHelper";
			String ljoName = name;
			// Both a null and an empty Name fall back to "categoryViewHelper", which becomes the
			// variable name and the prefix of its initializer method.
			if ((ljoName == null) || (ljoName.length() == 0)) ljoName = "categoryViewHelper";
			String phase = genContext.getGenerationPhase();
			if ("Construction".equals(phase)) { /* ********* Construction **** */
				// The linked variable is created by calling the initializer, whose body is only a
				// null-returning stub until the Modification branch replaces it through the
				// ljoInit field.
				Variable ljo = webApp.addLinkedObjectVariable(ljoName, ljoClass);
				ljoInit = webApp.addMethod(ljoName + "Initializer");
				ljoInit.setReturnType(ljoClass);
				// we will fill in the body later (Modification phase).
				ljoInit.setBody("{ return null; }");
				ljoInit.setVisibility(WebAppObject.NEVER_VISIBLE);
				ljo.setInstantiateMethod(ljoInit.getName());
				ljo.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
				
					// make sure there is a _pageDispatcher method.  If not create it, hiding it.
				if (webApp.getAction("_pageDispatcher") == null) {
					Method dispatcher = webApp.addMethod("_pageDispatcher");
					dispatcher.setReturnType("void");
					dispatcher.setBody("{\n"
						+ "    com.valvatia.webapp.JSPSupport.dispatch(webAppAccess);\n"
						+ "}");
					dispatcher.setHidden(true);
				}
	
				/* --------- categorizer method ---------- */
				String dataCategorization = builderInputs.getString("DataCategorization", "None");
				// A categorizer is generated only in infer mode, with DataCategorization other
				// than "None", and when the parent container has a data source string.
				if (inferCategoryStructure && !"None".equals(dataCategorization)) {
					if (parent != null) {
						String dataSource = parent.getDataSourceString();
						if (dataSource != null) {
							IXml categorizationTypes = builderInputs.getXml(
								"CategorizationTypes", XmlUtil.create("Empty"));
							// Wraps the data source as "${...}" so generateIndirectReference can
							// turn it into an expression for the generated code.
							dataSource = StringUtil.strcat("${", dataSource, "}");
							String[] cats = StringUtil.tokenize(categoryNames, ",", false);
							String catCode = "";
							String typesCode = "";
							
							String sep = "";
							// For each category, looks up its sort type by Name in
							// CategorizationTypes and uses "CaseInsensitive" when none is given.
							// E.g. Region typed "Date" and Year unlisted give catCode
							// "\"Region\",\"Year\"" and typesCode "\"Date\",\"CaseInsensitive\"".
							for (int i = 0;  i < cats.length;  i++) {
								String type = null;
  							IXml catType = categorizationTypes.getFirstChildElement();
		  					for ( ;  catType != null;  catType = catType.getNextSiblingElement()) {
		  						if (cats[i].equals(catType.getText("Name"))) {
		  							type = catType.getText("Type");
		  							break;
		   						}
		   					}
		   					if ((type == null) || (type.length() == 0))
		   						type = "CaseInsensitive";
	 							catCode 	= StringUtil.strcat(catCode, sep, "\"", cats[i], "\"");
	 							typesCode = StringUtil.strcat(typesCode, sep, "\"", type, "\"");
	 							sep = ",";
							}
							String categorizerMethodName = StringUtil.strcat(name, "Categorizer");
							// When name is empty the concatenation is just "Categorizer", so a
							// fixed fallback method name is used instead.
							if (categorizerMethodName.equals("Categorizer"))
								categorizerMethodName = "categoryViewCategorizer";
							String prevDataFieldName = StringUtil.strcat(name, "PrevData");// "prev" catter variable 
							
							Method categorizer = webApp.addMethod(categorizerMethodName);
							categorizer.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
							String dateFormat = builderInputs.getString("DateFormat", null);
							dateFormat = webApp.generateIndirectReference(dateFormat, "String");
							// A missing date format is written as the literal null so the
							// generated declaration stays valid Java.
							if (dateFormat == null) dateFormat = "null";
							
							String sortCall  = StringUtil.strcat(
								"    String sortBy[] = new String[] {", catCode, "};\n" +
								"    String dataType[] = new String[] {", typesCode, "};\n" +
								"    String dateFormat = ", dateFormat, ";\n" +
								"    com.valvatia.builderutilities.PageAutomationRuntime.sortXml(data, sortBy, dataType, dateFormat);\n");

							// The generated method sorts the data in place by the category
							// columns, but skips the sort when the data object is the same
							// instance it sorted last time, compared with ==.
							String categorizerBody = 
							 StringUtil.strcat(
							  "{\n    IXml data = (IXml)", webApp.generateIndirectReference(dataSource, "Object"), ";\n" +
								"    if (data == ", prevDataFieldName, ") return;\n", 
								sortCall, 
								"    ", prevDataFieldName, " = data;\n}"
							);
							// Text placed after the method body's closing brace declares the field
							// that remembers the last sorted data, starting as null so the first
							// call always sorts.
							categorizerBody = StringUtil.strcat(categorizerBody, "\nIXml ", prevDataFieldName, " = null;\n");
							categorizer.setBody(categorizerBody);							

							// With "Auto" the categorizer runs on every page load; with any other
							// non-"None" value it is generated but not registered here.
							if ("Auto".equals(dataCategorization)) {
								Page pg = c.getPage();
								pg.addEventListener("OnPageLoad", categorizer.getName());
							}
						}
					}
				}	// end categorizer method
						
			} 
			
			else if ("PostConstruction".equals(phase)) { /* ***** PostConstruction **** */
				// add toggleCategory code, etc.
		  	IXml parentElement = getContainingForm(parent.getNode());
	 			IXml child = parentElement.getFirstChildElement();
				
				// The scriptlet declares a JSP local named after the helper variable and gives it
				// a fresh trigger ID. It must come before the hidden input, whose name and id read
				// that local.
				String ljoInitCode = 
					"<% com.valvatia.builders.webapp.pageautomation.CategoryViewHelper " + ljoName + " = " +
						"(com.valvatia.builders.webapp.pageautomation.CategoryViewHelper)" +
						"webAppAccess.getVariables().getObject(\"" + ljoName + "\");\n" +
					ljoName + ".setTriggerID(" + 
					"com.valvatia.webapp.IDGenerator.getNextID(webAppAccess, " +
					"\"wpf_cv_trigger\")); %>";
				JSPUtils.insertCodeAsFirstChild(parentElement, ljoInitCode);

				//
				// make a hidden input in the page, to hold the trigger ID value
				//

				IXml triggerElement = XmlUtil.create("input");
				triggerElement.setAttribute("type", "hidden");
				String getID = "<%= " + ljoName + ".getTriggerID() %>";
				triggerElement.setAttribute("name", getID);
				triggerElement.setAttribute("id", getID);
				// Inserting before the child captured earlier puts the input after the scriptlet
				// just added as first child, keeping the declaration ahead of its use.
				if (child != null) parentElement.insertBefore(triggerElement, child);
				else parentElement.addChildElement(triggerElement);
				// hook it up to a HiddenInput builder call
				PageLocation hiddenLoc = PageLocationConstructor.createPageLocation(parent.getPage(), triggerElement);
				// Registers the inserted element as a hidden input through a nested builder call
				// at the same page location.
				HiddenInput hidden = new HiddenInput(builderCall, genContext);
				hidden.setPageLocation(hiddenLoc);
				hidden.invokeBuilder();
				// hook up HTMLEventAction, to make the method toggleCategory be
				// dispatched.
				HTMLEventAction eventAction = new HTMLEventAction(builderCall, genContext);
				// A form-type action on the input's onchange event dispatches the helper's
				// toggleCategory method and renders the outer page.
				eventAction.setPageLocation(hiddenLoc);
				eventAction.setAction(ljoName + ".toggleCategory");
				eventAction.setActionType("form");
				eventAction.setEventName("onchange");
				eventAction.setRenderOuterPage(true);
				eventAction.invokeBuilder();
			} 

			else if ("Validation".equals(phase)) { /* ********* Validation **** */
				/* warn of the interaction between this and paging */
				try {
					Container data = parent;
					// The override is expected to start with "Variables/", and the remainder names
					// the variable checked for paging properties. When it is null, shorter or
					// names no variable, the resulting exception is swallowed and no warning is
					// added.
					String path = data.getDataSourceOverride();  // e.g. "Variables/fdsypwxokt"
					path = path.substring("Variables/".length());
					Variable var = webApp.getVariable(path);
					if ((var.getProperty("valvatia.IsPagingSourceVariable") != null)||
						var.getProperty("valvatia.IsPagingDataVariable") != null) 
					{
						String message = Res.getString("CategoryViewBuilder.Using_paging_with_categorization_is_not_recommended");
						builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
					}
				} catch (Exception ee) { 
					// might not be initted yet
				}
				
				/* warn of the interaction between category columns and drill-downs */
				VisualIterator i = new VisualIterator(c);
				// Warns for each category column whose markup contains an anchor tag, checked only
				// by the text "<A" or "<a", and appends the column name to the message.
				while (i.hasNext()) {
					Element child = i.next();
					// only care about "category" elements:
					if (!categorySet.contains(child.getName())) continue;					
					IXml node = child.getNode();
					if (node == null) continue;
					String nodeHTML = node.toString();
					if (nodeHTML == null) continue;
					if ((nodeHTML.indexOf("<A") >= 0) || (nodeHTML.indexOf("<a") >= 0)) {		// drills not good in category cols
						String message = Res.getString("CategoryViewBuilder.Link_in_category_column");
   					message += " (" + child.getName() + ")";
						builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
					}
				}
				
			}
			
			else { /* ********* Modification **** */
				//
				// defer the validation checks
				genContext.deferBuilderCall("Validation", builderCall);

				//
				// Fill in the body of the LnJO's initializer method.
				//
				StringBuffer body = new StringBuffer(512);
				// Generates the initializer body that builds and configures the helper. E.g. with
				// default names it emits ljo.setName("categoryViewHelper") and
				// ljo.setCategoriesToInfer("Region,Year").
				body.append("{\n");
				body.append("    ").append(ljoClass).append(" ljo = new ")
					.append(ljoClass).append("();\n");
				body.append("    ljo.setName(\"").append(ljoName).append("\");\n");
	
				// add other setup info needed by the LnJO
				body.append("    ljo.setLoopVarName(\"").append(loopVarName).append("\");\n");
				body.append("    ljo.setExpandedImage(").append(expandedImage).append(");\n");
				body.append("    ljo.setCollapsedImage(").append(collapsedImage).append(");\n");
				if (!StringUtil.isEmpty(expandedAltText))
					body.append("    ljo.setExpandedAltText(").append(expandedAltText).append(");\n");
				if (!StringUtil.isEmpty(collapsedAltText))
					body.append("    ljo.setCollapsedAltText(").append(collapsedAltText).append(");\n");
				body.append("    ljo.setInferCategoryStructure(").append(inferCategoryStructure).append(");\n");
				body.append("    ljo.setCategoriesToInfer(").append("\"").append(categoryNames).append("\"").append(");\n");
				body.append("    ljo.setExpandCollapseTrigger(").append("\"").append(trigger).append("\"").append(");\n");

				// add the column info
				body.append("    java.util.List cols = ljo.getColumnNames();\n");
				body.append("    java.util.Map colMap = ljo.getColumnMap();\n");
				VisualIterator i = new VisualIterator(c);
				// Records every visual element that has a node as a column, in visual order. A
				// path mapping is added only when its data source extension is non-empty and
				// differs from the name, e.g. column "Price" with path "Item/Price".
				while (i.hasNext()) {
					Element child = i.next();
					IXml node = child.getNode();
					if (node == null)
						continue;
	
					String colName = child.getName();
					body.append("    cols.add(\"").append(colName).append("\");\n");
					String colPath = child.getDataSourceExtension();
					if (!StringUtil.isEmpty(colPath) && !colPath.equals(colName)) {
						body.append("    colMap.put(\"").append(colName).append("\",\"")
						.append(colPath).append("\");\n");
					}					
				}
				
				body.append("    return ljo;\n}");
				// ljoInit was set in the Construction branch, so this relies on Construction
				// having run earlier on this same builder instance.
				ljoInit.setBody(body.toString());
				
				//
				// modify the container HTML
				//
				IXml row = c.getRepeatNode();
				// Without a repeated row there is nothing to wrap, so the per-element display code
				// below is skipped.
				if (row == null) return;
	
				// declare a Boolean flag before the row, used by the display tests below.
				String showVarName = StringUtil.strcat(c.getName(), "ShowThisElement");				
				// Both insertions land directly before the row in call order, so the Boolean flag
				// is declared ahead of and outside the generated while loop.
				insertCodeBefore(row, StringUtil.strcat("<% Boolean ", showVarName, 
					" = new Boolean(true); %>"));
	
				// Each generated test compares a call result against this true Boolean, so content
				// is shown only when the result equals Boolean true; a null result counts as
				// false.
				String ifTruePfx = StringUtil.strcat("<% if (", showVarName, ".equals(");
				
				// make sure package is imported
				JSPUtils.addImportsDirective(c.getPage(), 
					"com.valvatia.builders.webapp.pageautomation.CategoryViewRowHelper");
				// add the code that drives the loop
				String rowHelper = StringUtil.strcat(name, "CategoryViewRowHelper");
				// The row is emitted once per pass of a loop driven by a row helper bound to the
				// helper variable, and the code after the row closes both the loop and its
				// enclosing block.
				String preCode = StringUtil.strcat("<% { CategoryViewRowHelper ", rowHelper,
					" = new CategoryViewRowHelper(webAppAccess, \"",
					ljoName + "\"); while (" + rowHelper + ".doRowDisplay()) { %>\n");
					
				insertCodeBefore(row, preCode);
				
				String postCode = "<% } } %>";
				
				insertCodeAfterEndTag(row, postCode);
				
				//
				// For each Dataview-controlled element, add code to control
				// its display.
				//
				i = new VisualIterator(c);
				while (i.hasNext()) {
					Element child = i.next();
	
					IXml node = child.getNode();
					if (node == null)
						continue;
						
					// Walks up from the element toward the row to the nearest td, gives it a
					// runtime colspan and wraps it in a showSpannedCol test. The walk stops at the
					// row, at the top, or after the first td found.
					if (doColSpan) {
						//
						// create the colspan
						//
						IXml td = node;
						while ((td != null) && (td != row)) {
							if (td.getName().equalsIgnoreCase("td")) {
								String colspan = "<%= webAppAccess.callMethod(\"";
								colspan = StringUtil.strcat(colspan, ljoName,
									".getColSpan\", \"", child.getName(), "\") %>");
								td.setAttribute("colspan", colspan);
									
								insertCodeBefore(td, StringUtil.strcat(ifTruePfx,
									"webAppAccess.callMethod(\"", ljoName, 
									".showSpannedCol\", \"", child.getName(), "\"))) { %>"));
					  		insertCodeAfterEndTag(td, "<% } %>");
					  		break;
					  	}
  						td = td.getParentElement();
						}
	 				}
	
	
					//
					// Add display control:
					//
					
					insertCodeBefore(node, StringUtil.strcat(ifTruePfx, 
						"webAppAccess.callMethod(\"", ljoName, 
						".showDefaultCell\", \"", child.getName(), 
						"\", out))) { %>"));
				  insertCodeAfterEndTag(node, "<% } %>");
				  
				  // For the text trigger modes, the element's content is bracketed by the start
				  // and end of an expand/collapse link written at runtime.
				  if (columnLinkIsTrigger) {
				  	JSPUtils.insertCodeAsFirstChild(node, StringUtil.strcat(
				  		"<% webAppAccess.callMethod(\"", ljoName, 
				  		".makeColumnExpandCollapseLink\", out); %>"));
				  	JSPUtils.insertCodeAsLastChild(node, StringUtil.strcat(
				  		"<% webAppAccess.callMethod(\"", ljoName, 
				  		".makeColumnExpandCollapseLinkEndTag\", out); %>"));
				  }				 
				  
				}			
			}
		}
		catch (Exception ee) { throw new WrappedException(ee); }
	}
	
	/**
		Ensures that the given element has a parental form as an ancestor, wrapping
		something in a form if it is not already.  There may be 0 or more 
		intermediate elements between the result element and the original element.
		
		@param el The element that needs form protection
	 */
	private IXml getContainingForm(IXml el) {
		// The loop checks only elements that have a parent, so the root itself is never matched as
		// form or body. A form ancestor is returned as is; otherwise the nearest body's content,
		// or else the root's content, goes into a new form.
		IXml container = el;
		while (container.getParentElement() != null) {
			String tagName = container.getName().toLowerCase();
			if (tagName.equals("form")) return container;
			if (tagName.equals("body")) {
				// wrap the body with the form
				return wrapInForm(container, true);
			}
			container = container.getParentElement();
		}	
		// no form or body found; wrap the content of the root
		return wrapInForm(container, true);
	}
		
	/**
		Wraps the original element in a contained form.  If skipRoot is true,
		the content of the element is moved into the form, which becomes the
		element's child.  Otherwise, the form will replace the original elem
		in the tree, and the original element will be a child of the new form.
		
		@return The newly constructed form
	 */
	
	private IXml wrapInForm(IXml el, boolean skipRoot) {
		// Both callers here pass skipRoot as true. In that case the element's content moves into a
		// new POST form, which is then added under the element, so the element keeps its place in
		// the tree.
		IXml form = XmlUtil.create("form");
		form.setAttribute("method", "POST");
		if (skipRoot) {
			form.moveContent(el);
			el.addChildElement(form);
		}
		else {
			el.getParentElement().insertBefore(form, el);
			form.addChildElement(el);
			el.getParentElement().removeChildElement(el);
		}
		return form;
	}

	/**
	 * Inserts the code as a raw text node just before the element, as its previous sibling; the
	 * element must have a parent.
	 */
	private static void insertCodeBefore(IXml element, String code) {
		IXml codeNode = XmlUtil.createRawTextElement(code);
		IXml parent = element.getParentElement();
		parent.insertBefore(codeNode, element);
	}

	/**
	 * Places the code right after the element by inserting before its next sibling element, or
	 * appends it as the last child when there is none.
	 */
	private static void insertCodeAfterEndTag(IXml element, String code) {
		IXml codeNode = XmlUtil.createRawTextElement(code);
		IXml parent = element.getParentElement();
		IXml sibling = element.getNextSiblingElement();		
		if (sibling != null) {
			parent.insertBefore(codeNode, sibling);
		}
		else {
			parent.addChildElement(codeNode);
		}
	}
  
 
	/* ---------------------------------------------------- **
		Exemplar interface
	** ---------------------------------------------------- */
	public Object newInstance() {
		// Each new instance starts with its own empty ljoInit.
		return new CategoryViewBuilder();
	}

	/**
	 * Placeholder initializer method created in Construction and filled in Modification; it links
	 * the two phases on this instance.
	 */
	private Method ljoInit;


}
