/*
 * Stand-in for the collaboration (workplace) services of the portal (not served; only the members the project calls).
 */
package com.ibm.workplace.cdo.workspace;

public class CdoServiceInternalDelegateFactory {
    public static final CdoServiceInternalDelegateFactory INSTANCE = new CdoServiceInternalDelegateFactory();

    public Object create() {
        return new CdoServiceInternalDelegate();
    }
}
