package com.valvatia.editor.uitools.wrapper;

// Marker interface for editor wrappers.

public interface EditorWrapper
{
}
