/*
 * Checks how a TemplateProfile built over a Default profile decides where a controlled parameter's
 * value goes. Each test builds the Default profile first and passes it in as the second profile's
 * default. size then runs a fresh f1 feature, whose Size starts at 10, through updateFeature, so
 * any result other than 10 shows which value reached the target.
 */
package com.valvatia.services;

import static org.junit.Assert.assertEquals;

import com.valvatia.services.base.TaggedData;

import org.junit.Test;

/** A profile other than Default takes the targets of its controlled parameters from the Default profile. */
public class TemplateProfileTest {

    /** A profile with one controlled parameter of feature f1, as a saved profile holds it: without a target ID, and without a name or target name if none is given. */
    private static TemplateProfile profile(TemplateProfile defaultProfile, String name, String id, String value, String targetName) {
        TaggedData data = new TaggedData("TemplateProfile", true);
        // A null name leaves out the Name element altogether, which gives the unnamed profile the
        // third test needs.
        if (name != null)
            data.addElementWithText("Name", name);
        // The two chained addElement calls place the parameter two levels under the root, under
        // ControlledParameters.
        TaggedData parameter = data.addElement("ControlledParameters").addElement("ControlledParameter");
        parameter.addElementWithText("ControlledID", id);
        parameter.addElementWithText("FeatureID", "f1");
        parameter.addElementWithText("SourceValue", value);
        // Without TargetName the profile must take the target of this parameter from its default
        // profile.
        if (targetName != null)
            parameter.addElementWithText("TargetName", targetName);
        // Passing a null defaultProfile is how the Default profile itself is built.
        return new TemplateProfile(defaultProfile, null, data);
    }

    private static String size(TemplateProfile profile) {
        TaggedData feature = new TaggedData("Feature", true);
        // The feature's text is its ID, f1, which matches the FeatureID that every profile here
        // stores.
        feature.addText("f1");
        feature.addElementWithText("Size", "10");
        return profile.updateFeature(feature).getExactElementText("Size");
    }

    @Test
    public void aProfileSetsItsValueOnTheTargetWhereDefaultGivesNoTargetId() {
        // Default targets Size with value 10, and Gold gives 20 without a target name, so 20 on
        // Size shows that Gold used Default's target.
        assertEquals("20", size(profile(profile(null, "Default", "f1-size", "10", "Size"), "Gold", "f1-size", "20", null)));
    }

    @Test
    public void aProfileKeepsItsTargetWhereDefaultGivesNoTargetNameAndTakesANewValue() {
        // Here it is the other way round: Default has no target name and Gold names Size itself,
        // so Gold's own target is kept.
        assertEquals("20", size(profile(profile(null, "Default", "f1-size", "10", null), "Gold", "f1-size", "20", "Size")));
        TemplateProfile gold = profile(profile(null, "Default", "f1-size", "10", "Size"), "Gold", "f1-width", "5", "Width");
        // Gold holds only f1-width, so updating f1-size sets a parameter that Gold takes from
        // Default; 30 is the only value given.
        gold.updateControlledParameter("f1-size", "30", null, null, null, "", "");
        assertEquals("30", gold.getControlledParameter("f1-size").getSourceValue());
    }

    @Test
    public void aProfileWithoutANameSetsItsValueOnTheDefaultsTarget() {
        assertEquals("20", size(profile(profile(null, "Default", "f1-size", "10", "Size"), null, "f1-size", "20", null)));
    }

    @Test
    public void theDefaultProfileTakesANewParameterValueFromItsItemsAndKeepsItsTarget() {
        TemplateProfile defaultProfile = profile(null, "Default", "f1-size", "10", "Size");
        // The first child of the controlled items holds a Value element; setting it to 30 and
        // handing the tree back through updateControlledItems changes the source value on the same
        // Size target.
        TaggedData items = defaultProfile.getControlledItems();
        items.getFirstElementChild().getElement("Value").replaceTextValue("30");
        defaultProfile.updateControlledItems(items);
        assertEquals("30", size(defaultProfile));
    }
}
