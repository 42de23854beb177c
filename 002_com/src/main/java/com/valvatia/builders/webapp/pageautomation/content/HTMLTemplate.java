package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.builders.webapp.ImportedPageBuilder;
import com.valvatia.builders.webapp.UniqueClientSideIDBuilder;
import com.valvatia.builders.webapp.api.UniqueClientSideID;
import com.valvatia.builders.webapp.methods.ContentHelper;
import com.valvatia.builders.webapp.methods.HTMLImporter;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.parser.ParserException;
import com.valvatia.webapp.Page;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds named template constructs, keyed by each node's "name" attribute, and looks them up from
 * most to least specific. lastMatchWasByName reports the most recent lookup.
 */
public class HTMLTemplate
{
	private static final String ID_ATTR = "id";
	private static final String UID_PREFIX = "UID";
	private static final String STYLE_SHEET_HINT  = "StyleSheetHint";
	private static final String DESIGN_VIEW_STYLE_SHEET  = "DesignViewStyleSheet";

	public GenContext getGenContext() {return genContext;}
	public void setGenContext(GenContext x) {genContext = x;}
	private GenContext genContext;
	private boolean bLastMatchWasByName = false;

	public boolean lastMatchWasByName()
	{
		return bLastMatchWasByName;
	}

	public HTMLTemplate(GenContext genContext)
	{
	    setGenContext(genContext);
	}

	/**
	 * Every node with a non-empty name is added. On duplicate names the last one walked wins. The
	 * map is never cleared, so a second template adds to or overrides the first.
	 */
	public void setTemplate(IXml template)
	{
		// Add all of the named elements to the map
		XmlTreeWalker tw = new XmlTreeWalker(template);
		IXml node = tw.getCurrent();
		while (node != null)
		{
			String name = node.getAttribute("name");
			if (name != null && name.length() != 0)
			{
				namedConstructs.put(name, node);
			}
			node = tw.getNext();
		}
	}

	/**
	 * Returns null on success, otherwise a localized message. Parser, missing-file and I/O errors
	 * are caught; any other exception propagates. The dependency is registered only after a
	 * successful import.
	 */
	public String setTemplate(String templateFilename)
	{
		String errorMessage = null; // Assume no error occurs

		try
		{
		    String serverURL = ImportedPageBuilder.getServerURL(genContext);
		    String appContext = ImportedPageBuilder.getApplicationContextPath(genContext);

			HTMLImporter importer = new HTMLImporter();
			importer.setUseURLMapperForContextURL(ImportedPageBuilder.getUseURLMapperForContextURL());
			importer.setServerURL(serverURL);
			importer.setAppContext(appContext);
			importer.setURL(templateFilename);
			importer.setParseAll(true);
			importer.setAddBaseTag(false);
			importer.setConvertURLs(false);
		    importer.setOmitAppContext(true);
			importer.invoke();
			IXml doc = importer.getDocument();

			// Add the template to our dependencies
			genContext.addDependency("File", templateFilename);

			// calculate absolute URLs from the relative ones
			String contextURLCode = StringUtil.strcat("<%= ", importer.getCodeToCalculateContextURL(), " %>");
			// Relative URLs are rewritten around a JSP expression, e.g. "<%= code %>", so the
			// context URL is computed per request.
			ContentHelper.convertToAbsoluteURLs(doc, contextURLCode, null);
			setTemplate(doc);
		}
		catch (ParserException e)
		{
		    errorMessage = StringUtil.printf(Messages.getString("HTMLTemplate.3"), templateFilename);
		    String msg = e.getMessage();
		    if (msg != null && msg.length() != 0)
				errorMessage = StringUtil.printf(Messages.getString("HTMLTemplate.4"), errorMessage, msg);
		}
		catch (FileNotFoundException e)
		{
		    errorMessage = StringUtil.printf(Messages.getString("HTMLTemplate.5"), templateFilename); //$NON-NLS-1$
		}
		catch (IOException e)
		{
		    errorMessage = StringUtil.printf(Messages.getString("HTMLTemplate.6"), templateFilename); //$NON-NLS-1$
		}
		
		return errorMessage;
	}

	/**
	 * This map is used to hold the recipes for constructing each of the
	 * content pieces that are specific to a given content element
	 */
	private Map namedConstructs = new HashMap();

