package com.valvatia.util;

import com.valvatia.BSConfig;
import com.valvatia.buildtools.TestFailedException;
import com.valvatia.services.base.TaggedData;
import com.valvatia.xml.XMLException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.jdom.Element;
import org.w3c.dom.Document;

/**
 * Every test feeds the same data file through a different route (Reader, String, DOM, JDOM, IXml)
 * and compares the result with the trimmed serialization that createExpectedResults builds from
 * the plain String parse.
 */
public class UnitTest_XmlUtil {

	// A flag indicating whether to display progress information.
	private boolean displayResults = false;

	// A counter used to number the tests.
	private int counter = 1;

	// This is the name of the XML file to use for the unit tests.
	private static final String DATA_FILE_NAME = "nstestdata.xml";

	// The expected results for all tests.
	private String expectedResults = null;

	// The fully-qualified name of the data file.
	private String dataFileName =
		BSConfig.getHomedir()
			+ File.separator
			+ ".."
			+ File.separator
			+ ".."
			+ File.separator
			+ "testfiles"
			+ File.separator
			+ DATA_FILE_NAME;

	public static void main(String[] args) throws Exception {
		UnitTest_XmlUtil utTest = new UnitTest_XmlUtil();
		// utTest was just constructed and cannot be null, so this block always runs.
		if (utTest != null) {
			/* TEST RUN-TIME CHECKS
			 * Exercises StringBuffer construction with a capacity and copying.
			 */
			StringBuffer sb = new StringBuffer(8092);
			sb.append("fred");
			String x = sb.toString();
			// The copy is sized to the content length plus one, e.g. 5 for "fred". The results are
			// thrown away, so this only checks that the calls run.
			sb = new StringBuffer(sb.length() + 1);
			sb.append(x.toString());
			sb.toString();

			// This must run first. checkResults compares against expectedResults, which stays null
			// until this call sets it.
			utTest.createExpectedResults();
			utTest.createIXmlElement();
			utTest.createIXmlFromReader();
			utTest.createIXmlFromString();
			utTest.createIXmlFromJDOM();
			utTest.createIXmlFromDOM();

			utTest.createJDOMFromReader();
			utTest.createJDOMFromString();
			utTest.createJDOMFromIXml();

			utTest.createDOMFromReader();
			utTest.createDOMFromString();
			utTest.createDOMFromIXml();

			utTest.createJDOMElementFromReader();
			utTest.createJDOMElementFromString();
			utTest.createJDOMElementFromIXml();

			utTest.toStringIXml();
			utTest.toStringJDOM();
			utTest.toStringJDOMElement();
			utTest.toStringDOM();

			// This runs last and writes three files into the testfiles directory. It does not use
			// expectedResults.
			utTest.fileReadWrite();
		}
	}

	/**
	 * Create the expected results.
	 **/
	private void createExpectedResults() throws TestFailedException {
		writeTestHeader("createExpectedResults");
		IXml document = null;

		try {
			// Parse the XML data read into a String.
			document = XmlUtil.parseXml(getInputString(dataFileName));
			// The baseline goes through the same toStringTrimmed call as every checked result, so
			// both sides of each comparison are written the same way.
			expectedResults = toStringTrimmed(document);

		} catch (IOException e) {
			e.printStackTrace();
			throw new TestFailedException(e.getMessage());
		}
	}

	/**
	 * Verify that the actual results match the expected results.
	 **/
	private void checkResults(String actualResults) throws TestFailedException {
		// Calling this before createExpectedResults throws NullPointerException. A null
		// actualResults makes equals false and then fails on length() with NullPointerException.
		if (!expectedResults.equals(actualResults)) {
			// Both lengths are printed so that differences only in whitespace, which can't be seen
			// in the printed text, still show.
			String msg =
				"\nThe results did not match the expected results.\n\n"
					+ "Actual Results (length: "
					+ actualResults.length()
					+ ")\n\n"
					+ actualResults
					+ "\n\n"
					+ "Expected Results (length: "
					+ expectedResults.length()
					+ ")\n\n"
					+ expectedResults
					+ "\n";

			throw new TestFailedException(msg);
		}
	}

