package com.valvatia.builders.webapp.client.methods;

import com.valvatia.builders.webapp.methods.SortUtility;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.ClientReferenceGenerator;

import java.util.Iterator;
import java.util.List;

/** 
 * Client-specific version of sort utility. Most functionality is inherited
 * from superclass, but this has slightly different versions of init() and
 * sortByDirection(), which store some variables that are needed by the
 * client.
 */
public class ClientSortUtility extends SortUtility
{
	/** XML element name for the element in the ClientSortMetadata that contains
	 * sort data for a particular sorted variable.
	 */
	private static final String METADATA_XML_COLLECTION_ELEMENT_NAME = "collection";
	
	/** XML element name for the element in the ClientSortMetadata that contains the name of
	 * the collection variable that this metadata is for.
	 */
	private static final String METADATA_XML_NAME_ELEMENT_NAME = "name";
	
	/** XML element name for the element in the ClientSortMetadata that contains the 
	 * column ID of the currently active column. Blank means no active column.
	 */
	private static final String METADATA_XML_COLUMN_ELEMENT_NAME = "column";
	
	/** XML element name for the element in the ClientSortMetadata that contains the name
	 * for the "image 1" file when the column is sorted.
	 */
	private static final String METADATA_XML_SORTED_IMAGE_1_ELEMENT_NAME = "sortedImage1";

	/** XML element name for the element in the ClientSortMetadata that contains the name
	 * for the "image 2" file when the column is sorted.
	 */
	private static final String METADATA_XML_SORTED_IMAGE_2_ELEMENT_NAME = "sortedImage2";
	
	/** XML element name for the element in the ClientSortMetadata that contains the name
	 * for the "image 1" file when the column is not sorted.
	 */
	private static final String METADATA_XML_UNSORTED_IMAGE_1_ELEMENT_NAME = "unsortedImage1";

	/** XML element name for the element in the ClientSortMetadata that contains the name
	 * for the "image 2" file when the column is not sorted.
	 */
	private static final String METADATA_XML_UNSORTED_IMAGE_2_ELEMENT_NAME = "unsortedImage2";

	/***********************************************
	 * Overridden to also capture additional data 
	 * needed by the client, and store it in the ClientSortMetadata variable.
	 */
	public void init(WebAppAccess webAppAccess, 
			String data, 
			String colId, 
			String getter, 
			String dataType, 
			String dateFormat, 
			String imgAscSelect, 
			String imgAsc, 
			String imgDescSelect, 
			String imgDesc, 
			int numberOfButtons)
	{
		// let superclass do its thing
		super.init(webAppAccess, data, colId, getter, dataType, dateFormat, imgAscSelect, imgAsc, imgDescSelect, imgDesc,
                numberOfButtons);
		
		// then record similar information into the ClientSortMetadata variable that is used by
		// the client.
		IXml sortingMetadata = webAppAccess.getVariables().getXml("ClientSortMetadata");
		// If the webapp has no ClientSortMetadata variable, only the superclass state is set and
		// the client gets no sort data.
		if (sortingMetadata != null)
		{
			// get metadata associated with this sort column,
			// if not found, add it.
			IXml collectionMetadata = getCollectionMetadata(sortingMetadata, data);
			// An entry is added only the first time a collection is seen. Later init calls for
			// other columns of the same data keep the images recorded first.
			if (collectionMetadata == null)
			{
				collectionMetadata = sortingMetadata.addChildElement(METADATA_XML_COLLECTION_ELEMENT_NAME);
				collectionMetadata.addChildWithText(METADATA_XML_NAME_ELEMENT_NAME, data);
				// Left blank, meaning no column is active yet.
				collectionMetadata.addChildElement(METADATA_XML_COLUMN_ELEMENT_NAME); // initially blank
				// The sorted images start as the selected variants and the unsorted images as the
				// plain variants.
				collectionMetadata.addChildWithText(METADATA_XML_SORTED_IMAGE_1_ELEMENT_NAME, imgAscSelect);
				collectionMetadata.addChildWithText(METADATA_XML_SORTED_IMAGE_2_ELEMENT_NAME, imgDescSelect);
				collectionMetadata.addChildWithText(METADATA_XML_UNSORTED_IMAGE_1_ELEMENT_NAME, imgAsc);
				collectionMetadata.addChildWithText(METADATA_XML_UNSORTED_IMAGE_2_ELEMENT_NAME, imgDesc);
				
				// commit the changed metadata
				webAppAccess.getVariables().setXml("ClientSortMetadata", sortingMetadata);	
			}
		}
	}
	
	
	/*****************************************************
	 * Retrieves the name of image 1
	 * for a given column when it is sorted. Overridden to return
	 * code that generates client ref value.
	 */
	public String getImage1(WebAppAccess webAppAccess, String dataName, String colId) 
	{
		// Returns client code rather than an image name, e.g. this.getSortImage('orders', 'price',
		// 1). The trailing 1 selects image 1.
		StringBuffer buffer = new StringBuffer();
		buffer.append("this.getSortImage('");
		buffer.append(dataName);
		buffer.append("', ");
		buffer.append("'");
		buffer.append(colId);
		buffer.append("', 1)");
		return ClientReferenceGenerator.wrapOutputReference(buffer.toString());
	}
	
