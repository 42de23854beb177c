/*
 * Runs the install actions against InstallerProxy and CustomCodePanelProxy objects built in the
 * test, using files in a temporary folder. It covers copying the link file into the chosen Eclipse
 * folders, the Eclipse version rule and the product selection panel. The panel tests need a
 * display; one of them answers the panel's modal AWT dialog from a second thread.
 */
package com.valvatia.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.InstallerProxy;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.ActionListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallActionsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	@Test
	public void copyLinkPutsTheLinkFileIntoEachChosenEclipse() throws Exception {
		File install = tmp.newFolder("install");
		// The link file's place under the install folder comes from the message bundle, so the
		// test follows whatever names the bundle gives.
		File link = new File(install, Messages.getString("IA_DesignerName") + "/eclipse/" + Messages.getString("IA_LinkFileName"));
		write(link, "path=" + install);
		File first = tmp.newFolder("ide1");
		File second = tmp.newFolder("ide2");
		InstallerProxy ip = new InstallerProxy();
		ip.setVariable("USER_INSTALL_DIR", install.getPath());
		// The null slot must be passed over, while both real folders still get a copy.
		ip.setVariable("INSTALL_DIRS", new String[] {first.getPath(), null, second.getPath()});

		new IA_CopyLink().install(ip);

		for (File dir : new File[] {first, second}) {
			File copy = new File(dir, "links/" + Messages.getString("IA_LinkFileName"));
			assertEquals("path=" + install, new String(Files.readAllBytes(copy.toPath())));
		}
		// The first chosen folder also becomes USER_MAGIC_FOLDER_1.
		assertEquals(first.getPath(), ip.substitute("$USER_MAGIC_FOLDER_1$"));
	}

	@Test
	public void eclipseVersionRuleRejectsMajorVersionThree() throws Exception {
		File eclipse = tmp.newFolder("eclipse");
		final InstallerProxy ip = new InstallerProxy();
		ip.setVariable("USER_EXISTING_ECLIPSE", "1");
		ip.setVariable("USER_MAGIC_FOLDER_1", eclipse.getPath());
		// The initializer block sets the rule's ruleProxy field, so the rule reads this proxy's
		// variables.
		IA_EclipseVersion rule = new IA_EclipseVersion() {
			{
				ruleProxy = ip;
			}
		};

		// The same rule reads the same file, rewritten: 3.0.1 has major version 3 and is refused,
		// while 4.2 passes.
		write(new File(eclipse, ".eclipseproduct"), "version=3.0.1\n");
		assertFalse(rule.evaluateRule());
		write(new File(eclipse, ".eclipseproduct"), "version=4.2\n");
		assertTrue(rule.evaluateRule());
	}

	@Test
	public void productPanelWithoutProductsTakesTheTypedEclipseLocation() throws Exception {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		File eclipse = tmp.newFolder("eclipse");
		write(new File(eclipse, ".eclipseproduct"), "version=4.2\n");
		Frame frame = new Frame();
		frame.setFont(new Font("Dialog", Font.PLAIN, 12));
		CustomCodePanelProxy proxy = new CustomCodePanelProxy(frame);
		IA_ProdExtensionSelection panel = new IA_ProdExtensionSelection();
		panel.setupUI(proxy);

		// Component 1 is the location row, with the text field at 0 and the browse button at 1;
		// the button's listener is the panel itself.
		JPanel location = (JPanel) panel.getComponent(1);
		assertTrue(((JButton) location.getComponent(1)).getActionListeners()[0] == panel);
		((JTextField) location.getComponent(0)).setText(eclipse.getPath());
		assertTrue(panel.okToContinue());
		assertEquals(eclipse.getPath(), ((String[]) proxy.getVariable("INSTALL_DIRS"))[0]);
		frame.dispose();
	}

	/**
	 * The timeout ends the test if the dialog never shows or never closes.
	 */
	@Test(timeout = 60000)
	public void productPanelRefusesAFileAsEclipseLocation() throws Exception {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		File file = tmp.newFile("eclipse.ini");
		Frame frame = new Frame();
		frame.setFont(new Font("Dialog", Font.PLAIN, 12));
		IA_ProdExtensionSelection panel = new IA_ProdExtensionSelection();
		panel.setupUI(new CustomCodePanelProxy(frame));
		((JTextField) ((JPanel) panel.getComponent(1)).getComponent(0)).setText(file.getPath());
		// A one-slot array lets the user thread hand the dialog text back.
		final String[] shown = new String[1];
		final Thread panelThread = Thread.currentThread();
		// the user reads the refusal and, once the panel waits in the modal dialog, presses its button (on the event thread)
		Thread user = new Thread() {
			public void run() {
				// Polls until a dialog is showing and the panel thread is blocked in the modal
				// wait, so the press cannot arrive before the dialog is waiting for it.
				while (shown[0] == null)
					for (Window w : Window.getWindows())
						if (w instanceof Dialog && w.isShowing()
								&& Arrays.toString(panelThread.getStackTrace()).contains("WaitDispatchSupport.enter")) {
							// The dialog holds its message label at index 0 and, at index 2, a
							// panel whose first component is the button.
							shown[0] = ((Label) ((Dialog) w).getComponent(0)).getText();
							final ActionListener press = ((Button) ((Panel) ((Dialog) w).getComponent(2)).getComponent(0)).getActionListeners()[0];
							// The press runs on the event thread, as a real click would.
							EventQueue.invokeLater(new Runnable() {
								public void run() {
									press.actionPerformed(null);
								}
							});
						}
			}
		};
		user.start();

		// Blocks in the modal dialog until the user thread presses its button.
		assertFalse(panel.okToContinue());
		user.join();
		assertEquals(Messages.getString("IA_ProdExtensionSelection.6"), shown[0]);
		frame.dispose();
	}
}
