/*
 * Sends one JMS text or object message for each invoke call, to a queue or topic found through
 * JNDI. The constructor fixes the destination kind and the configured delivery, priority and
 * expiration. invoke calls getSession, which reuses or looks up a connection factory and
 * destination, opens a connection and session, and stores the producer and connection in fields
 * that invoke then uses and closes. The send passes explicit delivery, priority and expiration
 * only when they differ from the configured ones. Both lookup caches are static, so all instances
 * share them until flushCache empties them.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.NameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public final class JMSSessionHelper {
   
    /**
     * Set by getSession to a QueueSender for queues or a TopicPublisher for topics; invoke casts
     * it back according to destinationTypeQueue.
     */
    private MessageProducer producer;
    /**
     * Opened by each getSession call, then closed and nulled either in getSession's failure path
     * or in invoke's finally block.
     */
    private Connection connection = null;
    private String builderName = null;
   private String destinationName = null;
   private String contextFactory = null;
   private boolean destinationTypeQueue = true;
   
   private final static String TYPE_QUEUE = "Queue";
   private final static String TYPE_TOPIC = "Topic";
   
   private String delivery;
   private int deliveryMode;
   /**
    * A priority of 4 and an expiration of 0 leave the producer's own settings untouched in
    * getSession.
    */
   private int messagePriority;
   private int messageExpiration;
   
   private String username = null;
   private String password= null;
   private String connFactory = null; 
    /**
     * Keyed by the connection factory's JNDI name and shared by every instance.
     */
    private static Hashtable cachedConnectionFactories = new Hashtable();
    /**
     * Keyed by factory name plus destination name, with the username and the password's hash code
     * added when both are set, so different credentials get separate entries.
     */
    private static Hashtable cachedDestinations = new Hashtable();

    public JMSSessionHelper(String builderName, String connFactory, String destinationName, String contextFactory, 
    String delivery, 
    String messagePriority, 
    String messageExpiration, 
    String username, 
    String password, 
        String destinationType) {
        this.builderName = builderName;
        this.username = username;
        this.password = password;
        this.builderName = builderName;
        this.delivery = delivery;
        this.destinationName = destinationName;
        this.contextFactory = contextFactory;
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, so both
        // arguments must hold whole numbers such as "4" and "0".
        this.messagePriority = Integer.parseInt(messagePriority);
        this.messageExpiration = Integer.parseInt(messageExpiration);
        this.connFactory = connFactory;
      // Only the exact, case-sensitive strings "Queue" and "Topic" are accepted; null or any other
      // value, such as "queue", makes construction fail.
      if (destinationType != null) {
         if (destinationType.equals(TYPE_QUEUE)) {
            destinationTypeQueue = true;
         }
         else if (destinationType.equals(TYPE_TOPIC)) {
            destinationTypeQueue = false;
         }
         else {
          throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("JMSSessionHelper.unknown_type"), destinationType));
         }
      }
      else {
         throw new WebAppRuntimeException(Messages.getString("JMSSessionHelper.no_type"));
      }
    
    }
   
    /**
     * JNDI settings come from methods named after the builder, so a builderName of "jms1" calls
     * "jms1_getJNDIURL", "jms1_getJNDIPrincipal" and "jms1_getJNDICredentials". As a side effect
     * it sets connection and producer for the caller to use and close.
     */
    private synchronized Session getSession(WebAppAccess webAppAccess) {
      
      Context ctx = null;
      
      String jndiURL = (String)webAppAccess.callMethod (builderName + "_getJNDIURL");
      String jndiPrincipal = (String)webAppAccess.callMethod (builderName + "_getJNDIPrincipal");
      String jndiCredentials = (String)webAppAccess.callMethod (builderName + "_getJNDICredentials");
       
      Session session = null;
      try {
          // An InitialContext is created only on a cache miss, here or at the destination lookup,
          // and one context serves both lookups.
          ConnectionFactory conFactory = (ConnectionFactory)cachedConnectionFactories.get(this.connFactory);
          if (conFactory == null) {
              ctx = getInitialContext(
                      contextFactory,
                      jndiURL,
                      jndiPrincipal,
                      jndiCredentials);

              conFactory = (ConnectionFactory)ctx.lookup(this.connFactory);
              cachedConnectionFactories.put(this.connFactory, conFactory);
          }
          
          // Credentials are passed only when username and password are both non-null; otherwise
          // the factory's default connection is made.
          if (destinationTypeQueue) {
              if (username != null && password != null)
                  connection =  ((QueueConnectionFactory)conFactory).createQueueConnection(username,password);
              else
                  connection =  ((QueueConnectionFactory)conFactory).createQueueConnection();
              
          } else {
              if (username != null && password != null)
                  connection =  ((TopicConnectionFactory)conFactory).createTopicConnection(username,password);
              else
                  connection =  ((TopicConnectionFactory)conFactory).createTopicConnection();
          }
          String destCacheKey = StringUtil.strcat(this.connFactory, this.destinationName);
          if (username != null && password != null) {
              destCacheKey = StringUtil.strcat(destCacheKey, username, (""+password.hashCode()));
          }
          Destination destination = (Destination)cachedDestinations.get(destCacheKey);
          if (destination == null) {
              if (ctx == null) {
                  ctx = getInitialContext(
                          contextFactory,
                          jndiURL,
                          jndiPrincipal,
                          jndiCredentials);
              }
              destination = (Destination)ctx.lookup(destinationName);
              // A null lookup result is not cached, so the next call looks it up again.
              if (destination != null)
                  cachedDestinations.put(destCacheKey, destination);
          }
          if (destinationTypeQueue) {
              session = ((QueueConnection)connection).createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
              producer = ((QueueSession)session).createSender((Queue)destination);
          } else {
              session = ((TopicConnection)connection).createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
              producer = ((TopicSession)session).createPublisher((Topic)destination);
          }
          if (delivery != null && delivery.equals("Persistent")) {
              deliveryMode = DeliveryMode.PERSISTENT;
              // need to set up delivery mode here because this is used by checkSetAdvancedOptions()
              producer.setDeliveryMode(DeliveryMode.PERSISTENT);
          }
          else {
              deliveryMode = 2;
          }
          // 4 is the JMS default priority and 0 the default time-to-live, so only other values are
          // set on the producer.
          if (messagePriority != 4)
              producer.setPriority(messagePriority);
          if (messageExpiration != 0)
              producer.setTimeToLive(messageExpiration);
           
      } catch (Exception e) {
          // Closes the connection opened by this call so a failed setup leaves none open; every
          // failure, including naming errors and wrong-type casts, is rethrown as one
          // WebAppRuntimeException.
          if (connection != null) {
              try { connection.close(); } catch (Exception ce) {}
              connection = null;
          }
          throw new WebAppRuntimeException(e, Messages.getString("JMSSessionHelper.session_error"));
      } finally {
         // The context is closed on every path, while the connection and session stay open for
         // invoke.
         if (ctx != null) try { ctx.close(); } catch (NamingException ne) {}
      }
    return session;
   }
   
   /**
    * Use this method with care.
    * Flush the cache of ConnectionFactories and Destinations. 
    */
   public static void flushCache() {
       // Afterwards the next getSession call of any instance goes back to JNDI for factories and
       // destinations.
       cachedConnectionFactories.clear();
       cachedDestinations.clear();
   }
   
   
   /**
    * Only non-null values enter the environment, and principal and credentials must also be
    * non-empty; keys left out fall back to InitialContext's usual defaults.
    */
   private Context getInitialContext(String contextFactory, String url, String principal, String creds) 
   {
         try {
            Properties p = new Properties();
            if(contextFactory != null)
               p.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
            if(url != null)
               p.put(Context.PROVIDER_URL, url);
            if(principal != null && principal.length() > 0)
               p.put(Context.SECURITY_PRINCIPAL, principal);
            if(creds != null && creds.length() > 0)
               p.put(Context.SECURITY_CREDENTIALS, creds);
            
            Context ctx = new InitialContext(p);
                
            return ctx;          
         } catch (NamingException ne) {
            throw new WebAppRuntimeException(ne, Messages.getString("JMSSessionHelper.context_error"));
         }
   }
   
   /**
    * type must be "Text" with String data or "Object" with Serializable data; delivery, priority
    * and expiration must be non-null because checkSetAdvancedOptions unboxes them.
    */
   public void invoke(
       WebAppAccess webAppAccess, 
      String msgBuilderName, 
           Object messageData, 
           String type, 
      Integer delivery, 
      Integer priority, 
      Integer expiration,
       String jmsType,
           String jmsCorrelationID, 
      String jmsReplyTo) {
    
         // Cleared before getSession so the finally block closes only the connection opened by
         // this call.
         connection = null;
         // Called outside the try, so a setup failure propagates directly; getSession has already
         // closed its own connection by then.
         Session session = getSession(webAppAccess);
         
         try {
            Message msg = null;
            if (type.equals("Text"))
            {
               msg = session.createTextMessage();
               ((TextMessage) msg).setText((String)messageData);
            }
            else if (type.equals("Object"))
            {
               msg = session.createObjectMessage();
               ((ObjectMessage) msg).setObject((Serializable)messageData);
            }
            else
            {
             // Thrown inside the try, so the catch below wraps it again as a destination error.
             throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("JMSSessionHelper.bad_type"), type));
            }
            setOptionalMessageProperties(webAppAccess,msg,msgBuilderName);
            
            // Example: configured priority 4 and expiration 0, called with priority 7 and matching
            // delivery and expiration, gives true, so the four-argument send carries all three
            // explicit values.
            boolean setAdvancedOptions = checkSetAdvancedOptions(delivery, priority, expiration);
            
            if(jmsType != null)
               msg.setJMSType(jmsType);
            if(jmsCorrelationID != null)
               msg.setJMSCorrelationID(jmsCorrelationID);
            // The reply-to is a JNDI name, looked up like the session's destination.
            if(jmsReplyTo != null && jmsReplyTo.length() > 0) {
               // Uses the same JNDI settings as getSession; the finally closes this context even
               // when the lookup fails.
               Context ctx = getInitialContext(contextFactory, (String)webAppAccess.callMethod (builderName + "_getJNDIURL"),
                   (String)webAppAccess.callMethod (builderName + "_getJNDIPrincipal"), (String)webAppAccess.callMethod (builderName + "_getJNDICredentials"));
               try { msg.setJMSReplyTo((Destination)ctx.lookup(jmsReplyTo)); } finally { ctx.close(); }
            }

            if (destinationTypeQueue) {
               if(setAdvancedOptions)
                  ((QueueSender)producer).send(msg, delivery.intValue(), priority.intValue(), expiration.intValue());
               else
                  ((QueueSender)producer).send(msg);
            } else {
               if(setAdvancedOptions)
                  ((TopicPublisher)producer).publish(msg, delivery.intValue(), priority.intValue(), expiration.intValue());
               else
                  ((TopicPublisher)producer).publish(msg);
            }
         } catch (Exception e) {
            throw new WebAppRuntimeException(e, Messages.getString("JMSSessionHelper.destination_error"));
         } finally {
            // Runs whether the send succeeded or failed; close errors are ignored so they do not
            // replace the original exception.
            if(session != null){
           try { session.close(); } 
           catch (Exception e) {}
            }
            if (connection != null)
            {
               try { connection.close(); }
               catch (Exception e) {}
               connection = null;
            }
         }
   }
   
   private boolean checkSetAdvancedOptions(Integer delivery, Integer priority, Integer expiration) {
       
      if(delivery.intValue() != this.deliveryMode || priority.intValue() != messagePriority || expiration.intValue() != messageExpiration) {
         return true;
      }
      
      return false;
   }
   
   /**
    * Reads msgBuilderName + "_getParameterCount", then "_getParameter1" through "_getParameterN";
    * a count of 0 adds nothing. Each value is split at its first colon, so "int:42" sets int 42
    * and "String:a:b" sets "a:b"; a value without a colon makes substring throw.
    */
   private void setOptionalMessageProperties(WebAppAccess webAppAccess,Message msg, String msgBuilderName) {
      
      Integer ii = (Integer)webAppAccess.callMethod (msgBuilderName + "_getParameterCount");
      for(int i = 1; i <= ii.intValue(); i++){
         NameValuePair nvp = (NameValuePair) webAppAccess.callMethod (msgBuilderName + "_getParameter" + i);
         String name = nvp.getName();
         String value = (String) nvp.getValue();
         String type = value.substring(0,value.indexOf(':'));
         value = value.substring(value.indexOf(':')+1);
         setProperty(msg, name, type, value);
      }

   }
   
   /**
    * The trimmed type is matched ignoring case, except "long", which must be lowercase; an unknown
    * type sets nothing. Number parse failures are not caught here and reach invoke's catch.
    */
   private void setProperty(Message mymessage, String name, String type, String value) {
       try {
          if (type.trim().equalsIgnoreCase("String"))
             mymessage.setStringProperty(name,value);
          else if (type.trim().equals("long"))
             mymessage.setLongProperty(name,Long.parseLong(value));
          else if (type.trim().equalsIgnoreCase("boolean"))
             mymessage.setBooleanProperty(name, Boolean.parseBoolean(value));
          else if (type.trim().equalsIgnoreCase("int"))
             mymessage.setIntProperty(name, Integer.parseInt(value));
          else if (type.trim().equalsIgnoreCase("float"))
             mymessage.setFloatProperty(name, Float.parseFloat(value));
          else if (type.trim().equalsIgnoreCase("short"))
             mymessage.setShortProperty(name, Short.parseShort(value));
          else if (type.trim().equalsIgnoreCase("byte"))
             mymessage.setByteProperty(name, Byte.parseByte(value));
          else if (type.trim().equalsIgnoreCase("double"))
             mymessage.setDoubleProperty(name, Double.parseDouble(value));  
       }
       catch (JMSException ex) {
          throw new WebAppRuntimeException(ex, Messages.getString("JMSSessionHelper.property_error"));
       }       
    }
   
}