	/**************************************************
	 * Retrieves the name of image 2
	 * for a given column when it is sorted. Overridden to return
	 * code that generates client ref value.
	 */
	public String getImage2(WebAppAccess webAppAccess, String dataName, String colId) 
	{
		// Same as getImage1, but the trailing 2 selects image 2.
		StringBuffer buffer = new StringBuffer();
		buffer.append("this.getSortImage('");
		buffer.append(dataName);
		buffer.append("', ");
		buffer.append("'");
		buffer.append(colId);
		buffer.append("', 2)");
		return ClientReferenceGenerator.wrapOutputReference(buffer.toString());		
	}
	
	/*************************************************
	 * Sorts the given collection by the given column and direction.
	 * Overridden to update additional data stored in the sorting
	 * metadata for the client.
	 */
	public void sortByDirection(
			WebAppAccess webAppAccess,
            String dataName,
            String colId,
            int direction)
	{
		// Let superclass do the sorting first.
		super.sortByDirection(webAppAccess, dataName, colId, direction);
		
		IXml sortingMetadata = webAppAccess.getVariables().getXml("ClientSortMetadata");
		SortUtility.CurColSortInfo sortInfo = getColumnSortInfo(dataName,colId);
		// Metadata is updated only when both the variable and this column's sort info exist.
		// Otherwise the data is still sorted, but the client images stay as they were.
		if (sortingMetadata != null && sortInfo != null)
		{
			// get metadata associated with this sort column,
			IXml collectionMetadata = getCollectionMetadata(sortingMetadata, dataName);
			
			if (collectionMetadata != null)
			{
				// The column just sorted becomes the active column.
				collectionMetadata.setText(METADATA_XML_COLUMN_ELEMENT_NAME, colId);

				// set the sortedImage1 and sortedImage2 properties in the metadata
				// to the proper images for the given sort configuration.
				// direction: 0 = not sorted, -1 = descending, otherwise ascending.
				if (sortInfo.numberOfButtons > 1)
				{
					// Two buttons: unsorted shows both plain images, and -1 selects image 2
					// (descending). Any other nonzero direction, e.g. 1, selects image 1
					// (ascending).
					if (direction == 0)
					{
						collectionMetadata.setText(
								METADATA_XML_SORTED_IMAGE_1_ELEMENT_NAME, sortInfo.imgAsc);
						collectionMetadata.setText(
								METADATA_XML_SORTED_IMAGE_2_ELEMENT_NAME, sortInfo.imgDesc);
					}
					else if (direction == -1)
					{
						collectionMetadata.setText(
								METADATA_XML_SORTED_IMAGE_1_ELEMENT_NAME, sortInfo.imgAsc);
						collectionMetadata.setText(
								METADATA_XML_SORTED_IMAGE_2_ELEMENT_NAME, sortInfo.imgDescSelect);						
					}
					else
					{
						collectionMetadata.setText(
								METADATA_XML_SORTED_IMAGE_1_ELEMENT_NAME, sortInfo.imgAscSelect);
						collectionMetadata.setText(
								METADATA_XML_SORTED_IMAGE_2_ELEMENT_NAME, sortInfo.imgDesc);						
					}
				}
				else 
				{
					// One button: image 1 alone shows the state, and shows the descending-selected
					// image when the direction is -1.
					if (direction == 0)
					{
						collectionMetadata.setText(
								METADATA_XML_SORTED_IMAGE_1_ELEMENT_NAME, sortInfo.imgAsc);
					}
					else if (direction == -1)
					{
						collectionMetadata.setText(
								METADATA_XML_SORTED_IMAGE_1_ELEMENT_NAME, sortInfo.imgDescSelect);
					}
					else
					{
						collectionMetadata.setText(
								METADATA_XML_SORTED_IMAGE_1_ELEMENT_NAME, sortInfo.imgAscSelect);
					}
				}

				
				
				// commit the changed metadata
				webAppAccess.getVariables().setXml("ClientSortMetadata", sortingMetadata);	
			}			
		}

	}
	
	
	/*************
	 * Helper for retrieving client sort metadata
	 */
	private IXml getCollectionMetadata(IXml metadata, String collectionName)
	{
		// Returns the first collection element whose name text equals collectionName. Returns null
		// when metadata is null or nothing matches.
		IXml retVal = null;
		if (metadata != null)
		{
			List<IXml> collectionElements = 
				metadata.getChildren(METADATA_XML_COLLECTION_ELEMENT_NAME);
			IXml collectionElement;
			for (Iterator iterator = collectionElements.iterator();
				 iterator.hasNext();)
			{
				// The raw Iterator needs this cast even though the list is typed.
				collectionElement = (IXml)iterator.next();
				if (StringUtil.equals(
						collectionElement.getText(METADATA_XML_NAME_ELEMENT_NAME),
						collectionName))
				{
					retVal = collectionElement;
					break;
				}
			}
		}
		return retVal;
	}
	
}
