/*
 * A toolbar-style button that, when pressed, opens a modal dialog showing a tree built from
 * slash-separated strings and passes the clicked or Enter-selected node path to its IChooser
 * client. initialize must run first: it loads the icon, wires the focus and action listeners, and
 * builds the tree through updateTreeData and buildTree. Each press runs handleActionPerformed,
 * which disposes any earlier dialog, wraps the shared m_tree in a fresh ChooserDialog and
 * preselects the node matching the client's current value. The client is reached through its
 * chooserClientHadFocus, chooserSelectAll, chooserGetValue, chooserSetValue, chooserRequestFocus
 * and chooserHandleActionPerformed callbacks, each guarded by a null check.
 */
package com.valvatia.editor.uitools.widgets;

import com.valvatia.BSConfig;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Chooser button that opens a dialog with a tree of the available
 * choices and passes the selected path to its client.
 */
public class Chooser extends JButton 
{
	// Instance variables

	protected ImageIcon icon = null;
	/**
	 * The two-argument constructor assigns both fields after these initializers run; the default
	 * constructor keeps these values.
	 */
	protected String iconFilename = "com/valvatia/images/genericchooser.gif";  // standard button
	protected String toolTipText = "Click to choose an indirect reference";

	/**
	 * Used only by prepareButton when no icon could be loaded, for the small " ... " text label.
	 */
	private static final Font ellipsisFont = new Font("Dialog", Font.PLAIN, 10);

	/**
	 * Hidden root with an empty label, replaced on every updateTreeData call; paths taken from the
	 * tree therefore start with this root, which is why path walks below begin at index 1.
	 */
	protected DefaultMutableTreeNode m_top = null;
	protected JDialog m_dialog = null;
	protected JTree m_tree = null;
	/**
	 * Receives selections and focus requests; every use is null-checked, so without a client
	 * clicks and key presses are simply ignored.
	 */
	protected IChooser m_client = null;
	protected String m_title = null;
	protected String m_help = null;
	
	/**
	 * When true, insertNode keeps nodes that have children ahead of leaf siblings.
	 */
	protected boolean directoriesFirst = true;
	/**
	 * When true, buildTree sorts entries case-insensitively; entries equal ignoring case, such as
	 * "a/B" and "A/b", collapse to the first one added because the TreeSet drops duplicates.
	 */
	protected boolean sortLevels = false;
	public void setDirectoriesFirst(boolean b)
	{
		directoriesFirst = b;
	}
	public void setSortLevels(boolean b)
	{
		sortLevels = b;
	}
	protected boolean rightAlign = false;
	public void setRightAlign(boolean b)
	{
		rightAlign = b;
	}

	/**
	 * Default constructor
	 */
	public Chooser() 
	{
		setHelp("factory/product_documentation/designer/reference_chooser.htm"); // default value
	}

	/**
	 * Constructor
	 */
	public Chooser(String iconFilename, String toolTipText) 
	{
		this.iconFilename = iconFilename;
		this.toolTipText = toolTipText;
		setHelp("factory/product_documentation/designer/reference_chooser.htm"); // default value
	}

