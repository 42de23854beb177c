/*
 * Works out which runtime platform the engine is running under and supplies four shared instances
 * that answer isPortlet, isWidget and isDesignTime with fixed booleans. A generation context is
 * resolved through the request it stores. A request is resolved by checking a request attribute,
 * then a session attribute. If neither holds a platform, it falls back to standalone or design
 * time.
 */
package com.valvatia.webapp;

import com.valvatia.generation.GenContext;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Enum type for the platform that the engine is running in.
 * 
 */
public abstract class RuntimePlatformType implements Serializable {

	private static final long serialVersionUID = -6581236619083783314L;
	
	public static RuntimePlatformType getPlatformType(GenContext genContext){
		// A missing "BS_HTTPRequest" value, or a value that is not an HttpServletRequest, makes
		// the context count as design time.
		Object reqObj = genContext.getAttribute("BS_HTTPRequest");
		if (reqObj!=null && reqObj instanceof HttpServletRequest) {
			return getPlatformType((HttpServletRequest)reqObj);
		}
		return DESIGN_TIME_PLATFORM_TYPE;
	}
	
	public static RuntimePlatformType getPlatformType(HttpServletRequest request){
		// A null request means design time.
		if( request == null ) {
			return DESIGN_TIME_PLATFORM_TYPE;
		}
		// getSession(false) never creates a session, so a request without one resolves to
		// standalone.
		HttpSession session = request.getSession(false);
		if( session == null ) {
			return STANDALONE_PLATFORM_TYPE;
		}
		// The request attribute is checked first, so it overrides a platform stored on the session
		// for that single request.
		Object platformTypeObj = request.getAttribute("valvatia.RuntimePlatformType");
		if( platformTypeObj != null && platformTypeObj instanceof RuntimePlatformType )
			return (RuntimePlatformType)platformTypeObj;
		platformTypeObj = session.getAttribute("valvatia.RuntimePlatformType");
		if( platformTypeObj != null && platformTypeObj instanceof RuntimePlatformType )
			return (RuntimePlatformType)platformTypeObj;
		// Attribute values of any other type are ignored and also give standalone.
		return STANDALONE_PLATFORM_TYPE;
	}
	
	/**
	 * Indicates if the engine is running in Portlet mode.
	 * @return true if running in Portlet mode.
	 */
	public abstract boolean isPortlet();
	
	/**
	 * Indicates if the engine is running in Widget mode.
	 * @return true if running in Widget mode.
	 */
	public abstract boolean isWidget();
	
	/**
	 * Indicates if the engine is running in Designer/Developer mode.
	 * @return true if running in Developer mode.
	 */
	public abstract boolean isDesignTime();
	
	/**
	 * Each constant is an anonymous subclass with its own serialVersionUID, and the fields are not
	 * final.
	 */
	public static RuntimePlatformType PORTLET_PLATFORM_TYPE = new RuntimePlatformType() {

		private static final long serialVersionUID = -1232107310857497961L;

		@Override
		public boolean isDesignTime() {
			return false;
		}

		@Override
		public boolean isPortlet() {
			return true;
		}

		@Override
		public boolean isWidget() {
			return false;
		}
		
	};
	
	public static RuntimePlatformType WIDGET_PLATFORM_TYPE = new RuntimePlatformType() {

		private static final long serialVersionUID = 1045965765442601543L;

		@Override
		public boolean isDesignTime() {
			return false;
		}

		@Override
		public boolean isPortlet() {
			return false;
		}

		@Override
		public boolean isWidget() {
			return true;
		}
		
	};
	
	/**
	 * Answers false to all three questions.
	 */
	public static RuntimePlatformType STANDALONE_PLATFORM_TYPE = new RuntimePlatformType() {

		private static final long serialVersionUID = -9035957052371114959L;

		@Override
		public boolean isDesignTime() {
			return false;
		}

		@Override
		public boolean isPortlet() {
			return false;
		}

		@Override
		public boolean isWidget() {
			return false;
		}
		
	};
	
	/**
	 * Of the four instances, only this one reports design time.
	 */
	public static RuntimePlatformType DESIGN_TIME_PLATFORM_TYPE = new RuntimePlatformType() {

		private static final long serialVersionUID = -7531526758082613914L;

		@Override
		public boolean isDesignTime() {
			return true;
		}

		@Override
		public boolean isPortlet() {
			return false;
		}

		@Override
		public boolean isWidget() {
			return false;
		}
		
	};
	
}
