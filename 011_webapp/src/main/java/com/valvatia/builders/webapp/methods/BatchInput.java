/*
 * Bundles one recorded transaction: its code, a synchronous flag that defaults to true, the table
 * of screen and field rows, and a layout list.
 */
package com.valvatia.builders.webapp.methods;

import java.util.Vector;

public class BatchInput {
	private String transaction = "";
	private boolean synchronous = true;
	private BDCTable table = null;
	/**
	 * Stays null until setLayout is called.
	 */
	private Vector layout = null;

	public BatchInput() {
		table = new BDCTable();
	}

	public boolean isSynchronous() {
		return synchronous;
	}
	
	public BDCTable getTable() {
		return table;
	}

	public String getTransaction() {
		return transaction;
	}

	public void setSynchronous(boolean synchronous) {
		this.synchronous = synchronous;
	}

	public void setTable(BDCTable table) {
		this.table = table;
	}

	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}

	public Vector getLayout() {
		return layout;
	}

	public void setLayout(Vector layout) {
		this.layout = layout;
	}

}
