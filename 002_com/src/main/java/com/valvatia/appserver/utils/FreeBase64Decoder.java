package com.valvatia.appserver.utils;

import java.io.IOException;

import java.util.Base64;

/**
 * <p>Decodes a Base64 String into a byte[] or String.
 * Simple wrapper but all we need.</p>
 *
 * <p>This class acts as a proxy to a BASE64Decoder implementation.</p>
 */

public class FreeBase64Decoder
{
    /**
     * <p>Default constructor that will init the BASE64Decoder
     * implementation object and determine the default encoding.</p>
     */
    public FreeBase64Decoder()
    {
        dec = Base64.getMimeDecoder();
        if( defaultEnc == null )
        {
            // The file.encoding property wins when set; the vendor check below is only a fallback.
            defaultEnc = System.getProperty( "file.encoding" );
            // If we dont have one set from the environment we have to set a default
            if( defaultEnc == null )
            {
                if( System.getProperty("java.vendor").startsWith("Microsoft") )
                {
                    defaultEnc = "Cp1252";	
                }
                else
                {
                    defaultEnc = "Unicode";
                }
            }
            
        }
    }

    /**
     * <p>The BASE64Decoder implementation that does the decoding.</p>
     */
    private Base64.Decoder dec;
    
    /**
     * <p>The String of the default encoding for our environment
     * on which this class is instantiated.</p>
     */
    String defaultEnc;
    
    /**
     * <p>Decodes a base64 String into its bytes.</p>
     *
     * @param strInput input string that you want base64 decoded.
     *        must not be <code>null</code>
     * @return a byte[] of the decoded String 
     *
     * @throws IOException if the input <code>String</code> could not be 
     *        decoded
     */
    public final byte[] base64Decode( String strInput ) throws IOException
    {
        return decode( strInput );
    }
    
    /** Decodes, turning malformed input into the IOException the callers handle. */
    private byte[] decode( String strInput ) throws IOException
    {
        try { return dec.decode( strInput ); }
        catch( IllegalArgumentException e ) { throw new IOException( e.getMessage() ); }
    }

    /**
     * <p>Decodes a base64 String and builds a String from the decoded bytes
     * using the given encoding.</p>
     * <p>If <i>enc</i> is <code>null</code> will use the default encoding:
     *    the <code>file.encoding</code> system property, or if that is not set,
     *    <code>Cp1252</code> on Microsoft JVMs and <code>Unicode</code> elsewhere.</p>
     *
     * @param strInput input string that you want base64 decoded.
     * @param enc the encoding to be used
     * @return String of the base64 decoded String, or <code>null</code> if
     *         <i>strInput</i> is <code>null</code>
     *
     * @throws IOException if the input <code>String</code> could not be 
     *        decoded
     */
    public final String base64DecodeToString( String strInput, String enc )
    	throws IOException
    {
        // Null input yields null here, while base64Decode is documented as requiring a non-null
        // string.
        if (strInput == null)
        {
            return null;
        }

        if( enc == null )
        {
            enc = defaultEnc;
        }

        // An encoding the JVM does not support throws UnsupportedEncodingException, which is an
        // IOException, so it surfaces like a decoding failure.
        return new String( decode( strInput ), enc );
    }
    
    /**
     * <p>Convenience method that delegates to
     * <code>base64DecodeToString( String strInput, String enc )</code>
     * using the default encoding.</p>
     *
     * @param strInput input string that you want base64 decoded.
     * @return String of the base64 decoded String in the default encoding
     *
     * @throws IOException if the input <code>String</code> could not be 
     *        decoded
     */
    public final String base64DecodeToString( String strInput )
    	throws IOException
    {
        // Passing defaultEnc gives the same result as calling the two-argument form with a null
        // encoding.
        return base64DecodeToString( strInput, defaultEnc );
    }

}
