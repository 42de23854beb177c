/*
 * Adds theme- and link-dependent visibility on top of the base paging coordinator.
 * initializeInputs runs the base initialization first and then handleVisibility. Every non-null
 * input change reruns handleVisibility and returns true. With UseTheme on, the HTML page,
 * stylesheet, link, range-text and image inputs are all hidden. Otherwise UsePagingLinks chooses
 * between showing RangeTextFormat and MaxLinks. Inputs that cannot be found are skipped.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.PagingButtonsBuilder;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class PagingButtonsCoordinator extends BasePagingCoordinator
    {

    @Override
    public String initializeInputs(final boolean isNewBuilderCall)
        {
        super.initializeInputs( isNewBuilderCall );
        handleVisibility();
        return null;
        }

    @Override
    public boolean processInputChange(final DynamicBuilderInputDefinition changed)
        {
        // A null change returns false without touching visibility.
        if (changed == null)
            {
            return false;
            }
        handleVisibility();
        return true;
        }

    private void handleVisibility()
        {
        final DynamicBuilderInputDefinition useThemeInput = context.findInputDefinition("UseTheme");
        // A missing UseTheme or UsePagingLinks input counts as false.
        final boolean useTheme = useThemeInput != null &&  useThemeInput.getBoolean();
        final DynamicBuilderInputDefinition selector = context.findInputDefinition("UsePagingLinks");
        final boolean useLinks = selector != null && selector.getBoolean();
        final DynamicBuilderInputDefinition fmt = context.findInputDefinition("RangeTextFormat");
        if (fmt != null)
            {
            // With links on and no theme, RangeTextFormat is hidden and MaxLinks is shown; with
            // the theme on, both are hidden.
            fmt.setVisible(! useLinks && !useTheme );
            }
        final DynamicBuilderInputDefinition nLinks = context.findInputDefinition("MaxLinks");
        if (nLinks != null)
            {
            nLinks.setVisible(useLinks && !useTheme );
            }
        setVisibility(!useTheme,"HTMLPage");
        setVisibility(!useTheme,"StyleSheet");
        setVisibility(!useTheme,"UsePagingLinks");
        setVisibility(!useTheme,"UnboundedRangeTextFormat");
        setVisibility(!useTheme,"LastButtonUnboundedEnablement");
        // Input names join each IMAGE_TYPES entry with each of the seven suffixes below, so n
        // image types give 7n lookups.
        for( int x = 0; x < PagingButtonsBuilder.IMAGE_TYPES.length; x++)
            {
            final String section = PagingButtonsBuilder.IMAGE_TYPES[x];
            for( int i = 0; i < SECTION_ITEMS.length; i++)
                {
                final String item = SECTION_ITEMS[i];
                setVisibility(!useTheme,section+item);
                }
            }
        }

    private void setVisibility(final boolean visible, final String inputName)
        {
        final DynamicBuilderInputDefinition inputDef = context.findInputDefinition(inputName);
        if( inputDef != null )
            {
            inputDef.setVisible(visible);
            }
        }

    /**
     * Suffixes appended to each image-type section name to form the per-section input names hidden
     * while a theme is used.
     */
    private static final String [] SECTION_ITEMS = new String[]
        {
            "NormalButtonImage",
            "HoverButtonImage",
            "PressedButtonImage",
            "DisabledButtonImage",
            "ImageWidth",
            "ImageHeight",
            "ImageAltText"
        };


    }