	/**
	 * Reads one character at a time and drops every '\r', '\n' and space, including spaces inside
	 * text and attribute values. Tabs are kept. For example, "<a>\r\n  <b/>" becomes "<a><b/>", so
	 * files that differ only in line endings or indentation compare equal.
	 */
	private String getTrimmedStringFileContent(String fname) throws FileNotFoundException, IOException {
		StringBuffer sb = new StringBuffer();
		char c;
		char[] buf = new char[1];
		FileReader fr = new FileReader(fname);
		int bytes = 1;
		while (bytes > 0) {
			// read returns -1 at end of file. Any result below 1 stops the loop.
			bytes = fr.read(buf, 0, 1);
			if (bytes < 1)
				break;
			c = buf[0];
			/*
			 * Remove all \r, \n and " " characters from the output
			 */
			if (c != '\r' && c != '\n' && c != ' ') {
				sb.append(c);
			}
		}
		fr.close();
		return sb.toString();
	}

	/**
	 * The source is written through the IXml, DOM and JDOM writers into three files. Only the IXml
	 * output is compared with the source; the DOM and JDOM writes only have to finish without an
	 * exception.
	 */
	public void fileReadWrite() throws TestFailedException {
		String rootdir = BSConfig.getHomedir();
		// This is the same testfiles directory that dataFileName points to, two levels above the
		// home directory.
		String filedir = new StringBuffer(String.valueOf(rootdir)).append("/../../testfiles").toString();

		try {
			String f1 = new StringBuffer(filedir).append("/XMLFileReadWrite.xml").toString();
			String ixml = new StringBuffer(filedir).append("/XMLFileReadWriteIXml.xml").toString();
			String dom = new StringBuffer(filedir).append("/XMLFileReadWriteDom.xml").toString();
			String jdom = new StringBuffer(filedir).append("/XMLFileReadWriteJDom.xml").toString();
			/*
			 * IXml
			 */
			FileReader fr = new FileReader(f1);
			// Each of the three parses opens its own FileReader on f1, because a parse reads the
			// reader to its end.
			IXml td = XmlUtil.parseXml(fr);
			td.writeXml(new FileWriter(ixml));
			/*
			 * DOM
			 */
			fr = new FileReader(f1);
			Document d = XmlUtil.createDOM(fr);
			XmlUtil.writeXml(d, new FileWriter(dom));
			/*
			 * JDOM
			 */
			fr = new FileReader(f1);
			Element jd = XmlUtil.createJDOM(fr).getRootElement();
			XmlUtil.writeXml(jd, new FileWriter(jdom));

			// Both files are stripped the same way, so only differences other than '\r', '\n' and
			// spaces fail the test.
			String out = getTrimmedStringFileContent(f1);
			String outin = getTrimmedStringFileContent(ixml);
			// On a mismatch, both stripped forms and the parsed tree are printed before the test
			// fails.
			if (!out.equals(outin)) {
				System.out.println("original file:\n" + out);
				System.out.println("file after read+write:\n" + outin);
				System.out.println("TD after read:\n" + td.toString());
				throw new TestFailedException("file read/write test failed");
			}
		} catch (IOException ioe) {
			throw new TestFailedException("IOException in fileReadWrite:" + ioe.toString());
		}
	}

	/**
	 * Test the method create(String), which creates an empty IXml element
	 * with the specified tag name.
	 **/
	private void createIXmlElement() throws TestFailedException {
		writeTestHeader("createIXmlElement");

		// Create an IXml object of the specified tag name.
		String tagName = "RubberBiscuit";
		IXml element = XmlUtil.create(tagName);
		// With displayResults off, writeXml does nothing, so a null element is caught only by the
		// check below.
		writeXml(element);

		// Verify that the element tag name is correct.
		if (element == null || !element.getName().equals(tagName)) {
			String msg = "Element with tag name [" + tagName + "] not created.";
			throw new TestFailedException(msg);
		}
	}

	/**
	 * Test the method parseXml(Reader), which parses an XML document from a
	 * reader.
	 **/
	private void createIXmlFromReader() throws TestFailedException {
		writeTestHeader("createIXmlFromReader");
		IXml document = null;

		try {
			// Parse the XML data from the file.
			document = XmlUtil.parseXml(new FileReader(dataFileName));
			writeXml(document);
			checkResults(toStringTrimmed(document));

		} catch (Exception e) {
			e.printStackTrace();
			throw new TestFailedException(e.getMessage());
		}
	}

	/**
	 * Test the method parseXml(String), which parses an XML document from a
	 * String.
	 **/
	private void createIXmlFromString() throws TestFailedException {
		writeTestHeader("createIXmlFromString");
		IXml document = null;

		try {
			// Parse the XML data read into a String.
			document = XmlUtil.parseXml(getInputString(dataFileName));
			writeXml(document);
			checkResults(toStringTrimmed(document));

		} catch (IOException e) {
			e.printStackTrace();
			throw new TestFailedException(e.getMessage());
		}
	}

