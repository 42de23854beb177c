/*
 * Parses one XML data file into a shared TaggedData tree, then runs lookup, path-query,
 * modification, typed-value, sibling-navigation and filter checks against it. Each result is
 * printed, and a TestFailedException is thrown when an expected lookup returns null or a
 * round-tripped value differs. main runs two passes over the same test methods. The second pass
 * switches employeesTag and prefix to a namespace-qualified form, so every path built from those
 * fields gets "ns:" qualifiers. Every test that reads tdTestData needs setup to have filled it
 * first. testModifyTaggedData edits that tree, so main calls setup again before the read-only
 * tests.
 */
package com.valvatia.services.base;

import com.valvatia.BSConfig;
import com.valvatia.buildtools.TestFailedException;

import java.io.File;
import java.io.FileReader;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Runs from main with no test framework; each check signals failure by throwing, and since main
 * catches nothing, the first failing check ends the run.
 */
public class UnitTest_TaggedData {

	/**
	 * Gates what writeMessage and writeCategoryHeading print; when false the checks still run and
	 * still throw, but those helpers print nothing.
	 */
	boolean debug = true;

	/**
	 * First path segment of the employee queries, relative to the parsed root; main replaces it
	 * with a qualified name for the second pass.
	 */
	protected String employeesTag = "Employees";
	protected String prefix = "";
	/**
	 * Passed as the second constructor argument in testModifyTaggedData, and only when prefix is
	 * non-empty.
	 */
	protected String namespaceName = "http://www.namespace.com/ns";

	/**
	 * Set once in the static block below; setup turns it into a String for each FileReader it
	 * opens.
	 */
	private static StringBuffer dataFileName;
	
	
	// Initialize the filename of the data file.
	static {
		// Resolves to the BSConfig.getHomedir() value followed by ../../testfiles/tdtestdata.xml,
		// joined with the platform separator; any exception from getHomedir here fails class
		// initialization, before main runs.
		dataFileName = new StringBuffer();
		dataFileName.append(BSConfig.getHomedir());
		dataFileName.append(File.separator);
		dataFileName.append("..");
		dataFileName.append(File.separator);
		dataFileName.append("..");
		dataFileName.append(File.separator);
		dataFileName.append("testfiles");
		dataFileName.append(File.separator);
		dataFileName.append("tdtestdata.xml");
	}
	
	
	/**
	 * The first pass runs the modification test right after setup, because it rewrites the age
	 * attribute, the Name text and then the Name node of the parsed tree. The second pass uses a
	 * new instance with qualified names and skips that test.
	 */
	public static void main(String[] args) throws Exception {
		
		UnitTest_TaggedData	utTest = new UnitTest_TaggedData();
		
		if (utTest != null)	{
			utTest.setup();
			utTest.testModifyTaggedData();

			// Reparses the file into a new TaggedData, discarding the edits testModifyTaggedData
			// made, so the following checks see the file's own content.
			utTest.setup();
			utTest.testGetElement();
			utTest.testGetExactElement();
			utTest.testGetNode();
			utTest.testGetValue();

			utTest.testGetElementDatatype();
			utTest.testGetFamilyElements();
			utTest.testAdvancedSearchFilters();
		}

		utTest = null;
		// A new instance starts from the field defaults, so the qualified names set below apply
		// only to this pass.
		utTest = new UnitTest_TaggedData();

		if (utTest != null)	{
			// Set before setup and the tests because each path string is assembled from these
			// fields at call time; this pass succeeds only if the data file also holds an
			// ns:QualifiedEmployees element with ns:-qualified children and attributes.
			utTest.employeesTag = "ns:QualifiedEmployees";
			utTest.prefix = "ns:";
			utTest.setup();
			utTest.testGetElement();
			utTest.testGetExactElement();
			utTest.testGetNode();
			utTest.testGetValue();

			utTest.testGetElementDatatype();
			utTest.testGetFamilyElements();
			utTest.testAdvancedSearchFilters();
		}

	}

