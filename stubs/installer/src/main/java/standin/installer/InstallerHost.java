/* Stand-in for the installer program (not served): runs custom code (parts 026, 027) as the installer does. */
package standin.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomCodeRule;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Arguments, taken in order on one set of variables:
 * NAME=VALUE sets a variable (VALUE "[a,,b]" is a String[] with null for an empty slot, "{k=v,k2=v2}" a
 * HashMap, else a String);
 * ?NAME prints a variable; a class name runs that custom code: an action's install, a rule's
 * evaluateRule (printed), or a panel shown in the installer's frame until Next is accepted.
 */
public class InstallerHost {
	public static void main(String[] args) throws Exception {
		Frame frame = GraphicsEnvironment.isHeadless() ? null : new Frame("Installer");
		if (frame != null)
			frame.setFont(new Font("Dialog", Font.PLAIN, 12));
		CustomCodePanelProxy proxy = new CustomCodePanelProxy(frame);
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (arg.startsWith("?")) {
				Object value = proxy.getVariable(arg.substring(1));
				System.out.println(arg.substring(1) + " = " + (value instanceof Object[] ? Arrays.asList((Object[]) value) : value));
			} else if (eq > 0) {
				proxy.setVariable(arg.substring(0, eq), value(arg.substring(eq + 1)));
			} else {
				Object code = Class.forName(arg).getDeclaredConstructor().newInstance();
				if (code instanceof CustomCodeAction) {
					((CustomCodeAction) code).install(proxy);
					System.out.println("action " + arg + " done");
				} else if (code instanceof CustomCodeRule) {
					Field ruleProxy = CustomCodeRule.class.getDeclaredField("ruleProxy");
					ruleProxy.setAccessible(true);
					ruleProxy.set(code, proxy);
					System.out.println("rule " + arg + " = " + ((CustomCodeRule) code).evaluateRule());
				} else {
					show(frame, (CustomCodePanel) code, proxy);
					System.out.println("panel " + arg + " accepted");
				}
			}
		}
		if (frame != null)
			frame.dispose();
	}

	private static Object value(String text) {
		if (text.startsWith("[") && text.endsWith("]")) {
			String[] items = text.substring(1, text.length() - 1).split(",", -1);
			for (int i = 0; i < items.length; i++)
				items[i] = items[i].isEmpty() ? null : items[i]; // an empty slot stays unset
			return items;
		}
		if (!text.startsWith("{") || !text.endsWith("}"))
			return text;
		Map map = new HashMap();
		for (String entry : text.substring(1, text.length() - 1).split(",")) {
			int eq = entry.indexOf('=');
			if (eq > 0)
				map.put(entry.substring(0, eq), entry.substring(eq + 1));
		}
		return map;
	}

	/** Shows the panel in a modal page of the frame; Next closes it once okToContinue agrees. */
	private static void show(Frame frame, final CustomCodePanel panel, CustomCodePanelProxy proxy) {
		final JDialog page = new JDialog(frame, panel.getTitle(), true);
		panel.setupUI(proxy);
		JButton next = new JButton("Next");
		next.addActionListener(e -> {
			if (panel.okToContinue())
				page.dispose();
		});
		JPanel buttons = new JPanel();
		buttons.add(next);
		page.getContentPane().add(panel, BorderLayout.CENTER);
		page.getContentPane().add(buttons, BorderLayout.SOUTH);
		page.setSize(520, 360);
		page.setVisible(true);
	}
}
