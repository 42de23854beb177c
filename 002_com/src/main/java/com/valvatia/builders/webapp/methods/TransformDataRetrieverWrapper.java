/*
 * Wraps another DataRetriever, passing each fetched block through a webApp transform method and
 * optionally fitting it to a schema, so rows can be dropped along the way. Because output rows no
 * longer line up with source rows, startRowMap records, for each known output offset, the source
 * row where fetching resumes, and getResultData starts from the nearest lower entry and skips
 * forward. Sizing, sorting and the webApp-access and page-size settings are passed to the wrapped
 * retriever when it supports them.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.builders.webapp.transform.SchemaMatcher;
import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
* This class is a DataRetriever that wraps a DataRetriever and modifies the
* returned IXml data using a transformation as specified in a webApp method.
* The optional 'resultSchemaPath' then specifies a local schema document
* to match the transformation results.
*/

public class TransformDataRetrieverWrapper extends CustomDataRetriever implements Serializable
{
  protected DataRetriever retriever; 
  protected String transformMethodName;
  protected String resultSchemaPath;
  private boolean isFiltering;
  /**
   * Keys are output row offsets and values the matching source rows; the TreeMap keeps keys sorted
   * for the binary search in getResultData.
   */
  private Map<Integer, Integer> startRowMap = new TreeMap<Integer, Integer>();

  // -- serialization support
  private void writeObject(ObjectOutputStream out) throws IOException {
  	// Superclass state is written first and read back first in readObject; the two orders must
  	// match.
  	super.serialize(out);
    out.defaultWriteObject();
  }
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
  	super.deserialize(in);
    in.defaultReadObject();
  }

  public TransformDataRetrieverWrapper(WebAppAccess webAppAccess, DataRetriever retriever, String transformMethodName)
  {
    this(webAppAccess, retriever, transformMethodName, null, false);
  }

  public TransformDataRetrieverWrapper(WebAppAccess webAppAccess, DataRetriever retriever, String transformMethodName, String resultSchemaPath)
  {
    this(webAppAccess, retriever, transformMethodName, resultSchemaPath, false);
  }

  public TransformDataRetrieverWrapper(WebAppAccess webAppAccess, DataRetriever retriever, String transformMethodName, boolean isFiltering)
  {
    this(webAppAccess, retriever, transformMethodName, null, isFiltering);
  }

  public TransformDataRetrieverWrapper(WebAppAccess webAppAccess, DataRetriever retriever, String transformMethodName, String resultSchemaPath, boolean isFiltering)
  {
    this.webAppAccess = webAppAccess;
    this.retriever = retriever;
    this.transformMethodName = transformMethodName;
    this.resultSchemaPath = resultSchemaPath;
    this.isFiltering = isFiltering;
    // The 0-to-0 seed gives every start row of zero or more a key no greater than itself.
    startRowMap.put(new Integer(0), new Integer(0));
  }

  /**
   * Returns -1 when filtering, otherwise the row count of the wrapped retriever
   */
  public int getRowCount() 
  {
    // Filtering can remove rows, so the wrapped count does not describe the output and -1 is
    // reported instead.
    return isFiltering ? -1 : retriever.getRowCount();
  }

  /**
   * Returns the fetch size of the wrapped retriever
   */
  public int getFetchSize() 
  {
    return retriever.getFetchSize();
  }

  protected IXml transformData(IXml data)
  {
    return (IXml) webAppAccess.callMethod(transformMethodName, data);
  }

  public IXml getResultData(int startRow)
  {
    int origCount;
    int newCount;
    IXml dataSet;

    // The loop repeats while the retriever still returns rows but none survive the transform and
    // skipping; each pass adds a map entry that moves the next fetch forward, and a null block
    // from the retriever ends it with null.
    do
    {
      Integer[] startRows = startRowMap.keySet().toArray(new Integer[startRowMap.size()]);
      // When startRow is not a key, binarySearch returns -(insertionPoint)-1, and -index-2 gives
      // insertionPoint-1, the largest key below startRow. Example: keys {0, 20} and startRow 25
      // give -3, then index 1, key 20 and skipCount 5.
      int index = Arrays.binarySearch(startRows, new Integer(startRow));
      if (index < 0) {
        index = -index - 2;
      }
      Integer nearestStartRow = startRows[index];
      int retrieverStartRow = startRowMap.get(nearestStartRow).intValue();
      int skipCount = startRow - nearestStartRow.intValue();

      dataSet = retriever.getData(retrieverStartRow);
      if (dataSet == null) {
        break;
      }
      origCount = dataSet.getChildren().size();
      int skipped = 0;
      dataSet = transformData(dataSet);
      if (dataSet != null)
      {
        if (null != resultSchemaPath)
        {
          // constrain the results to the specified schema
          dataSet = SchemaMatcher.fitToSchema(webAppAccess, resultSchemaPath, dataSet);
        }

        // Rows between the nearest key and startRow are removed from the front of the transformed
        // block.
        if (skipCount > 0) {
          IXml child = dataSet.getFirstChildElement();
          while (skipped < skipCount && child!= null) {
            dataSet.removeChildElement(child);
            skipped++;
            child = dataSet.getFirstChildElement();
          }
        }
        newCount = dataSet.getChildren().size();
      }
      else {
        newCount = 0;
      }
      // Records where the next block begins. Example: key 20 maps to source 30, the retriever
      // returns 10 rows, the transform keeps 8 and 5 are skipped, so key 25-5+5+3 = 28 maps to
      // source 40.
      startRowMap.put(new Integer(startRow - skipCount + skipped + newCount), new Integer(retrieverStartRow + origCount));
    } while ((newCount == 0) && (origCount > 0));

    return dataSet;
  }

  public void setWebAppAccess(WebAppAccess webAppAccess) {
    super.setWebAppAccess(webAppAccess);
    // The wrapped retriever receives the field as it stands after the superclass call.
    if (retriever instanceof WebAppAccessConsumer) {
      ((WebAppAccessConsumer)retriever).setWebAppAccess(this.webAppAccess);
    }
  }

  public void setVisualPageSize(
  	int rowsPerPage
  ) {
    super.setVisualPageSize(rowsPerPage);
    if (retriever instanceof VisualPageSizeConsumer) {
      ((VisualPageSizeConsumer)retriever).setVisualPageSize(rowsPerPage);
    }
  }
  
  public boolean sort(
	  String sortBy, 
	  String sortType,
	  boolean ascending
  ){
	  // Returns false without sorting when the wrapped retriever is not a SortableData.
	  if(retriever instanceof SortableData)
		  return ((SortableData)retriever).sort(sortBy, sortType, ascending);
	  return false;
  }
}
