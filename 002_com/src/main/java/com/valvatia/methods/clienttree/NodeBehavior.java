/*
 * Decides what a client-tree node does when clicked and whether it starts out selected.
 * setBehaviors supplies optional behavior XML. setNodeBehavior then writes the node's link
 * attribute, preferring a server Trigger, then a ClientTrigger script, then a setdata^ command
 * built from the handler's data-path protocol, and finally sets the selected attribute. Selection
 * compares the node's data string, made by the same protocol dispatch, with the base tree's
 * selected value split on semicolons, treating "x" and "x[0]" path steps as equal. The base tree's
 * found flag is shared across nodes, so in single-value mode the first match wins.
 */
package com.valvatia.methods.clienttree;

import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.StringTokenizer;

public class NodeBehavior
{
    /**
     * Gives the data-path command and the base tree whose style, data, selected value and found
     * flag this class reads and updates; the constructor dereferences it, so it must not be null
     * at construction.
     */
    INodeHandler m_BaseHandler = null;
    /**
     * Behavior XML from setBehaviors; while null, every node gets the setdata^ link.
     */
    TaggedData m_BehaviorData = null;
    /**
     * Set once at construction; when true, default^ data goes into the link as a slash path of
     * Name texts.
     */
    boolean m_fileChooser = false;
    
	public NodeBehavior(INodeHandler baseHandler)
	{
        m_BaseHandler = baseHandler;
        initFileChooser();
	}

    public void setBehaviors(TaggedData behaviors)
    {
        m_BehaviorData = behaviors;
    }

	/**
	 * A non-empty Trigger wins over ClientTrigger, and with neither, or with no behaviors, the
	 * link is the setdata^ command. Example: Trigger "Open" with no Target yields
	 * javascript:callFunctionForTreeNodeEvent('Open', '_self', 'TREE_INPUT_NAME').
	 */
	public void setNodeBehavior(TaggedData treeNode, TaggedData data)
	{
        if (m_BehaviorData != null)
        {
            String strClientTrigger = m_BehaviorData.getText("Behaviors/Behavior/ClientTrigger");
            String strTrigger = m_BehaviorData.getText("Behaviors/Behavior/Trigger");
            String strTarget = m_BehaviorData.getText("Behaviors/Behavior/Target");
   	        if (strTarget == null || strTarget.length() == 0)
   	        {
   	            strTarget = "_self";
   	        }

            if (strTrigger != null && strTrigger.length() > 0)
            {
                treeNode.setAttribute(TreeUtils.LINKATTRIB,
                                  TreeUtils.ECMACOMMAND + "callFunctionForTreeNodeEvent('" +
                                  strTrigger + "', '" + strTarget + "', 'TREE_INPUT_NAME')");
            }
            else if (strClientTrigger != null && strClientTrigger.length() > 0)
            {
                treeNode.setAttribute(TreeUtils.LINKATTRIB, TreeUtils.ECMACOMMAND + strClientTrigger);
            }
            else
            {
                treeNode.setAttribute(TreeUtils.LINKATTRIB, getDataSetterString(data));
            }
        }
        else
        {
            treeNode.setAttribute(TreeUtils.LINKATTRIB, getDataSetterString(data));
        }

        setNodeSelected(treeNode, data);
	}

    /**
     * Nodes must be handled in tree order, because the base tree's found flag carries over from
     * one node to the next.
     */
    private void setNodeSelected(TaggedData treeNode, TaggedData data)
    {
        boolean selectionfound = m_BaseHandler.getBaseTree().foundFirst();
        String selectedValue = m_BaseHandler.getBaseTree().getSelectedValue();
        String [] selectedValues = getSubValues(selectedValue);
        // A single selected value with no semicolon selects at most one node: once any node has
        // matched, every later node is forced unselected without a comparison. Two or more values,
        // such as "a/b;a/c", keep comparing, so several nodes can be selected.
        if (selectionfound && selectedValues.length < 2) 
        {
            treeNode.setAttribute("selected", "false");
            return;
        }

        String sPath = getSelectedDataString(data);
        boolean isSelected = false;

        for(int i = 0; i < selectedValues.length; i++)
        {
            if (isDataSelected(sPath, selectedValues[i]))
            {
                isSelected = true;
                break;
            }
        }

        if (isSelected == false)
        {
            isSelected = isDataSelected(sPath, selectedValue);
        }

        if(isSelected)
        {
            m_BaseHandler.getBaseTree().setFound(true);
            treeNode.setAttribute("selected", "true");
        }else{
            treeNode.setAttribute("selected", "false");
        }
    }
     
