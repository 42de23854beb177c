/*
 * Shows a tree of choices in a modal dialog and hands the user's multi-selection back to a client.
 * updateTreeData replaces m_tree with a new JTree built from an array. Each handleActionPerformed
 * call disposes any earlier dialog and builds a MultiChooserDialog around the current m_tree,
 * preselecting the path from getSelectedTreePath. The dialog shares the chooser's m_tree and
 * m_client: OK or Enter passes every selected TreePath to m_client.chooserSetValue, while Cancel
 * or Escape hides the dialog and returns focus through m_client. A dialog keeps the tree m_tree
 * held when it was built, so a tree rebuilt later only appears in the next dialog.
 */
package com.valvatia.editor.uitools.widgets;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

public class MultiSelectChooser extends Chooser {

    //TREE
    public void updateTreeData(Object[] data) {
            // update tree data
            m_top = new javax.swing.tree.DefaultMutableTreeNode("");
            buildTree(data);
            m_tree = new javax.swing.JTree(m_top);
            m_tree.setRootVisible(false);
            m_tree.setShowsRootHandles(true);

            // Expand level 1 only
            for (java.util.Enumeration e = m_top.children(); e.hasMoreElements();) {
                    javax.swing.tree.DefaultMutableTreeNode node = (javax.swing.tree.DefaultMutableTreeNode) e.nextElement();
                    javax.swing.tree.TreePath path = new javax.swing.tree.TreePath(node.getPath());
                    m_tree.expandPath(path);
            }

            javax.swing.tree.DefaultTreeCellRenderer renderer = new javax.swing.tree.DefaultTreeCellRenderer();
            // The leaf icon is loaded from the classpath; if the resource is missing, getResource
            // returns null and the ImageIcon(URL) constructor throws a NullPointerException.
            javax.swing.ImageIcon ii = new javax.swing.ImageIcon(getClass().getClassLoader().getResource("com/valvatia/ide/images/nodeleaf.gif"));
            renderer.setLeafIcon(ii);
            m_tree.setCellRenderer(renderer);

            // allow mulitselect
            m_tree.getSelectionModel().
					setSelectionMode(javax.swing.tree.TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    }

    /**
     * Notifies the client first, then builds a fresh modal dialog. The previous dialog is
     * disposed, which fires its windowClosed handler and detaches its key listener from the shared
     * tree.
     */
    protected void handleActionPerformed(ActionEvent e) {
            // create dialog
            if (m_client != null)
                    m_client.chooserHandleActionPerformed();

            if (m_dialog instanceof java.awt.Window)
                    ((java.awt.Window) m_dialog).dispose();
            // The new dialog puts m_tree in its own scroll pane, and a Swing component has only
            // one parent, so this moves the tree out of the old dialog.
            m_dialog = new MultiChooserDialog(this, ChooserUtil.getFrameForComponent(this),
					m_title);

            // The dialog opens with the current value selected and scrolled into view; with no
            // stored path, the tree keeps whatever selection it already had.
            TreePath treePath = getSelectedTreePath();
            if (treePath != null) {
                    m_tree.setSelectionPath(treePath);
                    m_tree.scrollPathToVisible(treePath);
            }

            // setSize overrides the size packed in the constructor, and the location helper
            // receives the same 290 by 400 so the dialog is placed for its final size.
            int width = 290;
            int height = 400;
            Point p = ChooserUtil.getDialogLocationRelativeToComponent(this, width, height);
            m_dialog.setLocation(p);
            m_dialog.setSize(width, height);
            // Because the dialog is modal, show blocks here until the dialog is hidden or
            // disposed.
            m_dialog.show();
    }


    
	/**
	 * Modal dialog with OK and Cancel buttons built around the chooser's tree; it keeps the
	 * chooser to reach m_tree and m_client.
	 */
	public static class MultiChooserDialog extends JDialog {
		protected javax.swing.JLabel jLabel1;
		protected javax.swing.JButton okBtn;
		protected javax.swing.JButton cancelBtn;

		final MultiSelectChooser chooser;

		/**
		 * Constructor
		 */
		public MultiChooserDialog(MultiSelectChooser chooser, Frame f,
				String title) {
			super(f, title, true);
			this.chooser = chooser;
			jLabel1 = new javax.swing.JLabel();
			okBtn = new javax.swing.JButton();
			cancelBtn = new javax.swing.JButton();
			// If building the layout fails, the exception is printed and the dialog is left as far
			// as it got.
			try {
				jbInit();
				pack();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		private void jbInit() throws Exception {
			this.getContentPane().setLayout(new BorderLayout());
			this.setResizable(false);
			// Keys go to the tree, which holds the focus, not to the dialog. They are matched on
			// the event's typed character: Escape cancels, Enter saves, and Tab does nothing.
			final java.awt.event.KeyListener treeKeys = new java.awt.event.KeyListener() {

				public void keyPressed(java.awt.event.KeyEvent e) {
				}

				public void keyReleased(java.awt.event.KeyEvent e) {
				}

				public void keyTyped(java.awt.event.KeyEvent e) {
					String paramString = e.paramString();
					if (paramString != null) {
						if (e.getKeyChar() == java.awt.event.KeyEvent.VK_ESCAPE) {
							cancelActionPerformed();
						} else if (e.getKeyChar() == '\n' || e.getKeyChar() == '\r') {
							saveActionPerformed();
						} else if (e.getKeyChar() == '\t') {
						}
					}
				}
			};
			// The listener is added to the shared tree and removed only on windowClosed, which
			// fires on dispose; hiding the dialog through Cancel leaves the listener attached.
			chooser.m_tree.addKeyListener(treeKeys);
			this.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosed(java.awt.event.WindowEvent e) {
					chooser.m_tree.removeKeyListener(treeKeys);
				}
			});
			okBtn.setText("OK");
			okBtn.setMinimumSize(new java.awt.Dimension(73, 27));
			okBtn.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					saveActionPerformed();
				}
			});

			cancelBtn.setText("Cancel");
			cancelBtn.setMinimumSize(new java.awt.Dimension(73, 27));
			cancelBtn.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					cancelActionPerformed();
				}
			});

			JPanel btnPanel = new JPanel();
			btnPanel.setLayout(new FlowLayout());
			btnPanel.setPreferredSize(new java.awt.Dimension(200, 35));
			btnPanel.add(okBtn, null);
			btnPanel.add(cancelBtn, null);
			jLabel1.setToolTipText("");
			jLabel1.setText("Available");
			jLabel1.setBounds(new java.awt.Rectangle(9, 1, 136, 18));
			JScrollPane treeView = new JScrollPane(chooser.m_tree);
			treeView.setBounds(new java.awt.Rectangle(8, 21, 267, 303));

			this.getContentPane().add(jLabel1, BorderLayout.NORTH);
			this.getContentPane().add(treeView, BorderLayout.CENTER);
			this.getContentPane().add(btnPanel, BorderLayout.SOUTH);
		}

		/**
		 * Cancel only hides the window; the dialog object stays alive until the next
		 * handleActionPerformed disposes it.
		 */
		final void cancelActionPerformed() {
			setVisible(false);
			if (chooser.m_client != null)
				chooser.m_client.chooserRequestFocus();

		}

		/**
		 * With no selection or no client, nothing is sent; this method does not hide the dialog.
		 */
		final void saveActionPerformed() {
			TreePath[] tp = chooser.m_tree.getSelectionPaths();
			if (tp != null && chooser.m_client != null) {
				chooser.m_client.chooserSetValue(tp, true);
			}
		}

	}

}
