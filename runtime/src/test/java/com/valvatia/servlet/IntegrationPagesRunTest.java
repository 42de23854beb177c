/*
 * Starts one runtime for the class, writes seven models that each wire one integration builder
 * (people picker, camera, Worklight enable, REST service, portlet container, async loader) around
 * a small page, then fetches each model's page and checks the markup it renders. Most tests also
 * require runtime.missingFiles to report nothing for the page. All models are written in start
 * before any test runs, and ip/Container embeds ip/Inner by its model name, so both must be
 * written there. The REST, container and async tests go one step further: they follow a link,
 * frame or form URL taken from the first page and check that second response.
 */
package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * People Picker, Camera, REST Service Enable with testing, Portlet Container and Async Client Loader, each
 * with its definition's initial values, run behind the licence check: the files their pages name ship.
 */
public class IntegrationPagesRunTest {

	/**
	 * Shared by every test; created in start and stopped in stop, so the models are written once
	 * for the whole class.
	 */
	private static StartedRuntime runtime;

	/**
	 * Two rows: the Text builders in ip/Inner and ip/Async show the first Name (Ann), and the REST
	 * test looks up the second (Bob, Rome).
	 */
	private static final String ROWS = "<Rows><Row><Name>Ann</Name><City>Oslo</City></Row><Row><Name>Bob</Name><City>Rome</City></Row></Rows>";

	/**
	 * An XML variable named rows holding ROWS, with GenerateSchema set so later builders can refer
	 * to its structure; the id is the builder call's id within its model.
	 */
	private static String rows(int id) {
		return call(id, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", ROWS) + input("GenerateSchema", "true"));
	}

	/**
	 * Wraps the given body in a posting form f1 on page page1, so builders that place themselves
	 * by NameSearch find their named element inside that form.
	 */
	private static String page(int id, String body) {
		return call(id, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><form name=\"f1\" method=\"post\">" + body + "</form></body></html>"));
	}