	/**
	 * Null until setup runs; a test that reads it earlier hits a NullPointerException inside its
	 * try block, which surfaces as a TestFailedException.
	 */
	TaggedData tdTestData = null;

	
	/**
	 * Read the testdata XML file and create a tagged data object. 
	 * 
	 * @throws Exception
	 */
	void setup() throws Exception {
		
		// Declared outside the try so the parse step further down can still use it.
		FileReader		dataFileReader = null;
		
		writeCategoryHeading("setUp");

		// A missing or unreadable data file stops the whole run here, with the reader's message
		// carried into the TestFailedException.
		try {
			// Read testfiles\tdtestdata.xml
			dataFileReader = new FileReader(dataFileName.toString());
		} catch (Exception e) {            // Print out the exception that occurred
			e.printStackTrace();
			throw new TestFailedException( e.getMessage() );
		}
		
		// Replacing the field, instead of reusing the old object, is what lets a later setup call
		// restore the unmodified data.
		tdTestData = new TaggedData();

		// The timing brackets only setFromReader, so the printed parse time excludes opening the
		// file and printing the tree; with millisecond resolution a small file can report 0.
		long beginTime = System.currentTimeMillis();

		try {
			// Get the TaggedData for the XML
			tdTestData.setFromReader(dataFileReader);
		} catch (Exception e) {            // Print out the exception that occurred
			e.printStackTrace();
			throw new TestFailedException( e.getMessage() );
		}
		
		long endTime = System.currentTimeMillis();
		
		long totalTime = (endTime - beginTime);
		
		writeMessage("The TaggedData: " + tdTestData.toString());
		writeMessage("Parse time: " + totalTime);
		
	}  // setUp

	
	/**
	 * Test getElement.
	 * 
	 * @throws Exception 
	 */
	void testGetElement() throws Exception {
		
		writeCategoryHeading("getElement");

		// Checks two forms: a single element name, then a three-step path starting at
		// employeesTag; each null result is reported with the whole tree in the message.
		try {
			// Look for a Name element anywhere in the document.
			String 		strSearch = prefix + "Name";
			TaggedData	tdObj = tdTestData.getElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			// On the first pass this builds "Employees/Employee/Name"; on the second it builds
			// "ns:QualifiedEmployees/ns:Employee/ns:Name".
			strSearch = employeesTag + "/" + prefix + "Employee/" + prefix + "Name"; 
			tdObj = tdTestData.getElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());
		}
		catch (Exception e) {            // Print out the exception that occurred
			// Any exception, including the TestFailedException thrown just above, is printed and
			// rewrapped, so the caller gets only the message text and loses the original type and
			// stack trace.
			e.printStackTrace();
			throw new TestFailedException( e.getMessage() );
		}

	}  // testGetElement

	
	/**
	 * Test getExactElement.
	 * 
	 * @throws Exception 
	 */
	void testGetExactElement() throws Exception {

		writeCategoryHeading("getExactElement");

		try {
			// Baseline path relative to the parsed root element; each variant below must also give
			// a non-null result for the run to go on.
			String 		strSearch = employeesTag + "/" + prefix + "Employee/" + prefix + "Name";
			TaggedData	tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			// The same path, but led by the root element's own name, TestData; the check passes
			// only if getExactElement accepts that leading name as well as a path below the root.
			strSearch = "TestData/" + employeesTag + "/" + prefix + "Employee/" + prefix + "Name"; 
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			// A leading "./" step must resolve the same as the plain relative path.
			strSearch = "./" + employeesTag + "/" + prefix + "Employee/" + prefix + "Name"; 
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			// A trailing slash after Name must not turn the query into a miss.
			strSearch = employeesTag + "/" + prefix + "Employee/" + prefix + "Name/"; 
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			// A single segment returns the employees container itself.
			strSearch = employeesTag;
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			// A bare "." must give a non-null result; only null is checked here, not which node
			// comes back.
			strSearch = ".";
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			strSearch = employeesTag + "/" + prefix + "Employee/" + prefix + "Name";
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());
		}
		catch (Exception e) {            // Print out the exception that occurred
			e.printStackTrace();
			throw new TestFailedException( e.getMessage() );
		}
		
	}  // testGetExactElement

	
	
	/**
	 * Test getNode.
	 * 
	 * @throws Exception 
	 */
	void testGetNode() throws Exception {

		writeCategoryHeading("getNode");

		try {
			// The results here are held as Object because the paths end at an attribute ("@age"),
			// at a text() step or at an element; each is only checked for null and printed.
			String 	strSearch = employeesTag + "/" + prefix + "Employee/@" + prefix + "age";
			Object 	Value = tdTestData.getNode(strSearch);

			if (Value == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			else
				writeMessage( "Found: " + strSearch + ":\n" + Value.toString() );
			
			strSearch = employeesTag + "/" + prefix + "Employee/" + prefix + "Name/text()"; 
			Value = tdTestData.getNode(strSearch);

			if (Value == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			else
				writeMessage( "Found: " + strSearch + ":\n" + Value.toString() );

			strSearch = employeesTag + "/" + prefix + "Employee"; 
			Value = tdTestData.getNode(strSearch);

			if (Value == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			else
				writeMessage( "Found: " + strSearch + ":\n" + Value.toString() );

			strSearch = employeesTag;
			Value = tdTestData.getNode(strSearch);

			if (Value == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			else
				writeMessage( "Found: " + strSearch + ":\n" + Value.toString() );

			strSearch = employeesTag + "/" + prefix + "Employee/" + prefix + "Name"; 
			// The cast requires an element path to yield a TaggedData; any other result type
			// throws ClassCastException, which the catch turns into a test failure.
			TaggedData tdValue = (TaggedData) tdTestData.getNode(strSearch);

			if (tdValue == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			else
				writeMessage( "Found: " + strSearch + ":\n" + tdValue.toString() );

			// Here getNode runs relative to the Name element just found, so "text()" alone reaches
			// its text.
			Value = tdValue.getNode("text()");
			
			if (Value == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			else
				writeMessage( "Found: " + strSearch + ":\n" + Value.toString() );
		}
		
		catch (Exception e) {            // Print out the exception that occurred
			e.printStackTrace();
			throw new TestFailedException( e.getMessage() );
		}
		
	}  // testGetNode

	
	/**
	 * Test getValue and getValueOf.
	 * 
	 * @throws Exception 
	 */
	void testGetValue() throws Exception {

		writeCategoryHeading("getValue");

		try {
			// The queries below run relative to Parameters, not the root; if Parameters is absent
			// this is null, and the first getValue call throws a NullPointerException that is
			// reported as a failure.
			TaggedData 	tdParameters = tdTestData.getExactElement("Parameters");
			String 		strSearch = null;

			strSearch = "MyTable1";
			// getValue is tried on an element name, a nested element, an attribute of that element
			// and a text() step, and must return non-null for each kind of path.
			Object Value = tdParameters.getValue(strSearch);

			if (Value == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			else
				writeMessage( "Found: " + strSearch + ":\n" + Value.toString() );

			strSearch = "MyTable1/Row";
			Value = tdParameters.getValue(strSearch);

			if (Value == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			else
				writeMessage( "Found: " + strSearch + ":\n" + Value.toString() );

			strSearch = "MyTable1/Row/@ID";
			Value = tdParameters.getValue(strSearch);

			if (Value == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			else
				writeMessage( "Found: " + strSearch + ":\n" + Value.toString() );

			strSearch = "MyTable1/Row/A/text()";
			Value = tdParameters.getValue(strSearch);

			if (Value == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			else
				writeMessage( "Found: " + strSearch + ":\n" + Value.toString() );

			// Foo and Foo/text() must both exist under Parameters in the data file for these two
			// checks to pass.
			strSearch = "Foo";
			Value = tdParameters.getValue(strSearch);

			if (Value == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			else
				writeMessage( "Found: " + strSearch + ":\n" + Value.toString() );

			strSearch = "Foo/text()";
			Value = tdParameters.getValue(strSearch);

			if (Value == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			else
				writeMessage( "Found: " + strSearch + ":\n" + Value.toString() );

			
			strSearch = employeesTag + "/" + prefix + "Employee/@" + prefix + "age";
			// getValueOf returns a String, unlike getValue's Object; it is checked on an attribute
			// path and then on an element path.
			String strValue = tdTestData.getValueOf(strSearch);

			if (strValue == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			else
				writeMessage( "Found: " + strSearch + ":\n" + strValue.toString() );
			
			strSearch = employeesTag + "/" + prefix + "Employee/" + prefix + "Name"; 
			strValue = tdTestData.getValueOf(strSearch);

			if (strValue == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			else
				writeMessage( "Found: " + strSearch + ":\n" + strValue.toString() );
		}
		
		catch (Exception e) {            // Print out the exception that occurred
			e.printStackTrace();
			throw new TestFailedException( e.getMessage() );
		}
		
	}  // testGetValue

	
	/**
	 * Test the functions that add, set, replace and remove elements,
	 * attributes and values of a TaggedData.
	 * 
	 * @throws Exception 
	 */
	void testModifyTaggedData() throws Exception {

		writeCategoryHeading("Modify TaggedData");
		
		try {
			// Starts from an empty TaggedData, so the three-step path does not exist yet when
			// replaceTextValue is called; nothing is asserted, and only the printed tree shows
			// what was built.
			TaggedData 	tdObj = new TaggedData();
			String		strSearch = "";
			TaggedData	tdNewObj;
			String		strAdd;
			TaggedData	tdObj1 = null;
			
			tdObj.replaceTextValue(employeesTag + "/" + prefix + "Employee/" + prefix + "Name", "Foo");		// Replace the Name text with Foo.
			writeMessage("setNode replaceTextValue:" + tdObj.toString());

			strAdd = prefix + "Employee/" + prefix + "Name"; 
			// The one-argument constructor is used when prefix is empty; otherwise namespaceName
			// is passed as well. Both addElement calls share the Employee step, and only the
			// second result is checked for null.
			if (prefix.length() == 0)
				tdObj1 = new TaggedData(employeesTag);		// Create new TaggedData object with no namespace
			else
				tdObj1 = new TaggedData(employeesTag, namespaceName);		// Create new TaggedData object with a namespace
			
			tdNewObj = tdObj1.addElement(strAdd);
			strAdd = prefix + "Employee/" + prefix + "Address";
			tdNewObj = tdObj1.addElement(strAdd);

			if (tdNewObj == null)	{
				String	msg = "Failed to add: " + strAdd + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Created: " + strAdd + ":\n" + tdObj1.toString());
			

			strAdd = prefix + "Employee";

			// This build always uses the one-argument constructor; the second added path ends in a
			// slash and must still produce a non-null element.
			tdObj1 = new TaggedData(employeesTag);
			
			tdNewObj = tdObj1.addElement(strAdd);
			strAdd = prefix + "Address/";
			tdNewObj = tdObj1.addElement(strAdd);

			if (tdNewObj == null)	{
				String	msg = "Failed to add: " + strAdd + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Created: " + strAdd + ":\n" + tdObj1.toString());
			
			tdObj = new TaggedData("Root");
			tdObj.setValue("Foo/Bar", "Text Value");		// Create the element 'Foo/Bar' with value "Text Value".
			writeMessage("setValue results:" + tdObj.toString());

			// setValue and addValue each get a fresh Root with the same path and text, so their
			// printed trees can be compared side by side.
			tdObj = new TaggedData("Root");
			tdObj.addValue("Foo/Bar", "Text Value");		// Create the element 'Foo/Bar' with value "Text Value".
			writeMessage("addValue results:" + tdObj.toString());

			tdObj = new TaggedData("Root");
			tdObj.addValue("Foo/Bar", "Text Value");		// Create the element 'Foo/Bar' with value "Text Value".
			// The attribute is set and removed through td1, while the before-and-after trees are
			// printed from tdObj.
			TaggedData	td1 = tdObj.getElementNode("Foo/Bar");
			td1.setAttribute("name", "junk");
			writeMessage("Before removeElementNode:" + tdObj.toString());
			td1.removeElementNode("./@name");				// Remove the name attribute created above.
			writeMessage("removeElementNode results:" + tdObj.toString());
			td1.removeElementNode();						// Now remove 'Bar' 
			writeMessage("removeElementNode results:" + tdObj.toString());

			// Remove a child element using a string and a child object.
			TaggedData tdRoot = new TaggedData("Root");
			// Each removal method below is called twice on the same tree, the second time after
			// the child is gone; the test only requires that the repeat call does not throw.
			tdNewObj = tdRoot.addChild("Child");
			tdNewObj.addText("Text value");
			writeMessage("Before removeChild (call #1, child exists):" + tdRoot.toString());
            tdRoot.removeChild("Child");   // now remove 'Child' 
            writeMessage("removeChild results:" + tdRoot.toString());

			writeMessage("Before removeChild (call #2, child doesn't exist):" + tdRoot.toString());
            tdRoot.removeChild("Child");   // now, if its still there, remove 'Child' 
            writeMessage("removeChild results:" + tdRoot.toString());

			
			tdRoot = new TaggedData("Root");
			tdNewObj = tdRoot.addChild("Child");
			tdNewObj.addText("Text value");
			writeMessage("Before removeChildElement(String) call #1, child exists:" + tdRoot.toString());
            tdRoot.removeChildElement("Child");   // now remove 'Child' 
            writeMessage("removeChildElement(String) results:" + tdRoot.toString());

			writeMessage("Before removeChildElement(String) call #2, child doesn't exist:" + tdRoot.toString());
            tdRoot.removeChildElement("Child");   // now, if its still there, remove 'Child' 
            writeMessage("removeChildElement(String) results:" + tdRoot.toString());

			
			tdRoot = new TaggedData("Root");
			tdNewObj = tdRoot.addChild("Child");
			tdNewObj.addText("Text value");
			writeMessage("Before removeChildElement(IXml) call #1, child exists:" + tdRoot.toString());
            // The object overload gets the very TaggedData that addChild returned, and the second
            // call passes that same object again after its removal.
            tdRoot.removeChildElement(tdNewObj);   // now remove 'Child' 
            writeMessage("removeChildElement(IXml) results:" + tdRoot.toString());

			writeMessage("Before removeChildElement(IXml) call #2, child doesn't exist:" + tdRoot.toString());
            tdRoot.removeChildElement(tdNewObj);   // now, if its still there, remove 'Child' 
            writeMessage("removeChildElement(IXml) results:" + tdRoot.toString());

			tdObj = new TaggedData("Root");
			tdObj.addValue("Foo/Bar", "Text Value");		// Create the element 'Foo/Bar' with value "Text Value".
			// Calls setValue with null on Foo, which already has the child Bar; nothing is
			// asserted, and only the resulting tree is printed.
			tdObj.setValue("Foo", null);
			writeMessage("setValue results:" + tdObj.toString());

			// Change the age attribute to 100.
			strSearch = employeesTag + "/" + prefix + "Employee/@" + prefix + "age";

			// From here on, the shared parsed tree is changed. setNode takes a plain string for
			// the attribute and text() paths, and further down a whole TaggedData that replaces an
			// element.
			tdTestData.setNode(strSearch, "100");

			writeMessage("setNode results:" + tdTestData.toString());

			
			strSearch = employeesTag + "/" + prefix + "Employee/" + prefix + "Name/text()"; 

			tdTestData.setNode(strSearch, "Sam T.");		// Change the employee name text.

			writeMessage("setNode results:" + tdTestData.toString());

			// Built with the (String, boolean) constructor and given its text before it replaces
			// the Name node.
			tdObj = new TaggedData(prefix + "Address", true);
			tdObj.replaceTextValue("Foo");
			
			strSearch = employeesTag + "/" + prefix + "Employee/" + prefix + "Name";
			tdTestData.setNode(strSearch, tdObj);			// Replace the employee Name node with the Address node.

			writeMessage("setNode results:" + tdTestData.toString());


            TaggedData  tdParameters = tdTestData.getExactElement("Parameters");
            TaggedData  tdTable1 = null;

			tdTable1 = new TaggedData();
			// The XML string yields a Table holding one Row with ID "1" and columns A and B; the
			// whole parsed object is then passed to setValue for MyTable1, and its return value is
			// printed.
			tdTable1.setFromString("<Table><Row ID=\"1\"><A name=\"foo\">New Column 1</A><B>New Column 2</B></Row></Table>");  
            strSearch = "MyTable1"; 
            Object tdValue = tdParameters.setValue(strSearch, tdTable1);
            writeMessage("setValue results:" + tdValue.toString() );

            // Set the attribute ID="123" on the row tag
            strSearch = "MyTable1/Row/@ID";
            // setValue also takes an attribute path here and a text() path next, each with a
            // string value, and its return value is printed each time.
            tdValue = tdParameters.setValue(strSearch, "123");
            writeMessage("setValue results:" + tdValue.toString() );

            // Change column A of MyTable1.
            strSearch = "MyTable1/Row/A/text()";
            tdValue = tdParameters.setValue(strSearch, "New Text");
            writeMessage("setValue results:" + tdValue.toString() );

            // Set MyTable2 to a double.
            strSearch = "MyTable2";
            // A Double is stored under MyTable2 and read back through the "/object()" step; the
            // check requires a non-null result from that step.
            tdParameters.setValue(strSearch, new Double(123.78) );
            strSearch += "/object()";
            tdValue = tdParameters.getValue(strSearch);
            writeMessage("Value: " + tdValue );
			
            if (tdValue == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			else
				writeMessage( "Found: " + strSearch + ":\n" + tdValue.toString() );


			strSearch = employeesTag + "/" + prefix + "Employee/@" + prefix + "age";
			// Writes "21" and reads the same path back; only a null result counts as failure, and
			// the value is printed, not compared.
			tdTestData.setValueOf(strSearch, "21");

            String strValue = tdTestData.getValueOf(strSearch);

			
			if (strValue == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			else
				writeMessage( "Found: " + strSearch + ":\n" + strValue.toString() );
			
			// Test to see that adding multiple levels in a single path works.
			TaggedData tdo = new TaggedData();
			// Called on an empty TaggedData with a three-step path; a null return would make the
			// next line throw and fail the test.
			tdNewObj = tdo.addElement("level1/Level2/Level3");
			writeMessage("\n" + tdNewObj.toString());
			writeMessage("\n" + tdo.toString());

		}
		
		catch (Exception e) {            // Print out the exception that occurred
			e.printStackTrace();
			throw new TestFailedException( e.getMessage() );
		}
		
	}  // testModifyTaggedData

	
	/**
	 * Test the typed getElement methods.
	 * 
	 * @throws Exception 
	 */
	void testGetElementDatatype() throws Exception {

		writeCategoryHeading("getElement<datatype>");

		TaggedData	tdChild;
		
		try {
			// Each section builds a fresh TaggedData, stores a value with addElementWithObject and
			// reads it back with the matching getter. Only the Integer, Float, Double, Short,
			// String, Boolean and Byte results are compared; the maps, list, text, dates and byte
			// array are only printed.
			TaggedData	tdObj = new TaggedData();

			Hashtable inObj = new Hashtable(4);
			inObj.put("Tag1", "value 1");
			inObj.put("Tag2", "value 2");
			inObj.put("Tag3", "value 3");
			inObj.put("Tag4", "value 4");
			
			// addElementWithObject returns the new child element, printed here before the whole
			// tree.
			tdChild = tdObj.addElementWithObject("HashElement", inObj);
			writeMessage(tdChild.toString());
			writeMessage(tdObj.toString());
			
			// Hashtable iteration order is unspecified, so the printed order of Tag1 to Tag4 can
			// differ from the order of the put calls.
			Map outObj = tdObj.getElementMap("HashElement");
			writeMessage(outObj.toString());

			// More complicated tests...
			tdObj = new TaggedData();
			Hashtable inObj1 = new Hashtable(3);
			inObj1.put("Tag1", new Integer(3));
			inObj1.put("Tag2", new Float(1.234));
			inObj1.put("Tag3", new Boolean(true));

			Hashtable inObj2 = new Hashtable(4);
			inObj2.put("Tag1", new Integer(3));
			// inObj2 nests inObj1 under Tag2, so the printed map shows whether a map inside a map,
			// and the Integer, Float and Boolean entries, come back from getElementMap.
			inObj2.put("Tag2", inObj1);	//A hashtable inside a hashtable
			inObj2.put("Tag3", new Float(1.234));
			inObj2.put("Tag4", new Boolean(true));
			
			tdChild = tdObj.addElementWithObject("HashElement", inObj2);
			writeMessage(tdObj.toString());
			
			outObj = tdObj.getElementMap("HashElement");
			writeMessage(outObj.toString());
						

			tdObj = new TaggedData();

			Vector inObj3 = new Vector(5);
			inObj3.addElement("value 1");
			inObj3.addElement("value 2");
			inObj3.addElement("value 3");
			inObj3.addElement("value 4");
			inObj3.addElement("value 5");

			tdChild = tdObj.addElementWithObject("VectorElement", inObj3);
			writeMessage(tdObj.toString());

			// The five strings stored from a Vector are read back as a List and printed.
			List outObj2 = tdObj.getElementList("VectorElement");
			writeMessage(outObj2.toString());
			
			
			tdObj = new TaggedData();
			
			tdChild = tdObj.addElementWithText("Name", "Value");
			writeMessage(tdChild.toString());
			writeMessage(tdObj.toString());
			
			String strValue = tdObj.getElementTextValue("Name");
			writeMessage(strValue);

			//INTEGER
			tdObj = new TaggedData();
			Integer inInt = new Integer(10);
			
			tdChild = tdObj.addElementWithObject("IntElement", inInt);
			writeMessage(tdObj.toString());
			
			// getElementInteger yields a primitive int; the comparison unboxes inInt, so storing
			// 10 must give back exactly 10.
			int outInt = tdObj.getElementInteger("IntElement");
			
			if (inInt.intValue() != outInt)	{
				String	msg = "Failed to get expected getElementInteger value: " + String.valueOf(outInt);
				throw new TestFailedException(msg);
			}

			writeMessage("Integer: " + String.valueOf(outInt));

			tdObj = new TaggedData();
			Float inFlt = new Float(10.111);
			
			tdChild = tdObj.addElementWithObject("FloatElement", inFlt);
			writeMessage(tdObj.toString());
			
			float outFlt = tdObj.getElementFloat("FloatElement");
			
			// Compared with != on float, so 10.111f must come back as exactly the same float; a
			// value rounded to fewer digits would fail.
			if (inFlt.floatValue() != outFlt)	{
				String	msg = "Failed to get expected getElementFloat value: " + String.valueOf(outFlt);
				throw new TestFailedException(msg);
			}

			writeMessage("Float: " + String.valueOf(outFlt));
			
			//DOUBLE			
			tdObj = new TaggedData();
			Double inDbl = new Double(10.12345);
			
			tdChild = tdObj.addElementWithObject("DoubleElement", inDbl);
			writeMessage(tdObj.toString());
			
			double outDbl = tdObj.getElementDouble("DoubleElement");
			
			// The same exact comparison for double: 10.12345 must come back with every bit intact.
			if (inDbl.doubleValue() != outDbl)	{
				String	msg = "Failed to get expected getElementDouble value: " + String.valueOf(outDbl);
				throw new TestFailedException(msg);
			}

			writeMessage("Double: " + String.valueOf(outDbl));

			//SHORT
			tdObj = new TaggedData();
			// The cast is needed because the Short constructor takes a short, and an int literal
			// is not narrowed implicitly in a method argument.
			Short inSht = new Short((short)10);
			
			tdChild = tdObj.addElementWithObject("ShortElement", inSht);
			writeMessage(tdObj.toString());
			
			short outSht = tdObj.getElementShort("ShortElement");
			
			if (inSht.shortValue() != outSht)	{
				String	msg = "Failed to get expected getElementShort value: " + String.valueOf(outSht);
				throw new TestFailedException(msg);
			}

			writeMessage("Short: " + String.valueOf(outSht));


			//Date, time & Timestamp
			tdObj = new TaggedData("doc_node", false);
			
			// All three values come from one Date, so they share the same millisecond instant;
			// java.sql.Date and Time print only the date or the time part, so their output differs
			// from the Timestamp even when the round trip works.
			Date today = new Date();
			
			java.sql.Date inD = new java.sql.Date(today.getTime());
			tdChild = tdObj.addElementWithObject("DateElement", inD);
			
			Time inT = new Time(today.getTime());
			tdChild = tdObj.addElementWithObject("TimeElement", inT);
			
			Timestamp inTS = new Timestamp(today.getTime());
			tdChild = tdObj.addElementWithObject("TimestampElement", inTS);
			writeMessage("\n\n Testing Date, Time, & Timestamp: \n" + tdObj.toString());
						
			java.sql.Date outD = tdObj.getElementDate("DateElement");
			Time outT = tdObj.getElementTime("TimeElement");
			Timestamp outTS = tdObj.getElementTimestamp("TimestampElement");
			// There is no equality check: each getter only needs to return non-null, since a null
			// would make toString throw here.
			writeMessage("DATE: " + outD.toString() + "\nTIME: " + outT.toString() + "\nTIMESTAMP: " + outTS.toString()); 
			
			//Test String
			tdObj = new TaggedData();
			String inStr = new String("Test String");
			
			tdChild = tdObj.addElementWithObject("StringElement", inStr);
			writeMessage(tdObj.toString());

			//test getElementString
			String outStr = tdObj.getElementString("StringElement");					
			// equals is called on the input, so a null outStr fails the comparison instead of
			// throwing.
			if (!inStr.toString().equals(outStr))	{				
				String	msg = "Failed to get expected getElementString value: " + String.valueOf(outStr);
				throw new TestFailedException(msg);
			}
			writeMessage("String: " + outStr.toString());
			
			//Boolean			
			tdObj = new TaggedData();
			// The String constructor gives true only for "true" in any letter case; any other text
			// gives false.
			Boolean inBool = new Boolean("true");
			
			tdChild = tdObj.addElementWithObject("BooleanElement", inBool);
			writeMessage(tdObj.toString());
			
			boolean outBool = tdObj.getElementBoolean("BooleanElement");
			
			if (inBool.booleanValue() != outBool)	{				
				String	msg = "Failed to get expected getElementBoolean value: " + String.valueOf(outBool);
				throw new TestFailedException(msg);
			}
			writeMessage("Boolean: " + String.valueOf(outBool));

						


			// Byte
			tdObj = new TaggedData();
			Byte inByte = new Byte((byte)5);			
			tdChild = tdObj.addElementWithObject("ByteElement", inByte);			
			writeMessage(tdObj.toString());

			byte outByte = tdObj.getElementByte("ByteElement");
			
			if (inByte.byteValue() != outByte)	{				
				String	msg = "Failed to get expected getElementByte value: " + String.valueOf(outByte);
				throw new TestFailedException(msg);
			}
			writeMessage("Byte:" + outByte);
			
			
			//ByteArray
			tdObj = new TaggedData();
			// A boxed Byte[] goes in, but getElementByteArray returns a primitive byte[]; the
			// prints read indices 0 to 2, so a shorter or null result throws and is reported as a
			// failure.
			Byte[] inByteArray = {new Byte((byte)1), new Byte((byte)2), new Byte((byte)3)}; 
			tdChild = tdObj.addElementWithObject("ByteArrayElement", inByteArray);
			writeMessage(tdObj.toString());
			
			byte[] outByteArray = tdObj.getElementByteArray("ByteArrayElement");
			writeMessage(String.valueOf(outByteArray[0]));
			writeMessage(String.valueOf(outByteArray[1]));
			writeMessage(String.valueOf(outByteArray[2]));
			
			
		}
		catch (Exception e) {            // Print out the exception that occurred
			e.printStackTrace();
			throw new TestFailedException( e.getMessage() );
		}

	}  // testGetElementDatatype

	
	/**
	 * Test family functions of TaggedData.
	 * 
	 * @throws Exception 
	 */
	void testGetFamilyElements() throws Exception {

		writeCategoryHeading("getFamilyElements");

		String		strSearch;
		TaggedData	tdChild;
		TaggedData	tdParent;

		try {
			strSearch = employeesTag + "/" + prefix + "Employee";
			// If no Employee matches, tdObject is null and the next call throws a
			// NullPointerException, which is caught below as a failure.
			TaggedData tdObject = tdTestData.getElement(strSearch);
			
			tdChild = tdObject.getFirstElementChild();
			// An Employee with no element children skips the parent check, and both walks below
			// print nothing.
			if (tdChild != null)
			{
				tdParent = tdChild.getParent();
				
				if (tdParent == null)	{
					String	msg = "Failed to find parent of: " + tdChild.toString();
					throw new TestFailedException(msg);
				}
				
				writeMessage("Parent: " + tdParent.toString());
			}

			TaggedData	tdLast = null;
			
			// Walks forward until getNextElementSibling returns null, keeping the last child seen
			// so the backward walk can start from it.
			while (tdChild != null)
			{
				tdLast = tdChild;
				writeMessage("Child : " + tdChild.toString());
				tdChild = tdChild.getNextElementSibling();
			}

			// Walks back with getPreviousElementSibling, so each child is printed once per
			// direction, the second time in reverse order.
			while (tdLast != null)
			{
				writeMessage("Child : " + tdLast.toString());
				tdLast = tdLast.getPreviousElementSibling();
			}


			strSearch = employeesTag + "/" + prefix + "Employee";
			
			// Only a non-empty list counts as success; a null return would throw on size() and be
			// reported as a failure.
			List lst = tdTestData.getChildrenByName(strSearch);
			
			if (lst.size() == 0)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			else
				writeMessage( "Found: " + strSearch + ":\n" + lst.toString() );

			
		}
		catch (Exception e) {            // Print out the exception that occurred
			e.printStackTrace();
			throw new TestFailedException( e.getMessage() );
		}

	}  // testGetFamilyElements

	
	/**
	 * Test Advanced Search Filters.
	 * 
	 * @throws Exception 
	 */
	void testAdvancedSearchFilters() throws Exception {

		writeCategoryHeading("Advanced Search Filters");

		try {
			// The filter here is its own step after Employee and has no quotes; the next query
			// attaches it to Employee with single quotes, and both must find an element.
			String 		strSearch = employeesTag + "/" + prefix + "Employee/[" + prefix + "Name=Jane Sample]";
			TaggedData	tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());


			strSearch = employeesTag + "/" + prefix + "Employee[" + prefix + "Name='Jane Sample']";
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			// Starts with "//" and no employeesTag step, so it passes only if getExactElement can
			// locate Employee from the root and then step from the filtered match to Address.
			strSearch = "//" + prefix + "Employee[" + prefix + "Name='Jane Sample']/" + prefix + "Address";
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			// A filter placed directly after "//", with no element name before it.
			strSearch = employeesTag + "//[" + prefix + "Name='Jane Sample']";
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			// A descendant step between employeesTag and Name that skips the Employee level.
			strSearch = employeesTag + "//" + prefix + "Name";
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());


			// The next query runs from the employees element, not the root, so its path starts at
			// Employee.
			TaggedData tdEmployees = tdTestData.getExactElement(employeesTag);
			
			strSearch = prefix + "Employee//[" + prefix + "Address='12 Sample Road']";
			tdObj = tdEmployees.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdEmployees.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			strSearch = employeesTag + "/" + prefix + "Employee/[" + prefix + "Name=Jane Sample]";
			// getChildrenByName gets the filtered path as well; only a non-empty list counts as
			// success.
			List lst = tdTestData.getChildrenByName(strSearch);
			
			if (lst.size() == 0)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + lst.toString());


			// ".." steps back up from the filtered match; the next two queries combine it with
			// Address, the second also using "*" in place of Employee.
			strSearch = employeesTag + "/" + prefix + "Employee/[" + prefix + "Name=Jane Sample]/..";
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			strSearch = employeesTag + "/" + prefix + "Employee/[" + prefix + "Name=Jane Sample]/../" + prefix + "Address";
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			strSearch = employeesTag + "/*/[" + prefix + "Name=Jane Sample]/../" + prefix + "Address";
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());


			// A numeric predicate that selects an Employee by position, unlike the value filters
			// around it.
			strSearch = employeesTag + "/" + prefix + "Employee[2]";
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			// On the first pass, testModifyTaggedData wrote 21 into an age attribute, but setup
			// has reread the file since, so this match depends on the file's own data.
			strSearch = employeesTag + "/" + prefix + "Employee[@" + prefix + "age=21]";
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());


			// Tests 1 to 3 repeat the name filter with spaces around "=" and the value bare, in
			// single quotes and in double quotes; tests 4 to 6 do the same for the age attribute.
			writeMessage("test 1: no quotes");
			strSearch = employeesTag + "/" + prefix + "Employee/[" + prefix + "Name = Alex Example]";
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			
			writeMessage("test 2: with single quotes");
			strSearch = employeesTag + "/" + prefix + "Employee/[" + prefix + "Name = 'Alex Example']";
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			
			writeMessage("test 3: double quotes");
			strSearch = employeesTag + "/" + prefix + "Employee/[" + prefix + "Name = \"Alex Example\"]";
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			
			writeMessage("test 4: no quotes");
			strSearch = employeesTag + "/" + prefix + "Employee[@" + prefix + "age = 21]";
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			
			writeMessage("test 5: single quotes");
			strSearch = employeesTag + "/" + prefix + "Employee[@" + prefix + "age = '21']";
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			
			writeMessage("test 6: double quotes");
			strSearch = employeesTag + "/" + prefix + "Employee[@" + prefix + "age = \"21\"]";
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			writeMessage("test 7: multiple attributes");
			// Filters two steps in one path: an age attribute on Employee and a type attribute on
			// its Address.
			strSearch = employeesTag + "/" + prefix + "Employee[@" + prefix + "age = \"40\"]/" + prefix + "Address[@" + prefix + "type=\"Home\"]";
			tdObj = tdTestData.getExactElement(strSearch);

			if (tdObj == null)	{
				String	msg = "Failed to find: " + strSearch + " in:\n" + tdTestData.toString();
				throw new TestFailedException(msg);
			}
			writeMessage("Found: " + strSearch + ":\n" + tdObj.toString());

			
			
			
		}
		catch (Exception e) {            // Print out the exception that occurred
			e.printStackTrace();
			throw new TestFailedException( e.getMessage() );
		}

	}  // testAdvancedSearchFilters

	
	/**
	 * Test configuring namespaces.
	 * 
	 * @throws Exception 
	 */
	void testNamespaces() throws Exception {

		writeCategoryHeading("Namespaces");

	}  // testNamespaces

	
	/**
	 * Prints the category name between two dashed rules as one multi-line message; writeMessage
	 * checks debug again.
	 */
	void writeCategoryHeading(String categoryName) {

		if (debug)
			writeMessage("------------------------------------------------------------\n  Test Category: " + categoryName + "\n"
							+ "------------------------------------------------------------");
		
	}
	
	/**
	 * The single output point for the checks; println adds the final line break, so callers only
	 * embed inner newlines.
	 */
	void writeMessage(String msg) {
		
		if (debug)
			System.out.println(msg);
		
	}
	
	
} // UnitTest_TaggedData
