package com.valvatia.util;

/**
 * Reader for utf-8 encoded byte streams.  Handle ASCII and non-ASCII characters.
 * @see java.io.DataInputStream#readUTF()
 */

public class UTFReader extends java.io.Reader {
  private byte[] buffer;
  private int length;
  /**
   * bufPointer is the index of the next byte. End of input is bufPointer == length, not
   * buffer.length.
   */
  private int bufPointer = 0;
  private int resetPointer = 0;

  /**
   * Creates a UTFReader 
   * over the specified byte array.
   * The first <code>length</code> bytes of the array are read.
   *
   * @param   buffer   The utf-8 encoded bytes to be read.
   * @param   length   The number of bytes to read.
   */
  public UTFReader(byte[] buffer, int length) {
    // The array is kept, not copied. If length exceeds buffer.length, reads past the array surface
    // as UTFDataFormatException.
    this.buffer = buffer;
    this.length = length;
  }

  /**
   * Closes this stream
   */
  public void close() {}

  /** 
   * Marks the present position in the stream.  The <code>reset</code> method
   * repositions the stream so that the next character read is read from the
   * present position.
   *
   * @param   readAheadLimit  Limit on the number of characters that may be
   *                  read while still preserving the mark.  Since the
   *                  characters are read from a byte array, the limit has no
   *                  effect.
   */
  public void mark(int readAheadLimit) {
    // readAheadLimit is ignored. The mark is a byte index taken between characters, so reset
    // always lands on a character boundary.
    resetPointer = bufPointer;
  }

  /**
   *  Returns true since the mark operations are supported.
   *
   *  @return true.
   */
  public boolean markSupported() {
    return true;
  }

  /** 
   * Reads a single character 
   * @return     The character read, or -1 if the end
   *             of the stream has been reached
   */
  public int read() throws java.io.UTFDataFormatException {
    try {
      // Once at the end, every later call keeps returning -1.
      if (bufPointer == length)
        return -1;

      byte c = buffer[bufPointer++];
      byte char2, char3;

      switch ((c & 0xFF) >> 4) {
        case 0x00:
        case 0x01:
        case 0x02:
        case 0x03:
        case 0x04:
        case 0x05:
        case 0x06:
        case 0x07:
          /* 0xxxxxxx*/
              return (char)c;
  
        case 0x0C:
        case 0x0D:
          /* 110x xxxx   10xx xxxx*/
              char2 = buffer[bufPointer++];
              if ((char2 & 0xC0) != 0x80)
                throw new java.io.UTFDataFormatException();
              return (char)(((c & 0x1F) << 6) | (char2 & 0x3F));

        case 0x0E:
          /* 1110 xxxx  10xx xxxx  10xx xxxx */
          char2 = buffer[bufPointer++];
          char3 = buffer[bufPointer++];
          if ((char2 & 0xC0) != 0x80 || ((char3 & 0xC0) != 0x80))
            throw new java.io.UTFDataFormatException();
          return (char)(((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0));
  
        default:
          /* 10xx xxxx,  1111 xxxx */
          throw new java.io.UTFDataFormatException();
      }
    } catch (IndexOutOfBoundsException ex) {
             // Any index outside the array is reported as malformed input, not as a runtime
             // exception.
             throw new java.io.UTFDataFormatException();}
  } 

  /**
   * Reads characters into an array.
   *
   * @param  buffer  Output buffer.  It is filled with the characters that
   *                    are read.
   * @return     The number of characters read, or -1 if the
   *             end of the stream has been reached
   */
  public int read(char[] buffer) throws java.io.UTFDataFormatException {
    // Fills from index 0 up to the whole array length.
    return read(buffer, 0, (buffer.length));
  }

  /**
   * Reads characters into a portion of a char array.
   *
   * @param  buffer  Buffer to put the characters
   *                    read from the byte array.
   * @param  offset  Offset 
   *                    to which the first character will be written.
   * @param  length  Maximum number of characters to read
   * @return     The number of characters read, or -1 if the
   *             end of the stream has been reached
   */
  public int read(char[] buffer, int offset, int length)
          throws java.io.UTFDataFormatException {

    // -1 is returned only when no byte remains before the call. Hitting the end partway returns
    // the count read so far.
    if (bufPointer == this.length)
      return -1;

    try {
    int movedCount = 0;
    for (int i = 0; i < length; i++, movedCount++) {
      if (bufPointer == this.length)
        return movedCount;

      // The parameters buffer and length shadow the fields. this.buffer and this.length are the
      // byte source and byte limit, while length is the maximum number of chars to write.
      byte c = this.buffer[bufPointer++];
      byte char2, char3;

      switch ((c & 0xFF) >> 4) {
      case 0x00:
      case 0x01:
      case 0x02:
      case 0x03:
      case 0x04:
      case 0x05:
      case 0x06:
      case 0x07:
        /* 0xxxxxxx*/
        buffer[i + offset] = (char)c;
        break;
      case 0x0C:
      case 0x0D:
        /* 110x xxxx   10xx xxxx*/
        char2 = this.buffer [bufPointer++];
          if ((char2 & 0xC0) != 0x80)
            throw new java.io.UTFDataFormatException();
        buffer[i + offset] = (char)(((c & 0x1F) << 6) | (char2 & 0x3F));
        break;
      case 0x0E:
        /* 1110 xxxx  10xx xxxx  10xx xxxx */
        char2 = this.buffer[bufPointer++];
        char3 = this.buffer[bufPointer++];
          if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
            throw new java.io.UTFDataFormatException();
        buffer[i + offset] =
            (char)(((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0));
        break;
      default:
        /* 10xx xxxx,  1111 xxxx */
	  throw new java.io.UTFDataFormatException();
      }
    }
    return movedCount;
    }  catch (IndexOutOfBoundsException ex) {
             throw new java.io.UTFDataFormatException();}
  }

  /**
   * Tells whether this stream is ready to be read.
   *
   * @return Always true, since the data is held in memory.
   */
  public boolean ready() {
      return true;
  }

  /**
   * Resets the stream to the most recent mark
   */
  public void reset() {
    // Without an earlier mark, resetPointer is 0, so reset rewinds to the first byte.
    bufPointer = resetPointer;
  }

  /**
   * Skips characters.
   *
   * @param  n  The number of characters to skip
   * @return    The number of characters skipped
   *
   */
  public long skip(long n) throws java.io.UTFDataFormatException {
    int i = 0;
    try {  
    for (long j = 0; j < n; j++, i++)
      if (read() == -1)
        break;
    }  catch (IndexOutOfBoundsException ex) {
    }
    
    return i;
  }
}
