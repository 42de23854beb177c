/*
 * Adapts a portlet request dispatcher to the servlet RequestDispatcher interface so servlet code
 * can pull portlet content into its output. Only include works, and forward always throws. include
 * unwraps this package's servlet request and response wrappers to reach the portlet render request
 * and response underneath. It then hands them to the portlet dispatcher and turns any
 * PortletException into a ServletException. ServletContextWrapper builds these wrappers from its
 * dispatcher lookups.
 */
package com.valvatia.portlet.servlet;

import java.io.IOException;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
*
* This class wraps a PortletRequestDispatcher as a
* ServletRequestDispatcher to be used in a Servlet container.
* Note that only include is supported.
*
*
*/
public class RequestDispatcherWrapper implements RequestDispatcher {
    /**
     * Dispatcher that each include delegates to; it is set only by the constructor.
     */
    PortletRequestDispatcher prd;

    /**
    * Construct a new RequestDispatcher from a PortletRequestDispatcher.
    * @param prd must be a non-null PortletRequestDispatcher.
    **/
    public RequestDispatcherWrapper(PortletRequestDispatcher prd){
        this.prd=prd;
    }

    /**
    * Forward is not a valid operation in Portlet mode.
    **/
    public void forward (ServletRequest request, ServletResponse response)
        throws ServletException, IOException{
        // Every call fails with message text looked up by key, so servlet code that forwards
        // cannot run through this wrapper.
        throw new ServletException(
                Messages168.getString("RequestDispatcherWrapper.RequestDispatcher_forward_not_supported_in_portlet_mode")); //$NON-NLS-1$
    }

    /**
    * Include the content from the Servlet to the Portlet output - i.e
    * to the WebApp BIP code.
    **/
    public void include (ServletRequest request, ServletResponse response)
        throws ServletException, IOException{
        // Each instanceof check guards the cast that follows it. The first check that fails throws
        // a ServletException whose message ends with the name of the class actually received.
        if(request instanceof HttpServletRequestWrapper){
            HttpServletRequestWrapper rw=
                (HttpServletRequestWrapper)request;
            PortletRequest preq=rw.getPortletRequest();
            if(preq instanceof RenderRequest){
                RenderRequest rreq=(RenderRequest)preq;
                if(response instanceof HttpServletResponseWrapper){

                    HttpServletResponseWrapper rsw=
                        (HttpServletResponseWrapper)response;
                        PortletResponse pres=rsw.getPortletResponse();
                        if(pres instanceof RenderResponse){
                            RenderResponse rres=(RenderResponse)pres;
                            try{
                                // Reached only in the render phase, when both the request and the
                                // response are their portlet render types.
                                prd.include(rreq, rres);
                                // Returning here skips all the error branches below.
                                return;
                            }catch(PortletException pe){
                                // The portlet failure is kept as the cause, so the servlet caller
                                // sees the original exception.
                                throw new ServletException(pe);
                            }
                        }else{
                        // The looked-up text is followed directly by the class name. If the key is
                        // missing, the text is the key between exclamation marks.
                        throw new ServletException(Messages168.getString("RequestDispatcherWrapper.ERROR_PortletResponse_is_not_a_RenderResponse_while_attempting_to_dispatch_via_include_in_RequestDispatcherWrapper") //$NON-NLS-1$
                                +pres.getClass().getName());//$NON-NLS-1$
                            }
                }else{
                    throw new ServletException(Messages168.getString("RequestDispatcherWrapper.ERROR_response_does_not_refer_to_a_Portlet_RenderResponse_attempting_to_dispatch_via_include_in_RequestDispatcherWrapper") //$NON-NLS-1$
                        +response.getClass().getName());
                }

            }else{
                throw new ServletException(Messages168.getString("RequestDispatcherWrapper.ERROR_PortletRequest_is_not_a_RenderRequest_while_attempting_to_dispatch_via_include_in_RequestDispatcherWrapper") //$NON-NLS-1$
                    +preq.getClass().getName());//$NON-NLS-1$
            }
        }else{
            throw new ServletException(Messages168.getString("RequestDispatcherWrapper.ERROR_request_does_not_refer_to_a_Portlet_RenderRequest_attempting_to_dispatch_via_include_in_RequestDispatcherWrapper") //$NON-NLS-1$
                +request.getClass().getName());
        }

    }

}