	/**
	 * Test the method createJDOM(Reader), which creates a JDOM Document from a
	 * reader.
	 **/
	private void createJDOMFromReader() throws TestFailedException {
		writeTestHeader("createJDOMFromReader");
		org.jdom.Document document = null;

		try {
			// Parse the XML data from the file.
			document = XmlUtil.createJDOM(new FileReader(dataFileName));
			writeXml(document);
			checkResults(toStringTrimmed(document));

		} catch (Exception e) {
			e.printStackTrace();
			throw new TestFailedException(e.getMessage());
		}
	}

	/**
	 * Test the method createJDOM(String), which creates a JDOM Document from a
	 * String.
	 **/
	private void createJDOMFromString() throws TestFailedException {
		writeTestHeader("createJDOMFromString");
		org.jdom.Document document = null;

		try {
			// Parse the XML data read into a String.
			document = XmlUtil.createJDOM(getInputString(dataFileName));
			writeXml(document);
			checkResults(toStringTrimmed(document));

		} catch (XMLException e) {
			e.printStackTrace();
			throw new TestFailedException(e.getMessage());
		}
	}

	/**
	 * Test the method createJDOM(IXml), which creates a JDOM Document from an IXml
	 * element.
	 **/
	private void createJDOMFromIXml() throws TestFailedException {
		writeTestHeader("createJDOMFromIXml");
		org.jdom.Document jdomDoc = null;
		IXml ixmlDoc = null;

		try {
			// Read the XML data into a TaggedData document.
			TaggedData tdDoc = new TaggedData();
			tdDoc.setFromReader(new FileReader(dataFileName));
			// The IXml input is built through TaggedData instead of XmlUtil.parseXml, so the
			// conversion is tested on a tree that came from a different reading path.
			ixmlDoc = tdDoc.cloneElement();
			writeXml(ixmlDoc);

			// Convert the TaggedData document to JDOM.
			jdomDoc = XmlUtil.createJDOM(ixmlDoc);
			writeXml(jdomDoc);

			checkResults(toStringTrimmed(jdomDoc));

		} catch (Exception e) {
			e.printStackTrace();
			throw new TestFailedException(e.getMessage());
		}
	}

	/**
	 * Test the method createXml(org.jdom.Document), which creates an IXml document
	 * from an JDOM Document Object.
	 **/
	private void createIXmlFromJDOM() throws TestFailedException {
		writeTestHeader("createIXmlFromJDOM");
		IXml ixmlDoc = null;
		org.jdom.Document jdomDoc = null;

		try {
			jdomDoc = XmlUtil.createJDOM(new FileReader(dataFileName));
			writeXml(jdomDoc);

			// Convert the JDOM document to IXml.
			ixmlDoc = XmlUtil.createXml(jdomDoc);
			writeXml(ixmlDoc);

			checkResults(toStringTrimmed(ixmlDoc));

		} catch (Exception e) {
			e.printStackTrace();
			throw new TestFailedException(e.getMessage());
		}
	}

	/**
	 * Test the method parseXml(Reader, String), which creates a JDOM Element from a
	 * reader.
	 **/
	private void createJDOMElementFromReader() throws TestFailedException {
		// parseXml with a class name returns Object. The name must match the Element cast;
		// otherwise ClassCastException is caught below and reported as a test failure.
		writeTestHeader("createJDOMElementFromReader");
		Element element = null;

		try {
			// Parse the XML data from the file.
			element = (Element) XmlUtil.parseXml(new FileReader(dataFileName), "org.jdom.Element");
			writeXml(element);
			checkResults(toStringTrimmed(element));

		} catch (Exception e) {
			e.printStackTrace();
			throw new TestFailedException(e.getMessage());
		}
	}

	/**
	 * Test the method parseXml(String, String), which creates a JDOM Element from a
	 * String.
	 **/
	private void createJDOMElementFromString() throws TestFailedException {
		writeTestHeader("createJDOMElementFromString");
		Element element = null;

		try {
			// Parse the XML data read into a String.
			element = (Element) XmlUtil.parseXml(getInputString(dataFileName), "org.jdom.Element");
			writeXml(element);
			checkResults(toStringTrimmed(element));

		} catch (XMLException e) {
			e.printStackTrace();
			throw new TestFailedException(e.getMessage());
		}
	}

