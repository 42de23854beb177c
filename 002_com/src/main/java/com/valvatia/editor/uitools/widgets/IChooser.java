package com.valvatia.editor.uitools.widgets;

/**
* Methods that a component needs to implement to be surrogated by the
* Chooser component.
*
*/

public interface IChooser
{
	public Object[] chooserGetValue();

	public void chooserSetValue(Object[] values, boolean finishTyping);

	public void chooserRequestFocus();

	public void chooserSelectAll();

	public boolean chooserClientHadFocus();

	public void chooserHandleActionPerformed();
}
