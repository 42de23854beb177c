package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Applies the commands of an "xmlmapper" document to the XML held in a webapp variable: source
 * elements are copied under destination paths, and child action lists run for each copy.
 */
public class XMLTransformMethods implements IExemplar
{
	private WebAppAccess _wa;

	public XMLTransformMethods()
	{		
		_wa = null;
	}

	public Object newInstance()
	{
		return new XMLTransformMethods();
	}

    //method params:
    //cmds - xml string containing the mapping rules
    //targetVar - the name of the variable that refers to the input/target xml
    //returns the modified xml
	public IXml invoke(WebAppAccess webapp, String cmds, String targetVar)
	{
		try
		{
			// This is set before sources are resolved, so getSourceObj calls methods on this
			// webapp. While it is null, as when run from main, the stub resolver answers instead.
			_wa = webapp;
			IXml target = _wa.getVariables().getXml(targetVar);
			invokez(cmds,target);
			return target;
		}
		catch(Exception ex)
		{
			// Any failure, including a wrong root element name, reaches the caller wrapped.
			throw new WrappedException(ex);
		}		
	}

	private void invokez(String cmds, IXml target) throws IOException, Exception
    {
		IXml allCmds = XmlUtil.parseXml(cmds);
		if(!allCmds.getName().equals("xmlmapper"))
		{
			throw new IllegalArgumentException("commands fed to XMLTransform must have a \"xmlmapper\" top level element name");
		}

		// Finds the "top" element that holds a command named actionList_main; ".." steps up from
		// that command to its list. When nothing matches, applyActionList gets null and the target
		// is left unchanged.
		IXml mainActionList = allCmds.findElement("top/command[name='actionList_main']/..");
		applyActionList(allCmds,mainActionList, target,null,null);
	}

	/*
	 * allCmds is the entire command xml
	 * actionList is the actionlist to apply
	 * target is target xml and sourceparentel is the source parent element
	 */
	private void applyActionList(IXml allCmds, IXml actionList, IXml target, IXml parentSourceEl,IXml parentTargetEl)
	{
		if(actionList == null)
		{
			return;
		}
		Iterator commandsIter = actionList.getChildren("command").iterator();
		while( commandsIter.hasNext())
		{
			IXml command = (IXml)commandsIter.next();
			applyCommand(allCmds,command,target,parentSourceEl,parentTargetEl);
		}
	}

	private void applyCommand(IXml allCmds, IXml command, IXml target, IXml sourceParentEl, IXml targetParentEl)
	{
		String source = command.getText("source");
		String dest = command.getText("dest");
		String subelement=null;
		
		// Commands lacking a dest or a source are skipped without error.
		if (dest == null || dest.equals("")) return;
		if (source == null || source.equals("")) return;
				
		// Only top-level commands split dest into a parent path and a last name, e.g.
		// "comres/output/rows/row" gives parent "comres/output/rows" and name "row". Nested
		// commands use dest as the name directly under the copy made by their parent command.
		if (targetParentEl == null)
		{
			String destEl = dest;
			String parentPath="";
			int idx=destEl.lastIndexOf("/");
			if (idx != -1)
			{
				parentPath = destEl.substring(0,idx);
				subelement = destEl.substring(idx+1);
				targetParentEl = target.findElement(parentPath);
			}
			else 
			{
				parentPath = "";
				subelement = destEl;
				targetParentEl = target;
			}
			// create the parent Node if it does not exist
			if (targetParentEl == null)
			{
				// Runs only when the parent path was not found. With no slash in dest, the parent
				// is the target itself.
				targetParentEl = target.createPath(parentPath);
			} 
		}
		else 

		{
			subelement = dest;
		}
				
		// A String result is read as a path relative to the current source parent, and an IXml is
		// widened to its same-named following siblings. Null or any other type maps nothing.
		Object sourceObj = getSourceObj(source); // -- find the method call and execute
		if (sourceObj instanceof String)
		{
			// -- search current repository
			sourceObj = sourceParentEl.findElement((String)sourceObj);
		}
		if (sourceObj instanceof IXml)
		{
			IXml ixml = (IXml)sourceObj;
			// Without this, a resolver returning the first of several repeated elements would map
			// only that one.
			sourceObj = getAllSiblings(ixml);
		}
		if (sourceObj instanceof IXml)
		{
			applyElementandActionList(allCmds,command,target,targetParentEl,subelement,(IXml)sourceObj);
		}
		else if(sourceObj instanceof List)
		{// source is a list of source elements
			Iterator iter = ((List)sourceObj).iterator();
			while(iter.hasNext())
			{
				// Each source element gets its own copy under the same target parent, and the
				// child action list runs once per element.
				applyElementandActionList(allCmds,command,target,targetParentEl,subelement,(IXml)iter.next());
			}
		}
	} 

