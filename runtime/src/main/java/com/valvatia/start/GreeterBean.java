package com.valvatia.start;

/** The start's sample stateless bean (META-INF/ejb-jar.xml declares it). */
public class GreeterBean {
	public String greet(String name) {
		return "Hello " + name;
	}
}
