package com.valvatia.builders.webapp.methods;

/**
 * <p>This class encapsulates the idea of a Pager displaying to the user links
 * to pages. For example, with a maxLinks value of 3, and with the current page
 * being page "5", the page links shown would be:
 *
 * <div class="exampleCode"><pre>4 [5] 6</pre></div>
 *
 * maxLinks can be changed at runtime.</p>
 */
public class PagingLinks 
{
  /**
   * The paging assistant that holds the current page and row counts.
   */
  protected PagingAssistant assistant;

  /** Default number of links is 3. */
  protected int maxLinks = 3;

  /** Constant for pager placement on the left.  */
  public static final int LEFT = -1;

  /** Constant for pager placement at the center. */
  public static final int CENTER = 0;

  /** Constant for pager placement on the right.  */
  public static final int RIGHT = 1;

  /** Default placement of pager is CENTER. */
  protected int where = CENTER;

  public PagingLinks () {}
  
  public PagingLinks (PagingAssistant assistant) {
    this.assistant = assistant;
  }

  /**
   * <p>This method returns a list of pages comma-separated, e.g. if the current
   * page is page 3, the return value would be 1,2.</p>
   * 
   * @return a string
   */
  public String getLeftPages() {
    int curPg = assistant.getCurrentPage();
    int range[] = getDisplayRange();

    int start = range[0];  // start page
    int end = curPg;       // current page

    String pglst = "";
    String sep = "";

    for (int i = start; i <= end; i++) {
      pglst += sep + i;
      sep = ",";
    }

    return pglst;
  }

  /**
   * <p>This method returns the current page number. For example, if the current
   * page is page 3, then this method will return 3, not 2.</p>
   *
   * <p>This method would not normally be called by user-written code.</p>
   */
  public String getCurrentPage() {
    return "" + (assistant.getCurrentPage()+1);
  }

  /**
   * <p>This method operates similarly to {@link #getLeftPages()}. It
   * returns a comma-separated list of the pages after the current page.
   * e.g. if we have three pages and we are on page 2, the result returned would
   * be "3".</p>
   */
  public String getRightPages() {
    int curPg = assistant.getCurrentPage();
    int range[] = getDisplayRange();

    int start = curPg+2;
    int end = range[1];

    String pglst = "";
    String sep = "";

    for (int i = start; i <= end; i++) {
      pglst += sep + i;
      sep = ",";
    }

    return pglst;
  }

  /**
   * <p>This method returns the maximum number of page number links to display.
   * This number is the value used for methods like
   * {@link PagingLinks#getLeftPages()}, etc.</p>
   */
  public int getMaxLinks() {
    return maxLinks;
  }

  /**
   * <p>This method sets the maximum number of page number links to display.
   * This number is the value used for methods like
   * {@link #getLeftPages()}, {@link #getRightPages()}, etc.
   * A negative value uses the assistant's row count.</p>
   *
   * @param val
   */
  public void setMaxLinks(int val) {
    if (val < 0) {
      maxLinks = assistant.getRowCount();
    } else {
      maxLinks = val;
    }
  }

  /**
   * <p>This method sets the current page number based on the value the user
   * clicks. It normally doesn't handle invalid values; it would be up to the
   * paging assistant to handle invalid page numbers.</p>
   */
  public void setCurrentPage(String pgno) {
    int curPg = 0;

    try {
      curPg = Integer.parseInt(pgno);
      if (curPg >= 1) {
         curPg--;
      }
    } catch (Exception ex) {
      return;
    }

    assistant.setCurrentPage(curPg);
  }

  /**
   * <p>This method returns the total number of pages based on the paging
   * configuration.</p>
   */
  protected int getPageCount() {
    double nrows = assistant.getRowCount();
    double nrowsPerPage = assistant.getRowsPerPage();
    double nPages = nrows/nrowsPerPage;

    return (int)Math.ceil(nPages);
  }

  /**
   * <p>This method returns two integers as an array int[2], start and end. For
   * example, say we have at least six pages and are on page 5. With three
   * links, we put one link on the left and one on the right. The
   * method returns {4,6}, which means, we'll put 4 on the left, then 5 as the
   * current page, then 6.</p>
   *
   * @return int[2]
   */
  protected int[] getDisplayRange() {
    int maxPage = getPageCount();
    int curPg = assistant.getCurrentPage()+1;

    int nSideLinks = maxLinks/2;
    int nLeftSideLinks=0, nRightSideLinks=0;

    nLeftSideLinks = nSideLinks;
    if ((maxLinks%2)==1) {
      nRightSideLinks = nLeftSideLinks;
    } else {
      nRightSideLinks = nLeftSideLinks-1;
    }

    int low=0, high=0;

    low = curPg - nLeftSideLinks;
    high = curPg + nRightSideLinks;

    // make sure window size is not too narrow
    if (low <= 0) {
      high += 1 - low;
      low = 1;
    }

    // make sure window size is not too wide
    if (high > maxPage) {
      low += maxPage - high;
      high = maxPage;
    }

    // make sure that low is not less than 1
    low = Math.max(1,low);

    return new int[]{low,high};
  }
}
