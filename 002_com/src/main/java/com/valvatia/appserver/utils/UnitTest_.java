package com.valvatia.appserver.utils;

import java.io.IOException;

import java.util.Base64;

/**
 *<p>Testing of the encoders & decoders within this package
 * happens here.</p>
 */
public class UnitTest_ implements com.valvatia.buildtools.ITestable
{
    /**
     * <p>Main testing method. Delegates to <code>testBase64Encoder</code>.</p>
     * 
     * @param args Command-line args are not used at all.
     * @throws com.valvatia.buildtools.TestFailedException 
     */ 
    public static void main(String args[])
    	throws com.valvatia.buildtools.TestFailedException
    {
        UnitTest_ test = new UnitTest_();
        test.testBase64Encoder();
    }
    
    /**
     * <p>Tests that the Sun implementation of BASE64Encoder can be decoded by
     * its BASE64Decoder.</p>
     * 
     * <p>This is followed by testing that our implementation differs from
     * Sun's BASE64 encoder only in its omission of newline and carriage-return
     * characters.</p>
     */
    public void testBase64Encoder()
    	throws com.valvatia.buildtools.TestFailedException
    {
        // Fill the array with every byte value from -128 to 127.
        byte original[] = new byte[256];
        // The counter is an int because a byte counter would wrap from 127 to -128 and never end;
        // b - MIN_VALUE maps -128 to 0 and 127 to 255.
        for( int b = Byte.MIN_VALUE; b <= Byte.MAX_VALUE; ++b )
            original[b-Byte.MIN_VALUE] = (byte)b;
        
        // Get our coders
        Base64.Encoder sunB64Enc = Base64.getMimeEncoder();
        Base64.Decoder sunB64Dec = Base64.getMimeDecoder();
        
        // We Encode/Decode using the Sun coder 
        String encodedSun = sunB64Enc.encodeToString( original );
        byte[] decodedSun;
        try
        {
            // Sun encode then Sun decode must give back all 256 bytes unchanged.
            decodedSun = sunB64Dec.decode( encodedSun );
        }
        catch( java.lang.Exception e )
        {
            e.printStackTrace();
            throw new com.valvatia.buildtools.TestFailedException(
            	"IOException during run test.");
        }
        // Check the size of the array
        if( original.length != decodedSun.length )
        {
            throw new com.valvatia.buildtools.TestFailedException(
            	"Sun's decoder failed: Array size changed");
        }

        // Now check each element
        for( int i = 0; i < original.length; ++i )
        {
            if( original[i] != decodedSun[i] )
            {
                throw new com.valvatia.buildtools.TestFailedException("Sun's decoder failed");
            }
        }

        // Now we Encode using our coder and Decode using the Sun coder 
        byte[] decodedOur;
        String sEncoded;
        FreeBase64Encoder fbe = new FreeBase64Encoder();
        try
        {
            sEncoded = fbe.base64EncodeToString( original );
            // Our encoder's output must also decode through Sun's decoder to the original bytes.
            decodedOur = sunB64Dec.decode( sEncoded );
        }
        catch( IOException e )
        {
            throw new com.valvatia.buildtools.TestFailedException
                ("IOException during run test: "+e);
        }
        if( decodedOur.length != original.length )
        {
            throw new com.valvatia.buildtools.TestFailedException(
            	"Our encoder failed: Array size changed");
        }
        // Now check each element
        for( int i = 0; i < original.length; ++i )
        {
            if( original[i] != decodedOur[i] )
            {
                throw new com.valvatia.buildtools.TestFailedException
                    ("Our encoder failed");
            }
        }
        
        // Both Strings, Sun's and our own, should match except for the newlines
        // or carriage returns which either may insert; these are skipped in
        // the loop below. Trailing newlines, carriage returns and '=' padding
        // characters are skipped afterwards.
        int i = 0;
        int j = 0;
        char jj = 0;
        char ii = 0;
        // A newline or carriage return in either string is skipped on its own; any other mismatch
        // stops the comparison.
        while( i < sEncoded.length() && j < encodedSun.length() )
        {
            jj = encodedSun.charAt(j);
            ii = sEncoded.charAt(i);

            if (ii == jj)
            {
                ++i;
                ++j;
            }
            else if ( '\n' == ii || '\r' == ii )
            {
                ++i;
            }
            else if ( '\n' == jj || '\r' == jj )
            {
                ++j;
            }
            else
            {
                break;
            }
        }
        
        // These loops read the current character of each string and only
        // advance past trailing newline, carriage return or '=' characters.
        while( i < sEncoded.length() &&
               ('\n' == (ii = sEncoded.charAt(i)) || '\r' == ii || '='==ii) )
        {
            ++i;
        }
        while( j < encodedSun.length() &&
               ('\n' == (jj = encodedSun.charAt(j)) || '\r' == jj || '='==jj) )
        {
            ++j;
        }
        // The test passes only when both strings were consumed to the end.
        if( (j >= encodedSun.length()) && (i >= sEncoded.length()) )
        {
            return;
        }
        else 
        {
            throw new com.valvatia.buildtools.TestFailedException(
                "Free Encoder failed. Returned a different String than "+
                "com.sun.jndi.misc.BASE64Encoder encodeBuffer()");
        }
        
    }
    
    /**
     * <p>Delegates all work to main method.</p>
     */
    public void runTest()
    	throws com.valvatia.buildtools.TestFailedException
    {
    	// main ignores its arguments, so null is acceptable.
    	main(null);
    }
}
