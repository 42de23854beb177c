/*
 * Mutable int counter stepped by one with no bounds check, so Java int overflow wraps silently.
 */
package com.valvatia.builders.webapp.methods;

class Counter {
	private int value;
	
	public Counter(int value){
		this.value = value;
	}
	
	protected void increase() {
		value++;
	}
	
	protected void decrease() {
		value--;
	}
	
	protected int getValue() {
		return value;
	}
	
	protected boolean equalZero(){
		if (value == 0)
			return true;
		else
			return false;
	}
}