	/**
	 * Looks up a construct with successively less specific lookups.
	 * For example, if root == "Leaf" and element == {name='car',type='Text'},
	 *
	 * Lookup "LeafByName_car", then (for leaves) "Leaf_" plus the control type,
	 * then "Leaf_Text", then "Leaf"
	 * @param root Name used in template to describe this construct
	 * @param element The element that needs the named construct
	 */
	protected IXml findConstruct(String root, Element element)
	{
		IXml result = null;

		if (element != null)
		{
			// Lookup order for root "Leaf" and element "car": "LeafByName_car", then "Leaf_" +
			// control type text, then "Leaf_" + element type, then "Leaf". A null element goes
			// straight to root and leaves bLastMatchWasByName unchanged.
			String byName = StringUtil.strcat(root, "ByName_", element.getName());
			result = (IXml)namedConstructs.get(byName);
			if (result != null)
			{
				bLastMatchWasByName = true;
			}
			else
			{
				bLastMatchWasByName = false;
				if (element instanceof Leaf)
				{
					Leaf leaf = (Leaf)element;
					String controlType = leaf.chooseControlTypeText();
					// The control type is tried before the element type, so it wins when both keys
					// exist.
					result = findConstruct(root, controlType);
				}
				if (result == null)
				{
					String type = element.getType();

					result = findConstruct(root, type);
				}
			}
		}

		if (result == null)
		{
			result = (IXml)namedConstructs.get(root);
		}

		return result;
	}

	/**
	 * A null sub yields null so the caller falls through to the next lookup.
	 */
	private IXml findConstruct(String root, String sub)
	{
		IXml result = null;

		if (sub != null)
		{
			String test = StringUtil.strcat(root, "_", sub);
			result = (IXml)namedConstructs.get(test);
		}

		return result;
	}

	/**
	 * This static method is used to find an named element within the template.
	 * If none is found, the default node is returned.
	 */
	public static IXml findNamedNode(String name, IXml topNode, IXml defaultNode)
	{
		IXml result = null;

		XmlTreeWalker tw = new XmlTreeWalker(topNode);
		// The walk starts with topNode itself, so it can match. Names compare ignoring case, and
		// nodes without a name never match.
		IXml node = topNode;
		while (node != null)
		{
			String nameAttr = node.getAttribute("name"); //$NON-NLS-1$
			if (name.equalsIgnoreCase(nameAttr))
			{
				result = node;
				break;
			}
			node = tw.getNext();
		}

		if (result == null)
		{
			result = defaultNode;
		}

		return result;
	}

