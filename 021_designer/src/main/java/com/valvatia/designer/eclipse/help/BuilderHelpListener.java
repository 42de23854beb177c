package com.valvatia.designer.eclipse.help;

import com.valvatia.designer.eclipse.EclipseDesignerContext;

import org.eclipse.help.IContext;
import org.eclipse.help.IHelp;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Shared listener that shows builder help for widgets tagged under HELP_KEY. Obtain it through
 * getInstance().
 */
public class BuilderHelpListener implements HelpListener {

	/**
	 * Key under which a widget stores the builder id used for context help.
	 * The help context id is built by prepending the designer doc plugin id
	 * to the builder id with all '.' replaced by '_'.
	 */
	public static final String HELP_KEY = "com.valvatia.designer.eclipse.help";

	private static BuilderHelpListener instance = null;

	private BuilderHelpListener() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.HelpListener#helpRequested(org.eclipse.swt.events.HelpEvent)
	 */
	public void helpRequested(HelpEvent e) {
		Object obj = e.widget.getData(HELP_KEY);
		// Widgets without a String under HELP_KEY get no help from this listener.
		if (obj instanceof String) {
			String builderId = (String) obj;
			// builderIds have a '.' in them. Help IDs cannot have a '.' in
			// them, so we'll switch them to an '_' for our lookup.
			String builderIdAsContextId = builderId.replace('.', '_');
			IWorkbenchHelpSystem helpSupport = org.eclipse.ui.PlatformUI.getWorkbench().getHelpSystem();
			if (null == helpSupport)
				return;
			// For example, builder id "my.builder" is looked up as "<doc plugin id>.my_builder".
			IContext helpCxt = org.eclipse.help.HelpSystem.getContext(new StringBuffer()
					.append(EclipseDesignerContext.getDesignerDocPluginID()).append('.')
					.append(builderIdAsContextId).toString());
			// Fall back to the generic popup when there is no registered context, or when the
			// context has no text.
			if (null == helpCxt || null == helpCxt.getText()) {
				// use the standard popup
				helpCxt = new BuilderHelpContext(
					Messages.getString("BuilderHelpListener.help_popup_text"),
					builderId);
			}
			helpSupport.displayHelp(helpCxt);
		}
	}

	public static BuilderHelpListener getInstance() {
		if (BuilderHelpListener.instance == null) {
			BuilderHelpListener.instance = new BuilderHelpListener();
		}
		return BuilderHelpListener.instance;
	}
}
