package com.valvatia.designer.builders.widgets.dialogs;

import com.valvatia.BSConfig;
import com.valvatia.designer.builders.widgets.IBuilderWidget;
import com.valvatia.designer.builders.widgets.TreeHelper;
import com.valvatia.designer.builders.widgets.factory.WebAppWidgetHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Makes sure that reference tree selections correspond to the type of return
 * data required (e.g. arg lists but no data sources).
 */
public class ReferenceTreeActionHandler extends AbstractTreeActionHandler
{
	public ReferenceTreeActionHandler(Tree tree, IChooserDialog dialog) {
		// Selecting directories is off unless the three-argument constructor enables it.
		super(tree, dialog, false);
	}

	public ReferenceTreeActionHandler(Tree tree, IChooserDialog dialog,
			boolean allowDirSelection) {
		super(tree, dialog, allowDirSelection);
	}
	
	public void setDoMethodArgs( boolean args ) {
		this.doMethodArgs = args;
	}
	
	public void setWidget( IBuilderWidget widget ) {
		this.widget = widget;
	}
	
	/**
	 * Handles the selection; if the method call dlg returns
	 * text, adds it on the proper spot in the selection string.
	 */
	protected boolean handleSelection() {
		// An empty selection is accepted without setting any value.
		boolean rv = true;
		
		String category = ""; //$NON-NLS-1$
		TreeItem selection[] = tree.getSelection();
		if (selection != null && selection.length != 0) {
			TreeItem item = selection[0];

			// Root items are category headers and can never be chosen.
			if ( item.getParentItem() == null )
				return false;

			// if it has children and is not a variable, it is not a data source
			// but we do allow selecting directories for selecting variable lists
			if (item.getItemCount() != 0 && !allowDirSelection) {
				category = getCategoryText(item);

				/*
				 * Note about Data Services: 
				 * Level 0 == DataServices
				 * Level 1 == DataService
				 * Level 2 == params/results
				 * Level 3+ == indeterminate depth
				 *
				 * Only items deeper than level 2 can be selected.
				 */
				if ( category.equals( "DataServices" ) ) { //$NON-NLS-1$
					// Levels count from the root at 0, so only items at level 3 or deeper are
					// accepted.
					int level = getLevel(item);
					if ( level > 2 ) {
						String path = TreeHelper.getItemPathText(item);
						dialog.setSelectedValue(path);
						return true;
					} else {
						return false;
					}
				} else if ( isCustomChoice( item ) ) {
					// special case for customized selections
					dialog.setSelectedValue(TreeHelper.getItemPathText(item));
					return true;
				} else if ( !category.equals("Variables") ) { //$NON-NLS-1$
	            return false;
				}
			}

			// call arguments dialog if necessary for this selection
			if ( doMethodArgs && item.getParentItem() != null )
				category = getCategoryText(item);
			
			String path = TreeHelper.getItemPathText(item);
			String selectionText = path;
			if (category.equals("MethodCall")) { //$NON-NLS-1$

				//apply the argument dialog
				path = TreeHelper.formatReferencePath(path);
				String methodName;
				if ( path.startsWith( "MethodCall/" )) //$NON-NLS-1$
					methodName = path.substring("MethodCall/".length()); //$NON-NLS-1$
				else
					methodName = path;
				String[] argumentTypes =
						MethodCallArgumentsDialog.getArgumentTypes(WebAppWidgetHelper.getWebApp(widget.getContext()), methodName);
				// A method with no arguments skips the dialog. If the dialog returns null, the
				// path keeps the method name without arguments.
				if ( argumentTypes.length > 0 ) {
					MethodCallArgumentsDialog mcDlg = new MethodCallArgumentsDialog(dialog.getShell(), widget, methodName, argumentTypes );
					mcDlg.setEnvironmentArgs(environmentArgs);
					mcDlg.setCustomChoices( customChoices );
					mcDlg.open();
					selectionText = mcDlg.getSelectedValue();
					if ( selectionText != null )
						path = "MethodCall/" + selectionText; //$NON-NLS-1$
				} else {
					selectionText = path;
				}

			} else if ( category.equals("Java") ) { //$NON-NLS-1$
				
				// Drops the leading "Java/", which is 5 characters, before looking up the shortcut
				// name.
				String strippedPath = path.substring(5, path.length());
				String shortcutName = resolveJavaReference(strippedPath);
				path = "Java/" + shortcutName; //$NON-NLS-1$
				
			} else if ( path.startsWith( "Inputs/" ) ) { //$NON-NLS-1$
				// condition: level > 0
				if ( item.getItemCount() != 0 || 
					   item.getParentItem() == null || item.getParentItem().getText().equals("Inputs") ) //$NON-NLS-1$
					return false;

				// Keeps only the last segment, e.g. "Inputs/Group/Name" becomes "Inputs/Name".
				// Leaves directly under Inputs were rejected above.
				path = "Inputs/" + path.substring(path.lastIndexOf('/')+1); //$NON-NLS-1$
			}

			dialog.setSelectedValue(path);
		} 
		return rv;
   }
	
