/*
 * Title-area dialog for choosing where to save a model, as a folder under the models container
 * plus a file name. createDialogArea builds the folder-and-name group and its modify listeners;
 * createContents then seeds the fields from the file passed to setOriginalFile before open,
 * validates, and sets the title image. okPressed resolves the final workspace path, asks before
 * overwriting, and stores the path for getResult. Validation results are cached in
 * isContainerValid and isResourceValid, and OK is enabled only while both are true.
 */
package com.valvatia.designer.eclipse.dialogs;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.eclipse.ImageUtil;
import com.valvatia.designer.eclipse.composites.ContainerContentProvider;
import com.valvatia.designer.eclipse.composites.ResourceAndContainerGroup;
import com.valvatia.webapp.structures.WebAppImpl;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ModelSaveAsDialog extends TitleAreaDialog
{

	/**
	 * Root folder that models must be saved under, fetched in createDialogArea; when null, the
	 * inside-the-container and package-name checks are skipped.
	 */
	private IContainer modelsContainer;
	/**
	 * Optional file being saved again; it seeds the folder and name fields and supplies the
	 * default extension.
	 */
	private IFile originalFile = null;
	/**
	 * Set only when OK finishes without the overwrite prompt returning No or Cancel.
	 */
	private IPath result;
	private ResourceAndContainerGroup resourceGroup;
	private Button okButton;
	private Button cancelButton;
	private Image dlgTitleImage = null;
	
	/**
	 * Cached validation results; while a flag is true the matching validate method skips its
	 * checks, so listeners reset the flag before rechecking.
	 */
	boolean isContainerValid = false;
	boolean isResourceValid = false;

	/**
	 * Constructor for ModelSaveAsDialog.
	 * 
	 * @param parentShell Shell
	 */
	public ModelSaveAsDialog(Shell parentShell)
	{
		super(parentShell);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(Shell)
	 */
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#createContents(Composite)
	 */
	protected Control createContents(Composite parent)
	{

		// super.createContents builds the dialog area and button bar, so resourceGroup and
		// okButton exist before the calls below use them.
		Control contents = super.createContents(parent);

		initializeControls();
		validatePage();
		resourceGroup.setFocus();
		
		// The registry is checked first, and the image is built from the plug-in bundle and
		// registered only on a miss, so later openings reuse it.
		String imagePath = "icons/new_model_wizard.gif";
		Image dlgTitleImage = ImageUtil.getImageFromRegistry(imagePath);

		// Image not currently in the image registry
		if(dlgTitleImage == null) 
		{
			URL imageURL = null;
			try {
				// Resolves the icon path against the bundle root; a malformed URL leaves the
				// dialog without a title image.
				imageURL = new URL(
						((Plugin)DesignerUIPlugin.getDefault()).getBundle().getEntry("/"),
						imagePath);
			} catch (MalformedURLException e) {
			}

			if(imageURL != null) 
			{
				ImageDescriptor imageDescriptor = 
					ImageDescriptor.createFromURL(imageURL);
				dlgTitleImage = imageDescriptor.createImage();
				ImageUtil.addImageToRegistry(imagePath, dlgTitleImage);
			}
		}

		setTitleImage(dlgTitleImage);
		return contents;
	}
	
	public boolean close()
	{
		if(dlgTitleImage != null)
		{
			dlgTitleImage.dispose();
		}
		return super.close();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Kept in a field so setDialogComplete can enable or disable it.
		okButton = createButton(
			parent,
			IDialogConstants.OK_ID,
			IDialogConstants.OK_LABEL,
			true);
		cancelButton =
			createButton(
				parent,
				IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL,
				false);

	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {

		Composite parentComposite = (Composite) super.createDialogArea(parent);
		DesignerContext.getInstance().setHelpIDForControl(parentComposite, "model_save_as");
		Composite composite = new Composite(parentComposite, SWT.NULL);
		GridLayout layout = new GridLayout();
		// Margins and spacing are given in dialog units so they scale with the dialog font.
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parentComposite.getFont());

		modelsContainer = EclipseDesignerContext.getValvatiaModelsContainer();
		final ContainerContentProvider contentProvider = 
			new ContainerContentProvider(modelsContainer, true);
		resourceGroup =
			new ResourceAndContainerGroup(
			composite,
				Messages.getString(
					"ModelSaveAsDialog.Enter_or_select_the_folder"), //$NON-NLS-1$
				Messages.getString(
					"ModelSaveAsDialog.Model_name"), modelsContainer, //$NON-NLS-1$
				contentProvider);

		resourceGroup.addContainerModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Clears the old message; whichever check fails next sets a new one.
				setErrorMessage(null);
				// Forces the edited folder to be rechecked; the name keeps its cached result and
				// is checked only if the folder passes.
				isContainerValid = false;
				
				// we can skip model name validation if the container is
				// invalid.
				
				if(validateContainer()) validateModelName();

				setDialogComplete(isContainerValid && isResourceValid);
			}
		});

		resourceGroup.addResourceModifyListener(new ModifyListener()
		{

			public void modifyText(ModifyEvent e)
			{
				setErrorMessage(null);
				// Forces the edited name to be rechecked; the folder is rechecked only if the name
				// passes.
				isResourceValid = false;
				// we can skip container validation if the resource name is
				// invalid.
				if(validateModelName()) validateContainer();

				setDialogComplete(isContainerValid
						&& isResourceValid);

			}
		});

		return parentComposite;
	}

	/**
	 * Returns the chosen path.
	 * 
	 * @return IPath
	 */
	public IPath getResult()
	{
		return result;
	}

	private void initializeControls()
	{

		// Fields are seeded only when both the models container and an original file are known.
		if (modelsContainer != null && originalFile != null)
		{
			IContainer initialContainer = originalFile.getParent();
			
			if (initialContainer != null)
			{
				String initialContainerPath =
						initialContainer.getFullPath().toOSString();
				String modelsContainerPath =
						modelsContainer.getFullPath().toOSString();
				// The original folder is preselected only when its path starts with the models
				// container path, for example /proj/models/shop under /proj/models.
				if (initialContainerPath.startsWith(modelsContainerPath))
					resourceGroup.setSelectedContainer(initialContainer);
			}
			else
			{
				resourceGroup.setSelectedContainer(modelsContainer);
			}
			resourceGroup.setResourceNameText(originalFile.getName());
		}
		// validatePage also leaves the first error message showing and moves focus to the failing
		// field.
		setDialogComplete(validatePage());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		
		// Joins folder and typed name; for example, /proj/models/shop and Cart give
		// /proj/models/shop/Cart.
		IPath path = 
			resourceGroup.getContainerFullPath().
				append(resourceGroup.getResourceNameText());
		
		// append file ext if and only if the user has not provided one
		if (path.getFileExtension() == null && originalFile != null &&
			originalFile.getFileExtension() != null)
		{
			// If the original file is Order.model, Cart becomes Cart.model, while a typed name
			// such as Cart.xml keeps its own extension.
			path = path.addFileExtension(originalFile.getFileExtension());
		}
		
		// Maps the workspace path to its file-system location, then maps the canonical path back
		// to a workspace file so the existence check below tests the actual target; if that fails
		// or finds nothing, the plain handle is kept.
		IFile intermediateFileHandle = 
			ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		
		// get true path to new file
		File newFile = new File(intermediateFileHandle.getLocation().toOSString());
		try {
			IFile canonicalFile = 
				ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(newFile.getCanonicalPath()));
			if (canonicalFile != null)
				intermediateFileHandle = canonicalFile;
		} catch (IOException ioe) {
			// do nothing
		}
		final IFile file = intermediateFileHandle;
		
		if (file.exists())
		{
			String[] buttons = {
				IDialogConstants.YES_LABEL,
				IDialogConstants.NO_LABEL,
				IDialogConstants.CANCEL_LABEL };

			String question =
				file.getFullPath().toOSString()
					+ Messages.getString(
						"ModelSaveAsDialog.already_exists"); //$NON-NLS-1$
			MessageDialog questionDialog =
				new MessageDialog(
					getShell(),
					Messages.getString(
						"ModelSaveAsDialog.Model_Already_Exists"), //$NON-NLS-1$
					null,
					question,
					MessageDialog.QUESTION,
					buttons,
					0);

			// Index 0 is Yes and the save goes ahead; 1 is No and returns to the dialog for
			// another name; any other result, such as Cancel or closing the prompt, cancels the
			// whole dialog.
			int overwrite = questionDialog.open();
			switch (overwrite)
			{
				case 0:
					break;

				case 1:
					return;

				default:
					cancelPressed();
					return;
			}
		}

		// Stores the typed path with any added extension, not the canonical file handle.
		result = path;

		close();
		
	}
	
	/**
	 * Only valid once the button bar exists, because okButton is null before then.
	 */
	protected void setDialogComplete(boolean value) {
		okButton.setEnabled(value);
	}


	/**
	 * Must be called before open, since initializeControls reads it while the contents are built.
	 */
	public void setOriginalFile(IFile originalFile)
	{
		this.originalFile = originalFile;
	}

	/**
	 * Validates the page ensuring container and resource are valid.
	 *
	 * @return boolean
	 */
	private boolean validatePage()
	{
		// The folder is checked before the name, and the first failure moves focus to that field.
		if (!validateContainer())
		{
			resourceGroup.setFocusOnControl("containerNameField"); //$NON-NLS-1$

			return false;
		}

		if (!validateModelName())
		{
			resourceGroup.setFocusOnControl("resourceNameField"); //$NON-NLS-1$

			return false;
		}

		return true;
	}
	
	private boolean validateContainer()
	{
		setErrorMessage(null);

		// test to ensure container is valid
		if(!isContainerValid) {
			// test to see if user has entered text
			if (!resourceGroup.validateContainerName())
			{
				setErrorMessage(
					Messages.getString(
						"ModelSaveAsDialog.Specify_a_container_for_the_new_model"));
						//$NON-NLS-1$
				return false;
			}

			// test to ensure the model
			// is being written into the valvatia models container
			if (modelsContainer != null)
			{
				IPath containerPath = 
					resourceGroup.getContainerFullPath();
				if (containerPath != null
					&& !containerPath
						.toOSString()
						.startsWith(modelsContainer.getFullPath().toOSString()))
				{
					setErrorMessage(
						Messages.getString(
	"ModelSaveAsDialog.model_must_be_created_within_Valvatia_models_container")); 
										//$NON-NLS-1$
					return false;
				}
			}
			
			// test to ensure the user's entry will result in 
			// a package-name equivalent path
			String containerFullPath = resourceGroup.getContainerFullPath().toString();
			// Without a models container the folder is compared with itself, so the equal lengths
			// skip the package-name checks.
			String modelsContainerPath = modelsContainer == null
				? containerFullPath : modelsContainer.getFullPath().toString();
			// Only the part below the container is checked; for example, /proj/models/com/shop
			// under /proj/models leaves /com/shop, which becomes the package name com.shop, while
			// the container folder itself skips these checks.
			if ((containerFullPath.length() > modelsContainerPath.length())) {
				// make sure we have a slash-separated path if the path is longer than parent
				String packageName = containerFullPath.substring(modelsContainerPath.length());
				// A path such as /proj/modelsX shares the prefix but does not continue with a
				// slash, so it is rejected.
				if (packageName.charAt(0) != '/') {
				setErrorMessage(
					Messages.getString("ModelSaveAsDialog.model_must_be_created_within_Valvatia_models_container"));
					return false;
				}
				
				// remove the leading slash, then make sure that we don't have any dots
				packageName = packageName.substring(1);
				// Dots are rejected before slashes become dots, because a dotted folder name would
				// otherwise read as several package segments.
				if (packageName.indexOf('.') >= 0) {
					setErrorMessage(
						Messages.getString("ModelSaveAsDialog.Model_folder_names_may_not_contain_dots"));
					return false;
				}
				packageName = packageName.replace('/', '.');
				IStatus status = JavaConventions.validatePackageName(packageName);
				// Only ERROR severity blocks the save; warning-level results from the package-name
				// check are allowed.
				if (status.getSeverity() == IStatus.ERROR) {
					setErrorMessage(
						status.getMessage() + 
						Messages.getString("ModelSaveAsDialog.Model_container_path_must_be_a_valid_Java_package_name")
					);
					return false;
				}
			}
			isContainerValid = true;
		}
		return true;
	}
	
	private boolean validateModelName() 
	{
		setErrorMessage(null);
		// A cached true skips the checks until a listener resets the flag.
		if(!isResourceValid) {
			// test to see if user has entered text
			if (!resourceGroup.validateResourceName())
			{
				setErrorMessage(
					Messages.getString("ModelSaveAsDialog.Enter_name_for_new_model")); //$NON-NLS-1$
				return false;
			}
			// test to ensure model name is a valid identifier
			String resourceName = resourceGroup.getResourceNameText();
			String name = resourceName;
			String extension = null;
			// Splits at the last dot: Cart.model gives name Cart and extension .model, and
			// a.b.model gives name a.b.
			int dotPos = resourceName.lastIndexOf(".");
			if (dotPos > -1) {
				name = name.substring(0, dotPos);
				extension = resourceName.substring(dotPos);
			}
			if (!WebAppImpl.isValidName(name)) {
				setErrorMessage(
					Messages.getString(
						"ModelSaveAsDialog.Model_name_must_be_a_valid_Java_class_identifier"));
						//$NON-NLS-1$
					return false;
			}
			// No dot means no extension check, since OK can add one later; a trailing dot, as in
			// Cart., gives the extension "." and is rejected.
			if (extension != null &&
				extension.length() > 0 &&
				!extension.equals(".model"))
			{
				setErrorMessage(
					Messages.getString(
					"ModelSaveAsDialog.Model_file_extension_must_be_.model"));
					//$NON-NLS-1$
				return false;
			}
			isResourceValid = true;
		}
		return true;
	}
}
