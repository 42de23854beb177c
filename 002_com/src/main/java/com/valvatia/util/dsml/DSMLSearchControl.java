package com.valvatia.util.dsml;

import javax.naming.directory.SearchControls;

/**
 * The controls of a DSML directory search: the standard search controls with the virtual list
 * view (paged result) settings that LDAPPagedSearch reads.
 */
public class DSMLSearchControl extends SearchControls
{
	private String vlvContext;
	private int vlvPageSize;
	private String vlvJumpTo;
	private int vlvOffset;
	private String vlvOrderBy;
	private int vlvListSize;

	/**
	 * @return the paging context of an earlier page of the same search, or null for a new search
	 */
	public String getVLVContext()
	{
		return vlvContext;
	}

	public void setVLVContext(String context)
	{
		vlvContext = context;
	}

	/**
	 * @return entries a page; 0 for the default page size, -1 to end the paged search
	 */
	public int getVLVPageSize()
	{
		return vlvPageSize;
	}

	public void setVLVPageSize(int pageSize)
	{
		vlvPageSize = pageSize;
	}

	/**
	 * @return the value of the sort attribute to jump to, or null to page by offset
	 */
	public String getVLVJumpTo()
	{
		return vlvJumpTo;
	}

	public void setVLVJumpTo(String jumpTo)
	{
		vlvJumpTo = jumpTo;
	}

	/**
	 * @return the 1-based offset of the first entry of the page
	 */
	public int getVLVOffset()
	{
		return vlvOffset;
	}

	public void setVLVOffset(int offset)
	{
		vlvOffset = offset;
	}

	/**
	 * @return the attribute to sort by, or null to sort by the first returned attribute
	 */
	public String getVLVorderBy()
	{
		return vlvOrderBy;
	}

	public void setVLVorderBy(String orderBy)
	{
		vlvOrderBy = orderBy;
	}

	/**
	 * @return the size of the list as the client last saw it, 0 if unknown
	 */
	public int getVLVListSize()
	{
		return vlvListSize;
	}

	public void setVLVListSize(int listSize)
	{
		vlvListSize = listSize;
	}

	/**
	 * @return the attributes to return, as setReturningAttributes set them
	 */
	public String[] getAttributesToReturn()
	{
		return getReturningAttributes();
	}
}
