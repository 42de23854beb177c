package com.valvatia.appserver.logmanager;

import com.valvatia.appserver.log4j.FactoryCategory;
import com.valvatia.util.ObservableProperties;
import com.valvatia.util.StringUtil;

/**
 *
 * Wrapper around one of Log4j's <code>FactoryCategory</code>, to facilitate destination of a particular Log
 * as configured in the active log policy.
 **/

public class LogHandle  {

         /**
          * Resolved once at construction; every dispatch goes to this category.
          */
         private FactoryCategory category;

         /**
          * From the criterionPrefix + ".drivers" and ".flushImmediately" properties.
          */
         private String[] driverNames;
         private boolean isFlushImmediately;

        public LogHandle(LogManager logManager,
                ObservableProperties policy,
                String criterionPrefix)
                                throws LoggerException {
                                // The category name is "valvatia.system.server." followed by the
                                // prefix.
                                category = FactoryCategory.getCategory("valvatia.system.server." + criterionPrefix);
                                driverNames = StringUtil.tokenize(policy.getProperty(criterionPrefix + ".drivers"), ",", false);
                                isFlushImmediately = policy.getPropertyBoolean(criterionPrefix + ".flushImmediately");
        }


        public LogHandle(LogManager logManager,
                        ObservableProperties policy,
                        int categoryIntValue,
                        String criterionName)
                                throws LoggerException {
                        // Example: criterionName "x" yields
                        // "valvatia.system.server.logging.<camel name>.criterion.x", with the
                        // camel name taken from Category.getCamelName.
                        this(logManager,policy,"logging." + Category.getCamelName(categoryIntValue) + ".criterion." + criterionName);
        }
    /**
     * Dispatches the object to the wrapped category.
     *
     * @param obj Object to be logged. A <code>Log</code> instance is
     * logged at its own severity, anything else at info level.
     *
     */

        public void dispatch(Object obj) {
                // A Log carries its own severity; any other object is sent at info level.
                if (obj instanceof Log) {
                    category.log(((Log)obj).getSeverity(),obj);
                }
                else {
                    category.info(obj);
                }

        }




        public String[] getDriverNames() {
                return driverNames;
        }

        public boolean getIsFlushImmediately() {
                return isFlushImmediately;
        }

}
