/*
 * Shows hover tooltips over SWT controls through one lazily built, on-top tip shell whose text and
 * optional image come from a LabelHandler stored as widget data. activateHoverHelp hooks a
 * control: a hover finds the item under the pointer in a ToolBar, Table or Tree, looks up the
 * handler, then fills and places the tip, while a press, exit or move hides it. The hovered widget
 * and its display position are kept in fields so that a later F1 request can open a help shell at
 * the same spot.
 */
package com.valvatia.designer.eclipse.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

public class ToolTipHandler
{
	/**
	 * Callers store a LabelHandler or ToolTipHelpTextHandler on a widget with setData under these
	 * keys, and the listeners read them back with getData.
	 */
	public static final String DATA_LABEL_HANDLER = "TIP_LABELANDLER";
	public static final String DATA_HELP_HANDLER = "TIP_HELPTEXTHANDLER";
	
	private Shell parentShell;
	/**
	 * Each hover sets this to the resolved item and clears it when no item is under the pointer,
	 * which makes F1 help do nothing.
	 */
	Widget tipWidget;
	/**
	 * Hover point in display coordinates, reused to place the F1 help shell.
	 */
	Point tipPosition;
	boolean enableTooltipImages=true;
	private boolean enableF1Help=true;
	Shell parent;
	
	/**
	 * The empty checkSubclass override lifts SWT's ban on subclassing Shell. Call create once
	 * before setText or setImage, because those two methods write into labels that create builds.
	 */
	public static abstract class TipShell extends Shell {
		protected void checkSubclass() { }
		
		public TipShell () {
	    	super ();
	    }
		public TipShell (int style) {
			super(style);
		}

		public TipShell (Display display) {
			super(display);
		}

		public TipShell (Display display, int style) {
			super(display, style);
		}

		public TipShell (Shell parent) {
			super(parent);
		}

		public TipShell (Shell parent, int style) {
			super(parent, style);
		}

		public abstract void create();
		public abstract void setText(String s);
		public abstract void setImage(Image i);
	}

	
	public interface LabelHandler
	{
		public String getText(Widget w, Point position);
		public Image getImage(Widget w, Point position);
	}
	
	public interface ToolTipHelpTextHandler
	{
		public String getHelpText(Widget w);
	}
	
	public ToolTipHandler(Shell parent, boolean enableTooltipImages, boolean enableF1Help)
	{
		this.parentShell = parent;
		this.enableTooltipImages = enableTooltipImages;
		this.enableF1Help = enableF1Help;
		this.parent = parent;
		
	}
	
	/**
	 * Every listener gets the tip through this overridable hook, so a subclass can supply its own
	 * TipShell.
	 */
	protected TipShell getTipShell(Shell parent)
	{
		return defaultTipShell(parent);
	}

	
	/**
	 * Cached tip shell. Its dispose listener resets it to null, so the next request builds a new
	 * one.
	 */
	TipShell myTipShell = null;
	
