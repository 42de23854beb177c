/*
 * Keeps the settings for a builder identified by BuilderDefId: JMS connection, JNDI lookup and
 * message options, all stored as Strings in the inherited builderInputs. Each getter reads
 * builderInputs under a key from BuilderStaticValues, and the matching setter writes through
 * setStringInput under that same key. The constructor registers the builder definition id with the
 * base class. initializeBuilderInputs then seeds four defaults through the ordinary setters.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class JMSSession extends BaseBuilderAPI {

  public String getName() {
    // Reads the Name key and passes null as the second argument of getString; every other string
    // getter in this class has the same form.
    return builderInputs.getString(BuilderStaticValues.Name, null);
  }

  public void setName(String value) {
    setStringInput(BuilderStaticValues.Name, value);
  }

  public String getDestinationType() {
    // Expected to hold one of the DTVAL_ strings, Queue or Topic. Nothing in this class checks the
    // stored text against them.
    return builderInputs.getString(BuilderStaticValues.DestinationType, null);
  }

  public void setDestinationType(String value) {
    setStringInput(BuilderStaticValues.DestinationType, value);
  }

  public String getConnectionFactory() {
    return builderInputs.getString(BuilderStaticValues.ConnectionFactory, null);
  }

  public void setConnectionFactory(String value) {
    setStringInput(BuilderStaticValues.ConnectionFactory, value);
  }

  public String getDestinationName() {
    return builderInputs.getString(BuilderStaticValues.DestinationName, null);
  }

  public void setDestinationName(String value) {
    setStringInput(BuilderStaticValues.DestinationName, value);
  }

  public String getContextFactory() {
    return builderInputs.getString(BuilderStaticValues.ContextFactory, null);
  }

  public void setContextFactory(String value) {
    setStringInput(BuilderStaticValues.ContextFactory, value);
  }

  public String getJNDIURL() {
    return builderInputs.getString(BuilderStaticValues.JNDIURL, null);
  }

  public void setJNDIURL(String value) {
    setStringInput(BuilderStaticValues.JNDIURL, value);
  }

  public String getJNDIPrincipal() {
    return builderInputs.getString(BuilderStaticValues.JNDIPrincipal, null);
  }

  public void setJNDIPrincipal(String value) {
    setStringInput(BuilderStaticValues.JNDIPrincipal, value);
  }

  public String getJNDICredentials() {
    return builderInputs.getString(BuilderStaticValues.JNDICredentials, null);
  }

  public void setJNDICredentials(String value) {
    setStringInput(BuilderStaticValues.JNDICredentials, value);
  }

  public String getDeliveryMode() {
    // Meant to hold DMVAL_Persistent or DMVAL_NonPersistent. The stored text for the second is
    // Non-Persistent, with a hyphen, so comparisons must use the constant and not the field name.
    return builderInputs.getString(BuilderStaticValues.DeliveryMode, null);
  }

  public void setDeliveryMode(String value) {
    setStringInput(BuilderStaticValues.DeliveryMode, value);
  }

  public String getMessagePriority() {
    // Priority is kept as text, one of the ten MPVAL_ strings 0 through 9. A caller that needs a
    // number must parse it; for example, Integer.parseInt on the default gives 4.
    return builderInputs.getString(BuilderStaticValues.MessagePriority, null);
  }

  public void setMessagePriority(String value) {
    setStringInput(BuilderStaticValues.MessagePriority, value);
  }

  public String getMessageExpiration() {
    return builderInputs.getString(BuilderStaticValues.MessageExpiration, null);
  }

  public void setMessageExpiration(String value) {
    setStringInput(BuilderStaticValues.MessageExpiration, value);
  }

  public String getConnectionUsername() {
    return builderInputs.getString(BuilderStaticValues.ConnectionUsername, null);
  }

  public void setConnectionUsername(String value) {
    setStringInput(BuilderStaticValues.ConnectionUsername, value);
  }

  public String getConnectionPassword() {
    return builderInputs.getString(BuilderStaticValues.ConnectionPassword, null);
  }

  public void setConnectionPassword(String value) {
    setStringInput(BuilderStaticValues.ConnectionPassword, value);
  }

  /**
   * Passes BuilderDefId up so the base class knows which builder definition these inputs belong
   * to. It then registers an empty array of required input names, so no input here is marked
   * required.
   */
  public JMSSession(BuilderCall parent, GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {});
  }

  /**
   * Seeds a Queue destination, Persistent delivery, priority 4 and expiration 0, the last as a
   * literal and not a constant. Name, the factories, the JNDI settings and the connection
   * credentials stay unset.
   */
  public void initializeBuilderInputs() {
    setDestinationType(BuilderStaticValues.DTVAL_Queue);
    setDeliveryMode(BuilderStaticValues.DMVAL_Persistent);
    setMessagePriority(BuilderStaticValues.MPVAL_4);
    setMessageExpiration("0");
  }

  /**
   * Apart from BuilderDefId, each key constant holds its own name as text. Constants with a VAL_
   * infix are values to store under a key, not keys.
   */
  public interface BuilderStaticValues {
    String BuilderDefId                  = "com.valvatia.builders.webapp.JMSSessionBuilder";
    String Name                          = "Name";
    String DestinationType               = "DestinationType";
    String DTVAL_Queue                   = "Queue";
    String DTVAL_Topic                   = "Topic";
    String ConnectionFactory             = "ConnectionFactory";
    String DestinationName               = "DestinationName";
    String ContextFactory                = "ContextFactory";
    String JNDIURL                       = "JNDIURL";
    String JNDIPrincipal                 = "JNDIPrincipal";
    String JNDICredentials               = "JNDICredentials";
    String DeliveryMode                  = "DeliveryMode";
    String DMVAL_Persistent              = "Persistent";
    String DMVAL_NonPersistent           = "Non-Persistent";
    String MessagePriority               = "MessagePriority";
    String MPVAL_0                       = "0";
    String MPVAL_1                       = "1";
    String MPVAL_2                       = "2";
    String MPVAL_3                       = "3";
    String MPVAL_4                       = "4";
    String MPVAL_5                       = "5";
    String MPVAL_6                       = "6";
    String MPVAL_7                       = "7";
    String MPVAL_8                       = "8";
    String MPVAL_9                       = "9";
    String MessageExpiration             = "MessageExpiration";
    String ConnectionUsername            = "ConnectionUsername";
    String ConnectionPassword            = "ConnectionPassword";
  }
}
