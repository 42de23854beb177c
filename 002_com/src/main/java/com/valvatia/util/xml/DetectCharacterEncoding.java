package com.valvatia.util.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the character encoding of an XML or HTML document from its first bytes: a byte order
 * mark, else the encoding named in the XML declaration (or, for HTML, a meta charset), else the
 * preferred encoding the caller gives.
 */
public class DetectCharacterEncoding
{
	/** how many bytes are read to find the declaration */
	private static final int PROLOG_SIZE = 4096;

	private static final Pattern XML_ENCODING =
		Pattern.compile("<\\?xml[^>]*?encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']");
	private static final Pattern HTML_CHARSET =
		Pattern.compile("<meta[^>]*?charset\\s*=\\s*[\"']?([A-Za-z0-9._:-]+)", Pattern.CASE_INSENSITIVE);

	private static final DetectCharacterEncoding instance = new DetectCharacterEncoding();

	private DetectCharacterEncoding()
	{
	}

	public static DetectCharacterEncoding getInstance()
	{
		return instance;
	}

	/**
	 * @param preferredEncoding the encoding to use when the file does not name one; null for
	 *        UTF-8, the XML default
	 * @return the encoding of the XML file
	 */
	public String getEncoding(File file, String preferredEncoding) throws IOException
	{
		byte[] prolog = new byte[PROLOG_SIZE];
		int length = 0;
		InputStream in = new FileInputStream(file);
		try
		{
			int n;
			while (length < prolog.length && (n = in.read(prolog, length, prolog.length - length)) > 0)
				length += n;
		}
		finally
		{
			in.close();
		}
		String found = detect(prolog, length, XML_ENCODING);
		if (found != null)
			return found;
		return preferredEncoding != null ? preferredEncoding : "UTF-8";
	}

	/**
	 * @return the encoding of the HTML (or XHTML) document, or defaultEncoding if it names none
	 */
	public String getEncodingForHTML(byte[] bytes, String defaultEncoding)
	{
		int length = Math.min(bytes.length, PROLOG_SIZE);
		String found = detect(bytes, length, XML_ENCODING);
		if (found == null)
			found = detect(bytes, length, HTML_CHARSET);
		return found != null ? found : defaultEncoding;
	}

	/**
	 * @return the encoding shown by a byte order mark, else the one the pattern finds in the
	 *         text, if the JVM supports it; else null
	 */
	private static String detect(byte[] b, int length, Pattern declaration)
	{
		if (length >= 4 && b[0] == 0 && b[1] == 0 && (b[2] & 0xFF) == 0xFE && (b[3] & 0xFF) == 0xFF)
			return "UTF-32BE";
		if (length >= 4 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE && b[2] == 0 && b[3] == 0)
			return "UTF-32LE";
		if (length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF)
			return "UTF-8";
		if (length >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF)
			return "UTF-16BE";
		if (length >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE)
			return "UTF-16LE";
		// without a mark, "<?" in two bytes per character
		if (length >= 4 && b[0] == 0 && b[1] == '<' && b[2] == 0 && b[3] == '?')
			return "UTF-16BE";
		if (length >= 4 && b[0] == '<' && b[1] == 0 && b[2] == '?' && b[3] == 0)
			return "UTF-16LE";
		// the declaration itself is ASCII in any ASCII-compatible encoding
		String text = new String(b, 0, length, Charset.forName("ISO-8859-1"));
		Matcher m = declaration.matcher(text);
		if (m.find() && Charset.isSupported(m.group(1)))
			return m.group(1);
		return null;
	}
}
