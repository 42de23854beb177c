package com.valvatia.services.base;

/**
 * Object interface for ServiceStatus tagged data
 * 
 * Encapsulates the tagged Data information needed 
 * to describe the state of a service call.
 * 
 * Construct a new ServiceStatus object
 * using keyword new and an optional String argument;
 * for example: <code>ServiceStatus ss = new ServiceStatus();</code>
 * 
 * Call object methods based on the contents 
 * of the tagged data structure, for example, 
 * <code>ss.setServiceId("myServlet");</code>
 * 
 * Retrieve static final variable FATAL,
 * for example, <code>ss.setStatus(FATAL);</code>
 * 
 * ServiceStatus format:
 * <ServiceStatus>
 *   <Status>Error</Status>
 *   <ServiceID>myServlet</ServiceID>
 *   <Message>An Error Occurred. Application not available.</Message>
 *   <ExceptionMessage>blah blah blah</ExceptionMessage>
 *   <CallStack>foo.bar.blah</CallStack>
 * </ServiceStatus>
 */
public class ServiceStatus
{
    /**
     * This wraps the given tree without copying it. getTaggedData hands back the same object, so
     * changes made through either side are visible to both.
     */
    private TaggedData serviceStatus;
	public static final String SERVICESTATUS = "ServiceStatus";
    private static final String status = "Status";
    private static final String message = "Message";
    private static final String estack = "CallStack";
    private static final String emessage = "ExceptionMessage";
    private static final String serviceId = "ServiceID";

	public static final String FATAL = "Fatal";
	public static final String ERROR = "Error";
    public static final String WARNING = "Warning";
    public static final String SUCCESS = "Success";

    /**
     * The field is set before the check. A null td throws NullPointerException, and the root name
     * must be exactly "ServiceStatus".
     */
    public ServiceStatus( TaggedData td )
        {
        serviceStatus = td;
        if( ! td.getElementName().equals( SERVICESTATUS ) )
            throw new RuntimeException( "Cannot create a ServiceStatus from: " 
                                        + td.getElementName() );
        }
        
   public TaggedData getTaggedData()
       {
       return serviceStatus;
       }
        
    /**
     * The default status is Success, so statusOK is true for a new object.
     */
    public ServiceStatus()
        {
        serviceStatus = new TaggedData( SERVICESTATUS, true );
        serviceStatus.addElementWithText( status, SUCCESS );
        }

    public ServiceStatus( String stat )
        {
        serviceStatus = new TaggedData( SERVICESTATUS, true );
        serviceStatus.addElementWithText( status, stat );
        }

	public void setStatus( String stat )
        {
        serviceStatus.replaceTextValue( status, stat );
        }
	public String getStatus()
        {
        return serviceStatus.getChildText( status );
        }
        
	/**
	 * Only Success and Warning count as OK, compared case-sensitively. A missing Status element
	 * means not OK, as do Fatal and Error.
	 */
	public boolean statusOK()
        {
        String stat = serviceStatus.getChildText( status );
        if( stat != null && ( stat.equals( SUCCESS ) || stat.equals( WARNING ) ) )
            return true;
        return false;
        }


	public void setMessage( String msgText )
        {
        serviceStatus.replaceTextValue( message, msgText );
        }

	public String getMessage()
        {
        return serviceStatus.getChildText( message );
        }


	/**
	 * The old element is removed first so that only one ExceptionMessage remains. Only
	 * e.toString() is stored, which is the class name and message without the stack.
	 */
	public void setException( Exception e )
        {
        serviceStatus.removeChild( emessage );
        serviceStatus.addElementWithText( emessage, e.toString() );
        }

	public void setException( String emsgText )
        {
        serviceStatus.replaceTextValue( emessage, emsgText );
        }

	public String getExceptionString()
        {
        return serviceStatus.getChildText( emessage );
        }

	public void setServiceId( String id )
        {
        serviceStatus.replaceTextValue( serviceId, id );
        }

	public String getServiceId()
        {
        return serviceStatus.getChildText( serviceId );
        }

	/**
	 * The existing children are cleared before copying, so nothing from the old status survives.
	 * The root element itself is kept.
	 */
	public void copyServiceStatus( ServiceStatus sourceStatus )
        {
        serviceStatus.removeChildren();
        serviceStatus.copyAllTaggedDataChildren( sourceStatus.getTaggedData() );
        
        }
	public String toString()
        {
        return serviceStatus.toString();
        }
}
