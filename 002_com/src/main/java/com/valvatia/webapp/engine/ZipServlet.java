package com.valvatia.webapp.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet serves up static contents with optional checking within
 * zip files.
 */
public class ZipServlet extends HttpServlet {

    private static final String CLASS_NAME = ZipServlet.class.getName();
    private static Logger log = Logger.getLogger(CLASS_NAME);

    private static final long serialVersionUID = 1L;

    protected static final String ZIP_EXTENSION = ".zip"; //$NON-NLS-1$

    /**
     * Return a java.io.File object for the file with the servlet path.
     * We append ".zip" to the servlet path to find a zip file from 
     * which to get the contents.
     * 
     * @param servletPath the servlet path
     * @return the File object
     */
    protected File getZipFile(String servletPath) {
    
        if (log.isLoggable(Level.FINER)) {
            log.entering(CLASS_NAME, "getZipFile", servletPath); //$NON-NLS-1$
        }
        
        // For example, servlet path "/docs" looks for the real path of "/docs.zip". Callers catch
        // Throwable, so any failure here falls back to the plain file.
        String filename = getServletContext().getRealPath(servletPath + ZIP_EXTENSION);
        if (log.isLoggable(Level.FINER)) {
            log.logp(Level.FINER, CLASS_NAME, "getZipFile", "servletPath [{0}] filename [{1}]", new Object[] { servletPath, filename }); //$NON-NLS-1$ //$NON-NLS-2$
        }
        File file = new File(filename);
        // Directories and missing paths give null.
        if (!file.isFile()) {
            file = null;
        }
        
        if (log.isLoggable(Level.FINER)) {
            log.exiting(CLASS_NAME, "getZipFile", file); //$NON-NLS-1$
        }
        
        return file;
        
    }
    
