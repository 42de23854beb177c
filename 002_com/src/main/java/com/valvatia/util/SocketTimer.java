package com.valvatia.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Implements a class used to create Java socket instances with connection
 * and subsequent I/O time-outs.  The socket 
 * instances created by this class work like any other socket except for 
 * the connection and I/O timeouts.
 *
 * The socket I/O timeout is implemented by the setSoTimeout() method, 
 * while the connection timeout is implemented by creating a separate 
 * thread for the process of socket creation.  The current thread (owning
 * this object instance) then waits for the above created thread to 
 * complete the socket creation process, and then wait for no longer
 * than the prescribed amount of time.
 *
 * Note that if timeouts are not desired, pass zero as the timeout
 * values of the various newSocket method variations.  In that
 * case the process method of instantiating sockets and their
 * I/O channels is the same as that provided by the standard
 * socket constructors and methods.
 */
public class SocketTimer
{
    /** holds the object instance of this singleton */
    private static SocketTimer _this = new SocketTimer();

    /**
     * Constructor with private access to enforce singleton pattern;
     * nothing special to do other than that.
     */
    private SocketTimer()
    {}

    /**
     * Returns the object instance of this singleton.
     *
     * @return SocketTimer object instance
     */
    public static SocketTimer getInstance()
    {
        return _this;
    }

    /**
     * Create a new socket with the same timeout value for
     * the connection and I/O times
     *
     * @param timeout socket connection and I/O timeout in milliseconds; zero
     *  means no timeout, and this value cannot be negative
     *
     * @return the Socket instance being created
     *
     * @exception UnknownHostException if the host refeered to in the
     *  string cannot be found or accessed
     * @exception IOException if an I/O exception occurs, other than a
     *  connection timeout
     * @exception ConnectException if a connection exception occurs, 
     *  including a connection timeout
     * @exception IllegalArgumentException if either of the timeout
     *  parameters is negative
     */
    public Socket newSocket(String host, int port, int timeout)
        throws ConnectException, IOException, UnknownHostException
    {
        return newSocket(host, port, timeout, timeout);
    }

    /**
     * Create a new socket with a possibly different timeout value for
     * the connection and I/O times
     *
     * @param connTimeout socket connection timeout in milliseconds; zero
     *  means no timeout, and this value cannot be negative
     * @param ioTimeout socket I/O timeout in milliseconds; zero
     *  means no timeout, and this value cannot be negative
     *
     * @return the Socket instance being created
     *
     * @exception UnknownHostException if the host refeered to in the
     *  string cannot be found or accessed
     * @exception IOException if an I/O exception occurs, other than a
     *  connection timeout
     * @exception ConnectException if a connection exception occurs, 
     *  including a connection timeout
     * @exception IllegalArgumentException if either of the timeout
     *  parameters is negative
     */
    public Socket newSocket(String host, int port, int connTimeout, int ioTimeout)
        throws ConnectException, IOException, UnknownHostException
    {
        Socket sock;

        /* parameter testing */
        if (connTimeout < 0) 
            throw new IllegalArgumentException(Messages.getString("SocketTimer.0")); //$NON-NLS-1$
        if (ioTimeout < 0) 
            throw new IllegalArgumentException(Messages.getString("SocketTimer.1")); //$NON-NLS-1$

        /* create a socket in a separate thread and wait for it for
         * no longer than the time specified
         */
        if (connTimeout > 0)
        {
            /* create a separate thread initiating the socket connection;
             * other threads wait on it to finish its work
             */
            Connector conn = new Connector(host, port);
            Thread thread = new Thread(conn);
            thread.start();
            try
            {
                thread.join(connTimeout);   /* wait for thread completion */
            }
            catch(InterruptedException ie)
            {
                Thread.currentThread().interrupt();
            }
            sock = conn.getSocket();
            if (sock == null)   /* check status and take appopriate action */
            {
                if (conn.hasException())
                    throw conn.getException();  /* throw pending exception */
                else /* throw a connection exception since it the socket was not created */
                    throw new ConnectException(Messages.getString("SocketTimer.2")); //$NON-NLS-1$
            }
        }
        else
        {
            /* take care of the "no timeout" situation */
            sock = new Socket(host, port);
        }

        /* finally set the internal socket I/O timeout */
        sock.setSoTimeout(ioTimeout);

        /* return the socket instance to the client */
        return sock;
    }

    /**
     * Class instance used to create connections in a separate thread so
     * to allow an external thread to keep waiting on this thread to perform
     * parallel work.  This implementation allows the connector to remain a
     * separate thread indefinitely, until it finishes its work by creating
     * the socket connection that it is asked to do.  The thread may remain
     * active even after the client thread has stopped waiting and has
     * finished its work.
     */
    class Connector implements Runnable
    {
        private Socket sock;
        private IOException ioEx;
        private String host;
        private int port;
        private boolean got;

        /**
         * Constructor initializing the host and socket names.
         *
         * @param host hostname or address to connect to
         * @param port socket port number to use
         */
        Connector(String host, int port)
        {
            this.host = host;
            this.port = port;
            this.got = false;
        }

        /**
         * Returns an exception that happened during the socket
         * connection creation process.
         *
         * @return IOException exception instance
         */
        IOException getException()
        {
            return ioEx;
        }

        /**
         * Gets the socket newly created within this thread.
         *
         * @return the newly created socket
         */
        synchronized Socket getSocket()
        {
            got = true;
            return sock;
        }

        /**
         * Used by the client thread for finding out if there was
         * an exception that occurred during the socket creation
         * process.
         *
         * @return true if there was an exception thrown
         */
        boolean hasException()
        {
            return ioEx != null;
        }

        /**
         * Connects to the socket address specified when this object
         * was created and stores the socket or the exception raised.
         */
        public void run()
        {
            try
            {
                Socket sock = new Socket(host, port);
                setSocket(sock);
            }
            catch (IOException ioEx)
            {
                this.ioEx = ioEx;
            }
        }

        /**
         * Sets the new socket instance created in this thread.
         * This method verifies that the client thread has not
         * waited for too long, in which case the newly created
         * socket will be orphan; if so, it is closed so that
         * no dangling resources are left.
         */
        private synchronized void setSocket(Socket sock)
        {
            if (!got)
                this.sock = sock;
            else
            {
                try
                {
                    sock.close();
                }
                catch (Exception ex)
                {}
            }
        }
    }
}
