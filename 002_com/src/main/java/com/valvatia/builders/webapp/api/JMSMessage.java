/*
 * Holds the inputs for one call of the builder named by BuilderDefId. It covers a
 * JMSSessionBuilder name, a message type and source, a MessageProperties table, JMSType,
 * correlation id and reply-to values, and delivery mode, priority and expiration. All inputs are
 * strings except MessageProperties, which is IXml. Getters read from builderInputs, and setters
 * write through setStringInput or setXmlInput under literal keys. initializeBuilderInputs sets
 * defaults for delivery mode, priority and expiration, and BuilderStaticValues lists the keys and
 * allowed values.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class JMSMessage extends BaseBuilderAPI
{
	public String getName()
	{
		return builderInputs.getString( "Name", null );
	}

	public void setName( String val )
	{
		setStringInput( "Name", val );
	}
        
    public String getJMSSessionBuilder()
	{
		return builderInputs.getString( "JMSSessionBuilder", null );
	}

    public void setJMSSessionBuilder( String val )
	{
		setStringInput( "JMSSessionBuilder", val );
	}
        
    /**
     * Meant to hold MTVAL_Text or MTVAL_Object.
     */
    public String getMessageType()
	{
		return builderInputs.getString( "MessageType", null );
	}

    public void setMessageType( String val )
	{
		setStringInput( "MessageType", val );
	}
        
 	public String getMessageSource()
	{
		return builderInputs.getString( "MessageSource", null );
	}

	public void setMessageSource( String val )
	{
		setStringInput( "MessageSource", val );
	}
        
	/**
	 * An IXml whose parts are named by MPVAL_Name, MPVAL_Type and MPVAL_Value. The type text is
	 * meant to be one of the MPVAL_Type_ values: the seven Java primitive names other than char,
	 * plus "String".
	 */
	public IXml getMessageProperties()
	{
		return builderInputs.getXml( "MessageProperties", null );
	}

	public void setMessageProperties( IXml val )
	{
		setXmlInput( "MessageProperties", val );
	}
        
    public String getJMSType()
	{
		return builderInputs.getString( "JMSType", null );
	}

    public void setJMSType( String val )
	{
		setStringInput( "JMSType", val );
	}
        
	public String getJMSCorrelationID()
	{
		return builderInputs.getString( "JMSCorrelationID", null );
	}

	public void setJMSCorrelationID( String val )
	{
		setStringInput( "JMSCorrelationID", val );
	}

    /**
     * The two DMVAL_ texts differ in form: the second is "Non-Persistent", with a hyphen and a
     * capital P. Compare against the constant rather than a typed-in string.
     */
    public String getDeliveryMode()
	{
		return builderInputs.getString(
			"DeliveryMode", 
			null );
	}

    public void setDeliveryMode( String val )
	{
		setStringInput( "DeliveryMode", val );
	}

    /**
     * Priority is kept as a one-character string. The MessagePriorityVAL_ constants run from "0"
     * to "9", and initializeBuilderInputs writes "4".
     */
    public String getMessagePriority()
	{
		return builderInputs.getString(
			"MessagePriority", 
			null );
	}

    public void setMessagePriority( String val )
	{
		setStringInput( "MessagePriority", val );
	}

    /**
     * Expiration is also a string. initializeBuilderInputs writes the literal text "0".
     */
    public String getMessageExpiration()
	{
		return builderInputs.getString( "MessageExpiration", null );
	}

	public void setMessageExpiration( String val )
	{
		setStringInput( "MessageExpiration", val );
	}

	public String getJMSReplyTo()
	{
		return builderInputs.getString( "JMSReplyTo", null );
	}

	public void setJMSReplyTo( String val )
	{
		setStringInput( "JMSReplyTo", val );
	}

	public JMSMessage( BuilderCall parent, GenContext gc )
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		String[] ris = { };
		this.setRequiredInputNames(ris);
	}

	/**
	 * Defaults: DeliveryMode "Persistent", MessagePriority "4", MessageExpiration "0". Every other
	 * input, including MessageType and MessageSource, stays unset.
	 */
	public void initializeBuilderInputs()
	{
		setDeliveryMode( BuilderStaticValues.DMVAL_Persistent );
		setMessagePriority( BuilderStaticValues.MessagePriorityVAL_4 );
		setMessageExpiration("0");
	}
        
    public interface BuilderStaticValues{
		final String BuilderDefId = "com.valvatia.builders.webapp.JMSMessageBuilder";
		final String Name = "Name";
        
        final String JMSSessionBuilder = "JMSSessionBuilder";
        
        final String MessageType = "MessageType";
        final String MTVAL_Text = "Text";
        final String MTVAL_Object = "Object";
        final String MessageSource = "MessageSource";
        final String MessageProperties = "MessageProperties";
        final String MPVAL_Name = "Name";
        final String MPVAL_Type = "Type";
        final String MPVAL_Value = "Value";
        final String MPVAL_Type_boolean = "boolean";
        final String MPVAL_Type_byte = "byte";
        final String MPVAL_Type_double = "double";
        final String MPVAL_Type_float = "float";
        final String MPVAL_Type_int = "int";
        final String MPVAL_Type_long = "long";
        final String MPVAL_Type_short = "short";
        final String MPVAL_Type_String = "String";
        final String JMSType = "JMSType";
        
        final String JMSCorrelationID = "JMSCorrelationID";
        final String DeliveryMode = "DeliveryMode";
        final String DMVAL_Persistent = "Persistent";
        final String DMVAL_NonPersistent = "Non-Persistent";
        final String MessagePriority = "MessagePriority";
        /**
         * Ten priority texts, one per digit from 0 to 9. Each constant's suffix equals its value,
         * so MessagePriorityVAL_7 is "7".
         */
        final String MessagePriorityVAL_0 = "0";
        final String MessagePriorityVAL_1 = "1";
        final String MessagePriorityVAL_2 = "2";
        final String MessagePriorityVAL_3 = "3";
        final String MessagePriorityVAL_4 = "4";
        final String MessagePriorityVAL_5 = "5";
        final String MessagePriorityVAL_6 = "6";
        final String MessagePriorityVAL_7 = "7";
        final String MessagePriorityVAL_8 = "8";
        final String MessagePriorityVAL_9 = "9";
        final String MessageExpiration = "MessageExpiration";
        final String JMSReplyTo = "JMSReplyTo";

}
}