	/**
	 * Now that a subtree has been cloned, make sure that all names and IDs in
	 * the subtree are renamed appropriately so that they are unique within
	 * the EPB context
	 * @param topNode The root of the subtree
	 * @param element The root of the builder element being transformed
	 */
	public static void renameElements(IXml topNode, Element element)
	{
	    // Get the level at which the unique IDs will be assigned
		int idGenLevel = element.getIntProperty("uniqueIDGenerationLevel", 0);

		// For level 1 and 2, everything uses the same method to create the
		// unique ID. Construct this value once
		String prefix = element.getName();
		Page page = element.getPage();
		IXml repeatElement = null;
		String pageNamePrefix = null;
		GenContext genContext = null;
		if (idGenLevel >= 1)
		{
		    genContext = element.getGenContext();
			if (genContext != null && genContext.getSourceModel() != null)
			{
				String modelID = genContext.getSourceModel().getModelID();
				// Keeps only the last path segment: "a/b/MyModel" becomes "MyModel". With no '/',
				// index -1 + 1 = 0 keeps the whole ID. With page "p1" the prefix is "MyModelp1".
				modelID = modelID.substring(modelID.lastIndexOf('/') + 1);
				pageNamePrefix = modelID + page.getName();
		    }
		    else
		    {
		        // No source model available. Cannot get page/model name
		        // So, treat as level 0
		        idGenLevel = 0;
		    }
		}
		if (idGenLevel >= 2)
		{
			// Stays null if no node is named RepeatElement. It is only used for the containment
			// test of repeated containers.
			repeatElement = findNamedNode("RepeatElement", topNode, null); //$NON-NLS-1$
		}

		// Rename the top node of the subtree
		String nameAttr = topNode.getAttribute("name");
		// The top node is renamed unconditionally: element "car", name "Row" gives "car_Row".
		nameAttr = StringUtil.strcat(prefix, "_", nameAttr);
		topNode.setAttribute("name", nameAttr);

		// Now, look through the subtree for elements with either ID or name
		// attributes that have an underscore at the beginning. This indicates
		// that these 'names' must be renamed using the prefix.
		XmlTreeWalker tw = new XmlTreeWalker(topNode);
		IXml node = topNode;
		while (node != null)
		{
			nameAttr = node.getAttribute("name");
			if (nameAttr != null && nameAttr.startsWith("_"))
			{
				// Names get only the element prefix ("_label" becomes "car_label"). Ids and "for"
				// values also get the page prefix.
				String name = prefix + nameAttr;

				node.setAttribute("name", name);
			}
			String idAttr = node.getAttribute(ID_ATTR);
			if (idAttr != null && idAttr.startsWith("_"))
			{
				// Example: pageNamePrefix "MyModelp1", prefix "car", id "_x" gives
				// "MyModelp1car_x".
				String id = StringUtil.strcat(pageNamePrefix, prefix, idAttr);
				if (idGenLevel <= 1)
				{
					// level 0 and 1 just rename the element
					node.setAttribute(ID_ATTR, id);
				}
				else
				{
					// At level 2 the literal id is dropped. A UniqueClientSideID builder call
					// named "UID" + id, located at this node, is invoked instead.
					node.removeAttribute(ID_ATTR);

					UniqueClientSideID uid = new UniqueClientSideID(element.getBuilderCall(), genContext);
					uid.initializeBuilderInputs();
					uid.setName(UID_PREFIX + id);
					PageLocation pl = PageLocationConstructor.createPageLocation(page, node);
					uid.setPageLocation(pl);

					String repeatKey = null;
					if (element.isRepeated())
					{
						// This element is itself a repeat.
						
						// Does the node lie within the repeated part?
						if (element instanceof Container)
						{
							if (XmlUtil.isContainedWithin(node, repeatElement))
							{
								repeatKey = ((Container)element).getCounterVarName();
							}
						}
					}
					else
					{
						// Is the parent or grandparent a repeat?
						Container parent;
						// && binds tighter than ||, so the grandparent is tried only when the
						// parent is absent or not repeated. In that branch parent is reassigned to
						// the grandparent, so line 310 reads the counter of whichever ancestor
						// matched.
						if ((parent = element.getParent()) != null
				          && parent.isRepeated()
						  ||
						    parent != null
				          && (parent = parent.getParent()) != null
				          && parent.isRepeated())
						{
							repeatKey = parent.getCounterVarName();
						}						
					}
					if (repeatKey != null)
					{
						repeatKey = StringUtil.strcat("${Variables/", repeatKey, "}");
						uid.setRepeatedKey(repeatKey);
					}

					// Initiate the call to the unique ID builder
					uid.invokeBuilder();


				}
			}
			String forAttr = node.getAttribute("for");
			if (forAttr != null && forAttr.startsWith("_"))
			{
				String forVal = StringUtil.strcat(pageNamePrefix, prefix, forAttr);
				if (idGenLevel <= 1)
				{
					// level 0 and 1 just rename the element
					node.setAttribute("for", forVal);
				}
				else
				{
					// Built from the same pageNamePrefix + prefix + suffix as ids, so "for" and
					// "_x" both resolve to the method named "UID" + that value and stay paired
					// with the generated id.
					String methodName = UID_PREFIX + forVal;
					node.setAttribute("for",UniqueClientSideIDBuilder.buildMethodCallForPageInsert(methodName));
				}
			}
			node = tw.getNext();
		}
	}

	public String getStyleSheetReference(boolean designer) {
		String result = null;

		String ref = designer?DESIGN_VIEW_STYLE_SHEET:STYLE_SHEET_HINT;
		// The cast selects the Element overload. With a null element only the bare key
		// ("DesignViewStyleSheet" or "StyleSheetHint") is looked up.
		IXml construct = findConstruct(ref, (Element)null);

		if (construct != null) {
			result = construct.getText();
			result = StringUtil.safeTrim(result);
		}
		return result;
	}


	public String toString()
	{
		Collection coll = Collections.EMPTY_LIST;
		if (namedConstructs != null)
			coll = namedConstructs.keySet();
		return StringUtil.printf(Messages.getString("HTMLTemplate.19"), coll.toString());
	}
}
