package com.valvatia.builders.webapp;

import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * This builder turns the parent of the element it is on into a copy-only
 * source of Drag and Drop data.  The element itself becomes a drag item
 * carrying the drag source data, resolved as a String, and a drag type.
 *  
 * @see DojoDnDTargetBuilder
 */
public class DojoDnDSourceBuilder extends DojoControlBuilderBase
{
    public interface Constants {
        String Name = "Name";
        String PageLocation = "PageLocation";
        String DragSourceData = "DragSourceData";
        String DragType = "DragType";
    }

    private static final String DRAG_DROP_SOURCE = "dojo.dnd.Source";
    
    
    @Override
    protected void handleControl(Page inPage, IXml outerTag)
    {
        final String dragSourceRef = builderInputs.getString(Constants.DragSourceData, null);
        // The drag type defaults to "*".
        final String dragType = builderInputs.getString(Constants.DragType, "*");
        // The source type goes on the parent, so sibling elements marked dojoDndItem form one
        // source. copyOnly leaves the dragged item in place after a drop.
        IXml mainTag = outerTag.getParentElement();
        addDojoType(mainTag, DRAG_DROP_SOURCE);
        mainTag.setAttribute("copyOnly", "true");
        outerTag.setAttribute("class", "dojoDndItem");
        // The drag data reference is resolved as a String when the page renders.
        addDojoAttribute(outerTag, "dragDropData", resolvePageIndirectReference(dragSourceRef, "String") );
        addDojoAttribute(outerTag, "dndType", dragType);        
    }

    @Override
    protected List getRequires()
    {
        List list = new ArrayList();
        list.add(DRAG_DROP_SOURCE);
        // By adding the following, the page will be processed by the Dojo parser. 
        list.add("dojo.parser");
        return list;
    }
}
