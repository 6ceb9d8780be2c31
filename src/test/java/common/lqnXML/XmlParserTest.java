/*
 * Builds a one-task model in memory, writes it with XmlParser to a temporary file, and parses it
 * back to check how the activity connection string becomes precedence and reply-entry elements.
 */
package common.lqnXML;

import static org.junit.Assert.assertEquals;

import common.lqnModel.Activity;
import common.lqnModel.Model;
import common.lqnModel.Processor;
import common.lqnModel.Task;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class XmlParserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void connectionsGivePrecedencesAndReplies() throws Exception {
		Model model = new Model();
		Task task = model.addTask("t");
		for (String name : new String[] { "a1", "a2", "a3", "a4", "a5" })
			task.addActivity(new Activity(name, task));
		// Covers spaces around "->", two reply-only statements, and a trailing "->" on a5, which
		// adds no precedence because split drops the empty part.
		task.setActivityConnections("a1 -> a2->a3;a3[E];a4[F];a5->");
		Processor proc = new Processor("p");
		// The task must be added to a processor, since the writer reaches tasks only through
		// processors.
		proc.addTask(task);
		model.addProcessor(proc);
		File file = folder.newFile("m.lqnx");
		new XmlParser(model).jLQNtoXMLmodel(file);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		XPath xpath = XPathFactory.newInstance().newXPath();
		assertEquals("2", xpath.evaluate("count(//precedence)", doc));
		assertEquals("a2", xpath.evaluate("//precedence[pre/activity/@name='a1']/post/activity/@name", doc));
		assertEquals("a3", xpath.evaluate("//precedence[pre/activity/@name='a2']/post/activity/@name", doc));
		assertEquals("a3", xpath.evaluate("//reply-entry[@name='E']/reply-activity/@name", doc));
		assertEquals("a4", xpath.evaluate("//reply-entry[@name='F']/reply-activity/@name", doc));
	}
}
