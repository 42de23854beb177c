package com.valvatia.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Unicode-escaping writer.
 * A UnicodeEscapingWriter will escape characters with a
 * character code greater than 127, and output
 * '&#92;&#117;', followed by 4 digits representing
 * the number in hex.
 *
 * For example: \u0158
 */
public class UnicodeEscapingWriter extends Writer {

  /**
   * The routine returns 'true' for characters
   * wiht an ascii code above this threshold, and
   * then they will be escaped.
   */
  public static final int THRESHOLD = 127;

  /**
   * The wrapped {@link Writer}.
   */
  protected Writer writer;

  /**
   * The digits to get a hex representation.
   */
  private static final char nums[] = {'0', '1', '2', '3',
                                      '4', '5', '6', '7',
                                      '8', '9', 'A', 'B',
                                      'C', 'D', 'E', 'F'};

  /**
   * The escape buffer for a single escaped character.
   */
  private char escapeBuf [];

  /**
   * Create a new {@link UnicodeEscapingWriter}
   * wrapper around the specified {@link Writer}.
   *
   * @param writer A {@link Writer} to wrap.
   */
  public UnicodeEscapingWriter (Writer writer) {
	super();
    this.writer = writer;
    escapeBuf = new char[6];
    escapeBuf[0] = '\\';
    escapeBuf[1] = 'u';
  }

  /**
   * Write a block of characters to the underlying stream, but
   * substitute characters with a char code greater than
   * 127 with
   * '&#92;&#117;', followed by 4 digits representing
   * the number in hex.
   *
   * @param cbuf A buffer containing characters to write.
   * @param off The starting character of the buffer.
   * @param len The number of characters to write.
   * @throws IOException Passed through from the underlying stream.
   */
  public void write (char cbuf[], int off, int len)
    throws IOException {
    int ix;

    while (len > 0) {
      ix = firstSpecialChar(cbuf, off, len);
      if (ix < 0) {
	writer.write(cbuf, off, len);
	return;
      }

      if (ix > 0)
	writer.write(cbuf, off, ix);

      char[] esc = escape(cbuf[off + ix]);
      writer.write(esc);

      len -= (ix + 1);
      off += (ix + 1);
    }
  }

  /**
   * Flush the underlying stream.
   *
   * @throws IOException Passed through from the stream.
   */
  public void flush ()
    throws IOException
  {
    writer.flush();
  }

  /**
   * Close the underlying stream.
   *
   * @throws IOException Passed through from the stream.
   */
  public void close ()
    throws IOException
  {
    writer.close();
  }

  //
  // the routine returns the offset of the first character
  // with a code greater than 127 (which will be escaped),
  // or -1 if there is none.
  //
  protected int firstSpecialChar(char cbuf[], int off, int len) {
    for (int i = 0; i < len; i++) {
      if (needsEscaping(cbuf[off + i]))
        return i;
    }

    return -1;
  }

  protected boolean needsEscaping (char c) {
    if (c > THRESHOLD)
      return true;
    return false;
  }

  //
  // Returns the 6 characters needed to
  // produce a Unicode escape for the character.
  //
  protected char[] escape(char chr) {

    int c = chr;

    // use a unicode escape sequence.
    escapeBuf[2] = nums[(c >> 12) & 0x0F];
    escapeBuf[3] = nums[(c >> 8 ) & 0x0F];
    escapeBuf[4] = nums[(c >> 4 ) & 0x0F];
    escapeBuf[5] = nums[(c      ) & 0x0F];

    return escapeBuf;
  }
}
