/*
 * Bean with name and city properties for the bean master detail models; all() gives a fixed-size
 * list of two people.
 */
package com.valvatia.servlet;

import java.util.Arrays;
import java.util.List;

/** A bean for the Bean Master Detail case of PortletBaseModelsTest. */
public class Person {
	private String name, city;

	public Person() {
	}

	public Person(String name, String city) {
		this.name = name;
		this.city = city;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Fixed-size list, so pb/CrudBeans copies it into an ArrayList before adding or removing.
	 */
	public static List<Person> all() {
		return Arrays.asList(new Person("Ada", "London"), new Person("Bob", "Paris"));
	}
}
