/*
 * Starts one runtime for the class and writes a model whose main method always throws, then drives
 * the admin page over HTTP. show posts a function's button, and post follows a link that the shown
 * page itself rendered to reach an inner action. All tests share this runtime, and NAME_ASCENDING
 * makes their letter prefixes set the run order. The first test requests the failing model, which
 * puts its message into the logs it then reads.
 */
package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The admin pages, factory/admin/FactoryAdmin, run behind the licence check: each function shows the
 * running runtime's log files, log4j configuration, properties, request statistics and admin metadata.
 * The log4j case runs last, as it changes the runtime's log.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdminRunTest {

	private static final String ADMIN = "/webengine/factory/admin/FactoryAdmin";
	/**
	 * Shared by every test; start creates it and stop shuts it down.
	 */
	private static StartedRuntime runtime;

	@BeforeClass
	public static void start() throws Exception {
		runtime = new StartedRuntime("admin-run-test", null);
		// The body throws an IllegalStateException whose message, fail was called, is the text the
		// log tests search for.
		runtime.writeModel("t/Fail", call(1, "MethodBuilder", input("Name", "main") + input("Body", "{ throw new IllegalStateException(\"fail was called\"); }")));
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	/** Shows function i (its button on the admin page). */
	private static String show(int i, String label) throws Exception {
		// The form field is f followed by the index, with the label as its value; for example,
		// show(2, "Properties") posts f2=Properties. The reply body is the assertion message, so a
		// non-200 reply shows what came back.
		StartedRuntime.Reply reply = runtime.post(ADMIN + "/Action!show" + label, "f" + i + "=" + label, null);
		assertEquals(reply.body, 200, reply.status);
		return reply.body;
	}

	/** Posts a form of the shown function page to its inner action. */
	private static String post(String page, String innerAction, String form) throws Exception {
		// Matches the first single-quoted href that holds InnerAction! followed by the quoted
		// inner action name, so the post goes to the exact URL the page produced.
		Matcher m = Pattern.compile("href='([^']*InnerAction!" + Pattern.quote(innerAction) + "/[^']*)'").matcher(page);
		assertTrue(page, m.find());
		return runtime.post(m.group(1), form, null).body;
	}

	private static String enc(String s) throws Exception {
		// Encodes form values as UTF-8; for example, <8080> becomes %3C8080%3E.
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void a_adminPageAndLogs() throws Exception {
		// Requesting the failing model first makes the runtime log its exception before the log
		// file options are read.
		runtime.get("/webengine/t/Fail");
		String page = runtime.get(ADMIN).body;
		assertTrue(page, page.contains("Factory Administration") && page.contains("value=\"Metadata\"") && page.contains("<select name=\"logFiles\">"));
		boolean shown = false;
		// Tries each log file option in turn and stops at the first one whose event log contains
		// the method's message.
		for (Matcher m = Pattern.compile("<option[^>]* value=\"([^\"]+)\"").matcher(page); m.find() && !shown;)
			shown = post(page, "logs.displayLogFile", "logType=event&logFiles=" + enc(m.group(1))).contains("fail was called");
		assertTrue(page, shown);
	}

	@Test
	public void b_propertiesChangedAndReadBack() throws Exception {
		String page = show(2, "Properties");
		assertTrue(page, page.contains("General Properties") && page.contains("name=\"MethodsSourceLevel\" type=\"text\" value='1.8'"));
		// Saving source level 11 must show the new value on the reply page and also write it to
		// valvatia.properties on disk.
		String saved = post(page, "_Methods.updateProperties", "MethodsCompiler=javac&MethodsSourceLevel=11&ServerName=localhost&HTTPPort=8080");
		assertTrue(saved, saved.contains("name=\"MethodsSourceLevel\" type=\"text\" value='11'"));
		assertTrue(new String(Files.readAllBytes(new File(runtime.webRoot, "WEB-INF/config/valvatia.properties").toPath())).contains("valvatia.methods.sourceLevel=11"));
		// An empty compiler and a non-integer port are each refused with their own message; the
		// port message shows the given value HTML-escaped.
		String empty = post(page, "_Methods.updateProperties", "MethodsCompiler=&MethodsSourceLevel=11&ServerName=localhost&HTTPPort=8080");
		assertTrue(empty, empty.contains("A value is required for Methods Compiler."));
		String typed = post(page, "_Methods.updateProperties", "MethodsCompiler=javac&MethodsSourceLevel=11&ServerName=localhost&HTTPPort=" + enc("<8080>"));
		assertTrue(typed, typed.contains("The value of HTTP Port (&lt;8080&gt;) is not an integer."));
	}

	@Test
	public void c_statisticsAndMetadata() throws Exception {
		// Three more failing requests make the model request count at least 3, whatever the
		// earlier tests added.
		for (int i = 0; i < 3; i++)
			runtime.get("/webengine/t/Fail");
		Matcher m = Pattern.compile("<span name=\"ModelRequests\">(\\d+)<").matcher(show(3, "Statistics"));
		assertTrue(m.find());
		assertTrue(m.group(1), Integer.parseInt(m.group(1)) >= 3);
		assertTrue(show(4, "Metadata").contains("<span name=\"pageNames\">General,Statistics</span>"));
	}

	/** A level set in log4j.properties on the page takes effect: the method's error no longer reaches the new log file. */
	@Test
	public void d_log4jLevelChanged() throws Exception {
		String page = show(1, "Log4j");
		assertTrue(page, page.contains("log4j.rootLogger=WARN, console, file"));
		File config = new File(runtime.webRoot, "WEB-INF/config/log4j.properties");
		String contents = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
		// An empty save is refused, so the contents read just above are still the configuration in
		// force.
		assertTrue(post(page, "save", "contents=").contains("The log4j configuration is empty."));
		File logs = new File(runtime.webRoot, "WEB-INF/logs");
		// Counts the log files before saving, so a new file can be seen once the configuration is
		// read again.
		int files = logs.list().length;
		// Appends a FATAL level for the server logger to the original contents.
		String saved = post(page, "save", "contents=" + enc(contents + "log4j.logger.valvatia.system.server=FATAL\n"));
		assertTrue(saved, saved.contains("log4j.logger.valvatia.system.server=FATAL"));
		assertTrue(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).contains("valvatia_<date and time>.log"));
		// the watched configuration is read again within its interval, which opens a new log file
		for (int i = 0; i < 50 && logs.list().length == files; i++)
			Thread.sleep(100);
		// After waiting up to 50 times 100 ms for the new file, the failing model runs once more,
		// and a further half second gives its entry time to be written.
		runtime.get("/webengine/t/Fail");
		Thread.sleep(500);
		String log = "";
		// Only files changed since the configuration was saved are read, so older logs that hold
		// the message don't count.
		for (File file : logs.listFiles())
			if (file.lastModified() >= config.lastModified())
				log += new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(logs.list().length > files);
		assertTrue(log, !log.contains("fail was called"));
	}
}
