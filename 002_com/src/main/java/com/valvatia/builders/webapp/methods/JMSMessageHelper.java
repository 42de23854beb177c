package com.valvatia.builders.webapp.methods;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

/**
 * This class posts a message to a JMS message source.
 */
public final class JMSMessageHelper {

  private String builderName = null;

  private String jmsSessionBuilderName = null;

  /**
  * Constructor
  *
  * @param builderName the name of the Message Source
  * @param jmsSessionBuilderName the name of the JMS Session Definition to use
  */
  public JMSMessageHelper(String builderName, String jmsSessionBuilderName) {
    this.builderName = builderName;

    this.jmsSessionBuilderName = jmsSessionBuilderName;
  }

  public void invoke(WebAppAccess webAppAccess) {
    try {
      // Nine arguments in a fixed order: name, data, type, delivery mode, priority, expiration,
      // JMS type, correlation ID, reply-to. The session's invoke reads them by position.
      Object[] args = new Object[9];

      // pass builderName as a builtin
      args[0] = builderName;

      // get the message data
      Object msgData = webAppAccess.callMethod(StringUtil.strcat(builderName, "_getMessageSource"));
      args[1] = msgData;

      // get the message type
      String messageType = (String) webAppAccess.callMethod(StringUtil.strcat(builderName, "_getMessageType"));
      args[2] = messageType;

      // get the delivery mode
      String deliveryModeStr = (String) webAppAccess.callMethod(StringUtil.strcat(builderName, "_getDeliveryMode"));

      Integer deliveryMode = null;

      // "Persistent" maps to 2 (JMS persistent delivery). Any other value, including null, maps to
      // 1 (non-persistent).
      if (deliveryModeStr!=null && deliveryModeStr.equals("Persistent")) {
        deliveryMode = new Integer(2);
      }
      else {
        deliveryMode = new Integer(1);
      }
      
      args[3] = deliveryMode;

      // get the priority
      String messagePriorityStr = (String) webAppAccess.callMethod(StringUtil.strcat(builderName, "_getMessagePriority"));

      // A null or non-numeric string throws NumberFormatException, which the catch below wraps.
      Integer messagePriority = new Integer(messagePriorityStr);

      args[4] = messagePriority;

      // get the expiration
      String messageExpirationStr = (String) webAppAccess.callMethod(StringUtil.strcat(builderName, "_getMessageExpiration"));

      Integer messageExpiration = new Integer(messageExpirationStr);

      args[5] = messageExpiration;

      // get the JMS type
      String jmsType = (String) webAppAccess.callMethod(StringUtil.strcat(builderName, "_getJMSType"));

      args[6] = jmsType;

      // get the CorrelationID
      String jmsCorrelationID = (String) webAppAccess.callMethod(StringUtil.strcat(builderName, "_getJMSCorrelationID"));

      args[7] = jmsCorrelationID;

      // get the ReplyTo Destination
      String jmsReplyTo = (String) webAppAccess.callMethod(StringUtil.strcat(builderName, "_getJMSReplyTo"));

      args[8] = jmsReplyTo;

      // send the message
      webAppAccess.callMethod(jmsSessionBuilderName + ".invoke", args);
    }
    catch (Exception e) {
      // Every failure, including a bad priority or expiration, is reported as a send error.
      throw new WebAppRuntimeException(e, Messages.getString("JMSMessageHelper.Error_sending_to_JMS_destination"));
    }
  }

}
