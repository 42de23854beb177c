/*
 * Obscures a string by appending 16 random bytes to its bytes, reordering all nybles, and
 * Base64-encoding the result; unobscure decodes, puts the nybles back and drops the random tail.
 * Both directions use the platform default charset, and a shared encoder and decoder are each used
 * under their own lock.
 */
package com.valvatia.util;

import com.valvatia.appserver.utils.FreeBase64Decoder;
import com.valvatia.appserver.utils.FreeBase64Encoder;

import java.io.IOException;
import java.util.Random;

public class SimpleObscureHandler implements IObscure {
	private static final int RANDOM_BYTE_COUNT = 16;
	private static final byte [] randomBytes = new byte[RANDOM_BYTE_COUNT];
	private static final Random byteGenerator = new Random();
	private static final FreeBase64Encoder encoder = new FreeBase64Encoder();
	private static final FreeBase64Decoder decoder = new FreeBase64Decoder();
	private static final byte HIGH_NYBLE_MASK = (byte) 0xF0;
	private static final byte LOW_NYBLE_MASK = 0x0F;
	
	/**
	 * Nybles are indexed across the whole array: index 2k is the high nyble of byte k and 2k+1 is
	 * its low nyble.
	 */
	private static byte getNyble(byte b[], int nybleIndex) {
		int byteIndex = nybleIndex / 2;
		if (nybleIndex % 2 == 0) // get the high nyble
			return (byte) ((b[byteIndex] >> 4) & 0x0F);
		else
			return (byte) (b[byteIndex] & 0x0F);
	}

	private static void putNyble(byte b[], byte nyble, int nybleIndex) {
		int byteIndex = nybleIndex / 2;
		if (nybleIndex % 2 == 0) // put the high nyble
			b[byteIndex] = (byte) ((nyble << 4) | (b[byteIndex] & LOW_NYBLE_MASK));
		else // put the low nyble
			b[byteIndex] = (byte) ((b[byteIndex] & HIGH_NYBLE_MASK) | (nyble & LOW_NYBLE_MASK));
	}
	
	/**
	 * For source bytes AB CD (n=2), output byte i takes its high nyble from nyble index n-1-i and
	 * its low nyble from 2n-1-i, giving BD AC.
	 */
	private static byte [] obscure(byte [] originalBytes) {
		if (originalBytes == null)
			return null;
		byte [] sourceBytes = new byte[originalBytes.length + RANDOM_BYTE_COUNT];
		byte [] obscuredBytes = new byte[sourceBytes.length];
		// The static randomBytes buffer is shared; it is only reached through the public obscure,
		// which holds the encoder lock while filling and copying it.
		byteGenerator.nextBytes(randomBytes);
		System.arraycopy(originalBytes, 0, sourceBytes, 0, originalBytes.length);
		System.arraycopy(randomBytes, 0, sourceBytes, originalBytes.length, randomBytes.length);
		// Build the obscured bytes using a mirror image of the bytes, but reversed nybles
		int i= 0;
		int highNybleIndex = sourceBytes.length - 1;
		int lowNybleIndex = (sourceBytes.length * 2) - 1;
		while (i < sourceBytes.length) {
			obscuredBytes[i++] = (byte) ((getNyble(sourceBytes,highNybleIndex--) << 4) | 
				  	  	                   getNyble(sourceBytes,lowNybleIndex--));
		}
		return obscuredBytes;		
	}
	
	private static String unobscure(byte [] originalBytes) {
		if (originalBytes == null || originalBytes.length == 0)
			return null;
		byte [] unobscuredBytes = new byte[originalBytes.length]; 
		int j = 0;
		int highNybleIndex = (originalBytes.length * 2) - 1;
		int lowNybleIndex = originalBytes.length - 1;
		for (int i = 0; i < originalBytes.length ; i++) {
			// Input nybles are read in order and sent back to the nyble index they came from,
			// undoing the mirror in obscure.
			putNyble(unobscuredBytes,getNyble(originalBytes,j++),lowNybleIndex--);
			putNyble(unobscuredBytes,getNyble(originalBytes,j++),highNybleIndex--);
		}
		// Drops the 16 random bytes that obscure appended.
		return new String(unobscuredBytes, 0, unobscuredBytes.length-RANDOM_BYTE_COUNT);
	}
	
	/**
	 * @see com.valvatia.util.IObscure#obscure(java.lang.String)
	 */
	public String obscure(String s) {
		if (s == null)
			return null;
		try {
			// Computing the bytes inside this lock also serializes use of the shared randomBytes
			// buffer.
			synchronized (encoder) {
				return encoder.base64EncodeToString(obscure(s.getBytes()));
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * @see com.valvatia.util.IObscure#unobscure(java.lang.String)
	 */
	public String unobscure(String s) {
		if (s == null)
			return null;
		try {			
			byte [] b;
			synchronized (decoder) {
				b = decoder.base64Decode(s);
			}
			return unobscure(b);
		} catch (IOException e) {
			// Undecodable input yields null
			return null;
		}
	}
}
