/*
 * Holds validation settings for one field (required flag, length limits, mask, range, message) on
 * top of the base data, optionally bound to a DataDefinitionElement. The constructor seeds
 * required and type from that element, setRequired keeps its flag in step, and copyTo copies the
 * settings into another instance.
 */
package com.valvatia.webapp.structures;

import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.ValidationData;
import com.valvatia.webapp.util.Range;

public class ValidationDataImpl extends BaseDataImpl implements ValidationData {

	private boolean required = false;
	private boolean enableValidation = true;
	private int minlength = -1;
	private int maxlength = -1;
	private String mask = null;
	private Range range = null;
	private String msg = null;
	private DataDefinitionElement element = null; // Provides associater/value reference
	
	
	public DataDefinitionElement getElement() {
		return element;
	}
	public void setElement(DataDefinitionElement element) {
		this.element = element;
	}
	
	public ValidationDataImpl(DataDefinitionElement element) {
		super();
		this.element = element;
		// With a null element, required stays false and the type is left unset.
		if (this.element != null) {
			setRequired(element.getIsRequired());
			setType(element.getType());
		}
	}
	
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getMask() {
		return mask;
	}
	public void setMask(String mask) {
		this.mask = mask;
	}
	public int getMaxlength() {
		return maxlength;
	}
	public void setMaxlength(int maxlength) {
		this.maxlength = maxlength;
	}
	public int getMinlength() {
		return minlength;
	}
	public void setMinlength(int minlength) {
		this.minlength = minlength;
	}
	public Range getRange() {
		return range;
	}
	public void setRange(Range range) {
		this.range = range;
	}
	public boolean isRequired() {
		return required;
	}
	public void setRequired(boolean required) {
		if (this.element != null) {
			// When the constructor passes the element's own flag, this check skips a redundant
			// write-back.
			if (this.element.getIsRequired() != required) {
				this.element.setIsRequired(required);
			}
		}
		this.required = required;
	}
	public boolean getEnableValidation() {
		return enableValidation;
	}
	public void setEnableValidation(boolean enable) {
		this.enableValidation = enable;
	}
	
	public void copyTo(ValidationDataImpl target) {
		// The element reference is not copied, so the target keeps its own binding.
		super.copyTo(target);
		target.required = required;
		target.enableValidation = enableValidation;
		target.minlength = minlength;
		target.maxlength = maxlength;
		target.mask = mask;
		target.msg = msg;
		
		// When this range is null, the target keeps whatever range it already had; otherwise it
		// gets a new Range with the same min and max.
		if (this.range != null) {
			Range rng = new Range(this.range.getMin(), this.range.getMax());
			target.range = rng;
		}
	}
	
	
}
