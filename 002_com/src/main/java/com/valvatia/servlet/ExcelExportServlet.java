/*
 * Serves a session attribute as an Excel download. doGet takes an attribute name from the first
 * path segment and a file name from the last, looks the attribute up in the session, and writes
 * its toString() behind a UTF-8 HTML head under an Excel content type. A missing name gives 400
 * and a missing attribute gives 204.
 */
package com.valvatia.servlet;

import com.valvatia.util.StringUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelExportServlet extends HttpServlet {

	/**
	 * Returns the text between the first and second slash, so "/report/data.xls" gives "report",
	 * while "/data.xls" has no second slash and gives null.
	 */
	protected String getAttributeName(HttpServletRequest request) {
		String attributeName = null;
		String pathInfo = request.getPathInfo();
		if (pathInfo != null) {
			int start = pathInfo.indexOf('/');
			int stop = pathInfo.indexOf('/', start + 1);
			if (start > -1 && stop > -1) {
				attributeName = pathInfo.substring(start + 1, stop);
			}
		}
		return attributeName;
	}

	/**
	 * Returns everything after the last slash, so "/report/data.xls" gives "data.xls" and a path
	 * ending in a slash gives an empty string.
	 */
	protected String getFileName(HttpServletRequest request) {
		String fileName = null;
		String pathInfo = request.getPathInfo();
		if (pathInfo != null) {
			int start = pathInfo.lastIndexOf('/');
			if (start > -1) {
				fileName = pathInfo.substring(start + 1);
			}
		}
		return fileName;
	}
 
	/**
	 * Writes the session attribute named in the path as an Excel (HTML) document.
	 */
	protected void doGet(
		HttpServletRequest request,
		HttpServletResponse response)
		throws ServletException, IOException {
	
		String attributeName = getAttributeName(request);
		
		String fileName = getFileName(request);
		if (fileName != null && fileName.startsWith("/")) {
			fileName = fileName.substring(1);
		}
		// Line breaks must not reach the response header
		if (fileName != null) {
			fileName = fileName.replaceAll("[\\r\\n]", "");
		}

		if (attributeName != null) {
			// getSession() creates a session when none exists, and a new session holds no
			// attribute, so this case ends in the 204 branch.
			Object excelContent = request.getSession().getAttribute( attributeName );
			if (excelContent != null ) {
				response.setStatus(response.SC_OK);
				response.setHeader("Cache-Control", null);
				response.setHeader("Pragma", "no-cache");
				response.setHeader("Content-Disposition", "inline; filename=" + fileName);
				response.setHeader("Content-Description", "Exported as Excel");
				response.setContentType("application/vnd.ms-excel; charset=UTF-8");
				String html = excelContent.toString();
				// The meta head makes the reader decode the HTML body as UTF-8, matching the
				// charset declared on the response.
				html = StringUtil.strcat("<HEAD><META http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\" /></HEAD>", html );
				response.getWriter().write(html);
			} else {
				response.sendError(response.SC_NO_CONTENT, "Excel content variable is null.");
			}
		} else {
			response.sendError(response.SC_BAD_REQUEST, "A content attribute name was not given.");
		}
		
	}
}
