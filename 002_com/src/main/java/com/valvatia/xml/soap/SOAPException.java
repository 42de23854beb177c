package com.valvatia.xml.soap;

import com.valvatia.util.StringUtil;

public class SOAPException extends Exception {

    /**
     * the 'faultcode' of a SOAP fault
     */
    private String faultCode;

    private Throwable targetException;

    public SOAPException(String faultCode, String msg) {
        super(msg);
        this.faultCode = faultCode;
    }

    public SOAPException(String faultCode, String msg, Throwable targetException)
    {
    	this(faultCode,msg);
    	this.targetException=targetException;
    }
    
    /**
     * @param faultCode The faultCode to set.
     */
    public void setFaultCode(String faultCode) {
        this.faultCode = faultCode;
    }

    /**
     * @return Returns the faultCode.
     */
    public String getFaultCode() {
        return faultCode;
    }

    public void setTargetException(Throwable targetException) {
        this.targetException = targetException;
    }

    public Throwable getTargetException() {
        return targetException;
    }

    /**
     * Falls back in order: own non-empty message, then the target's non-empty message, then the
     * target's toString, then this toString.
     */
    public String getMessage() {
    	String superMsg = super.getMessage();
    	String targetMsg = targetException != null ? targetException.getMessage() : null;
    	
    	// use the target's message if superMsg is null or zero-length string
        String msg = ((superMsg == null || superMsg.equals("")) 
        		 && targetMsg != null && !targetMsg.equals("")) ? targetMsg : superMsg;
        
        // msg may still be null or "" if both superMsg and targetMsg are null or ""
        if (msg == null || msg.equals("")) 
        	msg = targetException != null ? targetException.toString() : toString(); 
        
        return msg;
    }
    
    /**
     * Uses super.getMessage rather than getMessage, because getMessage can call toString and would
     * otherwise recurse.
     */
    public String toString()
    {
    	String msg="";
    	if (targetException==null)
    		msg=StringUtil.printf(Messages.getString("SOAPException.0"),faultCode,super.getMessage());  //$NON-NLS-1$ 
    	else
    		msg=StringUtil.printf(Messages.getString("SOAPException.1"),faultCode,super.getMessage(),targetException);  //$NON-NLS-1$ 
    	return msg;
    }
}
