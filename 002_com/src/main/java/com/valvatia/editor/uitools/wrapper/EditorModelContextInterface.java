/*
 * Gives editor panels access to the top-level component and the frame they sit in.
 */
package com.valvatia.editor.uitools.wrapper;

import java.awt.Frame;

import javax.swing.JComponent;

public interface EditorModelContextInterface
{
    public JComponent getToplevelComponent();
    public Frame getFrame();
}
