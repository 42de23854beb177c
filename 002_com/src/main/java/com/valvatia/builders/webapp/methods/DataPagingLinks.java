package com.valvatia.builders.webapp.methods;

/** 
 * This class makes it easy to provide links to multiple pages within
 * tabular data pages.
 * Also available browse a tabular data space
 * by pages, or to select multiple pages to display at the same time.
 **  <p>
 * You should assign a DataPagingAssistant to this object:
 * <ul>
 * <li><b>DataPagingAssistant</b>assistant -
 *        the object containing the records to be read
 * </ul>
 *
 * @see DataPagingAssistant
 */
public class DataPagingLinks {
    protected DataPagingAssistant assistant;
    /**
     * The maximum number of page links to display
     */
    protected int maxLinks = 3;
    /**
     * Position indicator
     */
    public final static int LEFT = -1;
    public final static int CENTER = 0;
    public final static int RIGHT = 1;
    protected int where = CENTER;

    /**
     * Create a DataPagingLinks object
     */
    public DataPagingLinks() {
        super();
    }

    /**
     * Create a DataPagingLinks object
     */
    public DataPagingLinks(DataPagingAssistant assistant) {
        super();
        this.assistant = assistant;
    }

    /**
     * Return pages to left of current page.
     * Allows displaying of pages to left of current or right of current
     * @return list of page links
     */
    public String getLeftPages() {
        int curPg = assistant.getCurrentPage();
        int[] range = getDisplayRange();
        int start = range[0] + 1;
        int end = curPg;

        String pglst = "";
        String sep = "";
        for (int i = start; i <= end; i++) {
            pglst = pglst + sep + i;
            sep = ",";
        }
        return pglst;
    }

    /**
     * Return page for display.
     * @return current page number
     */
    public String getCurrentPage() {
        return "" + (assistant.getCurrentPage() + 1);
    }

    /**
     * Return pages to right of current page.
     * Allows displaying of pages to left of current or right of current
     * @return list of page links
     */
    public String getRightPages() {
        int curPg = assistant.getCurrentPage();
        int[] range = getDisplayRange();
        int start = curPg + 2;
        int end = range[1] + 1;

        String pglst = "";
        String sep = "";
        for (int i = start; i <= end; i++) {
            pglst = pglst + sep + i;
            sep = ",";
        }
        return pglst;
    }
    /**
     * Get the maximum number of page links to display.
     * @return number of page links
     */
    public int getMaxLinks() {
        return maxLinks;
    }
    /**
     * Set the maximum number of page links to display.
     * @param maxLinks - number of page links
     */
    public void setMaxLinks(int maxLinks) {
        this.maxLinks = maxLinks;
    }
    
    /**
     * Set the current page from a one-based page number.
     */
    public void setCurrentPage(String pgno) {
        int curPg = 0;
        try {
            // offset is one-based
            curPg = Integer.parseInt(pgno);
            if (curPg >= 1) {
                curPg--;
            }
        } catch (Exception e) {
            return;
        }
        assistant.setCurrentPage(curPg);
    }
    
    /**
     * Return the number of pages of rows, including a partial last page.
     * @return page count
     */
    protected int getPageCount() {
        int nrows = assistant.getRowCount();
        int rowsPerPage = assistant.getRowsPerPage();
        return (nrows + rowsPerPage - 1)/rowsPerPage;
    }
    
    /**
     * Calculate the pages that will be displayed based on the current
     * page and maximum number of links.
     * @return start, end indices
     */
    protected int[] getDisplayRange() {
        int maxPage = getPageCount() - 1;
        int curPg = assistant.getCurrentPage();
        int nPages = Math.min(maxLinks, maxPage);
        // let's display maxLinks pages if possible
        int low = curPg - nPages/2;
        int high = curPg + nPages/2;
        if (low < 0) {
            high = high + (0 - low);
            low = 0;
        }
        if (high > maxPage) {
            low = low - (high - maxPage);
            high = maxPage;
        }
        low = Math.max(0, low);
        high = Math.min(high, maxPage);
        return new int[] { low, high };
    }
}
