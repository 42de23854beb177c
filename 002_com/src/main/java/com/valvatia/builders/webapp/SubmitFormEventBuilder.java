/*
 * Declares a form event and wires a form to fire it. handleConstruction checks the Name input,
 * builds the event name as "Form:" plus that name, and records it as a Declaration in a hidden
 * XMLData variable shared under VAR_NAME. It then creates the event element. handleControl puts a
 * hidden _bowStEvent input carrying that event name first in the form. handleControl uses
 * eventName, which only handleConstruction assigns.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;

public class SubmitFormEventBuilder extends BaseWebAppControlBuilder implements IExemplar
{
	/**
	 * One variable is shared by every call: the first call creates it, and later calls append to
	 * its Declarations element.
	 */
	public static final String VAR_NAME = "_FormEventDeclarations";

	private static final String PREFIX_SYSTEM = "System:";
	private static final String PREFIX_PAGE = "Page:";
	private static final String PREFIX_FORM = "Form:";

	private String eventName;

	protected void handleControl(Page page, IXml element)
	{
		IXml input = XmlUtil.create("input");
		input.setAttribute("type", "hidden");
		input.setAttribute("name", "_bowStEvent");
		String value = StringUtil.strcat("<%= ((com.valvatia.webapp.engine.WebAppAccessImpl)webAppAccess).getLinkedModelPath() +  \"fireEvent:\" + \""
			 , this.eventName   , "\" %>");

		input.setAttribute("value", value);
		IXml parent;
		// A form element receives the input itself; any other element with a parent puts it in the
		// parent, and an element with no parent takes it directly.
		if (element.getName().equalsIgnoreCase("form")  || element.getParentElement() == null)
			parent = element;
		else
			parent = element.getParentElement();
		parent.insertBefore(input,parent.getFirstChildElement());
	}

	protected void handleConstruction()
	{
		IXml decl;
		try
		{
			String name = this.builderInputs.getString("Name", null);
			if (name == null || name.length() == 0)
			{
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SubmitFormEventBuilder.must_provide_the_name_of_the_event_being_declared_16")); //$NON-NLS-1$
				// The exception is caught below, so a missing name reports both this message and
				// the exception text.
				throw new IllegalArgumentException(Messages.getString("SubmitFormEventBuilder.missing_input__builder_call_name_17")); //$NON-NLS-1$
			}

			// System and Page names are rejected, and in that case eventName stays unset.
			if (name.startsWith(PREFIX_SYSTEM) || name.startsWith(PREFIX_PAGE))
			{
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SubmitFormEventBuilder.cannot_re-declare_a_system_or_page_event_18")); //$NON-NLS-1$
				return;
			}

			this.eventName = StringUtil.strcat(PREFIX_FORM, name  );

			Variable declarations;
			IXml declValues;
			if ((declarations = webApp.getVariable(VAR_NAME)) == null)
			{
				declarations =
					this.webApp.addVariable(
						VAR_NAME, "XMLData");
				declarations.setHidden(true);

				// The variable is created hidden and read-only persisted, with an empty
				// Declarations root.
				declarations.setPersistFlag(Variable.PERSIST_READONLY);

				declValues = XmlUtil.create("Declarations");
				declarations.setValue(declValues);
			}
			else
			{
				declValues = (IXml) declarations.getValue();
			}
			// There is no duplicate check, so declaring the same name twice adds a second
			// Declaration.
			decl = declValues.addChildElement("Declaration");

			decl.setText("Name", this.eventName);
			decl.setText("Event", this.eventName);

			EventDeclarationBuilder.createEventGenElement(
				getWebApp(),
				getGenContext(),
				getBuilderCall(),
				this.eventName,
				SubmitFormEventBuilder.PREFIX_SYSTEM);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, ex.toString());
		}
	}

	@Override
	public Object newInstance()
	{
		return new SubmitFormEventBuilder();
	}

}
