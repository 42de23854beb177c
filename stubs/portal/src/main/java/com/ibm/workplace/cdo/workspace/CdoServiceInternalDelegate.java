/*
 * Stand-in for the collaboration (workplace) services of the portal (not served; only the members the project calls).
 */
package com.ibm.workplace.cdo.workspace;

import com.ibm.workplace.cdo.data.Cdo;

import java.util.HashMap;
import java.util.Map;

/** The collaborative applications, kept in memory by guid. */
public class CdoServiceInternalDelegate {
    private static final Map cdos = new HashMap();

    public static synchronized void add(Cdo cdo) {
        cdos.put(cdo.getGuid(), cdo);
    }

    public Cdo getCdo(String guid) {
        synchronized (CdoServiceInternalDelegate.class) {
            return (Cdo) cdos.get(guid);
        }
    }
}
