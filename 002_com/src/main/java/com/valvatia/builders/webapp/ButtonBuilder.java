package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.AttributeManager;
import com.valvatia.builders.webapp.foundation.BaseActionCreator;
import com.valvatia.builders.webapp.foundation.BaseWebAppActionBuilder;
import com.valvatia.builders.webapp.foundation.ButtonActionCreator;
import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Theme;

/**
 * A builder used for creating buttons, which can be either an <input> tag or a
 * <button>tag, depending on the Theme and on a builder input.
 */
public class ButtonBuilder extends BaseWebAppActionBuilder implements IExemplar, GraphicalViewSubscriber.DesignViewFixer {

    public static final String VALUE_ATTR = "value"; //$NON-NLS-1$

    /**
     * Theme override on whether to use the value coming in on the input, or if
     * it should be pulled from the theme.
     */
    public static final String USE_THEME_VALUES = "Button_UseThemeValues"; //$NON-NLS-1$

    /**
     * Theme override on what type of tag to use for the button.
     * 
     */
    public static final String BUTTON_TAG_NAME = "Button_TagName"; //$NON-NLS-1$

    /**
     * Theme override on what role the button has, used to pick a CSS class.
     * 
     */
    public static final String THEME_ROLE = "Button_ThemeRole"; //$NON-NLS-1$

    /**
     * Theme override on what stylesheet to use for the button. Used in
     * conjunction with the THEME_ROLE override to control the overall look of
     * the button.
     */
    public static final String BUTTON_STYLESHEET = "Button_StyleSheet"; //$NON-NLS-1$

    /**
     * Key prefix for the Theme override on a style class associated with a
     * given role. This is used so that there can be multiple roles, each with a
     * class associated with it.
     */
    public static final String ROLE_CLASS_PREFIX = "Button_ActionRole_"; //$NON-NLS-1$

    /**
     * The builder call's readable name, set in handleConstruction. It scopes every theme override
     * lookup in getThemeValue.
     */
    private String name;

    /**
     * @see com.valvatia.builders.webapp.foundation.WebAppBuilder#handleConstruction()
     */
    protected void handleConstruction() {
        super.handleConstruction();

        name = builderCall.getReadableName();
        if (genContext.isDesignTime()) {
            // The overrides are registered only at design time; runtime lookups still read them.
            Theme.addThemeOverride(webApp, name, USE_THEME_VALUES);
            Theme.addThemeOverride(webApp, name, BUTTON_TAG_NAME);
            Theme.addThemeOverride(webApp, name, THEME_ROLE);
            Theme.addThemeOverride(webApp, name, BUTTON_STYLESHEET);
        }
    }

    /**
     * @see com.valvatia.builders.webapp.foundation.WebAppBuilder#handlePage(Page)
     */
    protected void handlePage(Page page) {
        super.handlePage(page);
        // Added only when theme values are enabled and the theme supplies a non-empty stylesheet.
        String styleSheet = getThemeValue(BUTTON_STYLESHEET, null);
        if (!StringUtil.isEmpty(styleSheet)) {
            page.addStyleSheet(styleSheet);
        }
    }

