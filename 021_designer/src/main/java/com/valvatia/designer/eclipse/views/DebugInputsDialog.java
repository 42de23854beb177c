/*
 * Shows a two-tab dialog: one tab holds a checkbox per builder call debug input, the other lists
 * log4j file appenders and opens their log files on double click. Each checkbox starts from the
 * input's boolean value and carries its builder call and input name as widget data. okPressed
 * turns every checkbox into a "builderCallID:inputName" to "true"/"false" entry in checkMap, which
 * getValues returns. The file tab maps each appender name to its file path, swapping the designer
 * log directory for the project's WEB-INF/logs. openFile opens each selected path in a workspace
 * editor if it is a workspace member, and otherwise runs an external process.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.BSConfig;
import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.util.StringUtil;

import java.io.IOException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Lets the user switch the debug inputs of the model's builders on or off
 * and lists the log4j file appenders, whose log files can be opened.
 */
public class DebugInputsDialog extends Dialog
	{
	/**
	 * Data keys on each checkbox Button, so okPressed can tell which builder call and input name
	 * the box stands for.
	 */
	private static String PROP_BUILDER = "di.builder"; //$NON-NLS-1$
	private static String PROP_INPUTNAME = "di.input"; //$NON-NLS-1$
	
	/**
	 * Builder call to Set of debug input names, supplied by the caller and read when the input
	 * page is built.
	 */
	Map builderInputMap;
	
	/**
	 * Every checkbox built in createInputPage; the Select and Deselect buttons and okPressed all
	 * iterate over it.
	 */
	Set checks = new HashSet();
	
	private static final String TRUE = "true"; //$NON-NLS-1$
	private static final String FALSE = "false"; //$NON-NLS-1$
	private Map valueMap = new TreeMap();
	/**
	 * @param parentShell
	 * @param builderInputMap Map bc->set of debug input names
	 */
	public DebugInputsDialog(Shell parentShell, Map builderInputMap)
		{
		super(parentShell);
		this.builderInputMap = builderInputMap;
		// Adds SWT.RESIZE to the default style; it has to be set here, before open creates the
		// shell, to take effect.
		int style = getShellStyle();
		style |= SWT.RESIZE;
		setShellStyle(style);
		}

	/*
	 * Method declared on Dialog
	 */
	protected void cancelPressed()
	{
		super.cancelPressed();
	}

   protected void configureShell(Shell newShell)
	   {
	super.configureShell(newShell);
	
	newShell.setText(Messages.getString("DebugInputsDialog.dialogTitle")); //$NON-NLS-1$
	// Fixed initial size of 540 by 300 pixels; inputs that do not fit are reached through the
	// scrolled composite.
	newShell.setSize(540, 300);
	
		}
	protected Control createDialogArea(Composite parent)
	{
	// create composite
	TabFolder tabFolder = new TabFolder(parent, SWT.NONE);
	tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
	
		// The inputs tab is added first, so it is the one shown when the dialog opens.
		Control inputPage = createInputPage(tabFolder);
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setControl(inputPage);
		tabItem.setText(Messages.getString("DebugInputsDialog.input_tab")); //$NON-NLS-1$

		Control filePage = createFileListPage(tabFolder);
		tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setControl(filePage);
		tabItem.setText(Messages.getString("DebugInputsDialog.file_tab")); //$NON-NLS-1$

		DesignerContext context = DesignerContext.getInstance();
		context.setHelpIDForControl(parent, "builder_call_list_debug_inputs"); //$NON-NLS-1$
	
		return tabFolder;
	}

	private Control createFileListPage(Composite parent)
		{
		// Reuses Dialog's default dialog area composite, with its standard margins, as the file
		// page container inside the tab folder.
		Composite comp = (Composite)super.createDialogArea(parent);
		GridLayout gridlayout = new GridLayout();
		comp.setLayout(gridlayout);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label fileDesc = new Label(comp, SWT.NONE);
		fileDesc.setText(Messages.getString("DebugInputsDialog.file_tab_desc")); //$NON-NLS-1$
		
		Table table = new Table(comp, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
        
		TableColumn tc = new TableColumn(table, SWT.NONE);
		tc.setResizable(true);
		tc.setText("One");//$NON-NLS-1$
		
		// File name
		tc = new TableColumn(table, SWT.NONE);
		tc.setResizable(true);
		tc.setText("two"); //$NON-NLS-1$
		TableLayout tablelayout = new TableLayout();
		// Weights 1 and 3 split the table width one quarter to three quarters, e.g. a 400-pixel
		// table gives 100 and 300; one column data is needed per column.
		tablelayout.addColumnData(new ColumnWeightData(1, true));
		tablelayout.addColumnData(new ColumnWeightData(3, true));
		table.setLayout(tablelayout);
		final TableViewer tableviewer = new TableViewer(table);
		// openFile casts each selected element to Map.Entry and uses its value as the path, so the
		// content provider's elements must be the input map's entries.
		tableviewer.setContentProvider(new AppenderContentProvider());
		tableviewer.setLabelProvider(new AppenderLabelProvider());
		GridData gd = new GridData(GridData.FILL_BOTH);
		tableviewer.getControl().setLayoutData(gd);
		// Open the selected log files on double click
		tableviewer.addDoubleClickListener(new IDoubleClickListener()
			{
			public void doubleClick(DoubleClickEvent event)
				{
				openFile(tableviewer.getSelection());
				}
			});
		// Read once when the page is built; appenders added while the dialog is open do not
		// appear.
		Map appenderFiles = getLog4JFileAppenders();
		tableviewer.setInput(appenderFiles);
		return comp;
		}
	private Control createInputPage(final Composite parent)
		{
		Composite outer = new Composite(parent, SWT.NONE);
		// Two columns: the scrolled checkbox list on the left and the Select/Deselect buttons on
		// the right.
		GridLayout outergl = new GridLayout(2, false);
		outer.setLayout(outergl);
		// Create the scrolled composite
		final ScrolledComposite sc = new ScrolledComposite(outer, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		GridData scgd = new GridData(GridData.FILL_BOTH);
		sc.setLayoutData(scgd);		
		
		// Create the composite that will hold the checks.
		Composite comp = new Composite(sc, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.verticalSpacing = 0;
		comp.setLayout(gl);
		comp.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		// Tell the scrolled composite about the composite.
		sc.setContent(comp);


		Iterator it = builderInputMap.entrySet().iterator();
		while (it.hasNext())
			{
			Map.Entry entry = (Map.Entry)it.next();
			BuilderCall bc = (BuilderCall)entry.getKey();
			BuilderDef bdef = bc.getBuilderDef();
			Set inputs = (Set)entry.getValue();
			Iterator jt = inputs.iterator();
			while (jt.hasNext())
				{
				String name = (String)jt.next();
				// The prompt comes from the input definition, so each listed name must be defined
				// by the builder definition; the label reads as readable name, ": ", prompt.
				BuilderInputDefinition idef = bdef.getInputDefinition(name);
				String text = 
					new StringBuffer()
						.append(bc.getReadableName())
						.append(": ") //$NON-NLS-1$
						.append(idef.getPrompt())
						.toString();
				// An input with no stored value starts unchecked, since false is the default.
				boolean isChecked = bc.getBuilderInputs().getBoolean(name, false);
				Button check = new Button(comp, SWT.CHECK);
				check.setText(text);
				check.setSelection(isChecked);
				check.setData(PROP_BUILDER, bc);
				check.setData(PROP_INPUTNAME, name);
				check.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				checks.add(check);
				}
			}
		// Sizes the content composite to fit all its checkboxes; the ScrolledComposite shows its
		// content at that size and scrolls over it.
		comp.pack();

		// Build buttons
		Composite buttons = new Composite(outer, SWT.NONE);
		GridLayout gridlayout = new GridLayout();
		buttons.setLayout(gridlayout);

		Button select = new Button(buttons, SWT.PUSH);
		select.setText(Messages.getString("DebugInputsDialog.select")); //$NON-NLS-1$
		select.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL |
				GridData.VERTICAL_ALIGN_BEGINNING));
		// Only changes widget state; nothing reaches checkMap until OK is pressed.
		select.addSelectionListener(new SelectionAdapter()
			{
			public void widgetSelected(SelectionEvent e)
				{
				Iterator it = checks.iterator();
				while (it.hasNext())
					{
					((Button)it.next()).setSelection(true);
					}				
				}
			});
		
		Button deselect = new Button(buttons, SWT.PUSH);
		deselect.setText(Messages.getString("DebugInputsDialog.deselect")); //$NON-NLS-1$
		deselect.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		deselect.addSelectionListener(new SelectionAdapter()
			{
			public void widgetSelected(SelectionEvent e)
			{
			Iterator it = checks.iterator();
			while (it.hasNext())
				{
				((Button)it.next()).setSelection(false);
				}				
			}
			});		

		return outer;
		}

	/**
	 * Filled only in okPressed, so after Cancel it stays empty.
	 */
	Map checkMap = new HashMap();
	private static final String PREFIX_APPENDER = "log4j.appender."; //$NON-NLS-1$
	
	protected void okPressed()
		{
		
		Iterator it = checks.iterator();
		while (it.hasNext())
			{
			Button check = (Button)it.next();
			BuilderCall bc = (BuilderCall) check.getData(PROP_BUILDER);
			String name = (String) check.getData(PROP_INPUTNAME);
			// Key format must match what DebugInputsAction.run looks up; String.valueOf turns the
			// selection into "true" or "false".
			String key = new StringBuffer().append(bc.getBuilderCallID()).append(":").append(name).toString(); //$NON-NLS-1$
			checkMap.put(key, String.valueOf(check.getSelection()));
			}
		// The checkboxes are read before super.okPressed, which sets the OK return code and closes
		// the dialog, disposing its widgets.
		super.okPressed();
		}

	public Map getValues() 
		{
		return checkMap;
		}	 	


	/**
	 * @return map of appender name to log file name, sorted by appender name
	 */
	private Map getLog4JFileAppenders()
		{

		Comparator comparitor =
			new Comparator()
			{
				public int compare(Object o1, Object o2)
					{
					// Compares case-insensitively, so appender names differing only in case share
					// one key and the later put wins.
					return o1.toString().compareToIgnoreCase(o2.toString());				
					}
			};

		Map fileMap = new TreeMap(comparitor);
		try
			{
			// The project's output location is the base for the rewritten server log directory
			// below.
			IProject currentProject = ConfigurationProperties.getInstance().getCurrentProject();
			String outputDir =
				ConfigurationProperties.getProjectProperty(
					currentProject,
					"valvatia.designer.project.outputLocation"); //$NON-NLS-1$
			
			Enumeration e1 = LogManager.getCurrentLoggers();
			while (e1.hasMoreElements()) 
				{
				// Visits each logger log4j returns and each appender on it; an appender attached
				// to several loggers is simply put again under the same name.
				Logger logger = (Logger) e1.nextElement();
				Enumeration e2 = logger.getAllAppenders();
				while (e2.hasMoreElements()) 
					{	
					Appender appender = (Appender) e2.nextElement();
					// Only care about FileAppender or subclasses of it.
					boolean isAppender = false;
					if (appender instanceof FileAppender)
						{
						isAppender = true;
						}

					// Not a FileAppender so go on to next one.
					if (!isAppender)
						{
						continue;
						}

					// Save off the name
					String appenderName = appender.getName();
					// Grab the name of the file we are logging to
					String fileName = ((FileAppender)appender).getFile();
					
					// OK try and be smart and replace web context with server logs
					
					try
						{
						String designerLogDir = BSConfig.getProperty("valvatia.designer.logging.directory"); //$NON-NLS-1$
						String serverLogDir =				
							new StringBuffer()
							.append(outputDir)
							.append("/WEB-INF/logs").toString();	//$NON-NLS-1$
						// E.g. with logging directory "C:/d/logs" and output "/p/out",
						// "C:/d/logs/a.log" becomes "/p/out/WEB-INF/logs/a.log"; the replace runs
						// before backslashes are turned into slashes, so the paths must match as
						// written.
						fileName = StringUtil.replace(fileName, designerLogDir, serverLogDir);
						fileName = fileName.replace('\\', '/');
						}
					catch (Exception ignored)
						{
						}	

					// If the rewrite throws, the file name assigned last is still stored.
					fileMap.put(appenderName, fileName);
					}
				}
			}
		catch (Exception ignored)
			{
			}
			
		
		// An exception in the project lookup or the logger walk is swallowed, and the entries
		// added before it are still returned, possibly none.
		return fileMap;
		}

	private void openFile(ISelection selection)
		{
		try
			{
			IWorkbenchPage page = DesignerUIPlugin.getDefault().getWorkbenchPage();

			IStructuredSelection ss = (IStructuredSelection)selection;

			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

      			// iterate over all selected elements
			for (Iterator it = ss.iterator(); it.hasNext(); )
				{
				Map.Entry entry = (Map.Entry)it.next();
				String fileName = (String)entry.getValue();
				Path filePath = new Path(fileName);
			
				// Try and find a workspace IFile for the location
				IResource res = null;
				// A path outside every workspace project gives a null IFile, which leads to the
				// not-accessible message.
				IFile fileResource = root.getFileForLocation(filePath);
				if (fileResource != null)
					{
					res = root.findMember(fileResource.getFullPath());
					}        
		              

				// An IFile handle can be made for a location inside a project even when no file is
				// there, so exists is checked too.
				if (fileResource == null || !fileResource.exists())
					{
					// show problems visual
					MessageDialog.openInformation(
						getParentShell(), 
						Messages.getString("DebugInputsDialog.doesNotExistTitle"),  //$NON-NLS-1$
						Messages.getString("DebugInputsDialog.notAccessable")); //$NON-NLS-1$
					}
				else
					{
					// res is non-null only when the workspace tree holds the resource; then the
					// file opens in the workbench page with the ModelEditor ID, and otherwise it
					// goes to openExternally.
					if (res != null)
						{
						// Open an internal editor		      
						page.openEditor(
							new FileEditorInput(fileResource), 
							"com.valvatia.designer.eclipse.editors.ModelEditor");//$NON-NLS-1$
						} 
					else
						{
						// Not a Eclipse IFile so use OS
						openExternally(fileResource.getLocation().toString());					
						}
					}
				}
			}
		catch (Exception ex)
			{
			// Any failure, including a selected element that is not a Map.Entry, is reported with
			// the not-accessible message.
			DesignerContext context = DesignerContext.getInstance();
			context.handleException(Messages.getString("DebugInputsDialog.notAccessable"),//$NON-NLS-1$
																		ex);
			}
		}


	/**
	 * @param file
	 */
	private void openExternally(String file)
		{
		try
			{
			// Open the file in Notepad
			Runtime.getRuntime().exec(new String[] { "notepad", file }); //$NON-NLS-1$
			}
		catch (IOException e)
			{
			DesignerContext context = DesignerContext.getInstance();
			context.handleException(Messages.getString("DebugInputsDialog.externalOpenError"),//$NON-NLS-1$
																		e);
			}
		}
	}
