/*
 * Drives the calendar picker builder's editor inputs. initializeInputs caches the input
 * definitions into defs and defaults the button type. It then sets which button inputs are
 * visible, loads the language list and builds the HTML attribute XML. processInputChange reuses
 * the same helpers, so visibility follows the button type and the HtmlAttributes XML follows the
 * size and maxlength inputs. The helpers read defs, so initializeInputs must run before any change
 * is processed.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.File;

public class CalendarPickerCoordinator extends WebAppBaseCoordinator {
static class InputDefinitions
{
	DynamicBuilderInputDefinition name;
	DynamicBuilderInputDefinition buttonType;
	DynamicBuilderInputDefinition buttonText;
	DynamicBuilderInputDefinition buttonImage;
	DynamicBuilderInputDefinition buttonHoverImage;
	DynamicBuilderInputDefinition buttonPressedImage;
	DynamicBuilderInputDefinition imageAltText; 
	DynamicBuilderInputDefinition buttonStyleClass;	
	DynamicBuilderInputDefinition defaultLanguage;
	DynamicBuilderInputDefinition size;
	DynamicBuilderInputDefinition maxlength;
	DynamicBuilderInputDefinition htmlAttributes;		
}
InputDefinitions defs = new InputDefinitions();

public String initializeInputs(boolean isNewBuilderCall) {
	defs.name = context.findInputDefinition("Name");
	defs.buttonType = context.findInputDefinition("ButtonType");
	defs.buttonText = context.findInputDefinition("Label");
	defs.buttonImage = context.findInputDefinition("ButtonImage");
	defs.buttonHoverImage = context.findInputDefinition("ButtonHoverImage");
	defs.buttonPressedImage = context.findInputDefinition("ButtonPressedImage");
	defs.imageAltText = context.findInputDefinition("ImageAltText");
	defs.buttonStyleClass = context.findInputDefinition("ButtonStyleClass");
	defs.defaultLanguage = context.findInputDefinition("DefaultLanguage");
	defs.size = context.findInputDefinition("Size");
	defs.maxlength = context.findInputDefinition("Maxlength");
	defs.htmlAttributes = context.findInputDefinition("HtmlAttributes");
	
	// An empty or missing button type becomes "Text" here, before setPopupGroupVisibility reads
	// it, so a new call starts with the text label shown and the image inputs hidden.
	String buttonType = defs.buttonType.getString();
	if (buttonType == null || buttonType.length() == 0)
		defs.buttonType.setString("Text");
	
	
	

	setPopupGroupVisibility();
	
	// The list is a comma-separated string of language codes taken from file names, such as
	// "en,de". It is empty when the language folder is missing or cannot be listed.
	defs.defaultLanguage.setArgument("listData",getLanguageDataList());
		
	// The attribute XML is rebuilt only when size or maxlength holds a value, so with both unset
	// HtmlAttributes keeps what was saved.
	if (defs.maxlength.getString() != null || defs.size.getString() != null)
		setHtmlAttributes();
		
	return null;
}
/**
 * Returns true only for a button type change. A size or maxlength change rewrites the
 * HtmlAttributes XML but still returns false.
 */
public boolean processInputChange(DynamicBuilderInputDefinition changed) {
	if (changed == defs.buttonType)
	{
		setPopupGroupVisibility();
		
		return true;
	}
	else if (changed == defs.size || changed == defs.maxlength)
	{
		setHtmlAttributes();
	}
	return false;
	
}
private void setPopupGroupVisibility()
{
	// The match is exact and case-sensitive: only "Image" shows the four image inputs and hides
	// the text label, and any other type does the reverse.
	boolean setImageVisible = defs.buttonType.getString().equals("Image");
	defs.buttonImage.setVisible(setImageVisible);
	defs.buttonHoverImage.setVisible(setImageVisible);
	defs.buttonPressedImage.setVisible(setImageVisible);
	defs.imageAltText.setVisible(setImageVisible);
	defs.buttonText.setVisible(!setImageVisible);
}

public void terminate() {
}
private String getLanguageDataList()
{
	StringBuffer filePath = new StringBuffer(BSConfig.getHtmlRootDir());
	filePath.append(File.separator);
	filePath.append("factory");		
	filePath.append(File.separator);
	filePath.append("clientjavascript");
	filePath.append(File.separator);
	filePath.append("jsCalendar");
	filePath.append(File.separator);
	filePath.append("lang");
	
	File langDir = new File(filePath.toString());
	if (! langDir.exists())
		return "";

	String[] files = langDir.list();
	if (files == null)
		return "";
		
	StringBuffer retValue = new StringBuffer();
	String current = null;
	int start = -1;
	int end = -1;
	
	for (int i=0;i<files.length;i++)
	{
		current = files[i];
		// Keeps the text between the first dash and the last dot, so "calendar-en.js" yields "en".
		// Names lacking either character are skipped. The order follows File.list, which does not
		// promise any order.
		start = current.indexOf("-");
		end = current.lastIndexOf(".");
		
		if (start != -1 && end != -1)
		{
			current = current.substring(start+1,end);
			retValue.append(current);
			retValue.append(",");
		}
	}
	
	// Drops the trailing comma the loop leaves behind; an empty result stays empty.
	if (retValue.length() > 0)
		retValue.deleteCharAt(retValue.length()-1);
		
	return retValue.toString();
}
private void setHtmlAttributes()
{
	String size = defs.size.getString();
	String maxlength = defs.maxlength.getString();

	// Both child elements are added even when their values are unset, so the XML always holds a
	// size and a maxlength element; only their text depends on which values are set.
	IXml htmlNode = XmlUtil.create("HTMLAttributes");
	IXml sizeNode = htmlNode.addChildElement("size");
	if (size != null)
		sizeNode.setText(size);
	IXml maxlengthNode = htmlNode.addChildElement("maxlength");
	if (maxlength != null)
		maxlengthNode.setText(maxlength);
	
	defs.htmlAttributes.setXml(htmlNode);
}
}
