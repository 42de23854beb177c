/*
 * Starts a runtime, writes two chart models into it and fetches each model's page. It then decodes
 * the PNG embedded in the page as a data URL and checks the image's size and a few pixel colors.
 * The first model takes its x axis from the month tag. The second drops month with an exclude
 * list, so the two numeric columns of a single row become the bars. Both models use the same page,
 * chart size and pixel checks, so each expects its larger value in the second column.
 */
package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * A Web Charts call behind the licence check: the page shows the chart that the charts helper
 * describes and the chart server stand-in draws; a column left out by an exclude list leaves the
 * other values under their own columns.
 */
public class WebChartsRunTest {

	@Test
	public void pageShowsTheChartImage() throws Exception {
		// No models folder is passed; both models are written with writeModel while the runtime
		// runs.
		StartedRuntime runtime = new StartedRuntime("web-charts-test", null);
		try {
			runtime.writeModel("t/Chart",
					call(1, "VariableBuilder", input("Name", "sales") + input("Type", "XML")
							+ xmlInput("Value", "<Sales><Row><month>Jan</month><amount>5</amount></Row><Row><month>Feb</month><amount>10</amount></Row></Sales>")),
					call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"chart1\"></span></body></html>")),
					call(3, "WebChartsBuilder", input("Name", "chart1") + input("PageLocation", "Page page1 NameSearch chart1") + input("ChartType", "bar")
							+ input("ChartData", "${Variables/sales/Sales}") + input("DataSourceFormat", "rowsetrow") + input("XAxisTag", "month")
							+ input("ChartTitle", "Sales") + input("ChartWidth", "120") + input("ChartHeight", "80")),
					call(4, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>page1</ActionName></Action></Actions>")));
			String page = runtime.get("/webengine/t/Chart").body;
			// Captures the Base64 text of a PNG data URL in a src attribute, quoted either way, up
			// to the closing quote.
			Matcher m = Pattern.compile("src=['\"]data:image/png;base64,([^'\"]+)").matcher(page);
			assertTrue(page, m.find());
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(m.group(1))));
			// The decoded size must match the ChartWidth 120 and ChartHeight 80 inputs.
			assertEquals(120, image.getWidth());
			assertEquals(80, image.getHeight());
			// Feb's bar reaches the top of the plot, Jan's only half way
			assertEquals(0xFF0000FF, image.getRGB(60 + 5, 30));
			// Opaque white at x 15, row 30 shows that Jan's half-height bar stops below that row,
			// while row 55 is low enough to fall inside it.
			assertEquals(0xFFFFFFFF, image.getRGB(10 + 5, 30));
			assertEquals(0xFF0000FF, image.getRGB(10 + 5, 55));

			runtime.writeModel("t/ChartSkip",
					call(1, "VariableBuilder", input("Name", "sales") + input("Type", "XML")
							+ xmlInput("Value", "<Sales><Row><month>Jan</month><north>5</north><south>10</south></Row></Sales>")),
					call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"chart1\"></span></body></html>")),
					call(3, "WebChartsBuilder", input("Name", "chart1") + input("PageLocation", "Page page1 NameSearch chart1") + input("ChartType", "bar")
							+ input("ChartData", "${Variables/sales/Sales}") + input("DataSourceFormat", "rowsetrow")
							+ input("ColumnListType", "exclude") + input("ColumnsToSkip", "month")
							+ input("ChartTitle", "Sales") + input("ChartWidth", "120") + input("ChartHeight", "80")),
					call(4, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>page1</ActionName></Action></Actions>")));
			// With no XAxisTag and month skipped, north is checked at x 15 and south at x 65, the
			// same positions Jan and Feb had above.
			page = runtime.get("/webengine/t/ChartSkip").body;
			m = Pattern.compile("src=['\"]data:image/png;base64,([^'\"]+)").matcher(page);
			assertTrue(page, m.find());
			image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(m.group(1))));
			// south (10) fills its column to the top of the plot, north (5) only half way
			assertEquals(0xFF0000FF, image.getRGB(60 + 5, 30));
			assertEquals(0xFFFFFFFF, image.getRGB(10 + 5, 30));
			assertEquals(0xFF0000FF, image.getRGB(10 + 5, 55));
		} finally {
			// Stopped in finally so the runtime shuts down even when an assertion fails.
			runtime.stop();
		}
	}
}
