package com.valvatia.datastorage;

/**
 * This class is used to get the Persistent Schema Store.
 */
public class WrapPersistentSchemaStore {

  /**
   * Fetched once per wrapper when it is constructed. The field is public, so callers can replace
   * it.
   */
  public PersistentSchemaStore pss = PersistentSchemaStore.getSchemaStoreInstance();

  /** Get access to pss so that you can say <code>wrapPSS.getPersistentSchemaStore().</code>
   */
  public PersistentSchemaStore getPersistentSchemaStore() {
    return pss;
  }
}
