/*
 * Stand-in for the portal's property broker wiring of click-to-action (not served): the portal matches
 * a source property to the target portlets' actions that take its type. Here the portal (or a test)
 * declares each target action with wire(); the C2A tag stand-ins (standin.portal.tags) read them.
 */
package standin.portal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyBroker {
    private static final Map targets = new HashMap();

    /** A target portlet's action: its caption, the portlet's action URL, the action's name and its input parameter. */
    public static class Target {
        public final String caption, actionURL, actionName, parameter;

        public Target(String caption, String actionURL, String actionName, String parameter) {
            this.caption = caption;
            this.actionURL = actionURL;
            this.actionName = actionName;
            this.parameter = parameter;
        }

        /** The action URL that runs the action with value as its input (ACTION_NAME names the action). */
        public String url(String value) {
            try {
                return actionURL + (actionURL.indexOf('?') < 0 ? "?" : "&") + "ACTION_NAME=" + URLEncoder.encode(actionName, "UTF-8")
                        + "&" + URLEncoder.encode(parameter, "UTF-8") + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Wires properties of the type (namespace and type name) to a target action. */
    public static synchronized void wire(String namespace, String type, Target target) {
        String key = namespace + "#" + type;
        List list = (List) targets.get(key);
        if (list == null)
            targets.put(key, list = new ArrayList());
        list.add(target);
    }

    /** The target actions wired to the type, in the order they were wired. */
    public static synchronized List targets(String namespace, String type) {
        List list = (List) targets.get(namespace + "#" + type);
        return list == null ? new ArrayList() : new ArrayList(list);
    }
}
