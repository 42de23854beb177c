package com.valvatia.appserver.utils;

import java.io.IOException;
import java.util.Base64;

/**
 * <p>Encodes a byte[] into a Base64 String, with no line breaks.
 * The counterpart of FreeBase64Decoder.</p>
 */
public class FreeBase64Encoder
{
    /**
     * <p>Encodes the bytes as one base64 line.</p>
     *
     * @param input the bytes to encode, must not be <code>null</code>
     * @return the base64 text
     * @throws IOException declared for the callers' handling of encoding failures
     */
    public final String base64EncodeToString( byte[] input ) throws IOException
    {
        return Base64.getEncoder().encodeToString( input );
    }
}
