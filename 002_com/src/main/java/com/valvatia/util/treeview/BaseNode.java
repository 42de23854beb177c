package com.valvatia.util.treeview;

/**
 * A node of a tree view: an id, the name it shows, the data it stands for and its child nodes.
 */
public class BaseNode
{
	private String id;
	private String name;
	private Object data;
	protected BaseNode[] children = new BaseNode[0];

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Object getData()
	{
		return data;
	}

	public void setData(Object data)
	{
		this.data = data;
	}

	public BaseNode[] getChildren()
	{
		return children;
	}
}
