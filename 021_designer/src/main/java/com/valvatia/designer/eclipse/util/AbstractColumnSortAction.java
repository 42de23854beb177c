/*
 * A table sort action whose subclass supplies the sorter. Each run flips the sort direction,
 * reapplies the sorter to the outline page's table, and relabels the action with the direction the
 * next run will give.
 */
package com.valvatia.designer.eclipse.util;

import com.valvatia.designer.eclipse.views.BuilderListOutlinePage;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TableViewer;

public abstract class AbstractColumnSortAction extends Action {

  BuilderListOutlinePage bcl;
  private AbstractColumnSorter columnSorter; // will persist for this action

  private String actionText, ascendingText, descendingText;

  public AbstractColumnSortAction(
    BuilderListOutlinePage bcl,
    String actionText,
    String ascendingText,
    String descendingText) {
    this.bcl = bcl;
    this.actionText = actionText;
    this.ascendingText = ascendingText;
    this.descendingText = descendingText;

    setText(actionText + " " + ascendingText);
    // it starts off ascending

  }

  public abstract AbstractColumnSorter createSorter();

  /**
   * The sorter is created on the first run and then kept, so later runs flip the same object. For
   * example, the first run sets false and toggles it to true, sorting ascending and relabelling
   * the action with the descending text.
   */
  public void run() {
    if (columnSorter == null) {
      columnSorter = createSorter();
      // toggled below, so the first run sorts ascending
      columnSorter.setAscending(false);
    }

    columnSorter.setAscending(!columnSorter.isAscending());
    TableViewer viewer = bcl.getBuilderListTableViewer();
    if (viewer != null) {
      viewer.setSorter(null);
      viewer.setSorter(columnSorter);
    }

    setText(actionText + " " + (columnSorter.isAscending() ? descendingText : ascendingText));
  }

}
