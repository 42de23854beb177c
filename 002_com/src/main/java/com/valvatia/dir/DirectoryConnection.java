package com.valvatia.dir;

import java.util.Dictionary;

import javax.naming.directory.DirContext;

/**
 * An open connection to a directory, as a DirectoryHandler establishes it: the directory context
 * with the environment it was opened with.
 */
public class DirectoryConnection
{
	private final DirContext context;
	private final Dictionary environment;

	public DirectoryConnection(DirContext context, Dictionary environment)
	{
		this.context = context;
		this.environment = environment;
	}

	public DirContext getContext()
	{
		return context;
	}

	public Dictionary getEnvironment()
	{
		return environment;
	}
}