	/**
	 * Test the method createObject(IXml, String), which creates a JDOM Element from an
	 * IXml element.
	 **/
	private void createJDOMElementFromIXml() throws TestFailedException {
		// createObject also returns Object, so the same class-name and cast rule applies here.
		writeTestHeader("createJDOMElementFromIXml");
		Element element = null;
		IXml ixmlDoc = null;

		try {
			// Read the XML data into a TaggedData document.
			TaggedData tdDoc = new TaggedData();
			tdDoc.setFromReader(new FileReader(dataFileName));
			ixmlDoc = tdDoc.cloneElement();
			writeXml(ixmlDoc);

			// Convert the TaggedData document to JDOM.
			element = (Element) XmlUtil.createObject(ixmlDoc, "org.jdom.Element");
			writeXml(element);
			checkResults(toStringTrimmed(element));

		} catch (Exception e) {
			e.printStackTrace();
			throw new TestFailedException(e.getMessage());
		}
	}

	/**
	 * Test the method createDOM(Reader), which parses a DOM Document from a reader.
	 **/
	private void createDOMFromReader() throws TestFailedException {
		writeTestHeader("createDOMFromReader");
		Document document = null;
		try {
			document = XmlUtil.createDOM(new FileReader(dataFileName));
			writeXml(document);
			checkResults(toStringTrimmed(document));

		} catch (Exception e) {
			e.printStackTrace();
			throw new TestFailedException(e.getMessage());
		}
	}

	/**
	 * Test the method createDOM(String), which parses a DOM Document from a String.
	 **/
	private void createDOMFromString() throws TestFailedException {
		writeTestHeader("createDOMFromString");
		Document document = null;

		try {
			document = XmlUtil.createDOM(getInputString(dataFileName));
			writeXml(document);
			checkResults(toStringTrimmed(document));

		} catch (XMLException e) {
			e.printStackTrace();
			throw new TestFailedException(e.getMessage());
		}
	}

	/**
	 * Test the method createDOM(IXml), which creates a DOM Document from an IXml
	 * element.
	 **/
	private void createDOMFromIXml() throws TestFailedException {
		writeTestHeader("createDOMFromIXml");
		Document domDoc = null;
		IXml ixmlDoc = null;

		try {
			// Read the XML data into a TaggedData document.
			TaggedData tdDoc = new TaggedData();
			FileReader fReader = new FileReader(dataFileName);
			tdDoc.setFromReader(fReader);
			ixmlDoc = tdDoc.cloneElement();
			writeXml(ixmlDoc);

			// Convert the TaggedData document to DOM.
			domDoc = XmlUtil.createDOM(ixmlDoc);
			writeXml(domDoc);
			checkResults(toStringTrimmed(domDoc));

		} catch (Exception e) {
			e.printStackTrace();
			throw new TestFailedException(e.getMessage());
		}
	}

	/**
	 * Test the method createXml(org.w3c.dom.Document), which creates an IXml
	 * document from a DOM Document Object.
	 **/
	private void createIXmlFromDOM() throws TestFailedException {
		writeTestHeader("createIXmlFromDOM");
		IXml ixmlDoc = null;
		Document domDoc = null;

		try {
			domDoc = XmlUtil.createDOM(new FileReader(dataFileName));
			writeXml(domDoc);

			// Convert the DOM document to IXml.
			ixmlDoc = XmlUtil.createXml(domDoc);
			writeXml(ixmlDoc);

			checkResults(toStringTrimmed(ixmlDoc));

		} catch (Exception e) {
			e.printStackTrace();
			throw new TestFailedException(e.getMessage());
		}
	}

	/**
	 * Test the method toString(Object).
	 **/
	private void toStringIXml() throws TestFailedException {
		writeTestHeader("toStringIXml");
		IXml document = null;
		try {
			// Parse the XML data from the file.
			document = XmlUtil.parseXml(new FileReader(dataFileName));

			// Call the method being tested.
			writeMessage(XmlUtil.toString(document));

			// This compares XmlUtil.toString directly, not toStringTrimmed. It passes only if
			// toString produces exactly the text of the trimmed writer.
			checkResults(XmlUtil.toString(document));

		} catch (Exception e) {
			e.printStackTrace();
			throw new TestFailedException(e.getMessage());
		}
	}

