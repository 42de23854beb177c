package com.valvatia.start;

import javax.ejb.EJBLocalObject;

/** The start's sample bean, served by the embedded EJB container (JNDI name GreeterBeanLocalHome). */
public interface Greeter extends EJBLocalObject {
	String greet(String name);
}
