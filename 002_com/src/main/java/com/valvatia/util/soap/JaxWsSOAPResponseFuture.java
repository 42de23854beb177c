package com.valvatia.util.soap;

import com.valvatia.appserver.ServerStats;
import com.valvatia.util.IXml;
import com.valvatia.util.IXmlProxy;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.ws.Response;
import javax.xml.ws.soap.SOAPFaultException;

/*
 * Class that implements the asynchronous response object for JAX-WS.
 * 
 * The response is exposed as an IXml object, so it can be navigated using paths.
 */
public class JaxWsSOAPResponseFuture extends IXmlProxy implements Response<SOAPMessage> {
	/**
	 * The statistics events are registered once, at class load, and shared by every instance.
	 */
	private static final int serverStatsAsyncExceptionIndex = 
		ServerStats.addServerStatsEvent("SoapExceptions(JAX-WS Async)");
	private static final int serverStatsAsyncFaultIndex = 
		ServerStats.addServerStatsEvent("SoapFaults(JAX-WS Async)");
	private static final int serverStatsAsyncInvokeIndex = 
		ServerStats.addServerStatsEvent("SoapRequests(JAX-WS Async)");
	
	private IXml cachedResponse;						// The cached response (without the SOAP Header).
	private IXml replyHeaders;							// The cached response headers.
	private long dispatchStartTime;						// Time the RPC was issued.
	/**
	 * This must be set through setAsyncResponse before any Future method or getIXml is called;
	 * otherwise those calls throw NullPointerException.
	 */
	private Response<SOAPMessage> responseFuture;
	private URL endPointUrl;							// End Point URL for the web service.
	private String methodName;							// Name of the RPC.
	
	/*
	 * @see java.util.concurrent.Future#cancel(boolean)
	 */
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return responseFuture.cancel(mayInterruptIfRunning);
	}
	
	/*
	 * @see java.util.concurrent.Future#get()
	 */
	@Override
	public SOAPMessage get() throws InterruptedException, ExecutionException {
		return responseFuture.get();
	}
	
	/*
	 * @see java.util.concurrent.Future#get(long, TimeUnit)
	 */
	@Override
	public SOAPMessage get(long timeout, TimeUnit unit) 
		throws InterruptedException, ExecutionException, TimeoutException 
	{
		return responseFuture.get(timeout, unit);
	}
	
	/*
	 * @see javax.xml.ws.Response#getContext()
	 */
	@Override
	public Map<String, Object> getContext() {
		return responseFuture.getContext();
	}
	
	/*
	 * This method will wait until the response has been obtained. Then, it will
	 * handle any errors. Finally, the first element of the SOAP Body is returned as an IXml object. 
	 */
	@Override
	protected IXml getIXml() {
		// Only a non-null result is cached. After an exception, a fault or an empty body, the next
		// call waits on get() again and logs the statistics again.
		if (cachedResponse == null) {
			SOAPPart part = null;
			SOAPFault fault = null;
			
			try {
				// This blocks until the asynchronous response arrives or fails.
				SOAPMessage message = get();
				
				/*
				 * Log the RPC outcome as a server statistic.
				 */
				JaxWsSOAPRequest.logServerStats(dispatchStartTime, serverStatsAsyncInvokeIndex, endPointUrl, methodName);
				
				/*
				 * Now normalize the response message.
				 */
				part = message.getSOAPPart();
				
				SOAPEnvelope envelope = part.getEnvelope();
				SOAPHeader header = envelope.getHeader();
				
				// Reply headers are captured before the fault check, so they are available even
				// when a fault is thrown.
				replyHeaders = (header != null) ? XmlUtil.parseXml(GenericSoapRequest.toString(header)) : null;
				
				SOAPBody body = envelope.getBody();
				
				fault = body.getFault();
			}
			catch (Exception e) {
				/*
				 * Log the RPC outcome as a server statistic.
				 */
				JaxWsSOAPRequest.logServerStats(dispatchStartTime, serverStatsAsyncExceptionIndex, endPointUrl, methodName);

				/*
				 * All errors are consolidated into a Valvatia runtime exception.
				 */
				WebAppRuntimeException e2 = new WebAppRuntimeException(e, Messages.getString("JaxWsSOAPResponseFuture.0")); //$NON-NLS-1$

				throw e2;
			}

			// A faulted call has already been counted as an invoke above, so it counts under both
			// the invoke and fault statistics.
			if (fault != null) {
				/*
				 * Log the RPC outcome as a server statistic.
				 */
				JaxWsSOAPRequest.logServerStats(dispatchStartTime, serverStatsAsyncFaultIndex, endPointUrl, methodName);

				// This is thrown outside the try block, so it reaches the caller as a
				// SOAPFaultException and is not wrapped.
				throw new SOAPFaultException(fault);
			}
			else {
				/*
				 * This code navigates from the SOAP Envelope node to the SOAP Body
				 * node and then selects its first element node.  If the RPC responds
				 * with an empty body, then null is returned.
				 */
				IXml xml = XmlUtil.createXml(part);

				cachedResponse = xml.findElement("Envelope/Body/*"); //$NON-NLS-1$
				// An empty SOAP Body leaves the cache null.
				cachedResponse = (cachedResponse != null) ? cachedResponse.cloneElement() : null;
			}
		}
		
		return cachedResponse;
	}

	/*
	 * Method that returns the header section of a SOAP response.
	 */
	public IXml getReplyHeaders() {
		// This stays null until getIXml has read the response, and also when the response has no
		// SOAP Header.
		return replyHeaders;
	}

	/*
	 * @see java.util.concurrent.Future#isCancelled()
	 */
	@Override
	public boolean isCancelled() {
		return responseFuture.isCancelled();
	}
	
	/*
	 * @see java.util.concurrent.Future#isDone()
	 */
	@Override
	public boolean isDone() {
		return responseFuture.isDone();
	}
	
	/*
	 * Sets the underlying JAX-WS response future.
	 */
	public void setAsyncResponse(Response<SOAPMessage> responseFuture) {
		this.responseFuture = responseFuture;
	}
	
	/*
	 * Save the time an asynchronous SOAP RPC is issued.
	 */
	public void setDispatchStartTime(long startTime) {
		this.dispatchStartTime = startTime;
	}
	
	/*
	 * Save the end point URL used for the SOAP RPC.
	 */
	public void setEndPointUrl(URL endPointUrl) {
		this.endPointUrl = endPointUrl;
	}

	/*
	 * Save the name of the SOAP RPC.
	 */
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
}
