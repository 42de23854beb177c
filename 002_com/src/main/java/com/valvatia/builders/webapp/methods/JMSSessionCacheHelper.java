package com.valvatia.builders.webapp.methods;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;

/**
 * This class provides methods for the JMSSessionCache builder.
 */
public final class JMSSessionCacheHelper implements ExceptionListener {
  public JMSSessionCacheHelper(JMSSessionHelper helper) {
  }

  /**
   * Callback method on the exception listener in the caching module.
   * Flushes the JMS session cache.
   */
  public void onException(JMSException je) {
    // flushCache is static, so any connection error clears the whole session cache.
    JMSSessionHelper.flushCache();
  }
}
