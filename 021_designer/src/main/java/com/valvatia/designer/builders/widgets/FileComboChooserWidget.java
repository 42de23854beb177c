/*
 * File chooser widget built with the inherited isCombo flag on.
 */
package com.valvatia.designer.builders.widgets;

	public class FileComboChooserWidget extends FileChooserWidget{
		public FileComboChooserWidget() {
			super();
			// Set after super(), overriding any value the parent constructor assigned.
			isCombo = true;
		}
	}
