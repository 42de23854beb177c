/*
 * Toggle control that draws the inherited arrow and places a text label to its right. Its size is
 * the arrow width plus the label width, with the taller of the two heights. A click on the label
 * is re-fired as a Selection event on the control itself. During paint the label's bounds and
 * color are set from the cached arrow size and the inherited hover state, active color and
 * decoration color.
 */
package com.valvatia.designer.eclipse.editors;

import com.valvatia.designer.eclipse.composites.collapsible.ToggleControl;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

/**
 * A Control that is used to show and expand/collapse a hidden area.
 * 
 */

public class ToggleTextControl extends ToggleControl {
	
    /**
     * Created as a field, after the superclass constructor returns and before the rest of this
     * constructor runs.
     */
    Label textLabel = new Label(this, SWT.NONE);
    /**
     * Size of the arrow alone, cached by computeSize and filled lazily by getArrowSize.
     */
    Point arrowSize;
    
    public ToggleTextControl(Composite parent, int style) {
        super(parent, style);
        textLabel.setFont(JFaceResources.getBannerFont());
        // A label click becomes a Selection event whose widget is this control, so control
        // listeners receive it.
        textLabel.addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                Event event = new Event();
                event.type = SWT.Selection;
                event.widget = ToggleTextControl.this;
                notifyListeners(SWT.Selection, event);
            }
        });
        // Also passes this control to a TrackAdapter for mouse-track events on the label.
        textLabel.addMouseTrackListener(new TrackAdapter(this));
    }
    
    public void setText(String text) {
        textLabel.setText(text);
    }
    
    public Point computeSize(int wHint, int hHint, boolean changed) {
        arrowSize = super.computeSize(wHint, hHint, changed);
        // Both parts get the same hints, e.g. a 12x12 arrow and an 80x16 label give 92x16.
        Point pt = textLabel.computeSize(wHint, hHint, changed);
        return new Point(pt.x + arrowSize.x,
                Math.max(pt.y, arrowSize.y));        
    }

    protected void paint(GC gc) {
        super.paint(gc);
        Point pt = getSize();
        Point ptArrow = getArrowSize();
        // The label fills everything right of the arrow, e.g. a control 100 wide with a 12-wide
        // arrow puts the label at x 12, 88 wide.
        textLabel.setBounds(ptArrow.x, 0, pt.x - ptArrow.x, pt.y);
        // the hover state causes us to draw the text differently.
        if (hover && activeColor != null) {
            textLabel.setForeground(activeColor);
        } else if (decorationColor != null) {
            textLabel.setForeground(decorationColor);
        } else {
            textLabel.setForeground(getForeground());
        }
        textLabel.redraw();
    }
    
    public void layout(boolean changed) {
        super.layout(changed);
        Point pt = super.getSize();
        // Moves the label to x equal to the control's own width; the next paint resets its bounds
        // to just right of the arrow.
        textLabel.setLocation(pt.x, 0);
    }
    
    protected Point getArrowSize() {
        if (arrowSize == null) {
            // Hints of -1 are SWT.DEFAULT, asking the superclass for its natural size.
            arrowSize = super.computeSize(-1, -1, false);
        }
        return arrowSize;
    }
    
    public void setToolTipText(String string) {
        super.setToolTipText(string);
        // Also set on the label so the tooltip appears when hovering over the text.
        textLabel.setToolTipText(string);
    }
}