    /**
     * Null or empty on either side never matches; newlines are stripped from both before the path
     * comparison.
     */
    private boolean isDataSelected(String data, String value)
    {
        if (data == null || data.length() == 0)
        {
            return false;    
        }
        
        if(value == null || value.length() == 0)
        {
            return false;    
        }
        
        data = StringUtil.replace(data, "\n", "");    
        value = StringUtil.replace(value, "\n", "");

        if(isEqualXPath(data, value)){
            return true;        
        }
        
        return false;
    }
    
    private String[] getSubValues(String multiValue)
    {
        return StringUtil.tokenize(multiValue, ";", false);
    }

    /**
     * Equal strings match at once. Otherwise path1 must contain a slash, and both must split into
     * the same number of steps, each step equal or differing only by a trailing "[0]". Example:
     * "tree/item" vs "tree/item[0]" matches, but "tree/item[1]" vs "tree/item" does not.
     */
    private boolean isEqualXPath(String path1, String path2)
    {
        if (path1 == null || path2 == null) {
            return false;    
        }

        if (path1.equals(path2)) {
            return true;
        }

        if(path1.indexOf(TreeUtils.XPATHDELIM.charAt(0)) < 0 ){
            return false;
        }        

        String [] comps1 = StringUtil.tokenize(path1, TreeUtils.XPATHDELIM, false);
        String [] comps2 = StringUtil.tokenize(path2, TreeUtils.XPATHDELIM, false);

        if (comps1 == null || comps2 == null) {
            return false;    
        }
            
        if(comps1.length != comps2.length) {
            return false;        
        }

        for(int i = 0; i < comps1.length; ++i)
        {
            if( ! comps1[i].equals(comps2[i]))
            {
                String comp1 = comps1[i];
                String comp2 = comps2[i];            
                        
                // "name" and "name[0]" address the same element
                if(comp2.equals(StringUtil.strcat(comp1, "[0]")) ||
                   comp1.equals(StringUtil.strcat(comp2, "[0]")))
                { 
                    continue;               
                }
                
                return false;            
            }
        }
        return true;
    }

    
    /**
     * Every non-root step without a closing bracket gains "[0]". The root gains "[0]" when
     * rootArraySyntaxOn is set; otherwise a trailing bracket suffix is cut by three characters,
     * the length of "[0]". Example: "tree/node/leaf[2]" gives "tree[0]/node[0]/leaf[2]" with the
     * flag on and "tree/node[0]/leaf[2]" with it off. StringTokenizer skips empty tokens, so
     * leading or doubled slashes are dropped.
     */
    public String adjustXPathNotation(String path, boolean rootArraySyntaxOn)
    {
        String delimiter = TreeUtils.XPATHDELIM;
        StringTokenizer stokenizer = new StringTokenizer(path, delimiter);

        boolean firstTime = true;

        String retVal = "";

        while(stokenizer.hasMoreTokens())
        {
            String token = stokenizer.nextToken();

            if (firstTime)
            {
                if(rootArraySyntaxOn)
                {
                    retVal += token;
                    if(!token.endsWith("]")) {
                        retVal += "[0]";
                    }
                }
                else
                {
                    if(token.endsWith("]")) {
                        token = token.substring(0, token.length() - "[0]".length());
                    }
                    retVal += token;
                }

                firstTime = false;
            }
            else
            {
                retVal += delimiter;
                retVal += token;

                if(!token.endsWith("]")) {
                    retVal += "[0]";
                }
            }
        }
        return retVal;
    }
	
    
	/**
	 * The prefix of the handler's data path picks the data: path^ reads text at an XPath, default^
	 * applies a named style, and const^ uses the rest of the command as it stands. Example:
	 * "const^abc" gives "setdata^abc", and an unknown prefix gives "setdata^" alone. A null
	 * handler or node yields "" with no prefix.
	 */
	public String getDataSetterString(TaggedData data)
	{
	    if(m_BaseHandler == null || data == null){
		    return "";    
        }

        String sData = "";

		String sDataPathCommand = m_BaseHandler.getDataPath();

        if (sDataPathCommand.startsWith(TreeUtils.DATAPATHPROTOCOL))
        {
            sData = getDataFromPath(data, sDataPathCommand);
        }
        else if (sDataPathCommand.startsWith(TreeUtils.DATADEFAULTPROTOCOL))
        {
            sData = getDataInDefaultForm(data, sDataPathCommand);
            
            if (m_fileChooser)
            {
                sData = convertToFileChooserFormat(sData);
            }
        }
        else if (sDataPathCommand.startsWith(TreeUtils.DATACONSTPROTOCOL))
        {
            sData = sDataPathCommand.substring(TreeUtils.DATACONSTPROTOCOL.length());
        }

        return "setdata^" + sData;
    }

    
    /**
     * Uses the same dispatch as getDataSetterString but adds no setdata^ prefix and skips the
     * file-chooser rewrite, so selection compares against the raw data string.
     */
    private String getSelectedDataString(TaggedData data)
    {
        if(m_BaseHandler == null || data == null){
            return "";    
        }

        String sData = "";

        String sDataPathCommand = m_BaseHandler.getDataPath();

        if (sDataPathCommand.startsWith(TreeUtils.DATAPATHPROTOCOL))
        {
            sData = getDataFromPath(data, sDataPathCommand);
        }
        else if (sDataPathCommand.startsWith(TreeUtils.DATADEFAULTPROTOCOL))
        {
            sData = getDataInDefaultForm(data, sDataPathCommand);
        }
        else if (sDataPathCommand.startsWith(TreeUtils.DATACONSTPROTOCOL))
        {
            sData = sDataPathCommand.substring(TreeUtils.DATACONSTPROTOCOL.length());
        }

        return sData;
    }    
    
    
    /**
     * File-chooser mode is on only when the default node style's FileChooser text is exactly
     * "true", compared case-sensitively.
     */
    private void initFileChooser()
    {
        ITree tree = m_BaseHandler.getBaseTree();
        TaggedData tdStyle = tree.getTreeStyle();
        if (tdStyle != null)
        {
            String fileChooser = tdStyle.getText(TreeUtils.DEFAULTNODESTYLETAG+"/"+"FileChooser");
            if (fileChooser != null && fileChooser.equals("true"))
            {
                m_fileChooser = true;
            }
        }    
    }
    