	private boolean isCustomChoice(TreeItem item) {
		TreeItem i = item;
		String path = TreeHelper.getItemPathText(i);
		if ( customChoices != null ) {
			// customChoices is a space-separated list of full item paths, and a match must be
			// exact.
			StringTokenizer t = new StringTokenizer(customChoices, " ");  //$NON-NLS-1$
			while ( t.hasMoreTokens() ) {
				String tok = t.nextToken();
				if ( tok.equals( path ) ) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the text of the root item above the given item.
	 */
	public static String getCategoryText(TreeItem item) {
		// Recurses up to the root item and returns its text.
		TreeItem parent = item.getParentItem();
		if (parent != null)
			return getCategoryText(parent);
		else
			return item.getText();
	}
	
	/**
	 * Returns the depth of the given item; root items are level 0.
	 */
	public static int getLevel(TreeItem item) {
		int level = 0;
		if ( item != null ) {
			item = item.getParentItem();
			while ( item != null )
			{
				item = item.getParentItem();
				level++;
			}	   
		}
		return level;
	}
	
	
	public String getEnvironmentArgs() {
		return environmentArgs;
	}

	public void setEnvironmentArgs(String environmentArgs) {
		this.environmentArgs = environmentArgs;
	}

	public String getCustomChoices() {
		return customChoices;
	}

	public void setCustomChoices(String customChoices) {
		this.customChoices = customChoices;
	}

	private String resolveJavaReference( String ref ) {
		Properties expressions = getJavaExprProperties();
		String expr = expressions.getProperty(ref);
		if ( expr == null ) {
			// References with no entry in the config file fall back to the generic Java expression
			// string.
			expr = WebAppWidgetHelper.JAVA_EXPR_STRING;
		}
		return expr;
	}
	
	private static final String FILE_PATH = BSConfig.getHomedir() + File.separatorChar + "config" + File.separatorChar + "IndirectJavaExpressions.config"; //$NON-NLS-1$
	private static long lastModified = 0;
	
	private static Properties javaExpressions;
	
	private static Properties getJavaExprProperties() {
		// Reloads whenever the file on disk is newer than the last load, so edits to it are picked
		// up without a restart.
		if ( javaExpressions == null || new File(FILE_PATH).lastModified() > lastModified )
			loadProperties();
		return javaExpressions;
	}
	
	private static void loadProperties() {
	   	try {
	    	javaExpressions = new Properties();
	    	File javaExprFile = new File(FILE_PATH);
	    	if ( javaExprFile.exists() ) {
	    		// When the file is missing, the open below throws and the exception is ignored,
	    		// leaving an empty Properties cached.
	    		lastModified = javaExprFile.lastModified();
	    	}
		    FileInputStream is = new FileInputStream( javaExprFile );
			try {
				javaExpressions.load( is );
			} finally {
				is.close();
			}
	    	
	    } catch ( Exception e ) {
	    	// ignore
	    }
		
	}
	
	private boolean doMethodArgs;
	private IBuilderWidget widget;
	private String environmentArgs = null;
	private String customChoices = null;
	private static Hashtable javaExpressionTable;
}