	private final TipShell defaultTipShell(Shell parent)
	{
		if (myTipShell==null)
		{
			myTipShell = new TipShell(parent, SWT.ON_TOP)
			{
				Label tipLabelImage;
				Label tipLabelText;
				
				public void create() {
					GridLayout gridLayout = new GridLayout();
					// With images enabled there are two columns: the image label first, then the
					// text label.
					gridLayout.numColumns = enableTooltipImages?2:1;
					gridLayout.marginWidth = 2;
					gridLayout.marginHeight = 2;
					setLayout(gridLayout);
					setBackground(getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		
					if (enableTooltipImages)
					{
						tipLabelImage = new Label(this, SWT.NONE);
						tipLabelImage.setForeground(getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
						tipLabelImage.setBackground(getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
						tipLabelImage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
					}
		
					tipLabelText = new Label(this, SWT.NONE);
					tipLabelText.setForeground(getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
					tipLabelText.setBackground(getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
					tipLabelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
		
				}
				
				public void setText(String s) {
					tipLabelText.setText(s);
				}
				
				public void setImage(Image i) {
					tipLabelImage.setImage(i);
				}
				

			};
			myTipShell.addDisposeListener(new DisposeListener()
					{
				public void widgetDisposed(DisposeEvent e) {
					myTipShell=null;
					
				}
					});
			myTipShell.create();
		}
		return myTipShell;
	}
	
	
	public void activateHoverHelp(final Control control) {
		// Hide the tip when a mouse button is pressed
		control.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				TipShell tipShell =  getTipShell(parent);
				if (tipShell.isVisible()) {
					tipShell.setVisible(false);
				}
			}

		});
		control.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseExit(MouseEvent e) {
				TipShell tipShell = getTipShell(parent);
				if (tipShell.isVisible()) {
					tipShell.setVisible(false);
				}
			}

			// The event point is relative to the control. For a toolbar, table or tree, getItem
			// resolves the item under it. For any other control, the control itself becomes the
			// tip widget.
			public void mouseHover(MouseEvent event) {
				TipShell tipShell = getTipShell(parent);

				Point pt = new Point(event.x, event.y);
				Widget widget = event.widget;
				
				// the container (toolbar, table or tree) of the hovered item
				Widget w2 = null;
				if (widget instanceof ToolBar) {
					w2 = widget;
					ToolBar w = (ToolBar) widget;
					widget = w.getItem(pt);
				}
				if (widget instanceof Table) {
					w2 = widget;
					Table w = (Table) widget;
					widget = w.getItem(pt);
				}
				if (widget instanceof Tree) {
					w2 = widget;
					Tree w = (Tree) widget;
					widget = w.getItem(pt);
				}
				
				if (widget == null) {
					tipShell.setVisible(false);
					tipWidget = null;
					return;
				}
				tipWidget = widget;
				tipPosition = control.toDisplay(pt);
				LabelHandler handler = (LabelHandler)tipWidget.getData(DATA_LABEL_HANDLER);
				// If the item carries no handler, the container's handler is used. The container
				// is then passed in place of the item, with the same control-relative point.
				if (handler==null && w2 != null)
				{
					widget = w2;
					handler = (LabelHandler)widget.getData(DATA_LABEL_HANDLER);
				}
				String text = null;
				Image image = null;
				if (handler!=null)
				{
					text = handler.getText(widget, pt);
					image = handler.getImage(widget, pt);
				}
				tipShell.setText(text!=null?text:"");
				if (enableTooltipImages)
				{
					tipShell.setImage(image);
				}
				tipShell.pack();
				setHoverLocation(tipShell, tipPosition);
				// With images enabled the tip shows even with empty text. Otherwise only non-empty
				// text makes it visible.
				boolean showTip = (enableTooltipImages || (text!=null && text.length()>0));
				tipShell.setVisible(showTip);
			}
		});

		// Any pointer movement hides the tip, and the next hover event fills and shows it again.
		control.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				TipShell tipShell = getTipShell(parent);
				if (tipShell.isVisible()) {
					tipShell.setVisible(false);
				}
			}
		});
		if (enableF1Help)
		{
			control.addHelpListener(new HelpListener() {
				 public void helpRequested(HelpEvent event)
				 {
						if (tipWidget == null) { return; }
						ToolTipHelpTextHandler handler = (ToolTipHelpTextHandler)tipWidget.getData(DATA_HELP_HANDLER);
						if (handler==null) { return; }
						String text = handler.getHelpText(tipWidget);
						if (text==null) { return; }
					 
						TipShell tipShell = getTipShell(parent);
						// The help shell opens only while the tip is visible, so F1 pressed after
						// a move or click has hidden the tip does nothing.
						if (tipShell.isVisible())
						{
							tipShell.setVisible(false);
							Shell helpShell = new Shell(parentShell, SWT.SHELL_TRIM);
							helpShell.setLayout(new FillLayout());
							Label label = new Label(helpShell, SWT.NONE);
							label.setText(text);
							helpShell.pack();
							setHoverLocation(helpShell, tipPosition);
							helpShell.open();
						}
				 }
			});	
		}
		
	}
	
	final void setHoverLocation(Shell shell, Point position) {
		Rectangle displayBounds = shell.getDisplay().getBounds();
		Rectangle shellBounds = shell.getBounds();
		// Places the shell 16 pixels below the point, clamped inside the display. Example: on a
		// 1920x1080 display, a 200x40 shell at point (1850, 1060) gets x = min(1850, 1720) = 1720
		// and y = min(1076, 1040) = 1040, each kept at least 0.
		shellBounds.x = Math.max(Math.min(position.x, displayBounds.width - shellBounds.width), 0);
		shellBounds.y = Math.max(Math.min(position.y + 16, displayBounds.height - shellBounds.height), 0);
		shell.setBounds(shellBounds);
	}

}
