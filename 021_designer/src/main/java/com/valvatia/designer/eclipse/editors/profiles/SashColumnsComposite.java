/*
 * Lays out child controls as side-by-side columns split by vertical sashes, in creation order,
 * with a one-pixel gap after each. Dropping a sash resizes the column to its left and re-runs the
 * custom layout. It then refreshes the minimum size of an enclosing ScrolledComposite and replays
 * the move on a partner sash linked through widget data, so two such composites can keep their
 * columns aligned.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Sash;

public class SashColumnsComposite extends Composite {
    
    /**
     * Grows by one per addSash; each sash is also a child of this composite, so its place among
     * the columns follows creation order.
     */
    Sash[] sashes = new Sash[0];

    final int SASH_WIDTH = 2;

    static final String DATA_H_SASH = "sync_h_sash";
     
    public SashColumnsComposite(Composite parent, int style) {
        super(parent, style);
    }
    
    /**
     * The new sash is created after every control already added, so it becomes the right edge of
     * the column made just before it.
     */
    Sash addSash() {
        Sash[] newsashes = new Sash[sashes.length + 1];
        System.arraycopy(sashes, 0, newsashes, 0, sashes.length);
        newsashes[sashes.length] = new Sash(this, SWT.VERTICAL);
        newsashes[sashes.length].addSelectionListener(
            new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    // Drag events are skipped; columns are resized only once the sash is released.
                    if (event.detail != SWT.DRAG) handleSashMove(event, true);
                }
        });
        sashes = newsashes;
        
        return sashes[sashes.length - 1];
    }
    
    /**
     * The link is stored on both sashes, so moving either one moves the other.
     */
    Sash addSash (Sash syncSash) {
        Sash sash = addSash();
        sash.setData(DATA_H_SASH, syncSash);
        syncSash.setData(DATA_H_SASH, sash);
        return sash;
    }
    
    void handleSashMove(SelectionEvent event, boolean processSyncSash) {
        Sash sashsized = calcNewSize(event);
        layout();
        Composite parent = getParent();
        if (parent instanceof ScrolledComposite) {
            Point newp = computeSize(SWT.DEFAULT, SWT.DEFAULT);
            ScrolledComposite sc = (ScrolledComposite) getParent();
            sc.setMinSize(newp.x, newp.y);
        }
        // The partner call passes false so it does not bounce back and recurse; event.widget is
        // swapped so the partner's calcNewSize finds its own sash, while event.x is reused
        // unchanged.
        if (sashsized != null && processSyncSash) {
            Sash ss = (Sash) sashsized.getData(DATA_H_SASH);
            if (ss != null) {
                event.widget = ss;
                ((SashColumnsComposite) ss.getParent()).handleSashMove(event, false);
            }
        }
    }
    
    /**
     * Sets the width of the control left of the moved widget to event.x minus that control's x,
     * keeping its height: a column at x 10 with a sash dropped at 150 becomes 140 wide. Returns
     * the sash only when a column was resized; a first child or a sash next to a sash yields null.
     */
    private Sash calcNewSize(SelectionEvent event) {
        Control[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            Control control = children[i];
            if (control == event.widget) {
                if (i > 0 && !(children[i-1] instanceof Sash)) {
                    Point p = children[i-1].getSize();
                    Point newp = new Point(event.x - children[i-1].getBounds().x, p.y);
                    children[i-1].setSize(newp);
                    if (control instanceof Sash) {
                        return (Sash) control;
                    }
                }
            }
        }
        return null;
    }

    // ********** Composite ++**********
    
    public void setLayout(Layout layout) {
        /** The intention of this override is to prevent layouts being set. **/
    }

    /**
     * Width is the sum of the child widths, plus the one-pixel gaps layout adds. Height is the
     * lowest child bottom.
     */
    public Point computeSize(int wHint, int hHint, boolean changed) {
        checkWidget();
        Control[] children = getChildren();
        int width = 0, height = 0;
        for (int i = 0; i < children.length; i++) {
            Rectangle rect = children[i].getBounds();
            // The added one matches the gap layout leaves after each child: widths 100 and 2 give
            // 104.
            width += rect.width + 1;
            height = Math.max(height, rect.y + rect.height);
        }
        Point size = new Point(width, height);
        if (wHint != SWT.DEFAULT) size.x = wHint;
        if (hHint != SWT.DEFAULT) size.y = hHint;
        Rectangle trim = computeTrim(0, 0, size.x, size.y);
        return new Point (trim.width, trim.height);
    };
    
    /**
     * Each child keeps its width, sashes are forced to SASH_WIDTH at y 0, and x advances by width
     * plus one, so a 100-wide column at 0 puts the next sash at 101 and the following column at
     * 104.
     */
    public void layout(boolean changed) {
        Control [] controls = getChildren ();
        int x = 0;
        int maxy = 0; 
        for (int i = 0; i < controls.length; i++) {
            Control control = controls [i];
            Point controlSize = control.getSize();
            maxy = Math.max(controlSize.y, maxy);
            if (control instanceof Sash) {
                control.setBounds(x, 0, SASH_WIDTH, controlSize.y); 
                x += SASH_WIDTH + 1;
            } else {
                Rectangle r = control.getBounds();
                int h = Math.max(r.height, controlSize.y);
                control.setBounds(x, r.y, r.width, h);
                x += r.width + 1;
            }
        }
        // second pass to adjust each sash height 
        for (int i = 0; i < controls.length; i++) {
            if (controls[i] instanceof Sash) {
                controls[i].setSize(controls[i].getSize().x, maxy);
            }
        }
    }
}
