/*
 * Resolves the handler class named by the valvatia.security.KnownRolesHandler property through
 * KnownRolesHandlerFactory, and forwards role-type and known-role queries to it. Each public
 * getter runs the synchronized initialisation on first use. It then answers null or an empty
 * iterator when no handler is configured.
 */
package com.valvatia.webapp.security;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.security.SecurityHandlerException;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.Collections;
import java.util.Iterator;

/**
 * Utility Class to get list of "Known" or "Predefined" roles
 */
public class KnownRolesUtils
{

        /**
         * Stays null when valvatia.security.KnownRolesHandler is not configured.
         */
        private static KnownRolesHandler        knownRolesHandler               = null;
        private static final long LOG_ERR_FLAGS  = 16778248L;
        private static final long LOG_WRN_FLAGS  = 16778244L;
        /**
         * Set only after a lookup finishes without error, so a factory failure leaves it false and
         * the next getter call retries the whole lookup.
         */
        private static boolean initialized = false;
        private static String knownRolesHandlerClass = null;

        /**
         * Loads the configured KnownRolesHandler, once.
         */
        private static synchronized void initKnownRolesHelper()
        {
                // Rechecked under the class lock because the getters test the flag without
                // locking, so two first calls may both arrive here.
                if (initialized){
                        return;
                }

                String tmp;

                tmp = BSConfig.getProperty("valvatia.security.KnownRolesHandler");
                if ( tmp != null ) {
                        knownRolesHandlerClass = tmp;
                        try {
                                knownRolesHandler = KnownRolesHandlerFactory.getInstance().getHandler(knownRolesHandlerClass);
                        }catch (SecurityHandlerException she) {
                                 // The failure is logged before it is rethrown as an unchecked
                                 // exception to whoever called the getter.
                                 LogEvent.writeLogEntry(LOG_ERR_FLAGS, she);

                                 throw new WebAppRuntimeException(she);
                        } //try/catch

                } //if

                initialized = true;

        } // initKnownRolesHelper

        public static String getRoleType() {
                if ( ! initialized ) {
                        initKnownRolesHelper();
                }

                if ( knownRolesHandler == null ) {
                        return null;
                }
                return knownRolesHandler.getRoleType();

        } // getRoleType

        public static Iterator getKnownRoles() {
                if ( ! initialized ) {
                        initKnownRolesHelper();
                }

                if ( knownRolesHandler == null ) {
                        // Callers can iterate without a null check even when no handler is set.
                        return Collections.emptyIterator();
                }
                return knownRolesHandler.getKnownRoles();

        } // getKnownRoles

} // class KnownRolesUtils