	/**
	 * An action list main that only shows page1, so fetching the model's bare /webengine URL
	 * renders page1, which is what every test here requests first.
	 */
	private static String main(int id) {
		return call(id, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>page1</ActionName></Action></Actions>"));
	}

	@BeforeClass
	public static void start() throws Exception {
		runtime = new StartedRuntime("integration-pages-test", null);
		// The picker is placed at the span named picker1; the test expects an input carrying that
		// same name where the span stood.
		runtime.writeModel("ip/Picker", rows(1), page(2, "<span name=\"picker1\"></span>"),
				call(3, "PeoplePickerBuilder", input("PageLocation", "Page page1 NameSearch picker1") + input("Image", "/factory/images/peoplepicker/Search.gif")
						+ input("SearchImage_AltText", "Search users and groups") + input("RemoveBtnImage", "/factory/images/peoplepicker/Delete.gif")
						+ input("RemoveImage_AltText", "Clear selected users and groups") + input("MultiSelection", "false") + input("ControlType", "list")
						+ input("RemoveDuplicateOptions", "false") + input("MultiResultDelimiter", ",") + input("ListSize", "10") + input("RequireEmail", "true")
						+ input("SearchScope", "All") + input("ReturnValueType", "name") + input("Directories", "WMM") + input("HTMLPage", "/factory/pages/directory_search.html")),
				main(4));
		// HideIfNotHybrid is true, so a plain browser request must not get the take-picture button
		// while a Worklight user agent does; the camera test checks both cases.
		runtime.writeModel("ip/Camera", rows(1), page(2, "<div name=\"camera\"></div>"),
				call(3, "com.valvatia.builders.webapp.worklight.CameraBuilder", input("Name", "cam1") + input("PageName", "page1") + input("CameraTemplateLocation", "camera")
						+ input("LayoutHtml", "factory/pages/worklight/camera_layouts/camera_icon_with_button.html") + input("PictureSourceType", "Camera")
						+ input("ThumbnailDisplayType", "ServerURI") + input("EnableGeolocation", "false")
						+ xmlInput("TargetFields", "<top><TargetMapping><SourceField>ImageFilename</SourceField></TargetMapping></top>")
						+ xmlInput("CameraOptions", "<top><NameValuePair><Name>quality</Name><Value>50</Value></NameValuePair></top>")
						+ input("HideIfNotHybrid", "true") + input("AddFolderPrefix", "true") + input("IncludeWorklightJS", "IncludeAlways")
						+ input("WorklightSupportHtml", "/factory/pages/worklight/worklight_js.jsp")),
				main(4));
		// No IncludeWorklightJS input is given here, unlike the camera model; the test expects the
		// device script to be included anyway.
		runtime.writeModel("ip/WLEnable", page(1, "<p>x</p>"),
				call(2, "com.valvatia.builders.webapp.worklight.WLEnableBuilder", input("Name", "wl") + input("PageName", "page1")
						+ input("WorklightSupportHtml", "/factory/pages/worklight/worklight_js.jsp")),
				main(3));
		// The chain runs service people, then method getRow, then operation get targeting getRow,
		// then the REST enable with testing and GenerateMain; GenerateMain supplies the index
		// page, so no main(...) call is added. getRow finds the Row whose Name equals its argument
		// and returns a clone, so name=Bob yields the Bob and Rome row.
		runtime.writeModel("ip/Rest", rows(1), call(2, "ServiceDefinitionBuilder", input("ServiceName", "people")),
				call(3, "MethodBuilder", input("Name", "getRow") + xmlInput("Arguments", "<Arguments><Argument><Name>name</Name><Type>String</Type></Argument></Arguments>")
						+ input("ReturnType", "IXml") + input("XMLType", "rows/Row")
						+ input("Body", "{ return webAppAccess.getVariables().getXml(\"rows\").findElement(\"Row/[Name=\" + name + \"]/..\").cloneElement(); }")),
				call(4, "ServiceOperationBuilder", input("DataService", "people") + input("OperationName", "get") + input("TargetOperation", "getRow")
						+ input("InputStructureHandling", "FromOperation") + input("ResultStructureHandling", "FromOperation")),
				call(5, "RestServiceEnableBuilder", input("DataServiceName", "people") + input("ResultType", "XML") + input("EnableTesting", "true")
						+ input("GenerateMain", "true") + input("ServiceExecutionMode", "ExternalCall") + input("KeepSessionData", "false")));
		// A standalone model that the container renders; its span first shows the first row's
		// Name, Ann.
		runtime.writeModel("ip/Inner", rows(1), call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><p>First: <span name=\"first\"></span></p></body></html>")),
				call(3, "TextBuilder", input("PageLocation", "Page page1 NameSearch first") + input("Value", "${Variables/rows/Rows/Row/Name}")), main(4));
		// The container renders ip/Inner with the MaxMin and Close buttons; the test follows the
		// minimize link and expects the inner content to disappear.
		runtime.writeModel("ip/Container", page(1, "<div name=\"portlet1\"></div>"),
				call(2, "PortletContainerBuilder", input("PageLocation", "Page page1 NameSearch portlet1") + input("Name", "news") + input("UniqueID", "news")
						+ input("ModelName", "ip/Inner") + input("TitleText", "News") + input("SelectedButtonList", "MaxMin,Close")
						+ input("MultiInstance", "true") + input("InheritProfile", "true")),
				main(3));
		// Here main is call 4 and the loader is call 5, after the page it loads; the test expects
		// a Loading... message and a frame URL that renders the page content.
		runtime.writeModel("ip/Async", rows(1), page(2, "<p>First: <span name=\"first\"></span></p>"),
				call(3, "TextBuilder", input("PageLocation", "Page page1 NameSearch first") + input("Value", "${Variables/rows/Rows/Row/Name}")), main(4),
				call(5, "AsyncClientLoaderBuilder", input("Name", "AsyncClientLoader") + input("LoadingMessage", "Loading...")));
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	@Test
	public void peoplePickerRendersItsFieldButtonsAndScripts() throws Exception {
		String page = runtime.get("/webengine/ip/Picker").body;
		assertTrue(page, page.contains("<input name=\"picker1\" id='"));
		// The page names processResultForTextField as its callback, and the final assertion checks
		// that the served support script defines that function.
		assertTrue(page, page.contains("(processResultForTextField,'"));
		assertTrue(page, page.contains("src='/factory/images/peoplepicker/Search.gif'") && page.contains("src='/factory/images/peoplepicker/Delete.gif'"));
		assertTrue(page, page.contains("src='/factory/clientjavascript/peoplepicker/openModalDialog.js'"));
		assertEquals("", runtime.missingFiles(page));
		assertTrue(runtime.get("/factory/clientjavascript/peoplepicker/peoplePickerSupport.js").body.contains("function processResultForTextField(result)"));
	}

