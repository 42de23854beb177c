package com.valvatia.builders.webapp.ui;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * The XMLTransformCoordinator coordinates the Dynamic Builder used in
 * the XMLTransform builder.  The coordinator's main job is to manage 
 * command lists which manipulate the XML going into and coming out of the transform.
 * These command lists are stored in a set of Dynamic Builder inputs of type XML.
 * Each time one of these command lists is updated, all of them are combined
 * into the <code>mappingCommands</code> input.
 */
public class XMLTransformCoordinator extends WebAppBaseCoordinator
{
    // XML tags
	private static final String COMMANDS_TAG = "commands";
	private static final String MAPPING_COMMANDS_TAG = "mappingCommands";
	private static final String PROFILED_MAPPING_COMMANDS_TAG = "profiledMappingCommands";
	
	private static final String NAME_TAG = "Name";
	private static final String TARGET_VARIABLE_TAG = "TargetVariable";
	
	private static final String SOURCE_TAG = "source";
	private static final String DESTINATION_TAG = "dest";
	private static final String SOURCE_SUBELEMENTS_TAG = "sourcesubelements";
	private static final String MODIFY_TEXT_TAG = "modify";
	
    // a comma delimited list of the column tags of an action list row
	private static final String ACTION_LIST_TAGS = SOURCE_TAG + "," + DESTINATION_TAG + "," + SOURCE_SUBELEMENTS_TAG + "," + MODIFY_TEXT_TAG;
	private static final String SOURCE_HEADING = "source reference";
	private static final String DESTINATION_HEADING = "destination element";
	private static final String SOURCE_SUBTREE_HEADING = "source sub elements";
	private static final String MODIFY_TEXT_HEADING = "modification method";
	/**
	 * Choosing "process" in a row is what creates a child action list.
	 */
	private static final String SOURCE_SUBTREE_CHOICES = "prune, copy, process";

	
	/**
	 * Must equal the number of entries in ACTION_LIST_HEADINGS and ACTION_LIST_TAGS.
	 */
	private static final String ACTION_LIST_NUM_HEADINGS = "4";
	private static final String ACTION_LIST_HEADINGS = SOURCE_HEADING + "," + DESTINATION_HEADING + "," + SOURCE_SUBTREE_HEADING + "," + MODIFY_TEXT_HEADING;
	private static final String ACTION_LIST_MAIN = "actionList_main";
	private static final String ACTION_LIST_PREFIX = "actionList_";
	/**
	 * Equal to ACTION_LIST_PREFIX, so child lists pass the prefix checks at lines 115, 202 and
	 * 611.
	 */
	private static final String CHILD_ACTION_LIST = "actionList_";
	private static final String ACTION_LIST_INFO_SUFFIX = "_zXgSgD99DdsE";
    private static final String MAIN_CELL_EDITORS = "<Editors><Editor JavaClass=com.valvatia.editor.uitools.widgets.BIndirectValue /><Editor JavaClass=com.valvatia.editor.uitools.widgets.VariableElementsTree /><Editor JavaClass=com.valvatia.editor.uitools.widgets.BComboBox /><Editor JavaClass=com.valvatia.editor.uitools.widgets.BComboBox /></Editors>";
    private static final String SUBTREE_CELL_EDITORS = "<Editors><Editor JavaClass=com.valvatia.editor.uitools.widgets.BComboBox /><Editor JavaClass=com.valvatia.editor.uitools.widgets.BComboBox /><Editor JavaClass=com.valvatia.editor.uitools.widgets.BComboBox /><Editor JavaClass=com.valvatia.editor.uitools.widgets.BComboBox /></Editors>";
	
	// inputDefs
	private DynamicBuilderInputDefinition bDefCommandList = null;
	private DynamicBuilderInputDefinition bDefTargetVar = null;

	private WebApp _wa = null;
	
	// actionlist selector labels to source schemapaths
	private Hashtable _htSourceSchemaPath = new Hashtable();
	
