package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.api.DataHierarchyModifier;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** 
 * This class is the builder that can regroup fields into new named groups.
 * It operates by actually moving fields in the data hierarchy. <p>
 * 
 */


public class DataHierarchyModifierBuilder
   extends PageAutomationBuilderBase
   implements PageAutomationBuilder
{

	/**
	 * Read from the ChildrenInfo, Name, UnrepresentedFields and Orphanage inputs by
	 * gatherDHMInputs for each builder call.
	 */
	protected String name;
	protected WebApp webApp;
	protected IXml childrenInfo;
	protected String unrepresentedFields;
	protected String orphanage;
	
   

/**
 * Gathers the builder inputs and performs the modifications.
 */

   public void doBuilderCall(
      GenContext genContext,
      AutomationHelper helper,
      BuilderCall builderCall,
      BuilderInputs builderInputs)
   {
   
      // Runs first because the methods below read builderInputs, builderCall, genContext and
      // helper, which this class does not declare itself.
      super.doBuilderCall(genContext, helper, builderCall, builderInputs);

		webApp = helper.getWebApp();

      gatherDHMInputs();

      // Without ChildrenInfo nothing is regrouped, and processContainer would fail on the null
      // list.
      if (childrenInfo != null)
      {
         locateAndProcessElements();
      }

   }
   
  	protected void gatherDHMInputs()
   {
   	 childrenInfo = builderInputs.getXml("ChildrenInfo", null);
   	 name = builderInputs.getString("Name", null);
   	 unrepresentedFields = builderInputs.getString("UnrepresentedFields", "TopLevel");
   	 orphanage = builderInputs.getString("Orphanage", null);
   	 
   	 // without an orphanage name, unrepresented fields are hidden instead
   	 if (unrepresentedFields.equalsIgnoreCase("ExistingGroup") &&
 	    (orphanage == null || orphanage.length() == 0) )
   	  unrepresentedFields = "Hidden";
   
   }
   
   



/**
 * This method handles each individual element located by the parent builder. <p>
 *
 * Containers are regrouped as specified in the ChildrenInfo property.
 * A leaf where a container was expected produces a message. <p>
 *
 *
 * @param element The element located
 *
 */

    protected void processElement(Element element)
      {
      
         // Elements that are neither a Container nor a Leaf are ignored.
         if (element instanceof Container)
         {
            Container container = (Container)element;
            processContainer(container);
         }
         else if (element instanceof Leaf) // its a leaf where a container was expected
         {
         	String msg = StringUtil.printf(Res.getString("DataHierarchyModifierBuilder.5"),  //$NON-NLS-1$
         		element.getName(), builderCall.getBuilderDef().getName());
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING,msg);
         }
  
      }
   
   