	@Test
	public void cameraPageLoadsItsScriptForAWorklightClientBeforeMakingTheCamera() throws Exception {
		// A request without a user agent argument is treated as a plain browser: the button is
		// absent, but the thumbnail div, whose id carries the model path with an underscore, is
		// present.
		String browser = runtime.get("/webengine/ip/Camera").body;
		assertFalse(browser, browser.contains("takePictureButton"));
		assertTrue(browser, browser.contains("id=\"cam1_thumbnail_div_ip_Camera\""));
		// A user agent containing a Worklight token makes the request a hybrid client, so the
		// camera markup is rendered.
		String page = runtime.get("/webengine/ip/Camera", "Mozilla/5.0 (Linux; Android 4.4) Worklight/6.1").body;
		assertTrue(page, page.contains("onclick='camera_support_cam1_ip_Camera.takePicture()'"));
		// indexOf gives -1 when text is missing, so the later comparisons require all three pieces
		// to be present and in order. The script comes first, then the strings variable, then the
		// constructor call, so the constructor is defined before it is used.
		int script = page.indexOf("src='/factory/clientjavascript/worklight/camera_support85201404141110.js'");
		int strings = page.indexOf("var camera_strings_ip_Camera = ");
		int camera = page.indexOf("var camera_support_cam1_ip_Camera = new wef_camera_support85201404141110(");
		assertTrue(page, page.indexOf("/factory/clientjavascript/worklight/device_standin.js") > 0 && script > 0 && strings > script && camera > strings);
		assertEquals("", runtime.missingFiles(page));
	}

	@Test
	public void worklightEnableWithoutIncludeChoiceAlwaysIncludesTheScripts() throws Exception {
		String page = runtime.get("/webengine/ip/WLEnable").body;
		assertTrue(page, page.contains("src=\"/factory/clientjavascript/worklight/device_standin.js\""));
	}

	@Test
	public void restTestPageRunsTheOperation() throws Exception {
		// The generated index links to the test page of operation get on service people.
		String index = runtime.get("/webengine/ip/Rest").body;
		assertTrue(index, index.contains("Action!peopleGetRestTestPage'>get</a>"));
		String test = runtime.get("/webengine/ip/Rest/Action!peopleGetRestTestPage").body;
		assertTrue(test, test.contains("<form name=\"input_form\" method=\"get\" action='/webengine/ip/Rest/Action!getRest'"));
		assertTrue(test, test.contains("<input name=\"name\" type=\"text\"") && test.contains("value=\"Invoke Service\"") && test.contains("value=\"Back\""));
		assertEquals("", runtime.missingFiles(test));
		// Calling the operation with name=Bob must return Bob's whole row, including City Rome,
		// which proves getRow's lookup ran.
		String reply = runtime.get("/webengine/ip/Rest/Action!getRest?name=Bob").body;
		assertTrue(reply, reply.contains("<Name>Bob</Name>") && reply.contains("<City>Rome</City>"));
	}

	@Test
	public void portletContainerRendersThePortletWithItsButtons() throws Exception {
		String page = runtime.get("/webengine/ip/Container").body;
		assertTrue(page, page.contains("<span name=\"TitleText\">News</span>") && page.contains("First: <span name=\"first\">Ann</span>"));
		assertTrue(page, page.contains("var newsData = new BS_PortletHandler('news');"));
		assertEquals("", runtime.missingFiles(page));
		// Captures the href of the minimize button's link, the one whose URL carries
		// button=MaxMin, so the test can request exactly that link.
		Matcher minimize = Pattern.compile("href=\"([^\"]*button=MaxMin[^\"]*)\"><img src=\"/factory/images/portlet/minimize.gif\" alt=\"Minimize\"").matcher(page);
		assertTrue(page, minimize.find());
		String minimized = runtime.get(minimize.group(1)).body;
		// Once minimized, the button offers Restore and the inner page's First: line is no longer
		// rendered.
		assertTrue(minimized, minimized.contains("alt=\"Restore\"") && !minimized.contains("First:"));
	}

	@Test
	public void asyncLoaderLoadsThePageInItsFrame() throws Exception {
		String page = runtime.get("/webengine/ip/Async").body;
		// Captures the frame's /ajax URL ending in .bst_render=true; fetching it must return the
		// wrapped page content with Ann filled in.
		Matcher frame = Pattern.compile("src=\"(/ajax\\?[^\"]*\\.bst_render=true)\"").matcher(page);
		assertTrue(page, page.contains("Loading...") && frame.find());
		String content = runtime.get(frame.group(1)).body;
		assertTrue(content, content.contains("_OuterContent'>") && content.contains("First: <span name=\"first\">Ann</span>"));
	}
}
