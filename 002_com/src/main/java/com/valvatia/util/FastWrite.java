package com.valvatia.util;

import java.io.DataOutput;
import java.io.IOException;
import java.io.UTFDataFormatException;

/**
 *  Writes strings in the modified UTF-8 format of java.io.DataOutput.writeUTF.  Instead of reading
 *  1 character at a time out of the source string, the characters are copied into a per-thread
 *  buffer if they fit, otherwise into a newly allocated array.
 *  
 */

public final class FastWrite
{
 
  /**
   * Strings up to this many chars reuse the calling thread's buffer; longer ones get a new array
   * each call.
   */
  private static final int BUFFER_SIZE = 1024;
  
  private static ThreadLocal buffer = new ThreadLocal()
    {
    protected Object initialValue()
      {
      return new char[BUFFER_SIZE];
      }
    };
  
  //Writes a two-byte length followed by the encoded characters, using an internal buffer instead of
  //calling s.charAt(i) on every char of 's'.
  public static byte[] writeUTF (DataOutput out, String string) throws IOException 
    {
    int length = string.length();
    
    //If the string's length is more than the buffer length, allocate a new array for it.
    char[] charBuf = length <= BUFFER_SIZE ? (char[]) buffer.get() : new char[length];
    
    string.getChars(0, length, charBuf, 0);
    
    // Starts at one byte per char and adds extras: 0x0000 and 0x0080-0x07FF take 2 bytes, above
    // 0x07FF 3. Example: "aé€" gives 1+2+3 = 6.
    int j = length;
    for(int i = 0; i < length; i++)
      {
      char c = charBuf[i];
      // NUL falls outside this range, so it is written as two bytes, as writeUTF does.
      if ((c >= 0x0001) && (c <= 0x007F))
        {
        } 
      else if (c > 0x07FF) 
        j += 2;
      else 
        j++;
      }
    
    // The encoded length must fit the unsigned two-byte prefix; nothing is written when it does
    // not.
    if (j > 65535) throw new UTFDataFormatException();
    
    byte[] byteBuf = new byte[j + 2];
    // The length is written big-endian, high byte first.
    byteBuf[0] = (byte)((j >> 8) & 0xFF);
    byteBuf[1] = (byte)((j) & 0xFF);
    
    j = 2;
    for(int i = 0; i < length; i++) 
      {
      char c = charBuf[i];
      if ((c >= 0x0001) && (c <= 0x007F))
        {
        byteBuf[j++] = (byte)(c & 0xFF);
        } 
      else if (c > 0x07FF) 
        {
        byteBuf[j++] = (byte)(0xE0 | ((c >> 12) & 0x0F));
        byteBuf[j++] = (byte)(0x80 | ((c >>  6) & 0x3F));
        byteBuf[j++] = (byte)(0x80 | ((c) & 0x3F));
        } 
      else 
        {
        byteBuf[j++] = (byte)(0xC0 | ((c >>  6) & 0x1F));
        byteBuf[j++] = (byte)(0x80 | ((c) & 0x3F));
        }
      }
    
    // The returned array is the same bytes that were written, prefix included.
    out.write(byteBuf, 0, byteBuf.length);
    
    return byteBuf;
    }
}