	// actionlist selector labels to dest schemapaths
	private Hashtable _htTargetSchemaPath = new Hashtable();

	private int ERROR_WRAP_LENGTH = 100;

    	public String initializeInputs(boolean isNewBuilderCall)  
	{
		String wl = System.getProperty("com.valvatia.coordinator.error_wrap_length");
		if (wl != null && !wl.equals(""))
		{
			// Throws NumberFormatException if the property is not an integer.
			ERROR_WRAP_LENGTH = Integer.parseInt(wl);
		}
		
		_wa = getWebApp();
		
		bDefTargetVar = context.findInputDefinition(TARGET_VARIABLE_TAG);
		initialize(bDefTargetVar.getString());
		
		return null;
	}
	
	private void initialize(String vname)
	{
		bDefCommandList  = context.findInputDefinition(ACTION_LIST_MAIN);
		if (vname != null && !vname.equals(""))
		{
			if (bDefCommandList == null)
			{
				// is main action list is there? if not, create it
				Variable targetVar = _wa.getVariable(bDefTargetVar.getString());
				bDefCommandList = newActionList(ACTION_LIST_MAIN,COMMANDS_TAG,targetVar.getSchemaPath(),null);
			}
		}
		// With no target variable and no stored main list, nothing is processed.
		if (bDefCommandList != null)
		{
			processActionList(bDefCommandList);
			setFullMappingCommandSet();
		}
	}
	
    public boolean processInputChange(DynamicBuilderInputDefinition changed) 
    {
    	boolean repaint = false;
    	
		// Child lists share this prefix, so an edit at any depth is reprocessed here.
		if (changed.getName().startsWith(ACTION_LIST_PREFIX))
		{
			repaint = processActionList(changed);
			repaint = true;
		}
		else if (changed == bDefTargetVar)
		{
			String vname = changed.getString();
			if (vname == null || vname.equals("")) return false;
			Variable targetVar = _wa.getVariable(vname);
			
			// Action lists derive every path from the target's schema, so an untyped variable is
			// refused.
			if (targetVar.getSchemaPath() == null)
			{
				context.setError("Chosen target variable must be schema typed!");
				return false;
			}
		
			DynamicBuilderInputDefinition bdef = context.findInputDefinition(ACTION_LIST_MAIN);
			if (bdef != null)
			{
				// we need to nuke the main actionlist!
				bdef.setXml(null);
				context.removeInputDefinition(ACTION_LIST_MAIN);
				bDefCommandList = newActionList(ACTION_LIST_MAIN,COMMANDS_TAG,targetVar.getSchemaPath(),null);
				// Both command sets are re-created by setFullMappingCommandSet below.
				context.removeInputDefinition(MAPPING_COMMANDS_TAG);
				context.removeInputDefinition(PROFILED_MAPPING_COMMANDS_TAG);
				cleanupOrphanActionLists();
				repaint = true;
			}
			else
			{
				bDefCommandList = newActionList(ACTION_LIST_MAIN,COMMANDS_TAG,targetVar.getSchemaPath(),null);
				repaint = true;
			}
		}
		
		forceWidth(NAME_TAG);
		forceWidth(TARGET_VARIABLE_TAG);
		forceWidth(MAPPING_COMMANDS_TAG);
		forceWidth(PROFILED_MAPPING_COMMANDS_TAG);
		
		
		if (repaint)
		{
			setFullMappingCommandSet();
		}
				 
		return repaint;
	}
    
