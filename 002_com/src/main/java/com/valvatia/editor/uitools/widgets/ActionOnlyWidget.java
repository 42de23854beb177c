package com.valvatia.editor.uitools.widgets;

/**
 * Marker interface for action-only widgets, those that are not
 * instantiatable on their own, but only as contained objects.
 * Can be used as a flag to filter objects not instantiatable
 * on their own.
 */

public interface ActionOnlyWidget {
}