	private void applyElementandActionList(IXml allCmds, IXml command, IXml target, IXml targetParentEl,
											String subelement, IXml sourceEl)
	{

		IXml newParent = addSourceElementToTarget(command,sourceEl,targetParentEl,subelement);
		String alname = command.getText("childActionList");
		if(alname != null && !alname.equals(""))
		{
			// Child lists are looked up by command name across the whole command document, the
			// same way as actionList_main.
			IXml actionList = allCmds.findElement(new StringBuffer("top/command[name='").append(alname).append("']/..").toString());
			// The source element and its new copy become the parents for the nested commands.
			applyActionList(allCmds,actionList, target, sourceEl, newParent);
		}
	}

	/*
	 * Method: getAllSiblings
	 * Collects the following siblings with the same name; returns a list if there
	 * are any next siblings, otherwise the element itself
	 */
	private Object getAllSiblings(IXml ixml)
	{
		// Returns the element itself when no element follows it. Otherwise it returns a Vector
		// that starts with it and adds every later sibling of the same name; differently named
		// siblings are passed over, not treated as an end.
		IXml nextsib = ixml.getNextSiblingElement();
		if(nextsib != null)
		{
			//there are next siblings
			Vector v = new Vector();
			v.add(ixml);
			while(nextsib != null)
			{
				if(nextsib.getName().equals(ixml.getName()))
				{
					v.add(nextsib);
				}
				nextsib = nextsib.getNextSiblingElement();
			}
			return v;
		}
		return ixml;
	}

	/*
	 * Method: getSourceObj
	 * Resolves the source by calling the named method, or the test stub when no webapp is set
	 */
	private Object getSourceObj(String name)
	{
		if(_wa == null)
		{
			try
			{
				return stubgetvalue(name);
			}
			catch(Exception ignored)
			{
				// In stub mode a failure resolves to null, so the command maps nothing.
				System.out.println(new StringBuffer("caught exception (ignored):").append(ignored.toString()).toString());
				return null;
			}
		}
		else
		{
			return _wa.callMethod(name);
		}
	}


	private IXml addSourceElementToTarget(IXml cmd, IXml sourceEl,IXml targetParentEl,
                                          String subElement)
	{
		String targetElementName = subElement;
		// The clone is attached, then renamed to the destination name. A "sourcesubelements" value
		// other than "copy" strips its children; when the value is absent, they are kept.
		IXml el = sourceEl.cloneElement();
		targetParentEl.addChildElement(el);
		el.setName(targetElementName);
		String prune = cmd.getText("sourcesubelements");
		if(prune != null && !prune.equals("copy"))
		{
			el.removeChildren();
		}
		// Text is copied from the source after any pruning, so a pruned copy still carries the
		// source text.
		el.setText(sourceEl.getText());
		String methodName = cmd.getText("modify");
		if(methodName != null)
		{
			methodName = methodName.trim();
		}
		// The modify method gets the new element and its source, and runs only when a webapp is
		// set.
		if(methodName!= null && !methodName.equals("") && _wa != null)
		{
			_wa.callMethod(methodName,el ,sourceEl);
		}
		return(el);
	}

	
	private Object stubgetvalue(String name) throws IOException
	{
		//returns one xml element for _IRResolver_1
		//returns String for _IRResolver_3 and _IRResolver_4
		//returns null for _IRResolver_2 and any other name

		if(name.equals("_IRResolver_1"))
		{
			IXml parent = XmlUtil.parseXml("<ListOfAssetMgmt><AssetMgmt-Asset><ProductName>Sample Product One</ProductName></AssetMgmt-Asset><AssetMgmt-Asset><ProductName>Sample Product Two</ProductName></AssetMgmt-Asset><AssetMgmt-Asset><ProductName>Sample Product Three</ProductName></AssetMgmt-Asset></ListOfAssetMgmt>");
			return parent.findElement("AssetMgmt-Asset");
		}

		if(name.equals("_IRResolver_3") || name.equals("_IRResolver_4"))
		{
			return "ProductName";
		}
		
		if(name.equals("_IRResolver_2"))
		{
			return null;
		}
		return null;
		
	}




	private static String _cmds = "<xmlmapper><top><command><targetsubelements>create empty</targetsubelements><sourcesubelements>process</sourcesubelements><dest>comres/output/rows/row</dest><name>actionList_main</name><source>_IRResolver_1</source><modify>setName</modify><childActionList>actionList_comres_output_rows_row</childActionList></command><command><source>_IRResolver_2</source><dest>comres/input/organisation</dest><name>actionList_main</name><modify /></command></top><top><command><source>_IRResolver_3</source><dest>package</dest><name>actionList_comres_output_rows_row</name></command></top></xmlmapper>";
	private static String _target = "<comres />";
 
	public static void main(String[] args)
	{
		try
		{
			XMLTransformMethods m = new XMLTransformMethods();
			IXml res = XmlUtil.parseXml(_target);
			m.invokez(_cmds, res);
		}
		catch(Exception ex)
		{
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

	}



}
