/*
 * Shows one source-specific set of inputs, chosen by PageSourceSelector, after the base class has
 * applied its own visibility. "PageGenerationAgent" shows only the PageGenerationAgent input;
 * "Import" shows URL and ElementToUse. Any other value, including null, shows only HTMLData.
 */
package com.valvatia.builders.webapp.pageautomation;

public class PageContentGeneratorCoordinator
    extends PageAutomationCoordinatorBase {

    public interface Fields
        extends PageContentGeneratorBuilder.Fields {
    }

    public PageContentGeneratorCoordinator() {
    }

    /**
     * Show the inputs that fit the selected page source.
     */
    protected void hideShow() {
        super.hideShow();
        String pageSourceBy = context.findInputDefinition(
            "PageSourceSelector").getString();
        // The constant is the receiver, so a null selector value falls through to the HTMLData
        // branch. Matching ignores case.
        if ("PageGenerationAgent".equalsIgnoreCase(pageSourceBy)) {
            context.findInputDefinition("HTMLData").setVisible(false);
            context.findInputDefinition("URL").setVisible(false);
            context.findInputDefinition("ElementToUse").setVisible(false);
            context.findInputDefinition("PageGenerationAgent").
                setVisible(true);
        } else if ("Import".equalsIgnoreCase(pageSourceBy)) {
            context.findInputDefinition("HTMLData").setVisible(false);
            context.findInputDefinition("URL").setVisible(true);
            context.findInputDefinition("ElementToUse").setVisible(true);
            context.findInputDefinition("PageGenerationAgent").
                setVisible(false);
        } else {
            context.findInputDefinition("HTMLData").setVisible(true);
            context.findInputDefinition("URL").setVisible(false);
            context.findInputDefinition("ElementToUse").setVisible(false);
            context.findInputDefinition("PageGenerationAgent").
                setVisible(false);

        }
    }
}
