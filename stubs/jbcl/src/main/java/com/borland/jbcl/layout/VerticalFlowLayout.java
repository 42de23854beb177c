// Stand-in for the vertical flow layout manager of an old GUI class library (not served).
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * Lays the visible components out top to bottom, each as wide as the container, with vgap
 * pixels between them and hgap pixels at the left and right.
 */
public class VerticalFlowLayout extends FlowLayout {
    private static final long serialVersionUID = 1L;

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            int hgap = getHgap();
            int vgap = getVgap();
            Insets insets = parent.getInsets();
            int width = parent.getWidth() - insets.left - insets.right - 2 * hgap;
            int y = insets.top + vgap;
            for (int i = 0; i < parent.getComponentCount(); i++) {
                Component c = parent.getComponent(i);
                if (!c.isVisible())
                    continue;
                int height = c.getPreferredSize().height;
                c.setBounds(insets.left + hgap, y, width, height);
                y += height + vgap;
            }
        }
    }

    private Dimension layoutSize(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            int hgap = getHgap();
            int vgap = getVgap();
            Insets insets = parent.getInsets();
            int width = 0;
            int height = vgap;
            for (int i = 0; i < parent.getComponentCount(); i++) {
                Component c = parent.getComponent(i);
                if (!c.isVisible())
                    continue;
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                width = Math.max(width, d.width);
                height += d.height + vgap;
            }
            return new Dimension(width + 2 * hgap + insets.left + insets.right, height + insets.top + insets.bottom);
        }
    }
}
