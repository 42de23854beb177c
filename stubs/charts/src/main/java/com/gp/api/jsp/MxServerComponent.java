// Stand-in for the server component of a chart server's JSP API (a renderer, not served).
package com.gp.api.jsp;

import com.gp.api.styles.MxWidgetStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The chart server as a page sees it: it hands out the image specs that a page fills and makes
 * the image a spec describes, a plain bar chart: one group of bars for each COL of the model,
 * one bar in each group for each ROW (its attributes col0, col1, ... hold the values), under
 * the style's title.
 */
public class MxServerComponent
{
	private static final Color[] COLORS = {Color.BLUE, Color.RED, Color.GREEN.darker(), Color.ORANGE, Color.MAGENTA};

	public MxChartDescription newImageSpec()
	{
		return new MxChartDescription();
	}

	/**
	 * @return the chart's image as a data URL, to be the src of an img tag
	 */
	public String getImageURL(MxChartDescription chart) throws Exception
	{
		BufferedImage image = new BufferedImage(chart.width, chart.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, chart.width, chart.height);
		g.setColor(Color.BLACK);
		if (chart.style != null)
		{
			String title = MxWidgetStyle.read(chart.style, null).title.text.value;
			if (title != null)
				g.drawString(title, 10, 15);
		}
		List<String> cols = new ArrayList<String>();
		List<Element> rows = new ArrayList<Element>();
		if (chart.model != null)
		{
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(chart.model.getBytes("UTF-8"))).getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if ("COL".equals(n.getNodeName()))
					cols.add(n.getTextContent());
				else if ("ROW".equals(n.getNodeName()))
					rows.add((Element) n);
			}
		}
		double max = 0;
		for (Element row : rows)
			for (int c = 0; c < cols.size(); c++)
				max = Math.max(max, value(row, c));
		int top = 25, bottom = chart.height - 20, left = 10;
		g.drawLine(left, bottom, chart.width - 10, bottom);
		if (cols.size() > 0 && rows.size() > 0)
		{
			int group = (chart.width - 20) / cols.size();
			int bar = Math.max(1, (group - 6) / rows.size());
			for (int c = 0; c < cols.size(); c++)
			{
				int x = left + c * group + 3;
				g.setColor(Color.BLACK);
				g.drawString(cols.get(c), x, chart.height - 5);
				for (int r = 0; r < rows.size(); r++)
				{
					int h = max > 0 ? (int) ((bottom - top) * value(rows.get(r), c) / max) : 0;
					g.setColor(COLORS[r % COLORS.length]);
					g.fillRect(x + r * bar, bottom - h, bar, h);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, chart.type, out);
		return "data:image/" + chart.type + ";base64," + Base64.getEncoder().encodeToString(out.toByteArray());
	}

	private static double value(Element row, int col)
	{
		try
		{
			return Math.max(0, Double.parseDouble(row.getAttribute("col" + col)));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
