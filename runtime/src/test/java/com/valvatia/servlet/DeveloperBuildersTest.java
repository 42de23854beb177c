/*
 * Checks the builders used to develop and profile builders. The runtime writes a builder
 * skeleton's source and definition under its web root, the log lines from the logging category and
 * debug tracing, and the error from a call whose required input is empty. Every model starts with
 * page(), whose main action runs a method named run and then shows page1, and each model adds its
 * own run as call 4. Log output is found with runtime.log(text). The skeleton test also edits the
 * source that was written, rewrites the skeleton model with one more input, and requests it again,
 * so it depends on the skeleton written in start.
 */
package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Builder development and profiling builders run behind the licence check: the builder skeleton writes
 * a builder's source and definition from its templates, a logging category and debug tracing write
 * where their inputs say, and a call with an empty required input gets the builder's own message.
 */
public class DeveloperBuildersTest {

	/**
	 * Shared by all tests: set in start and stopped in stop.
	 */
	private static StartedRuntime runtime;

	/**
	 * Takes call numbers 1 and 2, so the models built on it start their own calls at 3. The main
	 * action list invokes run first and the page after it, so whatever run does has already
	 * happened when page1 renders.
	 */
	private static String page() {
		return call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"out\">x</span></body></html>"))
				+ call(2, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>run</ActionName></Action><Action><ActionName>page1</ActionName></Action></Actions>"));
	}

	@BeforeClass
	public static void start() throws Exception {
		runtime = new StartedRuntime("developer-builders-test", null);
		// Writes dev/Skeleton with a single input, Greeting; the skeleton test later rewrites it
		// with a second input.
		skeleton("<Input><Name>Greeting</Name><InputType>Text</InputType><Prompt>Greeting</Prompt></Input>");
		runtime.writeModel("dev/Logging", page(),
				call(3, "LoggingCategoryBuilder", input("Name", "log") + input("Category", "sample.audit") + input("Appenders", "file")),
				call(4, "MethodBuilder", input("Name", "run") + input("Body",
						"{ ((org.apache.log4j.Category) webAppAccess.getVariables().getObject(\"log\")).error(\"audit line from the model\"); }")));
		// The extra trace output is the expression ${Variables/note}, and the tracing test expects
		// the log to show it together with its value n1.
		runtime.writeModel("dev/Tracing", page(),
				call(3, "VariableBuilder", input("Name", "note") + input("Type", "String") + input("Value", "n1")),
				call(5, "DebugTracingBuilder", input("AllActions", "true") + input("LogRequestParameters", "true") + input("AdditionalDebugOutput", "${Variables/note}")),
				call(4, "MethodBuilder", input("Name", "run") + input("Body", "{ }")));
		// An empty Name is meant to make the logging-category builder report "Name required",
		// which the last test looks for in the log.
		runtime.writeModel("dev/Empty", page(),
				call(3, "LoggingCategoryBuilder", input("Name", "") + input("Category", "sample.audit")),
				call(4, "MethodBuilder", input("Name", "run") + input("Body", "{ }")));
	}

	/**
	 * Rewrites dev/Skeleton each time it is called; inputs is the inner XML of the Inputs table,
	 * one Input element per builder input.
	 */
	private static void skeleton(String inputs) throws Exception {
		runtime.writeModel("dev/Skeleton", page(),
				call(3, "com.valvatia.builders.webapp.creation.BuilderSkeletonBuilder", input("BuilderID", "sample.HelloBuilder")
						+ input("Name", "Hello") + input("Category", "Samples") + input("BuilderType", "Basic")
						+ input("GenHandlerClassName", "com.valvatia.builders.webapp.foundation.WebAppGenHandler")
						+ xmlInput("Inputs", "<Inputs>" + inputs + "</Inputs>")),
				call(4, "MethodBuilder", input("Name", "run") + input("Body", "{ }")));
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	@Test
	public void builderSkeletonWritesSourceAndDefinition() throws Exception {
		String body = runtime.get("/webengine/dev/Skeleton").body;
		// The builder ID sample.HelloBuilder determines both paths: the source goes under
		// WEB-INF/work/source and the definition under WEB-INF/builders.
		File source = new File(runtime.webRoot, "WEB-INF/work/source/sample/HelloBuilder.java");
		File bdef = new File(runtime.webRoot, "WEB-INF/builders/sample/HelloBuilder.bdef");
		assertTrue(body, source.isFile() && bdef.isFile());
		String java = new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8);
		String def = new String(Files.readAllBytes(bdef.toPath()), StandardCharsets.UTF_8);
		assertTrue(java, java.contains("class HelloBuilder") && java.contains("Greeting"));
		assertTrue(def, def.contains("sample.HelloBuilder") && def.contains("name=\"Greeting\"")
				&& def.contains("<GenHandlerClassName>com.valvatia.builders.webapp.foundation.WebAppGenHandler</GenHandlerClassName>"));
		// run again over the source it wrote (generated blocks in the class and in its Constants interface), with one more input
		Files.write(source.toPath(), java.replace("/*##GENERATED_BODY_END*/", "/*##GENERATED_BODY_END*/\n        int kept = 1;").getBytes(StandardCharsets.UTF_8));
		skeleton("<Input><Name>Greeting</Name><InputType>Text</InputType></Input><Input><Name>Farewell</Name><InputType>Text</InputType></Input>");
		// The model file's timestamp is moved two seconds past now, and the request comes from a
		// new session; together these are what this test relies on to have the rewritten skeleton
		// call run again.
		new File(runtime.webRoot, "WEB-INF/models/dev/Skeleton.model").setLastModified(System.currentTimeMillis() + 2000);
		body = runtime.get("/webengine/dev/Skeleton", "another session").body;
		java = new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8);
		// After the rerun the source must hold a constant for the new Farewell input, a greeting
		// field, and the line added by hand.
		assertTrue(body + java, java.contains("String Farewell = \"Farewell\"") && java.contains("String greeting = ") && java.contains("int kept = 1;"));
	}

	@Test
	public void loggingCategoryWritesToItsAppender() throws Exception {
		runtime.get("/webengine/dev/Logging");
		// runtime.log is given the text to look for, and the assertion then checks for the
		// category in brackets in front of that text.
		String log = runtime.log("audit line from the model");
		assertTrue(log, log.contains("[sample.audit] audit line from the model"));
	}

	@Test
	public void debugTracingWritesTheTrace() throws Exception {
		// The color query parameter is there so the request-parameter trace has something to show,
		// which is expected as "color = blue".
		runtime.get("/webengine/dev/Tracing?color=blue");
		String log = runtime.log("Debug Tracing");
		assertTrue(log, log.contains("Debug Tracing") && log.contains("dev/Tracing") && log.contains("color = blue")
				&& log.contains("${Variables/note} = n1"));
	}

	@Test
	public void emptyRequiredInputGetsTheBuildersMessage() throws Exception {
		runtime.get("/webengine/dev/Empty");
		// Passes if the builder's own message is in the log; the page body is not checked.
		String log = runtime.log("Name required");
		assertTrue(log, log.contains("Name required"));
	}
}
