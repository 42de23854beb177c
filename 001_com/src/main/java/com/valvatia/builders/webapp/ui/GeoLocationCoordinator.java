/*
 * Drives the editor page of the geolocation builder. initializeInputs must run first, because it
 * caches the input definitions in defs, and processInputChange later matches against them by
 * reference. The ReferenceElement input is shown only while EventType is Client, and while shown
 * it gets the current target page as its "page" argument. In a client application, EventType is
 * forced to Client and hidden.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.api.GeoLocation;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

public class GeoLocationCoordinator extends WebAppBaseCoordinator {
 
  @Override
  public void terminate() {
    // NOP nothing to terminate
  }

  @Override
  public String initializeInputs( boolean bLoading )
  {
    defs.name = context.findInputDefinition(GeoLocation.BuilderStaticValues.Name);
    defs.targetPage = context.findInputDefinition(GeoLocation.BuilderStaticValues.TargetPage);
    defs.referenceElement = context.findInputDefinition(GeoLocation.BuilderStaticValues.ReferenceElement);
    defs.eventType = context.findInputDefinition(GeoLocation.BuilderStaticValues.EventType);
    defs.enableHighAccuracy = context.findInputDefinition(GeoLocation.BuilderStaticValues.EnableHighAccuracy);
    defs.timeout = context.findInputDefinition(GeoLocation.BuilderStaticValues.Timeout);
    defs.maximumAge = context.findInputDefinition(GeoLocation.BuilderStaticValues.MaximumAge);

    // The property is compared as text, so only the exact string "true" marks a client
    // application.
    boolean bClientApp = StringUtil.equals((String)getWebApp().getProperty("valvatia.ClientApplication"), "true");
    if ( bClientApp ) {
      // If this is a client app, only allow client-side events to be set.
      defs.eventType.setString(GeoLocation.BuilderStaticValues.ETVAL_Client);
      safeSetVisible(GeoLocation.BuilderStaticValues.EventType, false);
    }
    
    // This is read after the client-app override, so in a client application it comes out true and
    // the reference element is shown.
    boolean bClientEvents = StringUtil.equals(defs.eventType.getString(), GeoLocation.BuilderStaticValues.ETVAL_Client);
    safeSetVisible(GeoLocation.BuilderStaticValues.ReferenceElement, bClientEvents);
    
    if ( bClientEvents )
      populateElements();

    // null == no special error opening this builders edit page
    return null;
  } 

  @Override
  public boolean processInputChange( DynamicBuilderInputDefinition chgInput_ ) {
    // Inputs are compared by identity with the definitions cached in initializeInputs. A change to
    // TargetPage refreshes the page argument whatever the event type is. True reports the change
    // as handled, and false is returned for any other input.
    if ( chgInput_ == defs.targetPage ) {
      populateElements();
      return true;
    }
    else if ( chgInput_ == defs.eventType ) {
      boolean bClientEvents = StringUtil.equals(defs.eventType.getString(), GeoLocation.BuilderStaticValues.ETVAL_Client);
      safeSetVisible(GeoLocation.BuilderStaticValues.ReferenceElement, bClientEvents);
      if ( bClientEvents )
        populateElements();
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Hands the current TargetPage value to the ReferenceElement definition as its "page" argument.
   * It is called when the page changes, and when the event type is or becomes Client.
   */
  private void populateElements() {
    String szPage = defs.targetPage.getString();
    defs.referenceElement.setArgument("page", szPage);
  }

  static class InputDefinitions {
    DynamicBuilderInputDefinition name;
    DynamicBuilderInputDefinition targetPage;
    DynamicBuilderInputDefinition referenceElement;
    DynamicBuilderInputDefinition eventType;
    DynamicBuilderInputDefinition enableHighAccuracy;
    DynamicBuilderInputDefinition timeout;
    DynamicBuilderInputDefinition maximumAge;
  }

  /**
   * Its fields stay null until initializeInputs fills them.
   */
  InputDefinitions defs = new InputDefinitions();
}
