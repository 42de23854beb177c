/*
 * Gives typed access to the inputs of a geolocation builder call. Each getter or setter reads or
 * writes one named input in the inherited builderInputs store, under the names listed in
 * BuilderStaticValues. The constructor binds the object to the builder definition id, and
 * initializeBuilderInputs fills in defaults for a new call.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class GeoLocation extends BaseBuilderAPI {
  /**
   * Input names and allowed values, shared with the editor coordinator. The string literals used
   * by the accessors below must stay equal to these constants, because both address the same
   * stored inputs.
   */
  public static interface BuilderStaticValues {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.GeoLocationBuilder";
    public static final String Name = "Name";
    public static final String TargetPage = "TargetPage";
    public static final String ReferenceElement = "ReferenceElement";
    public static final String EventType = "EventType";
    /**
     * The two values EventType can take; the coordinator compares against ETVAL_Client to decide
     * whether the reference element input is shown.
     */
    public static final String ETVAL_Client = "Client";
    public static final String ETVAL_Server = "Server";
    public static final String FetchOnInitialLoad = "FetchOnInitialLoad";
    public static final String EnableHighAccuracy = "EnableHighAccuracy";
    public static final String Timeout = "Timeout";
    public static final String MaximumAge = "MaximumAge";
  }

  public String getName() {
    return builderInputs.getString("Name", null);
  }

  public void setName(String name_) {
    setStringInput("Name", name_);
  }

  public String getTargetPage() {
    return builderInputs.getString("TargetPage", null);
  }

  public void setTargetPage(String targetPage_) {
    setStringInput("TargetPage", targetPage_);
  }

  public String getReferenceElement() {
    return builderInputs.getString("ReferenceElement", null);
  }

  public void setReferenceElement(String referenceElement_) {
    setStringInput("ReferenceElement", referenceElement_);
  }

  public String getEventType() {
    return builderInputs.getString("EventType", null);
  }

  public void setEventType(String eventType_) {
    setStringInput("EventType", eventType_);
  }

  /**
   * An absent FetchOnInitialLoad reads as false, not as the true set by initializeBuilderInputs,
   * so that default applies only once that method has run.
   */
  public boolean getFetchOnInitialLoad() {
    return builderInputs.getBoolean("FetchOnInitialLoad", false);
  }

  public void setFetchOnInitialLoad(boolean fetchOnInitialLoad_) {
    setBooleanInput("FetchOnInitialLoad", fetchOnInitialLoad_);
  }

  /**
   * Stores the text exactly as given instead of a boolean; how getBoolean then reads that text is
   * decided by the inherited input store.
   */
  public void setFetchOnInitialLoad(String fetchOnInitialLoad_) {
    setStringInput("FetchOnInitialLoad", fetchOnInitialLoad_);
  }

  public boolean getEnableHighAccuracy() {
    return builderInputs.getBoolean("EnableHighAccuracy", false);
  }

  public void setEnableHighAccuracy(boolean enableHighAccuracy_) {
    setBooleanInput("EnableHighAccuracy", enableHighAccuracy_);
  }

  public void setEnableHighAccuracy(String enableHighAccuracy_) {
    setStringInput("EnableHighAccuracy", enableHighAccuracy_);
  }

  /**
   * Timeout and MaximumAge are kept as strings, so numeric values are written as text, as
   * initializeBuilderInputs does.
   */
  public String getTimeout() {
    return builderInputs.getString("Timeout", null);
  }

  public void setTimeout(String timeout_) {
    setStringInput("Timeout", timeout_);
  }

  public String getMaximumAge() {
    return builderInputs.getString("MaximumAge", null);
  }

  public void setMaximumAge(String maximumAge_) {
    setStringInput("MaximumAge", maximumAge_);
  }

  public GeoLocation(BuilderCall parent, GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    // The array is empty, so no input names are registered as required.
    setRequiredInputNames(new String[]
    {

    });
  }

  /**
   * Defaults for a new call: server-side events, fetch on initial load on, high accuracy off, and
   * the timeout and maximum age texts "5000" and "10000".
   */
  public void initializeBuilderInputs() {
    setEventType(BuilderStaticValues.ETVAL_Server);
    setFetchOnInitialLoad(true);
    setEnableHighAccuracy(false);
    setTimeout("5000");
    setMaximumAge("10000");
  }
}