    /**
     * @see com.valvatia.builders.webapp.foundation.BaseWebAppActionBuilder#handleControl(com.valvatia.webapp.Page,
     *      com.valvatia.util.IXml)
     */
    protected void handleControl(Page page, IXml element) {
        // Set the tag name, based on overrides and the theme override.
        element.setName(getThemedInputValue("TagName", BUTTON_TAG_NAME, "input")); //$NON-NLS-1$ //$NON-NLS-2$

        // First we set the 'value' attribute off of the 'Label' builder input.
        // We set it to ' ' (a single space) if there was no value, and
        // replace any existing 'value' attribute otherwise.
        // For tags other than 'input' we put a <span> tag in the button
        // element and copy the value attribute into it, so that 'button' tags
        // can be styled using CSS as well as 'input' tags.
        String label = getPageIndirectInput("Label", ""); //$NON-NLS-1$ //$NON-NLS-2$
        String handleExisting = "Replace"; //$NON-NLS-1$
        if (label == null || label.length() == 0) {
            handleExisting = "Skip"; //$NON-NLS-1$
            label = " "; //$NON-NLS-1$
        }
        // The separator is empty because the value is a single token, not a list.
        AttributeManager.setAttribute(element, VALUE_ATTR, label, "", handleExisting); //$NON-NLS-1$

        // Now we set the onClick if it needs to be set (if an action needs t be fired).
        BaseActionCreator act = getActionCreator();
        // getActionCreator must yield a ButtonActionCreator, because the type cast below throws
        // ClassCastException otherwise.
        act.setActionAttributes(element);
        // add additional 'hidden' elements
        act.addAdditionalElements(element);

        // Set the button type explicitly
        element.setAttribute("type", ((ButtonActionCreator) act).getType()); //$NON-NLS-1$

        // The span copies the value attribute after it was set. With "Skip", an existing value is
        // shown, not the blank label.
        if (!element.getName().equalsIgnoreCase("input")) { //$NON-NLS-1$
            // add a span around the value in this case, so that we can style
            // the button using CSS.
            IXml span = element.addChildElement("span"); //$NON-NLS-1$
            span.setText(element.getAttribute("value")); //$NON-NLS-1$
        }

        // First, we find the role this button is playing, if any. We use that
        // to look up a style class in the theme override, and then
        // optionally apply it to the button element.
        String actionRole = getThemedInputValue("ThemeRole", THEME_ROLE, builderInputs.getString("ThemeRole", "Default")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The role comes from the ThemeRole input, then the theme's THEME_ROLE, then "Default". If
        // the input holds an empty string, that empty string is the fallback and no class is
        // added.
        String roleClass = null;
        if (!StringUtil.isEmpty(actionRole)) {
            // For role "Default" the key is "Button_ActionRole_Default".
            roleClass = getThemeValue(ROLE_CLASS_PREFIX + actionRole, null);
        }
        if (!StringUtil.isEmpty(roleClass)) {
            // "AppendNew" adds the role class to any existing class value, separated by a space.
            AttributeManager.setAttribute(element, "class", roleClass, " ", "AppendNew"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /**
     * Returns the value of the given builder input. If that input is empty,
     * the theme value for themeKey is returned instead, falling back to the
     * default value.
     * 
     * @param builderInput
     * @param themeKey
     * @param defaultValue
     * @return
     */
    private String getThemedInputValue(String builderInput, String themeKey, String defaultValue) {
        // A non-empty input always wins, even when theme values are disabled.
        String inputValue = builderInputs.getString(builderInput, null);
        if (StringUtil.isEmpty(inputValue)) {
            return getThemeValue(themeKey, defaultValue);
        }
        return inputValue;
    }

    /**
     * If theme values are in use, pull the value from the theme override
     * using the given key. If no value is set for that key, then just
     * use the default value. If theme values are not in use, then just
     * return the default value.
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    private String getThemeValue(String key, String defaultValue) {
        // USE_THEME_VALUES defaults to true. When it is false, every theme key, including the
        // stylesheet and role class, falls back to its default.
        if (!Theme.getBoolean(webApp, name, USE_THEME_VALUES, true)) {
            return defaultValue;
        }

        return Theme.getString(webApp, name, key, defaultValue);
    }

    /**
     * @see com.valvatia.builders.webapp.methods.BaseActionBuilder#makeActionCreator()
     */
    protected BaseActionCreator makeActionCreator() {
        return new ButtonActionCreator(getBuilderInputs(), getWebApp());
    }

    /**
     * @see com.valvatia.util.IExemplar#newInstance()
     */
    public Object newInstance() {
        return new ButtonBuilder();
    }

    public boolean prepareForDesignView(GenElement genElement, String tag, IXml node) {
        ControlHelperForDesignView.createButtonSample(node, webApp);
        return true;
    }

}