/**
 * Helper method that oversees the regrouping of fields for one 
 * individual container.<p>
 * 
 * This builder will handle the containers that are specified in the
 * ChildrenInfo property.  It will group the children into them. <p>
 * 
 * Each child is first removed from its parent and then added to the
 * appropriate new parent.
 * 
 * @param container  The Container that contains each element
 * 
 */
 
	protected void processContainer(Container container)
	{
		// Children are keyed by name, so if two children share a name only the last is kept, and
		// the other is removed and never re-added.
		Map saveChildren = new HashMap();
		
		// first, gather the entire list of children.
		
		Iterator iter = container.getChildren().iterator();

		while (iter.hasNext())
		{
			Element child = (Element)iter.next();
			// The container is emptied first so that its children come back in ChildrenInfo order,
			// followed by any leftovers.
			iter.remove();
			saveChildren.put(child.getName(), child);
		}
		
		// now iterate through the list of groupings and fields the user wants
		
		Container orphanageContainer = null;

		// Fields listed before any group marker go straight back into the container, which is
		// already attached.
		Container currentGroup = container;
		// A new group is attached to the container only when its first child arrives, so a group
		// that gets no children stays out of the tree.
		boolean currentGroupHasBeenAdded = true;
		
		for (IXml info = childrenInfo.getFirstChildElement();
			  info != null;
			  info = info.getNextSiblingElement()) 
		{
			Element child = null;
			String name = info.getText("Name");
			String status = info.getText("Status");
			String label = info.getText("Heading");
			
			// The trailing space in GROUP_PREFIX keeps an END_PREFIX entry ("**** END ...") from
			// matching here.
			if (name.startsWith(Inputs.GROUP_PREFIX))  // if its a group, it's detectable
			{
				
				// For example, "*** Address" gives the group name "Address".
				name = name.substring(Inputs.GROUP_PREFIX.length());
				
				Page page = container.getPage();
				Container root = AutomationHelper.getPageReference(page);
				ContentTreeWalker tw = new ContentTreeWalker(root);
				
				// If any element on the page already has this name (ignoring case), the container
				// name is prepended, e.g. "Customer" and "Address" give "Customer_Address". The
				// prefixed name is not checked again.
				while (tw.hasNext())
				{
					Element element = tw.next();
					if (element.getName().equalsIgnoreCase(name))
						{
							name = StringUtil.strcat(container.getName(), "_", name);
							break;
						}
				}
				name = AutomationHelper.checkReservedName(name,
					 genContext.isDesignTime()?builderCall:null );
 
				currentGroup = new Container( helper.getWebApp(),builderCall,
					container, name, null, null);
				currentGroupHasBeenAdded = false;
						
				setupDataTransparency( currentGroup) ;
				addTemplateInfoToElement(currentGroup);			
				
				// The match uses the name after prefixing and the reserved-name check. If either
				// changed it, this group is not the orphanage, and a separate orphanage container
				// is created below.
				if (name.equals(orphanage))
				   orphanageContainer = currentGroup;
								
				child = currentGroup;
			}
			
			else if (name.startsWith(Inputs.END_PREFIX))  // if its an end, its detectable
			{
				// After an END marker, fields go back into the container. An unfilled group stays
				// unattached.
				currentGroup = container;
				currentGroupHasBeenAdded = true;
			}
			
			else  // it's the name of a child
			{
				// Names that match no remaining child are skipped, and then no status or heading
				// is applied.
				child = (Element)saveChildren.get(name);
				if (child != null)
				{
					currentGroup.addChild(child);
					saveChildren.remove(name);
					if (currentGroupHasBeenAdded == false)
					{
					   container.addChild(currentGroup);
					   currentGroupHasBeenAdded = true;
					}
				}
			}

				// now, if the child element is an actual element, whereas
				// child is null if this is the end of a group
				
			if (child != null)
			{
				// Status values other than Show and Hide leave the display mode as it is.
				if (status != null && !status.equals("Do Not Change"))
				{
					// display mode 1 shows the element, 0 hides it
					if (status.equals("Show"))
						child.setDisplayMode(1);
					else if (status.equals("Hide"))
						child.setDisplayMode(0);					
				}
				// The heading replaces both the label and the default label, for groups and fields
				// alike.
				child.setLabel(label);
				child.setDefaultLabel(label);
			}
		}
		
			// now, any children remaining in the list need to be taken
			// care of.  
			
		if (saveChildren.size() > 0) // if there are orphans, deal with them
		{	
			currentGroup = container;
			boolean hideOrphans = false;
			
			// ExistingGroup reaches here only with a non-empty orphanage name, because
			// gatherDHMInputs switches it to Hidden otherwise.
			if (unrepresentedFields.equalsIgnoreCase("ExistingGroup") ) // then find or create a group to put them in
			{
				if (orphanageContainer == null)
				{
					orphanageContainer = new Container( helper.getWebApp(),builderCall,container, orphanage, null, null);
					setupDataTransparency(orphanageContainer);
					container.addChild(orphanageContainer);
				}
				else  // it may already have been added by the loop above
				{
					// The orphanage group from the loop is attached only if it received a child,
					// so it may still be missing.
					Element temp = container.findChild(orphanage);
					if (temp == null)
						container.addChild(orphanageContainer);		
				}

			}
			else  // they are to go where they started
			{
				// TopLevel, Hidden and any other value all put orphans back into the original
				// container. Only Hidden also hides them.
				orphanageContainer = container;
				
				if (unrepresentedFields.equalsIgnoreCase("Hidden"))
					hideOrphans = true;
			}
			
			// Orphans are re-added in HashMap order, not their original order.
			Iterator savedChildren = saveChildren.values().iterator();
			while (savedChildren.hasNext())
			{
				Element el =(Element) savedChildren.next();
				orphanageContainer.addChild(el);
				if (hideOrphans)
					el.setDisplayMode(0);
			}
		}
	}

/**
 * A container has been added.  This sets it up with the correct display
 * modes.
 * 
 * @param container  The new Container
 */
  
   private static void setupDataTransparency(Container container)
   {
      PageAutomationDisplayManagerBuilder.setupDataTransparency(container) ;

    }

	public interface Inputs extends DataHierarchyModifier.BuilderStaticValues
	{
		String GROUP_PREFIX = "*** ";
		String GROUP = "Group";
		String GROUPS = "Groups";
		String END_PREFIX = "**** END ";
		String COMMON_PREFIX = "***";
	}
}