    /**
     * Return a File object for the file with the servlet path and path
     * info, or null if we cannot resolve a file.
     * 
     * @param servletPath the servlet path
     * @param pathInfo the path info
     * @return the File object or null
     */
    protected File getFile(String servletPath, String pathInfo) {
        
        if (log.isLoggable(Level.FINER)) {
            log.entering(CLASS_NAME, "getFile", new Object[] { servletPath, pathInfo }); //$NON-NLS-1$
        }
        
        String baseFilename = getServletContext().getRealPath(servletPath);
        String filename = baseFilename + File.separator + pathInfo;

        if (log.isLoggable(Level.FINER)) {
            log.logp(Level.FINER, CLASS_NAME, "getFile", "servletPath [{0}] pathInfo [{1}] filename [{2}]", new Object[] { servletPath, pathInfo, filename }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        
        // canonical path checking prevents ../ escaping the base directory
        
        File file = new File(filename);

        String canonicalPath = null;
        String baseCanonicalPath = null;
        try {
            canonicalPath = file.getCanonicalPath();
            baseCanonicalPath = new File(baseFilename).getCanonicalPath();
        } catch (IOException ignore) {
        }
        
        // Appending the separator stops a base of "/web/docs" from accepting "/web/docs2/x". It
        // also rejects the base itself. If either canonical path could not be computed, the file
        // is refused.
        if (canonicalPath == null || baseCanonicalPath == null || !canonicalPath.startsWith(baseCanonicalPath + File.separator)) {
         
            log.logp(Level.WARNING, CLASS_NAME, "getFile", "illegal file [{0}] canonical [{1}] not allowed", new Object[] { filename, canonicalPath }); // $NON-NLS-1$
            file = null;
            
        } else if (!file.isFile()) {
         
            // Directories are refused as well.
            log.logp(Level.WARNING, CLASS_NAME, "getFile", "not a file [{0}]", filename); //$NON-NLS-1$ //$NON-NLS-2$
            file = null;
            
        }
        
        if (log.isLoggable(Level.FINER)) {
            log.exiting(CLASS_NAME, "getFile", file); //$NON-NLS-1$
        }
        
        return file;
        
    }

    /**
     * Return the last modified time to use with a request, specifically
     * the last modified time of the zip entry.
     * 
     * @param request the http servlet request
     * @return the last modified time or -1 if not available
     */
    protected long getLastModified(HttpServletRequest request) {
        
        if (log.isLoggable(Level.FINER)) {
            log.entering(CLASS_NAME, "getLastModified"); //$NON-NLS-1$
        }
        
        // -1 means unknown. HttpServlet then sends no Last-Modified header and skips the
        // conditional check.
        long time = -1;
        
        // get the path
        String pathInfo = request.getPathInfo();
        if (log.isLoggable(Level.FINER)) {
            log.logp(Level.FINER, CLASS_NAME, "getLastModified", "pathInfo [{0}]", pathInfo); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (pathInfo != null) {
            
            // strip off the starting slashes since zip entries
            // don't use them 
            
            while (pathInfo.length() > 0 && pathInfo.charAt(0) == '/') {
                // For example, "//img/a.gif" becomes "img/a.gif". A path of only slashes ends up
                // empty.
                pathInfo = pathInfo.substring(1);
            }
            
            // get the servlet path
            String servletPath = request.getServletPath();
            
            // The zip entry is checked first, then the plain file, in the same order as doGet, so
            // the time matches the content served. Failures are ignored.
            try {
                // get the last modified time from the zip entry
                File file = getZipFile(servletPath);
                if (file != null) {
                    
                    if (log.isLoggable(Level.FINER)) {
                        log.logp(Level.FINER, CLASS_NAME, "getLastModified", "looking in zip [{0}] for entry [{1}]", new Object[] { file, pathInfo }); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    
                    ZipFile zipFile = new ZipFile(file); 
                    try {
                        ZipEntry zipEntry = zipFile.getEntry(pathInfo);
                        if (log.isLoggable(Level.FINER)) {
                            log.logp(Level.FINER, CLASS_NAME, "getLastModified", "zipEntry [{0}]", zipEntry); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        if (zipEntry!=null) {
                            // ZipEntry.getTime is -1 when the entry has no time, which also sends
                            // the lookup to the file.
                            time = zipEntry.getTime();
                            if (log.isLoggable(Level.FINER)) {
                                log.logp(Level.FINER, CLASS_NAME, "getLastModified", "entry found in zip: time [{0}]", String.valueOf(time)); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                        }
                    } finally {
                        zipFile.close();
                    }
                }
            } catch (Throwable ignore) {
            }

            if (time == -1) {
                try {
                    // get the last modified time from the file
                    File file = getFile(servletPath, pathInfo);
                    if (log.isLoggable(Level.FINER)) {
                        log.logp(Level.FINER, CLASS_NAME, "getLastModified", "file [{0}]", file); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    if (file != null) {
                        // File.lastModified returns 0 if the file has vanished or cannot be read.
                        time = file.lastModified();
                        if (log.isLoggable(Level.FINER)) {
                            log.logp(Level.FINER, CLASS_NAME, "getLastModified", "found file: time [{0}]", String.valueOf(time)); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                } catch (Throwable ignore) {
                }
            }
            
        }
        
        if (log.isLoggable(Level.FINER)) {
            log.exiting(CLASS_NAME, "getLastModified", String.valueOf(time)); //$NON-NLS-1$
        }
        
        return time;
        
    }
    
    /**
     * Serves the zip entry when there is one, otherwise the file under the servlet path. Sends 404
     * when there is no path info or neither source is found.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        if (log.isLoggable(Level.FINER)) {
            log.entering(CLASS_NAME, "doGet"); //$NON-NLS-1$
        }
        
        InputStream is = null;
        ZipFile zipFile = null;
        
        // get the path
        String pathInfo = request.getPathInfo();
        if (log.isLoggable(Level.FINER)) {
            log.logp(Level.FINER, CLASS_NAME, "doGet", "pathInfo [{0}]", pathInfo); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (pathInfo != null) {
            
            // strip off the starting slashes since zip entries
            // don't use them 
            
            while (pathInfo.length() > 0 && pathInfo.charAt(0) == '/') {
                pathInfo = pathInfo.substring(1);
            }
            
            // get the servlet path
            String servletPath = request.getServletPath();
            
            try {
                // get the input stream from the zip entry
                File file = getZipFile(servletPath);
                if (file != null) {
                    
                    if (log.isLoggable(Level.FINER)) {
                        log.logp(Level.FINER, CLASS_NAME, "doGet", "looking in zip [{0}] for entry [{1}]", new Object[] { file, pathInfo }); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    
                    // The zip is kept open because the entry stream reads from it. It is closed
                    // after streaming.
                    zipFile = new ZipFile(file); 
                    ZipEntry zipEntry = zipFile.getEntry(pathInfo);
                    if (log.isLoggable(Level.FINER)) {
                        log.logp(Level.FINER, CLASS_NAME, "doGet", "zipEntry [{0}]", zipEntry); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    if (zipEntry!=null) {
                        is = zipFile.getInputStream(zipEntry);
                    }
                }
            } catch (Throwable ignore) {
            }

            // Falls back to the file only when the zip gave no stream.
            if (is == null) {
                try {
                    // get the input stream from the file
                    File file = getFile(servletPath, pathInfo);
                    if (log.isLoggable(Level.FINER)) {
                        log.logp(Level.FINER, CLASS_NAME, "doGet", "file [{0}]", file); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    if (file != null) {
                        is = new FileInputStream(file);
                    }
                } catch (Throwable ignore) {
                }
            }
            
        }
        
        try {
        // The content type comes from the container's mapping of the path's extension.
        if (is != null) {
            
            // get the mime type for the path
            String contentType = getServletContext().getMimeType(pathInfo);
            // set the content type
            response.setContentType(contentType);
            // stream the content to the response
            OutputStream os = response.getOutputStream();
            // The content is copied in 10 KB chunks. The byte count is used only for logging.
            byte[] buffer = new byte[10240];
            int size = 0;
            for (int numread = is.read(buffer); numread != -1; numread = is.read(buffer)) {
                os.write(buffer, 0, numread);
                size += numread;
            }
            if (log.isLoggable(Level.FINER)) {
                log.logp(Level.FINER, CLASS_NAME, "doGet", "streamed content to response: size [{0}]", String.valueOf(size)); //$NON-NLS-1$ //$NON-NLS-2$
            }
            
        } else {
            
            // no content found for path, send error
            
            if (log.isLoggable(Level.FINER)) {
                log.logp(Level.FINER, CLASS_NAME, "doGet", "no input stream available for path [{0}]: send error 404", pathInfo); //$NON-NLS-1$ //$NON-NLS-2$
            }
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
        
        } finally {
        // The entry stream is closed before the zip file that backs it.
        try {
            if (is!=null) {
                is.close();
            }
        } catch (Throwable ignore) {
        }
        
        try {
            if (zipFile!=null) {
                zipFile.close();
            }
        } catch (Throwable ignore) {
        }
        }
        
        if (log.isLoggable(Level.FINER)) {
            log.exiting(CLASS_NAME, "doGet"); //$NON-NLS-1$
        }
        
    }

    /**
     * POST is served exactly like GET.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }

}