    /**
     * "Directory" becomes "/". Any other value names the element findElement returns from the tree
     * data, joined with its ancestors' names but leaving out the topmost one. Example: top > dirA
     * > file.txt gives "dirA/file.txt". Null input or no matching element gives "".
     */
    private String convertToFileChooserFormat(String sData)
    {
        String result = "";
        
        if (sData == null) return result;
        
        if (sData.equals("Directory"))
        {
            return "/";
        }
        
        ITree tree = m_BaseHandler.getBaseTree();
        TaggedData tdFiles = tree.getTreeData();
        if (tdFiles != null)
        {
            IXml element = tdFiles.findElement(sData);
            if (element != null)
            {
                result = element.getText("Name");
                IXml parent = element.getParentElement();
                // prepend ancestor names, leaving out the topmost element
                while (parent != null)
                {
                    String name = parent.getText("Name");
                    // Moving up before the check is what drops the topmost name: a name is
                    // prepended only if its element still has a parent.
                    parent = parent.getParentElement();
                    if (parent != null)
                    {
                        result = name + "/" + result;
                    }
                }
            }
        }
        
        return result;
    }


    /**
     * Strips path^ and reads the text at the remaining XPath, turning a missing value into "".
     */
    private String getDataFromPath(TaggedData data, String sDataPathCommand)
    {
        String sData;
        String xpath = sDataPathCommand.substring(TreeUtils.DATAPATHPROTOCOL.length());
        sData = data.getText(xpath);
        if (sData == null) {
            sData = "";
        }
        return sData;
    }


    /**
     * Compares the style name after default^ case-insensitively; an unknown style gives "".
     */
    private String getDataInDefaultForm(TaggedData data, String sDataPathCommand)
    {
        String dataStyle = sDataPathCommand.substring(TreeUtils.DATADEFAULTPROTOCOL.length());

        if(dataStyle.equalsIgnoreCase(TreeUtils.DATASTYLENODENAME)) 
        {
            return data.getName();
        }
        else if(dataStyle.equalsIgnoreCase(TreeUtils.DATASTYLENODENAMEPATH))
        {
            return TreeUtils.createXPath(data);
        }
        else if(dataStyle.equalsIgnoreCase(TreeUtils.DATASTYLENODENAMEPATHROOTLESS))
        {
            String path = TreeUtils.createXPath(data);
            if (path == null || path.length() == 0)
            {
                return "";
            }
            else
            {
                // Drops the first step: "tree/node[1]" gives "node[1]", and a root-only path with
                // no slash gives "".
                int iSep = path.indexOf(TreeUtils.XPATHDELIM.charAt(0));
                if (iSep > 0)
                {
                    return path.substring(iSep + 1);
                }
                else
                {
                    return "";
                }
            }
        }
        else if(dataStyle.equalsIgnoreCase(TreeUtils.DATASTYLENODETEXT))
        {
            return data.getText();
        }
        else if(dataStyle.equalsIgnoreCase(TreeUtils.DATASTYLENODETEXTPATH))
        {
            return TreeUtils.createTextPath(data);
        }
        else if(dataStyle.equalsIgnoreCase(TreeUtils.DATASTYLENODETEXTXML))
        {
            return getEncodedXML(data);
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns the node's toString() form, or "" for null.
     */
    private String getEncodedXML(TaggedData data)
    {
        if (data == null) return "";
        
        String dataXML = data.toString();

        return dataXML;
    }


}
