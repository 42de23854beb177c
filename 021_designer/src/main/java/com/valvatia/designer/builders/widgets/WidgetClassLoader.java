package com.valvatia.designer.builders.widgets;

import com.valvatia.engine.ServiceClassLoader;

/**
 * Simple Service ClassLoader subclass
 */
class WidgetClassLoader extends ServiceClassLoader
{
}
