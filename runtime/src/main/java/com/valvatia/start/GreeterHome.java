package com.valvatia.start;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/** The local home of the start's sample bean, which the EJB Call builder's models reach. */
public interface GreeterHome extends EJBLocalHome {
	Greeter create() throws CreateException;
}
