package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseActionCreator;
import com.valvatia.builders.webapp.foundation.BaseWebAppActionBuilder;
import com.valvatia.builders.webapp.foundation.EventHandlerActionCreator;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

/**
 * <p>Provides support for the WebApp:HTMLEventAction.</p>
 */
public class HTMLEventActionBuilder extends BaseWebAppActionBuilder
                                    implements IExemplar {

  /**
   * Sets the trigger event of the action creator and adds the action
   * attributes and additional elements to the control. An "onsubmit"
   * event that would invoke a form submit is reported as an error instead.
   *
   * @param page the page that contains this control
   * @param xmlNode the parsed xml for this control builder
   */
  protected void handleControl(Page page, IXml xmlNode) {
    WebAppControlGenHandler.removeOverwriteWarning(genContext, builderCall);

    BaseActionCreator act = super.getActionCreator();
    // EventName defaults to "onclick"; the onsubmit check below ignores case.
    String eventName = getBuilderInputs().getString( "EventName", "onclick");

    // onsubmit can't start a form.action event
    if(eventName.equalsIgnoreCase("onsubmit") && act.getActionType().equals("form")) {
      String msg = Messages.getString("HTMLEventActionBuilder.The___onsubmit___event_is_not_allowed_to_invoke_an_action_that_causes_a_form_submit._3");
      // On this path the control gets no trigger event and no action attributes.
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
    }
    else {
      ((EventHandlerActionCreator) act).setTriggerEvent(eventName);
      act.setActionAttributes(xmlNode);
      act.addAdditionalElements(xmlNode);
    }
  }

  /**
   * Creates the ActionCreator used be this control
   * @return a newly created ActionCreator
   */
  protected BaseActionCreator makeActionCreator() {
    // handleControl casts the action creator to EventHandlerActionCreator, so this must keep
    // returning that type.
    return new EventHandlerActionCreator(getBuilderInputs(), getWebApp());
  }

  /**
   * Creates a new instance of the builder.  Needed for the {@link
   * com.valvatia.util.IExemplar} interface.
   *
   * @return a newly allocated instance of the builder.
   */
  public Object newInstance() {
    return new HTMLEventActionBuilder();
  }
}