	public JDialog getDialog()
	{
		return m_dialog;
	}
	public void setClient(IChooser c)
	{
		m_client = c;
	}
	public IChooser getClient()
	{
		return m_client;
	}
	public void setTitle(String s)
	{
		m_title = s;
	}
	public String getTitle()
	{
		return m_title;
	}
	/**
	 * HelpFile is relative to the root html directory, ie: "factory/reference_chooser.htm"
	 */
	public void setHelp(String helpFile)
	{
		m_help = "file:///"+BSConfig.getHtmlRootDir()+"/" + helpFile;
	}
	public String getHelp()
	{
		return m_help;
	}
	/**
	 * Each call adds another focus listener and another action listener, so it should be called
	 * once per button; use updateTreeData to refresh the choices.
	 */
	public void initialize(Object data[])
	{
		if (icon == null)
		{
			icon = loadIcon(iconFilename);
		}
		prepareButton(this, icon, toolTipText);
		addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
				// When focus reaches the button from somewhere other than the client's text field,
				// the client selects all of its text so a chosen value replaces the whole entry.
				if (m_client != null && !m_client.chooserClientHadFocus())
				{
					m_client.chooserSelectAll();
				}
			}
			public void focusLost(FocusEvent e)
			{
			}
		});
		addActionListener( new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				handleActionPerformed(e);
			}
		});
		updateTreeData(data);
	}

	/**
	 * Builds a new root and a new JTree each time, so listeners and the renderer are attached to
	 * the fresh tree here rather than in initialize.
	 */
	public void updateTreeData(Object data[])
	{
		m_top = new DefaultMutableTreeNode("");
		buildTree(data);
		m_tree = new JTree(m_top);
		m_tree.setRootVisible(false);
		m_tree.setShowsRootHandles(true);

		// Counts top-level nodes plus their direct children only; three sections of five items
		// give 3 + 15 = 18, which is at most 20, so every section is shown expanded.
		int count = m_top.getChildCount();
		Enumeration e = m_top.children();
		while (e.hasMoreElements()) 
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
			count += node.getChildCount();
		}

		if (count <= 20) // expand the top level when the tree is small
		{
			e = m_top.children();
			while (e.hasMoreElements()) 
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
				TreePath path = new TreePath(node.getPath());
				m_tree.expandPath(path);
			}
		}

		// determine leaf and attribute icons and update the tree with them
		AttributeAwareTreeCellRenderer renderer = new AttributeAwareTreeCellRenderer(this);
		ImageIcon ii = new ImageIcon(getClass().getClassLoader().getResource("com/valvatia/ide/images/nodeleaf.gif"));
		renderer.setLeafIcon(ii);
		ImageIcon iiAttr = new ImageIcon(getClass().getClassLoader().getResource("com/valvatia/ide/images/nodeattrleaf.gif"));
		renderer.setLeafIcon(ii);
		renderer.setLeafAttributeIcon(iiAttr);
		m_tree.setCellRenderer(renderer);
		m_tree.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Returns null when the click misses every row, so clicks on empty space do
				// nothing; a single click is enough to send a value.
				TreePath tp = m_tree.getPathForLocation(e.getX(), e.getY());
				if (tp != null && m_client != null)
				{
					boolean isLeaf = true; // default is to allow the value to be selected
					Object comp = tp.getLastPathComponent();
					if (comp != null && comp instanceof TreeNode)
					{
						isLeaf = ((TreeNode)comp).isLeaf();
					}
					// The full node array, starting with the hidden root, goes to the client,
					// which decides whether the node may be chosen.
					m_client.chooserSetValue(tp.getPath(), isLeaf);
				}
			}

			public void mouseEntered(MouseEvent e)
			{;}

			public void mouseExited(MouseEvent e)
			{;}
			public void mousePressed(MouseEvent e)
			{;}
			public void mouseReleased(MouseEvent e)
			{;}
		}
		);
		m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	protected void handleActionPerformed(ActionEvent e) 
	{
		if (m_client != null)
		{
			m_client.chooserHandleActionPerformed();
		}
		if (m_dialog != null)
		{
			m_dialog.dispose();
		}
		// The tree is shared between dialogs; jbInit adds it to the new dialog's scroll pane, and
		// disposing the old dialog removes its key listener from the tree.
		m_dialog = new ChooserDialog(this, ChooserUtil.getFrameForComponent(this), m_title, m_help);
		// Maps the client's current value onto the tree so the dialog opens with that node
		// selected and scrolled into view.
		TreePath treePath = getSelectedTreePath();
		if (treePath != null)
		{
			m_tree.setSelectionPath(treePath);
			m_tree.scrollPathToVisible(treePath);
		}
		int width = 290;
		int height = 400;
		// Fixed 290 by 400 size; ChooserUtil positions it next to this button, honouring
		// rightAlign.
		Point p = ChooserUtil.getDialogLocationRelativeToComponent(this, width, height, rightAlign);
		m_dialog.setLocation(p);
		m_dialog.setSize(width, height);
		// The dialog is modal, so this call blocks until it is hidden or closed.
		m_dialog.show();
	}


	/**
	 * To support the chooser, build the tree based on the slash separted contents
	 */
	protected void buildTree(Object data[])
	{
		if (data != null)
		{
			// Optionally sort the entries
			if (sortLevels)
			{
				// Non-null entries compare by toString ignoring case; a null sorts before any
				// non-null entry.
				TreeSet s = new TreeSet(new Comparator() {
					public int compare(Object o1, Object o2)
					{
						if (o1 != null && o2 != null)
						{
							try
							{
								return o1.toString().compareToIgnoreCase(o2.toString());
							}
							catch (Exception e)
							{
								return 0;
							}
						}
						if (o1 == null)
						{
							if (o2 == null)
							{
								return 0;
							}
							return -1;
						}
						return 1;
					}
					public boolean equals(Object obj)
					{
						if (obj == this)
						{
							return true;
						}
						return false;
					}
				});
				for (int i=0;i<data.length;i++)
				{
					s.add(data[i]);
				}
				data = s.toArray();
			}

			for (int i=0;i<data.length;i++)
			{
				DefaultMutableTreeNode parent = m_top;
				// Element 0 of the list is skipped; elements after it are used both as labels to
				// match and, when missing, as the DefaultMutableTreeNode objects inserted into the
				// tree.
				List l = ChooserUtil.convertStringToPath((String)data[i]);
				int len = 0;
				boolean bFound;
				if (l != null)
				{
					len = l.size();
				}
				// Walks down from the root matching each segment against existing child labels; at
				// the first miss the remaining nodes are chained and inserted under the last
				// match. With "A/B" present, adding elements A, C, D finds A, misses C, then hangs
				// C with child D under A. An entry whose segments all match adds nothing.
				for (int j=1; j<len; j++)
				{
					bFound = false;
					Enumeration e = parent.children();
					String temp = l.get(j).toString();
					while(e.hasMoreElements())
					{
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
						if (node.toString().equals(temp))
						{
							bFound = true;
							parent = node;
							break;
						}
					}
					if (!bFound)
					{
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)l.get(j);
						DefaultMutableTreeNode current = node;
						for (int k=j+1; k<len; k++)
						{
							DefaultMutableTreeNode child = (DefaultMutableTreeNode)l.get(k);
							current.add(child);
							current = child;
						}
						insertNode(parent, node);
						break;
					}
				}
			}
		}
	}
	private void insertNode(DefaultMutableTreeNode parent, DefaultMutableTreeNode node)
	{
		// Appends at the end when ordering is off, when the parent has no children yet, or when
		// the new node is a leaf; otherwise it goes before the first leaf child, so children
		// [dir1, leaf1, leaf2] plus dir2 become [dir1, dir2, leaf1, leaf2].
		if (!directoriesFirst || parent.isLeaf() || node.isLeaf())
		{
			parent.add(node);
		}
		else
		{
			// insert before the first leaf
			int index=0;
			Enumeration enumeration = parent.children();
			while(enumeration.hasMoreElements())
			{
				DefaultMutableTreeNode child = (DefaultMutableTreeNode)enumeration.nextElement();
				if (child.isLeaf())
				{
					parent.insert(node,index);
					return;
				}
				index++;
			}
			parent.add(node);
		}
	}

	/** 
	 * This code will follow the tree and create a matching TreePath for
	 * the selected string
	 */
	protected TreePath getSelectedTreePath()
	{
		// Only a full match of every value element after index 0 yields a path; a partial match
		// such as "A/X" with no X under A returns null, leaving nothing preselected.
		TreePath treePath = null;
		Object value[] = null;
		if (m_client != null)
		{
			value = m_client.chooserGetValue();
		}
		if (value != null)
		{
			boolean bFound;
			int j =1;
			int len = value.length;
			DefaultMutableTreeNode parent = m_top;
			while (j<len)
			{
				bFound = false;
				String temp = value[j].toString();
				Enumeration e = parent.children();
				while(e.hasMoreElements())
				{
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
					if (node.toString().equals(temp))
					{
						bFound = true;
						parent = node;
						break;
					}
				}
				if (!bFound)
				{
					break; // didn't find anything
				}
				j++;
			}
			if (j == len)
			{
				treePath = new TreePath(parent.getPath());
			}
			return treePath;
		}
		return treePath;
	}
	
	/**
	 * Modal dialog that hosts the chooser's tree with Cancel and Help buttons and forwards Enter
	 * and Escape from the tree to the client.
	 */
	public static class ChooserDialog extends JDialog implements ActionListener
	{
		protected JLabel jLabel1;
		private String browserCommand;
		private static final String BUTTON_CANCEL = "Cancel";
		private static final String BUTTON_HELP = "Help";
		private Process browserProcess;
		private String helpURL = "";
		final Chooser chooser;
		private KeyListener treeKeys;

		public ChooserDialog(Chooser chooser, Frame f, String title, String help) 
		{
			super(f, title, true);
			this.chooser = chooser;
			jLabel1 = new JLabel();
			helpURL = help;
			try 
			{
				jbInit();
				pack();
			}
			catch(Exception e) 
			{
				e.printStackTrace();
			}
		}

		private void jbInit() throws Exception 
		{
			getContentPane().setLayout(null);

			this.addWindowListener(new WindowAdapter()
				{
					public void windowClosing(WindowEvent e)
					{
						if (chooser.m_client != null)
						{
							chooser.m_client.chooserRequestFocus();
						}
					}
					public void windowClosed(WindowEvent e)
					{
						// The tree outlives this dialog, so the listener must come off on close;
						// otherwise each later dialog would add another and a single Enter would
						// send the value several times.
						chooser.m_tree.removeKeyListener(treeKeys);
					}
				}
			);
			treeKeys = new KeyListener() 
			{
				public void keyPressed(KeyEvent e) {;}
				public void keyReleased(KeyEvent e) {;}
				// Escape hides the dialog and returns focus to the client, Enter sends the last
				// selected node exactly as a click would, and Tab does nothing.
				public void keyTyped(KeyEvent e) 
				{
					String paramString = e.paramString();
					if (paramString != null)
					{
						if (e.getKeyChar() == KeyEvent.VK_ESCAPE) 
						{
							setVisible(false);
							if (chooser.m_client != null)
							{
								chooser.m_client.chooserRequestFocus();
							}
						}
						else if (e.getKeyChar() == KeyEvent.VK_ENTER)
						{
							DefaultMutableTreeNode node = (DefaultMutableTreeNode)chooser.m_tree.getLastSelectedPathComponent();
							if (node != null && chooser.m_client != null)
							{
								chooser.m_client.chooserSetValue(node.getPath(), node.isLeaf());
							}
						}
						else if (paramString.endsWith("Tab"))
						{
						}
					}
				}
			};
			chooser.m_tree.addKeyListener(treeKeys);

			jLabel1.setToolTipText("");
			jLabel1.setText("Available Choices:");
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(jLabel1,BorderLayout.NORTH);
			getContentPane().add(new JScrollPane(chooser.m_tree),BorderLayout.CENTER);
			JButton cancel = new JButton(BUTTON_CANCEL);
			cancel.addActionListener(this);
			JButton help = new JButton(BUTTON_HELP);
			help.addActionListener(this);
			JPanel buttonPanel = new JPanel(new GridLayout(1,2));
			buttonPanel.add(cancel);
			buttonPanel.add(help);
			JPanel buttonSouthEastPanel = new JPanel(new BorderLayout());
			buttonSouthEastPanel.add(buttonPanel,BorderLayout.EAST);
			getContentPane().add(buttonSouthEastPanel, BorderLayout.SOUTH);
		}

		public void actionPerformed(ActionEvent e)
		{
			if (e.getActionCommand().equals(BUTTON_CANCEL))
			{
				setVisible(false);
			}
			else if (e.getActionCommand().equals(BUTTON_HELP))
			{
				invokeHelp();
			}
		}
		
		private void invokeHelp()
		{
			// exitValue throws IllegalThreadStateException while the process is still running,
			// which is how a still-open earlier help browser is detected and ended before a new
			// one starts.
			if (browserProcess != null)
			{
				try
				{
					browserProcess.exitValue();
				}
				catch (IllegalThreadStateException ex)
				{
					// still working, so kill it
					browserProcess.destroy();
				}
			}
			try
			{
				if (browserCommand == null)
				{
					// Read once and cached; when the property is unset, the URL is handed to
					// rundll32 with url.dll's FileProtocolHandler, which opens it with the Windows
					// default handler.
					browserCommand = System.getProperty("valvatia.designer.browserCommand"); 
				}
				String[] execArray;
				if (browserCommand == null)
				{
					execArray = new String[]{
						"rundll32",
						"url.dll,FileProtocolHandler", 
						helpURL
					};
				}
				else
				{
					execArray = new String[] {
						browserCommand,
						helpURL
					};
				}
				browserProcess = Runtime.getRuntime().exec(execArray);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Shared by all Chooser instances and keyed by file name; a failed load stores null, so a
	 * missing image is not looked up again and the button falls back to text.
	 */
	private static HashMap iconMap = new HashMap();

	private ImageIcon loadIcon(String iconFilename)
	{
		ImageIcon icon = null;
		if (iconMap.containsKey(iconFilename))
		{
			icon = (ImageIcon) iconMap.get(iconFilename);
		}
		else
		{
			try 
			{ 
				if (iconFilename != null)
				{
					ClassLoader cl = getClass().getClassLoader();
					if (cl == null)
					{
						cl = ClassLoader.getSystemClassLoader();
					}
					URL url = cl.getResource(iconFilename);
					icon = new ImageIcon(url); 
				}
			}
			catch (Exception e) { }
			iconMap.put(iconFilename, icon);
		}
		return icon;
	}

	public static void prepareButton(JButton button, 
									 ImageIcon icon, 
									 String toolTipText) 
	{
		// Without an icon the button shows the " ... " text in the small ellipsis font.
		if (icon == null) 
		{
			button.setText(" ... ");
			button.setFont(ellipsisFont);
		} 
		else 
		{
			button.setIcon(icon);
			// The border stays hidden until the pointer is over the button, handled by
			// ButtonBorderPainter.
			button.setBorderPainted(false);
			button.addMouseListener(new ButtonBorderPainter(button));
		}

		Insets insets = new Insets(0, 0, 0, 0);
		button.setMargin(insets);

		button.setFocusPainted(false);
		if (toolTipText != null) 
		{
			button.setToolTipText(toolTipText);
		}
	}

	// paints the button border only while the mouse is over the button
	private static class ButtonBorderPainter extends MouseAdapter 
	{
		JButton button;
		public ButtonBorderPainter(JButton button)
		{
			this.button = button;
		}

		public void mouseEntered(MouseEvent mouseEvent)
		{
			button.setBorderPainted(true);
		}

		public void mouseExited(MouseEvent mouseEvent)
		{
			button.setBorderPainted(false);
		}
	}
	
	/**
	 * Leaf labels beginning with '@' are drawn with the attribute icon and with the '@' removed
	 * from the shown text; other leaves get the normal leaf icon.
	 */
	private static class AttributeAwareTreeCellRenderer extends DefaultTreeCellRenderer
	{
		protected Icon leafAttributeIcon;
		final Chooser chooser;
		
	    AttributeAwareTreeCellRenderer(Chooser chooser)
	    {
	        this.chooser = chooser;
	    }

		public void setLeafAttributeIcon(Icon icon)
		{
		   leafAttributeIcon = icon;
		}
		
	    public Icon getLeafIcon() 
	    {
			String text = getText();
			if (text.charAt(0) == '@')
			{
				setText(text.substring(1));
				return leafAttributeIcon;
			}
	        return super.getLeafIcon();
	    }
	}

	
}