	/**
	 * Test the method toString(Object).
	 **/
	private void toStringJDOM() throws TestFailedException {
		// This test and the next two only print the result. They fail only if parsing or toString
		// throws.
		writeTestHeader("toStringJDOM");
		org.jdom.Document document = null;
		try {
			// Parse the XML data from the file.
			document = XmlUtil.createJDOM(new FileReader(dataFileName));

			// Call the method being tested.
			writeMessage(XmlUtil.toString(document));

		} catch (Exception e) {
			e.printStackTrace();
			throw new TestFailedException(e.getMessage());
		}
	}

	/**
	 * Test the method toString(Object).
	 **/
	private void toStringJDOMElement() throws TestFailedException {
		writeTestHeader("toStringJDOMElement");
		try {
			// Parse the XML data from the file.
			Element element = (Element) XmlUtil.parseXml(new FileReader(dataFileName), "org.jdom.Element");

			// Call the method being tested.
			writeMessage(XmlUtil.toString(element));

		} catch (Exception e) {
			e.printStackTrace();
			throw new TestFailedException(e.getMessage());
		}
	}

	/**
	 * Test the method toString(Object).
	 **/
	private void toStringDOM() throws TestFailedException {
		writeTestHeader("toStringDOM");
		Document document = null;
		try {
			// Parse the XML data from the file.
			document = XmlUtil.createDOM(new FileReader(dataFileName));

			// Call the method being tested.
			writeMessage(XmlUtil.toString(document));

		} catch (Exception e) {
			e.printStackTrace();
			throw new TestFailedException(e.getMessage());
		}
	}

	/**
	 * Write the XML object.
	 **/
	private void writeXml(Object document) throws TestFailedException {
		// All of this, including the null check, runs only when displayResults is on. With the
		// default false, nothing is written or checked.
		if (displayResults) {
			if (document == null) {
				String msg = "The XML document is null.";
				throw new TestFailedException(msg);
			}

			writeMessage(
				"Test: writeXml, XML Object Class: [" + document.getClass().getName() + "]");

			PrintWriter out = new PrintWriter(System.out);

			try {
				XmlUtil.writeXml(document, out);

				out.println("");
				// The writer is flushed but never closed, because closing it would also close
				// System.out for the tests that follow.
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
				throw new TestFailedException(e.getMessage());
			}
		}
	}

	/**
	 * Write the XML object to a trimmed String.
	 **/
	private String toStringTrimmed(Object document) throws TestFailedException {
		// A null document gives a null string, and checkResults then fails with
		// NullPointerException rather than a mismatch report.
		if (document == null) {
			return null;
		}

		Writer writer = new StringWriter();
		// All compared strings are produced with this same third argument, so they share one
		// output form.
		XmlUtil.writeXml(document, writer, true);
		return writer.toString();

	}

	/**
	 * Get the input string from the file by reading it into a character array, then
	 * converting to a String.
	 * @param fileName The fully-qualified name of the file to read.
	 * @return The file content as a String object.
	 **/
	private String getInputString(String fileName) throws TestFailedException {
		String strInput = null;
		FileReader reader = null;

		try {
			File file = new File(fileName);
			// A char array cannot hold more than Integer.MAX_VALUE elements. The check comes
			// before the cast below, which would otherwise wrap: a length of 2^31 casts to
			// -2147483648.
			if (file.length() > Integer.MAX_VALUE) {
				String msg =
					"File [" + dataFileName + "] is too big to read into an array.";
				throw new RuntimeException(msg);
			}

			int length = (int) file.length();
			char[] charInput = new char[length];
			reader = new FileReader(file);
			int total = 0;
			int n;
			while (total < length && (n = reader.read(charInput, total, length - total)) > 0) {
				total += n;
			}
			strInput = new String(charInput, 0, total);
			// The reader is closed here and again in finally. Closing an already closed FileReader
			// has no effect.
			reader.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new TestFailedException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new TestFailedException(e.getMessage());
		} finally {
			// Failures while closing are ignored so they cannot replace the TestFailedException
			// thrown above.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}
		return strInput;
	}

	/**
	 * Write the header. Sequentially number the tests so they can be
	 * easily read in the output.
	 **/
	private void writeTestHeader(String msg) {
		// The counter advances only while displayResults is on, so the numbers count printed tests
		// only.
		if (displayResults) {
			writeMessage("\n[Test " + counter + "]  " + msg);
			counter++;
		}
	}

	/**
	 * Convenience method to write text to standard output.
	 **/
	private void writeMessage(String msg) {
		if (displayResults) {
			System.out.println(msg);
		}
	}

}