	private boolean forceWidth(String buildername)
	{
		return false;   
	}
	
	
    
    
	private void setFullMappingCommandSet()
	{
		DynamicBuilderInputDefinition bdef = context.findInputDefinition(MAPPING_COMMANDS_TAG);
		if (bdef == null)
		{
			bdef = context.addInputDefinition(MAPPING_COMMANDS_TAG,"generated command set","the complete set of mapping commands generated from the action lists, to which we default if the profiled set is empty",0,0);
			bdef.setEditorClassName("com.valvatia.editor.uitools.widgets.BTextArea",false);
			bdef.setArgument("height","200");
			bdef.setArgument("isEditable","true");
			bdef.setArgument("linewrap","true");
			bdef.setGroupID("CommandXML");
		}
		
		DynamicBuilderInputDefinition pbdef = context.findInputDefinition(PROFILED_MAPPING_COMMANDS_TAG);
		if (pbdef == null)
		{
			pbdef = context.addInputDefinition(PROFILED_MAPPING_COMMANDS_TAG,"profiled commands","the profiled set of mapping commands",0,1);
			pbdef.setEditorClassName("com.valvatia.editor.uitools.widgets.BTextArea",false);
			pbdef.setArgument("isEditable","true");
			pbdef.setArgument("linewrap","true");
			pbdef.setGroupID("CommandXML");
		}
		
		// Every actionList_ input with XML, child lists included, is gathered under one
		// "xmlmapper" root.
		Iterator iter = builderInputDefs.iterator();
		IXml x = XmlUtil.create("xmlmapper");
		while (iter.hasNext())
		{
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)iter.next();
			String name = def.getName();
			if (name.startsWith("actionList_"))
			{
				IXml ixml = def.getXml();
				if (ixml != null)
				{	
					// Each element is cloned, so the inputs' own XML is not attached to the
					// combined tree.
					IXml clone = ixml.cloneElement();
					x.addChildElement(clone);
				}
			}
		}
		// Only the generated set is rewritten here. The profiled set keeps whatever was entered.
		bdef.setString(x.toString());
	}

	public void terminate()
	{
		// The combined set is rebuilt so it reflects the last edits.
		setFullMappingCommandSet();
	}
	
	/**
	 * Called when a new inputdef for an actionlist is created.  alName is the name of the actionlist, 
	 * sourceSchemapath is the element that the actionlist applies to.
	 * @param alName
	 * @param sourceSchemapath
	 */
	private DynamicBuilderInputDefinition newActionList(String alName,String prompt,String targetSchemapath,String sourceSchemapath)
	{
		DynamicBuilderInputDefinition bdef = null;
		if (!alName.equals(ACTION_LIST_MAIN))
		{
			// Only child lists get a companion label, named by appending ACTION_LIST_INFO_SUFFIX.
			bdef = context.addInputDefinition(alName + ACTION_LIST_INFO_SUFFIX,"","",0,0);
			bdef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel",false);
			bdef.setGroupID("ElementMappings");
		}
		
		bdef = context.addInputDefinition(alName,prompt,prompt,1,0);
		bdef.setEditorClassName("com.valvatia.editor.uitools.widgets.ListWidget",false);
		bdef.setArgument("height","100");
		bdef.setArgument("columns",ACTION_LIST_NUM_HEADINGS);
		bdef.setArgument("headings",ACTION_LIST_HEADINGS);
		bdef.setArgument("rowtag","command");
		bdef.setArgument("columnTags",ACTION_LIST_TAGS);
		bdef.setGroupID("ElementMappings");
		
		
		String vname = null;
		// set the celleditors
		
		boolean trimParentPath = false;
		if (alName.equals(ACTION_LIST_MAIN))
		{
			// "actionList_main" minus the prefix leaves "main", so the loop variable is
			// "main_destLoopVar".
			vname = alName.substring(ACTION_LIST_PREFIX.length());
			vname = vname + "_destLoopVar";
			setMainActionListCellEditors(bdef,vname,trimParentPath,sourceSchemapath,targetSchemapath);
		}
		else
		{
			trimParentPath = true;
			// Child loop variables keep the full list name, for example
			// "actionList_Document_destLoopVar".
			vname = alName;
			vname = vname + "_destLoopVar";
			setChildActionListCellEditors(bdef,sourceSchemapath,targetSchemapath);
		}
		
		// put schemapaths into ht
		_htTargetSchemaPath.put(alName,targetSchemapath);
		
		if (sourceSchemapath != null) 
		{
			_htSourceSchemaPath.put(alName,sourceSchemapath);
		}
		
		// create our destLoopVariable , which takes on the schemapath of our destination path
		// make sure that it's hidden
		createVariable(vname,targetSchemapath,true);	
		return bdef;
	}
	

	private void createVariable(String vname,String schemapath,boolean hidden)
	{
		Variable v = _wa.getVariable(vname);
		if (v == null)
		{
			v = _wa.addVariable(vname,"XMLData");
		}
		if (schemapath != null) 
		{
			v.setSchemaPath(schemapath);
		}
		v.setHidden(hidden);
	}
	
    private void setMainActionListCellEditors(DynamicBuilderInputDefinition bdef,String vname,boolean trimParent,String sourceSchemaPath,String targetSchemaPath)
    {
    	try
    	{
        	IXml ce = XmlUtil.parseXml(MAIN_CELL_EDITORS);
	
        	// Editor indexes follow the column order of ACTION_LIST_TAGS: 0 source, 1 dest, 2 sub
        	// elements, 3 modify.
        	IXml destEd = ce.findElement("Editor[1]");
        	destEd.addChildWithText("Argument",vname).setAttribute("name","variableName");
        	if (trimParent)
        	{
        		destEd.addChildWithText("Argument","true").setAttribute("name","trimParentPath");
        	}
        
        	IXml methEd = ce.findElement("Editor[2]");
        	methEd.addChildWithText("Argument",SOURCE_SUBTREE_CHOICES).setAttribute("name","listData");
        	methEd.addChildWithText("Argument","true").setAttribute("name","isEditable");
        
        	methEd = ce.findElement("Editor[3]");
        	methEd.addChildWithText("Argument",getApplicableMethods()).setAttribute("name","listData");
        	methEd.addChildWithText("Argument","true").setAttribute("name","isEditable");
       
        	bdef.setArgument("cellEditors",ce);
    	}
    	catch (Exception e)
    	{
    		// On failure the error is logged and shown wrapped at ERROR_WRAP_LENGTH, and the list
    		// keeps no cell editors.
    		LogEvent.writeLogEntry(Severity.ERROR,Component.ALL,e.toString());
    		context.messageBox(StringUtil.strBreak(e.getMessage(),ERROR_WRAP_LENGTH));
    	}
    }
    
    private void setChildActionListCellEditors(DynamicBuilderInputDefinition bdef,String sourceSchemaPath,String targetSchemaPath)
    {
    	try
    	{
        	IXml ce = XmlUtil.parseXml(SUBTREE_CELL_EDITORS);
	
        	IXml methEd = ce.findElement("Editor[0]");
        	
        	methEd.addChildWithText("Argument",sourceSchemaPath == null ? "" : getImmediateChildElements(sourceSchemaPath)).setAttribute("name","listData");
        	methEd.addChildWithText("Argument","true").setAttribute("name","isEditable");
        
        	methEd = ce.findElement("Editor[1]");
        
        	methEd.addChildWithText("Argument",getImmediateChildElements(targetSchemaPath)).setAttribute("name","listData");
        	methEd.addChildWithText("Argument","true").setAttribute("name","isEditable");
        
        	methEd = ce.findElement("Editor[2]");
        	if (sourceSchemaPath == null || getImmediateChildElements(sourceSchemaPath).equals(""))
        	{
        		methEd.addChildWithText("Argument","").setAttribute("name","listData");
        	}
        	else
        	{
        		methEd.addChildWithText("Argument",SOURCE_SUBTREE_CHOICES).setAttribute("name","listData");
        	}
        	methEd.addChildWithText("Argument","true").setAttribute("name","isEditable");
        
        	methEd = ce.findElement("Editor[3]");
        	methEd.addChildWithText("Argument",getApplicableMethods()).setAttribute("name","listData");
        	methEd.addChildWithText("Argument","true").setAttribute("name","isEditable");
			System.out.println(ce);
        	bdef.setArgument("cellEditors",ce);
    	}
    	catch (Exception e)
    	{
    		LogEvent.writeLogEntry(Severity.ERROR,Component.ALL,e.toString());
    		context.messageBox(StringUtil.strBreak(e.getMessage(),ERROR_WRAP_LENGTH));
    	}
    }
        

 	private String getImmediateChildElements(String schemaPath)
 	{
 	    // For "S/Doc" the prefix is "Doc/" (length 4), and a sub element "Doc/Text" is reported as
 	    // "Text". Names are joined with commas and no spaces.
 	    int idx = schemaPath.indexOf("/");
 		Schema s = _wa.getSchema(schemaPath);
 		String path = schemaPath.substring(idx+1) + "/";
 		int pathlen = path.length();
 		List subElements = s.getSchema().getSubElements(path,true);
 		Object[] elements = subElements.toArray();
 		StringBuffer sb = new StringBuffer("");
 		for (int i = 0; i < elements.length; i++)
 		{
 			if (i != 0) sb.append(",");
 			sb.append(((String)(elements[i])).substring(pathlen));
 		}
 		return sb.toString();
 	}
 	

	private String getApplicableMethods()
	{
		// the leading blank is stripped below, leaving an empty first choice
		String s = " ";
		Iterator iter = _wa.getMethods();
		while (iter.hasNext())
		{
			Method m = (Method)iter.next();
			if (!m.getReturnType().equals("void")) continue;
			Iterator argIter = m.getArguments();
			boolean nogood = false;
			int count = 0;
			while (argIter.hasNext())
			{
				count++;
				// Only methods taking at most two arguments, all typed IXml, are offered. Any
				// third argument rejects the method.
				if (count == 3) 
				{
					nogood = true;
					break;
				}
				SimpleNameValuePair arg = (SimpleNameValuePair)(argIter.next());
				if (!arg.getValue().equals("IXml"))
				{
					nogood = true;
					break;	
				}
			}
			if (!nogood)
			{
				s = s + "," + m.getName();
			}
		}
		// With no qualifying methods this returns an empty string.
		return s.substring(1);
	}
	
	
	/**
	 * This is the primary workhorse method.  Scan through a list in order to
	 * determine the mapping commands.
	 * 
	 * @param actionlist
	 */
	private boolean processActionList(DynamicBuilderInputDefinition actionlist)
	{
		IXml current = actionlist.getXml();
		if (current == null) return false;
		
		List cmds = current.getChildren();
		Iterator iter = cmds.iterator();
		boolean repaint = false;
		
		while (iter.hasNext())
		{
			IXml cmd = (IXml)iter.next();
			String targetElName = cmd.getText(DESTINATION_TAG);
			String sourceElName = cmd.getText(SOURCE_TAG);
			if (targetElName == null || sourceElName == null) continue;			
			String targetSchemaPath = null;
			
            // where is all of our parents?
            // in the case of the main, we get the vname/schemapath of the target variable.
            // elsewhere we get the target-based parent schemapath from the ht
			String parentSchemaPath = null;
			if (actionlist.getName().equals(ACTION_LIST_MAIN))
			{
				DynamicBuilderInputDefinition parentVariableNameBdef = context.findInputDefinition(TARGET_VARIABLE_TAG);
				String parentVariableName = parentVariableNameBdef.getString();
				Variable v = _wa.getVariable(parentVariableName);
				parentSchemaPath = v.getSchemaPath();
			}
			else 
			{
				parentSchemaPath = (String)_htTargetSchemaPath.get(actionlist.getName());
			}
			if (parentSchemaPath == null)
			{
				context.messageBox("No schema found for parent! - is target variable schema-typed?");
				return repaint;
			}
			// find the top level name of the target
			String parentSchema = parentSchemaPath.substring(0,parentSchemaPath.indexOf("/"));
			
			if (!actionlist.getName().equals(ACTION_LIST_MAIN))
			{
				targetSchemaPath = parentSchemaPath + "/" + targetElName;
			}
			else
			{
                // now change the textual schemapath to account for the variable name
				targetSchemaPath = parentSchema + "/" + targetElName;
			}
			// create the name for the child ActionList.  This is the schemapath without the schema name,
			// with slashes replaced by underscores.  So element "Document" and subelem "Text" yields "actionList_Document_Text"
			
			String targetElLabel = targetSchemaPath.substring(targetSchemaPath.indexOf("/")+1);
			// this next line is crucial!
			targetElLabel = targetElLabel.replace('/','_');
			// For the main list with target variable schema "S/Root" and dest "Document", this
			// gives "actionList_Document". A child row under it with dest "Text" gives
			// "actionList_Document_Text".
			String childAlName = CHILD_ACTION_LIST + targetElLabel;
			
			// The child name is written into the row, because followActionLists walks the tree by
			// this text and never by the schema.
			if (cmd.getText("childActionList") == null)
			{
				cmd.addChildWithText("childActionList",childAlName);
			}
			else
			{
				cmd.setText("childActionList",childAlName);
			}
            // now set the name of the command
			if (cmd.getText("name") == null)
			{
				cmd.addChildWithText("name",actionlist.getName());
			}
			else
			{
				cmd.setText("name",actionlist.getName());
			}
			
			String sourceSubelements = cmd.getText(SOURCE_SUBELEMENTS_TAG);

			// The child list is built from the target path, while its source path comes from the
			// source variable expression or the parent's stored source path.
			if (sourceSubelements != null && sourceSubelements.equals("process") && !getImmediateChildElements(targetSchemaPath).equals(""))
			{
				// we expect an actionlist with this name to exist...we lookup via real name and NOT child name, because we
				// may have a childActionList which hasn't been specified in the cmd xml yet
				DynamicBuilderInputDefinition childActionList = context.findInputDefinition(childAlName);
				// make the prompt string
				String prompt = targetSchemaPath.substring(targetSchemaPath.indexOf("/")+1) + " commands";
				
				// remove the actionlist and have it regenerated,
				// only if the actionlist already exists
				if (childActionList != null)
				{
					// An existing child list is removed and rebuilt on every pass, so its cell
					// editors and schema map entries follow the current source and target paths.
					context.removeInputDefinition(childAlName);
					context.removeInputDefinition(childAlName + ACTION_LIST_INFO_SUFFIX);
					childActionList = null;
				}
				
				if (childActionList == null)
				{
					// create it now
					repaint = true;
					
					// if this is the main command list, there is no source/parent
					// so we determine the schema from the source variable expression
					String source = cmd.getText(SOURCE_TAG);

					String sourceSchemapath = null;
					if (actionlist.getName().equals(ACTION_LIST_MAIN))
					{	
						sourceSchemapath = determineChildSchemapath(source);
					}
					else
					{
						sourceSchemapath = (String)_htSourceSchemaPath.get(actionlist.getName());
						if (sourceSchemapath != null && source != null)
						{
							sourceSchemapath += "/" + source;
						}
					}
					
					childActionList = newActionList(childAlName,prompt,targetSchemaPath,sourceSchemapath);
					
				}
					
				// put text descrip into the attached info action list or the action list in question
				DynamicBuilderInputDefinition infoBdef = context.findInputDefinition(childAlName + ACTION_LIST_INFO_SUFFIX);
				if (infoBdef != null)
				{
					// The prompt has the form "<path> commands", so the text before the first
					// blank is the element path.
					String info = "Commands for element: " + prompt.substring(0,prompt.indexOf(" "));
					infoBdef.setString(info);
				}
							
				// now that child action list is set up, process IT
				processActionList(childActionList);
			}
			else
			{ 
				DynamicBuilderInputDefinition childActionList = context.findInputDefinition(childAlName);
				
				if (childActionList != null)
				{
					// a child actionlist that is no longer processed has to be cleared out
					// when the map type changes to modify or prune
					repaint = true;
				}
				// Dropping the link makes the child unreachable from the main list, so
				// cleanupOrphanActionLists at the end of this pass removes it.
				cmd.removeChildElement("childActionList");
			}
		}
		
		// Cleanup runs only when a child list was created or a row dropped its link.
		if (repaint) cleanupOrphanActionLists();
		
		return repaint;
	}

	private String determineChildSchemapath(String varexpr)
	{
		if (!varexpr.startsWith("${Variable")) return null;
		// strip the variable expression wrapper
		String source = varexpr.substring(12,varexpr.length() - 1);
		int idx = source.indexOf("/");
		if (idx < 0)
		{
			Variable wholeVariable = _wa.getVariable(source);
			return (wholeVariable == null) ? null : wholeVariable.getSchemaPath();
		}
		String sourceVariableName = source.substring(0,idx);
		String path = source.substring(idx + 1);
	
		// schemapath is the schema of the source variable + the path within it
		Variable sourceParentVariable = _wa.getVariable(sourceVariableName);
		if (sourceParentVariable != null)
		{
			String varSchemapath = sourceParentVariable.getSchemaPath();
			int idx1 = varSchemapath.indexOf("/");
			// The schema name keeps its trailing slash, so "S/root" with path "Item" yields
			// "S/Item".
			String schemaName = varSchemapath.substring(0,idx1 + 1);
			return schemaName + path;
		}
		else return null;
	}

	
	
	// a Hashtable of actionlist name -> Integer(1)...if element in table, the actionlist is used
	private void cleanupOrphanActionLists()
	{
		// a hackish thing to do., follow the actionlists
		Hashtable ht = new Hashtable();
		followActionLists(ACTION_LIST_MAIN,ht);
		// Names are collected first and removed in a second pass, which keeps removal out of the
		// iteration over builderInputDefs.
		List blacklist = new ArrayList();
		Iterator iter = builderInputDefs.iterator();
		DynamicBuilderInputDefinition bdef = null;
		while (iter.hasNext())
		{
			bdef = (DynamicBuilderInputDefinition)iter.next();
			String name = bdef.getName();
			// Info labels are skipped here because each is removed together with its list at line
			// 622.
			if ((ht.get(name) == null) && (name.startsWith(ACTION_LIST_PREFIX)) && !(name.endsWith(ACTION_LIST_INFO_SUFFIX)))
			{
				blacklist.add(name);
			}
		}
		iter = blacklist.iterator();
		while (iter.hasNext())
		{
			
			String name = (String)(iter.next());
			context.removeInputDefinition(name);
			context.removeInputDefinition(name + ACTION_LIST_INFO_SUFFIX);
			_htSourceSchemaPath.remove(name);
			_htTargetSchemaPath.remove(name);
		}
		
	}
	
	private Integer ONE = new Integer(1);
	
	private void followActionLists(String alName,Hashtable ht)
	{
		DynamicBuilderInputDefinition bdef =  context.findInputDefinition(alName);
		if (bdef == null) return;
		
		// The list is marked reachable before its rows are followed. A childActionList naming a
		// missing input is never marked.
		ht.put(alName,ONE);
		
		IXml x = bdef.getXml();
		if (x == null) return;
		
		List cmds = x.getChildren();
		if (cmds == null) return;
		
		Iterator iter = cmds.iterator();
		while (iter.hasNext())
		{
			IXml cmd = (IXml)(iter.next());
			String targetElName = cmd.getText("dest");
			if (targetElName == null) 
			{
				continue;
			}
		
			String childAlName = cmd.getText("childActionList");
			if (childAlName == null || childAlName.equals("")) continue;
			
			followActionLists(childAlName,ht);
			
		}
	}
	
}
