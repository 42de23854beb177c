package com.valvatia.webapp.engine;

/**
 * Marker interface for models which support concurrent access.
 */
public interface SupportsConcurrentAccess {
  
}
